/*
 * Gathers the steps the group tests repeat: signing in, turning the app's recorded start requests
 * into built screens, handing results back, and answering the gallery and crop pickers with
 * generated pictures. The server side is read through the app's own HttpGetTask, JsonParser and
 * web constants, so a check sees what the server stores rather than what a screen shows. Pictures
 * are compared by their centre colour within a tolerance, because the generated ones go through
 * JPEG.
 */
package dorbetro.qngoo.groups;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import dorbetro.qngoo.Host;
import dorbetro.qngoo.R;
import dorbetro.qngoo.activity.MainAct;
import dorbetro.qngoo.bean.Group;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.util.HttpGetTask;
import dorbetro.qngoo.util.HttpUtil;
import dorbetro.qngoo.util.JsonParser;
import dorbetro.qngoo.util.UITool;
import server.Server;

/** What the group tests share: signing in, the next screen, dialogs, answering the picture pickers, the server's groups. */
final class Screens {

	private Screens() {
	}

	/** Launches the app and signs in as the account of that email (made when missing, password "secret1"). */
	static MainAct signedIn(String email) throws Exception {
		MainAct main = Host.launch();
		// The user name is the part of the email before the @.
		Host.signUp(email.split("@")[0], email, "secret1");
		Host.signIn(main, email, "secret1");
		return main;
	}

	/** The signed-in account becomes senior through the app's own requests. */
	static void senior(String email, int coinsLeft) {
		// Adds 30 coins above coinsLeft and ages the account 15 days, the same setup MainActTest
		// uses before applying to be senior.
		Server.giveCoins(email, 30 + coinsLeft);
		Server.ageAccount(email, 15);
		HttpUtil.applySenior(new Handler(), 1);
		Host.settle(300);
		// The owner is reloaded so the app holds the new status once the request has been
		// answered.
		reloadOwner();
	}

	static void reloadOwner() {
		HttpUtil.loadMeInfo(new Handler());
		Host.settle(300);
	}

	/** Opens the screen the app asked for, as the system would, and lets it load. */
	static <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent intent = next(from);
		// Fails the test when the app asked for another screen. The screen is built from that very
		// intent, so its extras arrive.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		Host.settle(500);
		return a;
	}

	/** The next screen the activity asked for (the system keeps each start in two logs: both are read). */
	static Intent next(Activity from) {
		// The for-result entry is dropped only to keep that log in step; otherwise a later read of
		// it would return this old start.
		shadowOf(from).getNextStartedActivityForResult();
		return shadowOf(from).getNextStartedActivity();
	}

	/** A child screen's result handed back to the screen that started it, as the system does when the child ends. */
	static void back(Activity parent, Activity child) {
		// The child's own intent is the one the parent started it with, which lets the shadow
		// match the result to its request.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		Host.settle(500);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void dialogClick(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/**
	 * Taps a picture view and answers as the system would: the gallery gives a picture of one colour, then the
	 * crop screen writes its w x h result to the file it was handed and answers OK.
	 */
	static void pickPicture(Activity a, View target, int color, int w, int h) throws Exception {
		target.performClick();
		dialogClick(R.id.btn_img_picker_gallery);
		File picked = new File(a.getCacheDir(), "picked.jpg");
		// The picked picture is twice the wanted size, so the crop step has something to cut down.
		write(picked, color, w * 2, h * 2);
		Intent pick = next(a);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = next(a);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop request must ask for the same width as the result about to be written.
		assertEquals(w, crop.getIntExtra("outputX", 0));
		// The cropped picture goes to the app's temp image file, so the OK answer carries no data
		// intent.
		write(UITool.getTempImgFile(), color, w, h);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
	}

	static void write(File f, int color, int w, int h) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// JPEG at quality 90 shifts colours a little; near allows for that.
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** True when the view shows a picture of that colour at its centre. */
	static boolean shows(ImageView v, int color) {
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		return near(b.getPixel(b.getWidth() / 2, b.getHeight() / 2), color);
	}

	static boolean near(int p, int color) {
		// Adds the absolute red, green and blue differences and ignores alpha. For example, pure
		// red against (250, 10, 5) gives 5 + 10 + 5 = 20, under the limit of 60.
		return Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
				+ Math.abs(Color.blue(p) - Color.blue(color)) < 60;
	}

	/** The group of that name as the server now holds it (by a search, as the app's groups tab asks). */
	static Group group(String name) throws Exception {
		// The name is URL-encoded for the query. The first search hit is returned, or null when
		// the parser gives null.
		List<Group> found = JsonParser.parseGroupJsonArray(new HttpGetTask().loadString(WEB.GROUP_SEARCH + "?q="
				+ URLEncoder.encode(name, "UTF-8"), false));
		return found == null ? null : found.get(0);
	}

	/** The colour at the centre of the picture the server serves at that path under /static, or 0 when it has none. */
	static int picture(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(WEB.SRC_URL + path).openConnection();
		if (c.getResponseCode() != 200) {
			return 0;
		}
		try (InputStream in = c.getInputStream()) {
			Bitmap b = BitmapFactory.decodeStream(in);
			return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		}
	}

	static int rows(ListView lv) {
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}
}
