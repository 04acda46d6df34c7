/*
 * Shared fixtures for the feed tests: seed gives the Server a known set of groups and topics, and
 * drag sends one touch gesture to a view. The class holds no state and cannot be instantiated.
 */
package dorbetro.qngoo.feed;

import android.view.MotionEvent;
import android.view.View;

import server.Server;

/** The feed tests' data and gestures. */
final class Feed {

	private Feed() {
	}

	/**
	 * Group 1 读书小组 (xiaoming, 读书笔记1..22), group 2 电影小组 (zhang, 好电影推荐), column 3 老王专栏 (laowang,
	 * chapters 1 and 2): newest first, 第二章 继续, 第一章 开始, 好电影推荐, 读书笔记22 ... 读书笔记1.
	 */
	static void seed() throws Exception {
		// Reset first, so ids and newest-first order start from an empty server on every call.
		Server.reset();
		String[] titles = new String[22];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = "读书笔记" + (i + 1);
		}
		Server.seed("xiaoming@feed.example", "common", "读书小组", titles);
		Server.seed("zhang@feed.example", "common", "电影小组", "好电影推荐");
		Server.seed("laowang@feed.example", "story", "老王专栏", "第一章 开始", "第二章 继续");
	}

	/** A finger put down at y, moved by dy and lifted. */
	static void drag(View v, float y, float dy) {
		// Down time 0 ties the three events into one gesture, at event times 0, 10 and 20 ms and x
		// 100.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, y + dy, 0));
	}
}
