/*
 * Checks the groups tab of MainAct against the test server, first signed out and then signed in.
 * The 22 seeded groups page in twenty at a time, the style and search popup filters the list,
 * tapping a row starts the screen for its type, and creating a group needs a login. Rows are
 * counted without the list's header and footer views. Started screens are read from Robolectric's
 * log instead of being built.
 */
package dorbetro.qngoo.groups;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import dorbetro.qngoo.Host;
import dorbetro.qngoo.R;
import dorbetro.qngoo.activity.ColumnAct;
import dorbetro.qngoo.activity.CreateGroupAct;
import dorbetro.qngoo.activity.GroupAct;
import dorbetro.qngoo.activity.MainAct;
import dorbetro.qngoo.bean.Group;
import server.Server;

/** G1: the groups tab against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupsTabTest {

	@Test
	public void listsPagesStylesSearchesAndOpens() throws Exception {
		Server.start();
		Server.reset();
		// The 21 common groups plus one story group make 22 groups in all.
		for (int i = 1; i <= 21; i++) {
			Server.seed("xiaoming@groups.example", "common", "小组 " + i);
		}
		Server.seed("laowang@groups.example", "story", "老王专栏", "第一章");
		MainAct main = Host.launch();
		main.findViewById(R.id.rbtn_main_group).performClick();
		Host.settle(200);
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.lv_groups_groups);
		ListView lv = list.getRefreshableView();
		assertEquals(20, rows(lv));
		Host.screenshot(main, "groups");

		// The next page starts after the 20 shown: 22 groups in all.
		Host.pull(list, true);
		Host.settle(500);
		assertEquals(22, rows(lv));

		View picker = styles(main);
		picker.findViewById(R.id.rbtn_groups_style_column).performClick();
		Host.settle(500);
		assertEquals(1, rows(lv));
		assertEquals("老王专栏", group(lv, 0).getName());
		// Positions passed to performItemClick count the header view, so the first data row is at
		// getHeaderViewsCount(); a story group opens ColumnAct.
		lv.performItemClick(lv.getChildAt(lv.getHeaderViewsCount()), lv.getHeaderViewsCount(), 0);
		assertEquals(ColumnAct.class.getName(), next(main).getComponent().getClassName());

		// The key, with its space, reaches the server url-encoded.
		picker = styles(main);
		((EditText) picker.findViewById(R.id.et_groups_search)).setText("组 2");
		picker.findViewById(R.id.btn_groups_style_search).performClick();
		Host.settle(500);
		// The key matches 小组 2, 小组 20 and 小组 21, hence three rows.
		assertEquals(3, rows(lv));
		lv.performItemClick(lv.getChildAt(lv.getHeaderViewsCount()), lv.getHeaderViewsCount(), 0);
		Intent it = next(main);
		assertEquals(GroupAct.class.getName(), it.getComponent().getClassName());
		// A common group opens GroupAct, which gets the tapped row's group in the GROUP extra.
		assertEquals(group(lv, 0).getName(), ((Group) it.getSerializableExtra("GROUP")).getName());

		main.findViewById(R.id.btn_groups_createGroup).performClick();
		// Signed out, the create button only shows a toast.
		assertEquals("未登录！", ShadowToast.getTextOfLatestToast());

		// Logged in, the mail box is only as wide as its button: a tap on 创建 in the title bar opens CreateGroupAct.
		Host.signUp("小明", "g1@groups.example", "secret1");
		Host.signIn(main, "g1@groups.example", "secret1");
		main.findViewById(R.id.rbtn_main_group).performClick();
		Host.settle(200);
		View create = main.findViewById(R.id.btn_groups_createGroup);
		ViewGroup bar = (ViewGroup) create.getParent();
		// The tap is aimed at the button's centre, with x in the bar's coordinates, and is sent to
		// the bar so it reaches whichever child lies on top at that point.
		float x = create.getLeft() + create.getWidth() / 2f, y = create.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 50 ms after the down, a short press that counts as a click.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		Host.settle(100);
		assertEquals(CreateGroupAct.class.getName(), next(main).getComponent().getClassName());
	}

	private static int rows(ListView lv) {
		// Subtracts the pull-to-refresh header and any footer so only data rows are counted.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static Group group(ListView lv, int row) {
		return (Group) lv.getItemAtPosition(row + lv.getHeaderViewsCount());
	}

	/** Opens the style and search popup behind the title button and gives its content. */
	private static View styles(MainAct main) {
		main.findViewById(R.id.btn_groups_search).performClick();
		// The popup is taken from the application's shadow as the latest one shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static Intent next(MainAct main) {
		return shadowOf(main).getNextStartedActivity();
	}
}
