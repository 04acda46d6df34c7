/*
 * Serializable user record that also turns itself into one row of the users table through
 * convertToContentValues; its accessors are plain field reads and writes with no checks.
 */
package dorbetro.qngoo.bean;

import android.content.ContentValues;

import java.io.Serializable;

import dorbetro.qngoo.constant.DB;

public class User implements Serializable, DBBean {
	public static final String TAG = "USER";
	private static final long serialVersionUID = 1L;
	int id;
	String name;
	String type;
	String signature;
	int updateInfo;

	public User() {
		super();

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUpdateInfo() {
		return updateInfo;
	}

	public void setUpdateInfo(int updateInfo) {
		this.updateInfo = updateInfo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	@Override
	public ContentValues convertToContentValues() {
		// Keys come from DB.TABLES.USER.FIELD so they line up with the columns in the users
		// CREATE_SQL; a null name, type or signature is put as null and is stored as SQL NULL.
		ContentValues contentValues = new ContentValues();
		// ID is the primary key of users, so inserting two users with the same id conflicts.
		contentValues.put(DB.TABLES.USER.FIELD.ID, this.getId());
		contentValues.put(DB.TABLES.USER.FIELD.NAME, this.getName());
		contentValues.put(DB.TABLES.USER.FIELD.UPDATE_INFO, this.getUpdateInfo());
		contentValues.put(DB.TABLES.USER.FIELD.TYPE, this.getType());
		contentValues.put(DB.TABLES.USER.FIELD.SIGNATURE, this.getSignature());
		return contentValues;
	}
}
