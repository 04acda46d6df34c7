package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import dorbetro.qngoo.bean.Comment;
import dorbetro.qngoo.bean.Group;
import dorbetro.qngoo.bean.Topic;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.util.AppContext;
import dorbetro.qngoo.util.HttpGetTask;
import dorbetro.qngoo.util.HttpImgTask;
import dorbetro.qngoo.util.HttpUtil;
import dorbetro.qngoo.util.ImageLoader;
import dorbetro.qngoo.util.JsonParser;
import dorbetro.qngoo.util.Util;

/** The app's own client code (HttpUtil, the Http*Task classes, JsonParser, the owner) against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackendTest {

	final List<Message> replies = new ArrayList<>();
	final Handler handler = new Handler(Looper.getMainLooper(), msg -> replies.add(Message.obtain(msg)));

	@Before
	public void up() throws Exception {
		Server.start();
		Server.reset();
		AppContext.getInstance().setLogin(false);
		WEB.resetUrls(WEB.MAIN_URL_BK, WEB.MAIN_URL_BK);
	}

	/** Runs the main looper until the reply with this request code arrives. */
	Message reply(int what) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Message m : replies) {
				if (m.what == what) {
					replies.remove(m);
					return m;
				}
			}
			Thread.sleep(25);
		}
		fail("no reply " + what);
		return null;
	}

	JSONObject json(Message m) throws Exception {
		assertEquals((String) m.obj, 1, m.arg1);
		return new JSONObject((String) m.obj);
	}

	/** Signs up and logs in as LoginFg does, keeping the auth the reply gives. */
	void signedIn(String name, String email) throws Exception {
		HttpUtil.signUp(name, email, "secret1", handler);
		assertEquals(1, JsonParser.parseOperationMsgJson((String) reply(117).obj).getStatus());
		HttpUtil.login(email, "secret1", handler);
		JSONObject auth = json(reply(116)).getJSONObject("auth");
		AppContext.getInstance().getOwner().setEmail(auth.getString("Email"));
		AppContext.getInstance().getOwner().setToken(auth.getString("Token"));
		AppContext.getInstance().setLogin(true);
	}

	String get(String url, boolean auth) {
		return new HttpGetTask().loadString(url, auth);
	}

	Bitmap picture(int width, int height, int color) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/** A common group of the signed-in owner, made through the app's create request; gives its id. */
	int group(String name) throws Exception {
		Server.giveCoins(AppContext.getInstance().getOwner().getEmail(), Server.GROUP_COST);
		HttpUtil.createNewGroup(handler, "common", name, "一个测试用的小组", new Bitmap[] {picture(8, 8, Color.BLUE)});
		assertEquals(1, json(reply(119)).getInt("status"));
		Group g = JsonParser.parseGroupJsonArray(get(WEB.ALL_NEW_GROUPS_URL + "&start=0", false)).get(0);
		assertEquals(name, g.getName());
		return g.getId();
	}

	@Test
	public void signUpSignInAndOwner() throws Exception {
		signedIn("小明", "Ming@X.com");
		assertEquals(Server.API_URL, WEB.MAIN_URL);
		HttpUtil.loadMeInfo(handler);
		assertEquals(1, reply(113).arg1);
		AppContext.Me me = AppContext.getInstance().getOwner();
		assertEquals("小明", me.getName());
		assertEquals("ming@x.com", me.getEmail());
		assertEquals("primary", me.getType());
		assertEquals(1, me.getUnread());
		assertEquals(0, me.getCoin());
		assertTrue(me.getJoinGroups().isEmpty());
	}

	@Test
	public void staleTokenIsRefusedWith403() throws Exception {
		signedIn("小红", "hong@x.com");
		HttpUtil.login("hong@x.com", "secret1", handler);
		json(reply(116));
		HttpUtil.loadMeInfo(handler);
		Message m = reply(113);
		assertEquals(0, m.arg1);
		assertEquals(WEB.ERROR_INFO_LOGIN_OUTDATED, m.obj);
	}

	@Test
	public void topicWithPictureIsReadBack() throws Exception {
		signedIn("作者", "author@x.com");
		int groupId = group("读书会");
		HttpUtil.createTopic(groupId, handler, "第一帖", "今天读了一本好书", "common", true,
				new Bitmap[] {picture(24, 18, Color.RED), picture(48, 36, Color.GREEN)});
		assertEquals(1, json(reply(123)).getInt("status"));

		Topic topic = JsonParser.parseTopicJsonArray(get(WEB.GROUP_URL + "/" + groupId, false)).get(0);
		assertEquals("第一帖", topic.getTopic());
		assertEquals(1, topic.getImg());
		assertEquals("作者", topic.getCreator().getName());
		assertEquals("common", topic.getGroup().getType());

		HttpUtil.postComment(topic.getId(), "common", handler, "写得好", 0);
		assertEquals(1, json(reply(105)).getInt("status"));
		JSONObject read = new JSONObject(get(WEB.TOPIC_URL + "/" + topic.getId() + "?start=0", false));
		assertEquals("今天读了一本好书", read.getString("Content"));
		List<Comment> comments = JsonParser.parseCommentJsonArray(read.get("Comment").toString());
		assertEquals("写得好", comments.get(0).getContent());
		assertEquals("作者", comments.get(0).getUser().getName());

		for (int type : new int[] {7, 6}) {
			String key = Util.assembleImgKey(type, topic.getId(), topic.getCreateTime());
			Thread load = new Thread(new HttpImgTask(Util.getImageUrlByCacheKey(key), topic.getId(), type, topic.getCreateTime(),
					new ImageView(RuntimeEnvironment.getApplication()), false, false, 0, 0));
			load.start();
			load.join();
			Bitmap got = ImageLoader.getImage(key);
			assertEquals(type == 7 ? 24 : 48, got.getWidth());
			int px = got.getPixel(4, 4);
			assertTrue(type == 7 ? Color.red(px) > 200 && Color.green(px) < 60 : Color.green(px) > 200 && Color.red(px) < 60);
		}
	}

	@Test
	public void listsPageByStart() throws Exception {
		signedIn("组长", "lead@x.com");
		int groupId = group("大家谈");
		for (int i = 1; i <= 25; i++) {
			HttpUtil.createTopic(groupId, handler, "话题" + i, "第" + i + "个话题的正文", "common", false, null);
			assertEquals(1, json(reply(123)).getInt("status"));
		}
		String url = WEB.GROUP_URL + "/" + groupId;
		List<Topic> first = JsonParser.parseTopicJsonArray(get(url, false));
		List<Topic> second = JsonParser.parseTopicJsonArray(get(url + "?start=" + first.size(), false));
		assertEquals(20, first.size());
		assertEquals("话题25", first.get(0).getTopic());
		assertEquals(5, second.size());
		assertEquals("话题1", second.get(4).getTopic());
		assertEquals(WEB.RESPONSE.ARRAY_RESULT_IS_EMPTY, get(url + "?start=25", false));
		assertNull(JsonParser.parseTopicJsonArray(get(url + "?start=25", false)));
	}

	@Test
	public void secondSignInOfTheDayIsRefusedWithStatus0() throws Exception {
		signedIn("小李", "li@x.com");
		new HttpGetTask(WEB.SIGN_TASK_URL, handler, 118, true).run();
		assertEquals(1, json(reply(118)).getInt("status"));
		new HttpGetTask(WEB.SIGN_TASK_URL, handler, 118, true).run();
		JSONObject refusal = json(reply(118));
		assertEquals(0, refusal.getInt("status"));
		assertEquals("今天已经签到过了", refusal.getString("message"));
		HttpUtil.loadMeInfo(handler);
		reply(113);
		assertEquals(Server.LEAVES_PER_SIGN_IN, AppContext.getInstance().getOwner().getCent());
	}
}
