/*
 * First step of group creation: checks the user and the entered name locally, asks the server to
 * verify the name, and on success opens CreateColumnGroup2Act with the name and type. The group
 * type arrives in the launching Intent as groupType and is reused as the request code for step
 * two. Server replies come back through mHandler, which either opens step two or shows the error
 * text. When step two reports CREATE_COLUMN_GROUP_SUCCESS, onActivityResult passes that result up
 * and closes this screen too.
 */
package dorbetro.qngoo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.OperationMsg;
import dorbetro.qngoo.constant.COMMON.CONTENT_LENGTH_LIMIT;
import dorbetro.qngoo.constant.WEB.REQUEST_CODE;
import dorbetro.qngoo.constant.WEB.RESPONSE;
import dorbetro.qngoo.util.AppContext;
import dorbetro.qngoo.util.HttpUtil;
import dorbetro.qngoo.util.JsonParser;
import dorbetro.qngoo.util.UITool;
import dorbetro.qngoo.util.Util;

import java.util.List;

/**
 * 创建小组界面 第一步
 * 
 */
public class CreateColumnGroup1Act extends Activity implements View.OnClickListener {

	/**
	 * Request codes and group types share values: 101 for column groups and 103 for private
	 * groups. Both are matched in onCreate and onActivityResult.
	 */
	final int CREATE_COLUMN_GROUP = 101;
	final int CREATE_DISSCUSS_GROUP_SUCCESS = 1000;
	final int CREATE_COLUMN_GROUP_SUCCESS = 1002;
	final int CREATE_DISSCUSS_GROUP_FAIL = 1001;
	final int CREATE_COLUMN_GROUP_FAIL = 1003;
	final int CREATE_HENTAI_GROUP = 103;

	Activity context = this;
	Button submitBtn;
	EditText groupNameEt;
	Button retBtn;
	ProgressBar loadingPgb;
	TextView titleTv;

	int type;
	String mGroupName;

	/**
	 * Built on the main thread at field init, so handleMessage runs on the UI thread and may touch
	 * views. When arg1 is 1, msg.obj is the server JSON. Otherwise obj is an error text shown as
	 * is.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// group name verification result
			case REQUEST_CODE.VERIFY_GROUP_NAME:
				hideLoading();
				if (msg.arg1 == 1) {
					OperationMsg oMsg = JsonParser
							.parseOperationMsgJson((String) msg.obj);
					UITool.showToast(oMsg.getMsg());
					// Only a success status moves on. The name kept in mGroupName at click time
					// and the type go to step two, with the type also used as the request code,
					// e.g. 103 for a private group.
					if (oMsg.getStatus() == RESPONSE.STATUS_SUCCESS) {

						Bundle data = new Bundle();
						data.putString("groupName", mGroupName);
						data.putInt("groupType", type);
						UITool.startNewActivityForResult(context,
								CreateColumnGroup2Act.class, data, type);
					}
				} else {
					UITool.showToast((String) msg.obj);
				}
				break;

			default:
				break;
			}

			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching Intent must carry extras. A missing groupType gives 0, which matches no
		// case below and keeps the layout's own title.
		type = getIntent().getExtras().getInt("groupType");
		setContentView(R.layout.act_create_column_group_1);
		submitBtn = (Button) findViewById(R.id.btn_create_column_group1_submit);
		retBtn = (Button) findViewById(R.id.btn_create_column_group1_return);
		groupNameEt = (EditText) findViewById(R.id.et_create_column_group1_groupName);
		loadingPgb = (ProgressBar) findViewById(R.id.pgb_create_column_group1_loading);
		titleTv = (TextView) findViewById(R.id.tv_create_column_group1_title);

		switch (type) {
		case CREATE_HENTAI_GROUP:
			titleTv.setText("创建私密专辑组(1/2)");
			break;

		default:
			break;
		}

		submitBtn.setOnClickListener(this);
		retBtn.setOnClickListener(this);
	}

	public void showLoading() {
		loadingPgb.setVisibility(View.VISIBLE);
		// Hiding the submit button while loading keeps it from being pressed again until the
		// handler calls hideLoading.
		submitBtn.setVisibility(View.INVISIBLE);
	}

	public void hideLoading() {
		if (loadingPgb.getVisibility() == View.VISIBLE) {
			loadingPgb.setVisibility(View.INVISIBLE);
		}
		submitBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_create_column_group1_submit:
			// 提交数据
			if (AppContext.getInstance().isLogin()) {
				if (AppContext.getInstance().getOwner().getCoin() >= 10) {
					if (AppContext.getInstance().getOwner().getType()
							.equals("senior")) {
						mGroupName = groupNameEt.getText().toString();
						// String.matches tests the whole string, so this rejects an empty name or
						// one that is all whitespace, such as "   ".
						if (!mGroupName.matches("\\s*|\t|\r|\n")) {
							if (mGroupName.length() >= CONTENT_LENGTH_LIMIT.GROUP_NAME_MIN_LENGTH
									&& mGroupName.length() <= CONTENT_LENGTH_LIMIT.GROUP_NAME_MAX_LENGTH) {
								// A name with sensitive words gets a dialog listing the matched
								// words instead of a server request.
								if (!Util.containSensitiveWords(mGroupName)) {
									showLoading();
									HttpUtil.verifyGroupName(mHandler,
											mGroupName);
								} else {
									List<String> words = Util
											.getSensitiveWordsInSentence(mGroupName);
									UITool.showSensitiveWordsDialog(context,
											words);
								}
							} else {
								UITool.showToast("小组名长度应介于2至16之间");
							}
						} else
							UITool.showToast("内容不能为空！");
					} else
						UITool.showToast("只有资深用户才可以创建专辑组");
				} else
					UITool.showToast("果币不足");
			}
			break;

		case R.id.btn_create_column_group1_return:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case CREATE_COLUMN_GROUP:
			// Both request codes forward the same success code, so the caller sees
			// CREATE_COLUMN_GROUP_SUCCESS whether a column group or a private group was made. Any
			// other result leaves this screen open.
			if (resultCode == CREATE_COLUMN_GROUP_SUCCESS) {
				setResult(CREATE_COLUMN_GROUP_SUCCESS);
				finish();
			}
			break;
		case CREATE_HENTAI_GROUP:
			if (resultCode == CREATE_COLUMN_GROUP_SUCCESS) {
				setResult(CREATE_COLUMN_GROUP_SUCCESS);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking. onResume and onPause must stay paired.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
