package dorbetro.qngoo.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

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

import dorbetro.qngoo.Host;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.util.HttpGetTask;

/** What the account tests share: typing into views, reading them, the screen the app starts next, and requests of another device. */
final class Steps {

	private Steps() {
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks a view of the latest dialog. */
	static void dialogClick(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(id).performClick();
	}

	/** The intent of the screen the app asked for, checked to be that screen's. */
	static Intent opened(Activity from, Class<?> screen) {
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), it.getComponent().getClassName());
		return it;
	}

	/** Opens the screen the app asked for, as the system would, and lets it load. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		T a = Robolectric.buildActivity(screen, opened(from, screen)).setup().get();
		Host.settle(600);
		return a;
	}

	/** Signs in from another device (which makes the app's own token stale) and gives that device's Auth. */
	static String signIn(String email, String password) throws Exception {
		JSONObject a = new JSONObject(call(null, "/signin", "email=" + enc(email) + "&password=" + enc(password))).getJSONObject("auth");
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

	/** The owner as the server now holds it, asked with the app's own login. */
	static JSONObject owner() throws Exception {
		return new JSONObject(new HttpGetTask().loadString(WEB.OWNER_URL, true));
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}
}
