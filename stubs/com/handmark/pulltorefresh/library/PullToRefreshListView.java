package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Part of the small replacement for the pull-to-refresh library, which can't be had here: a ListView that is
 * ready to be pulled down when its first row shows whole, and up when its last row does (or when it is empty).
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The list takes the layout's list attributes; the layout's id stays with this wrapper.
		ListView lv = new ListView(context, attrs);
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		View first = lv.getChildAt(0);
		return lv.getCount() == 0 || lv.getFirstVisiblePosition() == 0
				&& (first == null || first.getTop() >= lv.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		View last = lv.getChildAt(lv.getChildCount() - 1);
		return lv.getCount() == 0 || lv.getLastVisiblePosition() == lv.getCount() - 1
				&& last != null && last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}
}
