/*
 * Wraps its content in one vertical layout it builds itself, with a hidden refresh line first, and
 * watches raw touches to decide when to refresh. dispatchTouchEvent records where a gesture starts
 * and whether the content was at the top then; on release it compares the downward distance with
 * the threshold in pixels. The refreshing flag blocks a second refresh until onRefreshComplete
 * hides the line again, and every touch still passes on to normal ScrollView handling.
 */
package dorbetro.qngoo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A ScrollView that can be pulled to refresh. Its one child is a vertical LinearLayout holding a refresh line
 * at index 0 and then the views given to addChild (so the layout gives it no children). Scrolling is reported
 * to the onScrollListner; a drag down of at least PULL_DP that starts at the top calls
 * OnRefreshListener.onRefresh, and no further pull does until onRefreshComplete.
 */
public class ElasticScrollView extends ScrollView {
	/**
	 * In dp. It is turned into pixels at release using the display density, so on a density-2
	 * screen the threshold is 48 × 2 = 96 px.
	 */
	private static final int PULL_DP = 48;

	public interface onScrollListner {
		void onScroll(int l, int t, int oldl, int oldt);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final LinearLayout inner;
	private final TextView refreshTv;
	private onScrollListner scrollListner;
	private OnRefreshListener refreshListener;
	private boolean refreshing;
	private boolean atTop;
	private float downY;

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inner = new LinearLayout(context);
		inner.setOrientation(LinearLayout.VERTICAL);
		refreshTv = new TextView(context);
		refreshTv.setGravity(Gravity.CENTER);
		refreshTv.setText("正在刷新...");
		refreshTv.setVisibility(GONE);
		inner.addView(refreshTv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		// A ScrollView takes only one direct child, so this inner layout is that child and all
		// content must go through addChild.
		addView(inner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * The position counts the refresh line as index 0, so 1 places a view right under it and -1
	 * appends it at the end.
	 */
	public void addChild(View child, int position) {
		inner.addView(child, position);
	}

	public void setOnListner(onScrollListner scrollListner, OnRefreshListener refreshListener) {
		this.scrollListner = scrollListner;
		this.refreshListener = refreshListener;
	}

	/**
	 * The listener's owner must call this once loading ends; until then no further pull triggers
	 * onRefresh.
	 */
	public void onRefreshComplete() {
		refreshing = false;
		refreshTv.setVisibility(GONE);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListner != null) {
			scrollListner.onScroll(l, t, oldl, oldt);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			// Only a gesture that starts with the content scrolled fully up can end in a refresh.
			atTop = getScrollY() == 0;
			break;
		case MotionEvent.ACTION_UP:
			// Only the release point is compared with the down point, so moves in between do not
			// count and a drag down and back up does not refresh.
			if (atTop && !refreshing && refreshListener != null
					&& ev.getY() - downY >= PULL_DP * getResources().getDisplayMetrics().density) {
				refreshing = true;
				refreshTv.setVisibility(VISIBLE);
				refreshListener.onRefresh();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture gets no ACTION_UP of its own, and this keeps a later release
			// from refreshing on stale state.
			atTop = false;
			break;
		}
		// Always passed on, so a pull never blocks normal scrolling or taps.
		return super.dispatchTouchEvent(ev);
	}
}
