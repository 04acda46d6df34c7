/*
 * Keeps one SQLiteOpenHelper for the app's local cache of groups, topics, users, chapters and the
 * two comment tables, and exposes it through static methods that all go through the shared
 * instance op. Adding replaces whole rows by primary key using each bean's convertToContentValues,
 * so adding a row whose key already exists overwrites it. Reads build SQL and hand the cursor to
 * DBUtil.parseCursor, which turns rows into beans and closes the cursor; some reads then fill in
 * linked creators and groups with further lookups by ID. releaseDB clears op, so resetDB has to
 * run before any other static call after it.
 */
package dorbetro.qngoo.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import dorbetro.qngoo.bean.Chapter;
import dorbetro.qngoo.bean.Comment;
import dorbetro.qngoo.bean.DBBean;
import dorbetro.qngoo.bean.Group;
import dorbetro.qngoo.bean.Topic;
import dorbetro.qngoo.bean.TopicComments;
import dorbetro.qngoo.bean.User;
import dorbetro.qngoo.constant.DB;

import java.util.List;

//类描述：主要对数据库进行操作
// 可以调用add方法对表bean进行替换覆盖——replace | add一系列方法
// 可以调用get方法 | getAll方法
//调用getInstance() 可以获得DBOperator单例
public class DBOperator extends SQLiteOpenHelper{
	
	/**
	 * Created eagerly when the class loads, so AppContext.getInstance() must already be usable by
	 * then, because the constructor passes it to SQLiteOpenHelper.
	 */
	private static DBOperator op = new DBOperator();
	
	private DBOperator(){
		// DB.VERSION drives onUpgrade: when it is higher than the version stored on the device,
		// onUpgrade runs with the stored version as oldVersion.
		super(AppContext.getInstance(), DB.DBNAME, null, DB.VERSION);
	}
	
	public static DBOperator getInstance(){
		return op;
	}

	
	/**
	 * Closes the helper and leaves op null; every static method here dereferences op, so none may
	 * run until resetDB builds a new one.
	 */
	public static void releaseDB(){
		op.close();
		op = null;
	}
	
	/**
	 * Builds a fresh helper without closing any existing one, so it belongs after releaseDB.
	 */
	public static void resetDB(){
		op = new DBOperator();
	}
	/**
	 * 创建表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	/**
	 * Reached through onCreate on a database that has no version yet; IF NOT EXISTS makes a repeat
	 * run harmless. The chapters table keys on lower-case id and both comment tables key on
	 * topic_id, matching the names DBUtil reads.
	 */
	private void createTables(SQLiteDatabase db){
			db.execSQL("CREATE TABLE IF NOT EXISTS groups(ID INTEGER PRIMARY KEY NOT NULL,member_amount INTEGER,"
			+"wealth INTEGER,rank INTEGER,update_info INTEGER,creator_id INTEGER,name VARCHAR,desc VARCHAR,type VARCHAR)");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS topics(ID INTEGER PRIMARY KEY NOT NULL,create_time INTEGER,reply_amount INTEGER,fav_amount INTEGER," +
					"topic VARCHAR,content VARCHAR,group_id INTEGER,user_id INTEGER,img INTEGER,feature VARCHAR,status INTEGER)");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS users(ID INTEGER PRIMARY KEY NOT NULL,name VARCHAR,"
			+"update_info INTEGER,Type VARCHAR,Signature VARCHAR)"); 
			
			db.execSQL("CREATE TABLE IF NOT EXISTS topic_comments(topic_id INTEGER PRIMARY KEY NOT NULL,content VARCHAR,comments VARCHAR)");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS chapter_comments(topic_id INTEGER PRIMARY KEY NOT NULL,content VARCHAR,comments VARCHAR)");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS chapters(id INTEGER PRIMARY KEY NOT NULL,createTime INTEGER,feature INTEGER,columnID INTEGER," +
					"picBundled INTEGER,reply INTEGER,title INTEGER,status INTEGER)");
		
	}
	/**
	 * 升级数据库，升级以后原来的数据不变
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Only versions 1 and 2 have upgrade steps, and each case ends in break, so an upgrade
		// from 1 runs the four statements of case 1 alone. From 1 it creates chapter_comments and
		// adds the content and status columns; from 2 it adds only the two status columns; any
		// other old version leaves the schema unchanged.
		switch(oldVersion){
			case 1:
				db.execSQL("CREATE TABLE IF NOT EXISTS chapter_comments(topic_id INTEGER PRIMARY KEY NOT NULL,content VARCHAR,comments VARCHAR)");
				db.execSQL("ALTER TABLE topic_comments ADD COLUMN content VARCHAR");
				db.execSQL("ALTER TABLE topics ADD COLUMN status INTEGER");
				db.execSQL("ALTER TABLE chapters ADD COLUMN status INTEGER");
				break;
			case 2:
				db.execSQL("ALTER TABLE topics ADD COLUMN status INTEGER");
				db.execSQL("ALTER TABLE chapters ADD COLUMN status INTEGER");
				break;
			default:
				break;
		}
		
	}

	/**
	 * 添加或更新topic，group，user对象
	 * @param tableName 表名
	 * @param bean {@link DBBean} 对象
	 */
	public static void add(String tableName,DBBean bean){
		// replace removes any row with the same primary key and inserts the new values, so this
		// call both inserts and updates; the bean decides which columns are written.
		op.getWritableDatabase().replace(tableName, null, bean.convertToContentValues());
	}

	/**
	 * 添加或更新topic 的评论
	 * @param topicID
	 * @param commentsList
	 */
	public static void addToipcComments(int topicID,String content ,List<Comment> commentsList){
		// A null list stores nothing; an empty list still goes to add and writes a row keyed by
		// topicID.
		if (commentsList != null) {
			TopicComments tc = new TopicComments(topicID, content, commentsList);
			add("topic_comments", tc);
		}
	}
	/**
	 * 添加或更新chapter 的评论
	 * @param chapterID
	 * @param commentsList
	 */
	public static void addChapterComments(int chapterID,String content ,List<Comment> commentsList){
		if (commentsList != null) {
			// Chapter comments reuse the TopicComments bean, keyed by chapterID in
			// chapter_comments.
			TopicComments tc = new TopicComments(chapterID, content, commentsList);
			add("chapter_comments", tc);
		}
	}

	/**
	 * 添加或更新多条topic,group或 user数据，表名根据传入的值判断
	 * @param tableName 表名
	 * @param list {@link DBBean} 对象列表
	 */
	public static void addBeanList(String tableName,List<? extends DBBean> list){
		// A null list does nothing. All rows go in one transaction, so the batch commits together
		// instead of once per replace.
		if (list!=null) {
			SQLiteDatabase db = op.getWritableDatabase();
			db.beginTransaction();
			for (int i=0;i<list.size();++i){
				// For topics, the embedded creator and group are stored into users and groups
				// first, so getTopic and getAll can later rebuild them from their IDs.
				if (tableName.equals("topics")) {
					Topic topic = (Topic) list.get(i);
					if (topic.getCreator() != null) {
						db.replace("users", null, topic.getCreator().convertToContentValues());
					}
					if (topic.getGroup() != null) {
						db.replace("groups", null, topic.getGroup().convertToContentValues());
					}
				}
				if (tableName.equals("groups")) {
					
				}
				db.replace(tableName, null, list.get(i).convertToContentValues());
				
			}
			// endTransaction commits only because setTransactionSuccessful was called before it.
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		
	}
	/**
	 * 获取topic的回复列表，没有为null
	 * @param topicID
	 * @return {@link TopicComments} 对象
	 */
	public static TopicComments getTopicComments(int topicID){
		TopicComments tc;
		// get returns null when no row has this key, and that null is passed on unchanged.
		tc = (TopicComments) get("topic_comments",topicID);
		if (tc == null) {
			return null;
		}
		return tc;
	}
	/**
	 * 获取chapter的回复列表，没有为null
	 * @param chapterID
	 * @return {@link TopicComments} 对象
	 */
	public static TopicComments getChapterComments(int chapterID){
		TopicComments tc;
		tc = (TopicComments) get("chapter_comments",chapterID);
		if (tc == null) {
			return null;
		}
		return tc;
	}
	/**
	 * 根据主键删除表中对应的数据
	 * @param table 表名
	 * @param ID 主键
	 */
	public static void delete(String table,int ID){
		// The where clause joins the key name from DBUtil.getKeyName with the ID; for example,
		// delete("users", 7) removes the row where ID=7, and delete("topic_comments", 7) removes
		// the row where topic_id=7.
		op.getWritableDatabase().delete(table, DBUtil.getKeyName(table)+"="+ID, null);
	}
	/**
	 * 查询指定ID号的Group。同时查找Creator
	 * @param groupID Group的ID号
	 * @return Group对象
	 */
	public static Group getGroup(int groupID){
		// get returns the cast row, or null when this ID is not cached.
		Group group =	(Group) get("groups", groupID);
		// The creator is looked up only for a cached group with a positive ID.
		if (group != null && group.getId()>0) {
			group.setCreator(getUser(group.getCreatorID()));
		}
		return group;
	}
	/**
	 * 查询指定ID号的Topic。同时查找创建者和所属组
	 * @param topicID Topic的ID号
	 * @return Topic对象
	 */
	public static Topic getTopic(int topicID){
		// inflateUserAndGroup then sets the creator from users, and sets the group, with its own
		// creator, from groups.
		Topic topic = (Topic) get("topics", topicID);
		topic = inflateUserAndGroup(topic);
		return topic;
	}
	/**
	 * 根据组ID查询数据库中所有的topic
	 * @param groupID  组ID
	 * @return
	 */
	public static List<Topic> getTopics(int groupID){
		// The groupID is joined into the SQL as a number, e.g. 12 gives "select * from topics
		// where group_id=12"; parseCursor closes the cursor and returns null when no row matches,
		// and inflateUsersToTopics passes that null through.
		String sql = "select * from topics where group_id="+groupID;
		Cursor cursor = op.getWritableDatabase().rawQuery(sql, null);
		@SuppressWarnings("unchecked")
		List<Topic> list = (List<Topic>) DBUtil.parseCursor("topics", cursor);
		// Only creators are filled here; unlike getTopic and getAll, the group object of each
		// topic is not looked up.
		list = inflateUsersToTopics(list);
		return list;
	}
	/**
	 * 查询指定ID号的User
	 * @param userID User的ID号
	 * @return User对象
	 */
	public static User getUser(int userID){
		User user = (User) get("users", userID);
		return user;
	}
	/**
	 * 获取指定表的所有数据
	 * @param table 表名
	 * @return List<?>数据列表
	 */
	public static List<?> getAll(String table){
		// Stays null when the table has no rows.
		List<?> list = null;
		String sql = "select * from "+table;
		SQLiteDatabase db = op.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null && cursor.getCount()>0) {
			// Only topics get their creator and group filled; rows from other tables come back as
			// parsed.
			if (table.equals("topics")) {
				@SuppressWarnings("unchecked")
				List<Topic> list1 = (List<Topic>) DBUtil.parseCursor(table, cursor);
				//补齐Topic中的users 和组
				list = inflateUsersAndGroups(list1);
			}else {
				list = DBUtil.parseCursor(table, cursor);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}
	/**
	 * 为数据库中查询出来的topic 添加其中的creator和group数据
	 * @param list
	 * @return 查询出完全数据以后的list
	 */
	public static List<Topic> inflateUsersAndGroups(List<Topic> list){
		if (list == null) {
			return list;
		}
		// Wrapping the loop in one transaction groups the many small queries that getUser and
		// getGroup issue for each topic.
		SQLiteDatabase db = op.getWritableDatabase();
		db.beginTransaction();
		for (Topic topic : list) {
			// inflateUserAndGroup changes and returns the same Topic, so the list entries are
			// filled in place even though only the loop variable is reassigned.
			topic = inflateUserAndGroup(topic);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		
		return list;
	}
	/**
	 * 从数据库中为List<Group> 填充creator数据
	 * @param list
	 * @return
	 */
	public static List<Group> inflateUsersToGroups(List<Group> list){
		if (list == null) {
			return list;
		}
		SQLiteDatabase db = op.getWritableDatabase();
		db.beginTransaction();
		for (Group group : list) {
			// A creator ID of zero or below is skipped, leaving that group's creator unset.
			if (group.getCreatorID() > 0) {
				group.setCreator(getUser(group.getCreatorID()));
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		return list;
	}
	/**
	 * 从数据库中为List<Topic> 填充creator，同时返回填充好数据的list
	 * @param list
	 * @return
	 */
	public static List<Topic> inflateUsersToTopics(List<Topic> list){
		if (list == null) {
			return list;
		}
		SQLiteDatabase db = op.getWritableDatabase();
		db.beginTransaction();
		for (Topic t : list) {
			// Topics with a user ID of zero or below get no creator.
			if (t.getUserID() > 0) {
				t.setCreator(getUser(t.getUserID()));
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		return list;
	}
	/**
	 * 根据Topic的 userID和 groupID 从数据库中填充creator和group
	 * @param topic
	 * @return
	 */
	private static Topic inflateUserAndGroup(Topic topic){
		// Each topic costs a users lookup and a groups lookup, and getGroup can add a third lookup
		// for the group's creator.
		User creator = getUser(topic.getUserID());
		topic.setCreator(creator);
		
		Group group = getGroup(topic.getGroupID());
		topic.setGroup(group);
		return topic;
	}
	/**
	 * 删除表中所有
	 * @param table
	 */
	public static void DeleteAll(String table){
		// A null where clause deletes every row but keeps the table.
		op.getWritableDatabase().delete(table, null, null);
	}
	/**
	 * 对数据库中的数据进行根据主键查询
	 * @param table 表名
	 * @param ID 主键的值
	 * @return 对应的bean对象
	 */
	private static Object get(String table,int ID){
		Object obj = null;
		
		// The key column comes from DBUtil.getKeyName; for example, get("groups", 5) runs "select
		// * from groups where ID=5".
		String sql = "select * from "+table+" where "+DBUtil.getKeyName(table)+"="+ID;
		SQLiteDatabase db = op.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null && cursor.getCount()>0) {
			List<?> list = DBUtil.parseCursor(table, cursor);
			if (list != null && list.size()>0) {
				// The key is a primary key, so at most one row matches, and the first parsed bean
				// is the result.
				obj = list.get(0);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return obj;
	}
	/**
	 * 获取一个专栏的所有文章，已按降序排序
	 * @param columnID
	 * @return List<Chapter>
	 */
	public static List<Chapter> getChapatersOfColumn(int columnID) {
		// Newest first by createTime; a column with no chapters gives null from parseCursor, which
		// also closes the cursor.
		String sql = "select * from chapters where columnID="+columnID + " order by createTime DESC";
		Cursor cursor = op.getWritableDatabase().rawQuery(sql, null);
		@SuppressWarnings("unchecked")
		List<Chapter> list = (List<Chapter>) DBUtil.parseCursor("chapters", cursor);
		return list;
	}
	
	public static void deleteTopicsOfGroup(int groupID){
		// Removes every cached topic of the group; rows in topic_comments are left in place.
		op.getWritableDatabase().delete("topics", "group_id="+groupID,null);
	}
}
