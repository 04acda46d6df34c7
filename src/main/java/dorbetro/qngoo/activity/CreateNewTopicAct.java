/*
 * Lets a user write a topic (title, body and an optional picture) for one group and post it.
 * onCreate reads the group ID and type from the intent, offers to restore a stored draft, and
 * initView adapts the form to the group type. Every click goes through one MainListner. A picture
 * comes from the gallery or the camera, is cropped, and onActivityResult then fills tumb and
 * photo. Posting validates the text with topicInfoIsAvailable and passes mHandler to
 * HttpUtil.createTopic; leaving with valid text offers to save a draft, and temp image files are
 * deleted on exit.
 */
package dorbetro.qngoo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.OperationMsg;
import dorbetro.qngoo.constant.COMMON;
import dorbetro.qngoo.constant.COMMON.CONTENT_LENGTH_LIMIT;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.constant.WEB.REQUEST_CODE;
import dorbetro.qngoo.constant.WEB.RESPONSE;
import dorbetro.qngoo.util.AppContext;
import dorbetro.qngoo.util.HttpUtil;
import dorbetro.qngoo.util.JsonParser;
import dorbetro.qngoo.util.UITool;
import dorbetro.qngoo.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Map;

/**
 * 某个圈子内发布帖子的界面
 */
@SuppressLint("HandlerLeak")
public class CreateNewTopicAct extends Activity
{

	Button backBtn;

	Button addPhotoBtn;
	Button removePicBtn;

	Button postBtn;
	EditText contentEt;
	EditText titleEt;

	TextView ruleTv;

	ImageView picImgv;

	/**
	 * Full picture scaled to 640 pixels wide in the crop-result branch; it is recycled and nulled
	 * together with tumb.
	 */
	Bitmap photo = null;
	/**
	 * Cropped thumbnail decoded from the temp image file after cropping; a picture is sent only
	 * when both it and photo are non-null.
	 */
	Bitmap tumb = null;

	ProgressBar submittingPgb;
	CheckBox shareCb;

	int groupID;

	/**
	 * Path of the uncropped picture, either the gallery file or the saved copy of a camera shot;
	 * it is read again when the crop result arrives.
	 */
	String originalImgPath;

	String title;
	String content;
	String mGroupType;

	ScrollView sv;

	/**
	 * Images handed to createTopic: {tumb, photo} in that order, or null when no picture is
	 * attached.
	 */
	Bitmap[] imgs;

	final int CAMERA_REQUEST = 10;

	Activity context = this;

	MainListner mainListner = new MainListner();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_create_new_topic);
		Intent it = getIntent();
		if (it != null)
		{
			// getExtras() is dereferenced directly, so the starting intent must carry a bundle;
			// initView calls equals on "type", so the caller must supply it.
			groupID = it.getExtras().getInt("groupID");
			mGroupType = it.getExtras().getString("type");
		}

		// A stored draft is offered before the views are bound; its buttons can only be clicked
		// later, after initView has set titleEt and contentEt.
		Map<String, Object> savedTopic = Util.getSavedTopic();
		if (savedTopic != null)
			showRestoreSavedTopicDialog(savedTopic);
		initView();

	}

	private void initView()
	{

		backBtn = (Button) findViewById(R.id.btn_create_new_topic_return);
		addPhotoBtn = (Button) findViewById(R.id.btn_create_new_topic_capture);
		picImgv = (ImageView) findViewById(R.id.imgv_create_new_topic_pic);
		titleEt = (EditText) findViewById(R.id.et_create_new_topic_title);
		contentEt = (EditText) findViewById(R.id.et_create_new_topic_content);
		postBtn = (Button) findViewById(R.id.btn_create_new_topic_submit);
		removePicBtn = (Button) findViewById(R.id.btn_create_new_topic_removePic);

		submittingPgb = (ProgressBar) findViewById(R.id.pgb_create_new_topic_submiting);

		shareCb = (CheckBox) findViewById(R.id.cb_create_new_topic_shareable);
		ruleTv = (TextView) findViewById(R.id.tv_create_new_topic_rule);

		ruleTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下滑线
		ruleTv.setOnClickListener(mainListner);

		backBtn.setOnClickListener(mainListner);
		addPhotoBtn.setOnClickListener(mainListner);
		postBtn.setOnClickListener(mainListner);
		removePicBtn.setOnClickListener(mainListner);

		// Private and "hentai" groups post unshared: the checkbox is unchecked and hidden, and its
		// checked state is what createTopic receives. Every other type defaults to shared.
		if (mGroupType.equals("private") || mGroupType.equals("hentai"))
		{
			shareCb.setChecked(false);
			shareCb.setVisibility(View.GONE);
		}
		else
		{
			shareCb.setChecked(true);
			shareCb.setVisibility(View.VISIBLE);
		}

		// Story and private groups get a taller body field, and the window resizes for the
		// keyboard so the body stays visible.
		if (mGroupType.equals("story") || mGroupType.equals("private"))
		{
			contentEt.setLines(10);
			context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

	}

	/**
	 * 检测要发布的内容是否合法
	 * 
	 * @param title
	 * @param content
	 * @param showError
	 *            是否需要显示错误信息
	 * @return true 表示合法， 可以直接发布了
	 */
	private boolean topicInfoIsAvailable(String title, String content, boolean showError)
	{
		// Checks run in order, and the first failure shows its message only when showError is
		// true. The blank test trims first and then applies the regex; "\s*" matches the empty
		// string, so "   " trims to "" and is rejected. The length bounds use the untrimmed title,
		// so surrounding spaces count toward them.
		if (title.trim().matches("\\s*|\t|\r|\n") || title.length() < CONTENT_LENGTH_LIMIT.TOPIC_TITLE_MIN_LENGTH || title.length() > CONTENT_LENGTH_LIMIT.TOPIC_TITLE_MAX_LENGTH)
		{
			if (showError)
				UITool.showToast("标题内容应介于1到32字之间");
		}
		else if (Util.containSensitiveWords(title))
		{
			if (showError)
			{
				List<String> words = Util.getSensitiveWordsInSentence(title);
				UITool.showSensitiveWordsDialog(context, words);
			}
		}
		else if (content.trim().matches("\\s*|\t|\r|\n") || content.length() > CONTENT_LENGTH_LIMIT.TOPIC_CONTENT_MAX_LENGTH)
		{
			if (showError)
				UITool.showToast("正文内容应介于1到20000字之间");
		}

		else if (Util.containSensitiveWords(content))
		{
			if (showError)
			{
				List<String> words = Util.getSensitiveWordsInSentence(content);
				UITool.showSensitiveWordsDialog(context, words);
			}
		}

		else
		{
			return true;
		}

		return false;
	}

	/**
	 * One click handler for every button and the rule link, dispatched on view ID.
	 */
	private class MainListner implements View.OnClickListener
	{
		private void showApplySenoirDialog()
		{
			final AlertDialog dialog = new AlertDialog.Builder(context).create();
			View contentView = LayoutInflater.from(context).inflate(R.layout.cp_not_senior_tip, null);
			// The custom layout is set after show(), and the buttons are looked up on the dialog
			// only after that.
			dialog.show();
			dialog.setContentView(contentView);
			dialog.findViewById(R.id.btn_not_senior_cancle).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					dialog.dismiss();
				}
			});
			dialog.findViewById(R.id.btn_not_senior_apply).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					UITool.startNewActivity(context, ApplySeniorAct.class, null);
					dialog.dismiss();
				}
			});
		}

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_create_new_topic_return:
					// 把可能生成的临时文件置空
					UITool.deleteTempFile();
					UITool.deleteSaveTempFile();
					title = titleEt.getText().toString();
					content = contentEt.getText().toString();

					if (topicInfoIsAvailable(title, content, false))
					{
						hideSoftInput();
						showStoreContentDialog();
					}
					else
						finish();
					break;
				case R.id.btn_create_new_topic_submit:
					// Disabled first so a second tap cannot send the topic twice; it is re-enabled
					// if validation fails here or when mHandler handles the reply.
					postBtn.setEnabled(false);
					title = titleEt.getText().toString();
					content = contentEt.getText().toString();
					if (topicInfoIsAvailable(title, content, true))
					{
						setSubmitting();
						if (tumb != null && photo != null)
							imgs = new Bitmap[] { tumb, photo };
						else
							imgs = null;
						// mHandler is passed in for the reply, which it handles under
						// REQUEST_CODE.CREATE_TOPIC.
						HttpUtil.createTopic(groupID, mHandler, title, content, mGroupType, shareCb.isChecked(), imgs);
					}
					else
						postBtn.setEnabled(true);
					break;
				case R.id.tv_create_new_topic_rule:
					Bundle bundle = new Bundle();
					bundle.putString("title", "发布规则");
					bundle.putString("path", WEB.POST_TOPIC_RULE_URL);
					UITool.startNewActivity(context, WebViewAct.class, bundle);
					break;
				case R.id.btn_create_new_topic_capture:

					// Any earlier picture is freed before a new one is chosen, even if the user
					// then cancels the picker.
					if (tumb != null)
					{
						tumb.recycle();
						tumb = null;
					}
					if (photo != null)
					{
						photo.recycle();
						photo = null;
					}
					// Only owners of type "senior" may attach pictures; all others get the apply
					// dialog.
					if (AppContext.getInstance().getOwner().getType().equals("senior"))
						UITool.showPicPhotoDialog(context);
					else
						showApplySenoirDialog();

					break;

				case R.id.btn_create_new_topic_removePic:
					if (tumb != null)
					{
						// Hides the preview and swaps the remove button back for the add button.
						picImgv.setVisibility(View.GONE);
						// recycle释放缓存，再gc立即回收
						tumb.recycle();
						photo.recycle();
						System.gc();
						tumb = null;
						photo = null;
						removePicBtn.setVisibility(View.INVISIBLE);
						addPhotoBtn.setVisibility(View.VISIBLE);
					}
					break;
			}

		}

		private void hideSoftInput()
		{
			IBinder token = null;
			// requestFocus is used to find a field whose window token the keyboard can be hidden
			// from; the title is tried first.
			if (titleEt.requestFocus())
			{
				token = titleEt.getWindowToken();
			}
			else if (contentEt.requestFocus())
				token = contentEt.getWindowToken();
			if (token != null)
			{
				// 隐藏键盘
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(token, 0);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			// 本地图册
			case COMMON.PHOTO_REQUEST_GALLERY:
				if (data != null)
				{
					// The gallery URI becomes a file path, which is cropped now and re-read at
					// full size when the crop result arrives.
					originalImgPath = Util.getFilePath(context, data.getData());
					// 缩略图
					if (mGroupType.equals("common") || mGroupType.equals("private"))
						UITool.getCropPhotoCapture(context,
								Uri.fromFile(new File(originalImgPath)), COMMON.IMG_TOPIC_TUMB_WIDTH, COMMON.IMG_TOPIC_TUMB_HEIGHT);
					else if (mGroupType.equals("story") || mGroupType.equals("hentai"))
						UITool.getCropPhotoCapture(context,
								Uri.fromFile(new File(originalImgPath)), 640, 440);
				}
				break;
			// 拍照
			case COMMON.PHOTO_REQUEST_TAKEPHOTO:
				if (resultCode == RESULT_OK)
				{
					// 将拍完的原图备份，以供图片查看
					// 将原图复制到SD卡再读取
					Util.fileCopy(UITool.getTempImgFile().getAbsolutePath(), UITool.getTempSaveImgFile()
							.getAbsolutePath());
					originalImgPath = UITool.getTempSaveImgFile().getAbsolutePath();

					// 保存到图库
					Util.saveImgToGallery(BitmapFactory.decodeFile(originalImgPath));

					if (mGroupType.equals("common") || mGroupType.equals("private"))
						UITool.getCropPhotoCapture(context, Uri.fromFile(UITool.getTempImgFile()), COMMON.IMG_TOPIC_TUMB_WIDTH, COMMON.IMG_TOPIC_TUMB_HEIGHT);
					else if (mGroupType.equals("story") || mGroupType.equals("hentai"))
						UITool.getCropPhotoCapture(context, Uri.fromFile(UITool.getTempImgFile()), 640, 440);
				}
				break;
			// 裁剪完成
			case COMMON.PHOTO_REQUEST_CUT:

				if (resultCode == RESULT_OK)
				{
					try
					{
						FileInputStream in = new FileInputStream(UITool.getTempImgFile());
						tumb = BitmapFactory.decodeStream(in);
						in.close();

						// 先获取图片信息，不加载到内存，再按比例缩小
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// With inJustDecodeBounds set, decodeStream fills only outWidth and
						// outHeight and returns null, so photo is null after this pass.
						opts.inJustDecodeBounds = true;
						in = new FileInputStream(new File(originalImgPath));
						photo = BitmapFactory.decodeStream(in, null, opts);
						in.close();

						// 判断图片超出尺寸
						int assumpeSize = opts.outHeight * 640 / opts.outWidth;
						if (assumpeSize >= AppContext.getInstance().getMaxImgDisplayHeight())
						{
							UITool.showToast("图片尺寸过大，加载失败");
							return;
						}
						picImgv.setVisibility(View.VISIBLE);
						addPhotoBtn.setVisibility(View.INVISIBLE);
						removePicBtn.setVisibility(View.VISIBLE);

						// 设置宽度基准
						float ratio = opts.outHeight / (float) opts.outWidth;
						opts.inJustDecodeBounds = false;
						// 设置缩放倍数
						opts.inSampleSize = Util.computeSampleSize(opts.outWidth, 640);
						// 加载原图
						in = new FileInputStream(new File(originalImgPath));
						photo = BitmapFactory.decodeStream(in, null, opts);
						in.close();
						// 设置等比例大小
						photo = Bitmap.createScaledBitmap(photo, 640, (int) (640 * ratio), true);

						// 设置屏幕尺寸
						Bitmap img = Bitmap.createScaledBitmap(photo, Util.getScreenWidth(),
								(int) (Util.getScreenWidth() * (photo.getHeight() / (float) photo.getWidth())), true);

						picImgv.setImageBitmap(img);

					}
					catch (Exception e)
					{
						e.printStackTrace();
						UITool.showToast("图片加载失败");
					}

				}
				break;

		}
	}

	/**
	 * Created while the activity is built, so it runs on the activity's thread and may touch
	 * views.
	 */
	Handler mHandler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			OperationMsg oMsg;

			switch (msg.what)
			{
				case REQUEST_CODE.CREATE_TOPIC:
					// The form is restored before the reply is examined, whatever the outcome.
					releaseSubmitting();
					postBtn.setEnabled(true);
					// arg1 == 1 marks a completed connection, and obj then holds the JSON reply;
					// otherwise obj is an error string.
					if (msg.arg1 == 1)
					{
						// 网络连接成功
						oMsg = JsonParser.parseOperationMsgJson((String) msg.obj);
						if (oMsg != null)
						{
							// The server message is shown on success and on failure. Only a
							// success status records the post time, clears the draft and closes
							// the screen.
							UITool.showToast(oMsg.getMsg());

							if (oMsg.getStatus() == RESPONSE.STATUS_SUCCESS)
							{
								// 保存上次发帖时间
								Util.storePostTopictTime();
								// 清空临时帖子相关信息
								Util.clearSavedTopic();
								finish();
								// Sets the AUTO_REFRESH flag of the listing activity that matches
								// the group type.
								if (mGroupType.equals("story") || mGroupType.equals("hentai"))
								{
									ColumnAct.AUTO_REFRESH = true;
								}
								else if (mGroupType.equals("common") || mGroupType.equals("private"))
								{
									GroupAct.AUTO_REFRESH = true;
								}
							}
						}
					}
					else
					{
						// 网络连接失败
						if (((String) msg.obj).equals("该账号已在其他地方登陆"))
						{
							UITool.showToast((String) msg.obj);
							UITool.backToLogin(context);
						}
					}
					break;
			}

			return true;
		}
	});

	public void setSubmitting()
	{

		// Swaps the post button for the progress bar; releaseSubmitting reverses this.
		postBtn.setVisibility(View.INVISIBLE);
		submittingPgb.setVisibility(View.VISIBLE);

	}

	public void releaseSubmitting()
	{
		submittingPgb.setVisibility(View.INVISIBLE);
		postBtn.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy()
	{
		// Temp image files are removed here too, which covers exits that skip the back paths.
		UITool.deleteTempFile();
		UITool.deleteSaveTempFile();
		super.onDestroy();
	}

	protected void onResume()
	{
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
	}

	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed()
	{
		// Leaving with postable text offers to save a draft. Invalid or empty text leaves at once,
		// with no messages.
		title = titleEt.getText().toString();
		content = contentEt.getText().toString();
		if (topicInfoIsAvailable(title, content, false))
		{
			showStoreContentDialog();
		}
		else
			super.onBackPressed();
	}

	/**
	 * Both buttons close the screen. Cancel drops any stored draft; save stores groupID, title and
	 * content, which callers read from the fields just before calling this.
	 */
	private void showStoreContentDialog()
	{
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();

		View contentView = LayoutInflater.from(context).inflate(R.layout.cp_save_topic, null);

		dialog.setContentView(contentView);
		dialog.findViewById(R.id.btn_save_topic_cancle).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				Util.clearSavedTopic();
				finish();
			}
		});

		dialog.findViewById(R.id.btn_save_topic_submit).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				Util.saveTopic(groupID, title, content);
				finish();
			}
		});
	}

	/**
	 * Restoring fills both fields and places the cursor at the end of the body; discarding clears
	 * the stored draft.
	 */
	private void showRestoreSavedTopicDialog(final Map<String, Object> savedTopic)
	{
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();

		View contentView = LayoutInflater.from(context).inflate(R.layout.cp_restore_saved_topic, null);

		dialog.setContentView(contentView);
		dialog.findViewById(R.id.btn_restore_saved_topic_cancle).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				Util.clearSavedTopic();
			}
		});

		dialog.findViewById(R.id.btn_restore_saved_topic_submit).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				title = (String) savedTopic.get("title");
				content = (String) savedTopic.get("content");
				titleEt.setText(title);
				contentEt.setText(content);
				contentEt.requestFocus();
				contentEt.setSelection(contentEt.getText().toString().length());
			}
		});

	}

}
