/*
 * Holds the chapter part of a notification with its author as a User, and converts it into a
 * Chapter that ChapterAct can open.
 */
package dorbetro.qngoo.bean;

/**
 * The chapter a notification is about.
 */
public class MessageChapter {
	int id;
	int createTime;
	String title;
	int commennt;
	int img;
	User user;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCreateTime() {
		return createTime;
	}

	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCommennt() {
		return commennt;
	}

	public void setCommennt(int commennt) {
		this.commennt = commennt;
	}

	public int getImg() {
		return img;
	}

	public void setImg(int img) {
		this.img = img;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * The chapter to open; its column is not known from the notification.
	 */
	public Chapter convertToChapter() {
		Chapter chapter = new Chapter();
		chapter.setId(id);
		chapter.setCreateTime(createTime);
		chapter.setTitle(title);
		// The comment count moves into reply; columnID, feature and status stay at 0 because the
		// notification does not carry them.
		chapter.setReply(commennt);
		chapter.setImg(img);
		return chapter;
	}

}
