/*
 * Maps table names to their key columns and turns query cursors into lists of beans for
 * DBOperator. parseCursor picks a reader by table name. Each reader looks up the column indexes
 * once, walks the rows with moveToNext, fills one bean per row, and closes the cursor before
 * returning. Every reader returns null for a null or empty cursor, and a table name outside a
 * switch gives null, so callers check for null rather than for an empty list.
 */
package dorbetro.qngoo.util;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dorbetro.qngoo.bean.Chapter;
import dorbetro.qngoo.bean.Comment;
import dorbetro.qngoo.bean.Group;
import dorbetro.qngoo.bean.Topic;
import dorbetro.qngoo.bean.TopicComments;
import dorbetro.qngoo.bean.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DBUtil {
	/**
	 * 根据表名获取主键名称
	 * @param table
	 * @return
	 */
	public static String getKeyName(String table){
		// Only the five tables listed have a key name here; chapters and any other name return
		// null.
		switch (table) {
		case "users":
			return "ID";
		case "topics":
			return "ID";
		case "groups":
			return "ID";
		case "topic_comments":
			return "topic_id";
		case "chapter_comments":
			return "topic_id";
		default:
			break;
		}
		return null;
	}
	/**
	 * 解析某个表对应的cursor
	 * @param table
	 * @param cursor
	 * @return
	 */
	public static List<?> parseCursor(String table,Cursor cursor){
		// topic_comments and chapter_comments share one schema, so both go through the same reader
		// and both yield TopicComments.
		switch (table) {
		case "users":
			return parseUserCursor(cursor);
		case "topics":
			return parseTopicCursor(cursor);
		case "groups":
			return parseGroupCursor(cursor);
		case "topic_comments":
			return parseTopicComemntsCursor(cursor);
		case "chapter_comments":
			return parseTopicComemntsCursor(cursor);
		case "chapters":
			return parseChapatersCursor(cursor);
		default:
			break;
		}
		return null;
	}
	/**
	 * 解析chapter表
	 * @param cursor
	 * @return List<Chapter>
	 */
	private static List<?> parseChapatersCursor(Cursor cursor) {
		if (cursor!=null && cursor.getCount()>0) {
			List<Chapter> list = new ArrayList<Chapter>();
			// Indexes are resolved once before the loop instead of once per row.
			int id = cursor.getColumnIndex("id");
			int createTime = cursor.getColumnIndex("createTime");
			int feature = cursor.getColumnIndex("feature");
			int columnID = cursor.getColumnIndex("columnID");
			int picBundled = cursor.getColumnIndex("picBundled");
			int reply = cursor.getColumnIndex("reply");
			int title = cursor.getColumnIndex("title");
			int status = cursor.getColumnIndex("status");
			// A fresh cursor sits before the first row, and getCount does not move it, so this
			// loop visits each row once.
			while (cursor.moveToNext()) {
				Chapter chapter = new Chapter();
				chapter.setId(cursor.getInt(id));
				chapter.setCreateTime(cursor.getInt(createTime));
				chapter.setFeature(cursor.getInt(feature));
				chapter.setColumnID(cursor.getInt(columnID));
				// The picBundled column feeds setImg.
				chapter.setImg(cursor.getInt(picBundled));
				chapter.setReply(cursor.getInt(reply));
				chapter.setTitle(cursor.getString(title));
				chapter.setStatus(cursor.getInt(status));
				list.add(chapter);
			}
			// The cursor is closed here inside the branch, so the cursor passed in is closed on
			// every path through this method.
			if (cursor != null) {
				cursor.close();
			}
			if (list.size()>0) {
				return list;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return null;
	}
	/**
	 * 解析topic评论表
	 * @param cursor
	 * @return
	 */
	private static List<?> parseTopicComemntsCursor(Cursor cursor) {
		if (cursor!=null && cursor.getCount()>0) {
			List<TopicComments> list = new ArrayList<TopicComments>();
			int topicID = cursor.getColumnIndex("topic_id");
			int content = cursor.getColumnIndex("content");
			int commentsID = cursor.getColumnIndex("comments");
			while (cursor.moveToNext()) {
				
				TopicComments tc = new TopicComments();
				tc.setId(cursor.getInt(topicID));
				tc.setContent(cursor.getString(content));
				// The comments column holds a JSON array of Comment; the anonymous TypeToken
				// subclass keeps the element type, so Gson builds Comment objects rather than
				// maps.
				String json = cursor.getString(commentsID);
				Type realType = new TypeToken<ArrayList<Comment>>() {}.getType();
				// Gson gives null for a null column value, and such a row skips
				// updateCommentsList.
				List<Comment> commentList = new Gson().fromJson(json, realType);
				if (commentList != null) {
					tc.updateCommentsList(commentList);
				}
				list.add(tc);
			}
			if (cursor != null) {
				cursor.close();
			}
			return list;
		}
		if (cursor != null) {
			cursor.close();
		}
		return null;
	}

	/**
	 * 解析user表
	 * @param cursor
	 * @return
	 */
	private static List<?> parseUserCursor(Cursor cursor) {
		if (cursor!=null && cursor.getCount() > 0) {
			List<User> list = new ArrayList<User>();
			// These names match the users columns as created in DBOperator, including the
			// capitalised Type and Signature.
			int userName = cursor.getColumnIndex("name");
			int userID = cursor.getColumnIndex("ID");
			int updateInfo = cursor.getColumnIndex("update_info");
			int signature = cursor.getColumnIndex("Signature");
			int type = cursor.getColumnIndex("Type");
			while (cursor.moveToNext()) {
				User user = new User();
				user.setId(cursor.getInt(userID));
				user.setName(cursor.getString(userName));
				user.setUpdateInfo(cursor.getInt(updateInfo));
				user.setSignature(cursor.getString(signature));
				user.setType(cursor.getString(type));
							
				list.add(user);
			}
			if (cursor != null) {
				cursor.close();
			}
			return list;
		}
		if (cursor != null) {
			cursor.close();
		}
		return null;
	}
	/**
	 * 解析topic表
	 * @param cursor
	 * @return
	 */
	private static List<?> parseTopicCursor(Cursor cursor) {
		if (cursor!=null && cursor.getCount()>0) {
			int ID = cursor.getColumnIndex("ID");
			int createTime = cursor.getColumnIndex("create_time");
			int replyAmount = cursor.getColumnIndex("reply_amount");
			int favorites = cursor.getColumnIndex("fav_amount");
			int topic = cursor.getColumnIndex("topic");
			int content = cursor.getColumnIndex("content");
			int group_id = cursor.getColumnIndex("group_id");
			int user_id = cursor.getColumnIndex("user_id");
			int img = cursor.getColumnIndex("img");
			int feature = cursor.getColumnIndex("feature");
			int status = cursor.getColumnIndex("status");
			List<Topic> list = new ArrayList<Topic>();
			while (cursor.moveToNext()) {
				Topic t = new Topic();
				t.setId(cursor.getInt(ID));
				t.setCreateTime(cursor.getInt(createTime));
				t.setReplyAmount(cursor.getInt(replyAmount));
				t.setFavNum(cursor.getInt(favorites));
				t.setTopic(cursor.getString(topic));
				t.setContent(cursor.getString(content));
				t.setGroupID(cursor.getInt(group_id));
				t.setUserID(cursor.getInt(user_id));
				t.setImg(cursor.getInt(img));
				// feature is a VARCHAR in topics and is read as a string, while chapters read
				// their feature column as an int.
				t.setFeature(cursor.getString(feature));
				t.setStatus(cursor.getInt(status));
				list.add(t);
			}
			if (cursor != null) {
				cursor.close();
			}
			return list;
		}
		if (cursor != null) {
			cursor.close();
		}
		return null;
	}
	/**
	 * 解析group表
	 * @param cursor
	 * @return
	 */
	private static List<?> parseGroupCursor(Cursor cursor) {
		if (cursor!=null && cursor.getCount()>0) {
			List<Group> list = new ArrayList<Group>();
			int ID = cursor.getColumnIndex("ID");
			int member_amount = cursor.getColumnIndex("member_amount");
			int wealth = cursor.getColumnIndex("wealth");
			int rank = cursor.getColumnIndex("rank");
			int update_info = cursor.getColumnIndex("update_info");
			int creator_id = cursor.getColumnIndex("creator_id");
			int name = cursor.getColumnIndex("name");
			int desc = cursor.getColumnIndex("desc");
			int type = cursor.getColumnIndex("type");
			while (cursor.moveToNext()) {
				Group g = new Group();
				g.setId(cursor.getInt(ID));
				g.setMemberAmount(cursor.getInt(member_amount));
				g.setWealth(cursor.getInt(wealth));
				g.setRank(cursor.getInt(rank));
				// update_info feeds setUpdateTime, and creator_id feeds setCreatorId, which
				// DBOperator later reads back through getCreatorID to fetch the user.
				g.setUpdateTime(cursor.getInt(update_info));
				g.setCreatorId(cursor.getInt(creator_id));
				g.setName(cursor.getString(name));
				g.setDesc(cursor.getString(desc));
				g.setType(cursor.getString(type));
					
				list.add(g);
			}
			if (cursor != null) {
				cursor.close();
			}
			return list;
		}
		if (cursor != null) {
			cursor.close();
		}
		return null;
	}
}
