/*
 * Holds one comment's text, time and author; TopicAct shows it through CommentViewHolder and reads
 * the author's ID and name to set a reply.
 */
package dorbetro.qngoo.bean;

/**
 * A comment on a topic or chapter; setTime and getCreateTime name one field (kept by Gson in the comment caches).
 */
public class Comment {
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

	public void setTime(int createTime) {
		this.createTime = createTime;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

}
