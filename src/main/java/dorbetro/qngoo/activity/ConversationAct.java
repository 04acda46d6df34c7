/*
 * Shows a chat screen: a pull-to-refresh list of ConversationMsg items backed by msgList, a text
 * field, a panel (motionLly) that can be toggled, and a blacklist button. onCreate inflates the
 * layout, initView binds the views and sends the five view clicks to one MainListener, then
 * initData fills the list. Sending appends a TYPE_ME message to msgList and tells msgApd to
 * redraw, so the list and the adapter must share the same list object. The blacklist button opens
 * a confirm dialog whose submit button closes the activity.
 */
package dorbetro.qngoo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import dorbetro.qngoo.R;
import dorbetro.qngoo.adapter.ConversationAdp;
import dorbetro.qngoo.bean.ConversationMsg;
import dorbetro.qngoo.util.UITool;

import java.util.ArrayList;
import java.util.List;

public class ConversationAct extends Activity {
	Activity mContext = this;

	List<ConversationMsg> msgList = new ArrayList<ConversationMsg>();
	/**
	 * The adapter holds this very msgList, so later additions need only notifyDataSetChanged to
	 * appear.
	 */
	ConversationAdp msgApd = new ConversationAdp(msgList, mContext);
	MainListener mainListener = new MainListener();

	Button blacklistBtn;
	Button sendBtn;
	Button motionBtn;
	EditText contentEt;
	Button backBtn;
	ListView msgLv;
	LinearLayout motionLly;
	PullToRefreshListView mPullToRefreshListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_conversation);
		initView();
		// initView must run first, because initData only fills msgList, which the adapter already
		// reads.
		initData();
	}

	private void initData() {
		test();
	}

	private void test() {
		for (int i = 0; i < 10; i++) {
			ConversationMsg msg = new ConversationMsg();

			// Even indices become the user's own messages and odd ones the other side's, so the
			// ten items alternate, starting with TYPE_ME.
			if (i % 2 == 0) {
				msg.setType(ConversationMsg.TYPE_ME);
			} else {
				msg.setType(ConversationMsg.TYPE_OTHER);
			}
			msgList.add(msg);
		}
	}

	private void initView() {
		motionBtn = (Button) findViewById(R.id.btn_conversation_motions);
		contentEt = (EditText) findViewById(R.id.et_conversation_content);
		motionLly = (LinearLayout) findViewById(R.id.lly_conversation_motion);
		backBtn = (Button) findViewById(R.id.btn_conversation_back);
		sendBtn = (Button) findViewById(R.id.btn_conversation_send);
		blacklistBtn = (Button) findViewById(R.id.btn_conversation_blacklist);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_conversation_msg);
		// PullToRefreshListView wraps a real ListView. The adapter and later setSelection calls go
		// to that inner view.
		msgLv = mPullToRefreshListView.getRefreshableView();
		msgLv.setAdapter(msgApd);

		backBtn.setOnClickListener(mainListener);
		contentEt.setOnClickListener(mainListener);
		motionBtn.setOnClickListener(mainListener);
		sendBtn.setOnClickListener(mainListener);
		blacklistBtn.setOnClickListener(mainListener);
	}

	public void showAddToBlacklistDialog() {
		final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(
				mContext).create();
		// setContentView comes after show(), because AlertDialog builds its own content when first
		// shown and would replace a layout set earlier.
		dialog.show();
		dialog.setContentView(R.layout.cp_add_to_blacklist_dialog);
		dialog.findViewById(R.id.btn_add_to_blacklist_cancle)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.btn_add_to_blacklist_submit)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Confirming dismisses the dialog and finishes the activity. Nothing else
						// is done here.
						finish();
					}
				});
	}

	class MainListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_conversation_back:
				finish();
				break;

			case R.id.btn_conversation_blacklist:
				showAddToBlacklistDialog();
				break;

			case R.id.btn_conversation_motions:
				// Toggles the panel. When opening it, the soft keyboard is hidden first if the
				// field has focus, so the keyboard and the panel are not shown at once.
				if (motionLly.isShown()) {
					motionLly.setVisibility(View.GONE);
				} else {
					if (contentEt.isFocused()) {
						UITool.hideSoftInput(contentEt);
					}
					motionLly.setVisibility(View.VISIBLE);
				}
				break;

			// Tapping the text field closes the panel if it is open.
			case R.id.et_conversation_content:
				if (motionLly.isShown()) {
					motionLly.setVisibility(View.GONE);
				}
				break;

			case R.id.btn_conversation_send:
				if (motionLly.isShown()) {
					motionLly.setVisibility(View.GONE);
				}
				if (contentEt.isFocused()) {
					UITool.hideSoftInput(contentEt);
				}
				// The panel and keyboard are closed and the field is cleared, then a TYPE_ME
				// message is appended.
				contentEt.setText("");
				ConversationMsg msg = new ConversationMsg();
				msg.setType(ConversationMsg.TYPE_ME);
				msgList.add(msg);
				msgApd.notifyDataSetChanged();
				// Scrolls the list to its end so the newly appended message is in view.
				msgLv.setSelection(msgList.size());
				break;

			default:
				break;
			}
		}
	}
}
