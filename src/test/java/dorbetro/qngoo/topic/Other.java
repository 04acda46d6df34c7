package dorbetro.qngoo.topic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dorbetro.qngoo.Host;
import dorbetro.qngoo.R;
import dorbetro.qngoo.activity.MainAct;
import dorbetro.qngoo.constant.WEB;

/** What the topic tests share: other users' devices, the screen the app starts next, rows found by their text. */
final class Other {

	private Other() {
	}

	/** Signs up as name through the app's request, then in from another device; gives that device's Auth. */
	static String account(String name, String email) throws Exception {
		Host.signUp(name, email, "secret1");
		return signIn(email);
	}

	/** Signs in from another device and gives its Auth. */
	static String signIn(String email) throws Exception {
		JSONObject a = new JSONObject(call(null, "/signin", "email=" + email + "&password=secret1")).getJSONObject("auth");
		return new JSONObject().put("email", a.getString("Email")).put("token", a.getString("Token")).toString();
	}

	/** A request of another device: GET when body is null, else POST of the body as written. */
	static String call(String auth, String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(WEB.MAIN_URL + path).openConnection();
		if (auth != null) {
			c.setRequestProperty("Auth", auth);
		}
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int n; (n = in.read()) >= 0; ) {
				b.write(n);
			}
			return b.toString("UTF-8");
		}
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/** Clicks a view of the latest dialog. */
	static void dialogClick(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens the screen the app asked for last (for a result or not), as the system would, and lets it load. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent it = shadowOf(from).peekNextStartedActivity();
		if (!screen.getName().equals(it.getComponent().getClassName())) {
			throw new AssertionError("opened " + it.getComponent().getClassName());
		}
		T a = Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
		Host.settle(600);
		return a;
	}

	/** The child of the container whose text view textId shows text. */
	static View child(ViewGroup container, int textId, String text) {
		for (int i = 0; i < container.getChildCount(); i++) {
			TextView tv = (TextView) container.getChildAt(i).findViewById(textId);
			if (tv != null && text.contentEquals(tv.getText())) {
				return container.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Taps a topic of the feature tab's hot list. */
	static void tapHot(MainAct main, String title) {
		main.findViewById(R.id.rbtn_main_feature).performClick();
		Host.settle(100);
		child((ViewGroup) main.findViewById(R.id.addmorehot), R.id.tv_feature_hot_title, title).performClick();
	}

	/** Taps a group of the feature tab's group row. */
	static void tapGroup(MainAct main, String name) {
		main.findViewById(R.id.rbtn_main_feature).performClick();
		Host.settle(100);
		child((ViewGroup) main.findViewById(R.id.lly_feature_groupContainer), R.id.tv_item_feature_groupName, name).performClick();
	}
}
