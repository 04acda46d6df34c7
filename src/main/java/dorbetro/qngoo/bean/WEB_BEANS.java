/*
 * Maps the keys of the server's JSON to constants, grouped per record kind in nested interfaces
 * that serve only as namespaces. Every field of an interface is implicitly public static final, so
 * each key is a compile-time constant copied into the code that uses it. Keys such as ID and
 * InfoUpdate recur across records, and it is the key text, not the constant's name, that has to
 * match the JSON.
 */
package dorbetro.qngoo.bean;

/**
 *    用于web服务器JSON和Java bean 一一对应
 */
public interface WEB_BEANS {
	interface User {

		interface NAMES {
			String ID = "ID";
			String UPDATE_INFO = "InfoUpdate";
			/**
			 * The user's name key is UserName, while Author and Group read theirs from Name.
			 */
			String USER_NAME = "UserName";
			String TYPE = "Type";
			String SIGNATURE = "Signature";
		}
	}

	interface Author {

		interface NAMES {
			String ID = "ID";
			String NAME = "Name";
			String DESC = "Description";
			String INFO_UPDATE = "InfoUpdate";
		}
	}


	interface Group {
		interface NAMES {
			String ID = "ID";
			/**
			 * The creator is read from the key User, not from a key named Creator.
			 */
			String CREATOR = "User";
			String WEALTH = "Wealth";
			String WEALTH_RANK = "WealthRank";
			String NUM = "Num";
			String TYPE = "Type";
			String NAME = "Name";
			String DESC = "Description";
			String INFO_UPDATE = "InfoUpdate";
		}

		/**
		 * Same numbers as COMMON.GROUPS_TYPE but a separate declaration, so changing one leaves
		 * the other as it was.
		 */
		interface GROUPS_TYPE {
			int HOT = 1;
			int NEW = 2;
		}

		/**
		 * COMMON.GROUP_STYPE_NAMES holds its own COLUMN label with different text, so the two are
		 * not interchangeable.
		 */
		interface STYPE_NAMES {
			String COLUMN = "故事";
			String NORMAR = "讨论";
		}

		/**
		 * Same numbers as COMMON.GROUP_STYLE, where the value 1 is named COMMON instead of NORMAL.
		 */
		interface STYLE {
			int COLUMN = 0;
			int NORMAL = 1;
			int ALL = 2;
		}
	}


	interface Serial {
		interface NAMES {
			String VOL = "VOL";
			String ID = "ID";
			/**
			 * The serial's author key is Writer, whereas Reply and Post use Author.
			 */
			String AUTHOR = "Writer";
			String CREATE_TIME = "CreateTime";
			String DESC = "Description";
			String NAME = "Name";
			String CHAPTER = "Chapter";
			String NUM = "Num";
			String PRICE = "Price";
		}
	}


	interface Chapter {
		interface NAMES {
			String STATUS = "Status";
			String CONTENT = "Content";
			String ID = "ID";
			String SERIAL_ID = "SerialID";
			String TITLE = "Title";
			String TYPE = "Type";
			String CREATE_TIME = "CreateTime";
		}
	}


	interface Topic {
		interface NAMES {
			String ID = "ID";
			String CREATE_TIME = "CreateTime";
			String TITLE = "Title";
			String REPLY = "Reply";
			String IMG = "Image";
			String FAVE = "Fave";
			String STATUS = "Status";
			String CONTENT = "Content";
			String COMMENT = "Comment";
			String TOPIC = "Topic";
			String FEATURE = "Feature";
			String USER = "User";
			String GROUP = "Group";
			String GROUPID = "GroupID";
		}
	}


	interface FeatureData {
		interface FIELD {
			String FEATURE = "Feature";
			String HOT = "Hot";
			String GROUP = "Group";
			String CEWEBRITY = "Cewebrity";

		}
	}


	interface Reply {
		interface FIELD {
			String AUTHOR = "Author";
			String CONTENT = "Content";
			String CREATE_TIME = "CreateTime";
			String INFOUPDATE = "InfoUpdate";
			String USER_ID = "UserID";
		}
	}


	interface Post {
		interface FIELD {
			String ID = "ID";
			String CREATE_TIME = "CreateTime";
			String FAVE = "Fave";
			String REPLY = "Reply";
			String CONTENT = "Content";
			String TOPIC = "Topic";
			String AUTHOR = "Author";
			String USERID = "UserID";
			String INFOUPDATE = "InfoUpdate";
			String GROUP_ID = "GroupID";

		}
	}


	/**
	 * These keys, like OperationMsg's, are lower case; JSON key lookup is case-sensitive, so the
	 * case must stay as written.
	 */
	interface News {
		interface FIELD {
			String LAST = "last";
			String FEATURE = "feature";
			String HOT = "hot";
		}

	}


	interface OperationMsg {
		interface FIELD {
			String STATUS = "status";
			String MESSAGE = "message";
		}
	}


	interface CHAPATER {
		interface FIELD {
			String ID = "ID";
			String FEATURE = "Feature";
			String STATUS = "Status";
			String TITLE = "Title";
			/**
			 * REPLY reads the key Comment, the same text as Topic.NAMES.COMMENT.
			 */
			String REPLY = "Comment";
			String CREATE_TIME = "CreateTime";
			String IMAGE = "Image";
		}
	}

	interface Owner {
		interface FIELD {
			String ID = "ID";
			String NAME = "UserName";
			/**
			 * UPDATE_TIME reads InfoUpdate, the key that User.NAMES calls UPDATE_INFO.
			 */
			String UPDATE_TIME = "InfoUpdate";
			String TYPE = "Type";
			String COIN = "Coin";
			String CENT = "Cent";
			String SUBSCRIBE = "Subscribe";
			String FAVE = "Fave";
			String SIGNATURE = "Signature";
			String JOIN = "Join";
			String UNREAD = "Unread";
			String TOPIC = "Topic";
			String CREATE = "Create";

		}
	}

	interface Message {
		interface FIELD {
			String ID = "ID";
			String CREATE_TIME = "CreateTime";
			String REPLY = "Reply";
			String STATUS = "Status";
			String POST = "Post";
			String TITLE = "Title";
			String LINK = "Link";
			String TYPE = "Type";
			String DESC = "Description";
			String RECEVIER = "Recevier";
		}

		interface TYPE {
			int SYSTEM = 0;
			int USER = 1;
			int COLUMN = 2;
		}
	}

	interface LeaveComsumeOrder {
		interface FIELD {
			String ID = "ID";
			String CREATETIME = "CreateTime";
			String AMOUNT = "Amount";
			String TYPE = "Type";
			String DESC = "Description";
			String USERID = "UserID";
		}
	}

	interface GoldComsumeOrder {
		interface FIELD {
			String ID = "ID";
			String CREATETIME = "CreateTime";
			String AMOUNT = "Amount";
			String TYPE = "Type";
			String DESC = "Description";
			String USERID = "UserID";
		}
	}

	/**
	 * Same keys as the two consume-order records, except that GroupID takes the place of UserID.
	 */
	interface GroupWealthOrder {
		interface FIELD {
			String ID = "ID";
			String CREATETIME = "CreateTime";
			String AMOUNT = "Amount";
			String TYPE = "Type";
			String DESC = "Description";
			String GROUP_ID = "GroupID";
		}
	}
}
