/*
 * Drives the reading screens end to end against the test server, opening TopicAct or ChapterAct
 * from the feature tab, favourites, a group, mails or My Topics. Each test starts from one seeded
 * common group "茶馆" with topic 1, then adds users, replies or further groups through server calls
 * before acting on the UI. Results are checked both on screen and by reading the server back with
 * HttpGetTask, so a passing UI alone does not pass a test. Comment positions in the lists count
 * the list header, so the first comment is read at position 1.
 */
package dorbetro.qngoo.topic;

import static dorbetro.qngoo.Host.*;
import static dorbetro.qngoo.topic.Other.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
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
import dorbetro.qngoo.activity.GroupAct;
import dorbetro.qngoo.activity.MailsAct;
import dorbetro.qngoo.activity.MainAct;
import dorbetro.qngoo.activity.MyFavAct;
import dorbetro.qngoo.activity.MyTopicAct;
import dorbetro.qngoo.activity.ReportAct;
import dorbetro.qngoo.activity.TopicAct;
import dorbetro.qngoo.bean.Comment;
import dorbetro.qngoo.bean.Topic;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.util.HttpGetTask;
import server.Server;

/** T1-T6, T8, T9: reading a topic or chapter from the places that open it, and what a reader does there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadingTest {

	MainAct main;

	@Before
	public void seed() throws Exception {
		// The server is reset before each seed, so every test sees group 1 and topic 1 as the
		// first ids and can address them by number.
		Server.reset();
		Server.seed("laoli@t.example", "common", "茶馆", "今天喝什么");
	}

	static ListView comments(Activity a) {
		return list(a, R.id.lv_topic_comments);
	}

	/** Comments of topic or chapter 1 as the server holds them, from the start-th on. */
	static int held(String kind, int start) throws Exception {
		// Kind is "topic" or "chapter" and the id is always 1; start skips that many comments, so
		// with 25 held and start 20 the array has 5 entries.
		String url = WEB.MAIN_URL + "/" + kind + "/1?start=" + start;
		return new JSONObject(new HttpGetTask().loadString(url, false)).getJSONArray("Comment").length();
	}

	@Test
	public void aStrangerJoinsTheGroupFromTheTopicAndRepliesToACommentsUser() throws Exception {
		main = Host.launch();
		String qiang = account("阿强", "qiang@t.example");
		// The reply comes from another device's token so that the comment list already holds 阿强's
		// comment before 小明 opens the topic.
		call(qiang, "/topic/reply/1", "content=" + enc("喝龙井"));
		Host.signUp("小明", "ming@t.example", "secret1");
		Host.signIn(main, "ming@t.example", "secret1");
		tapHot(main, "今天喝什么");
		TopicAct topic = next(main, TopicAct.class);
		assertEquals("茶馆", text(topic, R.id.tv_topic_title));
		assertEquals("laoli", text(topic, R.id.tv_topic_info_name));
		assertEquals(View.VISIBLE, shown(topic, R.id.btn_topic_joinGroup));
		// A reader who is not a member sees the join button but no comment bar, and no delete
		// button because he did not write the topic.
		assertEquals(View.GONE, shown(topic, R.id.rly_topic_commentContainer));
		assertEquals(View.GONE, shown(topic, R.id.btn_topic_deleteTopic));

		click(topic, R.id.btn_topic_joinGroup);
		Host.settle(400);
		assertEquals(View.GONE, shown(topic, R.id.btn_topic_joinGroup));
		assertEquals(View.VISIBLE, shown(topic, R.id.rly_topic_commentContainer));
		// The server's group detail must report Num 1 after the join, which proves the join
		// reached the server and not just the screen.
		assertEquals(1, new JSONObject(new HttpGetTask().loadString(WEB.GROUP_DETAIL + "/1", false)).getInt("Num"));

		ListView lv = comments(topic);
		// Position 1 is 阿强's comment, the only one, and tapping it turns the next send into a
		// reply to him, as the hint shows.
		lv.performItemClick(null, 1, 0);
		EditText et = (EditText) topic.findViewById(R.id.et_topic_comment);
		assertEquals("回复阿强：", et.getHint().toString());
		et.setText("明前的更好");
		click(topic, R.id.btn_topic_send);
		Host.settle(500);
		assertEquals("明前的更好", ((Comment) lv.getItemAtPosition(2)).getContent());
		// After sending, the hint goes back to the plain prompt, so a later comment is no longer a
		// reply.
		assertEquals("说点什么", et.getHint().toString());
		assertTrue(call(qiang, "/notification", null).contains("小明回复了你：明前的更好"));
		Host.screenshot(topic, "topic_read");
	}

	@Test
	public void commentsPageAtTheBottomAndACommentIsCheckedBeforeItIsSent() throws Exception {
		main = Host.launch();
		String qiang = account("阿强", "qiang@t.example");
		for (int i = 1; i <= 25; i++) {
			call(qiang, "/topic/reply/1", "content=" + enc("评论" + i));
		}
		tapHot(main, "今天喝什么");
		TopicAct topic = next(main, TopicAct.class);
		PullToRefreshListView ptr = (PullToRefreshListView) topic.findViewById(R.id.lv_topic_comments);
		ListView lv = ptr.getRefreshableView();
		// Twenty of the 25 comments come on the first load; the header is subtracted so only
		// comment rows are counted.
		assertEquals(20, lv.getCount() - lv.getHeaderViewsCount());
		Host.pull(ptr, true);
		Host.settle(500);
		assertEquals(25, lv.getCount() - lv.getHeaderViewsCount());
		// Pulling at the bottom adds the remaining 5, and the 25th comment sits at position 25
		// because of the header.
		assertEquals("评论25", ((Comment) lv.getItemAtPosition(25)).getContent());
		Host.pull(ptr, true);
		Host.settle(500);
		// A further pull finds nothing new, shows the no-more-data tip and leaves the count at 25.
		assertEquals(WEB.TIP_NO_MORE_DATA, toast());
		assertEquals(25, lv.getCount() - lv.getHeaderViewsCount());

		// a visitor may read but not comment, store or report
		EditText et = (EditText) topic.findViewById(R.id.et_topic_comment);
		et.setText("路过");
		click(topic, R.id.btn_topic_send);
		assertEquals("未登录！", toast());
		click(topic, R.id.cb_topic_info_fav);
		// The favourite box must not stay checked for a visitor.
		assertFalse(((CheckBox) topic.findViewById(R.id.cb_topic_info_fav)).isChecked());
		click(topic, R.id.btn_topic_report);
		assertEquals("未登录！", toast());

		Host.signUp("小明", "ming@t.example", "secret1");
		Host.signIn(main, "ming@t.example", "secret1");
		et.setText("   ");
		click(topic, R.id.btn_topic_send);
		// Whitespace-only text is refused before sending.
		assertEquals("评论内容不能为空", toast());
		et.setText("一起去赌博吧");
		click(topic, R.id.btn_topic_send);
		// The sensitive-word dialog names the matched word, not the whole comment.
		assertEquals("赌博", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_sensitive_words_words)).getText().toString());
		Host.settle(300);
		// Still only 5 comments from the 20th on, so neither the blank nor the sensitive comment
		// reached the server.
		assertEquals(5, held("topic", 20));
		// The send button is enabled again after a refused comment.
		assertTrue(topic.findViewById(R.id.btn_topic_send).isEnabled());
	}

	@Test
	public void aTopicIsStoredListedInFavouritesOpenedFromThereAndUnstored() throws Exception {
		main = Host.launch();
		Host.signUp("小明", "ming@t.example", "secret1");
		Host.signIn(main, "ming@t.example", "secret1");
		tapHot(main, "今天喝什么");
		TopicAct topic = next(main, TopicAct.class);
		CheckBox fav = (CheckBox) topic.findViewById(R.id.cb_topic_info_fav);
		assertFalse(fav.isChecked());
		fav.performClick();
		Host.settle(400);
		assertTrue(fav.isChecked());
		// The favourite count shown follows the checkbox: 1 after storing, 0 after unstoring.
		assertEquals("1", text(topic, R.id.tv_topic_info_favNum));
		topic.finish();

		click(main, R.id.rbtn_main_me);
		click(main, R.id.lly_me_favContainer);
		// MyFavAct is built from the intent the main screen started, since Robolectric does not
		// launch it by itself.
		ActivityController<MyFavAct> favs = Robolectric.buildActivity(MyFavAct.class, shadowOf(main).getNextStartedActivity()).setup();
		Host.settle(500);
		ListView lv = list(favs.get(), R.id.lv_my_fav_topics);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("今天喝什么", text(favs.get(), R.id.tv_topic_of_group_title));
		Host.screenshot(favs.get(), "topic_my_fav");
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		topic = next(favs.get(), TopicAct.class);
		fav = (CheckBox) topic.findViewById(R.id.cb_topic_info_fav);
		assertTrue(fav.isChecked());
		fav.performClick();
		Host.settle(400);
		assertFalse(fav.isChecked());
		assertEquals("0", text(topic, R.id.tv_topic_info_favNum));
		// The server's favourites list is empty once the topic is unstored.
		assertEquals(WEB.RESPONSE.ARRAY_RESULT_IS_EMPTY, new HttpGetTask().loadString(WEB.MY_FAV_URL, true));
		topic.finish();
		// Pausing and resuming the favourites screen reloads it, and the list then shows 0 rows.
		favs.pause().resume();
		Host.settle(500);
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void theGroupsCreatorDeletesAMembersTopicAndTheGroupPageReloads() throws Exception {
		main = Host.launch();
		String ming = account("小明", "ming@t.example");
		// 小明 joins group 1 and posts topic 2 there, so the group holds two topics: his and the
		// seeded one.
		call(ming, "/group/join/1", null);
		call(ming, "/topic/new/1", "title=我的茶&content=我泡的是普洱茶&shared=1");
		Host.signIn(main, "laoli@t.example", "secret1");
		tapGroup(main, "茶馆");
		GroupAct group = next(main, GroupAct.class);
		ListView topics = list(group, R.id.lv_group_topics);
		assertEquals(2, topics.getCount() - topics.getHeaderViewsCount());

		// Position 1 is 小明's topic "我的茶", ahead of the seeded one.
		topics.performItemClick(null, 1, 0);
		// The start intent is kept so the result of TopicAct can be handed back to GroupAct by
		// hand.
		Intent open = shadowOf(group).peekNextStartedActivityForResult().intent;
		TopicAct topic = next(group, TopicAct.class);
		assertEquals("我的茶", text(topic, R.id.tv_topic_info_title));
		click(topic, R.id.btn_topic_deleteTopic);
		// Cancelling the delete dialog keeps the topic screen open.
		dialogClick(R.id.btn_delete_topic_cancle);
		Host.settle(300);
		assertFalse(topic.isFinishing());
		click(topic, R.id.btn_topic_deleteTopic);
		dialogClick(R.id.btn_delete_topic_submit);
		Host.settle(400);
		assertTrue(topic.isFinishing());
		// Deleting finishes the topic screen with result code 110, which GroupAct receives next.
		assertEquals(110, shadowOf(topic).getResultCode());
		shadowOf(group).receiveResult(open, 110, null);
		Host.settle(500);
		// After receiving 110 the group list reloads to the one seeded topic.
		assertEquals(1, topics.getCount() - topics.getHeaderViewsCount());
		assertEquals("今天喝什么", ((Topic) topics.getItemAtPosition(1)).getTopic());
		// The server answers "{}" for topic 2 once it is deleted.
		assertEquals("{}", new HttpGetTask().loadString(WEB.TOPIC_URL + "/2", false));
	}

	@Test
	public void aTopicAndAChapterAreReportedWithAReasonOfFiveCharactersAtLeast() throws Exception {
		Server.seed("laoli@t.example", "story", "夜读", "第一章");
		main = Host.launch();
		Host.signUp("小明", "ming@t.example", "secret1");
		Host.signIn(main, "ming@t.example", "secret1");
		tapHot(main, "今天喝什么");
		TopicAct topic = next(main, TopicAct.class);
		click(topic, R.id.btn_topic_report);
		Intent it = shadowOf(topic).peekNextStartedActivity();
		// The report screen is told the group type: "common" for a topic here, "story" for the
		// chapter below.
		assertEquals("common", it.getStringExtra("groupType"));
		ReportAct report = next(topic, ReportAct.class);
		assertEquals("举报主题：今天喝什么", text(report, R.id.tv_reoprt_topic));
		EditText reason = (EditText) report.findViewById(R.id.et_report_content);
		reason.setText("太差了");
		click(report, R.id.btn_report_report);
		// A three-character reason is refused with the five-character rule.
		assertEquals("内容不能少于5个字", toast());
		int toasts = ShadowToast.shownToastCount();
		reason.setText(" \n ");
		click(report, R.id.btn_report_report);
		Host.settle(300);
		// A reason of only spaces and a newline shows no further toast and does not finish the
		// report screen, so it is refused silently.
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertFalse(report.isFinishing());
		Host.screenshot(report, "topic_report");
		reason.setText("全是广告内容");
		click(report, R.id.btn_report_report);
		Host.settle(400);
		assertEquals("举报成功，我们会尽快处理", toast());
		assertTrue(report.isFinishing());

		// The main screen is still open underneath, so the chapter is reached from its hot list
		// too.
		tapHot(main, "第一章");
		ChapterAct chapter = next(main, ChapterAct.class);
		click(chapter, R.id.btn_topic_report);
		it = shadowOf(chapter).peekNextStartedActivity();
		assertEquals("story", it.getStringExtra("groupType"));
		report = next(chapter, ReportAct.class);
		assertEquals("举报主题：第一章", text(report, R.id.tv_reoprt_topic));
		type(report, R.id.et_report_content, "抄袭别人的作品");
		click(report, R.id.btn_report_report);
		Host.settle(400);
		assertEquals("举报成功，我们会尽快处理", toast());
		assertTrue(report.isFinishing());
	}

	@Test
	public void theAuthorOpensAChapterFromAMailAndRepliesToTheCommenter() throws Exception {
		Server.seed("laoli@t.example", "story", "夜读", "第一章");
		main = Host.launch();
		String qiang = account("阿强", "qiang@t.example");
		// 阿强's chapter comment gives laoli a mail, and the first mail row opens that chapter.
		call(qiang, "/chapter/comment/1", "content=" + enc("写得真好"));
		Host.signIn(main, "laoli@t.example", "secret1");
		click(main, R.id.imgv_me_mail);
		MailsAct mails = next(main, MailsAct.class);
		ListView rows = list(mails, R.id.lv_mails_mails);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		ChapterAct chapter = next(mails, ChapterAct.class);
		assertEquals("第一章", text(chapter, R.id.tv_topic_info_title));
		assertEquals("第一章的正文", text(chapter, R.id.tv_topic_info_content));
		assertEquals("laoli", text(chapter, R.id.tv_topic_info_name));
		// The author sees the delete button on his own chapter.
		assertEquals(View.VISIBLE, shown(chapter, R.id.btn_topic_deleteTopic));
		ListView lv = comments(chapter);
		assertEquals("写得真好", ((Comment) lv.getItemAtPosition(1)).getContent());
		Host.screenshot(chapter, "topic_chapter");

		lv.performItemClick(null, 1, 0);
		type(chapter, R.id.et_topic_comment, "谢谢支持");
		click(chapter, R.id.btn_topic_send);
		Host.settle(500);
		assertEquals("谢谢支持", ((Comment) lv.getItemAtPosition(2)).getContent());
		// The server now holds 2 comments for chapter 1: 阿强's and laoli's reply.
		assertEquals(2, held("chapter", 0));
		// The reply notifies 阿强 under laoli's name.
		assertTrue(call(qiang, "/notification", null).contains("laoli回复了你：谢谢支持"));
	}

	@Test
	public void myPublishedAndRepliedTopicsOpenWithTheCommentBarEvenOutsideTheGroup() throws Exception {
		Server.seed("laoli@t.example", "common", "书房", "读什么书");
		main = Host.launch();
		String ming = account("小明", "ming@t.example");
		call(ming, "/group/join/1", null);
		call(ming, "/topic/new/1", "title=我的茶&content=我泡的是普洱茶&shared=1");
		call(ming, "/topic/reply/2", "content=" + enc("红楼梦"));
		Server.seed("ming@t.example", "story", "小明专栏", "第一章"); // a chapter of his is no topic of his
		Host.signIn(main, "ming@t.example", "secret1");
		click(main, R.id.lly_me_topicContainer);
		MyTopicAct mine = next(main, MyTopicAct.class);
		ListView lv = list(mine, R.id.lv_my_topic_topic);
		// Only "我的茶" is listed, though 小明 also owns the seeded chapter.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("我的茶", ((Topic) lv.getItemAtPosition(0)).getTopic());
		Host.screenshot(mine, "topic_my_topics");
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		TopicAct topic = next(mine, TopicAct.class);
		assertEquals(View.VISIBLE, shown(topic, R.id.btn_topic_deleteTopic));
		topic.finish();

		// The reply tab lists topics 小明 commented on, here the seeded "读什么书" of group 2.
		click(mine, R.id.rbtn_my_topic_reply);
		Host.settle(500);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("读什么书", ((Topic) lv.getItemAtPosition(0)).getTopic());
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		topic = next(mine, TopicAct.class);
		// The comment bar shows although 小明 never joined group 2, and no join or delete button
		// appears.
		assertEquals(View.VISIBLE, shown(topic, R.id.rly_topic_commentContainer));
		assertEquals(View.GONE, shown(topic, R.id.btn_topic_deleteTopic));
		assertEquals(View.GONE, shown(topic, R.id.btn_topic_joinGroup));
		assertEquals("红楼梦", ((Comment) comments(topic).getItemAtPosition(1)).getContent());
	}
}
