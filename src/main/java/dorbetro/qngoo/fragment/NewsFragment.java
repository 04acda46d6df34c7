package dorbetro.qngoo.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.opengl.GLES10;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import dorbetro.qngoo.R;
import dorbetro.qngoo.activity.MailsAct;
import dorbetro.qngoo.activity.NewsBlacklistAct;
import dorbetro.qngoo.adapter.NewsAdp;
import dorbetro.qngoo.bean.Topic;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.constant.WEB.REQUEST_CODE;
import dorbetro.qngoo.util.AppContext;
import dorbetro.qngoo.util.HttpGetTask;
import dorbetro.qngoo.util.HttpUtil;
import dorbetro.qngoo.util.JsonParser;
import dorbetro.qngoo.util.UITool;
import dorbetro.qngoo.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Topic feed with the types "last", "hot" and "feature". topicsList backs the adapter. allList,
 * hotList and featureList keep unfiltered per-type copies, so switching types can reuse them
 * without a request.
 */
public class NewsFragment extends Fragment {

	/**
	 * Created when the class loads. getInstance returns this same object until onDestroy puts a
	 * new one in its place.
	 */
	static NewsFragment fragment = new NewsFragment();
	public static final int FLAG = 0;
	View mainView;
	PullToRefreshListView mPullRefreshListView;
	ListView topicsLv;
	TextView newsStyleTv, mailCountTv, titleTv;
	Button loginBtn, mailBtn;
	RelativeLayout mailRly;
	String currentType = "last";


	NewsAdp topicAdp;
	List<Topic> topicsList = new ArrayList<Topic>();
	List<Topic> allList = new ArrayList<Topic>();
	List<Topic> hotList = new ArrayList<Topic>();
	List<Topic> featureList = new ArrayList<Topic>();
	View stylesTipView;
	ImageView noContentImgv;
	/**
	 * Offset for the next pull-up page. It is taken before blacklist removal, so it still counts
	 * hidden topics the server sent.
	 */
	int loadCount = 0;
	PopupWindow stylesPw;
	Activity context;
	boolean auth;
	public static final String TAG = "0";

	MainListner mainListner = new MainListner();

	public static NewsFragment getInstance() {
		return fragment;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The next host gets a new instance, so this one and the activity and views it
		// holds can be freed.
		fragment = new NewsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		initData();
		topicAdp = new NewsAdp(topicsList, context);
		// First server load of "last" from offset 0 without auth. Meanwhile the cached list from
		// initData is displayed.
		Map<String, Object> params=assembleTaskParams(WEB.LAST_NEWS_URL,0,Boolean.FALSE);
		MAsynTask task = new MAsynTask();
		task.execute(params);
		// The largest GL texture size caps how tall an image may be displayed. 4000 is used when
		// the query gives no positive value.
		int[] maxTextureSize = new int[1];
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
		if (maxTextureSize[0] > 0) {
			AppContext.getInstance().setMaxImgDisplayHeight(maxTextureSize[0]);
		} else {
			AppContext.getInstance().setMaxImgDisplayHeight(4000);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept and returned again, so widgets and listeners are set up only
		// once.
		if (mainView != null) {
			return mainView;
		} else {
			mainView = inflater.inflate(R.layout.fg_news, null);
			initView();
			if (topicsList.size() <= 0) {
				showNoContentTip();
			}
			return mainView;
		}

	}

	private void initView() {

		mPullRefreshListView = (PullToRefreshListView) mainView
				.findViewById(R.id.lv_news_topics);
		topicsLv = mPullRefreshListView.getRefreshableView();
		newsStyleTv = (TextView) mainView.findViewById(R.id.tv_news_style);
		loginBtn = (Button) mainView.findViewById(R.id.btn_news_login);
		mailRly = (RelativeLayout) mainView.findViewById(R.id.rly_news_mails);
		mailBtn = (Button) mainView.findViewById(R.id.btn_news_mail);
		mailCountTv = (TextView) mainView.findViewById(R.id.tv_news_newMailCount);
		titleTv = (TextView) mainView.findViewById(R.id.tv_news_title);
		noContentImgv = (ImageView) mainView
				.findViewById(R.id.imgv_news_noContent);
		stylesTipView = mainView.findViewById(R.id.rel_news_styles);

		mailBtn.setOnClickListener(mainListner);
		mailRly.setOnClickListener(mainListner);
		stylesTipView.setOnClickListener(mainListner);
		topicsLv.setAdapter(topicAdp);
		loginBtn.setOnClickListener(mainListner);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Only the "feature" feed is requested with auth.
						boolean auth =false;
						if(currentType.equals("feature"))
							auth=true;
						// Offset 0 makes the task replace the shown list and rewrite the cache for
						// this type.
						Map<String, Object> params=assembleTaskParams(getUrlByType(currentType),0,auth);
						
						MAsynTask task = new MAsynTask();
						task.execute(params);
						if(AppContext.getInstance().isLogin()){
							HttpUtil.getUserUnreadCount(mHandler);
						}


					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						boolean auth =false;
						if(currentType.equals("feature"))
							auth=true;
						
						// Continues from loadCount and appends to the current list.
						Map<String, Object> params=assembleTaskParams(getUrlByType(currentType),loadCount,auth);
						MAsynTask task = new MAsynTask();
						task.execute(params);

					}
				});

		topicsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// ListView positions include header rows. Subtracting them gives the index in
				// topicsList.
				int location = position - topicsLv.getHeaderViewsCount();
				UITool.openTopicView(context, topicsList.get(location));

			}
		});

	}

	private Map<String,Object> assembleTaskParams(String url,int start,boolean auth){
		Map<String,Object> params= new HashMap<String,Object>();
		params.put("url",url);
		params.put("start",start);
		params.put("auth",auth);
		
		return params;
	}
	public void adjustViewIfLogined() {

		if (AppContext.getInstance().isLogin()) {
			loginBtn.setVisibility(View.INVISIBLE);
			mailRly.setVisibility(View.VISIBLE);
			int mMailCount = AppContext.getInstance().getOwner().getUnread();
			if (mMailCount <= 0) {
				mailCountTv.setVisibility(View.INVISIBLE);
			} else {
				mailCountTv.setVisibility(View.VISIBLE);
				// The badge shows at most one character. For example, 12 becomes "N" and 3 stays
				// "3".
				String s=mMailCount>9?"N":mMailCount+"";
				mailCountTv.setText(s);
			}

		} else {
			mailRly.setVisibility(View.INVISIBLE);
			loginBtn.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			MobclickAgent.onPageStart("首页动态界面");
			adjustViewIfLogined();
			if(AppContext.getInstance().isLogin()){
				HttpUtil.getUserUnreadCount(mHandler);
			}
		} else {
			MobclickAgent.onPageEnd("首页动态界面");
		}

	}

	private void initData() {
		
		// Loads the cache for the current type, which is "last" at creation.
		List<Topic> list = Util.getCacheNews(currentType);
		if (list != null) {
			topicsList.addAll(list);
			loadCount = topicsList.size();
			Util.removeTopicWithBlacklist(topicsList);
		}

	}

	private class MainListner implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.rel_news_styles:
				showStylePickerView();
				break;
			case R.id.btn_news_login:

				UITool.backToLogin(context);

				break;
			case R.id.rly_news_mails:
			case R.id.btn_news_mail:
				UITool.startNewActivity(context, MailsAct.class, null);
				break;

			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if (AppContext.getInstance().isLogin()) {
			adjustViewIfLogined();
		}
	}

	void showNoContentTip() {
		noContentImgv.setVisibility(View.VISIBLE);
	}

	void hideNoContentTip() {
		noContentImgv.setVisibility(View.GONE);
	}

	/**
	 * Each params map must hold "url" (String), "start" (Integer) and "auth" (Boolean), as built
	 * by assembleTaskParams.
	 */
	private class MAsynTask extends
			AsyncTask<Map<String, Object>, Integer, List<Topic>> {

		int start = 0;
		boolean clear = false;
		HttpGetTask task = new HttpGetTask();
		// The type the request is made for; its answer is dropped once another type is shown.
		String type = currentType;
		@Override
		protected List<Topic> doInBackground(Map<String, Object>... params) {
			String url = (String)params[0].get("url");
			start=(Integer)params[0].get("start");
			boolean auth=(Boolean)params[0].get("auth");
			// For example, start 20 gives url + "?start=20".
			url+="?start="+ start;


			// A start of 0 or less is a fresh load. Its response replaces the list and becomes the
			// type's cache. Later pages are only appended.
			clear = start <= 0 ;
			List<Topic> list=null;
			String result = task.loadString(url,auth);
			if (result != null) {
				list = JsonParser.parseTopicJsonArray(result);
				if (clear) {					
					Util.saveNewsCache(type, result);				
				}
			} 

			return list;
		}

		@Override
		protected void onPostExecute(List<Topic> result) {
			// The refresh indicator is stopped on every outcome, including failures.
			mPullRefreshListView.onRefreshComplete();
			if (!type.equals(currentType)) {
				return;
			}
			if (result != null) {
				hideNoContentTip();
				if (clear) {				
					topicsList.clear();
					loadCount = 0;
					// The per-type copy is reset as well, so it mirrors the fresh first page.
					getTopicListByType(currentType).clear();	
				}
				topicsList.addAll(result);
				loadCount += result.size();
				Util.removeTopicWithBlacklist(topicsList);
				
				topicAdp.notifyDataSetChanged();
				// The per-type copy keeps the unfiltered result. The blacklist is applied whenever
				// it is copied into topicsList.
				getTopicListByType(currentType).addAll(result);

			// status 1: the server has no more data
			} else if (task.taskStatus == 1) {
				UITool.showToast("没有更多了");
			} else {
				UITool.showToast(task.getTaskFailReason());
			}
			
		}

	}

	private void showStylePickerView() {
		// The popup and its listener are built once and then reused.
		if (stylesPw != null) {
			stylesPw.showAsDropDown(stylesTipView);
		} else {
			stylesPw = new PopupWindow(context);
			View contentView = LayoutInflater.from(context).inflate(
					R.layout.cp_temp_news_styles, null);
			RadioGroup stylesRg = (RadioGroup) contentView
					.findViewById(R.id.rg_news_styles);
			stylesPw.setContentView(contentView);
			stylesPw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			stylesPw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			stylesPw.setFocusable(true);
			stylesPw.setOutsideTouchable(true);
			stylesPw.showAsDropDown(stylesTipView);
			stylesRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {

					hideStylePickerView();

					switch (checkedId) {
					case R.id.rbtn_news_style_last:
						titleTv.setText("全部动态");
						switchNewsType("last");
						break;
					case R.id.rbtn_news_style_hot:
						// Picking "hot" reselects "last" and opens the blacklist screen.
						group.findViewById(R.id.rbtn_news_style_last).performClick();
						UITool.startNewActivity(context, NewsBlacklistAct.class, null);
						break;
					case R.id.rbtn_news_style_feature:
						if (AppContext.getInstance().isLogin()) {
							titleTv.setText("我的动态");
							switchNewsType("feature");
						} else {
							// Without login, "feature" is refused, the list is emptied and the
							// selection returns to "last".
							topicsList.clear();
							topicAdp.notifyDataSetChanged();
							group.findViewById(R.id.rbtn_news_style_last)
							.performClick();
							UITool.showToast("未登录！");
						}
						break;
					}

				}
			});
		}

	}

	private void hideStylePickerView() {
		if (stylesPw != null) {
			stylesPw.dismiss();
		}
	}

	/**
	 * The list is cleared and the adapter notified first, so rows of the old type aren't shown
	 * under the new one. The in-memory copy is used if present, then the disk cache. A server
	 * request is made only if nothing remains after blacklist filtering.
	 */
	private void switchNewsType(String type) {
		topicsList.clear();
		topicAdp.notifyDataSetChanged();
		currentType = type;
		if (getTopicListByType(type).isEmpty()) {
			List<Topic> localList = Util.getCacheNews(type);
			if (localList != null && !localList.isEmpty()) {
				topicsList.addAll(localList);
				getTopicListByType(type).addAll(localList);
			}
		} else {
			topicsList.addAll(getTopicListByType(type));
		}
		// The per-type copy holds every topic the server sent for this type, so the next page
		// starts after it.
		loadCount = getTopicListByType(type).size();
		Util.removeTopicWithBlacklist(topicsList);
		topicAdp.notifyDataSetChanged();

		if (!topicsList.isEmpty()) {
			topicsLv.setSelection(0);
		} else {
			String url=getUrlByType(type);
			boolean auth=false;
			if(currentType.equals("feature"))
				auth=true;
			Map<String,Object> params = assembleTaskParams(url,0,auth);
			new MAsynTask().execute(params);
			
		}

	}

	/**
	 * Returns null for any type other than the three known ones.
	 */
	private List<Topic> getTopicListByType(String type) {

		switch (type) {
		case "last":
			return allList;
		case "hot":
			return hotList;
		case "feature":
			return featureList;
		}

		return null;
	}

	/**
	 * Returns null for any type other than the three known ones.
	 */
	private String getUrlByType(String type) {

		switch (type) {
		case "last":
			return WEB.LAST_NEWS_URL;
		case "hot":
			return WEB.HOT_NEWS_URL;
		case "feature":
			return WEB.GROUP_JOINED_NEWS_URL;
		}

		return null;
	}

	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			switch(msg.what){
			// result of the unread count request
			case REQUEST_CODE.GET_USER_UNREAD_COUNT:
				if(msg.obj!=null){
					String result=(String)msg.obj;
					int unread=JsonParser.parseUserUnread(result);
					// A negative value is ignored, leaving the stored count and the badge
					// unchanged.
					if(unread>=0){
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
