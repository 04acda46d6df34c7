/*
 * Shows a paged list of hot topics from WEB.HOT_NEWS_URL with pull-to-refresh. The list is first
 * filled from the "more" cache, then reloaded from offset 0. A pull down reloads from 0 and
 * replaces the list. A pull up requests from the current list size and appends the results.
 * Tapping a row opens a topic or a chapter screen, depending on the topic's group type.
 */
package dorbetro.qngoo.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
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

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.Chapter;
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

/**
 * topicList is the single store that the adapter, the row click handler and the paging offset all
 * read.
 */
public class MoreTopicAct extends Activity implements View.OnClickListener {

	ProgressBar loadingPgb;
	PullToRefreshListView mPullToRefreshListView;
	ListView topicLv;
	TopicsAdp adp;

	Button backBtn;

	List<Topic> topicList = new ArrayList<Topic>();

	Activity context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_more_topic);
		adp = new TopicsAdp();
		initData();
		initView();
		// Offset 0 means a full reload, so the cached entries from initData are replaced once the
		// response arrives.
		new TopicsAsyncTask().execute(0);
		showLoading();
	}

	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_more_topics_topics);
		topicLv = mPullToRefreshListView.getRefreshableView();
		backBtn = (Button) findViewById(R.id.btn_more_topic_back);
		loadingPgb = (ProgressBar) findViewById(R.id.pgb_more_topic_loading);
		
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						new TopicsAsyncTask().execute(0);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Uses the current list size as the next start offset. For example, with
						// 20 items loaded it requests "?start=20".
						new TopicsAsyncTask().execute(topicList.size());
					}
				});
		topicLv.setAdapter(adp);

		backBtn.setOnClickListener(this);

		topicLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2,
					long arg3) {
				// The pull-to-refresh list may add header rows, so their count is subtracted to
				// get the index into topicList.
				int position = arg2 - topicLv.getHeaderViewsCount();
				Bundle data = new Bundle();
				Topic topic = topicList.get(position);
				// Only "common" and "story" group types open a screen. Any other type ignores the
				// tap.
				switch (topic.getGroup().getType()) {
				case "common":
					data.putSerializable("TOPIC", topic);
					UITool.startNewActivity(context, TopicAct.class, data);
					break;
				case "story":
					Chapter chapater = Util.topicConvertToChapter(topic);
					data.putSerializable("CHAPATER", chapater);
					data.putSerializable("GROUP", topic.getGroup());
					UITool.startNewActivity(context, ChapterAct.class, data);
					break;
				}

			}

		});
	}

	public void showLoading() {
		loadingPgb.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		if (loadingPgb.getVisibility() == View.VISIBLE){
			// INVISIBLE keeps the bar's layout space, so the list does not shift when loading
			// ends.
			loadingPgb.setVisibility(View.INVISIBLE);
		}
	}

	private void initData() {
		// A null cache result leaves the list empty until the first network load finishes.
		List<Topic> list = Util.getCacheNews("more");
		if (list != null) {
			topicList.addAll(list);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_more_topic_back:
			finish();
			break;
		default:
			break;
		}

	}

	class TopicsAsyncTask extends AsyncTask<Object, Void, List<Topic>> {

		boolean clear;
		HttpGetTask task;

		@Override
		protected List<Topic> doInBackground(Object... params) {
			int start = (Integer) params[0];
			String url;
			// A start of 0 or less marks a full reload. Only such a reload replaces the list, and
			// only its valid JSON is written to the "more" cache.
			clear = start > 0 ? false : true;

			url = WEB.HOT_NEWS_URL + "?start=" + start;
			task = new HttpGetTask();
			String result = task.loadString(url, false);
			if (clear && JsonParser.jsonIsAvailable(result)) {
				Util.saveNewsCache("more", result);
			}

			return JsonParser.parseTopicJsonArray(result);
		}

		@Override
		protected void onPostExecute(List<Topic> result) {
			mPullToRefreshListView.onRefreshComplete();
			hideLoading();
			// A null result leaves the list unchanged. The "no more" toast appears only when the
			// HTTP task's taskStatus is 1.
			if (result != null) {
				if (clear) {
					topicList.clear();
				}
				topicList.addAll(result);
				adp.notifyDataSetChanged();
			} else {
				if (task.taskStatus == 1) {
					UITool.showToast("没有更多了");
				}
			}
		}
	}

	/**
	 * ******************* ADP ***************
	 */
	class TopicHolder {
		TextView titleTv;
		TextView excerptTv;
		TextView hotTv;
		ImageView picImgv;

		public TopicHolder(View parent) {
			titleTv = (TextView) parent.findViewById(R.id.tv_feature_hot_title);
			excerptTv = (TextView) parent
					.findViewById(R.id.tv_feature_hot_excerpt);
			hotTv = (TextView) parent
					.findViewById(R.id.tv_feature_hot_hotDegree);
			picImgv = (ImageView) parent
					.findViewById(R.id.imgv_feature_hot_img);
		}

		public void assignView(Topic topic) {
			titleTv.setText(topic.getTopic());
			excerptTv.setText(topic.getContent());
			hotTv.setText("热度：" + topic.getReplyAmount());

			// Only topics whose img value is 1 show a picture. Story thumbnails pass true and half
			// and a quarter of the screen width, for example 540 and 270 on a 1080-pixel-wide
			// screen.
			if (topic.getImg() == 1) {
				picImgv.setVisibility(View.VISIBLE);
				switch (topic.getGroup().getType()) {
				case "common":
					ImageLoader.display(IMG_FLAG.TOPIC_TUMB,
							topic.getId(), topic.getCreateTime(), false,
							picImgv, false, 0, 0);
					break;
				case "story":
					ImageLoader.display(IMG_FLAG.CHAPTER_TUMB,
							topic.getId(), topic.getCreateTime(), false,
							picImgv, true, Util.getScreenWidth() / 2,
							Util.getScreenWidth() / 4);
					break;

				}

			} else {
				picImgv.setVisibility(View.GONE);
			}
		}

	}

	class TopicsAdp extends BaseAdapter {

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
			Topic topic = topicList.get(position);
			TopicHolder viewHolder;
			if (convertView != null) {
				// A recycled row gets a fresh holder built from its existing child views and is
				// rebound to the new topic. Only a null convertView inflates a new layout.
				viewHolder = new TopicHolder(convertView);
				viewHolder.assignView(topic);
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_feature_hot, null);
				viewHolder = new TopicHolder(convertView);
				viewHolder.assignView(topic);
			}

			return convertView;
		}
	}

}
