/*
 * Lists the signed-in user's own topics in two tabs, published and replied, inside a
 * pull-to-refresh list. Each tab keeps its own cached list, and topicList is the copy the adapter
 * shows. Each load goes through a fresh TopicsAsyncTask. A load from offset 0 replaces both the
 * shown list and the active tab's cache, and a load from a later offset appends to both. While a
 * load runs, the other tab's radio button is disabled, so the active tab stays the same from the
 * start of a load until its result is stored.
 */
package dorbetro.qngoo.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.Topic;
import dorbetro.qngoo.constant.COMMON.IMG_FLAG;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.util.HttpGetTask;
import dorbetro.qngoo.util.ImageLoader;
import dorbetro.qngoo.util.JsonParser;
import dorbetro.qngoo.util.UITool;
import dorbetro.qngoo.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MyTopicAct extends Activity {

	/**
	 * The two tab codes drive getcurrentTopicList and getCurrentTypeTopicsUrl, and each of those
	 * returns null for any other value.
	 */
	final int TYPE_REPLY = 1;
	final int TYPE_PUBLISH = 2;
	List<Topic> replyTopicList = new ArrayList<Topic>();
	List<Topic> publishTopicList = new ArrayList<Topic>();

	/**
	 * Holds the rows the adapter displays, filled from the active tab's cache on a switch and from
	 * network results after a load.
	 */
	List<Topic> topicList = new ArrayList<Topic>();
	PullToRefreshListView mPullToRefreshListView;
	ListView topicLv;

	RadioGroup typeRg;

	int mCurrentType = TYPE_PUBLISH;

	Button backBtn;
	ProgressBar loadingPgb;

	Activity context = this;
	TopicsAdp topicsAdp = new TopicsAdp();

	/**
	 * Holds the id of the tab that is not selected, so TopicsAsyncTask knows which button to
	 * disable and re-enable; it starts as reply because the activity opens on the published tab.
	 */
	int uncheckedRbtnID = R.id.rbtn_my_topic_reply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_topic);
		initView();
		changeTypeStatus(mCurrentType);
		// Loads the published tab from offset 0 once the views exist, since the task's callbacks
		// touch the progress bar, radio group and list.
		new TopicsAsyncTask().execute(getCurrentTypeTopicsUrl(), 0);
	}

	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_my_topic_topic);
		// The adapter and the click listener go on the inner ListView, whose positions include the
		// refresh header views.
		topicLv = mPullToRefreshListView.getRefreshableView();
		backBtn = (Button) findViewById(R.id.btn_my_topic_back);

		loadingPgb = (ProgressBar) findViewById(R.id.pgb_my_topic_loading);
		/*
		 * 注意，adapter 必须设置到PullToRefreshListView列表内部的listView中，
		 * 不能直接设置给PullToRefreshListView.
		 */
		topicLv.setAdapter(topicsAdp);

		typeRg = (RadioGroup) findViewById(R.id.rg_my_topic_type);

		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
						// Shows the current date and time, abbreviated, as the "last updated"
						// label before the reload starts.
						String label = DateUtils.formatDateTime(context,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						String url = getCurrentTypeTopicsUrl();
						/* 每次new 一个task */
						new TopicsAsyncTask().execute(url, 0);
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						String label = DateUtils.formatDateTime(context,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Requests the next page from the number of rows already shown; with 20
						// rows the URL ends in "?start=20", start is 20 and the results are
						// appended.
						String url = getCurrentTypeTopicsUrl()
								+ "?start=" + topicList.size();

						new TopicsAsyncTask().execute(url, topicList.size());
					}
				});
		topicLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle data = new Bundle();
				data.putSerializable("TOPIC",
						topicList.get(position - topicLv.getHeaderViewsCount()));
				data.putBoolean("commentable", true);
				UITool.startNewActivity(context, TopicAct.class, data);
			}
		});

		typeRg.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbtn_my_topic_reply:
					mCurrentType = TYPE_REPLY;
					// Records the other tab as unchecked before the load starts, because
					// onPreExecute disables that button.
					uncheckedRbtnID = R.id.rbtn_my_topic_publish;
					changeTypeStatus(mCurrentType);
					// Shows the cached rows of the new tab at once, then the reload from offset 0
					// replaces them when it succeeds.
					switchType();
					new TopicsAsyncTask().execute(getCurrentTypeTopicsUrl(), 0);
					break;
				case R.id.rbtn_my_topic_publish:
					mCurrentType = TYPE_PUBLISH;
					uncheckedRbtnID = R.id.rbtn_my_topic_reply;
					changeTypeStatus(mCurrentType);
					switchType();
					new TopicsAsyncTask().execute(getCurrentTypeTopicsUrl(), 0);
					break;
				default:
					break;
				}
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Clears the shown list and notifies, then copies in the active tab's cache and notifies
	 * again.
	 */
	private void switchType() {
		topicList.clear();
		topicsAdp.notifyDataSetChanged();
		topicList.addAll(getcurrentTopicList());
		topicsAdp.notifyDataSetChanged();
	}

	/**
	 * Marks the selected tab's label white and the other gray; any other value leaves the colors
	 * unchanged.
	 */
	void changeTypeStatus(int type) {
		switch (type) {
		case TYPE_REPLY:
			((RadioButton) typeRg.findViewById(R.id.rbtn_my_topic_publish))
					.setTextColor(Color.GRAY);
			((RadioButton) typeRg.findViewById(R.id.rbtn_my_topic_reply))
					.setTextColor(Color.WHITE);
			break;
		case TYPE_PUBLISH:
			((RadioButton) typeRg.findViewById(R.id.rbtn_my_topic_publish))
					.setTextColor(Color.WHITE);
			((RadioButton) typeRg.findViewById(R.id.rbtn_my_topic_reply))
					.setTextColor(Color.GRAY);
			break;
		default:
			break;
		}
	}

	private List<Topic> getcurrentTopicList() {
		List<Topic> ret = null;
		switch (mCurrentType) {
		case TYPE_PUBLISH:
			ret = publishTopicList;
			break;
		case TYPE_REPLY:
			ret = replyTopicList;
			break;
		default:
			break;
		}
		return ret;
	}

	private String getCurrentTypeTopicsUrl() {
		String ret = null;
		switch (mCurrentType) {
		case TYPE_PUBLISH:
			ret = WEB.MY_PUBLISH_TOPIC_URL;
			break;
		case TYPE_REPLY:
			ret = WEB.MY_REPLY_TOPIC_URL;
			break;
		default:
			break;
		}
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void showLoadingPgb() {
		loadingPgb.setVisibility(View.VISIBLE);
	}

	private void hideLoadingPgb() {

		// Only changes visibility when the bar is shown, so calling it again after it is hidden
		// does nothing.
		if (loadingPgb.getVisibility() == View.VISIBLE) {
			loadingPgb.setVisibility(View.GONE);
		}
	}

	class TopicsAsyncTask extends AsyncTask<Object, Integer, List<Topic>> {

		HttpGetTask task = new HttpGetTask();
		String result = null;
		int start;
		String url;

		boolean clear;

		@Override
		protected void onPreExecute() {
			showLoadingPgb();
			// 防止在列表数据统一过程中原来类型进行切换，造成处理的不一致
			typeRg.findViewById(uncheckedRbtnID).setEnabled(false);
			super.onPreExecute();
		}

		@Override
		protected List<Topic> doInBackground(Object... params) {
			// Expects params as {url, start offset}. Start 0 marks a full reload that clears old
			// rows, and any positive start marks an append.
			start = (Integer) params[1];
			url = (String) params[0];
			clear = start > 0 ? false : true;
			result = task.loadString(url, true);

			// A null response string yields null, and onPostExecute then shows a toast instead of
			// changing the list.
			return result == null ? null : JsonParser
					.parseTopicJsonArray(result);
		}

		@Override
		protected void onPostExecute(List<Topic> list) {
			hideLoadingPgb();
			// Re-enables the other tab and ends the pull animation on every outcome, including
			// failure.
			typeRg.findViewById(uncheckedRbtnID).setEnabled(true);
			mPullToRefreshListView.onRefreshComplete();

			if (list != null) {
				if (clear) {
					topicList.clear();
					// The cache is resolved from mCurrentType at completion time; the disabled tab
					// button keeps it equal to the tab the load was started for.
					getcurrentTopicList().clear();
				}
				topicList.addAll(list);
				getcurrentTopicList().addAll(list);
				topicsAdp.notifyDataSetChanged();
			} else {
				// A taskStatus of 1 is reported as "no more" data, and any other failure shows the
				// reason text from HttpGetTask.
				if (task.taskStatus == 1) {
					UITool.showToast("没有更多了");
				} else {
					UITool.showToast(task.getTaskFailReason());
				}
			}
		}
	}

	private class TopicsAdp extends BaseAdapter {

		@Override
		public int getCount() {
			return topicList.size();
		}

		@Override
		public Object getItem(int position) {
			return topicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 极致优化ListView 的 View.
			View contentView;
			TopicViewHolder tvh;
			// Reuses a recycled row through the holder stored in its tag, so the child views are
			// only looked up when a row is first inflated.
			if (convertView != null) {
				tvh = (TopicViewHolder) convertView.getTag();
				tvh.assignView(topicList.get(position));
			} else {
				// 创建新视图Item
				contentView = View.inflate(context,
						R.layout.item_topic_of_group, null);
				tvh = new TopicViewHolder(contentView);

				// 设值
				tvh.assignView(topicList.get(position));

				contentView.setTag(tvh);// 放入容器
				convertView = contentView;
			}

			return convertView;
		}
	}

	/**
	 * Caches one row's child views so that assignView can refill them for any topic.
	 */
	private class TopicViewHolder {

		public TopicViewHolder(View parentView) {
			headIconImgv = (ImageView) parentView
					.findViewById(R.id.imgv_topic_of_group_headIcon);
			picTipImgv = (ImageView) parentView
					.findViewById(R.id.imgv_topic_of_group_pic);
			featureImgv = (ImageView) parentView
					.findViewById(R.id.imgv_topic_of_group_feature);
			titleTv = (TextView) parentView
					.findViewById(R.id.tv_topic_of_group_title);
			creatorTv = (TextView) parentView
					.findViewById(R.id.tv_topic_of_group_creator);
			commentTimeTv = (TextView) parentView
					.findViewById(R.id.tv_topic_of_group_time);
			commentCountTv = (TextView) parentView
					.findViewById(R.id.tv_topic_of_group_commentCount);
		}

		ImageView headIconImgv;
		ImageView picTipImgv;
		ImageView featureImgv;
		TextView titleTv;
		TextView creatorTv;
		TextView commentTimeTv;
		TextView commentCountTv;

		public void assignView(Topic t) {
			// 设置标签让imgLoader自己进行填充。
			String key = Util.assembleImgKey(IMG_FLAG.USER, t
					.getUserID(), t.getCreator().getUpdateInfo());
			// Tags the head-icon view with a key built from the same user id and update info
			// passed to ImageLoader.display.
			headIconImgv.setTag(key);
			ImageLoader.display(IMG_FLAG.USER, t.getUserID(), t
					.getCreator().getUpdateInfo(), true, headIconImgv, false,
					0, 0);
			titleTv.setText(t.getTopic());
			creatorTv.setText(t.getCreator().getName());
			commentTimeTv.setText(Util.switchToTimeString(t.getCreateTime()));
			commentCountTv.setText(t.getReplyAmount() + "");
			// The picture hint shows only when getImg() is exactly 1, and the feature badge shows
			// whenever a feature object is present.
			if (t.getImg() == 1) {
				picTipImgv.setVisibility(View.VISIBLE);
			} else {
				picTipImgv.setVisibility(View.GONE);

			}
			if (t.getFeature() != null) {
				featureImgv.setVisibility(View.VISIBLE);

			} else {
				featureImgv.setVisibility(View.GONE);

			}
		}
	}

}
