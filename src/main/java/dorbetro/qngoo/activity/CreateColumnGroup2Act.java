/*
 * Second step of group creation: takes the group name and type from the Intent, lets the user pick
 * or take a header image and crop it, checks the description, and sends everything with
 * HttpUtil.createNewGroup. Image selection runs through onActivityResult in stages: a gallery or
 * camera result leads to a crop request, and the crop result fills pic and mGroupHeadIcon. The
 * server reply arrives in mHandler, which restores the submit button and, on a success status,
 * returns CREATE_COLUMN_GROUP_SUCCESS to step one and finishes. submitBtn is disabled at the start
 * of each submit and re-enabled on every path that ends it.
 */
package dorbetro.qngoo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.OperationMsg;
import dorbetro.qngoo.constant.COMMON;
import dorbetro.qngoo.constant.COMMON.CONTENT_LENGTH_LIMIT;
import dorbetro.qngoo.constant.WEB.REQUEST_CODE;
import dorbetro.qngoo.constant.WEB.RESPONSE;
import dorbetro.qngoo.util.HttpUtil;
import dorbetro.qngoo.util.JsonParser;
import dorbetro.qngoo.util.UITool;
import dorbetro.qngoo.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

/**
 * 创建小组界面 第2步
 * 
 */
public class CreateColumnGroup2Act extends Activity implements View.OnClickListener {

	final int CREATE_DISSCUSS_GROUP_SUCCESS = 1000;
	final int CREATE_COLUMN_GROUP_SUCCESS = 1002;
	final int CREATE_DISSCUSS_GROUP_FAIL = 1001;
	final int CREATE_COLUMN_GROUP_FAIL = 1003;
	final int CREATE_HENTAI_GROUP = 103;
	final int CREATE_COLUMN_GROUP = 101;

	Activity context = this;
	Button submitBtn;
	Button retBtn;
	ImageView groupIconImgv;
	ProgressBar submittingPgb;
	EditText mGroupDesEt;
	TextView titleTv;

	int type;
	String mGroupName;
	String mGroupDesc;
	/**
	 * Filled only when a header image exists: the scaled icon first, then the full crop. Otherwise
	 * it stays null and is sent as null.
	 */
	Bitmap[] imgs;
	Bitmap mGroupHeadIcon;
	/**
	 * The full cropped image shown in the preview. mGroupHeadIcon is its 144x99 scaled cut.
	 */
	Bitmap pic;

	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			// group creation result
			case REQUEST_CODE.CREATE_GROUP:
				// The button and progress bar are restored whatever arg1 is. When arg1 is not 1,
				// nothing else happens and no message is shown.
				submitBtn.setEnabled(true);
				releaseSubmitting();

				if (msg.arg1 == 1) {
					OperationMsg oMsg = JsonParser
							.parseOperationMsgJson((String) msg.obj);
					UITool.showToast(oMsg.getMsg());
					if (oMsg.getStatus() == RESPONSE.STATUS_SUCCESS) {
						// Step one's onActivityResult reads this result code and then finishes as
						// well.
						setResult(CREATE_COLUMN_GROUP_SUCCESS);
						finish();
					}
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
		// Step one has already checked the name and passes it here with the type. The type also
		// decides the title and the groupType string that is sent.
		mGroupName = getIntent().getExtras().getString("groupName");
		type = getIntent().getExtras().getInt("groupType");
		setContentView(R.layout.act_create_column_group_2);
		initView();
	}

	private void initView() {
		retBtn = (Button) findViewById(R.id.btn_create_column_group2_return);
		submitBtn = (Button) findViewById(R.id.btn_create_column_group2_submit);
		groupIconImgv = (ImageView) findViewById(R.id.imgv_create_column_group2_groupIcon);
		mGroupDesEt = (EditText) findViewById(R.id.et_create_column_group2_desc);
		submittingPgb = (ProgressBar) findViewById(R.id.pgb_create_column_group2_submiting);
		titleTv = (TextView) findViewById(R.id.tv_create_column_group2_title);

		switch (type) {
		case CREATE_HENTAI_GROUP:
			titleTv.setText("创建私密专辑组(2/2)");
			break;

		default:
			break;
		}

		retBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		groupIconImgv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_create_column_group2_return:
			// Leaving removes the temp image files through UITool before finishing.
			UITool.deleteTempFile();
			UITool.deleteSaveTempFile();
			finish();
			break;

		case R.id.btn_create_column_group2_submit:
			submitBtn.setEnabled(false);
			mGroupDesc = mGroupDesEt.getText().toString();
			// Same blank test as in step one: the whole text must not be empty or only whitespace.
			if (!mGroupDesc.matches("\\s*|\t|\r|\n")) {
				if (CONTENT_LENGTH_LIMIT.GROUP_DES_MIN_LENGTH <= mGroupDesc.length() && mGroupDesc.length() <= CONTENT_LENGTH_LIMIT.GROUP_DES_MAX_LENGTH) {
					if (!Util.containSensitiveWords(mGroupDesc)) {
						setSubmitting();

						// If no image was picked, imgs keeps its old value, which is null until
						// one is chosen.
						if (mGroupHeadIcon != null) {
							imgs = new Bitmap[] { mGroupHeadIcon, pic };
						}
						String groupType = null;
						// Type 101 maps to "story" and 103 to "hentai". Any other value leaves
						// groupType null.
						switch (type) {
						case CREATE_COLUMN_GROUP:
							groupType = "story";
							break;
						case CREATE_HENTAI_GROUP:
							groupType = "hentai";
							break;
						default:
							break;
						}
						HttpUtil.createNewGroup(mHandler, groupType,
								mGroupName, mGroupDesc, imgs);
					} else {
						submitBtn.setEnabled(true);
						List<String> words = Util
								.getSensitiveWordsInSentence(mGroupDesc);
						UITool.showSensitiveWordsDialog(context, words);
					}
				} else {
					submitBtn.setEnabled(true);
					UITool.showToast("简介内容介于5到200字之间");
				}
			} else {
				submitBtn.setEnabled(true);
				UITool.showToast("内容不能为空！");
			}
			break;

		case R.id.imgv_create_column_group2_groupIcon:
			// Opens the source chooser. The user's choice comes back through onActivityResult with
			// a gallery or camera request code.
			UITool.showPicPhotoDialog(context);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri uri = null;
		switch (requestCode) {
		// picked from the gallery
		case COMMON.PHOTO_REQUEST_GALLERY:
			if (data != null) {
				try {
					uri = data.getData();
					// The gallery Uri is turned into a file path, so the crop can be requested on
					// a file Uri sized COMMON.IMG_COLUMN_WIDTH by IMG_COLUMN_HEIGHT. Any failure
					// is only printed.
					String filePath = Util.getFilePath(context, uri);
					UITool.getCropPhotoCapture(context, Uri.fromFile(new File(
							filePath)), COMMON.IMG_COLUMN_WIDTH, COMMON.IMG_COLUMN_HEIGHT);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		// taken with the camera
		case COMMON.PHOTO_REQUEST_TAKEPHOTO:
			if (resultCode == RESULT_OK) {
				// A decoded copy of UITool's temp image file is saved to the gallery, and then
				// that same file is sent to be cropped.
				Util.saveImgToGallery(BitmapFactory.decodeFile(UITool
						.getTempImgFile().getAbsolutePath()));
				UITool.getCropPhotoCapture(context, Uri.fromFile(UITool
						.getTempImgFile()), COMMON.IMG_COLUMN_WIDTH, COMMON.IMG_COLUMN_HEIGHT);
			}
			break;

		// cropped image
		case COMMON.PHOTO_REQUEST_CUT:
			if (resultCode == RESULT_OK) {
				try {
					// Decodes the file that UITool.getTempImgFile() returns. If it can't be
					// opened, pic and the preview stay as they were.
					FileInputStream in = new FileInputStream(UITool.getTempImgFile());
					pic = BitmapFactory
							.decodeStream(in);
					in.close();
					// Any crop becomes a 144x99 icon for upload, while the preview keeps the full
					// image.
					mGroupHeadIcon = Util.cutScaledBitmap(pic, 144, 99);
					groupIconImgv.setImageBitmap(pic);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Swaps the submit button for a progress bar. releaseSubmitting, called from the handler,
	 * reverses this.
	 */
	public void setSubmitting() {
		submitBtn.setVisibility(View.INVISIBLE);
		submittingPgb.setVisibility(View.VISIBLE);
	}

	public void releaseSubmitting() {
		submittingPgb.setVisibility(View.INVISIBLE);
		submitBtn.setVisibility(View.VISIBLE);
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
