/*
 * Drives the app the way its host and its user would. launch starts server.Server, resets the
 * tabs' static fragments, runs the splash activity and builds MainAct from the intent the splash
 * started. Timing rests on settle, which sleeps in real time while advancing the paused main
 * looper, so answers from the app's worker threads can post back and run. The other helpers type,
 * click and pull views, sign up or in, draw screenshots, and send raw HTTP requests as a second
 * device through WEB.MAIN_URL.
 */
package dorbetro.qngoo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import dorbetro.qngoo.activity.MainAct;
import dorbetro.qngoo.activity.ShowiActivity;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.fragment.FeatureFragment;
import dorbetro.qngoo.fragment.GroupsFragment;
import dorbetro.qngoo.fragment.LoginFg;
import dorbetro.qngoo.fragment.MeLoginedFg;
import dorbetro.qngoo.fragment.NewsFragment;
import dorbetro.qngoo.fragment.RegisterFg;
import dorbetro.qngoo.fragment.RoomFragment;
import dorbetro.qngoo.util.HttpUtil;

/**
 * The host's part, as Robolectric plays it: the backend replacement up, the launcher started, work of the app's
 * threads waited for while the main looper runs, and a screen drawn to a PNG.
 */
public final class Host {

	private Host() {
	}

	/** Runs the main looper for about ms of app time, letting the app's background requests answer meanwhile. */
	public static void settle(long ms) {
		// Works in 50 ms steps: each step sleeps on the test thread so network threads make
		// progress, then runs the main-looper tasks due in that span. settle(120) therefore does
		// three steps, 150 ms in all.
		for (long t = 0; t < ms; t += 50) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// Rethrown unchecked, so callers need no throws clause and an interrupt ends the
				// test.
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Each launch is a new process: the tabs' fragments, which the app keeps in static fields, start afresh. */
	public static void newProcess() throws Exception {
		// Each listed class needs a static field named fragment and a no-argument constructor;
		// otherwise reflection throws and the launch fails.
		for (Class<?> c : new Class<?>[] {FeatureFragment.class, NewsFragment.class, GroupsFragment.class, RoomFragment.class,
				LoginFg.class, RegisterFg.class, MeLoginedFg.class}) {
			Field f = c.getDeclaredField("fragment");
			f.setAccessible(true);
			f.set(null, c.getDeclaredConstructor().newInstance());
		}
	}

	/** Starts the backend replacement and the launcher, runs the splash, and opens the screen it starts. */
	public static MainAct launch() throws Exception {
		server.Server.start();
		newProcess();
		// setup runs create, start and resume; the 2500 ms lets the splash's posted work run
		// before the activity it started is read.
		ShowiActivity splash = Robolectric.buildActivity(ShowiActivity.class).setup().get();
		settle(2500);
		Intent next = shadowOf(splash).getNextStartedActivity();
		MainAct main = Robolectric.buildActivity(MainAct.class, next).setup().get();
		settle(1500);
		return main;
	}

	/** Makes an account through the app's own sign-up request. */
	public static void signUp(String name, String email, String password) {
		// A new Handler takes the reply, which nothing reads; settle gives the request time to
		// reach the server.
		HttpUtil.signUp(name, email, password, new Handler());
		settle(500);
	}

	/** Logs in as a user would: the Me tab, the two fields typed, the login button. */
	public static void signIn(MainAct main, String email, String password) {
		// The Me tab is opened first so the login fields are in the view tree before they are
		// typed into.
		main.findViewById(R.id.rbtn_main_me).performClick();
		settle(100);
		((EditText) main.findViewById(R.id.et_login_account)).setText(email);
		((EditText) main.findViewById(R.id.et_login_password)).setText(password);
		main.findViewById(R.id.btn_login_login).performClick();
		settle(1500);
	}

	/** Pulls a pull-to-refresh list as a finger would: down at its top, or up at its end (scrolled there first). */
	public static void pull(PullToRefreshBase<?> list, boolean up) {
		// For an up pull the list is first scrolled to its last row, since pulling up starts only
		// at the end.
		if (up && list.getRefreshableView() instanceof ListView) {
			ListView lv = (ListView) list.getRefreshableView();
			lv.setSelection(lv.getCount() - 1);
			settle(50);
		}
		// Starts at half the height and travels 100 dp, or 300 px at density 3; the travel is
		// negative for an up pull.
		float y = list.getHeight() / 2f, dy = (up ? -100 : 100) * list.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		// The three events share one down time, so they form a single gesture: down, one move, and
		// up at the moved point.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y + dy, 0));
	}

	/** Draws the activity's window into a PNG file and gives its path. */
	public static String screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view must already be laid out; a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Written under target/screens relative to the working directory, overwriting any earlier
		// file of the same name.
		File file = new File("target/screens/" + name + ".png").getAbsoluteFile();
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/** Signs in from another device (which makes the app's own token stale) and gives that device's Auth. */
	public static String otherDevice(String email, String password) throws Exception {
		// The /signin answer holds an auth object with Email and Token; these are repacked into
		// the JSON that call sends as the Auth header.
		JSONObject a = new JSONObject(call(null, "/signin", "email=" + enc(email) + "&password=" + enc(password))).getJSONObject("auth");
		return new JSONObject().put("email", a.getString("Email")).put("token", a.getString("Token")).toString();
	}

	/** A request of another device: GET when body is null, else POST of the body as written. */
	public static String call(String auth, String path, String body) throws Exception {
		// Goes straight to the server over HTTP rather than through the app, so the app's own
		// login state stays untouched.
		HttpURLConnection c = (HttpURLConnection) new URL(WEB.MAIN_URL + path).openConnection();
		if (auth != null) {
			c.setRequestProperty("Auth", auth);
		}
		if (body != null) {
			// Enabling output makes HttpURLConnection send the body as a POST.
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		// getInputStream throws on an error status, so a refused request fails the test instead of
		// returning a body.
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			// Bytes are collected first and decoded as UTF-8 only at the end, so multibyte
			// characters are never split.
			for (int n; (n = in.read()) >= 0; ) {
				b.write(n);
			}
			return b.toString("UTF-8");
		}
	}

	/**
	 * Form-encodes one value for the bodies built above; for example, "@" becomes "%40".
	 */
	public static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** The intent of the screen the app asked for, checked to be that screen's. */
	public static Intent opened(Activity from, Class<?> screen) {
		Intent it = shadowOf(from).getNextStartedActivity();
		// Fails when the app started no activity, because the null intent throws here, or when it
		// started a different screen.
		assertEquals(screen.getName(), it.getComponent().getClassName());
		return it;
	}

	/** Opens the screen the app asked for last (for a result or not), as the system would, and lets it load. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		// Built from the app's own intent, so the extras it carries reach the new screen as they
		// would on a device.
		T a = Robolectric.buildActivity(screen, opened(from, screen)).setup().get();
		settle(600);
		return a;
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks a view of the latest dialog. */
	public static void dialogClick(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** The child of the container whose text view textId shows text, or null. */
	public static View child(ViewGroup container, int textId, String text) {
		// Checks only direct children and returns the first whose textId view shows exactly text;
		// a child without that view is skipped.
		for (int i = 0; i < container.getChildCount(); i++) {
			TextView tv = (TextView) container.getChildAt(i).findViewById(textId);
			// contentEquals compares characters, so styled text matches a plain string with the
			// same characters.
			if (tv != null && text.contentEquals(tv.getText())) {
				return container.getChildAt(i);
			}
		}
		return null;
	}
}
