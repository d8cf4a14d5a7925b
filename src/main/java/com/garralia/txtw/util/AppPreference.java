/*
 * Stores the browser's settings and bookkeeping values, each behind a static getter and setter
 * pair built on a key constant, so callers never handle keys or defaults. Most pairs go through
 * SharedPreferenceUtil. The search engine, font size, dictionary, user agent, link opening way,
 * download folder and intelligent preload use the default SharedPreferences directly, and the
 * numeric ones among them are kept as strings and parsed back with a fixed fallback. Getters
 * return a fixed default when nothing is stored. The exceptions are brightness, whose defaults
 * come from system settings, and the download folder, which derives one from the storage root.
 */
package com.garralia.txtw.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;

import com.melsarel.base.utils.DateTimeUtil;
import com.melsarel.base.utils.SharedPreferenceUtil;
import com.melsarel.base.utils.StringUtil;

import java.util.Date;

/**
 * @ClassName: AppPreference
 * @Description: 保存应用程序的一些设置项 
 */
public class AppPreference {
	/**
	 * Public, unlike most keys here, so other code can name the stored brightness mode entry.
	 */
	public static final String SCREEN_BRIGHTNESS_MODE = "SCREEN_BRIGHTNESS_MODE";
	private static final String SCREEN_BRIGHTNESS = "SCREEN_BRIGHTNESS";
	
	/** 是否美文阅读模式 */
	private static final String IS_READ_MODE = "is_read_mode";
	
	/** 是否夜间模式 */
	private static final String IS_NIGHT_MODE = "is_night_mode";
	
	/** 是否无痕浏览模式 */
	private static final String IS_NO_TRACE_MODE = "is_no_trace_mode";
	
	/** 是否无图浏览模式 */
	private static final String IS_NO_IMG_MODE = "is_no_img_mode";
	
	/** 是否全屏浏览模式 */
	private static final String IS_FULL_SCREEN_MODE = "is_full_screen_mode";
	
	/** 用户帐号 */
	private static final String USER_ACCOUNT = "user_account";
	
	/**
	 * The two TYLW entries are separate strings, each read back as null when unset.
	 */
	private static final String TYLW_USER_ACCOUNT = "tylw_user_account";
	private static final String TYLW_USER_PASSWORD = "tylw_user_password";

	/** 绑定ID */
	private static final String BIND_ID = "bind_id";

	/** APP启动进入次数 */
	private static final String APP_TAG = "app_tag";
	
	/** 上一次退出时间 */
	private static final String APP_SHUT_DOWN_TIME = "app_shut_down_time";
	/** 本次启动时间 */
	private static final String APP_LAUNCH_TIME = "app_launch_time";
	/** 程序启动起源 */
	public static final String START_FROM = "start_from";
	public static final String START_ONCE = "start_once";
	/** 搜索栏高度 */
	private static final String HEIGHT_SEARCH_BAR = "height_search_bar";
	/** 底部上下一页ActionBar高度 */
	private static final String HEIGHT_BOTTOM_ACTION_BAR = "height_bottom_action_bar";
	 /** 网站快捷方式 */
	private static final String WEB_SHORT_CUT = "web_short_cut";
	
	private static final String NEVER_TIP_WHEN_GET_FLASH_WEBSITE = "never_tip_when_get_flash_website";
	
	private static final String DOWNLOAD_LINK = "download_link";
	
	private static final String NEED_RESEND_RESET_BROADCAST = "need_resend_reset_broadcast";
	
	/** 白名单模式 */
	private static final String WHITE_WEBSITE_MODE = "mode_white_website_enable";
	
	/** 白名单 */
	private static final String WHITE_WEBSITE = "white_website";
	
	/**
	 * Read back with an empty string as default, unlike the other string keys, which default to
	 * null.
	 */
	private static final String DEVICE_ID = "device_id";
	

	/*
	 *  设置key
	 */
	public static final String PREF_KEY_SEARCH_ENGINE = "pref_key_search_engine";
	/**
	 * Some keys in this block name entries of the default SharedPreferences and some go through
	 * SharedPreferenceUtil; the numeric ones read through PreferenceManager are stored as strings,
	 * which is why their getters parse.
	 */
	public static final String PREF_KEY_FONT_SIZE = "pref_key_font_size";
	public static final String PREF_KEY_DEFAULT_DICTIONARY = "pref_key_default_dictionary";
	public static final String PREF_KEY_USER_AGENT = "pref_key_user_agent";
	public static final String PREF_KEY_LINK_OPEN_WAY = "pref_key_link_open_way";
	public static final String PREF_KEY_CLEAR_BROWSER_DATA = "pref_key_clear_browser_data";
	public static final String PREF_KEY_SET_DEFAULT_BROWSER = "pref_key_set_default_browser";
	public static final String PREF_KEY_DOWNLOAD_FOLDER = "pref_key_download_folder";
	public static final String PREF_KEY_INTELLIGENT_PRELOAD = "pref_key_intelligent_preload"; 
	public static final String PREF_KEY_CHECK_UPDATE = "pref_key_check_update";
	public static final String PREF_KEY_FEEDBACK = "pref_key_feedback";
	public static final String PREF_KEY_RECOVERY_DEFAULT_SETTINGS = "pref_key_recovery_default_settings";
	public static final String PREF_KEY_ABOUT = "pref_key_about";
	public static final String PREF_KEY_ACCOUNT_CENTER = "pref_key_account_center";
	public static final String PREF_KEY_SAVE_DATA = "pref_key_save_data";
	public static final String PREF_KEY_SLIDING_SCREEN = "pref_key_sliding_screen";
	
	/** 退出应用程序是否提示 */
	public static final String QUIT_APP_CONFIRM = "quit_app_confirm";
	
	/** 退出应用程序是否清除历史记录 */
	public static final String QUIT_APP_CLEAR_HISTORY = "quit_app_clear_history";
	
	/**
	 * getQuitAppConfirmTip reads this flag with true as default, so a fresh install asks before
	 * quitting.
	 */
	public static void setQuitAppConfirm(Context context, boolean pop) {
		SharedPreferenceUtil.setBooleanValue(context, QUIT_APP_CONFIRM, pop);
	}
	
	public static boolean getQuitAppConfirmTip(Context context) {
		return SharedPreferenceUtil.getBoolean(context, QUIT_APP_CONFIRM, true);
	}

	/**
	 * Returns null until setWebShortcuts has stored something.
	 */
	public static String getWebShortcuts(Context context) {
		return SharedPreferenceUtil.getString(context, WEB_SHORT_CUT, null);
	}

	public static void setWebShortcuts(Context context, String webShortcuts) {
		SharedPreferenceUtil.setStringValue(context, WEB_SHORT_CUT, webShortcuts);
	}

	/**
	 * The index is stored as its decimal string, e.g. 2 becomes "2", and commit() writes
	 * synchronously before returning.
	 */
	public static void setSearchEngine(Context context, int engineIndex) {
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit()
				.putString(PREF_KEY_SEARCH_ENGINE,
						String.valueOf(engineIndex)).commit();
	}

	/**
	 * Parses the stored string with 0 as fallback: "2" gives 2, a missing entry reads the default
	 * "0", and a non-numeric value such as "x" also gives 0.
	 */
	public static int getSearchEngine(Context context) {
		String engineIndex = PreferenceManager.getDefaultSharedPreferences(
				context).getString(PREF_KEY_SEARCH_ENGINE,
				String.valueOf(0));
		if (StringUtil.isNumber(engineIndex)) {
			return Integer.valueOf(engineIndex);
		} else {
			return 0;
		}
	}

	/**
	 * Takes the size as a string and stores it unchanged; getFontSize parses it back.
	 */
	public static void setFontSize(Context context, String fontSize) {
		PreferenceManager
				.getDefaultSharedPreferences(context)
				.edit()
				.putString(PREF_KEY_FONT_SIZE, fontSize)
				.commit();
	}

	/**
	 * Default is 16 both when nothing is stored and when the text is not numeric, so "20" gives 20
	 * and "big" gives 16.
	 */
	public static int getFontSize(Context context) {
		String fontSize = PreferenceManager.getDefaultSharedPreferences(
				context).getString(PREF_KEY_FONT_SIZE,
				String.valueOf(16));
		if (StringUtil.isNumber(fontSize)) {
			return Integer.valueOf(fontSize);
		} else {
			return 16;
		}
	}

	public static void setDefaultDictionary(Context context, String defaultDictionary) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREF_KEY_DEFAULT_DICTIONARY, defaultDictionary).commit();
	}

	/**
	 * Same parse-with-fallback pattern as getSearchEngine, with 0 as fallback.
	 */
	public static int getDefaultDictionary(Context context) {
		String defaultDictionary = PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREF_KEY_DEFAULT_DICTIONARY,
						String.valueOf(0));
		if (StringUtil.isNumber(defaultDictionary)) {
			return Integer.valueOf(defaultDictionary);
		} else {
			return 0;
		}
	}

	public static void setUserAgent(Context context, String userAgent) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREF_KEY_USER_AGENT, userAgent).commit();
	}

	/**
	 * Stored as a string by setUserAgent and parsed here; missing or non-numeric values give 0.
	 */
	public static int getUserAgent(Context context) {
		String userAgent = PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREF_KEY_USER_AGENT, String.valueOf(0));
		if (StringUtil.isNumber(userAgent)) {
			return Integer.valueOf(userAgent);
		} else {
			return 0;
		}
	}

	public static void setLinkOpenWay(Context context, String linkOpenWay) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_KEY_LINK_OPEN_WAY, linkOpenWay).commit();
	}

	/**
	 * Falls back to 1 rather than 0: missing or non-numeric values both give 1.
	 */
	public static int getLinkOpenWay(Context context) {
		String linkOpenWay = PreferenceManager.getDefaultSharedPreferences(context).getString(
				PREF_KEY_LINK_OPEN_WAY,String.valueOf(1));
		if (StringUtil.isNumber(linkOpenWay)) {
			return Integer.valueOf(linkOpenWay);
		} else {
			return 1;
		}
	}

	/**
	 * Builds six flags that are all true when clearing browser data is enabled and all false
	 * otherwise, so under the default true the result is six true values.
	 */
	public static boolean[] getClearBrowserSelection(Context context) {
		boolean selections[] = new boolean[6];
		if (getClearBrowser(context)) {
			for (int i = 0; i < selections.length; i ++) {
				selections[i] = true;
			}
		}
		return selections;
	}

	/**
	 * Defaults to true when never set.
	 */
	public static boolean getClearBrowser(Context context) {
		return SharedPreferenceUtil.getBoolean(context,
				PREF_KEY_CLEAR_BROWSER_DATA, true);
	}

	public static void setClearBrowser(Context context, boolean clearBrowser) {
		SharedPreferenceUtil.setBooleanValue(context, PREF_KEY_CLEAR_BROWSER_DATA, clearBrowser);
	}

	/**
	 * 设置默认浏览器
	 */
	public static void setDefaultBrowser(Context context, String browser) {
		SharedPreferenceUtil.setStringValue(context, PREF_KEY_SET_DEFAULT_BROWSER, browser);
	}

	/**
	 * 获取当前默认浏览器
	 * @param context
	 * @return 浏览器名称
	 */
	public static String getDefaultBrowser(Context context) {
		// null means no default browser has been stored.
		return SharedPreferenceUtil.getString(context, PREF_KEY_SET_DEFAULT_BROWSER, null);
	}

	/**
	 * 获取下载文件路径
	 */
	public static String getDownloadFolder(Context context) {
		// The default path is rebuilt on every call, even when a folder was saved. A root of
		// "/sdcard" gives "/sdcard/Download/", and an empty root gives the fixed emulated-storage
		// path. Both the default and the saved value pass through DownloadHelper.checkLocalFileDir
		// before use.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		String sdCardRoot = PhoneUtil.getSdCardRoot();
		String defaultPath = StringUtil.isEmpty(sdCardRoot) ? "/storage/emulated/0/Download/" : sdCardRoot+"/Download/";
		defaultPath = DownloadHelper.checkLocalFileDir(defaultPath);

		String path = preferences.getString(PREF_KEY_DOWNLOAD_FOLDER, defaultPath);
		return DownloadHelper.checkLocalFileDir(path);
	}

	/**
	 * 设置下载文件路径
	 */
	public static void setDownloadFolder(Context context, String path) {
		// null is rejected with IllegalArgumentException; any other string, including an empty
		// one, is saved as given.
		if (path == null) {
			throw new IllegalArgumentException("Error Directory");
		} else {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_KEY_DOWNLOAD_FOLDER, path).commit();
		}
	}
	
	/** 夜间模式 */
	public static void setNightMode(Context context, boolean nightMode) {
		SharedPreferenceUtil.setBooleanValue(context, IS_NIGHT_MODE, nightMode);
	}
	
	/**
	 * This and the other mode getters below return false until the matching setter has stored
	 * true.
	 */
	public static boolean getNightMode(Context context) {
		return SharedPreferenceUtil.getBoolean(context, IS_NIGHT_MODE, false);
	}

	/** 美文阅读模式 */
	public static void setReadMode(Context context, boolean linkMode) {
		SharedPreferenceUtil.setBooleanValue(context, IS_READ_MODE, linkMode);
	}
	
	public static boolean getReadMode(Context context) {
		return SharedPreferenceUtil.getBoolean(context, IS_READ_MODE, false);
	}
	
	public static void setNoTraceMode(Context context, boolean linkMode) {
		SharedPreferenceUtil.setBooleanValue(context, IS_NO_TRACE_MODE, linkMode);
	}
	
	public static boolean getNoTraceMode(Context context) {
		return SharedPreferenceUtil.getBoolean(context, IS_NO_TRACE_MODE, false);
	}
	
	public static void setNoImageMode(Context context, boolean isNoImageMode) {
		SharedPreferenceUtil.setBooleanValue(context, IS_NO_IMG_MODE, isNoImageMode);
	}
	
	public static boolean getNoImageMode(Context context) {
		return SharedPreferenceUtil.getBoolean(context, IS_NO_IMG_MODE, false);
	}
	
	public static void setFullScreenMode(Context context, boolean isNoImageMode) {
		SharedPreferenceUtil.setBooleanValue(context, IS_FULL_SCREEN_MODE, isNoImageMode);
	}
	
	public static boolean getFullScreenMode(Context context) {
		return SharedPreferenceUtil.getBoolean(context, IS_FULL_SCREEN_MODE, false);
	}
	
	/**
	 * A brightness saved by setBrightness wins; otherwise the system brightness is the default.
	 */
	public static int getBrightness(Context context) {
		int defauleBrightness = 128;
		try {
			// A missing system setting throws SettingNotFoundException, which is printed and
			// leaves 128 as the fallback.
			defauleBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
		
		return SharedPreferenceUtil.getInt(context, SCREEN_BRIGHTNESS, defauleBrightness);
	}
	
	/**
	 * The int argument is the mode value, written under the public SCREEN_BRIGHTNESS_MODE key.
	 */
	public static void setBrightnessMode(Context context, int brightness) {
		SharedPreferenceUtil.setIntValue(context, SCREEN_BRIGHTNESS_MODE, brightness);
	}
	
	/**
	 * A saved mode wins; otherwise the system brightness mode is returned.
	 */
	public static int getBrightnessMode(Context context) {
		int defaultBrightnessMode = 0;
		try {
			// If the system key is absent, SettingNotFoundException leaves 0 in place as the
			// default.
			defaultBrightnessMode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
		
		return SharedPreferenceUtil.getInt(context, SCREEN_BRIGHTNESS_MODE, defaultBrightnessMode);
	}
	
	public static void setBrightness(Context context, int brightness) {
		// Clamps only from below: 10 is saved as 25, 200 is saved unchanged, and no upper bound is
		// applied.
		int tempBrightness = brightness < 25 ? 25 : brightness;
		SharedPreferenceUtil.setIntValue(context, SCREEN_BRIGHTNESS, tempBrightness);
	}
	
	public static void setUserAccount(Context context, String account) {
		SharedPreferenceUtil.setStringValue(context, USER_ACCOUNT, account);
	}
	
	public static String getUserAccount(Context context) {
		return SharedPreferenceUtil.getString(context, USER_ACCOUNT, null);
	}
	
	public static void setTYLWUserAccount(Context context, String account) {
		SharedPreferenceUtil.setStringValue(context, TYLW_USER_ACCOUNT, account);
	}
	
	public static String getTYLWUserAccount(Context context) {
		return SharedPreferenceUtil.getString(context, TYLW_USER_ACCOUNT, null);
	}
	
	public static void setTYLWUserPassword(Context context, String password) {
		SharedPreferenceUtil.setStringValue(context, TYLW_USER_PASSWORD, password);
	}
	
	public static String getTYLWUserPassword(Context context) {
		return SharedPreferenceUtil.getString(context, TYLW_USER_PASSWORD, null);
	}

	/**
	 * 获取绑定标志
	 * @param context
	 * @return  -1表示未绑定  0或者正数表示已绑定
	 */
	public static int getBindId(Context context) {
		return SharedPreferenceUtil.getInt(context, BIND_ID, -1);
	}

	public static void setBindId(Context context, int id) {
		SharedPreferenceUtil.setIntValue(context, BIND_ID, id);
	}

	/**
	 * 智能预加载设置项
	 */
	public static boolean getIntelligentPreload(Context context) {
		// Read from the default SharedPreferences with false as default.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(PREF_KEY_INTELLIGENT_PRELOAD, false);
	}
	
	public static String getAppLaunchTime(Context context) {
		return SharedPreferenceUtil.getString(context, APP_LAUNCH_TIME, null);
	}
	
	public static void setAppLaunchTime(Context context, Date date) {
		// Saved as text in the yyyy-MM-dd HH:mm:ss pattern, so getAppLaunchTime returns that
		// string, or null before the first save, never a Date.
		String launchDateTime = DateTimeUtil.convertDateToString(
				date, "yyyy-MM-dd HH:mm:ss");
		SharedPreferenceUtil.setStringValue(context, APP_LAUNCH_TIME, launchDateTime);
		
	}
	
	public static String getAppShutDownTime(Context context) {
		return SharedPreferenceUtil.getString(context, APP_SHUT_DOWN_TIME, null);
	}
	
	/**
	 * Uses the same pattern as the launch time, so the two stored strings can be parsed or
	 * compared the same way.
	 */
	public static void setAppShutDownTime(Context context, Date date) {
		String shutDownDateTime = DateTimeUtil.convertDateToString(
				date, "yyyy-MM-dd HH:mm:ss");
		SharedPreferenceUtil.setStringValue(context, APP_SHUT_DOWN_TIME, shutDownDateTime);
	}
	
	public static void setQuitAppClearHistory(Context context, boolean clear) {
		SharedPreferenceUtil.setBooleanValue(context, QUIT_APP_CLEAR_HISTORY, clear);
	}
	
	public static boolean getQuitAppClearHistory(Context context) {
		// Defaults to false, so history is kept on quit unless the setter stored true.
		return SharedPreferenceUtil.getBoolean(context, QUIT_APP_CLEAR_HISTORY, false);
	}
	
	public static int getStartFrom(Context context) {
		// 100 is returned when no start origin has been saved.
		return SharedPreferenceUtil.getInt(context, START_FROM, 100);
	}
	
	public static void setStartFrom(Context context, int startFrom) {
		// Overwrites the origin saved under the public START_FROM key.
		SharedPreferenceUtil.setIntValue(context, START_FROM, startFrom);
	}
	
	/** 保存搜索栏高度 */
	public static void setSearchBarHeight(Context context, int height){
		SharedPreferenceUtil.setIntValue(context, HEIGHT_SEARCH_BAR, height);
	}
	
	/** 保存底部上下一页ActionBar高度 */
	public static void setBottomActionBarHeight(Context context, int height){
		SharedPreferenceUtil.setIntValue(context, HEIGHT_BOTTOM_ACTION_BAR, height);
	}
	
	/** 获取搜索栏高度 */
	public static int getSearchBarHeight(Context context){
		// -1 means no height has been saved yet.
		return SharedPreferenceUtil.getInt(context, HEIGHT_SEARCH_BAR, -1);
	}

	/** 获取底部上下一页ActionBar高度 */
	public static int getBottomActionBarHeight(Context context){
		// Same -1 default as the search bar height.
		return SharedPreferenceUtil.getInt(context, HEIGHT_BOTTOM_ACTION_BAR, -1);
	}
	
	/** 获取APP启动进入次数 */
	public static int getAppTag(Context context) {
		// Starts at 1 when nothing is saved.
		return SharedPreferenceUtil.getInt(context, APP_TAG, 1);
	}
	
	/** 设置APP启动进入次数 */
	public static void setAppTag(Context context, int num) {
		// Replaces the stored count with num rather than adding to it; counting is left to the
		// caller.
		SharedPreferenceUtil.setIntValue(context, APP_TAG, num);
	}

	public static boolean getNeverTipWhenGetFlashWebSite(Context context) {
		// false until setNeverTipWhenGetFlashWebSite stores true.
		return SharedPreferenceUtil.getBoolean(context, NEVER_TIP_WHEN_GET_FLASH_WEBSITE, false);
	}

	public static void setNeverTipWhenGetFlashWebSite(Context context, boolean neverTip) {
		SharedPreferenceUtil.setBooleanValue(context, NEVER_TIP_WHEN_GET_FLASH_WEBSITE, neverTip);
	}
	
	public static void setDownloadLinks(Context context, String downloadLink) {
		SharedPreferenceUtil.setStringValue(context, DOWNLOAD_LINK, downloadLink);
	}

	public static String getDownloadLinks(Context context) {
		// null when no link has been saved.
		return SharedPreferenceUtil.getString(context, DOWNLOAD_LINK, null);
	}
	
	public static boolean getNeedResendResetBroadcast(Context context) {
		return SharedPreferenceUtil.getBoolean(context, NEED_RESEND_RESET_BROADCAST, false);
	}

	public static void setNeedResendResetBroadcast(Context context, boolean need) {
		SharedPreferenceUtil.setBooleanValue(context, NEED_RESEND_RESET_BROADCAST, need);
	}
	
	/** 设置白名单模式 */
	public static void setWhiteWebsiteMode(Context context, int mode) {
		// The mode is saved as an int, while getWhiteWebsiteMode reports only whether it equals 1.
		SharedPreferenceUtil.setIntValue(context, WHITE_WEBSITE_MODE, mode);
	}
	
	/** 获取白名单模式 */
	public static boolean getWhiteWebsiteMode(Context context) {
		// Only the exact value 1 counts as enabled: 0, 2 or a missing entry all give false.
		return SharedPreferenceUtil.getInt(context, WHITE_WEBSITE_MODE, 0) == 1;
	}

	public static void setWhiteWebsite(Context context, String mode) {
		SharedPreferenceUtil.setStringValue(context, WHITE_WEBSITE, mode);
	}

	public static String getWhiteWebsite(Context context) {
		// null until setWhiteWebsite stores a value.
		return SharedPreferenceUtil.getString(context, WHITE_WEBSITE, null);
	}

	public static void setDeviceID(Context context, String deviceID) {
		SharedPreferenceUtil.setStringValue(context, DEVICE_ID, deviceID);
	}

	public static String getDeviceID(Context context) {
		return SharedPreferenceUtil.getString(context, DEVICE_ID, "");
	}

	public static void setFontSize(Context context, int fontSize) {
	}
	
}
