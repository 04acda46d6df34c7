package com.umeng.fb.model;

import java.util.Map;

/**
 * Stand-in for the user info of Umeng's feedback SDK, a service that can't be had here: it holds the contact
 * and remark maps the app sets.
 */
public class UserInfo {
	private Map<String, String> contact;
	private Map<String, String> remark;

	public void setContact(Map<String, String> contact) {
		this.contact = contact;
	}

	public void setRemark(Map<String, String> remark) {
		this.remark = remark;
	}
}
