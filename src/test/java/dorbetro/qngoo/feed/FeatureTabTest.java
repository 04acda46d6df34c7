/*
 * Drives MainAct's feature tab under Robolectric against the Server, which Feed.seed fills before
 * Host.launch starts a fresh MainAct for each test. One test checks the featured-topic pager: the
 * first page of 20, loading more when the middle page is reached, and pull-to-refresh with data
 * and with none. The other taps each part of the tab and reads the Intent it opens, following two
 * of them into their activities. Host.settle runs queued work and server answers, so every check
 * on loaded data comes after a settle.
 */
package dorbetro.qngoo.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import dorbetro.qngoo.Host;
import dorbetro.qngoo.R;
import dorbetro.qngoo.activity.ChapterAct;
import dorbetro.qngoo.activity.ColumnAct;
import dorbetro.qngoo.activity.GroupAct;
import dorbetro.qngoo.activity.MainAct;
import dorbetro.qngoo.activity.MoreTopicAct;
import dorbetro.qngoo.activity.TopicAct;
import dorbetro.qngoo.activity.UserTopicsAct;
import dorbetro.qngoo.bean.Chapter;
import dorbetro.qngoo.bean.Group;
import dorbetro.qngoo.bean.Topic;
import server.Server;

/** F1: the feature tab against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeatureTabTest {
	/**
	 * Replaced in seed before every test, so no test sees another's screen state.
	 */
	private MainAct main;

	@Before
	public void seed() throws Exception {
		Feed.seed();
		main = Host.launch();
	}

	@Test
	public void pagerLoadsMoreAtItsMiddleAndPullRefreshes() throws Exception {
		ViewPager vp = (ViewPager) main.findViewById(R.id.vp_feature_topics);
		// The seed holds 25 topics (22 + 1 + 2), and the first load shows 20 of them.
		assertEquals(20, vp.getAdapter().getCount());
		vp.setCurrentItem(10);
		Host.settle(500);
		// Moving to page 10 of 20 loads the remaining 5 (20 + 5 = 25), and the current page stays
		// at 10.
		assertEquals(25, vp.getAdapter().getCount());
		assertEquals(10, vp.getCurrentItem());

		// The extra group and topic make the refresh bring back data the first load never had.
		Server.seed("zhang@feed.example", "common", "新小组", "刚发的话题");
		// A drag down by 300 from y 10 on the scroll view works as pull-to-refresh; the pager then
		// drops back to a single page of 20 and to page 0.
		Feed.drag(main.findViewById(R.id.sv_feature_sv), 10, 300);
		Host.settle(500);
		assertEquals(20, vp.getAdapter().getCount());
		assertEquals(0, vp.getCurrentItem());
		assertNotNull(Host.child(hot(), R.id.tv_feature_hot_title, "刚发的话题"));
		assertNotNull(Host.child((ViewGroup) main.findViewById(R.id.lly_feature_groupContainer),
				R.id.tv_item_feature_groupName, "新小组"));
		Host.screenshot(main, "feed_feature");

		// a refresh that finds no featured topic leaves no page behind
		Server.reset();
		Feed.drag(main.findViewById(R.id.sv_feature_sv), 10, 300);
		Host.settle(500);
		// With the server emptied, the refresh must leave both the adapter and the pager's child
		// views empty.
		assertEquals(0, vp.getAdapter().getCount());
		assertEquals(0, vp.getChildCount());
	}

	@Test
	public void eachTapOpensItsScreen() throws Exception {
		ViewPager vp = (ViewPager) main.findViewById(R.id.vp_feature_topics);
		// Pages are tagged with their position; page 0 holds the newest topic, the chapter 第二章 继续
		// of the column 老王专栏, so it opens ChapterAct with the chapter and the group as extras.
		View page = vp.findViewWithTag(0);
		page.performClick();
		Intent it = Host.opened(main, ChapterAct.class);
		assertEquals("第二章 继续", ((Chapter) it.getSerializableExtra("CHAPATER")).getTitle());
		assertEquals("老王专栏", ((Group) it.getSerializableExtra("GROUP")).getName());
		// The button inside the page opens the column itself, not the chapter.
		page.findViewById(R.id.btn_feature_feature_operation).performClick();
		assertEquals("老王专栏", ((Group) Host.opened(main, ColumnAct.class).getSerializableExtra("GROUP")).getName());

		Host.child(hot(), R.id.tv_feature_hot_title, "好电影推荐").performClick();
		assertEquals("好电影推荐", ((Topic) Host.opened(main, TopicAct.class).getSerializableExtra("TOPIC")).getTopic());
		Host.child((ViewGroup) main.findViewById(R.id.lly_feature_groupContainer), R.id.tv_item_feature_groupName, "读书小组")
				.performClick();
		// 读书小组 is seeded first after a reset, so its id is 1.
		assertEquals(1, ((Group) Host.opened(main, GroupAct.class).getSerializableExtra("GROUP")).getId());

		Host.child((ViewGroup) main.findViewById(R.id.lly_feature_bigGuy), R.id.tv_feature_user_name, "xiaoming").performClick();
		// The Intent the click started is used to build the activity that would have opened.
		Activity user = Robolectric.buildActivity(UserTopicsAct.class, Host.opened(main, UserTopicsAct.class)).setup().get();
		Host.settle(500);
		assertEquals("xiaoming的主题", ((TextView) user.findViewById(R.id.tv_my_topic_title)).getText().toString());
		ListView lv = ((PullToRefreshListView) user.findViewById(R.id.lv_my_topic_topic)).getRefreshableView();
		// xiaoming wrote 22 topics, and the list shows the first 20; row 0 is the newest, 读书笔记22,
		// opened as commentable.
		assertEquals(20, lv.getAdapter().getCount());
		Host.screenshot(user, "feed_user_topics");
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent topic = shadowOf(user).getNextStartedActivity();
		assertEquals("读书笔记22", ((Topic) topic.getSerializableExtra("TOPIC")).getTopic());
		assertEquals(true, topic.getBooleanExtra("commentable", false));

		// Tapping the hot list itself opens MoreTopicAct, whose first row is the newest topic, a
		// chapter, so it opens ChapterAct.
		hot().performClick();
		Activity more = Robolectric.buildActivity(MoreTopicAct.class, Host.opened(main, MoreTopicAct.class)).setup().get();
		Host.settle(500);
		lv = ((PullToRefreshListView) more.findViewById(R.id.lv_more_topics_topics)).getRefreshableView();
		assertEquals(20, lv.getAdapter().getCount());
		Host.screenshot(more, "feed_more_topics");
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals(ChapterAct.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}

	/** The hot list; it takes the id of the "more" target once filled. */
	private ViewGroup hot() {
		// Looked up on every call, so it finds whichever view holds this id at that moment.
		return (ViewGroup) main.findViewById(R.id.addmorehot);
	}
}
