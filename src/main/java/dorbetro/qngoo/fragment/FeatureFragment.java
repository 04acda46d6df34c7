/*
 * Builds a home screen of featured content: a swipeable pager of featured topics, up to three
 * group tiles, a hot-topic list and a ranked list of users, all read from the one FeatureData held
 * in mFData. Data comes from a local cache or bundled asset in onCreate. FeatureSyn reloads it
 * from the server when the activity is created and on pull-to-refresh, and FeatureAsync appends
 * more featured topics when the pager reaches the middle of its list. The update*View methods
 * reuse each container's children by index, rebind them and trim extras, so they can run again
 * against the same kept mainView. Click listeners read the index each item view stores as its tag
 * and look the item up in mFData, so tags must match list order when a click lands.
 */
package dorbetro.qngoo.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshViewPager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import dorbetro.qngoo.R;
import dorbetro.qngoo.activity.ChapterAct;
import dorbetro.qngoo.activity.MailsAct;
import dorbetro.qngoo.activity.MainAct;
import dorbetro.qngoo.activity.MoreTopicAct;
import dorbetro.qngoo.activity.TopicAct;
import dorbetro.qngoo.activity.UserTopicsAct;
import dorbetro.qngoo.bean.Chapter;
import dorbetro.qngoo.bean.FeatureData;
import dorbetro.qngoo.bean.Group;
import dorbetro.qngoo.bean.Topic;
import dorbetro.qngoo.bean.User;
import dorbetro.qngoo.constant.COMMON.IMG_FLAG;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.constant.WEB.REQUEST_CODE;
import dorbetro.qngoo.util.AppContext;
import dorbetro.qngoo.util.DebugUtil;
import dorbetro.qngoo.util.HttpGetTask;
import dorbetro.qngoo.util.HttpUtil;
import dorbetro.qngoo.util.ImageLoader;
import dorbetro.qngoo.util.JsonParser;
import dorbetro.qngoo.util.UITool;
import dorbetro.qngoo.util.Util;
import dorbetro.qngoo.view.ElasticScrollView;

import java.util.ArrayList;
import java.util.List;

public class FeatureFragment extends Fragment {
	public static final int FLAG = 5;
	/**
	 * Last page selected in the pager; FeatureAsync moves the pager back to it after appending, so
	 * a load does not make the pager jump.
	 */
	int currentItem = 0;
	public static final String TAG = "5";
	/**
	 * One instance is created when the class loads and getInstance returns it, so its fields and
	 * cached view live as long as its host; onDestroy puts a new one in its place.
	 */
	static FeatureFragment fragment = new FeatureFragment();
	View mainView;
	Activity context;
	ElasticScrollView sv;
	View bodyView;
	ViewPager featureVp;
	Button loginBtn;
	TextView mailCountTv;
	Button mailBtn ;
	TextView tagTv;
	ImageView tagImgv;
	View mailRly;
	/**
	 * Single store for every section. inflateFeatureData refills it in place, so the adapter and
	 * the listeners keep reading the same object.
	 */
	FeatureData mFData = new FeatureData();
	PullToRefreshViewPager mpPullToRefreshViewPager;
	MainListner mainListner = new MainListner();
	MFeatureAdp adp = new MFeatureAdp();
	FeatureAsync featureTask;
	View addMoreHotView;
	LinearLayout groupContainerView;
	LinearLayout hotContainerView;
	LinearLayout bigGuyContainerView;
	GroupListner gListner = new GroupListner();
	FeatureListner fListner = new FeatureListner();
	HotListner hListner = new HotListner();
	FeatureGroupListner fgListner = new FeatureGroupListner();
	BigGuyListner bListner = new BigGuyListner();
	/**
	 * Spin animation on tagImgv. showLoading creates it on first use, and onHiddenChanged sets it
	 * back to null each time the fragment is shown, so the next showLoading builds a fresh one.
	 */
	Animation animation;
	FeedbackAgent agent;
	ImageView noContentImgv;

	public static FeatureFragment getInstance() {
		return fragment;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The next host gets a new instance, so this one and the activity and views it
		// holds can be freed.
		fragment = new FeatureFragment();
	}

	/**
	 * Runs before onCreateView, so mFData already holds cached or bundled data when the views are
	 * first bound; the activity kept here is used for all later inflating.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getActivity();
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// An instance reused through getInstance keeps its inflated view, so a later call skips
		// inflating and only rebinds the sections from mFData.
		if (mainView != null) {
			updateView();
			return mainView;
		}
		mainView = inflater.inflate(R.layout.fg_feature, null);
		initView();
		updateView();
		return mainView;
	}

	private void initView() {
		sv = (ElasticScrollView) mainView.findViewById(R.id.sv_feature_sv);
		// The body layout is inflated on its own and handed to the scroll view below; the pager
		// and the three section containers are found inside it, not in mainView.
		View bodyView = LayoutInflater.from(context).inflate(
				R.layout.cp_feature_body, null);
		featureVp = (ViewPager) bodyView.findViewById(R.id.vp_feature_topics);
		loginBtn = (Button) mainView.findViewById(R.id.btn_feature_login);
		mailRly = mainView.findViewById(R.id.rly_feature_mails);
		mailBtn = (Button) mainView.findViewById(R.id.btn_feature_mail);
		mailCountTv = (TextView) mainView.findViewById(R.id.tv_feature_newMailCount);
		groupContainerView = (LinearLayout) bodyView
				.findViewById(R.id.lly_feature_groupContainer);
		hotContainerView = (LinearLayout) bodyView
				.findViewById(R.id.lly_feature_hot);
		bigGuyContainerView = (LinearLayout) bodyView
				.findViewById(R.id.lly_feature_bigGuy);
		tagTv = (TextView) mainView.findViewById(R.id.tv_feature_tag);
		tagImgv = (ImageView) mainView.findViewById(R.id.imgv_feature_stick);

		noContentImgv = (ImageView) mainView
				.findViewById(R.id.imgv_feature_noContent);
		
		sv.addChild(bodyView, 1);

		featureVp.setAdapter(adp);
		featureVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Load more featured topics once the middle page is reached
				if (position == mFData.getFeatureList().size()/2 && (featureTask == null
						|| featureTask.getStatus() == AsyncTask.Status.FINISHED)) {
					// The next page starts at the current list size and is appended. For example,
					// with 10 featured topics, reaching page 5 requests start=10. When the list is
					// empty, start is 0 and the list is cleared instead. While a page is still
					// loading, reaching the middle again asks for nothing.
					(featureTask = new FeatureAsync()).execute(mFData.getFeatureList().size());
					// A repeat count of -1 is Animation.INFINITE, so the spinner runs until
					// FeatureAsync.onPostExecute calls hideLoding.
					showLoading(-1);
				}
				currentItem = position;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		sv.setOnListner(new ElasticScrollView.onScrollListner() {

			@Override
			public void onScroll(int l, int t, int oldl, int oldt) {
				// The header label follows the section at the scroll offset t. For example, with
				// the hot list at y=800 and the user list at y=1600, t=300 shows the featured
				// label and t=1000 shows the hot label. Each label change calls showLoading(0),
				// which plays one spin if none is running.
				if (t < hotContainerView.getY()) {
					if (!tagTv.getText().toString().equals("精选")) {
						showLoading(0);
						tagTv.setText("精选");
					}
				} else if (t < bigGuyContainerView.getY()) {
					if (!tagTv.getText().toString().equals("热门")) {
						showLoading(0);
						tagTv.setText("热门");
					}
				} else {
					if (!tagTv.getText().toString().equals("活跃")) {
						showLoading(0);
						tagTv.setText("活跃");
					}
				}
			}
		}, new ElasticScrollView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A fresh full reload; FeatureSyn.onPostExecute calls sv.onRefreshComplete to end
				// the pull, whether the load worked or not.
				new FeatureSyn().execute();
			}
		});
		mailBtn.setOnClickListener(mainListner);
		mailRly.setOnClickListener(mainListner);
		loginBtn.setOnClickListener(mainListner);
	}
	/**
	 * Swaps the login button for the mail row when logged in. The badge is hidden at zero or fewer
	 * unread, shows the digit for 1 to 9, and shows "N" from 10 up, so 12 unread reads "N".
	 */
	private void adjustViewIfLogined() {
		if (AppContext.getInstance().isLogin()) {
			loginBtn.setVisibility(View.INVISIBLE);
			mailRly.setVisibility(View.VISIBLE);
			int mMailCount = AppContext.getInstance().getOwner().getUnread();
			if (mMailCount <= 0) {
				mailCountTv.setVisibility(View.INVISIBLE);
			} else {
				if (mMailCount <= 9) {
					mailCountTv.setText(""+mMailCount);
				} else {
					mailCountTv.setText("N");
				}
				mailCountTv.setVisibility(View.VISIBLE);
			}
		} else {
			mailRly.setVisibility(View.INVISIBLE);
			loginBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs when the host shows or hides this fragment without replacing it. On show, it starts
		// the analytics page timer, redraws the header and, if logged in, asks the server for the
		// unread count. The reply arrives in mHandler. On hide, it ends the timer, pairing
		// onPageStart with onPageEnd.
		if (!hidden) {
			animation = null;
			MobclickAgent.onPageStart("首页精选界面");
			adjustViewIfLogined();
			if (AppContext.getInstance().isLogin()) {
				HttpUtil.getUserUnreadCount(mHandler);
			}
		} else {
			MobclickAgent.onPageEnd("首页精选界面");
		}
	}

	private void initData() {
		// Prefers the last saved server data and falls back to the bundled asset.
		FeatureData fData = Util.getCacheFeature();
		if (fData != null) {
			inflateFeatureData(true, fData);
		} else {
			fData = Util.getFeatureFromAssest();
			inflateFeatureData(true, fData);
		}
	}

	/**
	 * Whatever clear is, a non-null fData replaces all four lists of mFData. A null leaves mFData
	 * as it was.
	 */
	private void inflateFeatureData(boolean clear, FeatureData fData) {
		if (fData != null) {
			mFData.clear();
			mFData.getFeatureList().addAll(fData.getFeatureList());
			mFData.getHotList().addAll(fData.getHotList());
			mFData.getGroupList().addAll(fData.getGroupList());
			mFData.getBigGuyList().addAll(fData.getBigGuyList());
		}
	}

	private void updateView() {
		updateGroupView();
		updateHotView();
		updateBigGuyView();
	}

	

	/**
	 * Binds one row per user, in list order, into bigGuyContainerView. Rows left over from a
	 * longer earlier list are removed at the end.
	 */
	private void updateBigGuyView() {
		View itemUserView;
		int i = 0;
		for (; i < mFData.getBigGuyList().size(); i++) {
			User user = mFData.getBigGuyList().get(i);
			if (bigGuyContainerView.getChildAt(i) != null) {
				itemUserView = bigGuyContainerView.getChildAt(i);
			} else {
				itemUserView = LayoutInflater.from(context).inflate(
						R.layout.item_feature_user, null);
				bigGuyContainerView.addView(itemUserView);
			}
			TextView orderTv = (TextView) itemUserView
					.findViewById(R.id.tv_feature_user_order);
			// The rank is always two digits: index 0 shows "01", index 8 shows "09", index 9 shows
			// "10".
			if (i < 9) {
				orderTv.setText("0" + (i + 1));
			} else {
				orderTv.setText("" + (i + 1));
			}
			TextView nameTv = (TextView) itemUserView
					.findViewById(R.id.tv_feature_user_name);
			nameTv.setText(user.getName());
			TextView descTv = (TextView) itemUserView
					.findViewById(R.id.tv_feature_user_desc);
			descTv.setText(user.getSignature() == null ? "作者很懒，什么也木有留下"
					: user.getSignature());

			ImageView userTypeImgv = (ImageView) itemUserView
					.findViewById(R.id.imgv_feature_user_type);
			// Only a type of exactly "senior" shows the badge; any other type hides it.
			if (user.getType().equals("senior")) {
				userTypeImgv.setVisibility(View.VISIBLE);
			} else {
				userTypeImgv.setVisibility(View.GONE);
			}

			ImageView userHeadIconImgv = (ImageView) itemUserView
					.findViewById(R.id.imgv_feature_headIcon);
			ImageLoader.display(IMG_FLAG.USER, user.getId(),
					user.getUpdateInfo(), true, userHeadIconImgv, false, 0, 0);

			itemUserView.setTag(i);
			itemUserView.setOnClickListener(bListner);
		}
		// Removal runs from the last child down, so each removal leaves the indices still to be
		// removed in place.
		if (mFData.getBigGuyList().size() < bigGuyContainerView.getChildCount()) {
			for (i = bigGuyContainerView.getChildCount() - 1; i >= mFData
					.getBigGuyList().size(); i--) {
				bigGuyContainerView.removeViewAt(i);
			}
		}
	}

	private void updateHotView() {
		// The "more" tip is taken out first so that reuse by index only meets topic rows; it is
		// added back as the last child further down.
		if (mFData.getHotList().size() > 0 && addMoreHotView != null) {
			hotContainerView.removeView(addMoreHotView);
		}
		View itemHotView;
		int i = 0;
		for (; i < mFData.getHotList().size(); i++) {
			Topic topic = mFData.getHotList().get(i);
			if (hotContainerView.getChildAt(i) != null) {
				itemHotView = hotContainerView.getChildAt(i);
			} else {
				itemHotView = LayoutInflater.from(context).inflate(
						R.layout.item_feature_hot, null);
				hotContainerView.addView(itemHotView);
			}
			TextView titleTv = (TextView) itemHotView
					.findViewById(R.id.tv_feature_hot_title);
			titleTv.setText(topic.getTopic());

			TextView excerptTv = (TextView) itemHotView
					.findViewById(R.id.tv_feature_hot_excerpt);
			excerptTv.setText(topic.getContent());

			TextView hotTv = (TextView) itemHotView
					.findViewById(R.id.tv_feature_hot_hotDegree);
			hotTv.setText("热度：" + topic.getReplyAmount());

			// An image flag of 1 shows a thumbnail. Story topics request a scaled image half the
			// screen width wide and a quarter high, e.g. 540×270 on a 1080-pixel screen. Group
			// types other than common and story leave the image view shown with whatever it held.
			if (topic.getImg() == 1) {
				ImageView picImgv = (ImageView) itemHotView
						.findViewById(R.id.imgv_feature_hot_img);
				picImgv.setVisibility(View.VISIBLE);
				switch (topic.getGroup().getType()) {
				case "common":
					ImageLoader.display(IMG_FLAG.TOPIC_TUMB,
							topic.getId(), topic.getCreateTime(), false, picImgv,
							false, 0, 0);
					break;
				case "story":
					ImageLoader.display(IMG_FLAG.CHAPTER_TUMB,
							topic.getId(), topic.getCreateTime(), false, picImgv,
							true, Util.getScreenWidth() / 2,
							Util.getScreenWidth() / 4);
					break;
				}
			} else {
				ImageView picImgv = (ImageView) itemHotView
						.findViewById(R.id.imgv_feature_hot_img);
				picImgv.setVisibility(View.GONE);
			}

			itemHotView.setTag(i);
			itemHotView.setOnClickListener(hListner);
		}
		if (mFData.getHotList().size() < hotContainerView.getChildCount()) {
			for (i = hotContainerView.getChildCount() - 1; i >= mFData
					.getHotList().size(); i--) {
				hotContainerView.removeViewAt(i);
			}
		}

		// The tip is added only when there is at least one hot topic, and the same tip view is
		// reused across calls.
		if (mFData.getHotList().size() > 0) {
			if (addMoreHotView != null) {
				hotContainerView.addView(addMoreHotView);
			} else {
				addMoreHotView = LayoutInflater.from(context).inflate(
						R.layout.cp_more_topic_tip, null);
				hotContainerView.addView(addMoreHotView);
			}
			// The container gets the add-more id so that MainListner opens the more-topics screen
			// for taps that reach the container itself rather than a row with its own listener.
			hotContainerView.setId(R.id.addmorehot);
			hotContainerView.setOnClickListener(mainListner);
		} else {
			if (addMoreHotView != null) {
				hotContainerView.removeView(addMoreHotView);
			}
		}
	}

	private void updateGroupView() {
		// At most three tiles are shown. Each is added with width 0 and weight 1, so the tiles
		// split the row equally.
		int size = mFData.getGroupList().size() > 3 ? 3 : mFData.getGroupList()
				.size();
		View itemGroupView;
		for (int i = 0; i < size; i++) {
			if (groupContainerView.getChildAt(i) != null) {
				itemGroupView = groupContainerView.getChildAt(i);
			} else {
				itemGroupView = LayoutInflater.from(context).inflate(
						R.layout.item_feature_group, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				groupContainerView.addView(itemGroupView, params);
			}
			TextView groupNameTv = (TextView) itemGroupView
					.findViewById(R.id.tv_item_feature_groupName);
			groupNameTv.setText(mFData.getGroupList().get(i).getName());
			TextView groupMemberTv = (TextView) itemGroupView
					.findViewById(R.id.tv_item_feature_groupMember);
			groupMemberTv.setText(mFData.getGroupList().get(i)
					.getMemberAmount() + "人加入");
			ImageView headIconImgv = (ImageView) itemGroupView
					.findViewById(R.id.imgv_item_feature_groupHeadIcon);
			ImageLoader.display(IMG_FLAG.GROUP, mFData
					.getGroupList().get(i).getId(), mFData.getGroupList()
					.get(i).getUpdateTime(), true, headIconImgv, false, 0, 0);

			itemGroupView.setTag(i);
			itemGroupView.setOnClickListener(gListner);
		}
		// Removes tiles from an earlier list that had fewer groups than tiles, last first.
		if (groupContainerView.getChildCount() > mFData.getGroupList().size()) {
			for (int i = groupContainerView.getChildCount() - 1; i >= mFData
					.getGroupList().size(); i--) {
				groupContainerView.removeViewAt(i);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Asks the server for fresh data each time the host activity is created, on top of the
		// cached data loaded in onCreate.
		new FeatureSyn().execute();
	}

	/**
	 * Height in pixels of the featured pager; it is 0 until the pager has been laid out, and
	 * initView must have run.
	 */
	public float getVpHeight() {
		return featureVp.getHeight();
	}

	/**
	 * Starts a spin only when none is running. An existing animation restarts only after hasEnded,
	 * so a request made mid-spin is dropped along with its repeat count. The first call loads the
	 * animation and sets 500 ms per cycle, which later restarts keep.
	 */
	public void showLoading(int count) {
		if (animation != null) {
			if (animation.hasEnded()) {
				animation.setRepeatCount(count);
				tagImgv.startAnimation(animation);
			}
		} else {
			animation = AnimationUtils.loadAnimation(context,
					R.drawable.centure360);
			animation.setRepeatCount(count);
			animation.setDuration(500);
			tagImgv.startAnimation(animation);
		}
	}

	public void hideLoding() {
		tagImgv.clearAnimation();
	}

	/**
	 * Opens the group whose index the tapped tile carries as its tag.
	 */
	class GroupListner implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			Group group = mFData.getGroupList().get(position);
			UITool.openGroupView(context, group);
		}
	}

	/**
	 * Common topics open the topic screen with the topic itself. Story topics are converted to a
	 * chapter and open the chapter screen with the topic's group. Other group types do nothing.
	 */
	class FeatureListner implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			Bundle data = new Bundle();
			Topic topic = mFData.getFeatureList().get(position);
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
	}

	/**
	 * The operation button on a featured page carries the page index and opens the group of that
	 * page's topic.
	 */
	class FeatureGroupListner implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			Group group = mFData.getFeatureList().get(position).getGroup();
			UITool.openGroupView(context, group);
		}
	}

	class HotListner implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			Bundle data = new Bundle();
			Topic topic = mFData.getHotList().get(position);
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
	}

	/**
	 * Opens the user's topic list, passing the user's id and name taken from the tagged index.
	 */
	class BigGuyListner implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			int id = mFData.getBigGuyList().get(position).getId();
			String name = mFData.getBigGuyList().get(position).getName();
			Bundle data = new Bundle();
			data.putInt("id", id);
			data.putString("name", name);
			UITool.startNewActivity(context, UserTopicsAct.class, data);
		}
	}

	/**
	 * Loads one batch of featured topics. The single argument is the start offset; task is kept as
	 * a field of this load.
	 */
	class FeatureAsync extends AsyncTask<Object, Void, List<Topic>> {
		boolean clear;
		HttpGetTask task;

		@Override
		protected List<Topic> doInBackground(Object... params) {
			int start = (Integer) params[0];
			// A start of 0 or less means a first page, which replaces the list rather than
			// appending to it.
			clear = start>0?false : true;
			String url = WEB.FEATURE_NEWS_URL+"?start="+start;
			task = new HttpGetTask();
			String result = task.loadString(url, false);
			return JsonParser.parseTopicJsonArray(result);
		}

		protected void onPostExecute(List<Topic> result) {
			hideLoding();
			// A null parse result leaves the list as it was; the spinner is still stopped. On
			// success, the adapter rebinds and the pager goes back to currentItem.
			if (result != null) {
				if(clear){
					mFData.getFeatureList().clear();
				}
				mFData.getFeatureList().addAll(result);
				DebugUtil.log("size", ""+mFData.getFeatureList().size());
				adp.notifyDataSetChanged();
				featureVp.setCurrentItem(currentItem);
			}
		}
	}

	/**
	 * Loads the full featured data from the server, shows the spinner while it runs and replaces
	 * every section on success.
	 */
	class FeatureSyn extends AsyncTask<Void, Integer, FeatureData> {
		protected void onPreExecute() {
			// tagImgv is set by initView; when it has not run, the spinner is skipped.
			if (tagImgv!= null) {
				showLoading(-1);
			}
			super.onPreExecute();
		}

		@Override
		protected FeatureData doInBackground(Void... params) {
			String url = WEB.FEATURE_URL;
			HttpGetTask task = new HttpGetTask();
			String result = task.loadString(url, false);
			FeatureData fData = JsonParser.parseFeatureJson(result);
			// The raw text is saved only when it parsed, so initData on a later start reads a
			// cache that parsed here.
			if (fData != null) {
				Util.saveFeatureData(result);
			}
			return fData;
		}

		protected void onPostExecute(FeatureData result) {
			sv.onRefreshComplete();
			if (tagImgv != null) {
				hideLoding();
			}
			if (result != null) {
				// On success, all lists are replaced, the sections are redrawn, the pager is
				// rebound and it returns to the first page.
				inflateFeatureData(true, result);
				updateView();
				adp.notifyDataSetChanged();
				featureVp.setCurrentItem(0);
			}
		}
	}

	/**
	 * One page per featured topic. Pages are built fresh in instantiateItem and dropped in
	 * destroyItem; viewList tracks the pages currently live.
	 */
	class MFeatureAdp extends PagerAdapter {
		List<View> viewList = new ArrayList<View>();

		@Override
		public int getCount() {
			return mFData.getFeatureList().size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page view is its own key object, as returned by instantiateItem.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			viewList.remove(object);
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View featureItemView = LayoutInflater.from(context).inflate(
					R.layout.item_feature_feature, null);
			Topic topic = mFData.getFeatureList().get(position);
			featureItemView = assignItemView(featureItemView, topic, position);
			container.addView(featureItemView);
			viewList.add(featureItemView);
			return featureItemView;
		}

		/**
		 * Fills a page from a topic. It is used both for new pages and for rebinding pages the
		 * pager already holds. The counter shows position plus one over the list size, e.g. "3/10"
		 * for position 2 of 10. The image is screen-width wide and half as tall.
		 */
		private View assignItemView(View featureItemView, Topic topic,
				int position)   {
			TextView titleTv = (TextView) featureItemView
					.findViewById(R.id.tv_feature_feature_title);
			titleTv.setText(topic.getTopic().trim()) ;


			TextView userNameTv = (TextView) featureItemView
					.findViewById(R.id.tv_feature_feature_userName);
			userNameTv.setText(topic.getCreator().getName());
			
			TextView groupNameTv = (TextView) featureItemView.findViewById(R.id.tv_feature_feature_groupName);
			groupNameTv.setText(topic.getGroup().getName());

			TextView excerptTv = (TextView) featureItemView
					.findViewById(R.id.tv_feature_feature_excerpt);
			excerptTv.setText(topic.getContent().trim());

			Button operationBtn = (Button) featureItemView
					.findViewById(R.id.btn_feature_feature_operation);
			operationBtn.setTag(position);
			operationBtn.setOnClickListener(fgListner);

			TextView orderTv = (TextView) featureItemView
					.findViewById(R.id.tv_feature_feature_page);
			orderTv.setText((position + 1) + "/" + mFData.getFeatureList().size());

			ImageView picImgv = (ImageView) featureItemView
					.findViewById(R.id.imgv_feature_feature_img);
			picImgv.setLayoutParams(new LinearLayout.LayoutParams(Util
					.getScreenWidth(), Util.getScreenWidth() / 2));
			// Group type picks both the thumbnail kind and the operation button background. A
			// topic without an image (flag not 1) gets the shared default picture.
			switch (topic.getGroup().getType()) {
			case "common":
				if (topic.getImg() == 1) {
					ImageLoader.display(IMG_FLAG.TOPIC_TUMB,
							topic.getId(), topic.getCreateTime(), false, picImgv,
							false, 0, 0);
				} else {
					picImgv.setImageBitmap(ImageLoader
							.getFeatureTopicDefaultImg());
				}
				operationBtn.setBackgroundResource(R.drawable.news_group_bg);
				break;
			case "story":
				if (topic.getImg() == 1) {
					ImageLoader.display(IMG_FLAG.CHAPTER_TUMB,
							topic.getId(), topic.getCreateTime(), false, picImgv,
							true, Util.getScreenWidth(), Util.getScreenWidth() / 2);
				} else {
					picImgv.setImageBitmap(ImageLoader
							.getFeatureTopicDefaultImg());
				}
				operationBtn.setBackgroundResource(R.drawable.column_bg);
				break;
			}

			ImageView seniorImgv = (ImageView) featureItemView
					.findViewById(R.id.imgv_feature_feature_serior);
			// "senior" shows the badge and "primary" hides it; any other creator type leaves the
			// badge as the layout or an earlier binding left it.
			switch (topic.getCreator().getType()) {
			case "senior":
				seniorImgv.setVisibility(View.VISIBLE);
				break;
			case "primary":
				seniorImgv.setVisibility(View.GONE);
				break;
			}

			featureItemView.setTag(position);
			featureItemView.setOnClickListener(fListner);
			return featureItemView;
		}

		@Override
		public int getItemPosition(Object object) {
			// A page past the end of a list that has shrunk (or emptied) is dropped.
			return (Integer) ((View) object).getTag() < getCount() ? POSITION_UNCHANGED : POSITION_NONE;
		}

		public void notifyDataSetChanged() {
			// getItemPosition keeps the pages still inside the list, so pages already
			// attached would show stale data without the manual rebind below.
			super.notifyDataSetChanged();
			 // Rebind the pages the ViewPager already holds
			 for (int i = 0; i < featureVp.getChildCount(); i++) {  
		            View itemView = featureVp.getChildAt(i);  
		            DebugUtil.log("positon", itemView.getTag()+"..."+mFData.getFeatureList().size());
		            // Pages past the end were dropped above, so the modulo leaves each tag as it is
		            // and an emptied list leaves no page to rebind.
		            int position = ((Integer)itemView.getTag())%mFData.getFeatureList().size(); 
		    		assignItemView(itemView, mFData.getFeatureList().get(position), position);
		         }
		}
	}

	private class MainListner implements View.OnClickListener {

		/**
		 * Dispatches on view id. The login case casts the host to MainAct, so this fragment must
		 * sit in that activity. The mail button and the mail row both open the mail list.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.addmorehot:
				UITool.startNewActivity(context, MoreTopicAct.class, null);
				break;
			case R.id.btn_feature_login:
				((MainAct)getActivity()).switchLoginStatus();
				break;
			case R.id.rly_feature_mails:
			case R.id.btn_feature_mail:
				UITool.startNewActivity(context, MailsAct.class, null);
				break;
			}
		}
	}
	
	/**
	 * Receives the reply to HttpUtil.getUserUnreadCount. A negative parse result means no usable
	 * count, so the stored count and the header stay as they were. Returning true marks every
	 * message as handled.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_CODE.GET_USER_UNREAD_COUNT:
				if (msg.obj != null) {
					String result = (String) msg.obj;
					int unRead = JsonParser.parseUserUnread(result);
					if (unRead >= 0) {
						AppContext.getInstance().getOwner().setUnread(unRead);
						adjustViewIfLogined();
					}
				}
				break;
			}
			return true;
		}
	});
}
