/*
 * Exercises the profile tab: its counts and group grids, the signature and its bottom input, the
 * avatar pick, crop and upload, the once-a-day sign-in and the mail list with its badges. Each
 * test resets the server and signs up two accounts. The second account owns groups and writes
 * replies, so the first account has something to show. Server state is built with Host.call from
 * other devices before the main screen signs in. Host.settle sits between a click and any read
 * that waits on a server answer.
 */
package dorbetro.qngoo.account;

import static dorbetro.qngoo.Host.dialogClick;
import static dorbetro.qngoo.Host.opened;
import static dorbetro.qngoo.Host.text;
import static dorbetro.qngoo.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dorbetro.qngoo.Host;
import dorbetro.qngoo.R;
import dorbetro.qngoo.activity.ChapterAct;
import dorbetro.qngoo.activity.ColumnAct;
import dorbetro.qngoo.activity.GroupAct;
import dorbetro.qngoo.activity.MailsAct;
import dorbetro.qngoo.activity.MainAct;
import dorbetro.qngoo.activity.MySubscribedAct;
import dorbetro.qngoo.activity.TempJoinedGroupsAct;
import dorbetro.qngoo.activity.TopicAct;
import dorbetro.qngoo.bean.Chapter;
import dorbetro.qngoo.bean.Group;
import dorbetro.qngoo.bean.Topic;
import dorbetro.qngoo.bean.UserMessage;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.util.AppContext;
import dorbetro.qngoo.util.UITool;
import server.Server;

/** A5-A8, A14-A16: the profile, its signature, avatar and daily sign-in, and the group lists and mail it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

	/**
	 * The main screen shared by the tests; only signatureAnsweredAfterTheScreenWasLeft builds its
	 * own.
	 */
	MainAct main;

	@Before
	public void launch() throws Exception {
		// Reset comes first so group and topic ids start again from 1, which the id assertions
		// rely on.
		Server.reset();
		main = Host.launch();
		Host.signUp("小明", "ming@x.com", "secret1");
		// The second account owns the groups the first one joins and writes the replies that fill
		// its mail.
		Host.signUp("阿强", "qiang@x.com", "secret1");
	}

	static String firstName(AdapterView<?> grid, int nameId) {
		// Reads the first laid-out item, so the view must already show at least one item or
		// getChildAt gives null.
		return ((TextView) grid.getChildAt(0).findViewById(nameId)).getText().toString();
	}

	static Group clickFirst(AdapterView<?> grid, Activity screen, Class<?> opens) {
		// The click uses the position the view reports for its first child, and the Group comes
		// back from the GROUP extra of the screen that opened.
		grid.performItemClick(grid.getChildAt(0), grid.getPositionForView(grid.getChildAt(0)), 0);
		return (Group) opened(screen, opens).getSerializableExtra("GROUP");
	}

	@Test
	public void profileCountsAndGroupListsOpenTheGroups() throws Exception {
		// The other account gets 50 coins and 15 days of age, so it can upgrade for a month and
		// then create two groups, ids 1 and 2.
		Server.giveCoins("qiang@x.com", 50);
		Server.ageAccount("qiang@x.com", 15);
		String qiang = Host.otherDevice("qiang@x.com", "secret1");
		Host.call(qiang, "/user/upgrade", "month=1");
		Host.call(qiang, "/group/create", "name=强的小组&description=阿强的讨论小组&type=common");
		Host.call(qiang, "/group/create", "name=强的专辑&description=阿强写的故事&type=story");
		// 25 coins pay for one group and leave the 15 shown below; this group gets id 3 and
		// receives the topic.
		Server.giveCoins("ming@x.com", 25);
		String ming = Host.otherDevice("ming@x.com", "secret1");
		Host.call(ming, "/group/create", "name=明的小组&description=小明的讨论小组&type=common");
		Host.call(ming, "/topic/new/3", "title=第一帖&content=大家好，这是第一帖&shared=1");
		// Joining group 1, subscribing to column 2 and liking topic 1 give the single subscription
		// and like counted below.
		Host.call(ming, "/group/join/1", null);
		Host.call(ming, "/group/subscribe/2", null);
		Host.call(ming, "/topic/fave/1", null);
		Host.signIn(main, "ming@x.com", "secret1");

		assertEquals("果币：15个", text(main, R.id.tv_me_gold));
		assertEquals("叶子：0片", text(main, R.id.tv_me_leave));
		assertEquals("1份订阅", text(main, R.id.tv_me_subcribtion));
		assertEquals("1个话题", text(main, R.id.tv_me_topic));
		assertEquals("1条喜欢", text(main, R.id.tv_me_fav));
		AdapterView<?> created = main.findViewById(R.id.gv_me_create_group), joined = main.findViewById(R.id.gv_me_fav_group);
		assertEquals("明的小组", firstName(created, R.id.tv_simple_group_name));
		assertEquals("强的小组", firstName(joined, R.id.tv_simple_group_name));
		// Scrolls the profile so the grids are on screen for the screenshot.
		main.findViewById(R.id.sv_me_main).scrollBy(0, 1000);
		Host.settle(50);
		Host.screenshot(main, "account-profile-groups");
		// Each grid opens the group it lists: the created grid holds group 3 and the joined grid
		// group 1.
		assertEquals(3, clickFirst(created, main, GroupAct.class).getId());
		assertEquals(1, clickFirst(joined, main, GroupAct.class).getId());

		main.findViewById(R.id.lly_me_joinedGroups).performClick();
		TempJoinedGroupsAct temp = Host.next(main, TempJoinedGroupsAct.class);
		assertEquals("加入的小组", text(temp, R.id.tv_me_groups_title));
		AdapterView<?> grid = temp.findViewById(R.id.gv_joined_groups_groups);
		assertEquals("强的小组", firstName(grid, R.id.tv_simple_group_name));
		assertEquals("强的小组", clickFirst(grid, temp, GroupAct.class).getName());

		// The subscriptions list holds only the story group, which opens as a column and not as a
		// group.
		main.findViewById(R.id.lly_me_subcribeContainer).performClick();
		MySubscribedAct subs = Host.next(main, MySubscribedAct.class);
		AdapterView<?> columns = ((PullToRefreshListView) subs.findViewById(R.id.lv_my_subscribed_columns)).getRefreshableView();
		assertEquals(1, columns.getCount());
		assertEquals("强的专辑", firstName(columns, R.id.tv_group_groupName));
		Host.screenshot(subs, "account-subscribed");
		assertEquals(2, clickFirst(columns, subs, ColumnAct.class).getId());
	}

	@Test
	public void signatureAnsweredAfterTheScreenWasLeft() throws Exception {
		// A new process and a separately built activity let the test destroy the screen while the
		// reply is still pending.
		Host.newProcess();
		ActivityController<MainAct> left = Robolectric.buildActivity(MainAct.class).setup();
		Host.signIn(left.get(), "ming@x.com", "secret1");
		left.get().findViewById(R.id.tv_me_signature).performClick();
		type(left.get(), R.id.et_bottom_input_comment, "今天也要加油");
		left.get().findViewById(R.id.btn_bottom_input_send).performClick();
		// The screen is gone before settling, so the reply arrives with no screen, and the server
		// must still hold the signature.
		left.pause().stop().destroy();
		Host.settle(600);
		assertEquals("今天也要加油", Steps.owner().getString("Signature"));
	}

	@Test
	public void signatureChangesThroughBottomInput() throws Exception {
		Host.signIn(main, "ming@x.com", "secret1");
		// A new account shows the placeholder text.
		assertEquals("点击更改签名！", text(main, R.id.tv_me_signature));
		main.findViewById(R.id.tv_me_signature).performClick();
		assertTrue(main.findViewById(R.id.rly_bottom_input_container).isShown());
		// An empty signature is refused with a toast.
		main.findViewById(R.id.btn_bottom_input_send).performClick();
		assertEquals("签名不能为空", ShadowToast.getTextOfLatestToast());
		// A sensitive word stops at a dialog naming it; the dialog is dismissed before the next
		// try.
		type(main, R.id.et_bottom_input_comment, "我爱赌博");
		main.findViewById(R.id.btn_bottom_input_send).performClick();
		assertEquals("赌博", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_sensitive_words_words)).getText().toString());
		dialogClick(R.id.btn_sensitive_words_commit);

		type(main, R.id.et_bottom_input_comment, "今天也要加油");
		main.findViewById(R.id.btn_bottom_input_send).performClick();
		Host.settle(600);
		// A valid signature is saved, shown on the profile and on the server, and the bottom input
		// hides again.
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("今天也要加油", text(main, R.id.tv_me_signature));
		assertFalse(main.findViewById(R.id.rly_bottom_input_container).isShown());
		assertEquals("今天也要加油", Steps.owner().getString("Signature"));
	}

	@Test
	public void avatarPickedCroppedUploadedAndShown() throws Exception {
		Host.signIn(main, "ming@x.com", "secret1");
		// Tapping the avatar opens a picker dialog, and choosing the gallery starts a PICK for a
		// result.
		main.findViewById(R.id.imgv_me_headIcon).performClick();
		dialogClick(R.id.btn_img_picker_gallery);
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Feeding back the picked content URI makes the screen start a CROP whose output is the
		// app's temp image file.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(UITool.getTempImgFile()), crop.getParcelableExtra("output"));
		// The crop is faked by writing a 94×94 red JPEG to that temp file. The crop result carries
		// no data, so the image must come from the file.
		Bitmap red = Bitmap.createBitmap(94, 94, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(UITool.getTempImgFile())) {
			red.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
		// 1500 ms covers the upload and the reload of the avatar.
		Host.settle(1500);

		assertEquals("头像已更新", ShadowToast.getTextOfLatestToast());
		assertTrue(AppContext.getInstance().getOwner().getInfoUpdate() > 0);
		// The server's copy is fetched from the avatar URL by owner id and must be red, as must
		// the bitmap the profile now shows.
		try (InputStream in = new URL(WEB.USER_AVATAR_URL + "/" + AppContext.getInstance().getOwner().getId() + ".jpg").openStream()) {
			assertRed(BitmapFactory.decodeStream(in));
		}
		assertRed(((BitmapDrawable) ((ImageView) main.findViewById(R.id.imgv_me_headIcon)).getDrawable()).getBitmap());
	}

	static void assertRed(Bitmap b) {
		// Only the centre pixel is checked, and against margins instead of an exact colour,
		// because JPEG compression shifts it slightly; the hex colour is the failure message.
		int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		assertTrue(Integer.toHexString(c), Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60);
	}

	@Test
	public void dailySignInOnceADay() throws Exception {
		Host.signIn(main, "ming@x.com", "secret1");
		View sign = main.findViewById(R.id.imgv_me_sign);
		assertTrue(sign.isEnabled());
		// The first sign-in of the day grants 5 leaves and disables the button.
		sign.performClick();
		Host.settle(800);
		assertEquals("签到成功，获得5片叶子", ShadowToast.getTextOfLatestToast());
		assertEquals("叶子：5片", text(main, R.id.tv_me_leave));
		assertFalse(sign.isEnabled());
		// The record kept in the params preferences keeps the button disabled after the profile
		// reloads.
		reshowProfile();
		assertFalse(sign.isEnabled());

		// On a phone that kept no record of today's sign-in, the server refuses and its reason shows.
		AppContext.getInstance().getSharedPreferences("params", 0).edit().clear().commit();
		reshowProfile();
		// With that record gone the button is enabled again, but the server refuses: the leaves
		// stay at 5 and the button is disabled again.
		assertTrue(sign.isEnabled());
		sign.performClick();
		Host.settle(800);
		assertEquals("今天已经签到过了", ShadowToast.getTextOfLatestToast());
		assertEquals("叶子：5片", text(main, R.id.tv_me_leave));
		assertFalse(sign.isEnabled());
	}

	/**
	 * Switching to another tab and back reloads the profile, and 800 ms lets its requests answer.
	 */
	void reshowProfile() {
		main.findViewById(R.id.rbtn_main_feature).performClick();
		main.findViewById(R.id.rbtn_main_me).performClick();
		Host.settle(800);
	}


	static String row(View row, int id) {
		// Text of one view inside a list row.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void mailsBadgePagingReadMarksAndTargets() throws Exception {
		// 320 coins cover a year at 300 plus two groups at 10 each (25 fell to 15 for one group
		// above). As in ChapterActTest, the upgrade comes before the story group is created.
		Server.giveCoins("ming@x.com", 320);
		Server.ageAccount("ming@x.com", 15);
		String ming = Host.otherDevice("ming@x.com", "secret1"), qiang = Host.otherDevice("qiang@x.com", "secret1");
		Host.call(ming, "/user/upgrade", "month=12");
		Host.call(ming, "/group/create", "name=明的小组&description=小明的讨论小组&type=common");
		Host.call(ming, "/group/create", "name=明的专辑&description=小明写的故事&type=story");
		// The topic goes to group 1 and the chapter to story group 2, so every reply below lands
		// in this account's mail.
		Host.call(ming, "/topic/new/1", "title=第一帖&content=大家好，这是第一帖&shared=1");
		Host.call(ming, "/chapter/new/2", "title=第一章&content=很久很久以前……&shared=1");
		// 21 replies and one chapter comment, plus the 欢迎加入 message the list ends with, make 23
		// messages, three more than the first page of 20.
		for (int i = 1; i <= 21; i++) {
			Host.call(qiang, "/topic/reply/1", "content=" + Host.enc("回复" + i));
		}
		Host.call(qiang, "/chapter/comment/1", "content=" + Host.enc("好看"));
		Host.signIn(main, "ming@x.com", "secret1");
		// Both the profile and the news tab show the new-mail badge as N.
		assertEquals("N", text(main, R.id.tv_me_newMailCount));
		main.findViewById(R.id.rbtn_main_news).performClick();
		Host.settle(600);
		assertEquals("N", text(main, R.id.tv_news_newMailCount));

		main.findViewById(R.id.rbtn_main_me).performClick();
		main.findViewById(R.id.imgv_me_mail).performClick();
		MailsAct mails = Host.next(main, MailsAct.class);
		PullToRefreshListView list = mails.findViewById(R.id.lv_mails_mails);
		ListView rows = list.getRefreshableView();
		assertEquals(20, rows.getCount());
		// Newest first: the chapter comment heads the list, then the topic row with the last
		// reply.
		View chapterRow = rows.getChildAt(0), topicRow = rows.getChildAt(1);
		assertEquals("第一章", row(chapterRow, R.id.tv_item_letter_title));
		assertEquals("好看", row(chapterRow, R.id.tv_item_letter_content));
		assertEquals("明的小组 › 第一帖", row(topicRow, R.id.tv_item_letter_title));
		assertEquals("回复21", row(topicRow, R.id.tv_item_letter_content));
		assertEquals("阿强", row(topicRow, R.id.tv_item_letter_name));
		// Both rows still show the unread mark, while the server already counts 0 unread once the
		// list has loaded.
		assertEquals(View.VISIBLE, chapterRow.findViewById(R.id.imgv_item_letter_unread).getVisibility());
		assertEquals(View.VISIBLE, topicRow.findViewById(R.id.imgv_item_letter_unread).getVisibility());
		Host.screenshot(mails, "account-mails");
		assertEquals(0, Steps.owner().getInt("Unread"));

		Host.pull(list, true);
		Host.settle(600);
		// Pulling up loads the last 3 messages, the oldest being the welcome message at position
		// 22.
		assertEquals(23, rows.getCount());
		assertEquals("欢迎加入", ((UserMessage) rows.getItemAtPosition(22)).getTitle());

		rows.setSelection(0);
		Host.settle(50);
		// Clicking the topic row opens TopicAct with topic 1 and hides that row's unread mark. The
		// chapter row opens ChapterAct with the chapter under the CHAPATER key, spelled as the
		// screen reads it.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertEquals(1, ((Topic) opened(mails, TopicAct.class).getSerializableExtra("TOPIC")).getId());
		assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.imgv_item_letter_unread).getVisibility());
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertEquals("第一章", ((Chapter) opened(mails, ChapterAct.class).getSerializableExtra("CHAPATER")).getTitle());

		mails.finish();
		main.findViewById(R.id.rbtn_main_feature).performClick();
		Host.settle(600);
		// After the mails are left, the feature tab's badge is hidden because nothing is unread.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_feature_newMailCount).getVisibility());
	}
}
