/*
 * Tests ColumnAct for a column seeded with 21 chapters, once as a reader and once as its creator.
 * column builds the page with the column as its GROUP extra and waits for the first load; chapters
 * and title read the chapter list, skipping header views. The reader pages, tries to save a
 * missing cover, subscribes and opens the details. The creator changes the cover on
 * GroupDetailAct, saves it and writes a chapter. Child screens open after controller.pause, and
 * controller.resume brings the column back so it reloads what was changed there.
 */
package dorbetro.qngoo.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileInputStream;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import dorbetro.qngoo.Host;
import dorbetro.qngoo.R;
import dorbetro.qngoo.activity.ColumnAct;
import dorbetro.qngoo.activity.CreateNewTopicAct;
import dorbetro.qngoo.activity.GroupDetailAct;
import dorbetro.qngoo.activity.MainAct;
import dorbetro.qngoo.bean.Chapter;
import server.Server;

/** G6: a column's page (ColumnAct): chapters, paging, subscribing, the creator's new chapter, saving the cover, details. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColumnActTest {

	@Before
	public void fresh() throws Exception {
		// The server is started before it is reset, and every test gets the same fresh column.
		Server.start();
		Server.reset();
		// 21 chapters, one more than the first page of 20, so paging has exactly one row to add.
		String[] titles = new String[21];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = "第" + (i + 1) + "章";
		}
		Server.seed("laowang@column.example", "story", "老王专辑", titles);
	}

	@Test
	public void aReaderPagesSubscribesAndOpensTheDetails() throws Exception {
		MainAct main = Screens.signedIn("xiaohong@column.example");
		ColumnAct act = column(main).get();
		ListView lv = chapters(act);
		assertEquals(20, Screens.rows(lv));
		// Newest first, so the last seeded chapter, 第21章, is row 0.
		assertEquals("第21章", title(lv, 0));
		assertEquals("laowang", ((TextView) act.findViewById(R.id.tv_serial_info_author)).getText().toString());
		assertEquals("0人订阅", ((TextView) act.findViewById(R.id.tv_serial_title)).getText().toString());
		// The create button stays hidden for anyone but the column's creator.
		assertEquals(View.INVISIBLE, act.findViewById(R.id.btn_serial_createNewTopic).getVisibility());
		Host.screenshot(act, "g-column");
		// The pull-up adds the one remaining chapter, and the oldest, 第1章, lands at row 20.
		Host.pull((PullToRefreshListView) act.findViewById(R.id.lv_serial_chapters), true);
		Host.settle(500);
		assertEquals(21, Screens.rows(lv));
		assertEquals("第1章", title(lv, 20));

		// No cover yet: saving it fails with the app's message.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		act.findViewById(R.id.imgv_serial_info_pic).performClick();
		Screens.dialogClick(R.id.btn_save_img_submit);
		assertEquals("保存图片失败", ShadowToast.getTextOfLatestToast());

		CheckBox subscribe = act.findViewById(R.id.cb_serial_subscribe);
		subscribe.performClick();
		Screens.dialogClick(R.id.btn_subscribe_dialog_submit);
		Host.settle(400);
		assertEquals("订阅成功", ShadowToast.getTextOfLatestToast());
		assertTrue(subscribe.isChecked());
		// The subscription counts as a member on the server.
		assertEquals(1, Screens.group("老王专辑").getMemberAmount());

		act.findViewById(R.id.rly_serial_info_info).performClick();
		Intent detail = Screens.next(act);
		assertEquals(GroupDetailAct.class.getName(), detail.getComponent().getClassName());
		assertEquals("laowang的专辑", detail.getStringExtra("title"));

		// Opened without a column, the page comes up empty instead of crashing.
		ColumnAct empty = Robolectric.buildActivity(ColumnAct.class, new Intent(main, ColumnAct.class)).setup().get();
		assertEquals(0, Screens.rows(chapters(empty)));
	}

	@Test
	public void theCreatorWritesAChapterAndSavesTheCover() throws Exception {
		MainAct main = Screens.signedIn("laowang@column.example");
		ActivityController<ColumnAct> controller = column(main);
		ColumnAct act = controller.get();
		assertEquals(View.VISIBLE, act.findViewById(R.id.btn_serial_createNewTopic).getVisibility());
		// The creator sees the create button but not the subscribe box.
		assertEquals(View.INVISIBLE, act.findViewById(R.id.cb_serial_subscribe).getVisibility());

		// The cover, changed on the details page, is shown and saved on return.
		act.findViewById(R.id.rly_serial_info_info).performClick();
		// Paused as a real navigation would pause it, so the later resume makes the column reload.
		controller.pause();
		GroupDetailAct detail = Screens.open(act, GroupDetailAct.class);
		// A 640 × 440 blue picture is picked, and the update stores it on the server as
		// <id>_cover.jpg.
		Screens.pickPicture(detail, detail.findViewById(R.id.imgv_group_detail_groupIcon), Color.BLUE, 640, 440);
		detail.findViewById(R.id.btn_group_detail_update).performClick();
		Host.settle(800);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(Screens.near(Screens.picture("/icon/" + Screens.group("老王专辑").getId() + "_cover.jpg"), Color.BLUE));
		controller.resume();
		Host.settle(500);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		act.findViewById(R.id.imgv_serial_info_pic).performClick();
		Screens.dialogClick(R.id.btn_save_img_submit);
		String toast = ShadowToast.getTextOfLatestToast();
		// The success toast ends with the saved file's path, which is cut out after the prefix and
		// decoded.
		assertTrue(toast, toast.startsWith("图片已保存到"));
		Host.settle(200);
		Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(toast.substring("图片已保存到".length())));
		// Pixel (320, 220) is the middle of the 640 × 440 picture.
		assertTrue(Screens.near(saved.getPixel(320, 220), Color.BLUE));

		act.findViewById(R.id.btn_serial_createNewTopic).performClick();
		controller.pause();
		CreateNewTopicAct write = Screens.open(act, CreateNewTopicAct.class);
		Screens.type(write, R.id.et_create_new_topic_title, "番外");
		Screens.type(write, R.id.et_create_new_topic_content, "这是一段番外故事。");
		write.findViewById(R.id.btn_create_new_topic_submit).performClick();
		Host.settle(500);
		assertTrue(write.isFinishing());
		controller.resume();
		Host.settle(500);
		// On resume the column reloads, and the new chapter is first.
		assertEquals("番外", title(chapters(act), 0));
	}

	private static ActivityController<ColumnAct> column(MainAct main) throws Exception {
		ActivityController<ColumnAct> c = Robolectric.buildActivity(ColumnAct.class,
				new Intent(main, ColumnAct.class).putExtra("GROUP", Screens.group("老王专辑"))).setup();
		// Waits so the first page of chapters has loaded before the activity is returned.
		Host.settle(600);
		return c;
	}

	private static ListView chapters(ColumnAct act) {
		return ((PullToRefreshListView) act.findViewById(R.id.lv_serial_chapters)).getRefreshableView();
	}

	private static String title(ListView lv, int row) {
		// getItemAtPosition counts header views, so they are added to make row 0 the first
		// chapter.
		return ((Chapter) lv.getItemAtPosition(row + lv.getHeaderViewsCount())).getTitle();
	}
}
