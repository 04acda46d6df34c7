package dorbetro.qngoo.bean;

import android.content.ContentValues;

/**
 * Keys in the returned ContentValues must be column names from DB.TABLES for the bean's table.
 */
public interface DBBean {
	/**
	 *		 将JAVABEAN 数据 转换for ContentValues 数据
	 * @return	 contentValues data
	 */
	public ContentValues convertToContentValues();

}
