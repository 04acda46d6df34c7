/*
 * Shows one group's details and lets the logged-in owner join, leave, subscribe, unsubscribe,
 * contribute wealth or, as creator, edit the group. The group arrives serialized in the launching
 * Intent and is drawn at once. GroupDetailAsyncTask then refetches it from the server and
 * repaints. Clicks go through the shared MainListner, which starts HttpGetTask or HttpUtil
 * requests that report back to mHandler by REQUEST_CODE. The handler parses an OperationMsg,
 * updates the owner's joined or subscribed lists, and re-runs adjustViewWithLogined or the
 * refetch. A new description and image are kept in newGroupDesc, groupHeadIcon and cover until the
 * update button sends them.
 */
package dorbetro.qngoo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.Group;
import dorbetro.qngoo.bean.OperationMsg;
import dorbetro.qngoo.constant.COMMON;
import dorbetro.qngoo.constant.COMMON.CONTENT_LENGTH_LIMIT;
import dorbetro.qngoo.constant.COMMON.IMG_FLAG;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.constant.WEB.REQUEST_CODE;
import dorbetro.qngoo.constant.WEB.RESPONSE;
import dorbetro.qngoo.util.AppContext;
import dorbetro.qngoo.util.HttpGetTask;
import dorbetro.qngoo.util.HttpUtil;
import dorbetro.qngoo.util.ImageLoader;
import dorbetro.qngoo.util.JsonParser;
import dorbetro.qngoo.util.UITool;
import dorbetro.qngoo.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

/**
 * 小组简介界面
 */
public class GroupDetailAct extends Activity {
	/**
	 * Alias of the activity used by the inner listener, dialog and handler code where a plain this
	 * would mean the inner object.
	 */
	Activity context = this;
	// /////////////////////////// 控件 ///////////////////////////////////////
	Button joinGroupBtn;
	Button exitGroupBtn;
	Button contributionBtn;
	TextView wealthTv;
	TextView creatorTv;
	TextView descTv;
	TextView rankTv;
	TextView memberAmountTv;
	// 是特辑时现实专辑的头部封面信息
	ImageView showImgv;
	TextView titleTv;
	// 点我查看修改信息
	View editGroupDescView;
	View mainView;
	ProgressBar updatingPgb;
	// 点我查看详情信息
	View wealthHistoryView;

	Button updateGroupBtn;// 更新专辑信息
	ImageView editImgv;

	// ///////////////////////////////// primary datas ///////////////////////
	/**
	 * 隶属于此组的group
	 */
	Group group;
	/**
	 * Request code for EditGroupInfoAct; its result is read in the EDIT_GROUP_DESC case of
	 * onActivityResult.
	 */
	final int EDIT_GROUP_DESC = 100;

	/**
	 * Image picked and cropped by the creator; null until a crop succeeds. While it is null, the
	 * update click leaves imgs untouched, so no new image is sent.
	 */
	Bitmap groupHeadIcon;
	/**
	 * Full cropped picture, decoded only for "story" groups and sent as the second image after
	 * groupHeadIcon.
	 */
	Bitmap cover;
	/**
	 * 上传图像的数组
	 */
	Bitmap[] imgs;


	/**
	 * Header text, read from the "title" extra with "小组详情" as its default.
	 */
	String title;
	// /////////////////////////////////////////////////////////// listner ///////////////////////////////////////
	MainListner mainListner = new MainListner();

	// //////////////////////////////// flag variable //////////////////////
	/**
	 * 新的简介感信息
	 */
	String newGroupDesc;

	// ///////////////////////// life cycle //////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The intent is unpacked before the layout is inflated, but assignView and
		// adjustViewWithLogined must wait for initView because both write to the view fields.
		super.onCreate(savedInstanceState);
		// 接数据
		Intent it = getIntent();
		if (it != null) {
			unzipParentIntent(it);
		}
		setContentView(R.layout.act_column_group_detail);
		mainView = findViewById(R.id.linl_group_detail_main);
		// 初始化控件
		initView();
		// Without a "GROUP" extra, neither the first fill nor the server refresh runs.
		if (group != null) {
			assignView();
			new GroupDetailAsyncTask().execute();
		}
		adjustViewWithLogined();
	}

	private void assignView() {
		if (group != null) {
			wealthTv.setText(group.getWealth() + "");
			creatorTv.setText(group.getCreator() == null ? null : group.getCreator().getName());
			descTv.setText(group.getDesc());
			// A rank of zero or less shows as empty text, e.g. 0 gives "" and 3 gives "3". The
			// refreshed copy in onPostExecute prints the rank as is.
			rankTv.setText(group.getRank() <= 0 ? "" : group.getRank() + "");
			titleTv.setText(title);
			memberAmountTv.setText(group.getMemberAmount() + "");
			// A "common" group shows a square 48 dp icon, which is 96x96 px at density 2.0. A
			// "story" group shows a 66 dp wide by 96 dp tall cover and gets subscribe/unsubscribe
			// button labels. Other types keep the layout's size and load no image.
			switch (group.getType()) {
			case "common":
				showImgv.getLayoutParams().height = (int) (48 * Util
						.getScreenDensity());
				showImgv.getLayoutParams().width = (int) (48 * Util
						.getScreenDensity());
				showImgv.setImageBitmap(ImageLoader.getUserIconPic());
				ImageLoader.display(IMG_FLAG.GROUP, group.getId(),
						group.getUpdateTime(), true, showImgv, false, 0, 0);
				break;
			// 是特辑时显示专辑的头部封面信息
			case "story":
				showImgv.getLayoutParams().height = (int) (96 * Util
						.getScreenDensity());
				showImgv.getLayoutParams().width = (int) (66 * Util
						.getScreenDensity());
				showImgv.setImageBitmap(ImageLoader.getColumnLoadingPic());
				ImageLoader.display(IMG_FLAG.COLUMN, group.getId(),
						group.getUpdateTime(), false, showImgv, false, 0, 0);
				joinGroupBtn.setText("订阅专辑");
				exitGroupBtn.setText("退订专辑");
				break;
			default:
				break;
			}
		}

	}

	private void unzipParentIntent(Intent it) {
		if (it != null) {
			Bundle bundle = it.getExtras();
			group = (Group) bundle.getSerializable("GROUP");
			// newGroupDesc starts as the current description, so an update sent without editing
			// resubmits the existing text.
			title = bundle.getString("title", "小组详情");
			newGroupDesc = group.getDesc();
		}
	}

	/**
	 * 专辑由于可以创建 所以根据创建者进行设置是否可以修改简介
	 * 非创建者如果已订阅 显示退订 否则显示订阅
	 * 普通小组根据用户区分为成员与非成员
	 */
	void adjustViewWithLogined() {
		// The type branch runs first, and the creator check after it overrides it: a creator never
		// sees join or exit, but gets the update button, the edit icon, and a clickable
		// description row and icon. Types other than the four named keep their layout visibility
		// for join and exit.
		if (AppContext.getInstance().isLogin()) {
			if (group.getType().equals("common")
					|| group.getType().equals("private")) {
				if (AppContext.getInstance().getOwner()
						.HadJoinedGroup(group.getId())) {
					joinGroupBtn.setVisibility(View.INVISIBLE);
					exitGroupBtn.setVisibility(View.VISIBLE);
					// Only the common/private branch hides updateGroupBtn. The story/hentai branch
					// leaves it as it was unless the creator check shows it.
					updateGroupBtn.setVisibility(View.INVISIBLE);
				} else {
					joinGroupBtn.setVisibility(View.VISIBLE);
					exitGroupBtn.setVisibility(View.INVISIBLE);
					updateGroupBtn.setVisibility(View.INVISIBLE);
				}
			} else if (group.getType().equals("story")
					|| group.getType().equals("hentai")) {
				if (AppContext.getInstance().getOwner()
						.hadSubscribed(group.getId())) {
					exitGroupBtn.setVisibility(View.VISIBLE);
					joinGroupBtn.setVisibility(View.INVISIBLE);
				} else {
					exitGroupBtn.setVisibility(View.INVISIBLE);
					joinGroupBtn.setVisibility(View.VISIBLE);
				}
			}
			// 是创建者 ：1.可以修改简介 2.不能退订或加入
			if (AppContext.getInstance().getOwner()
					.HadCreatedGroup(group.getId())) {
				joinGroupBtn.setVisibility(View.INVISIBLE);
				exitGroupBtn.setVisibility(View.INVISIBLE);
				updateGroupBtn.setVisibility(View.VISIBLE);
				editImgv.setVisibility(View.VISIBLE);
				editGroupDescView.setEnabled(true);
				showImgv.setEnabled(true);
			}
			// Any logged-in user may contribute wealth, whether or not they are a member.
			contributionBtn.setVisibility(View.VISIBLE);
		} else {
			// Logged-out users get no action buttons. The edit icon and the disabled description
			// row and image stay as initView left them.
			joinGroupBtn.setVisibility(View.INVISIBLE);
			exitGroupBtn.setVisibility(View.INVISIBLE);
			contributionBtn.setVisibility(View.INVISIBLE);
			updateGroupBtn.setVisibility(View.INVISIBLE);
		}
	}

	private void initView() {

		// backBtn is declared near the end of the class.
		backBtn = (Button) findViewById(R.id.btn_group_detail_return);
		contributionBtn = (Button) findViewById(R.id.btn_group_detail_contribution);
		wealthTv = (TextView) findViewById(R.id.tv_group_detail_wealth);
		creatorTv = (TextView) findViewById(R.id.tv_group_detail_builder);
		descTv = (TextView) findViewById(R.id.tv_group_detail_desc);
		rankTv = (TextView) findViewById(R.id.tv_group_detail_rank);
		titleTv = (TextView) findViewById(R.id.tv_group_detail_title);
		memberAmountTv = (TextView) findViewById(R.id.tv_group_detail_memberCount);
		joinGroupBtn = (Button) findViewById(R.id.btn_group_detail_join);
		exitGroupBtn = (Button) findViewById(R.id.btn_group_detail_exit);
		updateGroupBtn = (Button) findViewById(R.id.btn_group_detail_update);

		editImgv = (ImageView) findViewById(R.id.imgv_group_detail_descEdit);
		showImgv = (ImageView) findViewById(R.id.imgv_group_detail_groupIcon);


		wealthHistoryView = findViewById(R.id.linl_group_detail_wealth);
		updatingPgb = (ProgressBar) findViewById(R.id.pgb_group_detail_update);

		editGroupDescView = findViewById(R.id.lly_group_detail_desc);
		// The description row and group icon start disabled, so their click listener only fires
		// once adjustViewWithLogined enables them for the creator.
		editGroupDescView.setEnabled(false);

		showImgv.setEnabled(false);
		// //////////////////////////////////////////////////// add listner
		joinGroupBtn.setOnClickListener(mainListner);
		exitGroupBtn.setOnClickListener(mainListner);
		updateGroupBtn.setOnClickListener(mainListner);
		
		backBtn.setOnClickListener(mainListner);
		editGroupDescView.setOnClickListener(mainListner);
		contributionBtn.setOnClickListener(mainListner);
		wealthHistoryView.setOnClickListener(mainListner);

		showImgv.setOnClickListener(mainListner);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery and description cases check only for non-null data, not resultCode. The
		// camera and crop cases require RESULT_OK.
		switch (requestCode) {
		// 从相册选图
		case COMMON.PHOTO_REQUEST_GALLERY:
			if (data != null) {
				Uri uri;
				try {
					uri = data.getData();
					// The picked URI is turned into a file path and cropped. "story" groups use
					// the column size constants and "common" groups use 94x94. Other types start
					// no crop, so no image reaches them.
					String filePath = Util.getFilePath(context, uri);
					if (group.getType().equals("story")) {
						UITool.getCropPhotoCapture(context,
								Uri.fromFile(new File(filePath)),
								COMMON.IMG_COLUMN_WIDTH,
								COMMON.IMG_COLUMN_HEIGHT);
					} else if (group.getType().equals("common")) {
						UITool.getCropPhotoCapture(context,
								Uri.fromFile(new File(filePath)),
								94, 94);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// 拍照
		case COMMON.PHOTO_REQUEST_TAKEPHOTO:
			if (Activity.RESULT_OK == resultCode) {
				if (group.getType().equals("story")) {
					// The camera case crops UITool.getTempImgFile() directly, the same file the
					// crop case later decodes.
					UITool.getCropPhotoCapture(context, Uri.fromFile(UITool
							.getTempImgFile()), COMMON.IMG_COLUMN_WIDTH,
							COMMON.IMG_COLUMN_HEIGHT);
				} else if (group.getType().equals("common")) {
					UITool.getCropPhotoCapture(
							context,
							Uri.fromFile(UITool.getTempImgFile()),
							94, 94);
				}
			}
			break;
		// 裁剪完成
		case COMMON.PHOTO_REQUEST_CUT:
			if (Activity.RESULT_OK == resultCode) {
				try {
					if (group.getType().equals("story")) {
						// The crop result is read back from the shared temp file. For "story" the
						// whole image becomes cover and a 144/99 cut of it becomes the icon shown.
						FileInputStream in = new FileInputStream(UITool.getTempImgFile());
						cover = BitmapFactory.decodeStream(in);
						in.close();
						groupHeadIcon = Util.cutScaledBitmap(cover,
								144,
								99);
					} else if (group.getType().equals("common")) {
						FileInputStream in = new FileInputStream(UITool.getTempImgFile());
						groupHeadIcon = BitmapFactory
								.decodeStream(in);
						in.close();
						showImgv.setImageBitmap(groupHeadIcon);
					}

					showImgv.setImageBitmap(groupHeadIcon);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// The edited text is only shown and held in newGroupDesc. group's own description changes
		// only after the server accepts the update in mHandler.
		case EDIT_GROUP_DESC:
			if (data != null) {
				newGroupDesc = data.getExtras().getString("desc");
				descTv.setText(newGroupDesc);
			}
			break;

		default:
			break;
		}

	}

	// ////////////////////////////// commen ////////////////////////////////////

	public void showUpdating(View view) {
		// One progress bar is shared by every action button. It takes the clicked button's place
		// until hideUpdating restores that button.
		view.setVisibility(View.INVISIBLE);
		updatingPgb.setVisibility(View.VISIBLE);

	}

	public void hideUpdating(View view) {
		// The bar becomes GONE rather than INVISIBLE, and only if it is showing. The button is
		// made visible in every case.
		if (updatingPgb.getVisibility() == View.VISIBLE)
			updatingPgb.setVisibility(View.GONE);
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 统计时长
	}

	// //////////////////////////////////// backstage service /////////////////////////////

	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// msg.what carries the request code. For subscribe, unsubscribe and contribution, arg1
			// == 1 marks a reply whose obj is JSON. Otherwise they only restore the button, or,
			// for contribution, toast obj as text.
			switch (msg.what) {
			// 订阅专辑
			case REQUEST_CODE.SUBSCRIBE_COLUMN:
				hideUpdating(joinGroupBtn);
				if (msg.arg1 == 1) {
					OperationMsg oMsg = JsonParser
							.parseOperationMsgJson((String) msg.obj);
					if (oMsg != null) {
						UITool.showToast(oMsg.getMsg());
						if (oMsg.getStatus() == RESPONSE.STATUS_SUCCESS) {

							// The group is recorded locally and saved with Util.saveMeInfo, so
							// hadSubscribed turns true and the redraw swaps join for exit.
							AppContext.getInstance().getOwner()
									.getSubcribtions().add(group);
							Util.saveMeInfo();
							adjustViewWithLogined();
						}
					}
				}
				break;
			// 退订专辑
			case REQUEST_CODE.UNSUBSCRIBE_COLUMN:
				hideUpdating(exitGroupBtn);
				if (msg.arg1 == 1) {
					OperationMsg oMsg = JsonParser
							.parseOperationMsgJson((String) msg.obj);
					if (oMsg != null) {
						UITool.showToast(oMsg.getMsg());
						if (oMsg.getStatus() == RESPONSE.STATUS_SUCCESS) {
							AppContext.getInstance().getOwner()
									.removeSubscribe(group.getId());
							Util.saveMeInfo();
							adjustViewWithLogined();
						}
					}
				}
				break;
			// 加入小组
			case REQUEST_CODE.JOIN_GROUP:
				hideUpdating(joinGroupBtn);
				// Join and exit parse msg.obj without checking arg1. A null OperationMsg leaves
				// the screen with the button restored and no toast.
				OperationMsg oMsg = JsonParser
						.parseOperationMsgJson((String) msg.obj);
				if (oMsg != null) {
					if (oMsg.getStatus() == RESPONSE.STATUS_SUCCESS) {
						AppContext.getInstance().getOwner().getJoinGroups()
								.add(group);

						adjustViewWithLogined();
					}
					UITool.showToast(oMsg.getMsg());
				}
				break;
			// 退出小组
			case REQUEST_CODE.EXIT_GROUP:
				hideUpdating(exitGroupBtn);
				// oMsg was declared in the JOIN_GROUP case. It stays in scope here because all
				// cases share one switch block, and it is reassigned rather than redeclared.
				oMsg = JsonParser.parseOperationMsgJson((String) msg.obj);
				if (oMsg != null) {
					if (oMsg.getStatus() == RESPONSE.STATUS_SUCCESS) {
						AppContext.getInstance().getOwner()
								.removeJoinedGroup(group.getId());
						adjustViewWithLogined();
					}
					UITool.showToast(oMsg.getMsg());
				}
				break;
			case REQUEST_CODE.CONTRIBUTION_GROUP_WEALTH:
				if (msg.arg1 == 1) {
					oMsg = JsonParser.parseOperationMsgJson((String) msg.obj);
					if (oMsg != null) {
						UITool.showToast(oMsg.getMsg());
						if (oMsg.getStatus() == RESPONSE.STATUS_SUCCESS) {
							// A successful contribution refetches the group so the wealth figure
							// updates.
							new GroupDetailAsyncTask().execute();
						}
					}
				} else {
					UITool.showToast((String) msg.obj);
				}
				break;
			// 更新小组信息
			case REQUEST_CODE.UPDATE_GROUP_INFO:
				// The button disabled at click time is re-enabled whatever the reply. On success
				// the pending description is committed to group before the refetch replaces it
				// with the server's copy.
				updateGroupBtn.setEnabled(true);
				hideUpdating(updateGroupBtn);
				oMsg = JsonParser.parseOperationMsgJson((String) msg.obj);
				if (oMsg != null) {
					UITool.showToast(oMsg.getMsg());
					if (oMsg.getStatus() == RESPONSE.STATUS_SUCCESS) {
						group.setDesc(newGroupDesc);
						new GroupDetailAsyncTask().execute();
					}
				}
				break;
			}
			// Returning true marks every message handled, including unknown codes, which do
			// nothing.
			return true;
		}
	});

	/**
	 * @Description: 专辑详情异步任务。
	 */
	class GroupDetailAsyncTask extends AsyncTask<Void, Void, Group> {

		@Override
		protected Group doInBackground(Void... params) {
			// Fetches WEB.GROUP_DETAIL/<id>. A null body gives a null result, and onPostExecute
			// then leaves the intent's values on screen.
			HttpGetTask task = new HttpGetTask();
			String groupDetailsJson = task.loadString(WEB.GROUP_DETAIL + "/"
					+ group.getId(), false);
			if (groupDetailsJson != null) {
				return JsonParser.parseGroupJson(groupDetailsJson);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Group detail) {
			if (detail != null) {
				// The server copy replaces group, so later clicks and the image switch below use
				// its type and update time. Title and creator are not redrawn.
				group = detail;
				rankTv.setText(detail.getRank() + "");
				wealthTv.setText(detail.getWealth() + "");
				descTv.setText(detail.getDesc());
				memberAmountTv.setText(detail.getMemberAmount() + "");
				// The pictures are shown with the reloaded detail's InfoUpdate.
				switch (group.getType()) {
				case "common":
					showImgv.getLayoutParams().height = (int) (48 * Util
							.getScreenDensity());
					showImgv.getLayoutParams().width = (int) (48 * Util
							.getScreenDensity());
					ImageLoader.display(IMG_FLAG.GROUP, group.getId(),
							group.getUpdateTime(), true, showImgv, false, 0, 0);
					break;
				// 是特辑时显示专辑的头部封面信息
				case "story":
					showImgv.getLayoutParams().height = (int) (96 * Util
							.getScreenDensity());
					showImgv.getLayoutParams().width = (int) (66 * Util
							.getScreenDensity());
					ImageLoader.display(IMG_FLAG.COLUMN, group.getId(),
							group.getUpdateTime(), false, showImgv, false, 0, 0);
					break;
				default:
					break;
				}

			}
		}

	}

	Button backBtn;

	private class MainListner implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The description row and icon reach their cases only when enabled, which
			// adjustViewWithLogined does for creators.
			switch (v.getId()) {
			case R.id.btn_group_detail_return:
				finish();
				break;
			case R.id.btn_group_detail_contribution:
				UITool.showContributionDialog(group.getId(), context, mHandler);
				break;
			case R.id.linl_group_detail_wealth:
				Bundle data = new Bundle();
				data.putSerializable("GROUP", group);
				UITool.startNewActivity(context, GroupWealthHistory.class,
						data);
				break;
			case R.id.lly_group_detail_desc:
				Bundle data1 = new Bundle();
				// The editor is seeded from the stored description, not newGroupDesc, so an unsent
				// edit is not shown when it is reopened.
				data1.putString("desc", group.getDesc());
				UITool.startNewActivityForResult(context,
						EditGroupInfoAct.class, data1, EDIT_GROUP_DESC);
				break;
			case R.id.btn_group_detail_join:
				// 1.如果小组为普通小组则直接加入
				// 需要向服务器发送申请，更新界面
				// 2.如果时hentai专辑则弹窗订阅对话框

				switch (group.getType()) {
				case "common":
					showUpdating(joinGroupBtn);
					String url = WEB.JOIN_GROUP_URL + "/" + group.getId();
					HttpGetTask task = new HttpGetTask(url, mHandler,
							REQUEST_CODE.JOIN_GROUP, true);
					task.execute();
					break;
				case "hentai":
					// 资深会员弹出订阅框，否则提示申请资深会员
					if (AppContext.getInstance().getOwner().getType()
							.equals("senior")) {
						showSubscribeDialog(context, group.getId(), mHandler);
					} else {
						UITool.showApplySenoirDialog(context);
					}
					break;
				case "private":
					if (AppContext.getInstance().getOwner().getType()
							.equals("senior")) {
						showUpdating(joinGroupBtn);
						String urlp = WEB.JOIN_GROUP_URL + "/" + group.getId();
						HttpGetTask taskp = new HttpGetTask(urlp, mHandler,
								REQUEST_CODE.JOIN_GROUP, true);
						taskp.execute();
					} else
						UITool.showApplySenoirDialog(context);
					break;
				case "story":
					showSubscribeDialog(context, group.getId(), mHandler);
					break;
				default:
					break;
				}

				break;
			case R.id.btn_group_detail_exit:
				// 1.向服务器发送推出请求
				// 2.刷新视图
				switch (group.getType()) {
				case "common":
					showUpdating(exitGroupBtn);
					String exitUrl = WEB.EXIT_GROUP_URL + "/" + group.getId();
					HttpGetTask exitTask = new HttpGetTask(exitUrl, mHandler,
							REQUEST_CODE.EXIT_GROUP, true);
					exitTask.execute();
					break;
				case "hentai":
					// 弹出退订界面
					if (AppContext.getInstance().getOwner().getType()
							.equals("senior")) {
						showUnsubsribedDialog(context, group.getId(), mHandler);
					}
					break;
				case "private":
					if (AppContext.getInstance().getOwner().getType()
							.equals("senior")) {
						showUpdating(exitGroupBtn);
						String urlp = WEB.EXIT_GROUP_URL + "/" + group.getId();
						HttpGetTask taskp = new HttpGetTask(urlp, mHandler,
								REQUEST_CODE.EXIT_GROUP, true);
						taskp.execute();
					}
					break;
				case "story":
					showUnsubsribedDialog(context, group.getId(), mHandler);
					break;
				default:
					break;
				}
				break;
			// /////////////////////////////////////////////////////////////创建者权限
			case R.id.btn_group_detail_update:
				// The button is disabled to block repeat submits. Each early return re-enables it,
				// and the UPDATE_GROUP_INFO handler does so after a reply.
				updateGroupBtn.setEnabled(false);
				String updateUrl = WEB.GROUP_UPDATE + "/" + group.getId();
				// matches() must cover the whole string, so an empty or all-whitespace description
				// such as "   " is rejected.
				if (newGroupDesc == null || newGroupDesc.matches("\\s*|\t|\r|\n")) {
					updateGroupBtn.setEnabled(true);
					UITool.showToast("简介不能为空");
					return;
				} else if (CONTENT_LENGTH_LIMIT.GROUP_DES_MIN_LENGTH > newGroupDesc.length()
						|| newGroupDesc.length() > CONTENT_LENGTH_LIMIT.GROUP_DES_MAX_LENGTH) {
					updateGroupBtn.setEnabled(true);
					UITool.showToast("简介内容介于5到200字之间");
					return;
				} else if (Util.containSensitiveWords(newGroupDesc)) {
					updateGroupBtn.setEnabled(true);
					List<String> words = Util
							.getSensitiveWordsInSentence(newGroupDesc);
					UITool.showSensitiveWordsDialog(context, words);
					return;
				} else if (group.getType().equals("story")) {
					showUpdating(updateGroupBtn);
					// 更新请求
					if (groupHeadIcon != null) {
						imgs = new Bitmap[] { groupHeadIcon, cover };
					}
				} else if (group.getType().equals("common")) {
					showUpdating(updateGroupBtn);
					// 更新请求
					if (groupHeadIcon != null) {
						imgs = new Bitmap[] { groupHeadIcon };
					}
				}
				HttpUtil.updateGroupInfo(group.getId(), mHandler, newGroupDesc,
						imgs);
				break;
			case R.id.imgv_group_detail_groupIcon:
				// Opens the photo source dialog; the chosen picture comes back through the gallery
				// or camera cases of onActivityResult.
				UITool.showPicPhotoDialog(context);
				break;
			}

		}
	}

	// ////////////////////////// 弹出订阅窗口和退订窗口 ///////////////////
	public void showSubscribeDialog(Activity context, final int id,
			final Handler mHandler) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// The dialog cannot be cancelled by back or an outside touch, so only its two buttons
		// close it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// The custom layout is set after show(), so the dialog's own content does not replace it
		// and findViewById can find its buttons.
		dialog.setContentView(R.layout.cp_subscribe_dialog);

		dialog.findViewById(R.id.btn_subscribe_dialog_cancle)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.btn_subscribe_dialog_submit)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// After confirmation the join button gives way to the progress bar; the
						// SUBSCRIBE_COLUMN case of mHandler is what restores it.
						dialog.dismiss();
						// 更新界面 启动服务
						showUpdating(joinGroupBtn);
						HttpUtil.subscribeColumn(mHandler, id);
					}
				});

	}

	/*
	 * 退订
	 */
	public void showUnsubsribedDialog(Activity context, final int id,
			final Handler mHandler) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// Mirrors the subscribe dialog: it can only be closed by its buttons and is shown before
		// its layout is set.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.setContentView(R.layout.cp_unsubscribe_dialog);

		dialog.findViewById(R.id.btn_unsubscribe_cancle).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.btn_unsubscribe_submit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Confirmation puts exitGroupBtn under the progress bar; the
						// UNSUBSCRIBE_COLUMN case of mHandler restores it.
						dialog.dismiss();
						// 更新界面 启动服务
						showUpdating(exitGroupBtn);
						HttpUtil.unSubscribeColumn(mHandler, id);
					}
				});

	}

}
