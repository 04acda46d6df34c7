/*
 * Tests group creation from the groups tab through CreateGroupAct and its two steps, signed in as
 * ME on a reset Server. Step one checks the name; step two takes the icon and the description and
 * creates the group, and Screens.back passes each finished step's result back so the chain of
 * screens closes. Coins come from Server.giveCoins and must be reloaded into the owner with
 * Screens.reloadOwner before the app sees them. Column, private and hentai kinds are refused until
 * Screens.senior makes the user senior.
 */
package dorbetro.qngoo.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dorbetro.qngoo.Host;
import dorbetro.qngoo.R;
import dorbetro.qngoo.activity.CreateColumnGroup1Act;
import dorbetro.qngoo.activity.CreateColumnGroup2Act;
import dorbetro.qngoo.activity.CreateDiscussGroup1Act;
import dorbetro.qngoo.activity.CreateDiscussGroup2Act;
import dorbetro.qngoo.activity.CreateGroupAct;
import dorbetro.qngoo.activity.MainAct;
import dorbetro.qngoo.bean.Group;
import dorbetro.qngoo.util.AppContext;
import server.Server;

/** G2, G3: creating a discussion group and a column through the chooser and both steps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateGroupTest {

	/**
	 * Its name part, zhang, is the creator name the checks expect.
	 */
	static final String ME = "zhang@create.example";

	@Before
	public void fresh() throws Exception {
		Server.start();
		Server.reset();
	}

	@Test
	public void createsADiscussionGroupWithItsIconFromTheGroupsTab() throws Exception {
		MainAct main = Screens.signedIn(ME);
		// 15 coins, reloaded so the app's owner holds them; the second test shows step one
		// refusing without coins.
		Server.giveCoins(ME, 15);
		Screens.reloadOwner();
		main.findViewById(R.id.rbtn_main_group).performClick();
		Host.settle(100);
		main.findViewById(R.id.btn_groups_createGroup).performClick();
		CreateGroupAct chooser = Screens.open(main, CreateGroupAct.class);
		Host.screenshot(chooser, "g-create-chooser");
		chooser.findViewById(R.id.lly_create_group_common).performClick();
		CreateDiscussGroup1Act step1 = Screens.open(chooser, CreateDiscussGroup1Act.class);
		Screens.type(step1, R.id.et_create_discuss_group1_groupName, "读书会");
		Host.screenshot(step1, "g-create-discuss1");
		step1.findViewById(R.id.btn_create_discuss_group1_submit).performClick();
		Host.settle(500);
		// The name check passes, and step one goes on to step two.
		assertEquals("名称可用", ShadowToast.getTextOfLatestToast());

		CreateDiscussGroup2Act step2 = Screens.open(step1, CreateDiscussGroup2Act.class);
		Screens.pickPicture(step2, step2.findViewById(R.id.imgv_create_discuss_group2_groupIcon), Color.RED, 94, 94);
		// The &, = and % characters check that the description reaches the server unchanged.
		Screens.type(step2, R.id.et_create_discuss_group2_desc, "每周一起读一本书&写=100%心得");
		Host.screenshot(step2, "g-create-discuss2");
		step2.findViewById(R.id.btn_create_discuss_group2_submit).performClick();
		Host.settle(600);
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		assertTrue(step2.isFinishing());
		// Each finished step hands its result back, which closes the screen below it, down to the
		// chooser.
		Screens.back(step1, step2);
		assertTrue(step1.isFinishing());
		Screens.back(chooser, step1);
		assertTrue(chooser.isFinishing());

		Group g = Screens.group("读书会");
		assertEquals("common", g.getType());
		assertEquals("每周一起读一本书&写=100%心得", g.getDesc());
		assertEquals("zhang", g.getCreator().getName());
		// The picked icon is stored as <id>.jpg.
		assertTrue(Screens.near(Screens.picture("/icon/" + g.getId() + ".jpg"), Color.RED));
		Screens.reloadOwner();
		// 15 coins before and 5 after, so creating a group took 10.
		assertEquals(5, AppContext.getInstance().getOwner().getCoin());
	}

	@Test
	public void stepsCheckCoinsNameAndDescription() throws Exception {
		// An existing group with this name makes the duplicate-name refusal possible.
		Server.seed("laowang@create.example", "common", "老王小组");
		MainAct main = Screens.signedIn(ME);
		main.findViewById(R.id.rbtn_main_group).performClick();
		main.findViewById(R.id.btn_groups_createGroup).performClick();
		CreateGroupAct chooser = Screens.open(main, CreateGroupAct.class);
		chooser.findViewById(R.id.lly_create_group_common).performClick();
		CreateDiscussGroup1Act step1 = Screens.open(chooser, CreateDiscussGroup1Act.class);
		// Tried before any coins are given, so only the coin check can answer.
		assertEquals("果币不足", name(step1, "读书会"));
		Server.giveCoins(ME, 15);
		Screens.reloadOwner();
		// Spaces count as empty, and a 1-character name falls below the 2 to 16 range.
		assertEquals("内容不能为空！", name(step1, "  "));
		assertEquals("小组名长度应介于2至16之间", name(step1, "书"));
		ShadowToast.reset();
		// Toasts are reset first, so null here means a sensitive word opened a dialog instead of a
		// toast.
		assertEquals(null, name(step1, "赌博小组"));
		assertEquals("赌博", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_sensitive_words_words)).getText().toString());
		// The server's refusal is shown as it words it, and the next step stays closed.
		assertEquals("该名称已被使用", name(step1, "老王小组"));
		// No next screen was started after the refusal.
		assertNull(Screens.next(step1));

		name(step1, "读书会");
		CreateDiscussGroup2Act step2 = Screens.open(step1, CreateDiscussGroup2Act.class);
		// 3 characters falls below the 5 to 200 range, and the submit button stays enabled
		// afterwards.
		assertEquals("简介内容介于5到200字之间", desc(step2, "太短了"));
		assertTrue(step2.findViewById(R.id.btn_create_discuss_group2_submit).isEnabled());
		desc(step2, "这里可以赌博吗");
		assertEquals("赌博", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_sensitive_words_words)).getText().toString());
		assertTrue(step2.findViewById(R.id.btn_create_discuss_group2_submit).isEnabled());
		// Neither refused description created the group.
		assertNull(Screens.group("读书会"));
	}

	@Test
	public void seniorKindsAreGatedAndASeniorCreatesAColumnWithItsCover() throws Exception {
		MainAct main = Screens.signedIn(ME);
		Server.giveCoins(ME, 15);
		Screens.reloadOwner();
		main.findViewById(R.id.rbtn_main_group).performClick();
		main.findViewById(R.id.btn_groups_createGroup).performClick();
		CreateGroupAct chooser = Screens.open(main, CreateGroupAct.class);
		for (int kind : new int[] {R.id.lly_create_group_column, R.id.lly_create_group_private, R.id.lly_create_group_hentai}) {
			// Dialogs are reset so the latest dialog belongs to this click: no screen opens, only
			// the dialog offering to apply.
			ShadowDialog.reset();
			chooser.findViewById(kind).performClick();
			assertNull(Screens.next(chooser));
			assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_not_senior_apply));
		}

		// Once ME is senior with 15 coins, the column kind opens its steps.
		Screens.senior(ME, 15);
		chooser.findViewById(R.id.lly_create_group_column).performClick();
		CreateColumnGroup1Act step1 = Screens.open(chooser, CreateColumnGroup1Act.class);
		Screens.type(step1, R.id.et_create_column_group1_groupName, "夜读专辑");
		Host.screenshot(step1, "g-create-column1");
		step1.findViewById(R.id.btn_create_column_group1_submit).performClick();
		Host.settle(500);
		CreateColumnGroup2Act step2 = Screens.open(step1, CreateColumnGroup2Act.class);
		Screens.pickPicture(step2, step2.findViewById(R.id.imgv_create_column_group2_groupIcon), Color.BLUE, 640, 440);
		Screens.type(step2, R.id.et_create_column_group2_desc, "每晚更新一章");
		Host.screenshot(step2, "g-create-column2");
		step2.findViewById(R.id.btn_create_column_group2_submit).performClick();
		Host.settle(600);
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		Screens.back(step1, step2);
		Screens.back(chooser, step1);
		assertTrue(chooser.isFinishing());

		Group g = Screens.group("夜读专辑");
		assertEquals("story", g.getType());
		assertTrue(Screens.near(Screens.picture("/icon/" + g.getId() + "_cover.jpg"), Color.BLUE));
		// The one picture becomes both the column's cover, <id>_cover.jpg, and its icon, <id>.jpg.
		assertTrue(Screens.near(Screens.picture("/icon/" + g.getId() + ".jpg"), Color.BLUE));
	}

	/** Types a name into step one, submits it and gives the toast shown. */
	private static String name(Activity step1, String name) {
		Screens.type(step1, R.id.et_create_discuss_group1_groupName, name);
		step1.findViewById(R.id.btn_create_discuss_group1_submit).performClick();
		Host.settle(400);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String desc(Activity step2, String desc) {
		// Toasts are reset first, so a null result means no toast was shown.
		ShadowToast.reset();
		Screens.type(step2, R.id.et_create_discuss_group2_desc, desc);
		step2.findViewById(R.id.btn_create_discuss_group2_submit).performClick();
		Host.settle(100);
		return ShadowToast.getTextOfLatestToast();
	}
}
