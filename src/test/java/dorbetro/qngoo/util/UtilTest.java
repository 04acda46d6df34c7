package dorbetro.qngoo.util;

import static org.junit.Assert.*;

import dorbetro.qngoo.bean.Comment;
import dorbetro.qngoo.bean.Group;
import dorbetro.qngoo.constant.WEB;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void sensitiveWordsFoundCaseInsensitivelyOnce() {
		AppContext.getInstance().getSensitiveWords().addAll(Arrays.asList("bad", "worse"));
		assertTrue(Util.containSensitiveWords("a BAD day"));
		assertFalse(Util.containSensitiveWords("a good day"));
		assertEquals(Arrays.asList("bad", "worse"), Util.getSensitiveWordsInSentence("Worse, bad and bad"));
		assertNull(Util.getSensitiveWordsInSentence("fine"));
	}

	@Test
	public void groupUrlPerStyleAndOrder() {
		WEB.resetUrls("http://h", "http://h");
		assertEquals("http://h/group/list/hot?type=common", Util.getGroupUrl("common", 1));
		assertEquals("http://h/group/list?type=common", Util.getGroupUrl("common", 2));
		assertEquals("http://h/group/list/hot?type=story", Util.getGroupUrl("story", 1));
		assertEquals("http://h/group/list?type=story", Util.getGroupUrl("story", 2));
		assertEquals("http://h/group/list/hot?type=", Util.getGroupUrl("all", 1));
		assertEquals("http://h/group/list?type=", Util.getGroupUrl("all", 2));
		assertNull(Util.getGroupUrl("all", 3));
		assertNull(Util.getGroupUrl("private", 1));
	}

	@Test
	public void imgKeyCarriesInfoUpdateOfReplaceablePicturesOnly() {
		assertEquals("GP_4_2", Util.assembleImgKey(1, 4, 2));
		assertEquals("UR_4_2", Util.assembleImgKey(2, 4, 2));
		assertEquals("CL_4_2", Util.assembleImgKey(5, 4, 2));
		assertEquals("UR_4", Util.assembleImgKey(2, 4, 0));
		assertEquals("TP_4", Util.assembleImgKey(6, 4, 2));
		assertEquals("TPTUMB_4", Util.assembleImgKey(7, 4, 2));
		assertEquals("CP_4", Util.assembleImgKey(8, 4, 2));
		assertEquals("CPTUMB_4", Util.assembleImgKey(9, 4, 2));
	}

	@Test
	public void imgKeyNamesItsServerPicture() {
		WEB.resetUrls("http://m", "http://s");
		assertEquals("http://s/static/icon/4.jpg", Util.getImageUrlByCacheKey("GP_4_2"));
		assertEquals("http://s/static/avatar/4.jpg", Util.getImageUrlByCacheKey("UR_4_2"));
		assertEquals("http://m/static/icon/4_cover.jpg", Util.getImageUrlByCacheKey("CL_4"));
		assertEquals("http://m/static/topic/4.jpg", Util.getImageUrlByCacheKey("TP_4"));
		assertEquals("http://m/static/topic/4_tumb.jpg", Util.getImageUrlByCacheKey("TPTUMB_4"));
		assertEquals("http://m/static/chapter/4.jpg", Util.getImageUrlByCacheKey("CP_4"));
		assertEquals("http://m/static/chapter/4_tumb.jpg", Util.getImageUrlByCacheKey("CPTUMB_4"));
	}

	@Test
	public void realCommentIsSignedByOwner() {
		AppContext.Me me = AppContext.getInstance().getOwner();
		me.setId(8);
		me.setName("me");
		me.setType("senior");
		me.setInfoUpdate(3);
		int now = (int) (System.currentTimeMillis() / 1000);
		Comment c = Util.assembleRealComment("hello");
		assertEquals("hello", c.getContent());
		assertTrue(Math.abs(c.getCreateTime() - now) <= 2);
		assertEquals(8, c.getUser().getId());
		assertEquals("me", c.getUser().getName());
		assertEquals("senior", c.getUser().getType());
		assertEquals(3, c.getUser().getUpdateInfo());
	}

	@Test
	public void groupsCachedPerStyle() throws Exception {
		assertNull(Util.getCacheGroups("common"));
		Util.saveGroupsData("common", "[{\"ID\":1,\"Name\":\"a\",\"Type\":\"common\"},{\"ID\":2,\"Type\":\"common\"}]");
		Util.saveGroupsData("story", "[{\"ID\":3,\"Name\":\"c\",\"Type\":\"story\"}]");
		List<Group> common = waitForCache("common");
		List<Group> story = waitForCache("story");
		assertEquals(2, common.size());
		assertEquals("a", common.get(0).getName());
		assertEquals(1, story.size());
		assertEquals(3, story.get(0).getId());
		assertNull(Util.getCacheGroups("all"));
	}

	// saveGroupsData writes on a thread of its own
	private static List<Group> waitForCache(String style) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			List<Group> groups = Util.getCacheGroups(style);
			if (groups != null) {
				return groups;
			}
			Thread.sleep(50);
		}
		fail("no cache for " + style);
		return null;
	}
}
