/*
 * Checks JsonParser against server-shaped JSON strings. A body must be exactly an object or array
 * with content, and an item missing a required key is dropped. Optional keys fall back to null or
 * 0, and a topic's creator comes from its own User or, outside common groups, from the group's
 * creator. Owner parsing writes into AppContext's shared owner, replacing its group lists, or
 * resets it on a missing key.
 */
package dorbetro.qngoo.util;

import static org.junit.Assert.*;

import dorbetro.qngoo.bean.Chapter;
import dorbetro.qngoo.bean.Comment;
import dorbetro.qngoo.bean.Group;
import dorbetro.qngoo.bean.Topic;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

	static final String USER = "{\"ID\":5,\"UserName\":\"ann\",\"Type\":\"senior\"}";
	static final String CREATOR = "{\"ID\":9,\"UserName\":\"boss\"}";

	/**
	 * Builds topic 1 in group 3 created by boss, with an optional group Type and an optional topic
	 * User ann; the top-level GroupID 77 is there to show it is ignored in favour of the nested
	 * group's id.
	 */
	static String topic(String groupType, boolean withUser) {
		return "{\"ID\":1,\"GroupID\":77,\"Group\":{\"ID\":3" + (groupType == null ? "" : ",\"Type\":\"" + groupType + "\"")
				+ ",\"User\":" + CREATOR + "}" + (withUser ? ",\"User\":" + USER : "") + "}";
	}

	@Test
	public void emptyOrPaddedBodyMeansNothing() {
		assertTrue(JsonParser.jsonIsAvailable("{\"a\":1}"));
		assertTrue(JsonParser.jsonIsAvailable("[1]"));
		// A leading space, a trailing newline or a non-JSON word each make the body unavailable,
		// as do empty objects and arrays.
		for (String s : new String[] { null, "", "{}", "[]", " {\"a\":1}", "{\"a\":1}\n", "ok" }) {
			assertFalse(s, JsonParser.jsonIsAvailable(s));
		}
		assertNull(JsonParser.parseGroupJsonArray("[]"));
		assertNull(JsonParser.parseTopicJson("{}"));
		// "[1]" passes the body check but holds no news object, so parsing gives null.
		assertNull(JsonParser.parseNewsJsonArray("[1]"));
		assertFalse(JsonParser.parseOwnerJson("{}"));
	}

	@Test
	public void missingRequiredKeyDropsItem() {
		// Of three comments, one lacks CreateTime and one lacks User, so only "hi" is kept.
		List<Comment> comments = JsonParser.parseCommentJsonArray("[{\"Content\":\"hi\",\"CreateTime\":100,\"User\":" + USER
				+ "},{\"Content\":\"no time\",\"User\":" + USER + "},{\"Content\":\"no user\",\"CreateTime\":1}]");
		assertEquals(1, comments.size());
		assertEquals("hi", comments.get(0).getContent());
		assertEquals(100, comments.get(0).getCreateTime());
		assertEquals("ann", comments.get(0).getUser().getName());
		// When every item is dropped the result is null, not an empty list.
		assertNull(JsonParser.parseCommentJsonArray("[{\"Content\":\"x\",\"CreateTime\":1}]"));

		List<Chapter> chapters = JsonParser.parseChapeterJsonArray(7, "[{\"ID\":2,\"CreateTime\":5,\"Comment\":4,\"Title\":\"c\",\"Image\":1},"
				+ "{\"ID\":3,\"CreateTime\":5,\"Comment\":4,\"Image\":1}]");
		assertEquals(1, chapters.size());
		Chapter c = chapters.get(0);
		assertEquals(7, c.getColumnID());
		assertEquals(4, c.getReply());
		assertEquals(0, c.getFeature());

		// a group nested in a topic must carry its Type
		assertNull(JsonParser.parseTopicJson(topic(null, true)));
		// writes answer lowercase status/message
		assertEquals(1, JsonParser.parseOperationMsgJson("{\"status\":1,\"message\":\"ok\"}").getStatus());
		assertNull(JsonParser.parseOperationMsgJson("{\"Status\":1,\"Message\":\"ok\"}"));
	}

	@Test
	public void optionalKeysDefault() {
		// Only ID is given here besides Title and Comment, which map to the topic and its reply
		// count.
		Topic t = JsonParser.parseTopicJson("{\"ID\":4,\"Title\":\"t\",\"Comment\":6}");
		assertEquals(4, t.getId());
		assertEquals("t", t.getTopic());
		assertEquals(6, t.getReplyAmount());
		assertNull(t.getContent());
		assertNull(t.getFeature());
		assertNull(t.getCreator());
		assertEquals(0, t.getGroupID());

		Group g = JsonParser.parseGroupJson("{\"ID\":2,\"User\":" + CREATOR + "}");
		assertNull(g.getName());
		assertEquals(0, g.getWealth());
		assertEquals(9, g.getCreatorID());
		// With no group User the creator id defaults to 0.
		assertEquals(0, JsonParser.parseGroupJson("{\"ID\":2}").getCreatorID());
	}

	@Test
	public void topicCreatorIsItsUserElseNonCommonGroupsCreator() {
		Topic common = JsonParser.parseTopicJson(topic("common", true));
		assertEquals("ann", common.getCreator().getName());
		assertEquals(5, common.getUserID());
		assertEquals(3, common.getGroupID());
		assertEquals("common", common.getGroup().getType());

		// A story group's topic without its own User takes the group creator boss, id 9.
		Topic story = JsonParser.parseTopicJson(topic("story", false));
		assertEquals("boss", story.getCreator().getName());
		assertEquals(9, story.getUserID());

		// In a private group the topic's own User still wins, giving 5.
		assertEquals(5, JsonParser.parseTopicJson(topic("private", true)).getUserID());
		Topic commonNoUser = JsonParser.parseTopicJson(topic("common", false));
		// In a common group there is no fallback, so without a User the creator is null and the
		// user id 0.
		assertNull(commonNoUser.getCreator());
		assertEquals(0, commonNoUser.getUserID());
	}

	/**
	 * The closing brace is left off so each test can append it, or first remove a key.
	 */
	static final String OWNER = "{\"UserName\":\"me\",\"Cent\":3,\"Coin\":12,\"ID\":8,\"Unread\":2,\"Type\":\"primary\","
			+ "\"Fave\":1,\"Subscribe\":0,\"Topic\":4,\"Join\":[{\"ID\":21,\"Type\":\"common\"}],\"Create\":[]";

	@Test
	public void ownerParsedIntoAppContext() {
		AppContext.Me me = AppContext.getInstance().getOwner();
		// A stale group id 99 is put into both lists to show parsing replaces them: Join ends with
		// only 21, and Create ends empty.
		Group stale = new Group();
		stale.setId(99);
		me.getJoinGroups().add(stale);
		me.getCreateGroups().add(stale);

		assertTrue(JsonParser.parseOwnerJson(OWNER + "}"));
		assertEquals("me", me.getName());
		assertEquals(8, me.getId());
		assertEquals(12, me.getCoin());
		assertEquals(3, me.getCent());
		assertEquals(4, me.getTopicCount());
		assertNull(me.getSignature());
		assertEquals(0, me.getInfoUpdate());
		assertEquals(1, me.getJoinGroups().size());
		assertTrue(me.HadJoinedGroup(21));
		assertTrue(me.getCreateGroups().isEmpty());
	}

	@Test
	public void ownerResetOnMissingRequiredKey() {
		AppContext.Me me = AppContext.getInstance().getOwner();
		me.setToken("tok");
		me.setId(8);
		me.setCoin(50);
		// Without Fave the parse fails and clears the token, id, coin and name set just before.
		assertFalse(JsonParser.parseOwnerJson(OWNER.replace("\"Fave\":1,", "") + "}"));
		assertNull(me.getToken());
		assertEquals(0, me.getId());
		assertEquals(0, me.getCoin());
		assertEquals("", me.getName());
	}
}
