/*
 * Holds one chapter's fields; it is Serializable so it can travel as an Intent extra, which
 * ChapterAct reads under "CHAPATER", and convertToContentValues turns it into one row of the
 * chapters table. Every field is a plain value, so the row holds the whole object.
 */
package dorbetro.qngoo.bean;

import android.content.ContentValues;
import java.io.Serializable;
import dorbetro.qngoo.constant.DB;

/**
 * A chapter of a column; stored in DB.TABLES.CHAPTERS, whose picBundled column holds img.
 */
public class Chapter implements Serializable, DBBean {
	/**
	 * Fixed at 1; changing the fields without changing it can break reading objects serialized
	 * earlier.
	 */
	private static final long serialVersionUID = 1L;
	int id;
	int columnID;
	String title;
	int createTime;
	int reply;
	/**
	 * ChapterAct treats 1 as having a picture and shows it by chapter ID.
	 */
	int img;
	int feature;
	int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getColumnID() {
		return columnID;
	}

	public void setColumnID(int columnID) {
		this.columnID = columnID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCreateTime() {
		return createTime;
	}

	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}

	public int getReply() {
		return reply;
	}

	public void setReply(int reply) {
		this.reply = reply;
	}

	public int getImg() {
		return img;
	}

	public void setImg(int img) {
		this.img = img;
	}

	public int getFeature() {
		return feature;
	}

	public void setFeature(int feature) {
		this.feature = feature;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public ContentValues convertToContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put(DB.TABLES.CHAPTERS.FIELD.ID, this.getId());
		contentValues.put(DB.TABLES.CHAPTERS.FIELD.CREATE_TIME, this.getCreateTime());
		contentValues.put(DB.TABLES.CHAPTERS.FIELD.FEATURE, this.getFeature());
		contentValues.put(DB.TABLES.CHAPTERS.FIELD.COLUMN_ID, this.getColumnID());
		contentValues.put(DB.TABLES.CHAPTERS.FIELD.PIC_BUNDLED, this.getImg());
		contentValues.put(DB.TABLES.CHAPTERS.FIELD.REPLY, this.getReply());
		contentValues.put(DB.TABLES.CHAPTERS.FIELD.TITLE, this.getTitle());
		contentValues.put(DB.TABLES.CHAPTERS.FIELD.STATUS, this.getStatus());
		return contentValues;
	}

}
