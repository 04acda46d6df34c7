/*
 * Describes the app's SQLite schema: database name and version, the two column type names, and for
 * each table its name, key column, field names and a CREATE TABLE IF NOT EXISTS statement glued
 * together from those constants. Since every piece is a constant expression, each CREATE_SQL is
 * one fixed string, and IF NOT EXISTS lets it run against a database that already has the table.
 * Beans such as User and TopicComments use the FIELD names as ContentValues keys, so each FIELD
 * value is both the column name and the key they write.
 */
package dorbetro.qngoo.constant;

public interface DB {
    public static final String DBNAME = "qngoo";
    public static final int VERSION = 3;

    /**
     * SQLite treats these names as type affinities, so VARCHAR gives text affinity with no length
     * limit, and INTEGER columns keep numeric values as integers.
     */
    interface DATA_TYLE {
        String INTEGER = "INTEGER";
        String VARCHAR = "VARCHAR";
    }

    interface TABLES {
        interface USER {
            static final String TB_NAME = "users";
            /**
             * Same text as FIELD.ID, written as a literal instead of referring to it as GROUP,
             * TOPIC and the comment tables do.
             */
            static final String KEY = "ID";
            /**
             * Expands to CREATE TABLE IF NOT EXISTS users(ID INTEGER PRIMARY KEY NOT NULL,name
             * VARCHAR,update_info INTEGER,Type VARCHAR,Signature VARCHAR); the other CREATE_SQL
             * strings follow the same pattern.
             */
            String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TB_NAME + "("
                    + FIELD.ID + " " + DATA_TYLE.INTEGER + " PRIMARY KEY NOT NULL,"
                    + FIELD.NAME + " " + DATA_TYLE.VARCHAR + ","
                    + FIELD.UPDATE_INFO + " " + DATA_TYLE.INTEGER + ","
                    + FIELD.TYPE + " " + DATA_TYLE.VARCHAR + ","
                    + FIELD.SIGNATURE + " " + DATA_TYLE.VARCHAR
                    + ")";

            interface FIELD {
                static final String ID = "ID";
                static final String NAME = "name";
                static final String UPDATE_INFO = "update_info";
                static final String TYPE = "Type";
                static final String SIGNATURE = "Signature";

            }
        }

        interface GROUP {
            static final String TB_NAME = "groups";
            static final String KEY = FIELD.ID;
            /**
             * Nine columns; only ID is constrained, and the rest accept NULL.
             */
            String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLES.GROUP.TB_NAME + "("
                    + FIELD.ID + " " + DATA_TYLE.INTEGER + " PRIMARY KEY NOT NULL,"
                    + FIELD.MEMBER_AMOUNT + " " + DATA_TYLE.INTEGER + ","
                    + FIELD.WEALTH + " " + DATA_TYLE.INTEGER + ","
                    + FIELD.RANK + " " + DATA_TYLE.INTEGER + ","
                    + FIELD.UPDATE_INFO + " " + DATA_TYLE.INTEGER + ","
                    + FIELD.CREATOR_ID + " " + DATA_TYLE.INTEGER + ","
                    + FIELD.NAME + " " + DATA_TYLE.VARCHAR + ","
                    + FIELD.DESC + " " + DATA_TYLE.VARCHAR + ","
                    + FIELD.TYPE + " " + DATA_TYLE.VARCHAR
                    + ")";

            interface FIELD {
                public static final String ID = "ID";
                public static final String MEMBER_AMOUNT = "member_amount";
                public static final String WEALTH = "wealth";
                public static final String RANK = "rank";
                public static final String UPDATE_INFO = "update_info";
                public static final String CREATOR_ID = "creator_id";
                public static final String TYPE = "type";
                public static final String NAME = "name";
                public static final String DESC = "desc";

            }
        }

        interface TOPIC {
            static final String TB_NAME = "topics";
            static final String KEY = FIELD.ID;
            /**
             * Eleven columns; img is INTEGER while feature is VARCHAR, and as in the other tables
             * only ID is NOT NULL.
             */
            String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TOPIC.TB_NAME + "("
                    + FIELD.ID + " " + DATA_TYLE.INTEGER + " PRIMARY KEY NOT NULL,"
                    + FIELD.CREATE_TIME + " " + DATA_TYLE.INTEGER + ","
                    + FIELD.REPLY_AMOUNT + " " + DATA_TYLE.INTEGER + ","
                    + FIELD.FAV_AMOUNT + " " + DATA_TYLE.INTEGER + ","
                    + FIELD.TOPIC + " " + DATA_TYLE.VARCHAR + ","
                    + FIELD.CONTENT + " " + DATA_TYLE.VARCHAR + ","
                    + FIELD.GROUP_ID + " " + DATA_TYLE.INTEGER + ","
                    + FIELD.USER_ID + " " + DATA_TYLE.INTEGER + ","
                    + FIELD.IMG + " " + DATA_TYLE.INTEGER + ","
                    + FIELD.FEATURE + " " + DATA_TYLE.VARCHAR + ","
                    + FIELD.STATUS + " " + DATA_TYLE.INTEGER
                    + ")";

            interface FIELD {
                String ID = "ID";
                String CREATE_TIME = "create_time";
                String REPLY_AMOUNT = "reply_amount";
                String FAV_AMOUNT = "fav_amount";
                String TOPIC = "topic";
                String CONTENT = "content";
                String GROUP_ID = "group_id";
                String USER_ID = "user_id";
                /**
                 * Under INTEGER affinity SQLite still keeps a value that is not numeric text as
                 * text, so this column does not force numbers.
                 */
                String IMG = "img";
                String FEATURE = "feature";
                String STATUS = "status";
            }
        }

        /**
         * Same three columns as TOPIC_COMMENTS, key column topic_id included, so the ContentValues
         * built by TopicComments fit this table as well.
         */
        interface CHAPATER_COMMENTS {
            static final String KEY = FIELD.ID;
            static final String TB_NAME = "chapter_comments";
            static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TB_NAME + "("
                    + FIELD.ID + " " + DATA_TYLE.INTEGER + " PRIMARY KEY NOT NULL,"
                    + FIELD.CONTENT + " " + DATA_TYLE.VARCHAR + ","
                    + FIELD.COMMENTS + " " + DATA_TYLE.VARCHAR
                    + ")";

            interface FIELD {
                public static final String ID = "topic_id";
                public static final String CONTENT = "content";
                public static final String COMMENTS = "comments";
            }
        }

        /**
         * TopicComments.convertToContentValues fills these three columns, with comments holding
         * the JSON array of the comment list.
         */
        interface TOPIC_COMMENTS {
            static final String KEY = FIELD.ID;
            static final String TB_NAME = "topic_comments";
            static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TB_NAME + "("
                    + FIELD.ID + " " + DATA_TYLE.INTEGER + " PRIMARY KEY NOT NULL,"
                    + FIELD.CONTENT + " " + DATA_TYLE.VARCHAR + ","
                    + FIELD.COMMENTS + " " + DATA_TYLE.VARCHAR
                    + ")";

            interface FIELD {
                /**
                 * The primary key column is topic_id, so a second insert with the same value
                 * conflicts on the key.
                 */
                public static final String ID = "topic_id";
                public static final String CONTENT = "content";
                public static final String COMMENTS = "comments";
            }
        }

        /**
         * Unlike the other tables there is no KEY constant here; the primary key is FIELD.ID, the
         * lower-case id.
         */
        interface CHAPTERS {
            static final String TB_NAME = "chapters";
            static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TB_NAME + "("
                    + FIELD.ID + " " + DATA_TYLE.INTEGER + " PRIMARY KEY NOT NULL,"
                    + FIELD.CREATE_TIME + " " + DATA_TYLE.INTEGER + ","
                    + FIELD.FEATURE + " " + DATA_TYLE.INTEGER + ","
                    + FIELD.COLUMN_ID + " " + DATA_TYLE.INTEGER + ","
                    + FIELD.PIC_BUNDLED + " " + DATA_TYLE.INTEGER + ","
                    + FIELD.REPLY + " " + DATA_TYLE.INTEGER + ","
                    + FIELD.TITLE + " " + DATA_TYLE.VARCHAR + ","
                    + FIELD.STATUS + " " + DATA_TYLE.INTEGER
                    + ")";

            interface FIELD {
                /**
                 * Column names here are lower case or camel case; SQLite compares column names
                 * without regard to case.
                 */
                public static final String ID = "id";
                public static final String REPLY = "reply";
                public static final String CREATE_TIME = "createTime";
                public static final String STATUS = "status";
                public static final String FEATURE = "feature";
                public static final String PIC_BUNDLED = "picBundled";
                public static final String COLUMN_ID = "columnID";
                public static final String TITLE = "title";
            }
        }

    }
}
