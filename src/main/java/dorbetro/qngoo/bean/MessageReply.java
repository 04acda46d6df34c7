/*
 * Holds the text, an int creation time and the writing user of one reply or comment as plain
 * fields, read and written through accessors that check nothing.
 */
package dorbetro.qngoo.bean;

/**
 * The reply or comment carried by a notification.
 */
public class MessageReply {
	String content;
	int createTime;
	User user;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getCreateTime() {
		return createTime;
	}

	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

}
