/*
 * Holds one group's fields; Serializable so it travels as an Intent extra, which ChapterAct reads
 * under "GROUP", and convertToContentValues writes it as a row of the group table. A group may
 * carry its creator as a full User, as a bare ID, or both; ChapterAct prefers the User and falls
 * back to the ID.
 */
package dorbetro.qngoo.bean;

import android.content.ContentValues;
import java.io.Serializable;
import dorbetro.qngoo.constant.DB;

/**
 * A group: a discussion group (common/private) or a column (story/hentai). getCreatorID and setCreatorId name one field.
 */
public class Group implements Serializable, DBBean {
	private static final long serialVersionUID = 1L;
	int id;
	String name;
	String desc;
	/**
	 * The kind of group as a string; TopicAct and ChapterAct send "common" and "story" when
	 * posting and reporting.
	 */
	String type;
	int memberAmount;
	int wealth;
	int rank;
	int updateTime;
	int creatorId;
	/**
	 * May be null when only creatorId came with the group; the callers shown check for that.
	 */
	User creator;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getMemberAmount() {
		return memberAmount;
	}

	public void setMemberAmount(int memberAmount) {
		this.memberAmount = memberAmount;
	}

	public int getWealth() {
		return wealth;
	}

	public void setWealth(int wealth) {
		this.wealth = wealth;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(int updateTime) {
		this.updateTime = updateTime;
	}

	public int getCreatorID() {
		return creatorId;
	}

	public void setCreatorId(int creatorId) {
		this.creatorId = creatorId;
	}

	public User getCreator() {
		return creator;
	}

	public void setCreator(User creator) {
		this.creator = creator;
	}

	@Override
	public ContentValues convertToContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put(DB.TABLES.GROUP.FIELD.ID, this.getId());
		contentValues.put(DB.TABLES.GROUP.FIELD.MEMBER_AMOUNT, this.getMemberAmount());
		contentValues.put(DB.TABLES.GROUP.FIELD.WEALTH, this.getWealth());
		contentValues.put(DB.TABLES.GROUP.FIELD.RANK, this.getRank());
		contentValues.put(DB.TABLES.GROUP.FIELD.UPDATE_INFO, this.getUpdateTime());
		// Only the creator ID is written; the creator User is not part of the row.
		contentValues.put(DB.TABLES.GROUP.FIELD.CREATOR_ID, this.getCreatorID());
		contentValues.put(DB.TABLES.GROUP.FIELD.NAME, this.getName());
		contentValues.put(DB.TABLES.GROUP.FIELD.DESC, this.getDesc());
		contentValues.put(DB.TABLES.GROUP.FIELD.TYPE, this.getType());
		return contentValues;
	}

}
