/*
 * Shared application settings: constants for cache folders, file names, broadcast action names,
 * preference keys and SMS prefixes, plus a few public static fields that any class may read or
 * overwrite. The mutable fields (screen size, version flags, channel, status bar height, start
 * time, several keys) are global state with no locking, so writes from different threads are not
 * coordinated.
 */
package com.a8.utils;

public class mConfig {
	/**
	 * Starts at 0 and nothing here assigns it, so a reader gets 0 until some other code stores the
	 * real size.
	 */
	public static int Width;
	public static int Height;
	
	/**
	 * Same text as the system connectivity broadcast action, so a receiver filtering on it gets
	 * network change events.
	 */
	public static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	
	/**
	 * Folder names end in "/" so a file name can be appended directly, e.g. PATH_CONFIG +
	 * FILE_CONFIG gives "Config/config.json".
	 */
	public static final String PATH_SOFT = "QT/";
	public static final String PATH_CONFIG = "Config/";
	/** 图片缓存路径 */
	public static final String PATH_IMG_CACHE = "imgCache/";
	/** 网页缓存路径 */
	public static final String PATH_WEB_CACHE = "webCache/";
	/** 铃音盒录音缓存目录 */
	public static final String PATH_RECORD_CACHE = "recordCache/";
	
	/**
	 * Not final, so it can be replaced at runtime; haveNewSoft stays false until some code sets
	 * it.
	 */
	public static String softVersion = "Ver1.1.0";
	public static boolean haveNewSoft = false;
	
	/** 配置信息文件 */
	public static final String FILE_CONFIG = "config.json";
	/** 注册数据信息 */
	public static final String FILE_REGISTERED_DATA = "registeredData.json";
	
	/** 联系人数量信息 */
	public static final String FILE_CONTACT_NUMBER = "contactNumber.json";
	/** 联系人版本信息 */
	public static final String FILE_CONTACT_VERSION = "contactVersion.json";
	
	/** 每次添加200条联系人 */
	public static final int EACH_ADD_CONTACTS_ITEMS = 200;
	
	/**
	 * Receivers match these by string value, so each name must stay distinct from the others.
	 */
	public static final String RING_VIEW_RECEIVE = "ring_view_receiver";
	public static final String CONTACT_VIEW_RECEIVE = "contact_view_receiver";
	public static final String MALL_VIEW_RECEIVE = "mall_view_receiver";
	public static final String REGISTER_VIEW_RECEIVE = "register_view_receiver";
	
	public static final String REGISTER_SERVICE_RECEIVE = "register_service_receiver";
	public static final String COLORRING_SERVICE_RECEIVE = "colorring_service_receiver";
	public static final String CONTACT_SERVICE_RECEIVE = "contact_service_receiver";
	public static final String SET_COLORRING_ACT_RECEIVE = "set_colorring_act_receive";
	
	public static final String UP_STATE_ERROR_ACTION = "up_state_error_action";
	public static final String CHANGE_TIME_UI_ACTION = "change_time_ui_action";
	public static final String ALARM_RECEIVER_ACTION = "alarm_Receiver_action";
	
	public static final String REGISTER_ALARM_RECEIVER_ACTION = "register_alarm_Receiver_action";
	
	public static final int REQUEST_MAX_TIME = 0;
	
	public static final String curEnvironment = "z";
	/**
	 * Mutable default that later code may overwrite with the real channel name.
	 */
	public static String umengChannel = "未知";
	public static String LOCK_SETTING_KEY = "LockSetting";
	public static String LOCK_STATUS_KEY = "LockStatus";
	public static String SHARE_KEY = "shareKey";
	public static String TENCENT_WEIBO_KEY = "TencentWeiboKey";
	public static String SINA_WEIBO_KEY = "SinaWeiboKey";
	
	public static final String REQUEST_KEY = "YOUR_REQUEST_KEY";
	public static final String CmPrefix = "muqt";
	public static final String TelPrefix = "T91";
	public static final String UmPrefix = "T#B1%";
	
	//移动短信端口
	public static final String CmMsgNum = "106575557760";
	
	//电信/联通短信端口
	public static final String UmAndTelMsgNum = "10663333";
	
	/**
	 * The sent and delivered names differ so the two SMS outcomes can be told apart by action.
	 */
	public static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	
	public static final String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
	
	/** 保存手机IMEI数据  */
	public static final String DB_IMEI = "imei";
	
	/** 保存手机号码数据  */
	public static final String DB_PHONE_NUM = "phone_num";
	
	/** 保存手机IMSI数据 */
	public static final String DB_IMSI = "imsi";
	
	/** 保存说明文件信息 */
	public static final String FILE_STATE_LIST = "stateList.json";
	
	/** 打开开关 */
	public static final String SWITCH_ON = "on";
	
	/** 关闭开关 */
	public static final String SWITCH_OFF = "off";
	
	/** 保存彩铃盒设置相关数据Json文件 */
	public static final String FILE_SIM_COLORRING_INFO = "simColorRingInfo.json";
	
	/** 状态栏的高度 */
	public static int StatusBarHeight = 0;
	
	/** 主界面为开启的时间 */
	public static long startTime;
	
	/** 检测注册间隔时间 */
	public static final int CHECK_REGISTER_EACH_TIME = 3000;
	
	/** 检测注册总时长 */
	public static final int CHECK_REGISTER_TOTAL_TIME = 8000 * 3;
}
