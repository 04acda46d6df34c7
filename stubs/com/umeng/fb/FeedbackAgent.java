package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.UserInfo;

/**
 * Stand-in for Umeng's feedback SDK, a service that can't be had here: it keeps the user info it is given, and
 * opening the feedback screen or syncing does nothing, since there is no feedback service to reach.
 */
public class FeedbackAgent {
	private UserInfo userInfo;

	public FeedbackAgent(Context context) {
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void startFeedbackActivity() {
	}

	public void sync() {
	}
}
