/*
 * Builds a senior account's story column with one chapter and one comment through HttpUtil, then
 * opens the column and chapter screens directly and has the creator delete the chapter. Each
 * request answers on the Handler h and is followed by Host.settle, so the server holds its result
 * before the next step reads it. The test does not reset the server, so it uses its own email and
 * finds the column and chapter by searching and listing instead of by fixed ids.
 */
package dorbetro.qngoo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import dorbetro.qngoo.Host;
import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.Chapter;
import dorbetro.qngoo.bean.Comment;
import dorbetro.qngoo.bean.Group;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.util.HttpGetTask;
import dorbetro.qngoo.util.HttpUtil;
import dorbetro.qngoo.util.JsonParser;

@RunWith(RobolectricTestRunner.class)
public class ChapterActTest {

	@Test
	public void opensAChapterFromItsColumnWithItsCommentsAndItsCreatorDeletesIt() throws Exception {
		MainAct main = Host.launch();
		Host.signUp("写书人", "chapter.writer@t.example", "secret1");
		Host.signIn(main, "chapter.writer@t.example", "secret1");
		server.Server.giveCoins("chapter.writer@t.example", 40);
		// 40 coins and 15 days of age let applySenior(h, 1) succeed before the story column is
		// created.
		server.Server.ageAccount("chapter.writer@t.example", 15);
		Handler h = new Handler();
		HttpUtil.applySenior(h, 1);
		Host.settle(300);
		HttpUtil.createNewGroup(h, "story", "夜读专辑", "每晚更新一章", null);
		Host.settle(500);
		HttpUtil.loadMeInfo(h);
		// The column is found by its name through the group search, and the first hit is taken.
		Group column = JsonParser.parseGroupJsonArray(new HttpGetTask().loadString(
				WEB.GROUP_SEARCH + "?q=" + URLEncoder.encode("夜读专辑", "UTF-8"), false)).get(0);
		HttpUtil.createTopic(column.getId(), h, "第一章", "很久很久以前。", "story", false, null);
		Host.settle(500);
		// The column's first chapter is the one just posted, and it receives the comment.
		Chapter posted = JsonParser.parseChapeterJsonArray(column.getId(), new HttpGetTask().loadString(
				WEB.GROUP_URL + "/" + column.getId(), false)).get(0);
		HttpUtil.postComment(posted.getId(), "story", h, "期待下一章", 0);
		Host.settle(300);

		ColumnAct columnAct = Robolectric.buildActivity(ColumnAct.class,
				new Intent(main, ColumnAct.class).putExtra("GROUP", column)).setup().get();
		Host.settle(800);
		ListView chapters = ((PullToRefreshListView) columnAct.findViewById(R.id.lv_serial_chapters)).getRefreshableView();
		// Position 1 is the first chapter, past the list's header. ColumnAct uses a plain start,
		// so its intent is taken with getNextStartedActivity and the chapter screen is built from
		// it.
		chapters.performItemClick(null, 1, 0);
		ChapterAct chapterAct = Robolectric.buildActivity(ChapterAct.class,
				shadowOf(columnAct).getNextStartedActivity()).setup().get();
		Host.settle(800);

		ListView comments = ((PullToRefreshListView) chapterAct.findViewById(R.id.lv_topic_comments)).getRefreshableView();
		assertEquals("很久很久以前。", ((TextView) chapterAct.findViewById(R.id.tv_topic_info_content)).getText().toString());
		// Header rows are subtracted, so exactly one comment must be listed, at position 1.
		assertEquals(1, comments.getCount() - comments.getHeaderViewsCount());
		assertEquals("期待下一章", ((Comment) comments.getItemAtPosition(1)).getContent());

		// Deleting asks for confirmation. On success the screen finishes, ColumnAct is flagged to
		// refresh, and the server answers {} for the chapter.
		chapterAct.findViewById(R.id.btn_topic_deleteTopic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_topic_submit).performClick();
		Host.settle(500);
		assertTrue(chapterAct.isFinishing());
		assertTrue(ColumnAct.AUTO_REFRESH);
		assertEquals("{}", new HttpGetTask().loadString(WEB.CHAPTER_URL + "/" + posted.getId(), false));
	}
}
