/*
 * Exercises MainAct and the start screen against the test server. It covers the first start's
 * sensitive words and configured URLs, the update prompt, tab switching, the me tab's login and
 * senior states, and the Back sequence that hides input, warns and exits. It also covers restoring
 * from saved state in a fresh process, a second MainAct after the first is destroyed, and the room
 * tab's conversation screen. The server is reset before and after each test, screens are drawn to
 * PNG files as they are reached, and Host.settle waits let requests and posted work finish before
 * checks.
 */
package dorbetro.qngoo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.management.ManagementFactory;
import java.util.Arrays;

import javax.management.ObjectName;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import dorbetro.qngoo.Host;
import dorbetro.qngoo.R;
import dorbetro.qngoo.activity.ConversationAct;
import dorbetro.qngoo.activity.MainAct;
import dorbetro.qngoo.activity.ShowiActivity;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.fragment.FeatureFragment;
import dorbetro.qngoo.fragment.GroupsFragment;
import dorbetro.qngoo.fragment.LoginFg;
import dorbetro.qngoo.fragment.MeLoginedFg;
import dorbetro.qngoo.fragment.NewsFragment;
import dorbetro.qngoo.fragment.RoomFragment;
import dorbetro.qngoo.util.AppContext;
import dorbetro.qngoo.util.HttpUtil;
import dorbetro.qngoo.util.Util;
import server.Server;

/** Area S: the start, the update prompt, the tabs, Back, restore and the room tab, through MainAct. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActTest {

	/**
	 * The main URL the app is expected to take from the server's config; the static and avatar
	 * URLs checked below are built on it.
	 */
	static final String API = "http://apix.service.example/mutate";

	@Before
	public void setUp() throws Exception {
		Server.start();
		Server.reset();
	}

	@After
	public void tearDown() {
		// The server is reset after each test as well, not only before the next.
		Server.reset();
	}

	@Test
	public void startReachesMainWithConfigUrlsAndWords() throws Exception {
		// A first start with the server unreachable (every connection closed unanswered) has the bundled words.
		ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName("server:type=Server"), "accept",
				new Object[] {(HttpHandler) HttpExchange::close}, new String[] {Object.class.getName()});
		// Runs the start screen on its own; the long settle lets its attempts to reach the server
		// end before the words are read.
		Robolectric.buildActivity(ShowiActivity.class).setup();
		Host.settle(2500);
		// These are the bundled words, in this order.
		assertEquals(Arrays.asList("法轮", "枪支弹药", "fuck"), AppContext.getInstance().getSensitiveWords());
		MainAct main = Host.launch();
		// After Host.launch the URLs and the word list are the server's: the list now holds a word
		// the bundled one lacks.
		assertEquals(API, WEB.MAIN_URL);
		assertEquals(API + "/static", WEB.SOURCE_URL);
		assertTrue(AppContext.getInstance().getSensitiveWords().contains("赌博"));
		// The feature tab is the one shown first, and with no newer version there is no dialog.
		assertTrue(FeatureFragment.getInstance().getView().isShown());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void newerVersionPromptsAndOpensItsUrl() throws Exception {
		// A version of 9.9 counts as newer than the app's, so launching shows the update dialog
		// with the server's change log.
		Server.setLatestVersion("9.9");
		Host.launch();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("修复了一些问题", ((TextView) dialog.findViewById(R.id.tv_update_dialog_log)).getText().toString());
		shot(dialog.getWindow().getDecorView(), "s2_update_dialog");
		// Choosing update closes the dialog and starts a view of the apk's address.
		dialog.findViewById(R.id.btn_update_dialog_update).performClick();
		assertFalse(dialog.isShowing());
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.config.example/app/latest.apk", web.getDataString());
	}

	@Test
	public void tabsAndMeByLoginStateAndSeniorBackground() throws Exception {
		MainAct main = Host.launch();
		main.findViewById(R.id.rbtn_main_news).performClick();
		Host.settle(300);
		assertTrue(NewsFragment.getInstance().getView().isShown());
		assertFalse(FeatureFragment.getInstance().getView().isShown());
		Host.screenshot(main, "s3_news");
		main.findViewById(R.id.rbtn_main_group).performClick();
		Host.settle(300);
		assertTrue(GroupsFragment.getInstance().getView().isShown());
		Host.screenshot(main, "s3_groups");
		main.findViewById(R.id.rbtn_main_room).performClick();
		Host.settle(100);
		assertTrue(RoomFragment.getInstance().getView().isShown());
		main.findViewById(R.id.rbtn_main_me).performClick();
		Host.settle(100);
		// Signed out, the me tab shows the login fragment.
		assertTrue(LoginFg.getInstance().getView().isShown());
		Host.screenshot(main, "s3_me_login");

		Host.signUp("老李", "s3@x.example", "secret1");
		// The 30 coins and an account aged 15 days, given before signing in, are what applying for
		// senior needs here. The background stays the non-senior one until then.
		Server.giveCoins("s3@x.example", 30);
		Server.ageAccount("s3@x.example", 15);
		Host.signIn(main, "s3@x.example", "secret1");
		assertTrue(MeLoginedFg.getInstance().getView().isShown());
		assertEquals(R.drawable.me_ns_rbtn_bg, bgRes(main));
		HttpUtil.applySenior(new Handler(), 1);
		Host.settle(500);
		// The owner's info is reloaded so the app knows of the new status.
		HttpUtil.loadMeInfo(new Handler());
		Host.settle(500);
		// Leaving the me tab and coming back makes it pick its background again, now the senior
		// one.
		main.findViewById(R.id.rbtn_main_feature).performClick();
		main.findViewById(R.id.rbtn_main_me).performClick();
		Host.settle(100);
		assertEquals(R.drawable.me_s_rbtn_bg, bgRes(main));
		Host.screenshot(main, "s3_me_senior");
	}

	@Test
	public void backHidesInputThenWarnsThenSavesAndExits() throws Exception {
		MainAct main = Host.launch();
		Host.signUp("小王", "s4@x.example", "secret1");
		Host.signIn(main, "s4@x.example", "secret1");
		// Tapping the signature opens the bottom input.
		main.findViewById(R.id.tv_me_signature).performClick();
		View input = main.findViewById(R.id.rly_bottom_input_container);
		assertTrue(input.isShown());
		Host.settle(100);
		Host.screenshot(main, "s4_bottom_input");
		// The first Back only hides the input and shows no exit warning.
		main.onBackPressed();
		assertEquals(View.GONE, input.getVisibility());
		assertNotEquals("再摁一次退出应用", ShadowToast.getTextOfLatestToast());
		int toasts = ShadowToast.shownToastCount();
		// The second Back warns. Once 3 s have passed, the warning has lapsed, so the third Back
		// warns again, which makes two warnings since the count was taken.
		main.onBackPressed();
		assertEquals("再摁一次退出应用", ShadowToast.getTextOfLatestToast());
		Thread.sleep(3200); // past the 3 s: Back warns again
		main.onBackPressed();
		assertEquals(2, ShadowToast.shownToastCount() - toasts);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		Util.clearMeInfo(); // so what the next start finds is the exit's save
		// A Back within 3 s of a warning kills the process and logs out, and the owner is saved on
		// the way out.
		main.onBackPressed();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(AppContext.getInstance().isLogin());
		Thread.sleep(300); // Util.saveDataToFile writes on its own thread
		Util.restoreMeInfo();
		assertEquals("小王", AppContext.getInstance().getOwner().getName());
	}

	@Test
	public void restoreKeepsLoginAndPictureUrls() throws Exception {
		MainAct main = Host.launch();
		Host.signUp("小赵", "s5@x.example", "secret1");
		Host.signIn(main, "s5@x.example", "secret1");
		Bundle state = new Bundle();
		// The saved state is taken from the signed-in activity before the process is started anew.
		ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(main, state);
		// a new process: static state and the in-memory owner start afresh
		Host.newProcess();
		// Blanks the URLs, the login flag and the owner, so everything checked below must come
		// back by itself.
		WEB.resetUrls("", "");
		AppContext.getInstance().setLogin(false);
		AppContext.getInstance().getOwner().clearInfo();
		MainAct again = Robolectric.buildActivity(MainAct.class).setup(state).get();
		// The URLs and the login flag are checked before any settle, so setup itself restored them
		// from the saved state.
		assertEquals(API + "/static", WEB.SOURCE_URL);
		assertEquals(API + "/static/avatar", WEB.USER_AVATAR_URL);
		assertEquals(API, WEB.MAIN_URL);
		assertTrue(AppContext.getInstance().isLogin());
		Host.settle(300);
		assertTrue(MeLoginedFg.getInstance().getView().isShown());
		assertEquals("小赵", AppContext.getInstance().getOwner().getName());
		Host.screenshot(again, "s5_restored");
	}

	@Test
	public void laterMainGetsTabsOfItsOwn() throws Exception {
		Host.launch();
		Host.newProcess();
		// A first MainAct in the new process is built, settled and destroyed, so the tab fragments
		// have been attached to it once.
		ActivityController<MainAct> first = Robolectric.buildActivity(MainAct.class).setup();
		Host.settle(300);
		first.pause().stop().destroy();
		MainAct again = Robolectric.buildActivity(MainAct.class).setup().get();
		Host.settle(300);
		// The tab fragments are reached through getInstance, yet each view's context must be the
		// newer activity, so none keeps the destroyed one.
		for (Fragment tab : new Fragment[] {FeatureFragment.getInstance(), NewsFragment.getInstance(), GroupsFragment.getInstance(),
				RoomFragment.getInstance()}) {
			assertSame(again, tab.getView().getContext());
		}
		ListView rooms = ((PullToRefreshListView) again.findViewById(R.id.lv_room_conversation)).getRefreshableView();
		// The room tab lists ten conversations, header and footer excluded.
		assertEquals(10, rooms.getAdapter().getCount() - rooms.getHeaderViewsCount() - rooms.getFooterViewsCount());
	}

	@Test
	public void roomRowOpensConversationThatSendsAndShowsPanels() throws Exception {
		MainAct main = Host.launch();
		main.findViewById(R.id.rbtn_main_room).performClick();
		Host.settle(100);
		ListView rooms = ((PullToRefreshListView) main.findViewById(R.id.lv_room_conversation)).getRefreshableView();
		assertEquals(10, rooms.getAdapter().getCount() - rooms.getHeaderViewsCount() - rooms.getFooterViewsCount());
		Host.screenshot(main, "s6_room");
		int first = rooms.getHeaderViewsCount();
		// The click position is offset by the header count, so it hits the first conversation.
		rooms.performItemClick(rooms.getChildAt(first), first, first);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ConversationAct.class.getName(), open.getComponent().getClassName());
		ConversationAct chat = Robolectric.buildActivity(ConversationAct.class, open).setup().get();
		ListView msgs = ((PullToRefreshListView) chat.findViewById(R.id.lv_conversation_msg)).getRefreshableView();
		int before = msgs.getAdapter().getCount();
		TextView content = chat.findViewById(R.id.et_conversation_content);
		content.setText("你好");
		chat.findViewById(R.id.btn_conversation_send).performClick();
		// Sending adds one message to the list at once and empties the input.
		assertEquals(before + 1, msgs.getAdapter().getCount());
		assertEquals("", content.getText().toString());
		chat.findViewById(R.id.btn_conversation_motions).performClick();
		assertTrue(chat.findViewById(R.id.lly_conversation_motion).isShown());
		Host.settle(100);
		Host.screenshot(chat, "s6_conversation");
		chat.findViewById(R.id.btn_conversation_blacklist).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		Host.settle(100);
		shot(dialog.getWindow().getDecorView(), "s6_blacklist_dialog");
		// Confirming the blacklist dialog closes the conversation.
		dialog.findViewById(R.id.btn_add_to_blacklist_submit).performClick();
		assertTrue(chat.isFinishing());
	}

	static int bgRes(MainAct main) {
		// Gives the resource id the me button's background drawable was made from, so the senior
		// and non-senior backgrounds can be told apart.
		return shadowOf(main.findViewById(R.id.rbtn_main_me).getBackground()).getCreatedFromResId();
	}

	/** A dialog's own window, as Host.screenshot draws an activity's. */
	static void shot(View view, String name) throws Exception {
		// The bitmap takes the view's laid-out size, so the view must already have a width and
		// height; the file lands under target/screens.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
