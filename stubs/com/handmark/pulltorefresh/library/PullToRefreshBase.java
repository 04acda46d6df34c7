package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dorbetro.qngoo.R;

/**
 * A small replacement for the pull-to-refresh library (com.handmark.pulltorefresh), which can't be had here.
 * A vertical LinearLayout holding the refreshable view between a header and a footer line. A drag of at least
 * PULL_DP that starts while the view is at its start calls onPullDownToRefresh, an upward one that starts at its
 * end calls onPullUpToRefresh, as the layout's ptrMode attribute allows (R.styleable.PullToRefresh; default
 * pullFromStart). While refreshing, the header or footer shows and no pull fires until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	private static final int MODE_PULL_FROM_START = 0x1;
	private static final int MODE_PULL_FROM_END = 0x2;
	private static final int PULL_DP = 48;

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** What getLoadingLayoutProxy returns: sets the label shown under the loading text. */
	public class LoadingLayoutProxy {
		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdated = label;
			if (shownTv != null) {
				showLoading(shownTv);
			}
		}
	}

	private final int mode;
	private final T refreshableView;
	private final TextView headerTv;
	private final TextView footerTv;
	private final LoadingLayoutProxy proxy = new LoadingLayoutProxy();
	private OnRefreshListener2<T> listener;
	/** The header or footer shown while refreshing; null when not refreshing. */
	private TextView shownTv;
	private CharSequence lastUpdated;
	private boolean readyStart;
	private boolean readyEnd;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		mode = a.getInt(R.styleable.PullToRefresh_ptrMode, MODE_PULL_FROM_START);
		a.recycle();
		headerTv = addLine(context);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		footerTv = addLine(context);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final LoadingLayoutProxy getLoadingLayoutProxy() {
		return proxy;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public final void onRefreshComplete() {
		if (shownTv != null) {
			shownTv.setVisibility(GONE);
			shownTv = null;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			readyStart = (mode & MODE_PULL_FROM_START) != 0 && isReadyForPullStart();
			readyEnd = (mode & MODE_PULL_FROM_END) != 0 && isReadyForPullEnd();
			super.dispatchTouchEvent(ev);
			// Kept even when no child takes it (an empty list), so the rest of the gesture comes here.
			return true;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - downY;
			float pull = PULL_DP * getResources().getDisplayMetrics().density;
			if (shownTv == null && listener != null) {
				if (readyStart && dy >= pull) {
					showLoading(headerTv);
					listener.onPullDownToRefresh(this);
				} else if (readyEnd && -dy >= pull) {
					showLoading(footerTv);
					listener.onPullUpToRefresh(this);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			readyStart = readyEnd = false;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void showLoading(TextView tv) {
		shownTv = tv;
		tv.setText(lastUpdated == null ? "加载中..." : "加载中...\n" + lastUpdated);
		tv.setVisibility(VISIBLE);
	}

	private TextView addLine(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setVisibility(GONE);
		addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return tv;
	}
}
