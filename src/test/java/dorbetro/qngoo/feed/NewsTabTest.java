/*
 * Tests MainAct's news tab against the seeded Server: paging the latest feed, the offline cache,
 * storing and subscribing from rows, my feed, opening rows' screens, blacklisting authors and
 * managing the blacklist screen. openNews must run after every Host.launch, because it captures
 * ptr and lv, which pullUp, row and the assertions then use. pickStyle switches the feed through
 * the styles popup. row finds a list row by its title text and gives null when none shows it.
 */
package dorbetro.qngoo.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dorbetro.qngoo.Host;
import dorbetro.qngoo.R;
import dorbetro.qngoo.activity.ChapterAct;
import dorbetro.qngoo.activity.ColumnAct;
import dorbetro.qngoo.activity.GroupAct;
import dorbetro.qngoo.activity.MainAct;
import dorbetro.qngoo.activity.NewsBlacklistAct;
import dorbetro.qngoo.activity.TopicAct;
import dorbetro.qngoo.bean.Group;
import dorbetro.qngoo.bean.Topic;
import dorbetro.qngoo.util.AppContext;
import dorbetro.qngoo.util.HttpUtil;
import dorbetro.qngoo.util.Util;
import server.Server;

/** F2-F6: the news tab, its rows' actions and the blacklist screen, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsTabTest {
	private MainAct main;
	private PullToRefreshListView ptr;
	private ListView lv;

	@Before
	public void seed() throws Exception {
		Feed.seed();
	}

	@Test
	public void latestPagesUpAndOfflineShowsTheCacheAndTheReason() throws Exception {
		main = Host.launch();
		openNews();
		// The first page shows 20 of the 25 seeded topics; a pull-up adds the other 5, ending with
		// the oldest, 读书笔记1, at index 24.
		assertEquals(20, lv.getAdapter().getCount());
		pullUp();
		assertEquals(25, lv.getAdapter().getCount());
		assertEquals("读书笔记1", ((Topic) lv.getAdapter().getItem(24)).getTopic());
		// Nothing is left to load, so the second pull-up only shows the no-more toast.
		pullUp();
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		// Picking my feed while signed out gives the not-signed-in toast.
		pickStyle(R.id.rbtn_news_style_feature);
		assertEquals("未登录！", ShadowToast.getTextOfLatestToast());

		Server.seed("zhang@feed.example", "common", "新小组", "刚发的话题");
		// The extra topic is seeded before the network goes away, so the relaunched tab must show
		// its cached 20 topics, which don't include it, and the refresh must fail with the
		// no-network toast and keep those 20.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		main = Host.launch();
		openNews();
		assertEquals(20, lv.getAdapter().getCount());
		assertEquals("第二章 继续", ((Topic) lv.getAdapter().getItem(0)).getTopic());
		Host.pull(ptr, false);
		Host.settle(300);
		assertEquals("没有可用的网络连接", ShadowToast.getTextOfLatestToast());
		assertEquals(20, lv.getAdapter().getCount());
	}

	@Test
	public void storeAndSubscribeFromRowsAndMyFeed() throws Exception {
		main = Host.launch();
		// Signing up and then in makes storing and subscribing act for this user.
		Host.signUp("读者", "reader@feed.example", "secret1");
		Host.signIn(main, "reader@feed.example", "secret1");
		openNews();
		View left = row("好电影推荐").findViewById(R.id.rel_topic_left);
		// The left area carries its row's Topic as its tag.
		Topic movie = (Topic) left.getTag();
		left.performClick();
		// the row is scrolled away and shows the next topic before the answer comes
		lv.getAdapter().getView(lv.getPositionForView(left) + 1, row("好电影推荐"), lv);
		// After the answer, the topic is stored on the owner, the left area is enabled again, and
		// the row now showing 好电影推荐 draws the stored icon.
		Host.settle(400);
		assertTrue(AppContext.getInstance().getOwner().topicBeenStored(movie.getId()));
		assertTrue(left.isEnabled());
		assertTrue(row("好电影推荐").findViewById(R.id.imgv_topic_left).isSelected());
		// A refresh brings the new store count of 1 from the server.
		Host.pull(ptr, false);
		Host.settle(500);
		assertEquals("1", text(row("好电影推荐"), R.id.tv_topic_num));
		// A second tap unstores it: the icon is no longer selected and the count is hidden.
		row("好电影推荐").findViewById(R.id.rel_topic_left).performClick();
		Host.settle(400);
		assertFalse(row("好电影推荐").findViewById(R.id.imgv_topic_left).isSelected());
		assertEquals(View.INVISIBLE, row("好电影推荐").findViewById(R.id.tv_topic_num).getVisibility());

		left = row("第一章 开始").findViewById(R.id.rel_topic_left);
		// On a story row, the left area opens the subscribe dialog instead of storing.
		left.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_subscribe_dialog_submit).performClick();
		Host.settle(400);
		assertTrue(left.isEnabled());
		assertTrue(left.findViewById(R.id.imgv_topic_left).isSelected());
		assertEquals("1", text(row("第一章 开始"), R.id.tv_topic_num));
		pickStyle(R.id.rbtn_news_style_feature);
		// My feed now holds the 2 chapters of the column just subscribed to.
		assertEquals(2, lv.getAdapter().getCount());
		Host.screenshot(main, "feed_news_mine");
		left = row("第二章 继续").findViewById(R.id.rel_topic_left);
		left.performClick();
		// After unsubscribing from my feed, the next refresh ends with the no-more toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_unsubscribe_submit).performClick();
		Host.settle(400);
		assertTrue(left.isEnabled());
		assertFalse(left.findViewById(R.id.imgv_topic_left).isSelected());
		Host.pull(ptr, false);
		Host.settle(400);
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());

		// back on the latest feed, the next page starts after the 20 topics it holds
		pickStyle(R.id.rbtn_news_style_last);
		pullUp();
		assertEquals(25, lv.getAdapter().getCount());
		// a refresh of the latest feed still running when my feed is picked leaves my feed as it was
		lv.setSelection(0);
		// The pull below starts without a settle, so its answer only comes after my feed has been
		// picked.
		Host.settle(50);
		Host.pull(ptr, false);
		pickStyle(R.id.rbtn_news_style_feature);
		assertEquals(2, lv.getAdapter().getCount());
	}

	@Test
	public void rowsOpenTheirScreensAndBlacklistTheirAuthors() throws Exception {
		main = Host.launch();
		openNews();
		Host.screenshot(main, "feed_news");
		View movie = row("好电影推荐");
		// A row's own click opens its topic, and its operation button opens its group.
		lv.performItemClick(movie, lv.getPositionForView(movie), 0);
		assertEquals("好电影推荐", ((Topic) Host.opened(main, TopicAct.class).getSerializableExtra("TOPIC")).getTopic());
		movie.findViewById(R.id.btn_topic_operation).performClick();
		assertEquals("电影小组", ((Group) Host.opened(main, GroupAct.class).getSerializableExtra("GROUP")).getName());
		View chapter = row("第一章 开始");
		// A story row opens ChapterAct on click and ColumnAct from its operation button.
		lv.performItemClick(chapter, lv.getPositionForView(chapter), 0);
		Host.opened(main, ChapterAct.class);
		chapter.findViewById(R.id.btn_topic_operation).performClick();
		Host.opened(main, ColumnAct.class);
		// a story row bound again to a common topic shows the store icon, not the subscribe one
		ImageView icon = (ImageView) lv.getAdapter().getView(2, chapter, lv).findViewById(R.id.imgv_topic_left);
		// Compared by the resource the drawable was made from.
		assertNotEquals(R.drawable.subscribed_column_bg, shadowOf(icon.getDrawable()).getCreatedFromResId());

		blacklist("好电影推荐");
		blacklist("第一章 开始");
		// The first page held 2 chapters by laowang, 好电影推荐 by zhang and 17 reading notes;
		// blacklisting both authors hides 3 rows, leaving 17, and a refresh keeps them hidden.
		assertEquals(17, lv.getAdapter().getCount());
		Host.pull(ptr, false);
		Host.settle(500);
		assertEquals(17, lv.getAdapter().getCount());
		assertNull(row("第二章 继续"));
		// the hidden topics still count in where the next page starts
		pullUp();
		// The first pull-up adds 读书笔记5..1 (17 + 5 = 22), and the second finds nothing more.
		pullUp();
		assertEquals(22, lv.getAdapter().getCount());
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());

		pickStyle(R.id.rbtn_news_style_hot);
		// Picking this entry opens NewsBlacklistAct, which lists the 2 blacklisted authors.
		Activity black = Robolectric.buildActivity(NewsBlacklistAct.class, Host.opened(main, NewsBlacklistAct.class)).setup().get();
		ListView users = ((PullToRefreshListView) black.findViewById(R.id.lv_blacklist_users)).getRefreshableView();
		assertEquals(2, users.getAdapter().getCount());
		Host.screenshot(black, "feed_blacklist");
		// Removing zhang leaves 1 entry, and after a refresh 好电影推荐 is back, giving 18 rows.
		Host.child(users, R.id.tv_blacklist_userName, "zhang").findViewById(R.id.tv_blacklist_remove).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_remove_user_submit).performClick();
		Host.settle(100);
		assertEquals(1, users.getAdapter().getCount());
		Host.pull(ptr, false);
		Host.settle(500);
		assertNotNull(row("好电影推荐"));
		assertEquals(18, lv.getAdapter().getCount());
		black.findViewById(R.id.btn_blacklist_clear).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_clear_blacklist_submit).performClick();
		assertEquals(0, users.getAdapter().getCount());
		// Clearing empties the list, and the stored news blacklist read through Util is then null.
		assertNull(Util.getNewsBlacklist(0));
	}

	@Test
	public void freshStoryRowShowsItsDownloadedPicture() throws Exception {
		// the rows are made afresh when the list first fills, after the tab started on an empty server
		Server.reset();
		main = Host.launch();
		Feed.seed();
		Host.signIn(main, "laowang@feed.example", "secret1");
		Bitmap pic = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		// laowang posts a story chapter with two pictures into group 3, the column 老王专栏, before
		// the news tab is opened.
		HttpUtil.createTopic(3, new Handler(), "第三章 插图", "第三章的正文内容", "story", false, new Bitmap[] {pic, pic});
		Host.settle(300);
		openNews();
		Host.pull(ptr, false);
		Host.settle(800);
		ImageView picture = (ImageView) row("第三章 插图").findViewById(R.id.imgv_news_pic);
		// The new row must show the downloaded picture once the refresh has had time to load it.
		assertNotNull(picture.getDrawable());
	}

	/**
	 * Clicks the tab, lets it load, then captures the list views the other helpers read.
	 */
	private void openNews() {
		main.findViewById(R.id.rbtn_main_news).performClick();
		Host.settle(200);
		ptr = (PullToRefreshListView) main.findViewById(R.id.lv_news_topics);
		lv = ptr.getRefreshableView();
	}

	/**
	 * Passing true to Host.pull loads the next page here, while false refreshes.
	 */
	private void pullUp() {
		Host.pull(ptr, true);
		Host.settle(500);
	}

	/**
	 * The choice is clicked in the latest popup window's content, the one the styles button just
	 * opened.
	 */
	private void pickStyle(int id) {
		main.findViewById(R.id.rel_news_styles).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		Host.settle(500);
	}

	/**
	 * Taps the row's blacklist button and confirms in the dialog it opens.
	 */
	private void blacklist(String title) {
		row(title).findViewById(R.id.btn_topic_blacklist).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_blacklist_submit).performClick();
		Host.settle(100);
	}

	private View row(String title) {
		return Host.child(lv, R.id.tv_topic_title, title);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
