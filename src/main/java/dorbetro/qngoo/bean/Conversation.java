/*
 * Serializable record linking a user to a last message, its int time and a status code.
 */
package dorbetro.qngoo.bean;

import java.io.Serializable;

public class Conversation implements Serializable {
	private static final long serialVersionUID = 1L;
	public static String TAG = "Conversation";
	User user;
	String lastMsg;
	int lastMsgTime;
	int status;

}
