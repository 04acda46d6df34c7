/*
 * Builds the app's server requests and starts a GET or POST task for each one. Each public method
 * takes a URL from WEB, often adding "/" and an id. It then passes the URL, the caller's Handler,
 * a REQUEST_CODE and a boolean flag to HttpGetTask or HttpPostTask and calls execute. POST bodies
 * take one of two forms: a UTF-8 URL-encoded form built from BasicNameValuePair lists, or a
 * hand-built byte body in which an encoded form head is followed by JPEG images, each framed by
 * marker lines. The class keeps no state of its own. If building a body fails, the stack trace is
 * printed, and then either a null entity is passed on or no task is started.
 */
package dorbetro.qngoo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.constant.WEB.REQUEST_CODE;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

	/**
	 * Gets the connectivity service through the application context held by AppContext, so it can
	 * be called without an Activity. The result depends only on whether an active NetworkInfo is
	 * reported.
	 */
	public static boolean networkIsAvailable() {
		ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null;
	}

	/**
	 * Routes by topicType and sends a comment body built by assembleTopicCommentEntity.
	 */
	public static void postComment(int id, String topicType, Handler handler, String comment, int to) {

		String url = null;
		int reqestCode = 0;
		// The two exact, case-sensitive equals checks pick the URL and request code. For example,
		// "story" with id 12 gives POST_CHAPATER_COMMENT + "/12" and POST_CHAPTER_COMMENT.
		if (topicType.equals("story")) {
			url = WEB.POST_CHAPATER_COMMENT + "/" + id;
			reqestCode = REQUEST_CODE.POST_CHAPTER_COMMENT;
		}
		if (topicType.equals("common")) {
			url = WEB.POST_COMMENT + "/" + id;
			reqestCode = REQUEST_CODE.POST_TOPIC_COMMENT;
		}
		HttpEntity entity = assembleTopicCommentEntity(comment, to);
		HttpPostTask task = new HttpPostTask(url, handler, reqestCode, true, entity);
		task.execute();
	}

	/**
	 * The request code is CREATE_TOPIC for every groupType. Only the base URL changes.
	 */
	public static void createTopic(int id, Handler handler, String title, String content, String groupType, boolean shareable, Bitmap[] imgs) {
		String url = null;
		// A switch on a String throws NullPointerException when groupType is null. "common" and
		// "private" share the topic URL, and "hentai" and "story" share the chapter URL.
		switch (groupType) {
		case "common":
			url = WEB.CREATE_TOPIC_URL + "/" + id;
			break;
		case "hentai":
			url = WEB.CREATE_CHAPTER_URL + "/" + id;
			break;
		case "private":
			url = WEB.CREATE_TOPIC_URL + "/" + id;
			break;
		case "story":
			url = WEB.CREATE_CHAPTER_URL + "/" + id;
			break;

		default:
			break;
		}
		HttpEntity entity = assembleTopicEntity(title, content, shareable, imgs);
		HttpPostTask task = new HttpPostTask(url, handler, REQUEST_CODE.CREATE_TOPIC, true, entity);
		task.execute();
	}

	/**
	 * Uses a fixed URL with no id. The group's data travels only in the byte body.
	 */
	public static void createNewGroup(Handler handler, String type, String groupName, String groupDesc, Bitmap[] imgs) {
		String url = WEB.CREATE_GROUP_URL;
		HttpEntity entity = assembleGroupEntity(type, groupName, groupDesc, imgs);
		HttpPostTask task = new HttpPostTask(url, handler, REQUEST_CODE.CREATE_GROUP, true, entity);
		task.execute();
	}

	/**
	 * A to value of 0 means no recipient field. For example, comment "hi" with to 5 encodes as
	 * content=hi&to=5, while to 0 gives only content=hi.
	 */
	private static HttpEntity assembleTopicCommentEntity(String comment, int to) {
		HttpEntity entity = null;
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("content", comment));
		if (to != 0) {
			param.add(new BasicNameValuePair("to", to + ""));
		}
		try {
			entity = new UrlEncodedFormEntity(param, "utf-8");
			// UrlEncodedFormEntity keeps its content in memory and is repeatable, so reading it
			// here for the log leaves it intact for the POST.
			Log.i("content", EntityUtils.toString(entity));
		} catch (Exception e) {
			e.printStackTrace();
			entity = null;
		}
		return entity;

	}

	/**
	 * Posts the new description and images to the group's own URL, with the id in the path.
	 */
	public static void updateGroupInfo(int id, Handler handler, String newGroupDesc, Bitmap[] imgs) {
		String url = WEB.GROUP_UPDATE + "/" + id;
		HttpEntity entity = assembleUpdateGroupEntity(newGroupDesc, imgs);
		HttpPostTask task = new HttpPostTask(url, handler, REQUEST_CODE.UPDATE_GROUP_INFO, true, entity);
		task.execute();
	}

	// Body is the form fields followed by JPEG parts, each wrapped in boundary markers
	private static HttpEntity assembleTopicEntity(String title, String content, boolean shareable, Bitmap[] imgs) {
		HttpEntity entity = null;
		// The fields are URL-encoded and joined as a form, and shared is always sent as 1
		// or 0.
		String HEAD = "title=" + Uri.encode(title) + "&content=" + Uri.encode(content);
		if (shareable) {
			HEAD += "&shared=" + 1;
		} else {
			HEAD += "&shared=" + 0;
		}
		DebugUtil.log("head", HEAD);
		try {
			// An end marker follows every image, so n images give n opening markers and n end
			// markers. With two images the body is HEAD, the "tumb" marker, JPEG, end, the plain
			// marker, JPEG, end.
			String BOUNDARY_END = "\n----------boundary-end----------";
			ByteArrayOutputStream aops = new ByteArrayOutputStream();
			aops.write(HEAD.getBytes());
			// If imgs is null, the body is just the form head.
			if (imgs != null) {
				for (int i = 0; i < imgs.length; i++) {
					String BOUNDARY;
					if (i == 0) {
						BOUNDARY = "\n----------boundary:tumb----------\n";
					} else {
						BOUNDARY = "\n----------boundary:----------\n";
					}
					aops.write(BOUNDARY.getBytes());
					// Compresses at quality 80 straight into the same stream, so the image bytes
					// sit between the two markers.
					imgs[i].compress(Bitmap.CompressFormat.JPEG, 80, aops);
					aops.write(BOUNDARY_END.getBytes());
				}
			}

			// The byte array is copied out before close. Closing a ByteArrayOutputStream has no
			// effect on data already taken.
			byte[] data = aops.toByteArray();
			entity = new ByteArrayEntity(data);
			aops.close();
		} catch (Exception e) {
			e.printStackTrace();
			entity = null;
		}

		return entity;

	}

	/**
	 * Uses the same layout as assembleTopicEntity, but the marker order differs: the first image
	 * gets the plain marker and every later image gets the "cover" marker.
	 */
	private static HttpEntity assembleGroupEntity(String type, String groupName, String groupDesc, Bitmap[] imgs) {
		// The group name and description are percent-encoded. type is appended as given.
		String HEAD = "name=" + Uri.encode(groupName) + "&description=" + Uri.encode(groupDesc) + "&type=" + type;
		try {
			String BOUNDARY_END = "\n----------boundary-end----------";
			ByteArrayOutputStream aops = new ByteArrayOutputStream();
			aops.write(HEAD.getBytes());
			if (imgs != null) {
				for (int i = 0; i < imgs.length; i++) {
					String BOUNDARY;
					if (i == 0) {
						BOUNDARY = "\n----------boundary:----------\n";
					} else {
						BOUNDARY = "\n----------boundary:cover----------\n";
					}
					aops.write(BOUNDARY.getBytes());
					imgs[i].compress(Bitmap.CompressFormat.JPEG, 80, aops);
					aops.write(BOUNDARY_END.getBytes());
				}
			}

			byte[] data = aops.toByteArray();
			ByteArrayEntity entity = new ByteArrayEntity(data);
			aops.close();
			// Returns from inside the try, so the null at the end is reached only when a write or
			// compress throws.
			return entity;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The description field is written only when it is non-null and non-empty. With an empty
	 * description and null imgs the body has zero bytes. With an empty description and images, the
	 * body starts directly at the first marker's newline.
	 */
	private static HttpEntity assembleUpdateGroupEntity(String groupDesc, Bitmap[] imgs) {
		String BOUNDARY_END = "\n----------boundary-end----------";
		ByteArrayOutputStream aops = new ByteArrayOutputStream();

		try {
			if (groupDesc != null && !groupDesc.equals("")) {
				String HEAD = "description=" + Uri.encode(groupDesc);
				aops.write(HEAD.getBytes());
			}

			if (imgs != null) {
				for (int i = 0; i < imgs.length; i++) {
					String BOUNDARY;
					// Image order follows assembleGroupEntity: plain marker first, then "cover"
					// for the rest.
					if (i == 0) {
						BOUNDARY = "\n----------boundary:----------\n";
					} else {
						BOUNDARY = "\n----------boundary:cover----------\n";
					}
					aops.write(BOUNDARY.getBytes());
					imgs[i].compress(Bitmap.CompressFormat.JPEG, 80, aops);
					aops.write(BOUNDARY_END.getBytes());
				}
			}

			byte[] data = aops.toByteArray();
			ByteArrayEntity entity = new ByteArrayEntity(data);
			aops.close();
			return entity;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Both storing and unstoring are GET requests that differ only in the URL and the request
	 * code. The id goes in the path.
	 */
	public static void unStoreTopic(int id, Handler mHandler) {
		String url = WEB.UNSTORE_TOPIC_URL + "/" + id;
		HttpGetTask task = new HttpGetTask(url, mHandler, REQUEST_CODE.UNSTORE_TOPIC, true);
		task.execute();
	}

	public static void storeTopic(int id, Handler mHandler) {
		String url = WEB.STORE_TOPIC_URL + "/" + id;
		HttpGetTask task = new HttpGetTask(url, mHandler, REQUEST_CODE.STORE_TOPIC, true);
		task.execute();
	}

	/**
	 * If building the form throws, the exception is caught and no task is started.
	 */
	public static void verifyGroupName(Handler handler, String groupName) {
		try {
			String url = WEB.VERIFY_GROUP_NAME_URL;
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("name", groupName));
			HttpEntity entity = new UrlEncodedFormEntity(params, "utf-8");
			HttpPostTask task = new HttpPostTask(url, handler, REQUEST_CODE.VERIFY_GROUP_NAME, true, entity);
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Subscribing is a GET with the column id in the path. unSubscribeColumn mirrors it.
	 */
	public static void subscribeColumn(Handler handler, int id) {
		String url = WEB.SUBSCRIBE_COLUMN + "/" + id;
		HttpGetTask task = new HttpGetTask(url, handler, REQUEST_CODE.SUBSCRIBE_COLUMN, true);
		task.execute();
	}

	/**
	 * The month count is sent as decimal text, so 3 becomes month=3.
	 */
	public static void applySenior(Handler handler, int month) {
		try {
			String url = WEB.APPLY_SENIROR_URL;
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("month", month + ""));
			HttpEntity entity = new UrlEncodedFormEntity(params, "utf-8");
			HttpPostTask task = new HttpPostTask(url, handler, REQUEST_CODE.APPLY_SENIOR, true, entity);
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The count goes in a field named coin. For example, 50 encodes as coin=50.
	 */
	public static void contributionToGroup(int groupID, Handler mHandler, int count) {
		String url = WEB.GROUP_CONTRIBUTION + "/" + groupID;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("coin", String.valueOf(count)));
			HttpEntity entity = new UrlEncodedFormEntity(params, "utf-8");
			HttpPostTask task = new HttpPostTask(url, mHandler, REQUEST_CODE.CONTRIBUTION_GROUP_WEALTH, true, entity);
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends four form fields. Its flag is false, as in login, update, checkTestingAppIsPassed,
	 * getAvailableUrl, loadSensitiveWords and searchGroup.
	 */
	public static void signUp(String name, String email, String password, Handler handler) {
		String url = WEB.SIGN_UP_URL;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("email", email.toLowerCase()));
			params.add(new BasicNameValuePair("password", password));
			// deviceID is always the literal "Android".
			params.add(new BasicNameValuePair("deviceID", "Android"));
			HttpEntity entity = new UrlEncodedFormEntity(params, "utf-8");
			HttpPostTask task = new HttpPostTask(url, handler, REQUEST_CODE.RESGISTER, false, entity);
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A GET with no parameters. The response is tagged LOAD_USER_DATA.
	 */
	public static void loadMeInfo(Handler handler) {
		String url = WEB.OWNER_URL;
		HttpGetTask task = new HttpGetTask(url, handler, REQUEST_CODE.LOAD_USER_DATA, true);
		task.execute();
	}

	/**
	 * Posts email and password as a UTF-8 form. A failure while encoding means no task is started.
	 */
	public static void login(String email, String password, Handler handler) {
		try {
			String url = WEB.SIGN_IN_URL;
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("password", password));

			HttpEntity entity = new UrlEncodedFormEntity(params, "utf-8");
			HttpPostTask task = new HttpPostTask(url, handler, REQUEST_CODE.LOGIN, false, entity);
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * type "common" reports a topic and "story" reports a chapter. The text goes in a reason
	 * field, and the charset name is case-insensitive.
	 */
	public static void report(int id, Handler mHandler, String content, String type) {
		try {
			String url = null;
			switch (type) {
			case "common":
				url = WEB.TOPIC_REPORT + "/" + id;
				break;
			case "story":
				url = WEB.CHAPTER_REPORT + "/" + id;
				break;
			default:
				break;
			}
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("reason", content));
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			HttpPostTask task = new HttpPostTask(url, mHandler, REQUEST_CODE.REPORT, true, entity);
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A plain GET on a fixed URL. Only the request code tells its response apart from others.
	 */
	public static void loginOver7Days(Handler handler) {
		HttpGetTask task = new HttpGetTask(WEB.CHECK_AFTER_LOGIN14DAYS_URL, handler, REQUEST_CODE.CHECK_AFTER_LOGIN7DAYS, true);
		task.execute();
	}

	/**
	 * Each null argument is left out of the form. Name alone gives name=..., and three nulls still
	 * post an empty form.
	 */
	public static void editUserInfo(Handler mHandler, String name, String password, String signature) {
		String url = WEB.EDIT_USER_INFO;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		if (name != null) {
			params.add(new BasicNameValuePair("name", name));

		}
		if (password != null) {
			params.add(new BasicNameValuePair("password", password));

		}
		if (signature != null) {
			params.add(new BasicNameValuePair("signature", signature));

		}

		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, "utf-8");
			HttpPostTask task = new HttpPostTask(url, mHandler, REQUEST_CODE.EDIT_USER, true, entity);
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deleting uses a GET with the topic id in the path. deleteChapter works the same way.
	 */
	public static void deleteTopic(Handler handler, int id) {
		HttpGetTask task = new HttpGetTask(WEB.TOPIC_DELETE + "/" + id, handler, REQUEST_CODE.DELETE_TOPIC, true);
		task.execute();
	}

	/**
	 * The try only guards building the task. No body or parameters are sent.
	 */
	public static void update(Handler handler) {
		try {
			String url = WEB.APP_UPDATE_URL;
			HttpGetTask task = new HttpGetTask(url, handler, REQUEST_CODE.APP_UPDATE, false);
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The avatar body comes from assembleUserAavatarEntity and is posted even if that returned
	 * null.
	 */
	public static void updateAvatar(Bitmap headIcon, Handler handler) {
		HttpEntity entity = assembleUserAavatarEntity(headIcon);
		HttpPostTask task = new HttpPostTask(WEB.UPDATE_USER_AVATAR_URL, handler, REQUEST_CODE.UPDATE_USER_AVATAR, true, entity);
		task.execute();

	}

	/**
	 * There is no form head. The body is one plain marker, the JPEG at quality 80, then the end
	 * marker.
	 */
	private static HttpEntity assembleUserAavatarEntity(Bitmap headIcon) {
		HttpEntity entity = null;
		String BOUNDARY = "\n----------boundary:----------\n";
		String BOUNDARY_END = "\n----------boundary-end----------";
		try {
			ByteArrayOutputStream aops = new ByteArrayOutputStream();
			aops.write(BOUNDARY.getBytes());
			headIcon.compress(Bitmap.CompressFormat.JPEG, 80, aops);
			aops.write(BOUNDARY_END.getBytes());
			entity = new ByteArrayEntity(aops.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * A GET with no parameters, tagged LEAVE_CONVERT.
	 */
	public static void convertLeave(Handler handler) {
		HttpGetTask task = new HttpGetTask(WEB.LEAVE_CONVERT_URL, handler, REQUEST_CODE.LEAVE_CONVERT, true);
		task.execute();
	}

	/**
	 * Joining sends the group id in the path of a GET.
	 */
	public static void joinGroup(int groupID, Handler handler) {
		String url = WEB.JOIN_GROUP_URL + "/" + groupID;
		HttpGetTask task = new HttpGetTask(url, handler, REQUEST_CODE.JOIN_GROUP, true);
		task.execute();
	}

	public static void unSubscribeColumn(Handler handler, int id) {
		String url = WEB.UNSUBSCRIBE_COLUMN + "/" + id;
		HttpGetTask task = new HttpGetTask(url, handler, REQUEST_CODE.UNSUBSCRIBE_COLUMN, true);
		task.execute();
	}

	/**
	 * Adds the app version from Util.getAppVerison as a current parameter after "&". The response
	 * is tagged SWITCH_URL, not APP_UPDATE.
	 */
	public static void checkTestingAppIsPassed(Handler handler) {
		String version = Util.getAppVerison();
		String url = WEB.APP_UPDATE_URL + "&current=" + version;
		HttpGetTask task = new HttpGetTask(url, handler, REQUEST_CODE.SWITCH_URL, false);
		task.execute();
	}

	/**
	 * A fixed-URL GET with flag false, as in loadSensitiveWords.
	 */
	public static void getAvailableUrl(Handler handler) {
		HttpGetTask task=new HttpGetTask(WEB.LOAD_AVAILABLE_URL, handler, REQUEST_CODE.LOAD_AVAILABLE_URL, false);
		task.execute();
	}

	public static void loadSensitiveWords(Handler handler) {
		HttpGetTask task=new HttpGetTask(WEB.LOAD_SENSITIVE_WORDS_URL, handler, REQUEST_CODE.LOAD_SENSITIVE_WORDS, false);
		task.execute();
	}

	/**
	 * A fixed-URL GET with flag true, tagged GET_USER_UNREAD_COUNT.
	 */
	public static void getUserUnreadCount(Handler handler) {
		HttpGetTask task=new HttpGetTask(WEB.USER_UNREAD_COUNT_URL, handler, REQUEST_CODE.GET_USER_UNREAD_COUNT, true);
		task.execute();
	}

	public static void deleteChapter(Handler handler, int id) {
		HttpGetTask task = new HttpGetTask(WEB.CHAPTER_DELETE + "/" + id, handler, REQUEST_CODE.DELETE_CHAPTER, true);
		task.execute();
	}

	/**
	 * The search key is put directly after "?q=" in the URL. For example, key "cat" gives
	 * GROUP_SEARCH + "?q=cat".
	 */
	public static void searchGroup(String key, Handler handler) {
		String url = WEB.GROUP_SEARCH+ "?q=" +key;
		HttpGetTask task = new HttpGetTask(url, handler, REQUEST_CODE.GROUP_SEARCH, false);
		task.execute();
	}

}
