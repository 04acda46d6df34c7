/*
 * Drives the profile's leaf and coin histories, the senior upgrade, account editing and settings
 * through Robolectric, and checks each screen against what the test server then holds. Every test
 * starts from a reset server and one freshly signed-up account, made in launch. Grants, account
 * age and other accounts are set up on the server before signing in, so the first screen load
 * already sees them. Amounts and toasts are read only after Host.settle gives pending requests
 * time to answer, and server state is read back through Steps.owner.
 */
package dorbetro.qngoo.account;

import static dorbetro.qngoo.Host.dialogClick;
import static dorbetro.qngoo.Host.text;
import static dorbetro.qngoo.Host.type;
import static dorbetro.qngoo.account.Steps.owner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dorbetro.qngoo.Host;
import dorbetro.qngoo.R;
import dorbetro.qngoo.activity.ApplySeniorAct;
import dorbetro.qngoo.activity.EditUserInfoAct;
import dorbetro.qngoo.activity.GoldHistoryAct;
import dorbetro.qngoo.activity.LeaveHistoryActivity;
import dorbetro.qngoo.activity.MainAct;
import dorbetro.qngoo.activity.SettingAct;
import dorbetro.qngoo.activity.WebViewAct;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.util.AppContext;
import server.Server;

/** A9-A13: the leaf and coin histories (paging, conversion, charge), editing the account, applying for senior, settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeScreensTest {

	/**
	 * The main screen launched for each test; every screen under test is reached by clicking from
	 * it.
	 */
	MainAct main;

	@Before
	public void launch() throws Exception {
		// Reset runs before launch so the new screen and the sign-up see an empty server, and
		// every test starts from the same balances.
		Server.reset();
		main = Host.launch();
		Host.signUp("小明", "ming@x.com", "secret1");
	}

	/** The amount shown on a row the list shows (0 the first, -1 the last). */
	static String amount(ListView rows, int child) {
		// A negative child counts back from the last laid-out row, so -1 gives getChildCount() -
		// 1. getChildAt only sees rows currently on screen, which is why callers scroll with
		// setSelection and settle before reading a row.
		View row = rows.getChildAt(child < 0 ? rows.getChildCount() + child : child);
		return ((TextView) row.findViewById(R.id.tv_item_leave_history_count)).getText().toString();
	}

	/** Opens a history from the profile: its balance, the first page, then the rest pulled up at the end. */
	<T extends Activity> T history(int entry, Class<T> screen, int countId, int listId, String balance, int rowCount) throws Exception {
		// The balance must be the sum of all grants, for example 1 + 2 + … + 24 = 300 leaves in
		// the leaf test.
		main.findViewById(entry).performClick();
		T act = Host.next(main, screen);
		PullToRefreshListView list = act.findViewById(listId);
		ListView rows = list.getRefreshableView();
		assertEquals(balance, text(act, countId));
		// Only a first page of 20 rows loads at first, and grants are listed newest first, so row
		// 0 holds the last grant, +rowCount.
		assertEquals(20, rows.getCount());
		assertEquals("+" + rowCount, amount(rows, 0));
		Host.screenshot(act, "account-" + screen.getSimpleName());
		// Pulling up at the end loads the remaining rows, so the list then holds every grant, with
		// the oldest, +1, at the bottom.
		Host.pull(list, true);
		Host.settle(600);
		assertEquals(rowCount, rows.getCount());
		rows.setSelection(rowCount - 1);
		Host.settle(50);
		assertEquals("+1", amount(rows, -1));
		return act;
	}

	@Test
	public void leavesHistoryPagesAndConvertsToCoins() throws Exception {
		// Twenty-four grants of 1 to 24 leaves make 300 leaves and four more rows than the first
		// page holds.
		for (int i = 1; i <= 24; i++) {
			Server.giveLeaves("ming@x.com", i);
		}
		Host.signIn(main, "ming@x.com", "secret1");
		LeaveHistoryActivity act = history(R.id.lly_me_leaveContainer, LeaveHistoryActivity.class, R.id.tv_leave_history_count,
				R.id.lv_leave_history_orders, "300", 24);
		// Converting spends the whole 300-leaf balance for 30 coins, ten leaves a coin, and
		// reloads the first page, whose newest row is now the -300 spend.
		act.findViewById(R.id.btn_leave_history_convert).performClick();
		dialogClick(R.id.btn_leave_ex_convert);
		Host.settle(800);
		assertEquals("兑换成功，获得30个金币", ShadowToast.getTextOfLatestToast());
		ListView rows = ((PullToRefreshListView) act.findViewById(R.id.lv_leave_history_orders)).getRefreshableView();
		// The list was left scrolled to its end, so it is scrolled back to the top before row 0 is
		// read.
		rows.setSelection(0);
		Host.settle(50);
		assertEquals(20, rows.getCount());
		assertEquals("-300", amount(rows, 0));
		// The account starts with no coins (the coin test's balance is exactly 1 + … + 22 = 253),
		// so all 30 come from the conversion.
		assertEquals(30, owner().getInt("Coin"));
		// A second conversion with a 0-leaf balance is refused with the fewer-than-10 message.
		act.findViewById(R.id.btn_leave_history_convert).performClick();
		dialogClick(R.id.btn_leave_ex_convert);
		Host.settle(600);
		assertEquals("叶子不足10片，无法兑换", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void coinHistoryPagesAndChargeOpensPayPage() throws Exception {
		// Grants of 1 to 22 coins give the 253 balance and the 22 rows checked below.
		for (int i = 1; i <= 22; i++) {
			Server.giveCoins("ming@x.com", i);
		}
		Host.signIn(main, "ming@x.com", "secret1");
		GoldHistoryAct act = history(R.id.lly_me_goldContainer, GoldHistoryAct.class, R.id.tv_gold_history_count,
				R.id.lv_gold_history_orders, "253", 22);
		act.findViewById(R.id.btn_gold_history_charge).performClick();
		// Charging hands a VIEW intent to the outside, with the account's email in its data,
		// instead of opening a screen of the app.
		Intent pay = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pay.getAction());
		assertEquals("http://pay.service.example/recharge?email=ming@x.com", pay.getDataString());
	}

	/**
	 * Opens the senior application screen from the profile and returns the activity it started.
	 */
	ApplySeniorAct openApply() {
		main.findViewById(R.id.lly_me_applySenior).performClick();
		return Host.next(main, ApplySeniorAct.class);
	}

	/**
	 * Returns the drawable resource the eligibility icon was built from, so the test can tell
	 * R.drawable.ok from R.drawable.no without comparing pixels.
	 */
	static int eligibility(Activity act) {
		return shadowOf(((ImageView) act.findViewById(R.id.imgv_apply_senior_enough14Days)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void applySeniorChecksEligibilityThenUpgrades() throws Exception {
		Host.signIn(main, "ming@x.com", "secret1");
		ApplySeniorAct act = openApply();
		// A fresh account fails the age check, so its icon is no and the duration rows are
		// disabled.
		assertEquals(R.drawable.no, eligibility(act));
		assertFalse(act.findViewById(R.id.rly_apply_senior_month).isEnabled());
		// The screen is finished and opened again after the server changes, so the new screen
		// loads the new age and balance.
		act.finish();

		// Fifteen days of age passes the check; 100 coins are too few for a year but enough for a
		// season.
		Server.ageAccount("ming@x.com", 15);
		Server.giveCoins("ming@x.com", 100);
		act = openApply();
		assertEquals(R.drawable.ok, eligibility(act));
		assertTrue(act.findViewById(R.id.rly_apply_senior_year).isEnabled());
		View badge = act.findViewById(R.id.imgv_apply_serior_userType);
		assertEquals(View.INVISIBLE, badge.getVisibility());
		// A year costs 300 coins, so with 100 the upgrade is refused and the badge stays hidden.
		act.findViewById(R.id.rly_apply_senior_year).performClick();
		dialogClick(R.id.btn_apply_senior_dialog_submit);
		Host.settle(600);
		assertEquals("金币不足，需要300个", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, badge.getVisibility());

		// The season succeeds: the badge shows, the cached owner becomes senior, and the server
		// balance falls from 100 to 20, so a season costs 80 coins.
		act.findViewById(R.id.rly_apply_senoir_season).performClick();
		dialogClick(R.id.btn_apply_senior_dialog_submit);
		Host.settle(800);
		assertEquals("已成为资深会员", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("senior", AppContext.getInstance().getOwner().getType());
		assertEquals(20, owner().getInt("Coin"));
		Host.screenshot(act, "account-senior");
	}

	@Test
	public void editInfoChecksFieldsThenSaves() throws Exception {
		// A second account takes the nickname that the last bad case asks for, so the server
		// reports that name as taken.
		Host.signUp("阿强", "qiang@x.com", "secret1");
		Host.signIn(main, "ming@x.com", "secret1");
		main.findViewById(R.id.rly_me_edit).performClick();
		EditUserInfoAct edit = Host.next(main, EditUserInfoAct.class);
		Host.screenshot(edit, "account-edit");
		// Each row holds name, password, repeated password, signature and the toast expected. fill
		// ignores the fifth entry, and every row rewrites all four fields, so one case cannot leak
		// into the next.
		String[][] bad = {{"", "", "", "", "无效内容！"}, {"明", "", "", "", "名字格式不合，请重新输入"},
				{"", "12345", "12345", "", "密码长度不对，请重新输入"}, {"", "newpass1", "newpass2", "", "两次输入的密码不一致"},
				{"阿强", "", "", "", "该昵称已被使用"}};
		for (String[] b : bad) {
			fill(edit, b);
			edit.findViewById(R.id.btn_edit_info_edit).performClick();
			Host.settle(500);
			assertEquals(b[4], ShadowToast.getTextOfLatestToast());
			// A refused edit must leave the screen open.
			assertFalse(edit.isFinishing());
		}
		// A name containing a sensitive word stops at a dialog naming the word found, and the
		// dialog is dismissed before the valid edit.
		fill(edit, new String[] {"赌博王", "", "", ""});
		edit.findViewById(R.id.btn_edit_info_edit).performClick();
		assertEquals("赌博", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_sensitive_words_words)).getText().toString());
		dialogClick(R.id.btn_sensitive_words_commit);

		// A valid edit saves name, password and signature, finishes the screen and updates the
		// server record.
		fill(edit, new String[] {"明哥", "newpass1", "newpass1", "新的签名"});
		edit.findViewById(R.id.btn_edit_info_edit).performClick();
		Host.settle(600);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		JSONObject owner = owner();
		assertEquals("明哥", owner.getString("UserName"));
		assertEquals("新的签名", owner.getString("Signature"));
		// Switching tabs away and back makes the profile reload, so it shows the new name.
		main.findViewById(R.id.rbtn_main_feature).performClick();
		main.findViewById(R.id.rbtn_main_me).performClick();
		Host.settle(800);
		assertEquals("明哥", text(main, R.id.tv_me_name));
		// Signing in from another device with the new password checks that the password change
		// reached the server.
		Host.otherDevice("ming@x.com", "newpass1");
	}

	static void fill(EditUserInfoAct edit, String[] v) {
		// v must hold at least four entries, typed into these fields in this order.
		int[] ids = {R.id.et_edit_info_name, R.id.et_edit_info_password, R.id.et_edit_info_password2, R.id.et_edit_info_signature};
		for (int i = 0; i < ids.length; i++) {
			type(edit, ids[i], v[i]);
		}
	}

	@Test
	public void settingsPagesLinksVersionAndCache() throws Exception {
		Host.signIn(main, "ming@x.com", "secret1");
		main.findViewById(R.id.btn_me_setting).performClick();
		SettingAct set = Host.next(main, SettingAct.class);
		assertEquals("v1.0", text(set, R.id.tx_setting_version));
		Host.screenshot(set, "account-settings");

		// Both pages open in the app's web screen; its title and loaded URL are checked, and its
		// return button must finish it.
		int[] pages = {R.id.rly_setting_ruleAndUnclose, R.id.rlayo_settting_aboutApp};
		String[][] shown = {{"社区规范和帐号解封", WEB.RULES_AND_UNFROZEN_URL}, {"关于我们", WEB.ABOUT_US_URL}};
		for (int i = 0; i < pages.length; i++) {
			set.findViewById(pages[i]).performClick();
			WebViewAct web = Host.next(set, WebViewAct.class);
			assertEquals(shown[i][0], text(web, R.id.tv_web_layout_title));
			assertEquals(shown[i][1], shadowOf((WebView) web.findViewById(R.id.wv_web_layout_wv)).getLastLoadedUrl());
			web.findViewById(R.id.btn_web_layout_return).performClick();
			assertTrue(web.isFinishing());
		}
		// These four rows leave the app with a VIEW intent. The intent is read from the
		// application's shadow rather than the screen's, since that is where the test finds it.
		int[] links = {R.id.lly_setting_sina, R.id.lly_setting_wechat, R.id.lly_setting_loft, R.id.rlay_settting_version};
		String[] urls = {WEB.FOLLOW_SINA_WEIBO, WEB.FOLLOW_WECHAT, WEB.FOLLOW_LOFTERL, WEB.OFFICIAL_HOST_URL};
		for (int i = 0; i < links.length; i++) {
			set.findViewById(links[i]).performClick();
			Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(urls[i], browser.getDataString());
		}
		// Feedback is only clicked; nothing it opens is checked.
		set.findViewById(R.id.rlayo_setting_feedback).performClick();

		// A 1024-byte file in the cache directory gives the clearing something to delete.
		File cached = new File(set.getCacheDir(), "cached.jpg");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[1024]);
		}
		set.findViewById(R.id.rlayo_clearCache).performClick();
		assertEquals("将清空应用内的缓存,该项操作在应用重启后生效",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_clear_cache_tip)).getText().toString());
		// Confirming shows the progress bar at once. The toast and the deletion come only after
		// about two seconds, which is why the test settles for 2100 ms.
		dialogClick(R.id.btn_logout_submit);
		assertEquals(View.VISIBLE, set.findViewById(R.id.pgb_setting_clearPgb).getVisibility());
		Host.settle(2100);
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());
		// the login is no cache: the next start finds it
		AppContext.getInstance().setLogin(false);
		// Dropping the in-memory login and relaunching shows that the stored login survived the
		// cache clear.
		AppContext.getInstance().getOwner().clearInfo();
		Host.launch();
		assertTrue(AppContext.getInstance().isLogin());
		assertEquals("小明", AppContext.getInstance().getOwner().getName());
	}
}
