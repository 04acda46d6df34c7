/*
 * Checks the local cache that DBOperator keeps of topics, groups, chapters and comments. Beans are
 * parsed with JsonParser from server-shaped JSON and written in, then read back by id. The tests
 * cover what is kept, how rows are grouped by group, column or topic, and how lookups answer when
 * nothing is stored. Each test starts on a released and reset database, so cached rows never carry
 * over.
 */
package dorbetro.qngoo.util;

import static org.junit.Assert.*;

import dorbetro.qngoo.bean.Chapter;
import dorbetro.qngoo.bean.Comment;
import dorbetro.qngoo.bean.Group;
import dorbetro.qngoo.bean.Topic;
import dorbetro.qngoo.bean.TopicComments;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBOperatorTest {

	@Before
	public void freshDatabase() {
		// the helper is made once per class load; this test's AppContext is new
		DBOperator.releaseDB();
		DBOperator.resetDB();
	}

	@Test
	public void topicsOfGroupKeepCreatorsAndGroup() {
		// Three topics: 11 and 12 in group 3, and 13 in group 4; only 11 carries a creator type
		// and a reply count.
		List<Topic> parsed = JsonParser.parseTopicJsonArray("["
				+ "{\"ID\":11,\"Topic\":\"one\",\"Reply\":2,\"Group\":{\"ID\":3,\"Name\":\"g\",\"Type\":\"common\",\"User\":{\"ID\":9,\"UserName\":\"boss\"}},\"User\":{\"ID\":5,\"UserName\":\"ann\",\"Type\":\"senior\"}},"
				+ "{\"ID\":12,\"Topic\":\"two\",\"Group\":{\"ID\":3,\"Name\":\"g\",\"Type\":\"common\",\"User\":{\"ID\":9,\"UserName\":\"boss\"}},\"User\":{\"ID\":6,\"UserName\":\"bob\"}},"
				+ "{\"ID\":13,\"Topic\":\"other\",\"Group\":{\"ID\":4,\"Type\":\"common\"},\"User\":{\"ID\":6,\"UserName\":\"bob\"}}]");
		DBOperator.addBeanList("topics", parsed);

		List<Topic> cached = DBOperator.getTopics(3);
		assertEquals(2, cached.size());
		// The read order of the two topics is not assumed, so topic 11 is found by id.
		Topic first = cached.get(0).getId() == 11 ? cached.get(0) : cached.get(1);
		assertEquals("one", first.getTopic());
		assertEquals(2, first.getReplyAmount());
		assertEquals("ann", first.getCreator().getName());
		assertEquals("senior", first.getCreator().getType());

		Group group = DBOperator.getGroup(3);
		assertEquals("g", group.getName());
		assertEquals("common", group.getType());
		// The creator id of group 3 comes from the nested group's User, 9, and not from a topic's
		// creator.
		assertEquals(9, group.getCreatorID());
		// A group never stored is null, not an empty bean.
		assertNull(DBOperator.getGroup(99));
		assertEquals("bob", DBOperator.getTopic(12).getCreator().getName());
		assertEquals(3, DBOperator.getTopic(12).getGroup().getId());

		DBOperator.deleteTopicsOfGroup(3);
		// After deleting group 3's topics the lookup gives null, not an empty list, and group 4's
		// topic is untouched.
		assertNull(DBOperator.getTopics(3));
		assertEquals(1, DBOperator.getTopics(4).size());
	}

	@Test
	public void chaptersOfColumnNewestFirst() {
		// Chapters 1 and 2 belong to column 7 and chapter 3 to column 8; the column id comes from
		// the parse call, not from the JSON.
		DBOperator.addBeanList("chapters", JsonParser.parseChapeterJsonArray(7, "["
				+ "{\"ID\":1,\"CreateTime\":100,\"Comment\":3,\"Title\":\"old\",\"Image\":0},"
				+ "{\"ID\":2,\"CreateTime\":300,\"Comment\":0,\"Title\":\"new\",\"Image\":1,\"Feature\":1,\"Status\":2}]"));
		DBOperator.addBeanList("chapters", JsonParser.parseChapeterJsonArray(8,
				"[{\"ID\":3,\"CreateTime\":200,\"Comment\":0,\"Title\":\"x\",\"Image\":0}]"));

		List<Chapter> list = DBOperator.getChapatersOfColumn(7);
		assertEquals(2, list.size());
		// Newest first by CreateTime: 300 before 100; chapter 3 of column 8 is left out.
		Chapter newest = list.get(0);
		assertEquals("new", newest.getTitle());
		assertEquals(1, newest.getImg());
		assertEquals(1, newest.getFeature());
		assertEquals(2, newest.getStatus());
		assertEquals(7, newest.getColumnID());
		assertEquals("old", list.get(1).getTitle());
		assertEquals(3, list.get(1).getReply());
		assertNull(DBOperator.getChapatersOfColumn(9));
	}

	@Test
	public void commentCachesKeptPerTopicAndChapter() {
		List<Comment> comments = JsonParser.parseCommentJsonArray(
				"[{\"Content\":\"c1\",\"CreateTime\":10,\"User\":{\"ID\":5,\"UserName\":\"ann\"}},{\"Content\":\"c2\",\"CreateTime\":20,\"User\":null}]");
		// The same id 11 is stored once as a topic and once as a chapter, and the two caches stay
		// apart.
		DBOperator.addToipcComments(11, "body", comments);
		DBOperator.addChapterComments(11, "chapter body", comments.subList(0, 1));

		TopicComments tc = DBOperator.getTopicComments(11);
		assertEquals("body", tc.getContent());
		assertEquals(2, tc.getCommentsList().size());
		Comment c1 = tc.getCommentsList().get(0);
		assertEquals("c1", c1.getContent());
		assertEquals(10, c1.getCreateTime());
		assertEquals("ann", c1.getUser().getName());
		// A comment with a null User is kept, with a null user.
		assertNull(tc.getCommentsList().get(1).getUser());

		TopicComments cc = DBOperator.getChapterComments(11);
		assertEquals("chapter body", cc.getContent());
		assertEquals(1, cc.getCommentsList().size());

		// a newer load replaces the cache; a failed one (null) keeps it
		DBOperator.addToipcComments(11, "edited", new ArrayList<Comment>(Arrays.asList(c1)));
		DBOperator.addToipcComments(11, "lost", null);
		assertEquals("edited", DBOperator.getTopicComments(11).getContent());
		assertEquals(1, DBOperator.getTopicComments(11).getCommentsList().size());
		assertNull(DBOperator.getTopicComments(12));
		assertNull(DBOperator.getChapterComments(12));
	}
}
