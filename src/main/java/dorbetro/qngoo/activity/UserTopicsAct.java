/*
 * Shows the topics of one user, whose id and name come from the launching intent, in a
 * pull-to-refresh list that loads from the server in pages. onCreate reads the extras, builds the
 * views and starts the first load at offset 0. Pulling down reloads from offset 0 and replaces the
 * list, while pulling up asks for the rows after those already held and appends them. Each load
 * runs in a fresh TopicsAsyncTask, which fetches and parses off the UI thread, then updates the
 * shared topicList and tells TopicsAdp to redraw through TopicViewHolder. Tapping a row opens
 * TopicAct with that topic.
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

public class UserTopicsAct extends Activity{
	
	/**
	 * User id from the "id" extra; 0 means no id was given, and then onCreate starts no load.
	 */
	int id;
	String name;
	TextView titleTv;
	Button backBtn;
	PullToRefreshListView mPullToRefreshListView;
	ListView topicLv;
	ProgressBar loadingPgb;
	/**
	 * Backing list for TopicsAdp; only onPostExecute changes it, and that runs on the UI thread.
	 */
	List<Topic> topicList = new ArrayList<Topic>();
	Activity context = this;
	TopicsAdp topicsAdp = new TopicsAdp();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_topic);
		if(getIntent() != null) {
			id = getIntent().getIntExtra("id", 0);
			name = getIntent().getStringExtra("name");
		}
		initView();
		// If the "name" extra is missing, name is null and string concatenation puts the text
		// "null" before the suffix.
		titleTv.setText(name+"的主题");
		if(id != 0) {
			// Offset 0 makes the task clear topicList before adding the result.
			new TopicsAsyncTask().execute(WEB.USER_TOPICS_URL+"/"+id, 0);
		}
	}
	
	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_my_topic_topic);
		// Adapter and item clicks go on the inner ListView that the pull-to-refresh wrapper holds.
		topicLv = mPullToRefreshListView.getRefreshableView();
		backBtn = (Button) findViewById(R.id.btn_my_topic_back);
		titleTv = (TextView) findViewById(R.id.tv_my_topic_title);
		loadingPgb = (ProgressBar) findViewById(R.id.pgb_my_topic_loading);
		topicLv.setAdapter(topicsAdp);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                // The URL has no start parameter and the offset is 0, so the result replaces the
                // whole list.
                new TopicsAsyncTask().execute(WEB.USER_TOPICS_URL+"/"+id, 0);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
	                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                // With 20 topics already held, this requests "/<id>?start=20" and passes 20, so
                // the new rows are appended instead of replacing the list.
                String url = WEB.USER_TOPICS_URL + "/" + id + "?start="
                        + topicList.size();
                new TopicsAsyncTask().execute(url, topicList.size());
			}
			
		});
		topicLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle data = new Bundle();
				// Click positions count the ListView's header views; with one header, position 1
				// maps to topicList index 0.
				data.putSerializable("TOPIC", topicList.get(position-topicLv.getHeaderViewsCount()));
				data.putBoolean("commentable", true);
				UITool.startNewActivity(context, TopicAct.class, data);
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void showLoadingPgb() {
		loadingPgb.setVisibility(View.VISIBLE);
	}
	
	private void hideLoadingPgb() {
		if(loadingPgb.getVisibility() == View.VISIBLE) {
			loadingPgb.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so Umeng analytics can time this screen's sessions.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Takes params as {url String, start Integer} and returns the parsed topics, or null when
	 * nothing was loaded. An AsyncTask runs only once, so every refresh creates a new one.
	 */
	class TopicsAsyncTask extends AsyncTask<Object, Integer, List<Topic>> {

		HttpGetTask task = new HttpGetTask();
		String result = null;
		int start;
		String url;
		boolean clear;
		
		@Override
		protected void onPreExecute() {
			showLoadingPgb();
			super.onPreExecute();
		}

		@Override
		protected List<Topic> doInBackground(Object... params) {
			start = (Integer) params[1];
			url = (String) params[0];
			// Any offset of 0 or below means the result replaces the list instead of being
			// appended.
			clear = start <= 0;
			result = task.loadString(url, false);
			// A null string from loadString skips parsing, so onPostExecute takes the failure
			// branch.
			return result == null ? null : JsonParser.parseTopicJsonArray(result);
		}

		@Override
		protected void onPostExecute(List<Topic> list) {
			hideLoadingPgb();
			// Ends the pull animation on success and on failure alike, so the list never stays
			// stuck in its refreshing state.
			mPullToRefreshListView.onRefreshComplete();
			if(list != null) {
				if (clear) {
					topicList.clear();
                }
                topicList.addAll(list);
                topicsAdp.notifyDataSetChanged();
			}else {
				// With no list, taskStatus 1 gives the "no more" toast; any other status shows the
				// failure reason from HttpGetTask.
				if(task.taskStatus == 1) {
					UITool.showToast("没有更多了");
				}else {
					UITool.showToast(task.getTaskFailReason());
				}
			}
		}
	}
	
/**
 * Holds the views of one item_topic_of_group row so recycled rows skip the findViewById lookups.
 */
private class TopicViewHolder {
		
		ImageView headIconImgv,picTipImgv,featureImgv;
		TextView titleTv, creatorTv, commentTimeTv, commentCountTv;
		
		public TopicViewHolder(View parent) {
			headIconImgv = (ImageView) parent.findViewById(R.id.imgv_topic_of_group_headIcon);
			picTipImgv = (ImageView) parent.findViewById(R.id.imgv_topic_of_group_pic);
			featureImgv = (ImageView) parent.findViewById(R.id.imgv_topic_of_group_feature);
			titleTv = (TextView) parent.findViewById(R.id.tv_topic_of_group_title);
			creatorTv = (TextView) parent.findViewById(R.id.tv_topic_of_group_creator);
			commentTimeTv = (TextView) parent.findViewById(R.id.tv_topic_of_group_time);
			commentCountTv = (TextView) parent.findViewById(R.id.tv_topic_of_group_commentCount);
		}
		
		public void assignView(Topic topic) {
			String key = Util.assembleImgKey(IMG_FLAG.USER, topic.getUserID(), topic.getCreator().getUpdateInfo());
			// The view is tagged with a key built from the same user id and update info that are
			// passed to ImageLoader.display.
			headIconImgv.setTag(key);
			ImageLoader.display(IMG_FLAG.USER, topic.getUserID(), topic.getCreator().getUpdateInfo(), true, headIconImgv, false, 0, 0);
			titleTv.setText(topic.getTopic());
			creatorTv.setText(topic.getCreator().getName());
			commentTimeTv.setText(Util.switchToTimeString(topic.getCreateTime()));
			commentCountTv.setText(topic.getReplyAmount()+"");
			// Both branches set visibility because rows are recycled; otherwise a badge shown for
			// one topic would stay on the next topic bound to that row.
			if(topic.getImg() == 1) {
				picTipImgv.setVisibility(View.VISIBLE);
			}else {
				picTipImgv.setVisibility(View.GONE);
			}
			if(topic.getFeature() != null) {
				featureImgv.setVisibility(View.VISIBLE);
			}else {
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
		public Object getItem(int position) {
			return topicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its TopicViewHolder as its tag and only needs
			// rebinding.
			if(convertView != null) {
				TopicViewHolder viewHolder = (TopicViewHolder) convertView.getTag();
				viewHolder.assignView(topicList.get(position));
			}else {
				View contentView = View.inflate(context, R.layout.item_topic_of_group, null);
				TopicViewHolder viewHolder = new TopicViewHolder(contentView);
				viewHolder.assignView(topicList.get(position));
				contentView.setTag(viewHolder);
				convertView = contentView;
			}
			return convertView;
		}
	}
}
