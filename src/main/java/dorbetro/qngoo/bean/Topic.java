/*
 * Carries one topic with its counters, text, owner and group ids, and optionally the linked
 * creator and group objects. convertToContentValues turns the scalar fields into one row keyed by
 * the topic table's column names. The class is Serializable, so writing it with Java serialization
 * also writes creator and group whenever they are set, and those objects must then be serializable
 * themselves or the write throws.
 */
package dorbetro.qngoo.bean;

import android.content.ContentValues;
import java.io.Serializable;
import dorbetro.qngoo.constant.DB;

/**
 * A topic of a group; stored in DB.TABLES.TOPIC with its creator and group in their own tables.
 */
public class Topic implements Serializable, DBBean {
	/**
	 * Fixed, so the serialized form keeps one class identity even when fields are added or
	 * removed.
	 */
	private static final long serialVersionUID = 1L;
	int id;
	String topic;
	String content;
	int createTime;
	int replyAmount;
	int favNum;
	int img;
	String feature;
	int groupID;
	int userID;
	int status;
	/**
	 * creator and group never reach the database row; only userID and groupID do, so whoever sets
	 * these objects must keep the ids consistent with them.
	 */
	User creator;
	Group group;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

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

	public int getReplyAmount() {
		return replyAmount;
	}

	public void setReplyAmount(int replyAmount) {
		this.replyAmount = replyAmount;
	}

	public int getFavNum() {
		return favNum;
	}

	public void setFavNum(int favNum) {
		this.favNum = favNum;
	}

	public int getImg() {
		return img;
	}

	public void setImg(int img) {
		this.img = img;
	}

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public int getGroupID() {
		return groupID;
	}

	public void setGroupID(int groupID) {
		this.groupID = groupID;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public User getCreator() {
		return creator;
	}

	public void setCreator(User creator) {
		this.creator = creator;
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	@Override
	public ContentValues convertToContentValues() {
		// Every scalar field is written, id included, so an insert carries the given id instead of
		// one the table assigns; an unset id goes in as 0. favNum goes to the FAV_AMOUNT column,
		// and a null topic, content or feature is stored as a null value.
		ContentValues contentValues = new ContentValues();
		contentValues.put(DB.TABLES.TOPIC.FIELD.ID, this.getId());
		contentValues.put(DB.TABLES.TOPIC.FIELD.CREATE_TIME, this.getCreateTime());
		contentValues.put(DB.TABLES.TOPIC.FIELD.REPLY_AMOUNT, this.getReplyAmount());
		contentValues.put(DB.TABLES.TOPIC.FIELD.FAV_AMOUNT, this.getFavNum());
		contentValues.put(DB.TABLES.TOPIC.FIELD.TOPIC, this.getTopic());
		contentValues.put(DB.TABLES.TOPIC.FIELD.CONTENT, this.getContent());
		contentValues.put(DB.TABLES.TOPIC.FIELD.GROUP_ID, this.getGroupID());
		contentValues.put(DB.TABLES.TOPIC.FIELD.USER_ID, this.getUserID());
		contentValues.put(DB.TABLES.TOPIC.FIELD.IMG, this.getImg());
		contentValues.put(DB.TABLES.TOPIC.FIELD.FEATURE, this.getFeature());
		contentValues.put(DB.TABLES.TOPIC.FIELD.STATUS, this.getStatus());
		return contentValues;
	}

}
