package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Part of the small replacement for the pull-to-refresh library, which can't be had here: a ViewPager holder.
 * The app only declares a field of this type, so it is never ready to be pulled.
 */
public class PullToRefreshViewPager extends PullToRefreshBase<ViewPager> {

	public PullToRefreshViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ViewPager createRefreshableView(Context context, AttributeSet attrs) {
		return new ViewPager(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return false;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return false;
	}
}
