/*
 * Holds one notification: an id, an int type, a title, a status, a description and an unread flag,
 * plus the topic, reply and chapter objects it may point to. Which of those objects is filled is
 * left to whoever builds the instance, since the class itself checks neither the type nor which
 * objects are present.
 */
package dorbetro.qngoo.bean;

/**
 * A notification: type 0 system, 1 a reply to the owner's topic, 2 a comment on the owner's chapter.
 */
public class UserMessage {
	int id;
	int type;
	String title;
	int status;
	String desc;
	Topic topic;
	MessageReply reply;
	/**
	 * Spelled chapater here and in its accessors, so callers must use getChapater and setChapater
	 * exactly as written.
	 */
	MessageChapter chapater;
	boolean unread;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Topic getTopic() {
		return topic;
	}

	public void setTopic(Topic topic) {
		this.topic = topic;
	}

	public MessageReply getReply() {
		return reply;
	}

	public void setReply(MessageReply reply) {
		this.reply = reply;
	}

	public MessageChapter getChapater() {
		return chapater;
	}

	public void setChapater(MessageChapter chapater) {
		this.chapater = chapater;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

}
