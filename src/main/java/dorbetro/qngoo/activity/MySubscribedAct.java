/*
 * Shows the groups the user subscribes to in a pull-to-refresh list, backed by a GroupsAdp built
 * over columnsList. Resume and pull-down load from offset 0, and a successful load replaces the
 * list. Pull-up sends start equal to the current size and appends the results. Tapping a row opens
 * that group through UITool.openGroupView.
 */
package dorbetro.qngoo.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import dorbetro.qngoo.R;
import dorbetro.qngoo.adapter.GroupsAdp;
import dorbetro.qngoo.bean.Group;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.util.HttpGetTask;
import dorbetro.qngoo.util.JsonParser;
import dorbetro.qngoo.util.UITool;

import java.util.ArrayList;
import java.util.List;

public class MySubscribedAct extends Activity {

	Button backBtn;
	ListView columnsLv;
	ProgressBar loadingPgb;
	List<Group> columnsList = new ArrayList<Group>();
	Activity context = this;
	/**
	 * GroupsAdp is given columnsList when it is built; the list is only changed in place here and
	 * never reassigned, so clear, addAll and notifyDataSetChanged update the rows.
	 */
	GroupsAdp groupAdp = new GroupsAdp(columnsList, context);
	PullToRefreshListView mPullRefreshListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_subscribed);

		initView();
	}

	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_my_subscribed_columns);
		columnsLv = mPullRefreshListView.getRefreshableView();
		columnsLv.setAdapter(groupAdp);

		loadingPgb = (ProgressBar) findViewById(R.id.pgb_my_subscribed_loading);
		backBtn = (Button) findViewById(R.id.btn_my_subscribed_back);

		// 刷新订阅的小组列表
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						String label = DateUtils.formatDateTime(context,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						String url = WEB.MY_SUBSCRIBED_URL;
						new GroupsAsyncTask().execute(url, 0);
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
						// For example, with 15 groups loaded this requests ?start=15 and passes
						// 15, so the new groups are appended.
						String url = WEB.MY_SUBSCRIBED_URL + "?start="
								+ columnsList.size();
						new GroupsAsyncTask().execute(url, columnsList.size());
					}
				});

		columnsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int index,
					long id) {
				// Subtracting the header count turns a ListView position into an index into
				// columnsList.
				UITool.openGroupView(context, columnsList.get(index
						- columnsLv.getHeaderViewsCount()));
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
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 从第一条重新加载，加载成功后清空列表
		new GroupsAsyncTask().execute(WEB.MY_SUBSCRIBED_URL, 0);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void showLoadingPgb() {
		loadingPgb.setVisibility(View.VISIBLE);
	}

	private void hideLoadingPgb() {
		if (loadingPgb.getVisibility() == View.VISIBLE) {
			loadingPgb.setVisibility(View.GONE);
		}
	}

	class GroupsAsyncTask extends AsyncTask<Object, Integer, List<Group>> {
		// 从第几条数据开始获取
		int start = 0;
		// 是否清空集合
		boolean clear = false;
		HttpGetTask task = new HttpGetTask();

		@Override
		protected void onPreExecute() {
			showLoadingPgb();
			super.onPreExecute();
		}

		@Override
		protected List<Group> doInBackground(Object... params) {
			String url = (String) params[0];
			start = (Integer) params[1];
			// Only a start of 0 or less clears the list, and only once data has arrived, so the
			// old rows stay visible while the load runs.
			clear = start <= 0;
			String result = task.loadString(url, true);
			return JsonParser.parseGroupJsonArray(result);
		}

		@Override
		protected void onPostExecute(List<Group> list) {
			hideLoadingPgb();
			// Runs before the result is checked, so the pull header stops in every outcome.
			mPullRefreshListView.onRefreshComplete();// 加载完后取消刷新状态
			if (list != null) {
				if (clear) {
					columnsList.clear();
				}
				columnsList.addAll(list);
				groupAdp.notifyDataSetChanged();
			} else {
				// With no list, a taskStatus of 1 shows the no-more toast and leaves the list as
				// it was; any other status shows the task's failure reason.
				if (task.taskStatus == 1) {
					UITool.showToast("没有更多了");
				} else {
					UITool.showToast(task.getTaskFailReason());
				}
			}
		}
	}
}
