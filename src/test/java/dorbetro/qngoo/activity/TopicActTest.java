/*
 * Creates a group with one topic and two comments through HttpUtil, opens the group and topic
 * screens directly, and adds a third comment from the topic screen. Each request answers on the
 * Handler h and is followed by Host.settle, so the next lookup finds its result. The server is not
 * reset here, so the group is found by name through the search and its topic from the group
 * listing, not by fixed ids.
 */
package dorbetro.qngoo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dorbetro.qngoo.Host;
import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.Comment;
import dorbetro.qngoo.bean.Group;
import dorbetro.qngoo.bean.Topic;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.util.HttpGetTask;
import dorbetro.qngoo.util.HttpUtil;
import dorbetro.qngoo.util.JsonParser;

@RunWith(RobolectricTestRunner.class)
public class TopicActTest {

	@Test
	public void opensATopicFromItsGroupWithItsCommentsAndAddsOne() throws Exception {
		MainAct main = Host.launch();
		Host.signUp("读书人", "topic.reader@t.example", "secret1");
		Host.signIn(main, "topic.reader@t.example", "secret1");
		// 10 coins pay for the one group created below.
		server.Server.giveCoins("topic.reader@t.example", 10);
		Handler h = new Handler();
		HttpUtil.createNewGroup(h, "common", "读书会", "一起读书的小组", null);
		Host.settle(500);
		HttpUtil.loadMeInfo(h);
		Group group = JsonParser.parseGroupJsonArray(new HttpGetTask().loadString(
				WEB.GROUP_SEARCH + "?q=" + URLEncoder.encode("读书会", "UTF-8"), false)).get(0);
		HttpUtil.createTopic(group.getId(), h, "第一本书", "读完了，很好看。", "common", false, null);
		Host.settle(500);
		Topic posted = JsonParser.parseTopicJsonArray(new HttpGetTask().loadString(
				WEB.GROUP_URL + "/" + group.getId(), false)).get(0);
		HttpUtil.postComment(posted.getId(), "common", h, "好书", 0);
		Host.settle(300);
		HttpUtil.postComment(posted.getId(), "common", h, "同感", 0);
		Host.settle(300);

		GroupAct groupAct = Robolectric.buildActivity(GroupAct.class,
				new Intent(main, GroupAct.class).putExtra("GROUP", group)).setup().get();
		Host.settle(800);
		ListView topics = ((PullToRefreshListView) groupAct.findViewById(R.id.lv_group_topics)).getRefreshableView();
		// GroupAct opens topics for a result, so the intent is read with
		// getNextStartedActivityForResult, unlike the plain start in ChapterActTest.
		topics.performItemClick(null, 1, 0);
		Intent open = shadowOf(groupAct).getNextStartedActivityForResult().intent;
		TopicAct topicAct = Robolectric.buildActivity(TopicAct.class, open).setup().get();
		Host.settle(800);

		ListView comments = ((PullToRefreshListView) topicAct.findViewById(R.id.lv_topic_comments)).getRefreshableView();
		assertEquals("读完了，很好看。", ((TextView) topicAct.findViewById(R.id.tv_topic_info_content)).getText().toString());
		// After the header the two comments appear oldest first, with 好书 at position 1.
		assertEquals(2, comments.getCount() - comments.getHeaderViewsCount());
		assertEquals("好书", ((Comment) comments.getItemAtPosition(1)).getContent());

		((EditText) topicAct.findViewById(R.id.et_topic_comment)).setText("我也要读");
		// Sending appends the new comment at position 3, after the header and the two earlier
		// comments, and the server's Comment array then holds three entries.
		topicAct.findViewById(R.id.btn_topic_send).performClick();
		Host.settle(800);
		assertEquals("我也要读", ((Comment) comments.getItemAtPosition(3)).getContent());
		String reply = new HttpGetTask().loadString(WEB.TOPIC_URL + "/" + posted.getId(), false);
		assertEquals(3, new JSONObject(reply).getJSONArray("Comment").length());
	}
}
