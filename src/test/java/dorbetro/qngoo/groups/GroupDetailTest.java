/*
 * Drives the group detail screen end to end against the test server. Each test seeds a group,
 * signs in, builds GroupDetailAct with the server's copy of that group, then clicks through
 * joining, contributing, subscribing or editing. It checks both the toasts and the group as the
 * server now holds it. The helpers detail, editor and contribute wrap the steps that open screens
 * and answer dialogs, and every request is followed by Host.settle before its result is read.
 * Server.start and Server.reset run before each test, so member counts and wealth start from what
 * that test seeds.
 */
package dorbetro.qngoo.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dorbetro.qngoo.Host;
import dorbetro.qngoo.R;
import dorbetro.qngoo.activity.EditGroupInfoAct;
import dorbetro.qngoo.activity.GroupDetailAct;
import dorbetro.qngoo.activity.GroupWealthHistory;
import dorbetro.qngoo.activity.MainAct;
import dorbetro.qngoo.util.HttpUtil;
import server.Server;

/** G5: a group's details: join and exit, subscribe and unsubscribe, coins, the wealth ledger, the creator's edits. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupDetailTest {

	/**
	 * The account every test but the creator's signs in as; Screens.signedIn makes it, and the
	 * coins given below are credited to it.
	 */
	static final String ME = "xiaohong@detail.example";

	@Before
	public void fresh() throws Exception {
		Server.start();
		Server.reset();
	}

	@Test
	public void aMemberJoinsContributesReadsTheLedgerAndExits() throws Exception {
		Server.seed("laoli@detail.example", "common", "摄影小组");
		MainAct main = Screens.signedIn(ME);
		Server.giveCoins(ME, 15);
		GroupDetailAct act = detail(main, "摄影小组");
		// The creator is shown by the part of the seeding email before the @.
		assertEquals("laoli", text(act, R.id.tv_group_detail_builder));
		assertEquals("摄影小组的简介", text(act, R.id.tv_group_detail_desc));
		// Only the creator may edit.
		assertEquals(View.INVISIBLE, act.findViewById(R.id.btn_group_detail_update).getVisibility());
		assertFalse(act.findViewById(R.id.lly_group_detail_desc).isEnabled());

		act.findViewById(R.id.btn_group_detail_join).performClick();
		Host.settle(400);
		assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
		// Read back from the server by a search, so this checks that the join was stored and not
		// only shown.
		assertEquals(1, Screens.group("摄影小组").getMemberAmount());
		assertEquals(View.VISIBLE, act.findViewById(R.id.btn_group_detail_exit).getVisibility());

		// The 15 coins cover one 10-coin gift; the 5 left make the second attempt fail with the
		// shortage toast, so the wealth stays 10.
		assertEquals("贡献成功", contribute(act));
		assertEquals("10", text(act, R.id.tv_group_detail_wealth));
		assertEquals("金币不足", contribute(act));
		Host.screenshot(act, "g-detail");

		Server.giveCoins(ME, 21);
		// With 21 more coins, 21 contributions made straight through HttpUtil add ledger entries
		// the open detail screen never reloads, giving 22 entries in all.
		for (int i = 0; i < 21; i++) {
			HttpUtil.contributionToGroup(Screens.group("摄影小组").getId(), new Handler(), 1);
			Host.settle(100);
		}
		act.findViewById(R.id.linl_group_detail_wealth).performClick();
		GroupWealthHistory history = Screens.open(act, GroupWealthHistory.class);
		// The count shows the wealth the page last loaded (10), not the group it was opened with (0).
		assertEquals("10", text(history, R.id.tv_group_wealth_history_count));
		PullToRefreshListView orders = (PullToRefreshListView) history.findViewById(R.id.lv_group_wealth_history_orders);
		ListView lv = orders.getRefreshableView();
		// The first page holds 20 entries.
		assertEquals(20, Screens.rows(lv));
		Host.screenshot(history, "g-wealth-history");
		// Pulling from the end loads the next page: 20 + 2 = 22.
		Host.pull(orders, true);
		Host.settle(500);
		assertEquals(22, Screens.rows(lv));
		// The view for row 21 is asked of the adapter directly, since that row need not be laid
		// out. Being the last row, it is the earliest entry, the 10-coin gift, so the ledger lists
		// newest first.
		assertEquals("+10", ((TextView) lv.getAdapter().getView(21, null, lv).findViewById(R.id.tv_item_leave_history_count)).getText().toString());

		// Exiting reverses the join: the member count returns to 0 and the join button comes back.
		act.findViewById(R.id.btn_group_detail_exit).performClick();
		Host.settle(400);
		assertEquals("已退出", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Screens.group("摄影小组").getMemberAmount());
		assertEquals(View.VISIBLE, act.findViewById(R.id.btn_group_detail_join).getVisibility());
	}

	@Test
	public void aReaderSubscribesToAColumnAndUnsubscribes() throws Exception {
		Server.seed("laowang@detail.example", "story", "老王专辑", "第一章");
		MainAct main = Screens.signedIn(ME);
		GroupDetailAct act = detail(main, "老王专辑");
		Button join = act.findViewById(R.id.btn_group_detail_join);
		// For a story-type group the join button offers a subscription and opens a confirming
		// dialog instead of joining at once.
		assertEquals("订阅专辑", join.getText().toString());
		Host.screenshot(act, "g-detail-column");
		join.performClick();
		Screens.dialogClick(R.id.btn_subscribe_dialog_submit);
		Host.settle(400);
		assertEquals("订阅成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Screens.group("老王专辑").getMemberAmount());
		act.findViewById(R.id.btn_group_detail_exit).performClick();
		// Unsubscribing also goes through its own confirming dialog.
		Screens.dialogClick(R.id.btn_unsubscribe_submit);
		Host.settle(400);
		assertEquals("已退订", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Screens.group("老王专辑").getMemberAmount());
	}

	@Test
	public void theCreatorEditsTheDescriptionAndTheIcon() throws Exception {
		Server.seed("laoli@detail.example", "common", "摄影小组");
		// Signed in with the seeding email, the viewer is the creator, so the update button is
		// visible.
		MainAct main = Screens.signedIn("laoli@detail.example");
		GroupDetailAct act = detail(main, "摄影小组");
		View update = act.findViewById(R.id.btn_group_detail_update);
		assertEquals(View.VISIBLE, update.getVisibility());

		EditGroupInfoAct edit = editor(act);
		// Too short for the 5 to 200 character rule, so the editor refuses it and stays open.
		Screens.type(edit, R.id.et_edit_group_info_content, " 短 ");
		edit.findViewById(R.id.btn_edit_group_info_continue).performClick();
		assertEquals("简介内容介于5到200字之间", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		// Ten characters is long enough, but the text holds a word from the sensitive-word list.
		Screens.type(edit, R.id.et_edit_group_info_content, "欢迎来这里赌博的朋友");
		Host.screenshot(edit, "g-edit-group-info");
		edit.findViewById(R.id.btn_edit_group_info_continue).performClick();
		// The editor's result is handed back by hand, which puts the new text on the detail screen
		// before anything is sent.
		Screens.back(act, edit);
		assertEquals("欢迎来这里赌博的朋友", text(act, R.id.tv_group_detail_desc));
		// Sending is checked against the sensitive words: a dialog names the matched word, and the
		// update button stays enabled for another try.
		update.performClick();
		assertEquals("赌博", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_sensitive_words_words)).getText().toString());
		assertTrue(update.isEnabled());

		edit = editor(act);
		// The ampersand, equals sign and percent sign would break a form or query string if sent
		// raw; the exact text read back from the server below shows they arrive intact.
		Screens.type(edit, R.id.et_edit_group_info_content, "爱拍照的人都来吧&type=100%");
		edit.findViewById(R.id.btn_edit_group_info_continue).performClick();
		Screens.back(act, edit);
		ImageView icon = act.findViewById(R.id.imgv_group_detail_groupIcon);
		// Answers the icon's picker with a 94 by 94 red picture, so the update sends both the
		// description and the icon.
		Screens.pickPicture(act, icon, Color.RED, 94, 94);
		update.performClick();
		Host.settle(800);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("爱拍照的人都来吧&type=100%", Screens.group("摄影小组").getDesc());
		assertTrue(Screens.shows(icon, Color.RED));

		// A second new icon: the reload shows it, not the one cached for the first.
		Screens.pickPicture(act, icon, Color.GREEN, 94, 94);
		update.performClick();
		Host.settle(800);
		// The server's stored icon for this group's id is green, so the second upload replaced the
		// first.
		assertTrue(Screens.near(Screens.picture("/icon/" + Screens.group("摄影小组").getId() + ".jpg"), Color.GREEN));
		assertTrue(Screens.shows(icon, Color.GREEN));
		Host.screenshot(act, "g-detail-creator");
	}

	private static GroupDetailAct detail(MainAct main, String name) throws Exception {
		// The group put in the GROUP extra is fetched from the server now, so the screen starts
		// from its current members and wealth; the settle lets the screen's own loading finish.
		GroupDetailAct act = Robolectric.buildActivity(GroupDetailAct.class,
				new Intent(main, GroupDetailAct.class).putExtra("GROUP", Screens.group(name))).setup().get();
		Host.settle(400);
		return act;
	}

	private static EditGroupInfoAct editor(GroupDetailAct act) {
		// Tapping the description area opens the editor, which must be the next screen the detail
		// screen asked for.
		act.findViewById(R.id.lly_group_detail_desc).performClick();
		return Screens.open(act, EditGroupInfoAct.class);
	}

	/** Gives 10 coins through the contribution dialog and returns the toast. */
	private static String contribute(GroupDetailAct act) {
		act.findViewById(R.id.btn_group_detail_contribution).performClick();
		// The 10-coin option must be chosen before the confirm button is pressed.
		Screens.dialogClick(R.id.rbtn_group_wealth_contribution10);
		Screens.dialogClick(R.id.btn_group_wealth_contribution_sure);
		Host.settle(500);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}
}
