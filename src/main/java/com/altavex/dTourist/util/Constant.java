/*
 * Constants shared across the app: preference file names and keys, vibration lengths in
 * milliseconds, storage paths, photo source tags, intent extra keys and a wait time. The paths
 * built on the external storage directory are set once, when the class is first loaded, and later
 * storage changes don't update them.
 */
package com.altavex.dTourist.util;

import android.os.Environment;

/**
 * Constant
 * 自定义常量
 */
public class Constant {
	// *****************************************************************
	// 首选项identity
	// *****************************************************************
	public static final String PREF_FILE_NAME = "com.eastland.ehome.client.android_preferences";

	// *****************************************************************
	// 启动震动效果的时长Vibrator
	// *****************************************************************
	/**
	 * 后退键震动50毫秒，服务器响应震动250毫秒
	 */
	public static final long VIBRATOR_LENGTH_KEY_BACK = 50;
	public static final long VIBRATOR_LENGTH_SERVER_RESPONSE = 250;

	// *****************************************************************
	// 首选项folder
	// *****************************************************************

	public static final String PATH_HOME = Environment.getExternalStorageDirectory() + "/altavex/dTourist";

	/**
	 * Each photo directory ends with '/', so a file name can be appended directly.
	 */
	public static final String PATH_PHOTO_BIG = PATH_HOME + "/big/";

	public static final String PATH_PHOTO_OTHER = PATH_HOME + "/other/";

	/**
	 * The leading dot hides this directory from most file listings.
	 */
	public static final String PATH_PHOTO_SMALL = PATH_HOME + "/.small/";

	public static final String PATH_TEMP_PHOTO = PATH_HOME + "/tempphoto/";

	public static final String PATH_TEMP_SMALL_PHOTO = PATH_HOME + "/.temp_small/";

	/**
	 * These paths are fixed strings and do not sit under PATH_HOME.
	 */
	public static final String PATH_SYSTEM_PHOTO = "/sdcard/DCIM/100MEDIA";
	
	public static final String PATH_YC = "/mnt/sdcard/DCIM/img.png";
	
	/**
	 * This is the same temp directory that CommonUtil writes to in copyFileFromAsset and savePic.
	 */
	public static final String PATH_TMP = "/mnt/sdcard/Tourist/tmp/";
	
	

	// *****************************************************************
	// 配置文件相关
	// *****************************************************************
	public static final String CONFIG_FILE_NAME = "ehome_config.xml";
	/**
	 * Read by CommonUtil.isSetServer (false when absent) and written by setFlagServer, both in
	 * CONFIG_FILE_NAME.
	 */
	public static final String CONFIG_KEY_IS_HAS_SET_SERVER = "is_has_set_server";

	// *****************************************************************
	// 图片来源
	// *****************************************************************
	public static final String PHOTO_TYPE_ALBUM = "photo_type_album";

	public static final String PHOTO_TYPE_EG = "photo_type_eg";

	// *****************************************************************
	// intent传递数据name/value
	// *****************************************************************
	public static final String INTENT_KEY_PHOTO_TYPE = "photo_type";

	public static final String INTENT_KEY_DATA_NAME = "data_name";

	public static final String INTENT_KEY_NEED_SYNC_DATA = "need_sync_data";

	public static final String INTENT_KEY_PROGRESS = "progress";
	
	public static final String INTENT_KEY_AUDIO_TRACK_SEEK = "audio_track_seek";

	// *****************************************************************
	// 引导页登录等待时间：超时时30秒
	// *****************************************************************
	public static final long SWITCH_WAIT_TIME = 30000;

	// *****************************************************************
	// 小图所在路径
	// *****************************************************************

	public static String SMALL_PHOTO_PATH = Environment
			.getExternalStorageDirectory().toString()
			+ "/altavex/dTourist/small/";

}
