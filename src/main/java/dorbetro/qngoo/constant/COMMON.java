/*
 * Collects app-wide constants: numeric codes with their string forms, image flags and file
 * prefixes, input regexes and length limits, user-facing messages, and time and size units. Ints
 * and String literals are compile-time constants copied into callers, but GLASS_GREEN and PINK_RED
 * come from Color.rgb calls, so they are computed when the interface is first initialised.
 */
package dorbetro.qngoo.constant;

import android.graphics.Color;

/**
 *		程序使用的参数及常量
 */
public interface COMMON {
	interface GROUPS_TYPE {
		int HOT = 1;
		int NEW = 2;
	}

	interface GROUPS_TYPE_STR {
		String HOT = "groups_hot";
		String NEW = "groups_new";
	}

	interface GROUP_STYPE_NAMES {
		String COLUMN = "专辑";
		String NORMAR = "讨论";
	}

	interface NEWS_TYPE_STR_EN {
		String HOT = "news_hot";
		String NEW = "news_new";
		String FEATURE = "news_feature";
	}

	interface GROUP_STYLE {
		int COLUMN = 0;
		int COMMON = 1;
		int ALL = 2;
	}

	interface GROUP_STYLE_STR {
		String COLUMN = "story";
		String COMMON = "common";
		String ALL = "all";
		String PRIVATE="private";
		String HENTAI="hentai";

	}

	interface USER_TYPE {
		//初级用户
		String PRIMARY = "primary";
		//金牌用户
		String SENIOR = "senior";
	}

	//文件上传部分
	interface IMG_FLAG {
		/**
		 * Numbers do not follow declaration order: VOL is 4 and COLUMN 5, and each TUMB flag is
		 * one more than its base, such as TOPIC 6 and TOPIC_TUMB 7.
		 */
		int GROUP = 1;
		int USER = 2;
		int AUTHOR = 3;
		int CHAPTER = 8;
		int CHAPTER_TUMB = 9;
		int COLUMN = 5;
		int VOL = 4;
		int TOPIC = 6;
		int TOPIC_TUMB = 7;
	}

	/**
	 * Filename prefixes under the same names as IMG_FLAG, such as USER with UR_.
	 */
	interface IMG_FLAG_STR {
		String GROUP = "GP_";
		String USER = "UR_";
		String AUTHOR = "AT_";
		String CHAPTER = "CP_";
		String CHAPTER_TUMB = "CPTUMB_";
		String COLUMN = "CL_";
		String VOL = "VL_";
		String TOPIC = "TP_";
		String TOPIC_TUMB = "TPTUMB_";
	}


	interface REGULARS {
		// 账号正则表达式：中文、英文、数字及._-!和空白字符，2-8位；
		String WITH_SPACE_REGULAR = "[\u4E00-\u9FA5a-zA-Z0-9._\\s-!]{2,8}";
		// 账号正则表达式：中文、英文、数字及下划线，不含空格，2-8位；
		String NAME_REGULAR = "[\u4E00-\u9FA5a-zA-Z0-9_]{2,8}";
		//账号正则表达式：中文、英文、数字及下划线、横线，2-8位；
		String NO_SPACE_RENO_SPACE_REGULAR = "[\u4E00-\u9FA5a-zA-Z0-9_-]{2,8}";
		//邮箱正则表达式
		String EMAIL_REGULAR = "[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})";
		//密码正则表达式:数字，英文，下划线,点号，横线6-32位
		String PASSWORD_REGULAR = "[a-zA-Z0-9_.-]{6,32}";
		/**
		 * Under String.matches the \s* branch accepts an empty or all-whitespace string, so this
		 * pattern tests whether input is blank.
		 */
		String StringIllegalEmptyReg = "\\s*|\t|\r|\n";
		/**
		 * With no * it matches a single whitespace character, so a Matcher's find reports whether
		 * any whitespace appears inside the text.
		 */
		String StringContainsEmptyReg = "\\s|\t|\r|\n";
		String RelineReg = "\r|\n";
	}

	interface CONTENT_LENGTH_LIMIT {
		int TOPIC_TITLE_MAX_LENGTH = 32;
		int TOPIC_TITLE_MIN_LENGTH = 1;
		int TOPIC_CONTENT_MAX_LENGTH = 20000;
		int TOPIC_CONTENT_MIN_LENGTH = 5;
		int COMMENT_MAX_LENGTH = 1000;
		//组名称最大长度，最小长度
		int GROUP_NAME_MAX_LENGTH = 16;
		int GROUP_NAME_MIN_LENGTH = 2;
		//组描述最大长度，最小长度
		int GROUP_DES_MIN_LENGTH = 5;
		int GROUP_DES_MAX_LENGTH = 200;
		int SIGNATURE_MIN_LENGTH = 1;
		int SIGNATURE_MAX_LENGTH = 32;
	}

	interface ERROR_TIP {
		//用户未登录的提示
		String UNLOGINED = "未登录！";
		//评论不能为空
		String COMMENT_IS_EMPTY = "评论不能为空！";
		//评论不合法错误
		String COMMENT_IS_ILLEGAL_EMPTY = "评论不能为空！";
		//评论超过长度
		String COMMENT_IS_OUT_OF_LENGTH = "评论过长";
		//内容为空
		String CONTENT_IS_EMPTY = "内容不能为空！";
		//内容有包含敏感词汇
		String CONTAIN_SENSITIVE_WORDS = "内容含有色情，暴力等敏感词";
		String NO_PERMISSION = "无此权限";
		//邮箱地址不合法
		String EMAIL_IS_ILLEGAL = "请输入完整的邮箱账号";
		//密码格式不合法
		String PASSWORDL_IS_ILLEGAL="密码格式不对";

	}

	/**
	 * 129600 seconds is 36 hours (129600 / 3600), and CACHE_MAX_SIZE is 100 * 1048576 = 104857600
	 * bytes, well within int range.
	 */
	interface COUNT_LIMIT {
		//定义转载话题的间隔的时间（秒）为300秒
		int REPOST_TOPIC_BETWEEN = 300;
		//定义50条内为热门转载的话题
		int HOT_TOPIC_COUNT_SIGN = 50;
		//定义热门话题的时间范围（秒）
		int HOT_TOPIC_TIME_SIGN = 129600;
		//定义缓存文件的最大为100M
		int CACHE_MAX_SIZE = 100 * STORAGE.MB;
	}

	int PHOTO_REQUEST_GALLERY = 1;
	// "拍照"
	int PHOTO_REQUEST_TAKEPHOTO = 2;
	int PHOTO_REQUEST_CUT = 3;//裁切 请求码
	//向服务器请求的图片大小控制
	//话题标题图的大小
	int IMG_TOPIC_TUMB_HEIGHT = 320;
	int IMG_TOPIC_TUMB_WIDTH = 640;
	//专栏图片控制
	int IMG_COLUMN_HEIGHT = 440;
	int IMG_COLUMN_WIDTH = 640;
	/**
	 * Equals 440 / 640, the column image's height over its width.
	 */
	float DEFAULT_IMG_RATIO = 0.6875f;
	//用户头像
	int IMG_USER_HEADICON_WIDTH = 94;
	int IMG_USER_HEADICON_HEIGHT = 94;

	/**
	 * Equals 320 / 640, the topic thumbnail's height over its width.
	 */
	float TOPIC_LOADING_PIC_RATIO = 0.5f;

	//客户端上传图片的大小控制
	int IMG_UPLOA_MINI_HEIGHT = 292;
	int IMG_UPLOAD_WIDTH = 588;

	//图片格式
	String IMG_FORMAT_PNG = ".png";
	String IMG_FORMAT_JPG = ".jpg";

	//是否可以评论
	int FLAG_WITHOUT_TOKEN = 0;
	int FLAG_WITH_TOKEN = 1;

	int FLAG_NEW_GROUP = 1;
	int FLAG_HOT_GROUP = 2;

	int AMOUNT_OF_ARTICLES_TO_SHOW = 10;

	int AMOUNT_TO_DOWNLOAD_EACH_TIME = 20;
	//评论类型标记
	int COMMENT_TYPE_SINGLE_COMMENT = 0;
	int COMMENT_TYPE_RELATED_OTHER_USER = 1;

	String APP_ENGLISH_NAME = "Qngoo";

	String ORDER_DATE_FORMAT = "yyyyMMddHHmmss";
	/**
	 * In SimpleDateFormat patterns the single d leaves the day unpadded, so day 5 prints as 5,
	 * while MM prints month 5 as 05.
	 */
	String DATE_FORMAT = "yyyy年MM月d日 HH:mm";
	String NORMAL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	String DEFAULT_CHARSET = "UTF-8";
	String UNDER_LINE_DIVIDER = "_";

	String ENGLISH_AND_NUMBER_FONT_FILE = "EgshAndNum.ttf";

	int SHOW_AD_ = 0;
	int SHOW_AD_REQUEST_TIME = 8;//间隔8个内容显示一个AD

	//一些存储空间大小指数
	interface STORAGE {
		int KB = 1024;
		int MB = 1024 * KB;
	}

	//一些时间常用时间数
	interface TIME {
		/**
		 * Counts in seconds: HOUR 3600, DAY 86400, MONTH 2592000; YEAR is 365 days (31536000), not
		 * 12 MONTHs (31104000).
		 */
		int MINITE = 60;
		int HOUR = 60 * MINITE;
		int DAY = 24 * HOUR;
		int MONTH = 30 * DAY;
		int SEASON = MONTH * 3;
		int YEAR = 365 * DAY;
	}

	/**
	 * Color.rgb packs the three parts into an opaque ARGB int, with 0xFF in the alpha byte.
	 */
	int GLASS_GREEN = Color.rgb(105, 177, 47);
	int PINK_RED = Color.rgb(255, 119, 138);
	String LOGIN_IN_TIP = "请先登录";
}
