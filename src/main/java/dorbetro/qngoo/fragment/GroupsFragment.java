/*
 * Shows a pull-to-refresh list of groups for the current style, filled first from that style's
 * cache and then from the server in pages fetched by GroupsAsyncTask. Pull-down reloads from start
 * 0 and replaces both the list and the cache, while pull-up asks for the page after the rows
 * already shown. The style popup either switches style through switchStyle or starts a name
 * search, whose answer, like the unread count, comes back through mHandler. groupsList is shared
 * by the adapter, the task, the handler and the click listener, and it is changed only in
 * lifecycle, UI and post-execution callbacks, never in doInBackground.
 */
package dorbetro.qngoo.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import dorbetro.qngoo.R;
import dorbetro.qngoo.activity.CreateGroupAct;
import dorbetro.qngoo.activity.MailsAct;
import dorbetro.qngoo.adapter.GroupsAdp;
import dorbetro.qngoo.bean.Group;
import dorbetro.qngoo.constant.COMMON;
import dorbetro.qngoo.constant.WEB.REQUEST_CODE;
import dorbetro.qngoo.util.AppContext;
import dorbetro.qngoo.util.HttpGetTask;
import dorbetro.qngoo.util.HttpUtil;
import dorbetro.qngoo.util.JsonParser;
import dorbetro.qngoo.util.UITool;
import dorbetro.qngoo.util.Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Groups of one style ("all", "common" or "story"), hottest first, cached per style. The popup
 * behind the title button switches the style or searches groups by name.
 */
public class GroupsFragment extends Fragment {

	/**
	 * The single shared instance returned by getInstance; it is created when the class loads and
	 * replaced in onDestroy.
	 */
	static GroupsFragment fragment = new GroupsFragment();
	public static final int FLAG = 1;
	public static final String TAG = "1";
	View mainView;
	PullToRefreshListView mPullRefreshListView;
	ListView groupsLv;
	TextView mailCountTv;
	Button loginBtn, mailBtn, createGroupBtn, stylesBtn;
	RelativeLayout mailRly;
	ProgressBar loadingPgb;
	PopupWindow stylesPw;
	/**
	 * Starts at the all style. Every list load and cache read uses it, and onPostExecute compares
	 * each task's style against it.
	 */
	String currentStyle = COMMON.GROUP_STYLE_STR.ALL;
	/**
	 * True while the list shows search results. Those come in one page, so pull-up has nothing
	 * more and pull-down returns to the style's list.
	 */
	boolean searching = false;

	/**
	 * The adapter reads this list directly, so every change to it must be followed by
	 * notifyDataSetChanged.
	 */
	List<Group> groupsList = new ArrayList<Group>();
	GroupsAdp groupsAdp;
	Activity context;

	MainListner mainListner = new MainListner();

	public static GroupsFragment getInstance() {
		return fragment;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The next host gets a new instance, so this one and the activity and views it
		// holds can be freed.
		fragment = new GroupsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once here, so context stays the activity this instance was first attached to.
		context = getActivity();
		groupsAdp = new GroupsAdp(groupsList, context);
		// A cached list shows at once; null means the style has no cache, and the list stays empty
		// until the task answers.
		List<Group> list = Util.getCacheGroups(currentStyle);
		if (list != null) {
			groupsList.addAll(list);
		}
		// The first page is requested even when a cache was found, so every create refreshes the
		// cache.
		new GroupsAsyncTask().execute(currentStyle, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept, so it is set up only once.
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.fg_groups, null);
			initView();
		}
		return mainView;
	}

	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) mainView
				.findViewById(R.id.lv_groups_groups);
		// The adapter and item clicks go to this inner ListView, and any header rows it holds
		// shift positions, which onItemClick corrects.
		groupsLv = mPullRefreshListView.getRefreshableView();
		loginBtn = (Button) mainView.findViewById(R.id.btn_groups_login);
		mailRly = (RelativeLayout) mainView.findViewById(R.id.rly_groups_mail);
		mailBtn = (Button) mainView.findViewById(R.id.btn_groups_mail);
		mailCountTv = (TextView) mainView.findViewById(R.id.tv_group_newMailCount);
		createGroupBtn = (Button) mainView.findViewById(R.id.btn_groups_createGroup);
		stylesBtn = (Button) mainView.findViewById(R.id.btn_groups_search);
		loadingPgb = (ProgressBar) mainView.findViewById(R.id.pgb_groups_search);

		loginBtn.setOnClickListener(mainListner);
		mailBtn.setOnClickListener(mainListner);
		mailRly.setOnClickListener(mainListner);
		createGroupBtn.setOnClickListener(mainListner);
		stylesBtn.setOnClickListener(mainListner);
		groupsLv.setAdapter(groupsAdp);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The label shows the date and time of this pull in abbreviated form.
						String label = DateUtils.formatDateTime(context,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Start 0, so on success the answer replaces the rows and the cache and
						// also ends any search.
						new GroupsAsyncTask().execute(currentStyle, 0);
						// The unread badge is refreshed only for a logged-in owner.
						if (AppContext.getInstance().isLogin()) {
							HttpUtil.getUserUnreadCount(mHandler);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (searching) {
							mPullRefreshListView.onRefreshComplete();
							UITool.showToast("没有更多了");
						} else {
							// The next page starts after the groups already shown.
							new GroupsAsyncTask().execute(currentStyle,
									groupsList.size());
						}
					}
				});

		groupsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Removes the header rows from the position to get an index into groupsList; with
				// one header, the first group is at position 1 and index 0.
				int location = position - groupsLv.getHeaderViewsCount();
				UITool.openGroupView(context, groupsList.get(location));
			}
		});
		// Sets the login button and mail badge as soon as the views exist.
		adjustViewIfLogined();
	}

	/**
	 * Shows either the login button or the mail area. The badge shows the owner's unread count,
	 * shows "N" above 9 (so 12 shows N) and hides at 0 or below. It returns early before the views
	 * are inflated, so callers may invoke it at any point in the lifecycle.
	 */
	public void adjustViewIfLogined() {
		if (mainView == null) {
			return;
		}
		if (AppContext.getInstance().isLogin()) {
			loginBtn.setVisibility(View.INVISIBLE);
			mailRly.setVisibility(View.VISIBLE);
			int mMailCount = AppContext.getInstance().getOwner().getUnread();
			if (mMailCount <= 0) {
				mailCountTv.setVisibility(View.INVISIBLE);
			} else {
				mailCountTv.setVisibility(View.VISIBLE);
				mailCountTv.setText(mMailCount > 9 ? "N" : mMailCount + "");
			}
		} else {
			mailRly.setVisibility(View.INVISIBLE);
			loginBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs on every show and hide: it pairs the analytics page start and end, and each time the
	 * fragment reappears it refreshes the login state and the unread count.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			MobclickAgent.onPageStart("小组界面");
			adjustViewIfLogined();
			if (AppContext.getInstance().isLogin()) {
				HttpUtil.getUserUnreadCount(mHandler);
			}
		} else {
			MobclickAgent.onPageEnd("小组界面");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		adjustViewIfLogined();
	}

	private class MainListner implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The mail button and the layout around it open the same screen.
			switch (v.getId()) {
			case R.id.btn_groups_login:
				UITool.backToLogin(context);
				break;
			case R.id.btn_groups_mail:
			case R.id.rly_groups_mail:
				UITool.startNewActivity(context, MailsAct.class, null);
				break;
			case R.id.btn_groups_createGroup:
				// Creating a group needs a login; otherwise only a toast is shown.
				if (AppContext.getInstance().isLogin()) {
					UITool.startNewActivity(context, CreateGroupAct.class, null);
				} else {
					UITool.showToast("未登录！");
				}
				break;
			case R.id.btn_groups_search:
				showStylePickerView();
				break;
			}
		}
	}

	private void showStylePickerView() {
		// The popup and its listeners are built once and then reused.
		if (stylesPw == null) {
			stylesPw = new PopupWindow(context);
			View contentView = LayoutInflater.from(context).inflate(
					R.layout.cp_temp_groups_styles, null);
			RadioGroup stylesRg = (RadioGroup) contentView
					.findViewById(R.id.rg_groups_styles);
			final EditText searchEt = (EditText) contentView
					.findViewById(R.id.et_groups_search);
			contentView.findViewById(R.id.btn_groups_style_search)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Trimmed, so a key made only of spaces is refused like an empty one.
							String key = searchEt.getText().toString().trim();
							if (key.length() <= 0) {
								UITool.showToast("请输入小组名称");
								return;
							}
							stylesPw.dismiss();
							searchGroups(key);
						}
					});
			stylesPw.setContentView(contentView);
			stylesPw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			stylesPw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			stylesPw.setFocusable(true);
			stylesPw.setOutsideTouchable(true);
			// Fires only when the checked button changes. Each change closes the popup, renames
			// the title button and switches the style.
			stylesRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					stylesPw.dismiss();
					switch (checkedId) {
					case R.id.rbtn_groups_style_all:
						stylesBtn.setText("全部小组");
						switchStyle(COMMON.GROUP_STYLE_STR.ALL);
						break;
					case R.id.rbtn_groups_style_common:
						stylesBtn.setText("讨论组");
						switchStyle(COMMON.GROUP_STYLE_STR.COMMON);
						break;
					case R.id.rbtn_groups_style_column:
						stylesBtn.setText("专辑");
						switchStyle(COMMON.GROUP_STYLE_STR.COLUMN);
						break;
					}
				}
			});
		}
		// Anchored below the style button each time it opens.
		stylesPw.showAsDropDown(stylesBtn);
	}

	/**
	 * Shows the style's cached groups at once and asks the server only when there are none.
	 */
	private void switchStyle(String style) {
		currentStyle = style;
		searching = false;
		// Cleared first so that rows of the old style or of a search never mix with the new
		// style's rows.
		groupsList.clear();
		List<Group> list = Util.getCacheGroups(style);
		if (list != null) {
			groupsList.addAll(list);
		}
		groupsAdp.notifyDataSetChanged();
		// With a cache no request is sent, so the rows stay as cached until the next pull-down.
		if (groupsList.isEmpty()) {
			new GroupsAsyncTask().execute(style, 0);
		} else {
			groupsLv.setSelection(0);
		}
	}

	private void searchGroups(String key) {
		try {
			// Encoded as UTF-8 for the query string; if encoding throws, the raw key is sent as
			// typed.
			key = URLEncoder.encode(key, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Hidden again when the GROUP_SEARCH answer reaches mHandler.
		loadingPgb.setVisibility(View.VISIBLE);
		HttpUtil.searchGroup(key, mHandler);
	}

	/**
	 * params: the style (String) and the start (Integer). A start of 0 replaces the list and the
	 * style's cache; a later page is appended.
	 */
	private class GroupsAsyncTask extends AsyncTask<Object, Integer, List<Group>> {

		/**
		 * Set in doInBackground and read back in onPostExecute to decide whether to replace or
		 * append.
		 */
		String style;
		int start;
		/**
		 * One per AsyncTask, so its taskStatus after the load tells onPostExecute why the list
		 * came back null.
		 */
		HttpGetTask task = new HttpGetTask();

		@Override
		protected void onPreExecute() {
			// The task can start in onCreate, before onCreateView has built the views, so the
			// progress bar may still be null.
			if (loadingPgb != null) {
				loadingPgb.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected List<Group> doInBackground(Object... params) {
			style = (String) params[0];
			start = (Integer) params[1];
			// The group list urls already carry "?type=", so the start follows with "&".
			String url = Util.getGroupUrl(style, COMMON.GROUPS_TYPE.HOT)
					+ "&start=" + start;
			String result = task.loadString(url, false);
			List<Group> list = JsonParser.parseGroupJsonArray(result);
			// Only a successful first page is cached, and it is stored as the raw answer text, so
			// the cache always holds the top of the list and later pages are never written.
			if (list != null && start <= 0) {
				Util.saveGroupsData(style, result);
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Group> result) {
			// Skipped until the views exist, because an answer can arrive before onCreateView.
			if (mainView != null) {
				mPullRefreshListView.onRefreshComplete();
				loadingPgb.setVisibility(View.GONE);
			}
			// A reply for a style that is no longer shown only refreshed its cache.
			if (!style.equals(currentStyle)) {
				return;
			}
			if (result != null) {
				// Start 0 replaces the rows and leaves search mode; a later page is appended, so
				// with 20 rows shown the request used start=20 and its rows go after them.
				if (start <= 0) {
					groupsList.clear();
					searching = false;
				}
				groupsList.addAll(result);
				groupsAdp.notifyDataSetChanged();
			} else if (task.taskStatus == 1) {
				// A null list with taskStatus 1 is read as having no further rows; any other
				// status shows the task's failure reason.
				UITool.showToast("没有更多了");
			} else {
				UITool.showToast(task.getTaskFailReason());
			}
		}
	}

	/**
	 * Built with a callback, so answers of HttpUtil requests arrive here on the thread that
	 * created the fragment, with msg.what naming the request.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// search result
			case REQUEST_CODE.GROUP_SEARCH:
				loadingPgb.setVisibility(View.GONE);
				// arg1 of 1 means the search succeeded and obj holds the answer text; otherwise
				// obj is shown as the error.
				if (msg.arg1 == 1) {
					List<Group> list = JsonParser.parseGroupJsonArray((String) msg.obj);
					// A parsed list enters search mode, so pull-up stops paging and the next
					// successful pull-down returns to the style's list; a null parse leaves the
					// current rows unchanged.
					if (list != null) {
						searching = true;
						groupsList.clear();
						groupsList.addAll(list);
						groupsAdp.notifyDataSetChanged();
						groupsLv.setSelection(0);
					} else {
						UITool.showToast("没有找到相关小组");
					}
				} else {
					UITool.showToast((String) msg.obj);
				}
				break;
			// result of the unread count request
			case REQUEST_CODE.GET_USER_UNREAD_COUNT:
				if (msg.obj != null) {
					int unread = JsonParser.parseUserUnread((String) msg.obj);
					// A negative result counts as a parse failure and is ignored, so the owner
					// keeps the last known count.
					if (unread >= 0) {
						AppContext.getInstance().getOwner().setUnread(unread);
						adjustViewIfLogined();
					}
				}
				break;
			}
			return true;
		}
	});
}
