package dorbetro.qngoo.view;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ElasticScrollViewTest {
	private int refreshes;

	@Test
	public void pullAtTopRefreshesOnceUntilComplete() {
		ElasticScrollView sv = new ElasticScrollView(RuntimeEnvironment.getApplication(), null);
		sv.setOnListner(null, new ElasticScrollView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}
		});
		pull(sv);
		pull(sv);
		assertEquals(1, refreshes);
		sv.onRefreshComplete();
		pull(sv);
		assertEquals(2, refreshes);
	}

	private void pull(ElasticScrollView sv) {
		sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		sv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 300, 0));
		sv.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 300, 0));
	}
}
