package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for Umeng's update SDK, a service that can't be had here: the check is accepted and never finds an
 * update (the app's own version check goes to its own server).
 */
public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
