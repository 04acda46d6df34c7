/*
 * Holds the network endpoints, user-facing message strings and numeric result and request codes
 * that the rest of the program shares through static fields. Every endpoint is built by string
 * concatenation from MAIN_URL or HOST_URL. Both start empty, so the static initializers yield bare
 * paths such as "/index" until resetUrls runs. switchUrls picks a base pair from a type keyword
 * and hands it to resetUrls, which rewrites MAIN_URL, HOST_URL and then each derived field in
 * dependency order. Because the fields are mutable statics, a value read before a switch differs
 * from one read after it.
 */
package dorbetro.qngoo.constant;

public class WEB {

    /**
     * Base for most endpoints; it stays empty until resetUrls assigns it, so anything concatenated
     * from it at class load is a relative path.
     */
    public static String MAIN_URL = "";
    /**
     * Used as both the main and the host base when switchUrls receives STABLE.
     */
    public static final String STATABLE_URL="http://apix.service.example/mutate";
    public static final String DEV_URL = "http://dev.service.example/mutate";
    public static final String ROOM_MORE_URL = "http://beta.service.example/?p=11164";
    public static final String ERROR_INFO_LOAD_FAIL = "已经努力加载了";
    public static final String TIP_NO_MORE_DATA = "没有更多了";
    /**
     * No case in switchUrls matches PUBLISH, so passing it falls to default and leaves every URL
     * unchanged.
     */
    public static final String PUBLISH = "publish";
    public static final String STABLE= "stable";
    public static final String PREPARE = "prepare";

    /**
     * Maps a keyword to a pair of bases: STABLE gives STATABLE_URL for both, PREPARE gives DEV_URL
     * with the current HOST_URL, and any other string changes nothing. A null type throws
     * NullPointerException, as any Java switch on a null String does.
     */
    public static void switchUrls(String type){
        switch (type){
            case STABLE:
                resetUrls(STATABLE_URL,STATABLE_URL);
                break;
            case PREPARE:
                // HOST_URL is passed back in as itself, so the host base is kept. On a first call
                // HOST_URL is still "", so SOURCE_URL becomes "/static" and USER_AVATAR_URL
                // becomes "/static/avatar".
                resetUrls(DEV_URL,HOST_URL);
                break;
            default:
                break;
        }
    }

    // Rebuilds every endpoint from the given base urls.
    public static void resetUrls(String mainUrl,String hostUrl) {
        // Each field reads values assigned above it in this method, such as NEWS_URL before
        // FEATURE_NEWS_URL and OWNER_URL before OWNER_GOLD_URL. Moving a parent below its children
        // would leave the children built from the previous base. For example,
        // resetUrls(STATABLE_URL, STATABLE_URL) sets NEWS_URL to STATABLE_URL + "/index" and then
        // HOT_NEWS_URL to STATABLE_URL + "/index/hot".
        MAIN_URL = mainUrl;
        HOST_URL=hostUrl;
        NEWS_URL = MAIN_URL + "/index";
        FEATURE_NEWS_URL = NEWS_URL + "/feature";
        HOT_NEWS_URL = NEWS_URL + "/hot";
        LAST_NEWS_URL = NEWS_URL + "/last";
        GROUPS_URL = MAIN_URL + "/group";
        // NORMAL_HOT_GROUPS_URL and NORMAL_NEW_GROUPS_URL get the same string as GROUPS_URL;
        // nothing here adds a hot or new suffix to them.
        NORMAL_HOT_GROUPS_URL = MAIN_URL + "/group";
        NORMAL_NEW_GROUPS_URL = MAIN_URL + "/group";
        // These two end in "type=" with no value, so the caller must append the type. The four
        // below carry a fixed type of story or common.
        ALL_NEW_GROUPS_URL = GROUPS_URL + "/list?type=";
        ALL_HOT_GROUPS_URL = GROUPS_URL + "/list/hot?type=";
        COLUMN_HOT_GROUPS_URL = GROUPS_URL + "/list/hot?type=story";
        COLUMN_NEW_GROUPS_URL = GROUPS_URL + "/list?type=story";
        COMMON_HOT_GROUPS_URL = GROUPS_URL + "/list/hot?type=common";
        COMMON_NEW_GROUPS_URL = GROUPS_URL + "/list?type=common";
        // GROUP_URL must be set after GROUPS_URL because it copies the string just built, and the
        // group action URLs below derive from it.
        GROUP_URL = GROUPS_URL;
        NOTIFICATION_URL = MAIN_URL + "/notification";
        POST_COMMENT = MAIN_URL + "/topic/reply";
        POST_CHAPATER_COMMENT = MAIN_URL + "/chapter/comment";
        EXIT_GROUP_URL = GROUP_URL + "/exit";
        JOIN_GROUP_URL = GROUP_URL + "/join";
        GROUP_CONTRIBUTION = GROUP_URL + "/gave";
        GROUP_WEALTH_HISTORY = GROUP_URL + "/wealth";
        GROUP_SEARCH = GROUP_URL + "/search";
        GROUP_UPDATE = GROUP_URL + "/manage";
        VERIFY_GROUP_NAME_URL = GROUP_URL + "/create?action=valid";
        // The absolute URLs from here through FOLLOW_LOFTERL get the same literals their field
        // initializers use, so they depend on neither base.
        SENIOR_DESC_URL = "http://beta.service.example/vipexplain";
        POST_TOPIC_RULE_URL = "http://beta.service.example/standard";
        REPORT_DESC_URL = "http://beta.service.example/report";
        CHARGE_GOLD_URL = "http://pay.service.example/recharge";
        FOLLOW_SINA_WEIBO = "http://m.weibo.cn/u/1000000000";
        FOLLOW_WECHAT = "http://beta.service.example/wechat";
        FOLLOW_LOFTERL = "http://blog.service.example";
        TOPIC_URL = MAIN_URL + "/topic";
        CHAPTER_URL = MAIN_URL + "/chapter";
        TOPIC_DELETE = TOPIC_URL + "/del";
        TOPIC_REPORT = TOPIC_URL + "/illegal";
        STORE_TOPIC_URL = TOPIC_URL + "/fave";
        UNSTORE_TOPIC_URL = TOPIC_URL + "/unfave";
        // SOURCE_URL is the only /static path built from HOST_URL, while SRC_URL uses MAIN_URL. So
        // avatar, writer and group icon images follow the host base, and serial, topic and chapter
        // images follow the main base.
        SOURCE_URL = HOST_URL + "/static";
        SRC_URL = MAIN_URL + "/static";
        GROUP_DETAIL = GROUP_URL + "/detail";
        SIGN_IN_URL =  MAIN_URL + "/signin";
        SIGN_UP_URL = MAIN_URL + "/signup";
        CREATE_GROUP_URL = GROUP_URL + "/create";
        CREATE_TOPIC_URL = TOPIC_URL + "/new";
        CREATE_CHAPTER_URL = MAIN_URL + "/chapter/new";
        // Must come after the SOURCE_URL assignment above, which it reads.
        USER_AVATAR_URL = SOURCE_URL + "/avatar";
        AUTHOR_SOURCE_URL = SOURCE_URL + "/writer";
        GROUP_HEAD_ICON_URL = SOURCE_URL + "/icon";
        SERIAL_IMG_URL = SRC_URL + "/icon";
        TOPIC_IMG_URL = SRC_URL + "/topic";
        OWNER_URL = MAIN_URL + "/user";
        OWNER_GOLD_URL = OWNER_URL + "/consume/coin";
        OWNER_LEAVE_URL = OWNER_URL + "/consume/leaf";
        EDIT_USER_SIGNATURE_URL = OWNER_URL + "/edit";
        APPLY_SENIROR_URL = OWNER_URL + "/upgrade";
        MY_REPLY_TOPIC_URL = OWNER_URL + "/reply";
        MY_PUBLISH_TOPIC_URL = OWNER_URL + "/topic";
        MY_FAV_URL = OWNER_URL + "/fave";
        MY_SUBSCRIBED_URL = OWNER_URL + "/subscribed";
        SIGN_TASK_URL = OWNER_URL + "/task";
        SUBSCRIBE_COLUMN = GROUP_URL + "/subscribe";
        UNSUBSCRIBE_COLUMN = GROUP_URL + "/unsubscribe";
        INVAILD_MAILS = MAIN_URL + "/notification/mark";
        // Derived from APPLY_SENIROR_URL, so it has to stay after that assignment; the result is
        // MAIN_URL + "/user/upgrade?action=valid".
        CHECK_AFTER_LOGIN14DAYS_URL = APPLY_SENIROR_URL + "?action=valid";
        EDIT_USER_INFO = OWNER_URL + "/edit";
        // The field initializer appends "/version?os=Android" to MAIN_URL, but this sets a fixed
        // absolute URL, so after any reset APP_UPDATE_URL no longer follows the main base.
        APP_UPDATE_URL = "http://apix.service.example/mutate/version?os=Android";
        UPDATE_USER_AVATAR_URL = OWNER_URL + "/avatar";
        LEAVE_CONVERT_URL = OWNER_URL + "/convert";
        USER_UNREAD_COUNT_URL = OWNER_URL + "/unread";
        LOAD_SENSITIVE_WORDS_URL = MAIN_URL + "/config";
        CHAPTER_IMG_URL = SRC_URL + "/chapter";
        CHAPTER_DELETE = CHAPTER_URL + "/del";
        CHAPTER_REPORT = CHAPTER_URL + "/illegal";
        FEATURE_URL = NEWS_URL + "/zine";
        USER_TOPICS_URL = OWNER_URL + "/cewebrity";
        GROUP_JOINED_NEWS_URL = NEWS_URL + "/personal";

    }


    /**
     * No method in this class reads or writes the _BK fields.
     */
    public static String MAIN_URL_BK = "http://api4.backup.example";

    /**
     * Host base for SOURCE_URL. Static initializers run in text order, so this is set to "" before
     * NEWS_URL and the fields below, and SOURCE_URL starts as "/static".
     */
    public static String HOST_URL = "";

    public static String HOST_URL_BK = "http://api4.backup.example";

    /**
     * Evaluated at class load while MAIN_URL is still "", giving "/index". The initializers from
     * here on repeat the formulas in resetUrls, so they hold these relative values until a reset.
     */
    public static String NEWS_URL = MAIN_URL + "/index";

    public static String FEATURE_NEWS_URL = NEWS_URL + "/feature";

    public static String HOT_NEWS_URL = NEWS_URL + "/hot";

    public static String LAST_NEWS_URL = NEWS_URL + "/last";

    public static String GROUPS_URL = MAIN_URL + "/group";

    public static String NORMAL_HOT_GROUPS_URL = MAIN_URL + "/group";

    public static String NORMAL_NEW_GROUPS_URL = MAIN_URL + "/group";

    public static String ALL_NEW_GROUPS_URL = GROUPS_URL + "/list?type=";

    public static String ALL_HOT_GROUPS_URL = GROUPS_URL + "/list/hot?type=";

    public static String COLUMN_HOT_GROUPS_URL = GROUPS_URL + "/list/hot?type=story";

    public static String COLUMN_NEW_GROUPS_URL = GROUPS_URL + "/list?type=story";

    public static String COMMON_HOT_GROUPS_URL = GROUPS_URL + "/list/hot?type=common";

    public static String COMMON_NEW_GROUPS_URL = GROUPS_URL + "/list?type=common";

    /**
     * Captures the value of GROUPS_URL at load time; later changes to GROUPS_URL reach it only
     * through resetUrls.
     */
    public static String GROUP_URL = GROUPS_URL;

    public static String NOTIFICATION_URL = MAIN_URL + "/notification";

    public static String POST_COMMENT = MAIN_URL + "/topic/reply";

    public static String POST_CHAPATER_COMMENT = MAIN_URL + "/chapter/comment";

    public static String EXIT_GROUP_URL = GROUP_URL + "/exit";

    public static String JOIN_GROUP_URL = GROUP_URL + "/join";

    public static String GROUP_CONTRIBUTION = GROUP_URL + "/gave";

    public static String GROUP_WEALTH_HISTORY = GROUP_URL + "/wealth";

    public static String GROUP_SEARCH = GROUP_URL + "/search";

    public static String GROUP_UPDATE = GROUP_URL + "/manage";

    public static String VERIFY_GROUP_NAME_URL = GROUP_URL + "/create?action=valid";

    public static String SENIOR_DESC_URL = "http://beta.service.example/vipexplain";

    public static String POST_TOPIC_RULE_URL = "http://beta.service.example/standard";

    public static String REPORT_DESC_URL = "http://beta.service.example/report";

    public static String CHARGE_GOLD_URL = "http://pay.service.example/recharge";

    public static String TOPIC_URL = MAIN_URL + "/topic";

    public static String CHAPTER_URL = MAIN_URL + "/chapter";

    public static String TOPIC_DELETE = TOPIC_URL + "/del";

    public static String TOPIC_REPORT = TOPIC_URL + "/illegal";

    public static String CHAPTER_DELETE = CHAPTER_URL + "/del";

    public static String CHAPTER_REPORT = CHAPTER_URL + "/illegal";

    public static String STORE_TOPIC_URL = TOPIC_URL + "/fave";

    public static String UNSTORE_TOPIC_URL = TOPIC_URL + "/unfave";

    /**
     * SOURCE_URL and SRC_URL both start as "/static" because both bases are empty at load.
     */
    public static String SOURCE_URL =  HOST_URL + "/static";

    public static String SRC_URL =  MAIN_URL + "/static";

    public static String GROUP_DETAIL = GROUP_URL + "/detail";

    public static String SIGN_IN_URL =  MAIN_URL + "/signin";

    public static String SIGN_UP_URL = MAIN_URL + "/signup";

    public static String CREATE_GROUP_URL = GROUP_URL + "/create";

    public static String CREATE_TOPIC_URL = TOPIC_URL + "/new";

    public static String CREATE_CHAPTER_URL = MAIN_URL + "/chapter/new";

    public static String USER_AVATAR_URL = SOURCE_URL + "/avatar";

    public static String AUTHOR_SOURCE_URL = SOURCE_URL + "/writer";

    public static String GROUP_HEAD_ICON_URL = SOURCE_URL + "/icon";

    public static String SERIAL_IMG_URL = SRC_URL + "/icon";

    public static String TOPIC_IMG_URL = SRC_URL + "/topic";

    public static String CHAPTER_IMG_URL = SRC_URL + "/chapter";

    /**
     * Starts as "/user", and every user-account endpoint below is this string plus a suffix, for
     * example MY_FAV_URL as "/user/fave".
     */
    public static  String OWNER_URL = MAIN_URL + "/user";

    public static  String OWNER_GOLD_URL = OWNER_URL + "/consume/coin";

    public static  String OWNER_LEAVE_URL = OWNER_URL + "/consume/leaf";

    public static  String EDIT_USER_SIGNATURE_URL = OWNER_URL + "/edit";

    public static  String APPLY_SENIROR_URL = OWNER_URL + "/upgrade";

    public static  String MY_REPLY_TOPIC_URL = OWNER_URL + "/reply";

    public static  String MY_PUBLISH_TOPIC_URL = OWNER_URL + "/topic";

    public static  String MY_FAV_URL = OWNER_URL + "/fave";

    public static  String MY_SUBSCRIBED_URL = OWNER_URL + "/subscribed";

    public static String SIGN_TASK_URL = OWNER_URL + "/task";

    public static String SUBSCRIBE_COLUMN = GROUP_URL + "/subscribe";

    public static String UNSUBSCRIBE_COLUMN = GROUP_URL + "/unsubscribe";

    public static String INVAILD_MAILS = MAIN_URL + "/notification/mark";

    /**
     * Appends a query to APPLY_SENIROR_URL, giving "/user/upgrade?action=valid" at load.
     */
    public static String CHECK_AFTER_LOGIN14DAYS_URL = APPLY_SENIROR_URL + "?action=valid";

    public static String EDIT_USER_INFO = OWNER_URL + "/edit";

    /**
     * Holds "/version?os=Android" at load; resetUrls replaces it with a fixed absolute URL.
     */
    public static String APP_UPDATE_URL = MAIN_URL + "/version?os=Android";

    public static String UPDATE_USER_AVATAR_URL = OWNER_URL + "/avatar";

    public static String USER_UNREAD_COUNT_URL = OWNER_URL + "/unread";

    public static String LEAVE_CONVERT_URL = OWNER_URL + "/convert";

    public static String LOAD_SENSITIVE_WORDS_URL =  MAIN_URL + "/config";

    public static String FEATURE_URL = NEWS_URL + "/zine";

    public static String USER_TOPICS_URL = OWNER_URL + "/cewebrity";

    public static String GROUP_JOINED_NEWS_URL =  NEWS_URL + "/personal";

    /**
     * The fields from here to the end of the URL list are absolute or empty, and resetUrls does
     * not touch them, so switching bases leaves them as they are.
     */
    public static String FORGET_PASSWORD_URL = "http://beta.service.example/reset-password";

    public static String ABOUT_US_URL = "http://beta.service.example/about-us";

    public static String FEED_BACK_URL = "http://beta.service.example/?page_id=8203";

    public static String RULES_AND_UNFROZEN_URL = "http://beta.service.example/standard";

    public static String OFFICIAL_HOST_URL = "http://beta.service.example";

    public static String FOLLOW_SINA_WEIBO = "http://m.weibo.cn/u/1000000000";

    public static String FOLLOW_WECHAT = "http://beta.service.example/wechat";

    public static String FOLLOW_LOFTERL = "http://blog.service.example";

    /**
     * No method in this class reads or sets LOAD_AVAILABLE_URL, AVAILABLE_MAIN_URL or
     * AVAILABLE_SOURCE_URL; the last two start empty.
     */
    public static String LOAD_AVAILABLE_URL = "http://www.config.example/app/api_android.json";

    public static  String AVAILABLE_MAIN_URL = "";

    public static String AVAILABLE_SOURCE_URL = "";


    /**
     * A negative int code, kept next to the user-facing message strings that follow it.
     */
    public static final int ERROR_CODE_NETWORK_OUT_OF_SERVICE = -1;

    public static final String ERROR_INFO_NETWORK_OUT_OF_SERVICE = "没有可用的网络连接";

    public static final String ERROR_INFO_NETWORK_TIMEOUTL = "连接超时，请稍后再试";

    public static final String ERROR_INFO_LOGIN_OUTDATED = "该账号已在其他地方登陆";

    public static final String ERROR_INFO_NETWORK_SERVER_ABNORMAL = "服务器异常，连接失败";


    /**
     * Result codes. In most pairs the failure value is the negated success value, for example
     * JOIN_GROUP_SUCCESS 15 and JOIN_GROUP_FAIL -15, so the sign gives the outcome and the
     * magnitude names the operation.
     */
    public static class RESPONSE {

        /**
         * HTTP_TASK_SUCCESS and HTTP_TASK_FAIL follow the same sign rule at magnitude 1000, and
         * LOGIN_OUTDATED -1001 sits just past the failure value.
         */
        public static final int HTTP_TASK_SUCCESS = 1000;

        public static final int HTTP_TASK_FAIL = -1000;

        public static final int LOGIN_OUTDATED = -1001;

        public static final int STATUS_SUCCESS = 1;

        public static final int STATUS_FAIL = 0;

        public static final int LOGIN_SUCCESS = 1;

        public static final int LOGIN_FAIL = -1;

        public static final int EXIT_SUCCESS = 2;

        public static final int EXIT_FAIL = -2;

        public static final int POST_ARTICLE_COMMENT_SUCCESS = 12;

        public static final int POST_ARTICLE_COMMENT_FAIL = -12;

        public static final int POST_TOPIC_COMMENT_SUCCESS = 13;

        public static final int POST_TOPIC_COMMENT_FAIL = -13;

        public static final int UPDATE_GROUP_INFO_SUCCESS = 36;

        public static final int UPDATE_GROUP_INFO_FAIL= -36;

        public static final int LEAVE_EXCHANGE_SUCCESS = 11;

        public static final int LEAVE_EXCHANGE_FAIL = -11;

        /**
         * CHARGE_FINISHED has no negative counterpart.
         */
        public static final int CHARGE_FINISHED = 35;

        public static final int STORE_ARTICLE_SUCCESS = 14;

        public static final int STORE_ARTICLE_FAIL= -14;

        public static final int JOIN_GROUP_SUCCESS = 15;

        public static final int JOIN_GROUP_FAIL = -15;

        public static final int QUIT_GROUP_SUCCESS = 16;

        public static final int QUIT_GROUP_FAIL= -16;

        public static final int CREATE_GROUP_SUCCESS = 17;

        public static final int CREATE_GROUP_FAIL = -17;

        public static final int STORE_TOPIC_SUCCESS = 18;

        public static final int STORE_TOPIC_FAIL= -18;

        public static final int UNSTORE_TOPIC_SUCCESS = 19;

        public static final int UNSTORE_TOPIC_FAIL= -19;

        public static final int REGISTER_USER_SUCCESS = 20;

        public static final int REGISTER_USER_FAIL= -20;

        public static final int TASK_GAIN_LEAVE_SUCCESS = 21;

        public static final int TASK_GAIN_LEAVE_FAIL= -21;

        public static final int LOAD_SERIAL_DATA_SUCCESS = 22;

        public static final int LOAD_SERIAL_DATA_FAIL= -22;

        public static final int LOAD_SERIAL_IMG_SUCCESS = 23;

        public static final int LOAD_SERIAL_IMG_FAIL= -23;

        public static final int LOAD_ARTICLES_SUCCESS = 24;

        public static final int LOAD_ARTICLES_FAIL= -24;

        public static final int LOAD_ARTICLES_IMG_SUCCESS = 25;

        public static final int LOAD_ARTICLES_IMG_FAIL= -25;

        public static final int LOAD_ARTICLE_COMMENTS_SUCCESS = 26;

        public static final int LOAD_ARTICLE_COMMENTS_FAIL= -26;

        public static final int SUBSCRIBE_SERIAL_SUCCESS = 27;

        public static final int SUBSCRIBE_SERIAL_FAIL= -27;

        public static final int LOAD_USER_SERIAL_DATA_SUCCESS = 28;

        public static final int LOAD_USER_SERIAL_DATA_FAIL= -28;

        public static final int POST_SERIAL_COMMENT_SUCCESS = 29;

        public static final int POST_SERIAL_COMMENT_FAIL= -29;

        public static final int LOAD_GROUP_CONTRIBUTION_HISTORY_SUCCESS = 30;

        public static final int LOAD_GROUP_CONTRIBUTION_HISTORY_FAIL= -30;

        public static final int LOAD_SPECIAL_VOL_DATA_SUCCESS = 32;

        public static final int LOAD_SPECIAL_VOL_DATA_FAIL= -32;

        public static final int LOAD_SPECIAL_VOL_IMG_SUCCESS = 31;

        public static final int LOAD_SPECIAL_VOL_IMG_FAIL= -31;

        public static final int LOAD_SERIAL_COMMENTS_SUCCESS = 33;

        public static final int LOAD_SERIAL_COMMENTS_FAIL= -33;

        public static final int LOAD_IMG_SUCCESS = 34;

        public static final int LOAD_IMG_FAIL= -34;

        public static final int LOAD_USER_DATA_SUCCESS = 33;

        public static final int NO_MORE_DATA = -28;

        public static final int APPLY_TO_CREATE_GROUP_SUCCESS = 119;

        public static final int APPLY_TO_CREATE_GROUP_FAIL = -119;

        /**
         * Literal text of an empty JSON object and an empty JSON array, for comparing against a
         * raw response body. A String equality test matches only these exact two-character bodies,
         * not ones with spaces inside.
         */
        public static final String ITEM_RESULT_IS_EMPTY = "{}";

        public static final String ARRAY_RESULT_IS_EMPTY = "[]";
    }

    /**
     * Request identifiers. Paired actions use opposite signs, for example JOIN_GROUP 107 and
     * EXIT_GROUP -107, or STORE_TOPIC 108 and UNSTORE_TOPIC -108; the other codes run from 100
     * upward.
     */
    public static class REQUEST_CODE {

        public static final int LOAD_ARTICLES = 100;

        public static final int LOAD_ARTICLE_COMMENTS = 101;

        public static final int LOAD_SERIAL_DATA = 102;

        public static final int LOAD_CREATED_DATA = 103;

        public static final int POST_ARTICLE_COMMENT = 104;

        public static final int POST_TOPIC_COMMENT = 105;

        public static final int JOIN_GROUP = 107;

        public static final int EXIT_GROUP = -107;

        public static final int STORE_TOPIC = 108;

        public static final int UNSTORE_TOPIC = -108;

        public static final int DELETE_TOPIC = 110;

        public static final int LOAD_TOPIC = 109;

        public static final int LOAD_GROUP_INFO = 112;

        public static final int LOAD_TOPICS_OF_GROUP = 111;

        public static final int LOAD_USER_DATA = 113;

        public static final int LOAD_NEW_GROUPS = 114;

        public static final int LOAD_HOT_GROUPS = 115;

        public static final int LOGIN = 116;

        public static final int RESGISTER = 117;

        public static final int SIGN = 118;

        public static final int CREATE_GROUP = 119;

        public static final int CREATE_TOPIC = 123;

        public static final int LOAD_USER_FAV_TOPICS = 120;

        public static final int LOAD_USER_SUBSCRIBED_SERIALS = 121;

        public static final int UPDATE_GROUP_INFO = 122;

        public static final int VERIFY_GROUP_NAME = 124;

        public static final int GROUP_SEARCH = 125;

        public static final int CONTRIBUTION_GROUP_WEALTH = 126;

        public static final int SUBSCRIBE_COLUMN = 127;

        public static final int APPLY_SENIOR = 129;

        public static final int INVAILD_MESSAGE = 128;

        public static final int LOAD_ALL_NEWS = 130;

        public static final int CHECK_AFTER_LOGIN7DAYS = 131;

        public static final int LOAD_FEATURE_NEWS = 131;

        public static final int LOAD_HOT_NEWS = 132;

        public static final int EDIT_USER = 132;

        public static final int UPDATE_USER_AVATAR = 133;

        public static final int LOAD_LAST_NEWS = 133;

        public static final int LEAVE_CONVERT = 134;

        public static final int UNSUBSCRIBE_COLUMN = 135;

        public static final int LOAD_AVAILABLE_URL = 136;

        public static final int LOAD_SENSITIVE_WORDS = 137;

        public static final int SWITCH_URL = 138;

        public static final int GET_USER_UNREAD_COUNT = 139;

        public static final int DELETE_CHAPTER = 140;

        public static final int REPORT = 141;

        public static final int POST_CHAPTER_COMMENT = 130;

        public static final int APP_UPDATE = 132;
    }
}
