/*
 * Static helpers shared by the rest of the app, nearly all working through the AppContext
 * singleton for its cache dir, files dir, preferences and signed-in owner. Downloaded JSON for
 * groups, news, features, messages and sensitive words is written as files with MD5-derived names
 * under the cache dir and read back through getDataFromFile and JsonParser, with bundled assets as
 * a fallback. Owner credentials and profile go under the files dir instead, so clearCache leaves
 * them alone. Small flags, the saved topic draft, sign-in records and per-owner blacklists live in
 * SharedPreferences. The rest covers bitmap cropping, time formatting, image URL keys and network
 * type.
 */
package dorbetro.qngoo.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import dorbetro.qngoo.bean.Chapter;
import dorbetro.qngoo.bean.Comment;
import dorbetro.qngoo.bean.FeatureData;
import dorbetro.qngoo.bean.Group;
import dorbetro.qngoo.bean.Topic;
import dorbetro.qngoo.bean.User;
import dorbetro.qngoo.constant.COMMON;
import dorbetro.qngoo.constant.WEB;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Util {

	/**
	 * 将时间戳变成可读的“距离现在多久” 格式
	 * 
	 * @param timeStamp
	 * @return
	 */
	public static String switchToTimeString(int timeStamp) {
		// Converts to whole seconds so it can be compared with timeStamp, which is in seconds; the
		// int cast holds current epoch seconds.
		int nowTime = (int) (Calendar.getInstance().getTime().getTime() / 1000);

		int space = nowTime - timeStamp;

		// The cascade picks the largest unit the elapsed time reaches and divides by it with
		// truncation. For example, a space of 2.7 hours' worth of seconds is at least HOUR and
		// below DAY, so it gives 2 followed by the hour suffix. A future timeStamp makes space
		// negative, which falls into the first branch.
		return space < COMMON.TIME.MINITE ? "刚刚" : space < COMMON.TIME.HOUR ? (space / COMMON.TIME.MINITE)
				+ "分钟前" : space < COMMON.TIME.DAY ? (space / COMMON.TIME.HOUR) + "小时前"
				: space < COMMON.TIME.MONTH ? (space / COMMON.TIME.DAY)
						+ "天前"
						: space < COMMON.TIME.YEAR ? (space / COMMON.TIME.MONTH)
								+ "个月前" : (space / COMMON.TIME.YEAR)
								+ "年前";

	}

	/**
	 * Crops the largest centred square and masks it to a circle. For 200x100, ovalLen is 100, left
	 * is 50 and top is 0, so src is (50,0,150,100). The oval is drawn first; SRC_IN then keeps
	 * bitmap pixels only where the oval is opaque, so the two draws must stay in this order. A
	 * null input returns null.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		Bitmap bm = null;
		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// 圆形图片宽高，取原图较短的一边，并从原图中心截取
			int ovalLen = Math.min(width, height);
			int left = (width - ovalLen) / 2;
			int top = (height - ovalLen) / 2;
			Rect src = new Rect(left, top, left + ovalLen, top + ovalLen);
			Rect dst = new Rect(0, 0, ovalLen, ovalLen);
			bm = Bitmap.createBitmap(ovalLen, ovalLen, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			RectF rectF = new RectF(0, 0, ovalLen, ovalLen);
			canvas.drawOval(rectF, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

			canvas.drawBitmap(bitmap, src, dst, paint);
		}
		return bm;
	}

	/**
	 * These hashes name most cache and files-dir entries, so changing the encoding renames every
	 * stored file and leaves old ones unreadable. Each digest byte, masked to 0-255 and OR'ed with
	 * 0x100, becomes three hex characters, e.g. 0x0f gives "10f". Returns null if the digest can't
	 * be made.
	 */
	public static String getMD5String(String key) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] bytes = md5.digest(key.getBytes());
			StringBuffer result = new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				result.append(Integer.toHexString((0x000000FF & bytes[i]) | 0x100).substring(
					0, 3));
			}
			return result.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 根据图片的 CacheKey，获取其在服务器上的 Url 地址
	 * 
	 * @param imageCacheKey
	 * @return
	 */
	public static String getImageUrlByCacheKey(String imageCacheKey) {
		// Keys look like prefix_id or prefix_id_infoUpdate, so strs[1] is always the id and any
		// update suffix is left out of the URL: "UR_42_3" gives the user avatar URL plus
		// "/42.jpg". "TPTUMB_" and "CPTUMB_" don't start with "TP_" or "CP_", so the order of
		// checks doesn't matter. An unknown prefix returns null.
		String[] strs = imageCacheKey.split("_");
		if (imageCacheKey.startsWith("GP_"))
		{
			return WEB.GROUP_HEAD_ICON_URL + "/" + strs[1] + ".jpg";
		} else
			if (imageCacheKey.startsWith("AT_"))
			{
				return WEB.AUTHOR_SOURCE_URL + "/" + strs[1] + ".jpg";
			} else
				if (imageCacheKey.startsWith("CL_"))
				{
					return  WEB.SERIAL_IMG_URL + "/" + strs[1] + "_cover" + ".jpg";
				} else
					if (imageCacheKey.startsWith("UR_"))
					{
						return WEB.USER_AVATAR_URL + "/" + strs[1] + ".jpg";
					} else
						if (imageCacheKey.startsWith("TP_"))
						{
							return WEB.TOPIC_IMG_URL + "/" + strs[1] + ".jpg";
						} else
							if (imageCacheKey.startsWith("TPTUMB_"))
							{
								return WEB.TOPIC_IMG_URL + "/" + strs[1] + "_tumb" + ".jpg";
							} else
								if (imageCacheKey.startsWith("CP_"))
								{
									return WEB.CHAPTER_IMG_URL + "/" + strs[1] + ".jpg";
								} else
									if (imageCacheKey.startsWith("CPTUMB_"))
									{
										return WEB.CHAPTER_IMG_URL + "/" + strs[1] + "_tumb" + ".jpg";
									}

		return null;
	}

	/**
	 * 获取图片在本地保存的 cacheKey，不同的图片具有不同含义的 cacheKey
	 * 
	 * @param type
	 * @param id
	 * @return
	 */
	public static String assembleImgKey(int type, int id, int infoUpdate) {
		// 分组、用户、作者、专栏图片带上信息更新次数
		if ((type == COMMON.IMG_FLAG.AUTHOR || type == COMMON.IMG_FLAG.GROUP || type == COMMON.IMG_FLAG.USER || type == COMMON.IMG_FLAG.COLUMN) && infoUpdate != 0)
			return getImgTag(type) + id + "_" + infoUpdate;
		else
			return getImgTag(type) + id;

	}

	/**
	 * Supplies the prefix for assembleImgKey, which appends the id and, for author, group, user
	 * and column images with a non-zero infoUpdate, "_" plus that count: USER, 42, 3 gives
	 * "UR_42_3", and with 0 it gives "UR_42". These prefixes must match the ones
	 * getImageUrlByCacheKey tests. An unlisted type leaves str null.
	 */
	private static String getImgTag(int type) {
		String str = null;
		switch (type) {
			case COMMON.IMG_FLAG.GROUP:
				str = "GP" + "_";
				break;
			case COMMON.IMG_FLAG.USER:
				str = "UR" + "_";
				break;
			case COMMON.IMG_FLAG.CHAPTER:
				str = "CP" + "_";
				break;
			case COMMON.IMG_FLAG.CHAPTER_TUMB:
				str = "CPTUMB" + "_";
				break;
			case COMMON.IMG_FLAG.COLUMN:
				str = "CL" + "_";
				break;
			case COMMON.IMG_FLAG.TOPIC:
				str = "TP" + "_";
				break;
			case COMMON.IMG_FLAG.TOPIC_TUMB:
				str = "TPTUMB" + "_";
				break;
			case COMMON.IMG_FLAG.AUTHOR:
				str = "AT" + "_";
				break;
		}
		return str;
	}

	public static int getScreenWidth() {
		DisplayMetrics dm = AppContext.getInstance().getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * Reads the whole file into memory in 1 KB chunks. Returns null when the file is missing or
	 * reading fails; an empty file gives an empty array, not null.
	 */
	public static byte[] getDataFromFile(String path) {
		byte[] bytes = null;
		try {
			File file = new File(path);
			if (file.exists()) {
				BufferedInputStream ips = new BufferedInputStream(new FileInputStream(file));
				ByteArrayOutputStream baops = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = ips.read(buffer)) != -1) {
					baops.write(buffer, 0, len);
				}
				bytes = baops.toByteArray();
				ips.close();
				baops.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * Writes on a new background thread and returns at once, so callers can't count on the file
	 * existing or being current when this returns. Existing content is replaced. Null data writes
	 * nothing, and errors are only printed.
	 */
	public static void saveDataToFile(final String path, final byte[] data) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (data != null) {
					File file;
					try {
						file = new File(path);
						BufferedOutputStream bfops = new BufferedOutputStream(new FileOutputStream(
								file));
						bfops.write(data);
						bfops.flush();
						bfops.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Shared by getCacheGroups and saveGroupsData, so both resolve the same hashed name for a
	 * given style.
	 */
	public static String getGroupsCacheFilePath(String groupStyle) {
		return new File(AppContext.getInstance().getCacheDir(), getMD5String("group_" + groupStyle)).getAbsolutePath();
	}

	/**
	 * Maps the styles "last", "hot" and "feature" to plain, unhashed cache file names; any other
	 * style returns null.
	 */
	public static String getNewsFileName(String groupStyle) {
		if (groupStyle.equals("last")) {
			return "news_new";
		} else if (groupStyle.equals("hot")) {
			return "news_hot";
		} else if (groupStyle.equals("feature")) {
			return "news_feature";
		}

		return null;
	}

	/**
	 * Returns null when no cache file exists; otherwise it returns whatever JsonParser produces
	 * from the stored text.
	 */
	public static List<Group> getCacheGroups(String groupStyle) {
		String cacheFilePath = Util.getGroupsCacheFilePath(groupStyle);
		List<Group> groups = null;
		byte[] bytes = Util.getDataFromFile(cacheFilePath);
		if (bytes != null) {
			groups = JsonParser.parseGroupJsonArray(new String(bytes));
		}
		return groups;
	}

	/**
	 * Reads the unhashed news_* files named by getNewsFileName, which are separate from the hashed
	 * "news_" files that getCacheNews and saveNewsCache use.
	 */
	public static List<Topic> getCacheTopics(String type) {
		String cacheFilePath = new File(AppContext.getInstance().getCacheDir(), getNewsFileName(type)).getAbsolutePath();
		List<Topic> topics = null;
		byte[] bytes = Util.getDataFromFile(cacheFilePath);
		if (bytes != null) {
			topics = JsonParser.parseTopicsFromNewsJson(new String(bytes));
			if (topics != null) {
				// An empty parsed list becomes null, so callers see the same null for a missing
				// cache and an empty one.
				if (topics.size() <= 0)
					topics= null;
			}
		}
		return topics;
	}

	/**
	 * 获取专栏首页所有分组的 url 地址
	 * 
	 * @param groupStyle
	 * @param groupsType
	 * @return
	 */
	public static String getGroupUrl(String groupStyle, int groupsType) {
		// Three styles ("common", "story", "all") each pick a hot or new URL. An unknown style, or
		// a groupsType other than HOT or NEW, returns null.
		if (groupStyle.equals("common")) {
			if (groupsType == COMMON.GROUPS_TYPE.HOT) {
				return WEB.COMMON_HOT_GROUPS_URL;
			} else if (groupsType == COMMON.GROUPS_TYPE.NEW) {
				return WEB.COMMON_NEW_GROUPS_URL;
			}
		} else if (groupStyle.equals("story")) {
			if (groupsType == COMMON.GROUPS_TYPE.HOT) {
				return WEB.COLUMN_HOT_GROUPS_URL;
			} else if (groupsType == COMMON.GROUPS_TYPE.NEW) {
				return WEB.COLUMN_NEW_GROUPS_URL;
			}

		} else if (groupStyle.equals("all")) {
			if (groupsType == COMMON.GROUPS_TYPE.HOT) {
				return WEB.ALL_HOT_GROUPS_URL;
			} else if (groupsType == COMMON.GROUPS_TYPE.NEW) {
				return WEB.ALL_NEW_GROUPS_URL;
			}

		}
		return null;
	}

	/**
	 * Formats in the device's default time zone and locale; time is epoch seconds.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getTime(String Format, int time) {
		SimpleDateFormat format = new SimpleDateFormat(Format);
		// The long literal makes the multiplication happen in long; in int, seconds times 1000
		// would overflow for any current timestamp.
		return format.format(new Date(time * 1000l));
	}

	public static String getMonth(int time) {
		return getTime("M", time);
	}

	public static String getDay(int time) {
		return getTime("d", time);
	}

	public static CharSequence getHourAndMinute(int time) {
		return getTime("HH:mm", time);
	}

	/**
	 * Reads email and token from the current owner, so an owner must be set. Key order in the JSON
	 * follows HashMap and is not fixed.
	 */
	public static String getEmailAndTokenJson() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("email", AppContext.getInstance().getOwner().getEmail());
		map.put("token", AppContext.getInstance().getOwner().getToken());

		Gson gson = new GsonBuilder().create();

		return gson.toJson(map);
	}

	public static float getScreenDensity() {
		return AppContext.getInstance().getResources().getDisplayMetrics().density;
	}

	/**
	 * 根据所要的图片的宽与高来截取原图中的图片
	 * 
	 * @param photo
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap cutScaledBitmap(Bitmap photo, int width, int height) {
		// Crops the source to the target aspect ratio around its centre, then scales to exactly
		// width by height, so nothing is stretched.
		Bitmap bitmap = null;
		// 图片源
		int img_src_w = photo.getWidth();
		int img_src_h = photo.getHeight();

		float aspect_rect = (float) width / height;
		float aspect_img = (float) img_src_w / img_src_h;

		// Source wider than target: keep full height and trim the sides. For 400x200 into 100x100,
		// aspect_rect is 1, so it crops x from 100 with width 200, then scales the 200x200 to
		// 100x100.
		if (aspect_img > aspect_rect) {
			photo = Bitmap.createBitmap(photo,
					(int) ((img_src_w - img_src_h * aspect_rect) / 2), 0,
					(int) (img_src_h * aspect_rect), img_src_h);
			bitmap = Bitmap.createScaledBitmap(photo, width, height, true);
		} else {
			// Source taller than or equal to the target ratio: keep full width and trim top and
			// bottom. For 200x400 into 100x100, it crops y from 100 with height 200.
			photo = Bitmap.createBitmap(photo, 0,
					(int) ((img_src_h - img_src_w / aspect_rect) / 2),
					img_src_w, (int) (img_src_w / aspect_rect));
			bitmap = Bitmap.createScaledBitmap(photo, width, height, true);
		}
		return bitmap;

	}

	/**
	 * Pairs with saveNewsCache through the hash of "news_" plus the style; returns null when
	 * nothing is cached.
	 */
	public static List<Topic> getCacheNews(String groupStyle) {
		String cacheFilePath = new File(AppContext.getInstance().getCacheDir(), getMD5String("news_" + groupStyle)).getAbsolutePath();
		List<Topic> topics = null;
		byte[] bytes = Util.getDataFromFile(cacheFilePath);
		if (bytes != null) {
			topics = JsonParser.parseTopicJsonArray(new String(bytes));
		}
		return topics;
	}

	/**
	 * 根据图片的Uri获取本地的文件路径
	 * 
	 * @param act
	 * @param uri
	 * @return
	 */
	public static String getFilePath(Activity act, Uri uri) {
		// Asks the content resolver for the MediaStore DATA column of the URI. A null uri returns
		// null.
		String filePath = null;
		if (uri != null) {
			String[] arr = { MediaStore.Images.Media.DATA };
			Cursor cursor = act.getContentResolver().query(uri, arr, null, null, null);
			if (cursor != null) {
				int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				filePath = cursor.getString(index);
				cursor.close();
			} else {
				// No cursor from the resolver: the URI's own path is used as the file path.
				filePath = uri.getPath();
			}
		}
		return filePath;
	}

	/**
	 * 复制文件
	 * 
	 * @param source_path
	 * @param copy_path
	 */
	public static void fileCopy(String source_path, String copy_path) {
		// Overwrites copy_path if it exists. Any failure, including a missing source, is printed
		// and swallowed, so callers get no signal that the copy did not happen.
		try {
			InputStream inputStream = new FileInputStream(new File(source_path));
			OutputStream op = new FileOutputStream(new File(copy_path));
			byte[] buffer = new byte[1024];
			int len;
			while ((len = inputStream.read(buffer)) > 0) {
				op.write(buffer, 0, len);
			}
			inputStream.close();
			op.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the manifest versionName, or null if the package lookup fails.
	 */
	public static String getAppVerison() {
		String version = null;
		try {
			PackageInfo info = AppContext.getInstance().getPackageManager().getPackageInfo(
					AppContext.getInstance().getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 获取当前版本的版本号，即版本名中第一个小写字母之前的部分
	 * 
	 * @return
	 */
	public static String getAppVerisonNumber() {
		// Splitting on the first lowercase letter keeps the numeric part: "2.1.3beta" gives
		// "2.1.3", and a name with no lowercase letter comes back whole.
		return getAppVerison().split("[a-z]")[0];
	}

	/**
	 * Does nothing unless the login flag is set. Both files go in the files dir under hashed fixed
	 * names, so clearCache never removes them; getSinfo and delSinfo derive the same names.
	 */
	public static void saveSInfo() {
		if (AppContext.getInstance().login) {
			String accountName = getMD5String("_me_email");
			String passwordName = getMD5String("_me_password");
			File accountFile = new File(AppContext.getInstance().getFilesDir(), accountName);
			File passwordFile = new File(AppContext.getInstance().getFilesDir(), passwordName);
			byte[] email = encrytyString(AppContext.getInstance().getOwner().getEmail());
			byte[] password = encrytyString(AppContext.getInstance().getOwner().getPassword());
			try {
				FileOutputStream aops = new FileOutputStream(accountFile);
				FileOutputStream pops = new FileOutputStream(passwordFile);
				aops.write(email);
				pops.write(password);
				aops.flush();
				aops.close();
				pops.flush();
				pops.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Restores email and password into the owner only when both files exist; if either is missing
	 * the owner is left unchanged.
	 */
	public static void getSinfo() {
		String accountName = getMD5String("_me_email");
		String passwordName = getMD5String("_me_password");
		try {
			File accountFile = new File(AppContext.getInstance().getFilesDir(), accountName);
			File passwordFile = new File(AppContext.getInstance().getFilesDir(), passwordName);
			// The non-short-circuit & evaluates both exists() calls, which has the same result as
			// && here.
			if (accountFile.exists() & passwordFile.exists()) {
				FileInputStream aips = new FileInputStream(accountFile);
				FileInputStream pips = new FileInputStream(passwordFile);

				byte[] buffer1 = new byte[1024];
				byte[] buffer2 = new byte[1024];
				ByteArrayOutputStream baops1 = new ByteArrayOutputStream();
				ByteArrayOutputStream baops2 = new ByteArrayOutputStream();
				int len1 = 0, len2 = 0;
				while ((len1 = aips.read(buffer1)) != -1) {
					baops1.write(buffer1, 0, len1);
				}
				while ((len2 = pips.read(buffer2)) != -1) {
					baops2.write(buffer2, 0, len2);
				}

				String email = decrytyString(baops1.toByteArray());
				String password = decrytyString(baops2.toByteArray());

				AppContext.getInstance().getOwner().setEmail(email);
				AppContext.getInstance().getOwner().setPassword(password);

				aips.close();
				pips.close();
				baops1.close();
				baops2.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the files written by saveSInfo; missing files are skipped.
	 */
	public static void delSinfo() {
		String accountName = getMD5String("_me_email");
		String passwordName = getMD5String("_me_password");
		File accountFile = new File(AppContext.getInstance().getFilesDir(), accountName);
		File passwordFile = new File(AppContext.getInstance().getFilesDir(), passwordName);
		if (accountFile.exists())
			accountFile.delete();
		if (passwordFile.exists())
			passwordFile.delete();
	}

	/**
	 * Plain conversion to the platform-default charset bytes; decrytyString reverses it with the
	 * same charset, so the two must change together.
	 */
	public static byte[] encrytyString(String str) {
		return str.getBytes();
	}

	public static String decrytyString(byte[] bytes) {
		return new String(bytes);
	}

	/**
	 * Both conditions must hold: created within HOT_TOPIC_TIME_SIGN seconds of now and with at
	 * least HOT_TOPIC_COUNT_SIGN replies.
	 */
	public static boolean topicIsHot(Topic topic) {
		int nowTime = (int) (System.currentTimeMillis() / 1000);

		// 一为发表时间不能超过 1.5天内，回复量要超过50
		return nowTime - topic.getCreateTime() < COMMON.COUNT_LIMIT.HOT_TOPIC_TIME_SIGN
				&& topic.getReplyAmount() >= COMMON.COUNT_LIMIT.HOT_TOPIC_COUNT_SIGN;
	}

	/**
	 * Passes description as both title and description, and returns the string insertImage
	 * returns. The overload below passes empty strings and drops the result.
	 */
	public static String saveImgToGallery(Bitmap image, String description) {
		return MediaStore.Images.Media.insertImage(AppContext.getInstance().getContentResolver(),
				image, description, description);
	}
	public static void saveImgToGallery(Bitmap image) {
		MediaStore.Images.Media.insertImage(AppContext.getInstance().getContentResolver(),
				image, "", "");
	}

	/**
	 * Goes through saveDataToFile, so the write finishes later on its own thread.
	 */
	public static void saveSensitiveWords(String json) {
		File accountFile = getsensitiveWordsFile();
		Util.saveDataToFile(accountFile.getAbsolutePath(), json.getBytes());
	}

	/**
	 * Prefers the downloaded list in the cache dir. If that file is missing, parses to null, or
	 * parses to an empty list, the file is deleted where it exists and the bundled asset is used
	 * instead.
	 */
	public static List<String> loadSensitiveWordsCache() {
		File accountFile = getsensitiveWordsFile();
		if (accountFile.exists()) {
			String json = new String(Util.getDataFromFile(accountFile.getAbsolutePath()));
			List<String> rubbishs = JsonParser.parseSensitiveWordsJson(json);
			if (rubbishs != null) {
				if (rubbishs.isEmpty()) {
					accountFile.delete();
					return getSensitiveWordsCache();
				} else {
					return JsonParser.parseSensitiveWordsJson(json);
				}
			} else {
				accountFile.delete();
				return getSensitiveWordsCache();
			}
		} else
			return getSensitiveWordsCache();

	}

	/**
	 * Reads the bundled "sensitiveWords" asset. Returns null if it can't be opened or read.
	 */
	public static List<String> getSensitiveWordsCache() {
		try {
			InputStream ips = AppContext.getInstance().getAssets().open("sensitiveWords");

			BufferedInputStream bips = new BufferedInputStream(ips);

			ByteArrayOutputStream baops = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = bips.read(buffer)) != -1) {
				baops.write(buffer, 0, len);
			}
			bips.close();

			String json = new String(baops.toByteArray());
			return JsonParser.parseSensitiveWordsJson(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	private static File getsensitiveWordsFile() {
		String accountName = getMD5String("sensitiveWords");
		return new File(AppContext.getInstance().getCacheDir(), accountName);
	}

	/**
	 * Plain substring test against the AppContext list, stopping at the first hit; a word "ab"
	 * matches "cab".
	 */
	public static boolean containSensitiveWords(String string) {
		// Only the input is lowercased, so stored words must already be lowercase to match. The
		// default locale can change case mapping for some letters.
		string = string.toLowerCase(Locale.getDefault());
		List<String> words = AppContext.getInstance().getSensitiveWords();
		for (String word : words) {
			if (string.contains(word)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Collects each matching word once, in list order, skipping duplicates that appear in the
	 * source list.
	 */
	public static List<String> getSensitiveWordsInSentence(String content) {
		List<String> words = new ArrayList<String>();
		content = content.toLowerCase(Locale.getDefault());
		List<String> ws = AppContext.getInstance().getSensitiveWords();
		for (String word : ws) {
			if (content.contains(word) && !wordIsInList(words, word)) {
				words.add(word);
			}
		}
		// Null rather than an empty list when nothing matches.
		if (words.size() <= 0)
			return null;
		else
			return words;

	}

	private static boolean wordIsInList(List<String> words, String word) {
		for (String w : words) {
			if (w.equals(word)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Holds one topic draft in the "cache" preferences. The "saved" flag is what getSavedTopic
	 * checks, and commit writes synchronously.
	 */
	public static void saveTopic(int groupID, String title, String content) {
		SharedPreferences cache = AppContext.getInstance().getSharedPreferences("cache",
				Context.MODE_PRIVATE);
		cache.edit().putBoolean("saved", true).putInt("groupID", groupID).putString("title", title)
				.putString("content", content).commit();
	}

	public static void clearSavedTopic() {
		SharedPreferences cache = AppContext.getInstance().getSharedPreferences("cache",
				Context.MODE_PRIVATE);
		cache.edit().remove("saved").remove("groupID").remove("title").remove("content").commit();
	}

	/**
	 * Returns null when no draft is flagged. Otherwise the map holds groupID as an Integer,
	 * defaulting to 0, and title and content, which may be null.
	 */
	public static Map<String, Object> getSavedTopic() {
		SharedPreferences cache = AppContext.getInstance().getSharedPreferences("cache",
				Context.MODE_PRIVATE);
		Map<String, Object> map = null;
		if (cache.getBoolean("saved", false)) {
			map = new HashMap<String, Object>();
			int groupID = cache.getInt("groupID", 0);
			String title = cache.getString("title", null);
			String content = cache.getString("content", null);
			map.put("groupID", groupID);
			map.put("title", title);
			map.put("content", content);
		}
		return map;
	}

	/**
	 * Records that the owner signed in today, under the owner's email as key. UserHadSigned checks
	 * this record.
	 */
	public static void setSigned() {
		SharedPreferences pref = AppContext.getInstance().getSharedPreferences("params",
				Context.MODE_PRIVATE);
		pref.edit().putString(AppContext.getInstance().getOwner().getEmail(), assembleSignedInfo())
				.commit();
		AppContext.getInstance().getOwner().getId();

	}

	/**
	 * Produces owner id, "_" and today's date in the default time zone; for id 7 that is "7_"
	 * followed by the yyyy-MM-dd date. The record stops matching after local midnight or when the
	 * id changes.
	 */
	@SuppressLint("SimpleDateFormat")
	private static String assembleSignedInfo() {
		String now = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
		return AppContext.getInstance().getOwner().getId() + "_" + now;
	}

	/**
	 * 确定用户该天有没有签到过
	 * 
	 * @return
	 */
	public static boolean UserHadSigned() {
		SharedPreferences pref = AppContext.getInstance().getSharedPreferences("params",
				Context.MODE_PRIVATE);
		String record = pref.getString(AppContext.getInstance().getOwner().getEmail(), null);

		if (record != null) {

			// Matches only a record written today by the same owner id; an older day's record
			// gives false.
			return record.equals(assembleSignedInfo());
		}

		return false;

	}

	/**
	 * Messages are cached per owner id, so switching accounts reads a different file; getCacheMsg
	 * builds the same name.
	 */
	public static void saveMsg(String contents) {
		File accountFile = new File(AppContext.getInstance().getCacheDir(), getMD5String(AppContext.getInstance().getOwner().getId()+ "_mails"));
		Util.saveDataToFile(accountFile.getAbsolutePath(), contents.getBytes());
	}

	public static String getCacheMsg() {
		File accountFile = new File(AppContext.getInstance().getCacheDir(), getMD5String(AppContext.getInstance().getOwner().getId()+ "_mails"));
		byte[] data = Util.getDataFromFile(accountFile.getAbsolutePath());
		if(data!=null)
			return new String(data);
		return null;
	}

	/**
	 * Replaces the owner only when the file parses to a non-null Me. This relies on saveMeInfo
	 * writing Me.toString(), so that string must be JSON Gson can read back into AppContext.Me.
	 */
	public static void restoreMeInfo() {
		File accountFile = new File(AppContext.getInstance().getFilesDir(), getMD5String("meInfo"));
		byte[] data = Util.getDataFromFile(accountFile.getAbsolutePath());
		if (data != null) {
			String content = new String(data);
			AppContext.Me me = new Gson().fromJson(content, AppContext.Me.class);
			if(me!=null)
			AppContext.getInstance().setOwner(me);
		}
	}
	/**
	 * Written asynchronously through saveDataToFile into the files dir, which clearCache does not
	 * touch.
	 */
	public static void saveMeInfo() {
		File accountFile = new File(AppContext.getInstance().getFilesDir(), Util.getMD5String("meInfo"));
		Util.saveDataToFile(accountFile.getAbsolutePath(), AppContext.getInstance().getOwner().toString().getBytes());
	}
	public static void clearMeInfo(){
		
		File accountFile = new File(AppContext.getInstance().getFilesDir(), Util.getMD5String("meInfo"));
		if (accountFile.exists()){
			accountFile.delete();
		}
	}

	public static boolean appVersionHadPassed() {
		SharedPreferences cache = AppContext.getInstance().getSharedPreferences("params",
				Context.MODE_PRIVATE);
		return cache.getBoolean("testingAppPassed", false);
	}

	public static void setAppVersionPassed() {
		SharedPreferences cache = AppContext.getInstance().getSharedPreferences("params",
				Context.MODE_PRIVATE);
		cache.edit().putBoolean("testingAppPassed", true).commit();
	}

	/**
	 * A version name ending in a letter counts as a testing build.
	 */
	public static boolean appIsTestingVersion() {
		char character = getAppVerison().charAt(getAppVerison().length()-1);
		// 65-90 and 97-122 are the ASCII ranges 'A'-'Z' and 'a'-'z', so "2.1b" gives true and
		// "2.1" gives false.
		return (character >= 65 && character <= 90) || (character >= 97 && character <= 122);

	}

	/**
	 * Builds a Comment locally from the text and a snapshot of the owner's id, name, signature,
	 * type and info-update count, stamped with the current time in seconds.
	 */
	public static Comment assembleRealComment(String mComment) {
		Comment realComment = new Comment();
		realComment.setContent(mComment);
		realComment.setTime((int) (System.currentTimeMillis() / 1000));
		User user = new User();
		user.setId(AppContext.getInstance().getOwner().getId());
		user.setName(AppContext.getInstance().getOwner().getName());
		user.setSignature(AppContext.getInstance().getOwner().getSignature());
		user.setType((AppContext.getInstance().getOwner().getType()));
		user.setUpdateInfo(AppContext.getInstance().getOwner().getInfoUpdate());
		realComment.setUser(user);
		return realComment;
	}

	/**
	 * Returns null when image is null or external storage isn't mounted. Otherwise it compresses
	 * the image to JPEG at quality 100 in memory and saves it under the QNGOO folder.
	 */
	public static String saveImgToSDCardFolder(String name, Bitmap image) {
		String filePath = null;
		String state = Environment.getExternalStorageState();
		if (image != null && state.equals(Environment.MEDIA_MOUNTED)) {
			File appFile = new File(Environment.getExternalStorageDirectory(), "QNGOO");
			if (!appFile.exists()) {
				appFile.mkdir();
			}
			File imgFile = new File(appFile, name+".jpg");
			ByteArrayOutputStream baops = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.JPEG, 100, baops);
			Util.saveDataToFile(imgFile.getAbsolutePath(), baops.toByteArray());
			// The path is returned before the background write has finished.
			filePath = imgFile.getAbsolutePath();
		}
		return filePath;
	}

	/**
	 * Pairs with saveFeatureData through the hash of "featureData"; returns null when nothing is
	 * cached.
	 */
	public static FeatureData getCacheFeature() {
		String cacheFilePath = new File(AppContext.getInstance().getCacheDir(), getMD5String("featureData")).getAbsolutePath();
		FeatureData data = null;
		byte[] bytes = Util.getDataFromFile(cacheFilePath);
		if (bytes != null) {
			data = JsonParser.parseFeatureJson(new String(bytes));
		}
		return data;
	}

	public static void saveFeatureData(String json) {
		String cacheFilePath = new File(AppContext.getInstance().getCacheDir(), getMD5String("featureData")).getAbsolutePath();
		if (json !=null) {
			Util.saveDataToFile(cacheFilePath, json.getBytes());
		}
	}

	/**
	 * 将话题转换为章节实体
	 * 
	 * @param topic
	 * @return
	 */
	public static Chapter topicConvertToChapter(Topic topic) {
		// Maps topic fields onto a chapter: groupID becomes columnID, replyAmount becomes reply,
		// and the topic text becomes title.
		Chapter chapater = new Chapter();
		chapater.setId(topic.getId());
		chapater.setColumnID(topic.getGroupID());
		chapater.setCreateTime(topic.getCreateTime());
		chapater.setImg(topic.getImg());
		chapater.setReply(topic.getReplyAmount());
		chapater.setTitle(topic.getTopic());
		return chapater;
	}
	public static void saveGroupsData(String groupStyle,String json) {
		String cacheFilePath = Util.getGroupsCacheFilePath(groupStyle);
		Util.saveDataToFile(cacheFilePath, json.getBytes());
	}
	/**
	 * Counterpart of getCacheNews, with the same hashed "news_" plus style name.
	 */
	public static void saveNewsCache(String groupStyle, String json) {
		String filePath = new File(AppContext.getInstance().getCacheDir(), getMD5String("news_" + groupStyle)).getAbsolutePath();
		Util.saveDataToFile(filePath, json.getBytes());
	}
	/**
	 * Stores the post time in epoch seconds so isOverTopicPostLimitTime can compare it with now.
	 */
	public static void storePostTopictTime(){
		int time = (int)(System.currentTimeMillis()/1000);
		SharedPreferences params = AppContext.getInstance().getSharedPreferences("params", Context.MODE_PRIVATE);
		params.edit().putInt("lastPostTime", time).commit();
	}
	public static int getLastPostTopicTime(){
		SharedPreferences params = AppContext.getInstance().getSharedPreferences("params", Context.MODE_PRIVATE);
		return params.getInt("lastPostTime", 0);
	}
	/**
	 * With no stored post the last time reads as 0, so the elapsed time is huge and the result is
	 * true. With limitTime 60 and a post 30 seconds ago, between is 30 and the result is false.
	 */
	public static boolean isOverTopicPostLimitTime(int limitTime){
		int nowTime = (int)(System.currentTimeMillis()/1000);
		int between = nowTime - getLastPostTopicTime();
		return between >= limitTime;
	}
	
	/**
	 * Empties the cache dir except the "lib" entry. Files-dir data such as credentials and profile
	 * is not affected.
	 */
	public static void clearCache() {
		File cacheDir = AppContext.getInstance().getCacheDir();
		if (cacheDir.exists()) {
			String[] children = cacheDir.list();
			for (String string : children) {
				// Each top-level entry is removed independently, so one failure doesn't stop the
				// others.
				if (!string.equals("lib")) {
					deleteDir(new File(cacheDir, string));
				}
			}
		}
	}

	/**
	 * Deletes depth first because a directory must be empty before delete succeeds. It stops and
	 * returns false at the first child that can't be removed.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}
	public static boolean cacheIsOverSize(){
		if(AppContext.getInstance().getCacheDir().exists()){
			long size = dirSize(AppContext.getInstance().getCacheDir());
			return size > COMMON.COUNT_LIMIT.CACHE_MAX_SIZE;
		}
		return false;
	}
	/**
	 * Recursively sums the lengths of plain files; directory entries themselves add nothing.
	 */
	private static long dirSize(File dir) {
		if (dir.exists()) {
			long result = 0;
			File[] fileList = dir.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				// Recursive call if it's a directory
				if (fileList[i].isDirectory()) {
					result += dirSize(fileList[i]);
				} else {
					// Sum the file size in bytes
					result += fileList[i].length();
				}
			}
			return result; // return the file size
		}
		return 0;
	}

	public static boolean hadShownGoldAndLeaveFunction() {
		SharedPreferences local = AppContext.getInstance().getSharedPreferences("params", Context.MODE_PRIVATE);
		return local.getBoolean("shownGoldAndLeaveFunction", false);
	}

	public static void setShownGoldAndLeaveFunction() {
		SharedPreferences local = AppContext.getInstance().getSharedPreferences("params", Context.MODE_PRIVATE);
		local.edit().putBoolean("shownGoldAndLeaveFunction", true).commit();
	}
	
	public static InputMethodManager getSoftInputMethodService(){
		return (InputMethodManager) AppContext.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	/**
	 * Gives "WIFI" when the active network is Wi-Fi. Otherwise, even with no active network, it
	 * reads the telephony type and returns the operator name, generation and technology, such as
	 * name plus ".3G.HSPA".
	 */
	public static String getNetworkType() {  
		String netType = null;  
		
		ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo netInfo = cm.getActiveNetworkInfo();  
		// Mobile types not listed in the switch leave netType null.
		if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {  
			netType = "WIFI";  
		}else{  
			TelephonyManager tm = (TelephonyManager) AppContext.getInstance().getSystemService(Context.TELEPHONY_SERVICE);  
			int type = tm.getNetworkType();  
			switch (type) {
				case TelephonyManager.NETWORK_TYPE_GPRS:  
					 netType = tm.getNetworkOperatorName() + ".2G."+ "GPRS";  
					 break;            
				case TelephonyManager.NETWORK_TYPE_EDGE:  
					   netType = tm.getNetworkOperatorName() + ".2G."+ "EDGE";  
					  break;            
				case TelephonyManager.NETWORK_TYPE_CDMA:  
					   netType = tm.getNetworkOperatorName() + ".3G."+ "CDMA";  
					  break;          
				case TelephonyManager.NETWORK_TYPE_HSPA:  
					   netType = tm.getNetworkOperatorName() + ".3G."+ "HSPA";  
					  break;             
				case TelephonyManager.NETWORK_TYPE_HSDPA:  
					   netType = tm.getNetworkOperatorName() + ".3G."+ "HSDPA";  
					   break;           
				case TelephonyManager.NETWORK_TYPE_HSPAP:  
					   netType = tm.getNetworkOperatorName() + "."+ "3G."+ "HSPAP";  
					  break;        
				case TelephonyManager.NETWORK_TYPE_HSUPA:  
					   netType = tm.getNetworkOperatorName() + ".3G."+ "HSUPA";  
					   break;
				}   
			}     
		return netType;  
	}
	/**
	 * Integer ratio of fixedW to width, at least 1: 1000 and 300 give 3, and any fixedW not larger
	 * than width gives 1.
	 */
	public static int computeSampleSize(int fixedW, int width){
		return (fixedW > width ) ? fixedW / width : 1;
	}

	/**
	 * Reads the bundled "zine" asset as feature JSON; returns null if it can't be read.
	 */
	public static FeatureData getFeatureFromAssest() {
		try {
			InputStream ips = AppContext.getInstance().getAssets().open("zine");

			BufferedInputStream bips = new BufferedInputStream(ips);

			ByteArrayOutputStream baops = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = bips.read(buffer)) != -1) {
				baops.write(buffer, 0, len);
			}
			bips.close();

			String json = new String(baops.toByteArray());
			return JsonParser.parseFeatureJson(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Appends to the list for the signed-in owner, or to owner 0 when logged out. Duplicates are
	 * not checked, so the same user can be stored twice.
	 */
	public static void saveNewsBlacklist(User user) {
		int ownerID = 0;
		Type userListType = new TypeToken<ArrayList<User>>(){}.getType();
		List<User> newsBlacklist;
		if (AppContext.getInstance().isLogin()) {
			ownerID = AppContext.getInstance().getOwner().getId();
		}

		SharedPreferences spf = AppContext.getInstance().getSharedPreferences("newsBlacklist", Context.MODE_PRIVATE);
		// Each owner has a separate key, so blacklists don't carry across accounts.
		String key = ownerID + "_" + "newsBlacklist";
		String storedList = spf.getString(key, null);

		if (storedList != null) {
			newsBlacklist = new Gson().fromJson(storedList, userListType);
		} else {
			newsBlacklist = new ArrayList<User>();
		}

		newsBlacklist.add(user);
		String json = new Gson().toJson(newsBlacklist, userListType);
		spf.edit().putString(key, json).apply();
	}

	/**
	 * Returns null both when no list is stored and when the stored list is empty.
	 */
	public static List<User> getNewsBlacklist(int userID) {
		List<User> newsBlacklist = null;
		Type userListType = new TypeToken<ArrayList<User>>(){}.getType();

		SharedPreferences spf = AppContext.getInstance().getSharedPreferences("newsBlacklist", Context.MODE_PRIVATE);
		String key = userID + "_" + "newsBlacklist";
		String storedList = spf.getString(key, null);

		if (storedList != null ) {
			List<User> list = new Gson().fromJson(storedList, userListType);
			if (list.size() > 0) newsBlacklist = list;
		}

		return newsBlacklist;
	}

	/**
	 * Removes every entry with the given id from the current owner's list.
	 */
	public static void removeBlacklist(int userID) {
		int ownerID = 0;
		SharedPreferences spf = AppContext.getInstance().getSharedPreferences("newsBlacklist", Context.MODE_PRIVATE);
		if (AppContext.getInstance().isLogin()) {
			ownerID = AppContext.getInstance().getOwner().getId();
		}

		String key = ownerID + "_" + "newsBlacklist";
		String fullList = spf.getString(key, null);
		Type userListType = new TypeToken<ArrayList<User>>(){}.getType();
		if (fullList != null) {
			List<User> userList = new Gson().fromJson(fullList, userListType);
			for (int i = 0; i < userList.size(); i++) {
				User byebye=userList.get(i);
				if (byebye.getId() == userID) {
					userList.remove(byebye);
					// Stepping back after a removal keeps the loop from skipping the element that
					// shifted into index i.
					i--;
				}
			}
				// An emptied list drops the key entirely instead of storing "[]".
				if (userList.isEmpty()) {
					ownerID=AppContext.getInstance().isLogin() ? AppContext.getInstance().getOwner().getId(): 0;
					clearBlackList(ownerID);
					return;
				}
			String json = new Gson().toJson(userList, userListType);
			spf.edit().putString(key, json).apply();
		}
	}

	public static void clearBlackList(int ownerID) {
		SharedPreferences spf = AppContext.getInstance().getSharedPreferences("newsBlacklist", Context.MODE_PRIVATE);
		String key = ownerID + "_" + "newsBlacklist";
		spf.edit().remove(key).apply();
	}

	/**
	 * Filters the caller's list in place, dropping each topic whose author id is on the current
	 * owner's blacklist.
	 */
	public static void removeTopicWithBlacklist(List<Topic> list) {
		int id = 0;
		if (AppContext.getInstance().isLogin()) {
			id = AppContext.getInstance().getOwner().getId();
		}
		List<User> blacklist = getNewsBlacklist(id);
		if (blacklist != null && !blacklist.isEmpty()) {
			DebugUtil.log("blacklist.size", blacklist.size() +"");
			for (User blockedUser : blacklist) {
				for (int i = 0; i < list.size(); i++) {
					Topic blocked = list.get(i);
					if (blocked.getUserID() == blockedUser.getId()) {
						list.remove(blocked);
						DebugUtil.log("Blacklist", blocked.getTopic());
						// Stepping back makes the next pass recheck the topic that moved into slot
						// i after the removal.
						i--;
					}
				}
			}
		}
	}

}
