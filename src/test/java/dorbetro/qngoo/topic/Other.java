/*
 * Helpers the topic tests share: making a second user whose token drives server calls, reading a
 * screen's views and its latest toast, and tapping a hot topic or a group on the main screen's
 * feature tab. The tap helpers select the feature tab first, so they work from any tab of the main
 * screen.
 */
package dorbetro.qngoo.topic;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.shadows.ShadowToast;

import dorbetro.qngoo.Host;
import dorbetro.qngoo.R;
import dorbetro.qngoo.activity.MainAct;

/** What the topic tests share beside Host's steps: other users' accounts, views of a screen, the feature tab's rows tapped. */
final class Other {

	private Other() {
	}

	/** Signs up as name through the app's request, then in from another device; gives that device's Auth. */
	static String account(String name, String email) throws Exception {
		// The password must stay "secret1", because the tests sign these users in on the app with
		// that same password.
		Host.signUp(name, email, "secret1");
		return Host.otherDevice(email, "secret1");
	}

	static ListView list(Activity a, int id) {
		// The id must name a PullToRefreshListView, or the cast fails; the tests read rows and
		// positions from the inner ListView.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps a topic of the feature tab's hot list. */
	static void tapHot(MainAct main, String title) {
		main.findViewById(R.id.rbtn_main_feature).performClick();
		// The feature tab is selected and given time before its rows are searched, because the hot
		// list and group row are looked up inside that tab.
		Host.settle(100);
		Host.child((ViewGroup) main.findViewById(R.id.addmorehot), R.id.tv_feature_hot_title, title).performClick();
	}

	/** Taps a group of the feature tab's group row. */
	static void tapGroup(MainAct main, String name) {
		main.findViewById(R.id.rbtn_main_feature).performClick();
		Host.settle(100);
		Host.child((ViewGroup) main.findViewById(R.id.lly_feature_groupContainer), R.id.tv_item_feature_groupName, name).performClick();
	}
}
