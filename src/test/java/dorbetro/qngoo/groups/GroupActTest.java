/*
 * Tests GroupAct for a group seeded with 21 topics, in one test whose steps depend on the server
 * state left by the steps before. A reader sees the first page, pages to the rest, joins, writes a
 * topic, opens it, has it deleted and answers with result codes, then opens the details. Last, the
 * server is emptied and a second GroupAct must show the first page the first one cached. topics
 * and title read the list, skipping header views.
 */
package dorbetro.qngoo.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Set;
import java.util.TreeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import dorbetro.qngoo.Host;
import dorbetro.qngoo.R;
import dorbetro.qngoo.activity.CreateNewTopicAct;
import dorbetro.qngoo.activity.GroupAct;
import dorbetro.qngoo.activity.GroupDetailAct;
import dorbetro.qngoo.activity.MainAct;
import dorbetro.qngoo.activity.TopicAct;
import dorbetro.qngoo.bean.Group;
import dorbetro.qngoo.bean.Topic;
import dorbetro.qngoo.util.HttpUtil;
import server.Server;

/** G4: a group's page (GroupAct) with its topics through GroupAdp. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupActTest {

	@Test
	public void listsPagesJoinsPostsReloadsAndKeepsItsCache() throws Exception {
		Server.start();
		Server.reset();
		String[] titles = new String[21];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = "帖子 " + (i + 1);
		}
		// 21 topics give one more than the first page of 20.
		Server.seed("laoli@group.example", "common", "摄影小组", titles);
		MainAct main = Screens.signedIn("xiaohong@group.example");
		Group group = Screens.group("摄影小组");
		GroupAct act = Robolectric.buildActivity(GroupAct.class, new Intent(main, GroupAct.class).putExtra("GROUP", group)).setup().get();
		Host.settle(500);
		ListView lv = topics(act);
		assertEquals(20, Screens.rows(lv));
		assertEquals("帖子 21", title(lv, 0));
		assertEquals("摄影小组", text(act, R.id.tv_group_info_groupName));
		assertEquals("laoli", text(act, R.id.tv_group_info_builder));
		// Before joining, the reader sees the join button and no create button.
		assertEquals(View.VISIBLE, act.findViewById(R.id.btn_group_join).getVisibility());
		assertEquals(View.INVISIBLE, act.findViewById(R.id.btn_group_createNewTopic).getVisibility());
		Host.screenshot(act, "g-group");

		Host.pull((PullToRefreshListView) act.findViewById(R.id.lv_group_topics), true);
		Host.settle(500);
		assertEquals(21, Screens.rows(lv));
		assertEquals("帖子 1", title(lv, 20));

		act.findViewById(R.id.btn_group_join).performClick();
		Host.settle(400);
		assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Screens.group("摄影小组").getMemberAmount());
		// Joining adds a member on the server and shows the create button.
		assertEquals(View.VISIBLE, act.findViewById(R.id.btn_group_createNewTopic).getVisibility());

		// A new topic, written on its screen, comes first after the reload on return.
		act.findViewById(R.id.btn_group_createNewTopic).performClick();
		CreateNewTopicAct write = Screens.open(act, CreateNewTopicAct.class);
		Screens.type(write, R.id.et_create_new_topic_title, "新人报到");
		Screens.type(write, R.id.et_create_new_topic_content, "大家好，我也爱拍照。");
		write.findViewById(R.id.btn_create_new_topic_submit).performClick();
		Host.settle(500);
		assertTrue(write.isFinishing());
		Screens.back(act, write);
		// Back on the group, the reload shows a fresh first page of 20.
		assertEquals(20, Screens.rows(lv));
		// Raw position 1 counts the header; title(lv, 0) below reads the same row.
		Topic mine = (Topic) lv.getItemAtPosition(1);
		assertEquals("新人报到", mine.getTopic());

		// The topic is opened, deleted there (its screen's request), and its screen answers 110: the page reloads.
		lv.performItemClick(null, 1, 0);
		Intent open = Screens.next(act);
		assertEquals(TopicAct.class.getName(), open.getComponent().getClassName());
		// The topic is deleted straight on the server, as its screen's request would delete it.
		HttpUtil.deleteTopic(new Handler(), mine.getId());
		Host.settle(300);
		shadowOf(act).receiveResult(open, Activity.RESULT_CANCELED, null);
		Host.settle(400);
		// RESULT_CANCELED leaves the list as it was, so the deleted topic still shows first.
		assertEquals("新人报到", title(lv, 0));
		shadowOf(act).receiveResult(open, 110, null);
		Host.settle(400);
		// Result code 110 makes the page reload, and the newest remaining topic comes first.
		assertEquals("帖子 21", title(lv, 0));

		((View) act.findViewById(R.id.imgv_group_info_headIcon).getParent()).performClick();
		Intent detail = Screens.next(act);
		assertEquals(GroupDetailAct.class.getName(), detail.getComponent().getClassName());
		assertEquals(group.getId(), ((Group) detail.getSerializableExtra("GROUP")).getId());

		// Opened again while the server has nothing for it, the page still shows the first page it cached.
		Server.reset();
		GroupAct again = Robolectric.buildActivity(GroupAct.class, new Intent(main, GroupAct.class).putExtra("GROUP", group)).setup().get();
		Host.settle(400);
		// Compared as sets, since only the cached titles matter, not their order.
		assertEquals(titles(lv), titles(topics(again)));
	}

	private static Set<String> titles(ListView lv) {
		// TreeSet ignores order and duplicates.
		Set<String> r = new TreeSet<>();
		for (int i = 0; i < Screens.rows(lv); i++) {
			r.add(title(lv, i));
		}
		return r;
	}

	private static ListView topics(Activity act) {
		return ((PullToRefreshListView) act.findViewById(R.id.lv_group_topics)).getRefreshableView();
	}

	private static String title(ListView lv, int row) {
		// Header views are added so that row 0 is the first topic.
		return ((Topic) lv.getItemAtPosition(row + lv.getHeaderViewsCount())).getTopic();
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}
}
