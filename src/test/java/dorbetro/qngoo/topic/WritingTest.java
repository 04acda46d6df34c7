/*
 * Drives CreateNewTopicAct against the test server for a topic in a common group, a chapter in a
 * story column and a picture topic in a private group. The tests cover the checks made before
 * sending, the draft kept and restored through dialogs, and a picked and cropped picture. Gallery
 * and crop results are handed back by hand, with a JPEG written where the crop would write it.
 * Outcomes are confirmed by reading the group back from the server.
 */
package dorbetro.qngoo.topic;

import static dorbetro.qngoo.Host.*;
import static dorbetro.qngoo.topic.Other.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dorbetro.qngoo.Host;
import dorbetro.qngoo.R;
import dorbetro.qngoo.activity.ApplySeniorAct;
import dorbetro.qngoo.activity.ColumnAct;
import dorbetro.qngoo.activity.CreateNewTopicAct;
import dorbetro.qngoo.activity.GroupAct;
import dorbetro.qngoo.activity.MainAct;
import dorbetro.qngoo.activity.TopicAct;
import dorbetro.qngoo.activity.WebViewAct;
import dorbetro.qngoo.bean.Topic;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.util.HttpGetTask;
import dorbetro.qngoo.util.JsonParser;
import dorbetro.qngoo.util.UITool;
import server.Server;

/** T7: writing a topic (with and without a picture) or a chapter through CreateNewTopicAct, its checks and its draft. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WritingTest {

	MainAct main;

	@Before
	public void seed() throws Exception {
		Server.reset();
		Server.seed("laoli@t.example", "common", "茶馆", "今天喝什么");
	}

	static void fill(Activity a, String title, String content) {
		type(a, R.id.et_create_new_topic_title, title);
		type(a, R.id.et_create_new_topic_content, content);
	}

	/**
	 * Reads the group's topic list from the server and parses it, so counts reflect what was
	 * really sent.
	 */
	static List<Topic> topicsOf(int group) {
		return JsonParser.parseTopicJsonArray(new HttpGetTask().loadString(WEB.GROUP_URL + "/" + group, false));
	}

	/** Whether the latest dialog shows and holds the view. */
	static boolean dialogWith(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// All three must hold: a dialog was shown, it is still showing, and it holds the view.
		return d != null && d.isShowing() && d.findViewById(id) != null;
	}

	@Test
	public void titleAndBodyAreCheckedBeforeAnythingIsSentAndAPictureIsForSeniors() throws Exception {
		main = Host.launch();
		Host.signIn(main, "laoli@t.example", "secret1");
		tapGroup(main, "茶馆");
		GroupAct group = next(main, GroupAct.class);
		click(group, R.id.btn_group_createNewTopic);
		CreateNewTopicAct write = next(group, CreateNewTopicAct.class);
		CheckBox share = (CheckBox) write.findViewById(R.id.cb_create_new_topic_shareable);
		// In a common group the share box is shown and checked from the start.
		assertEquals(View.VISIBLE, share.getVisibility());
		assertTrue(share.isChecked());
		click(write, R.id.tv_create_new_topic_rule);
		Intent rules = shadowOf(write).getNextStartedActivity();
		assertEquals(WebViewAct.class.getName(), rules.getComponent().getClassName());
		assertEquals(WEB.POST_TOPIC_RULE_URL, rules.getStringExtra("path"));
		// The creator of a group who is not a senior gets the not-senior dialog from the picture
		// button, and its apply button opens ApplySeniorAct.
		click(write, R.id.btn_create_new_topic_capture);
		dialogClick(R.id.btn_not_senior_apply);
		assertEquals(ApplySeniorAct.class.getName(), shadowOf(write).getNextStartedActivity().getComponent().getClassName());
		fill(write, "我的茶", "我泡的是普洱茶");
		Host.screenshot(write, "topic_write");

		View submit = write.findViewById(R.id.btn_create_new_topic_submit);
		// Each row is title, body and the expected toast or sensitive word: a blank title, a
		// 33-character title (the limit is 32), a sensitive title, a whitespace body and a
		// sensitive body.
		String[][] refused = {
				{" ", "正文正文正文", "标题内容应介于1到32字之间"},
				{"一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三", "正文正文正文", "标题内容应介于1到32字之间"},
				{"赌博指南", "正文正文正文", "赌博"},
				{"好标题", " \n ", "正文内容应介于1到20000字之间"},
				{"好标题", "这里有枪支弹药出售", "枪支弹药"}};
		for (String[] r : refused) {
			// The toast record is cleared so that toast() is null for rows refused by the
			// sensitive-word dialog, and the check then reads the dialog instead.
			ShadowToast.reset();
			fill(write, r[0], r[1]);
			submit.performClick();
			assertEquals(r[2], toast() != null ? toast() : ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_sensitive_words_words)).getText().toString());
			// After every refusal the submit button is enabled again.
			assertTrue(submit.isEnabled());
		}
		Host.settle(300);
		// Still only the seeded topic, so no refused row was sent, and the writing screen stays
		// open.
		assertEquals(1, topicsOf(1).size());
		assertFalse(write.isFinishing());

		// '&', '=', '%' and '+' in the fields reach the server as typed
		fill(write, "甜&咸=1+1", "普洱和红茶各50%&少许糖");
		submit.performClick();
		Host.settle(500);
		// The new topic is first in the group list, ahead of the seeded one.
		assertEquals("甜&咸=1+1", topicsOf(1).get(0).getTopic());
		assertEquals("普洱和红茶各50%&少许糖", topicsOf(1).get(0).getContent());
	}

	@Test
	public void aDraftIsKeptAndRestoredAndTheColumnsCreatorPostsTheChapter() throws Exception {
		Server.seed("laoli@t.example", "story", "夜读", "第一章");
		main = Host.launch();
		Host.signIn(main, "laoli@t.example", "secret1");
		tapGroup(main, "夜读");
		ColumnAct column = next(main, ColumnAct.class);
		click(column, R.id.btn_serial_createNewTopic);
		CreateNewTopicAct write = next(column, CreateNewTopicAct.class);
		// No restore dialog appears the first time, because there is no draft yet.
		assertFalse(dialogWith(R.id.btn_restore_saved_topic_submit));
		fill(write, "第二章", "后来发生了什么呢");
		click(write, R.id.btn_create_new_topic_return);
		// Saving on return keeps the draft and closes the screen.
		dialogClick(R.id.btn_save_topic_submit);
		assertTrue(write.isFinishing());

		click(column, R.id.btn_serial_createNewTopic);
		write = next(column, CreateNewTopicAct.class);
		// The next open offers the draft, and restoring fills both fields.
		assertTrue(dialogWith(R.id.btn_restore_saved_topic_submit));
		dialogClick(R.id.btn_restore_saved_topic_submit);
		assertEquals("第二章", text(write, R.id.et_create_new_topic_title));
		assertEquals("后来发生了什么呢", text(write, R.id.et_create_new_topic_content));
		click(write, R.id.btn_create_new_topic_submit);
		Host.settle(500);
		assertEquals("发布成功", toast());
		assertTrue(write.isFinishing());
		// The chapter is listed in group 2, the seeded story column.
		assertEquals("第二章", JsonParser.parseChapeterJsonArray(2, new HttpGetTask().loadString(WEB.GROUP_URL + "/2", false)).get(0).getTitle());

		// the draft went with the post; a discarded one is gone too, and an empty page closes without asking
		click(column, R.id.btn_serial_createNewTopic);
		write = next(column, CreateNewTopicAct.class);
		assertFalse(dialogWith(R.id.btn_restore_saved_topic_submit));
		fill(write, "第三章", "还没想好怎么写");
		// The back key asks about saving the same way the return button does; cancelling discards
		// the draft.
		write.onBackPressed();
		dialogClick(R.id.btn_save_topic_cancle);
		assertTrue(write.isFinishing());
		click(column, R.id.btn_serial_createNewTopic);
		write = next(column, CreateNewTopicAct.class);
		assertFalse(dialogWith(R.id.btn_restore_saved_topic_submit));
		click(write, R.id.btn_create_new_topic_return);
		// With both fields empty, return closes at once without the save dialog.
		assertFalse(dialogWith(R.id.btn_save_topic_submit));
		assertTrue(write.isFinishing());
	}

	static File jpeg(File file, int w, int h) throws Exception {
		// A solid red w by h bitmap is saved as JPEG at quality 90, a real image file the app can
		// decode.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Picks a picture from the gallery and crops it, as the picker and the crop screen answer. */
	static void pick(CreateNewTopicAct write, File picture) throws Exception {
		click(write, R.id.btn_create_new_topic_capture);
		dialogClick(R.id.btn_img_picker_gallery);
		Intent gallery = shadowOf(write).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The picked file's URI comes back as the gallery result, which should lead the screen to
		// start the crop.
		shadowOf(write).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = shadowOf(write).getNextStartedActivityForResult().intent;
		// The crop must ask for width 640; its requested height is then used for the file written
		// below.
		assertEquals(640, crop.getIntExtra("outputX", 0));
		// The cropped image is written by hand to UITool's temp file, then an OK result with no
		// data is sent back as the crop's answer.
		jpeg(UITool.getTempImgFile(), 640, crop.getIntExtra("outputY", 0));
		shadowOf(write).receiveResult(crop, Activity.RESULT_OK, null);
	}

	@Test
	public void aSeniorAddsAPictureWithinTheSizeLimitToAPrivateTopic() throws Exception {
		Server.seed("laoli@t.example", "private", "密室", "欢迎来密室");
		main = Host.launch();
		Host.signUp("小明", "ming@t.example", "secret1");
		// Coins, account age and a one-month upgrade make 小明 a senior; he then joins private group
		// 2.
		Server.giveCoins("ming@t.example", 30);
		Server.ageAccount("ming@t.example", 30);
		String ming = otherDevice("ming@t.example", "secret1");
		call(ming, "/user/upgrade", "month=1");
		call(ming, "/group/join/2", null);
		Host.signIn(main, "ming@t.example", "secret1");
		tapGroup(main, "密室");
		GroupAct group = next(main, GroupAct.class);
		// reading a topic first leaves the limit as it was
		list(group, R.id.lv_group_topics).performItemClick(null, 1, 0);
		next(group, TopicAct.class).finish();
		click(group, R.id.btn_group_createNewTopic);
		CreateNewTopicAct write = next(group, CreateNewTopicAct.class);
		CheckBox share = (CheckBox) write.findViewById(R.id.cb_create_new_topic_shareable);
		// In a private group the share box is hidden and unchecked.
		assertEquals(View.GONE, share.getVisibility());
		assertFalse(share.isChecked());

		// A 100 by 1000 picture is refused with the size toast and not shown; a 600 by 800 one is
		// accepted.
		pick(write, jpeg(new File(write.getCacheDir(), "tall.jpg"), 100, 1000));
		assertEquals("图片尺寸过大，加载失败", toast());
		assertEquals(View.GONE, shown(write, R.id.imgv_create_new_topic_pic));
		pick(write, jpeg(new File(write.getCacheDir(), "portrait.jpg"), 600, 800));
		assertEquals(View.VISIBLE, shown(write, R.id.imgv_create_new_topic_pic));
		assertEquals(View.VISIBLE, shown(write, R.id.btn_create_new_topic_removePic));
		// Once a picture is set, its remove button appears and the picture button becomes
		// invisible.
		assertEquals(View.INVISIBLE, shown(write, R.id.btn_create_new_topic_capture));
		fill(write, "密室照片", "这是密室的照片");
		Host.settle(100);
		Host.screenshot(write, "topic_write_picture");
		click(write, R.id.btn_create_new_topic_submit);
		Host.settle(800);
		assertEquals("发布成功", toast());
		Topic posted = topicsOf(2).get(0);
		assertEquals("密室照片", posted.getTopic());
		// The posted topic is marked with an image, and the server serves its JPEG under the topic
		// id.
		assertEquals(1, posted.getImg());
		assertTrue(call(null, "/static/topic/" + posted.getId() + ".jpg", null).length() > 100);
	}
}
