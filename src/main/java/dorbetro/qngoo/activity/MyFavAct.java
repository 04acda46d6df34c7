/*
 * Shows the user's favourited topics in a pull-to-refresh list, loading pages from WEB.MY_FAV_URL
 * on a background TopicsAsyncTask. Every resume and every pull-down loads from offset 0, and on
 * success the loaded page replaces the list. Pull-up asks for the next page with start set to the
 * current size and appends what comes back. The adapter and the click handler both read topicList,
 * which is changed only in onPostExecute on the main thread, just before notifyDataSetChanged.
 * Tapping a row opens TopicAct with the chosen topic serialized into a bundle.
 */
package dorbetro.qngoo.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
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

public class MyFavAct extends Activity {

	Button backBtn;
	ListView topicLv;
	List<Topic> favTopicList = new ArrayList<Topic>(); // 我收藏的话题集合
	List<Topic> topicList = new ArrayList<Topic>(); // 话题集合
	ProgressBar loadingPgb;
	Activity context = this;
	PullToRefreshListView mPullToRefreshListView;
	/**
	 * The adapter reads topicList directly, so changing that list and then calling
	 * notifyDataSetChanged is how the rows update.
	 */
	TopicsAdp topicsAdp = new TopicsAdp();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_fav);

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		String url = WEB.MY_FAV_URL;
		// A reload on every resume, including after returning from TopicAct, keeps the list
		// current; start 0 makes the task replace the list rather than append to it.
		new TopicsAsyncTask().execute(url, 0);
	}

	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_my_fav_topics);
		topicLv = mPullToRefreshListView.getRefreshableView();
		backBtn = (Button) findViewById(R.id.btn_my_fav_back);
		loadingPgb = (ProgressBar) findViewById(R.id.pgb_my_fav_loading);

		topicLv.setAdapter(topicsAdp);

		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						// The current date and time, abbreviated, becomes the last-updated text
						// shown in the pull header.
						String label = DateUtils.formatDateTime(context,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						String url = WEB.MY_FAV_URL;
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
						// The offset is the number of topics already held: with 20 loaded, this
						// requests ?start=20 and passes 20, so clear is false and the results are
						// appended.
						String url = WEB.MY_FAV_URL + "?start="
								+ topicList.size();
						new TopicsAsyncTask().execute(url, topicList.size());
					}
				});

		topicLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				Bundle topic = new Bundle();
				// ListView positions count header views, so with one header, position 1 maps to
				// topicList index 0.
				topic.putSerializable("TOPIC",
						topicList.get(index - topicLv.getHeaderViewsCount()));
				UITool.startNewActivity(context, TopicAct.class, topic);
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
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
		// Hides the bar only if it is visible, so calling this when the bar is already gone
		// changes nothing.
		if (loadingPgb.getVisibility() == View.VISIBLE) {
			loadingPgb.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up a row's child views once, when the row is inflated, and refills them for whichever
	 * topic the row shows.
	 */
	private class TopicViewHolder {
		ImageView headIconImgv;
		ImageView picTipImgv; // 图片提示
		ImageView featureImgv; // 特色
		TextView titleTv;
		TextView creatorTv; // 发表人
		TextView commentTimeTv; // 最后评论时间
		TextView commentCountTv; // 评论数

		public TopicViewHolder(View convertView) {
			headIconImgv = (ImageView) convertView
					.findViewById(R.id.imgv_topic_of_group_headIcon);
			picTipImgv = (ImageView) convertView
					.findViewById(R.id.imgv_topic_of_group_pic);
			featureImgv = (ImageView) convertView
					.findViewById(R.id.imgv_topic_of_group_feature);
			titleTv = (TextView) convertView
					.findViewById(R.id.tv_topic_of_group_title);
			creatorTv = (TextView) convertView
					.findViewById(R.id.tv_topic_of_group_creator);
			commentTimeTv = (TextView) convertView
					.findViewById(R.id.tv_topic_of_group_time);
			commentCountTv = (TextView) convertView
					.findViewById(R.id.tv_topic_of_group_commentCount);
		}

		public void assignView(Topic topic) {
			String imgTag = Util.assembleImgKey(IMG_FLAG.USER, topic.getUserID(), topic
					.getCreator().getUpdateInfo());
			// The tag holds a key built from the same user ID and update info that the display
			// call just below receives.
			headIconImgv.setTag(imgTag);
			ImageLoader.display(IMG_FLAG.USER, topic.getUserID(), topic.getCreator()
					.getUpdateInfo(), true, headIconImgv, false, 0, 0);
			titleTv.setText(topic.getTopic());
			creatorTv.setText(topic.getCreator().getName());
			commentTimeTv.setText(Util.switchToTimeString(topic.getCreateTime()));
			commentCountTv.setText(topic.getReplyAmount() + "");
			// 如果有图片，显示图片标志
			if (topic.getImg() == 1) {
				picTipImgv.setVisibility(View.VISIBLE);
			} else {
				picTipImgv.setVisibility(View.GONE);
			}
			if (topic.getFeature() != null) {
				featureImgv.setVisibility(View.VISIBLE);
			} else {
				featureImgv.setVisibility(View.GONE);
			}
		}
	}

	private class TopicsAdp extends BaseAdapter {
		@Override
		public int getCount() {
			return topicList.size();
		}

		@Override
		public Object getItem(int index) {
			return topicList.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled view already carries its holder as a tag; a new view is inflated and gets
			// a holder, which is then stored on it for later reuse.
			if (convertView != null) {
				TopicViewHolder holder = (TopicViewHolder) convertView.getTag();
				holder.assignView(topicList.get(position));
			} else {
				convertView = View
						.inflate(context, R.layout.item_topic_of_group, null);
				TopicViewHolder holder = new TopicViewHolder(convertView);
				holder.assignView(topicList.get(position));
				convertView.setTag(holder);
			}
			return convertView;
		}
	}

	/**
	 * Takes params [url, start]; a start of 0 or less marks a full reload, so the list is cleared
	 * before the new results are added.
	 */
	class TopicsAsyncTask extends AsyncTask<Object, Integer, List<Topic>> {
		boolean clear;
		int start;
		String url;
		HttpGetTask task = new HttpGetTask();
		String result = null;

		@Override
		protected void onPreExecute() {
			showLoadingPgb();
			super.onPreExecute();
		}

		@Override
		protected List<Topic> doInBackground(Object... params) {
			start = (Integer) params[1];
			url = (String) params[0];
			clear = start <= 0;
			result = task.loadString(url, true);
			// A null response yields a null list, which onPostExecute treats as either no more
			// data or a failure.
			return result != null ? JsonParser.parseTopicJsonArray(result)
					: null;
		}

		@Override
		protected void onPostExecute(List<Topic> list) {
			hideLoadingPgb();
			// Runs in every outcome, so the pull header's refreshing state always ends.
			mPullToRefreshListView.onRefreshComplete();
			if (list != null) {
				if (clear) {
					topicList.clear();
					favTopicList.clear();
				}
				// 填充话题集合和收藏集合
				topicList.addAll(list);
				favTopicList.addAll(list);
				topicsAdp.notifyDataSetChanged();
			} else {
				// A taskStatus of 1 is treated as an empty result; any other status shows the
				// failure reason from the task.
				if (task.taskStatus == 1) {
					// 重新加载时已没有收藏：清掉刚取消收藏的话题
					if (clear) {
						topicList.clear();
						favTopicList.clear();
						topicsAdp.notifyDataSetChanged();
					}
					UITool.showToast("没有更多了");
				} else {
					UITool.showToast(task.getTaskFailReason());
				}
			}
		}
	}
}
