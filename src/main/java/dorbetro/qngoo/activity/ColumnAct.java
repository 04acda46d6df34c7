/*
 * Shows one column, a Group passed in the intent under "GROUP", as a header with creator and
 * column details above a pull-to-refresh list of its chapters. Chapters cached by DBOperator are
 * shown first, then ColumnAsyncTask fetches the first page. Pulling down reloads from offset 0 and
 * replaces the list, while pulling up requests chapters from the current list size onward and
 * appends them. Subscribe and unsubscribe go through UITool dialogs that answer on mHandler, which
 * updates the owner's subscriptions, saves them and refreshes the controls. When the static
 * AUTO_REFRESH flag is set, onResume reloads the first page and clears the flag.
 */
package dorbetro.qngoo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.Chapter;
import dorbetro.qngoo.bean.Group;
import dorbetro.qngoo.bean.OperationMsg;
import dorbetro.qngoo.constant.COMMON;
import dorbetro.qngoo.constant.COMMON.IMG_FLAG;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.constant.WEB.REQUEST_CODE;
import dorbetro.qngoo.constant.WEB.RESPONSE;
import dorbetro.qngoo.util.AppContext;
import dorbetro.qngoo.util.DBOperator;
import dorbetro.qngoo.util.HttpGetTask;
import dorbetro.qngoo.util.ImageLoader;
import dorbetro.qngoo.util.JsonParser;
import dorbetro.qngoo.util.UITool;
import dorbetro.qngoo.util.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 专栏
 * 
 */
public class ColumnAct extends Activity {

	Button retBtn;
	PullToRefreshListView mPullToRefreshListView;
	ProgressBar loadingPgb;
	ListView chaptersLv;
	View infoView;
	CheckBox subscribeCb;
	TextView titleTv, authorDescTv, authorTv, columnNameTv;
	ImageView authorHeadIconImgv, columnPicImgv;
	Button createNewChapaterBtn;

	/**
	 * Backing data for ColumnAdp. Its size also serves as the start offset for pull-up paging, so
	 * it must only hold chapters of this column in server order.
	 */
	List<Chapter> chaptersList = new ArrayList<Chapter>();
	Activity context = this;
	MainListner mainListner = new MainListner();
	ColumnAdp columnAdp = new ColumnAdp();
	/**
	 * Null when the intent carries no "GROUP" extra; onCreate then skips the header, the login
	 * adjustments and the first download.
	 */
	Group column;

	/**
	 * Static, so one flag is shared by every instance of this screen; onResume reads it and resets
	 * it after starting a reload.
	 */
	protected static boolean AUTO_REFRESH = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			unzipParentIntent(intent);
		}
		// Must run after unzipParentIntent, because it needs column to look up cached chapters;
		// with column still null the list stays empty.
		initData();
		setContentView(R.layout.act_column);

		initView();
		if (column != null) {
			assignColumnInfoView();
			// download chapters
			String url = WEB.GROUPS_URL + "/" + column.getId();
			adjustViewWithLogined();
			// Start offset 0 makes the task replace the cached chapters with the server's first
			// page and rewrite the cache.
			new ColumnAsyncTask().execute(url, 0);
			showLoading();
		}
	}

	private void initData() {
		// Cached chapters let the list show content before the network reply arrives.
		List<Chapter> list = column == null ? null : DBOperator.getChapatersOfColumn(column.getId());
		if (list != null) {
			chaptersList.addAll(list);
		}
	}

	private void assignColumnInfoView() {
		titleTv.setText(column.getMemberAmount() + "人订阅");
		if (column.getCreator().getSignature() != null) {
			authorDescTv.setText(column.getCreator().getSignature());
		} else {
			authorDescTv.setText("这家伙很懒，什么也没留下");
		}

		authorTv.setText(column.getCreator().getName());
		columnNameTv.setText(column.getName());
		ImageLoader.display(IMG_FLAG.USER, column.getCreatorID(), column.getCreator().getUpdateInfo(), true,
				authorHeadIconImgv, false, 0, 0);
		ImageLoader.display(IMG_FLAG.COLUMN, column.getId(), column.getUpdateTime(), false, columnPicImgv, false, 0, 0);
	}

	private void unzipParentIntent(Intent intent) {
		column = (Group) intent.getSerializableExtra("GROUP");
	}

	private void initView() {
		retBtn = (Button) findViewById(R.id.btn_serial_return);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_serial_chapters);
		chaptersLv = mPullToRefreshListView.getRefreshableView();
		// The info panel becomes a list header and scrolls with the chapters. It is added before
		// setAdapter, which older Android versions require.
		View columnInfoView = View.inflate(context, R.layout.cp_column_info, null);
		chaptersLv.addHeaderView(columnInfoView);
		columnNameTv = (TextView) columnInfoView.findViewById(R.id.tv_serial_info_serialName);
		authorDescTv = (TextView) columnInfoView.findViewById(R.id.tv_serial_info_desc);
		authorTv = (TextView) columnInfoView.findViewById(R.id.tv_serial_info_author);
		authorHeadIconImgv = (ImageView) columnInfoView.findViewById(R.id.imgv_serial_info_headIcon);
		columnPicImgv = (ImageView) columnInfoView.findViewById(R.id.imgv_serial_info_pic);
		titleTv = (TextView) findViewById(R.id.tv_serial_title);
		infoView = columnInfoView.findViewById(R.id.rly_serial_info_info);

		subscribeCb = (CheckBox) findViewById(R.id.cb_serial_subscribe);
		createNewChapaterBtn = (Button) findViewById(R.id.btn_serial_createNewTopic);
		loadingPgb = (ProgressBar) findViewById(R.id.pgb_column_loading);

		chaptersLv.setAdapter(columnAdp);
		retBtn.setOnClickListener(mainListner);
		infoView.setOnClickListener(mainListner);
		createNewChapaterBtn.setOnClickListener(mainListner);
		subscribeCb.setOnClickListener(mainListner);
		columnPicImgv.setOnClickListener(mainListner);

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				String url = WEB.GROUPS_URL + "/" + column.getId();
				new ColumnAsyncTask().execute(url, 0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The offset is the number of chapters already held. For example, with 20 loaded
				// the URL ends in "?start=20" and the task gets start 20, so it appends instead of
				// clearing.
				String url = WEB.GROUPS_URL + "/" + column.getId() + "?start=" + chaptersList.size();
				new ColumnAsyncTask().execute(url, chaptersList.size());
			}
		});

		chaptersLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// List positions count the header rows, so with one header the first chapter is
				// position 1 and maps to index 0. A tap on the header gives -1 and is ignored.
				int location = position - chaptersLv.getHeaderViewsCount();
				if (location >= 0 && location < chaptersLv.getCount() + chaptersLv.getHeaderViewsCount()) {
					Bundle data = new Bundle();
					data.putSerializable("GROUP", column);
					data.putSerializable("CHAPATER", chaptersList.get(location));
					UITool.startNewActivity(context, ChapterAct.class, data);
				}
			}
		});
	}

	/**
	 * Handles the subscribe dialog results. The reply text is parsed only when arg1 is 1, and the
	 * owner is changed only on a success status.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_CODE.SUBSCRIBE_COLUMN:
				if (msg.arg1 == 1) {
					OperationMsg oMsg = JsonParser.parseOperationMsgJson((String) msg.obj);
					if (oMsg != null) {
						UITool.showToast(oMsg.getMsg());
						if (oMsg.getStatus() == RESPONSE.STATUS_SUCCESS) {
							// Records the subscription on the owner and persists it.
							// adjustViewWithLogined then derives the checkbox from the owner
							// rather than from the tap.
							AppContext.getInstance().getOwner().getSubcribtions().add(column);
							Util.saveMeInfo();
							adjustViewWithLogined();
						}
					}
				}
				break;
			case REQUEST_CODE.UNSUBSCRIBE_COLUMN:
				if (msg.arg1 == 1) {
					OperationMsg oMsg = JsonParser.parseOperationMsgJson((String) msg.obj);
					if (oMsg != null) {
						UITool.showToast(oMsg.getMsg());
						if (oMsg.getStatus() == RESPONSE.STATUS_SUCCESS) {
							AppContext.getInstance().getOwner().removeSubscribe(column.getId());
							Util.saveMeInfo();
							adjustViewWithLogined();
						}
					}
				}
				break;
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * Does nothing when logged out. Otherwise the checkbox mirrors whether the owner subscribes,
	 * and the column's creator sees the new-chapter button in place of the checkbox.
	 */
	private void adjustViewWithLogined() {
		if (AppContext.getInstance().isLogin()) {
			if (AppContext.getInstance().getOwner().hadSubscribed(column.getId())) {
				subscribeCb.setChecked(true);
			} else {
				subscribeCb.setChecked(false);
			}

			if (AppContext.getInstance().getOwner().HadCreatedGroup(column.getId())) {
				subscribeCb.setVisibility(View.INVISIBLE);
				createNewChapaterBtn.setVisibility(View.VISIBLE);
			} else {
				subscribeCb.setVisibility(View.VISIBLE);
				createNewChapaterBtn.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void showLoading() {
		loadingPgb.setVisibility(View.VISIBLE);
	}

	/**
	 * Called after every download, including pull refreshes where the bar was never shown.
	 */
	public void hideLoading() {
		if (loadingPgb.getVisibility() == View.VISIBLE) {
			loadingPgb.setVisibility(View.INVISIBLE);
		}
	}

	private class ColumnViewHolder {
		TextView titleTv, monthTv, dayTv, commentCountTv, commentTimeTv;
		ImageView hotImgv, featureImgv, picImgv;

		public ColumnViewHolder(View parent) {
			titleTv = (TextView) parent.findViewById(R.id.tv_chapter_title);
			commentTimeTv = (TextView) parent.findViewById(R.id.tv_chapter_time);
			commentCountTv = (TextView) parent.findViewById(R.id.tv_chapter_commentCount);
			monthTv = (TextView) parent.findViewById(R.id.tv_chapater_month);
			dayTv = (TextView) parent.findViewById(R.id.tv_chapater_day);
			hotImgv = (ImageView) parent.findViewById(R.id.imgv_chapter_hot);
			featureImgv = (ImageView) parent.findViewById(R.id.imgv_chapter_feature);
			picImgv = (ImageView) parent.findViewById(R.id.imgv_chapter_pic);
		}

		public void assignView(Chapter chapter) {
			titleTv.setText(chapter.getTitle());
			commentTimeTv.setText(Util.switchToTimeString(chapter.getCreateTime()));
			commentCountTv.setText(String.valueOf(chapter.getReply()));
			monthTv.setText(Util.getMonth(chapter.getCreateTime()) + "月");
			// The day is parsed to an int and padded to two digits, so day 5 is shown as "05".
			int day = Integer.valueOf(Util.getDay(chapter.getCreateTime()));
			dayTv.setText(new DecimalFormat("00").format(day));

			if (chapter.getImg() == 1) {
				picImgv.setVisibility(View.VISIBLE);
			} else {
				picImgv.setVisibility(View.GONE);
			}

			if (chapter.getFeature() == 1) {
				featureImgv.setVisibility(View.VISIBLE);
			} else {
				featureImgv.setVisibility(View.GONE);
			}

			if (chapterIsHot(chapter)) {
				hotImgv.setVisibility(View.VISIBLE);
			} else {
				hotImgv.setVisibility(View.GONE);
			}
		}

		/**
		 * Create times are compared in seconds against the current time in seconds. A chapter is
		 * hot only if it is younger than HOT_TOPIC_TIME_SIGN and has at least HOT_TOPIC_COUNT_SIGN
		 * replies.
		 */
		private boolean chapterIsHot(Chapter chapter) {
			int nowTime = (int) (System.currentTimeMillis() / 1000);
			if (((nowTime - chapter.getCreateTime()) < COMMON.COUNT_LIMIT.HOT_TOPIC_TIME_SIGN) // 36小时
					&& (chapter.getReply() >= COMMON.COUNT_LIMIT.HOT_TOPIC_COUNT_SIGN)) { // 评论数达到50个
				return true;
			}
			return false;
		}
	}

	private class MainListner implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_serial_return:
				context.finish();
				break;
			case R.id.cb_serial_subscribe:
				// CheckBox flips itself before this listener runs, so toggling back keeps the old
				// state until the server confirms. isChecked therefore reflects the state before
				// the tap: checked means already subscribed, which leads to the unsubscribe
				// dialog.
				subscribeCb.toggle();

				if (AppContext.getInstance().isLogin()) {
					if (subscribeCb.isChecked()) {
						UITool.showUnsubsribedDialog(context, column.getId(), mHandler);
					} else {
						UITool.showSubscribeDialog(context, column.getId(), mHandler);
					}
				} else {
					UITool.showToast("未登录！");
				}
				break;

			case R.id.btn_serial_createNewTopic:
				Bundle data = new Bundle();
				data.putSerializable("GROUP", column);
				// The new-topic screen receives the column itself plus its id and type as separate
				// extras.
				data.putInt("groupID", column.getId());
				data.putString("type", column.getType());
				UITool.startNewActivity(context, CreateNewTopicAct.class, data);
				break;
			case R.id.imgv_serial_info_pic:
				// Builds the same image key parts that assignColumnInfoView displays, so the
				// bitmap comes from the image loader rather than a new download.
				Bitmap image = ImageLoader.getImage(Util.assembleImgKey(IMG_FLAG.COLUMN, column.getId(),
						column.getUpdateTime()));
				UITool.showSaveImgDialog(context, "5" + column.getId(), image);
				break;
			case R.id.rly_serial_info_info:
				Bundle bundle = new Bundle();
				bundle.putSerializable("GROUP", column);
				bundle.putString("title", column.getCreator().getName() + "的专辑");
				UITool.startNewActivity(context, GroupDetailAct.class, bundle);
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Row count equals chaptersList, and the item id is simply the position.
	 */
	private class ColumnAdp extends BaseAdapter {
		@Override
		public int getCount() {
			return chaptersList.size();
		}

		@Override
		public Object getItem(int position) {
			return chaptersList.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows carry their ColumnViewHolder in the tag set when they were first
			// inflated, so only new rows pay for the findViewById lookups.
			if (convertView != null) {
				ColumnViewHolder viewHolder = (ColumnViewHolder) convertView.getTag();
				viewHolder.assignView(chaptersList.get(position));
			} else {
				// new view
				View contentView = View.inflate(context, R.layout.item_chapter, null);
				ColumnViewHolder viewHolder = new ColumnViewHolder(contentView);
				viewHolder.assignView(chaptersList.get(position));
				contentView.setTag(viewHolder);
				convertView = contentView;
			}
			return convertView;
		}

	}

	/**
	 * Expects params as the URL and an Integer start offset. An offset of 0 or less means the
	 * result replaces the list. A fresh instance is created for each load because an AsyncTask can
	 * be executed only once.
	 */
	class ColumnAsyncTask extends AsyncTask<Object, Integer, List<Chapter>> {

		int start = 0;
		boolean clear = false;
		HttpGetTask task = new HttpGetTask();
		List<Chapter> list = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Chapter> doInBackground(Object... params) {
			String url = (String) params[0];
			start = (Integer) params[1];
			clear = start <= 0 ? true : false;
			String response = task.loadString(url, false);
			if (response != null) {
				// A null response leaves list null, so onPostExecute keeps the current chapters
				// untouched.
				list = JsonParser.parseChapeterJsonArray(column.getId(), response);
			}

			task.closeConnections();
			return list;
		}

		@Override
		protected void onPostExecute(List<Chapter> list) {
			// Both progress indicators are stopped even when the download failed.
			hideLoading();
			mPullToRefreshListView.onRefreshComplete();

			if (list != null) {
				if (clear) {
					chaptersList.clear();
				}
				chaptersList.addAll(list);
				columnAdp.notifyDataSetChanged();
				if (clear) {
					// Only a first-page result is written to the cache that initData reads when
					// the screen is next created.
					DBOperator.addBeanList("chapters", list);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// Re-renders the header and subscription controls on every return, so they reflect the
		// owner's current state.
		if (AppContext.getInstance().isLogin() && column != null) {
			assignColumnInfoView();
			adjustViewWithLogined();
		}
		if (AUTO_REFRESH && column != null) {
			String url = WEB.GROUPS_URL + "/" + column.getId();
			new ColumnAsyncTask().execute(url, 0);
			AUTO_REFRESH = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
