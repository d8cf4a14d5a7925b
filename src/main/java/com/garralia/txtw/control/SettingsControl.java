/*
 * Backs the settings screen: it fills list-preference summaries from values read through
 * AppPreference, clears chosen kinds of browsing data, resets all preferences, and checks or
 * starts setting this app as the default browser. Clearing goes through clearData, which takes a
 * boolean array indexed by the CLEAR_* constants and calls one private helper for each checked
 * slot; getClearBrowserPreference can first mark every slot when the one-click-clear preference is
 * on. Several methods send action-only broadcasts so that components holding web views or mode
 * state act on the change. reset and sendBroadcast cast the context to Activity, so those calls
 * need the class to be built with an Activity.
 */
package com.garralia.txtw.control;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.webkit.WebIconDatabase;
import android.webkit.WebViewDatabase;

import com.garralia.txtw.R;
import com.garralia.txtw.dao.SearchKeywordDao;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.ToastUtil;
import com.garralia.txtw.util.view.CustomListPreference;
import com.tencent.smtt.sdk.CookieManager;
import com.melsarel.base.utils.SharedPreferenceUtil;
import com.melsarel.base.utils.application.ApplicationManageUtil;

/**
 * @Title: SettingsControl.java
 * @Package com.garralia.txtw.control
 * @Description: 设置控制类
 */
public class SettingsControl {
    
    String TAG = "Preference";
    /**
     * Smallest array length clearData accepts; the constants below are slot indices 0 to 5.
     */
    public final int CLEAR_CONTENT_PART = 6;
    private final int CLEAR_HISTORY = 0;
    private final int CLEAR_CACHE = 1;
    private final int CLEAR_COOKIE = 2;
    private final int CLEAR_FORM = 3;
    private final int CLEAR_INPUT = 4;
    private final int CLEAR_GEOLOCATION = 5;
    private Context mContext;
    
    public SettingsControl(Context context) {
        mContext = context;
    }

    /**
     * @Description: 修改选项值后改变概要值
     * @param pref
     */
    public void modifySummary(CustomListPreference pref, String key){
        // Keys not listed keep 0, and their summary then falls back as changeSumary describes.
        int value = 0;
        if(key.equals("pref_key_font_size")){
            value = AppPreference.getFontSize(mContext);
        } else if(key.equals("pref_key_link_open_way")){
            value = AppPreference.getLinkOpenWay(mContext);
        } else if(key.equals("pref_key_search_engine")){
            value = AppPreference.getSearchEngine(mContext);
        } else if(key.equals("pref_key_default_dictionary")){
            value = AppPreference.getDefaultDictionary(mContext);
        } else if(key.equals("pref_key_user_agent")){
            value = AppPreference.getUserAgent(mContext);
        }
        changeSumary(pref, String.valueOf(value));
    }
    
    /**
     * @Description: 改变概要值
     * @param pref
     * @param value
     */
    private void changeSumary(CustomListPreference pref, String value) {
        CharSequence[] values = pref.getEntryValues();
        CharSequence[] entries = pref.getEntries();
        // Fallback when the value matches no entry value is the second entry, so the preference
        // needs at least two entries; with values {"0","1","2"} and value "2" the loop picks index
        // 2.
        int index = 1;
        for (int i = 0; i < values.length; i++) {
            if (value.equals(values[i])) {
                index = i;
                break;
            }
        }
        pref.setSummary(entries[index]);
    }

    /**
     * @Description: 根据value值获取选项索引值
     * @param value
     * @param entryValues
     * @return
     */
    public int getDefaultFont(String value, CharSequence[] entryValues) {
        // Returns the position of value in entryValues, or 1 when it is absent, the same fallback
        // that changeSumary uses.
        for (int i = 0; i < entryValues.length; i++) {
            if (entryValues[i].equals(value)) {
                return i;
            }
        }
        return 1;
    }
    
    /**
     * @Description: 根据选择数组取到相应的字体值
     * @param values
     * @return
     */
    public float[] getFontSize(CharSequence[] values) {
        if (values == null) {
            return null;
        }
        float[] size = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            // Each entry value must parse as a float: {"14","16"} gives {14f, 16f}, while a
            // non-numeric entry throws NumberFormatException.
            size[i] = Float.valueOf(values[i].toString());
            
        }
        return size;
    }

    /**
     * @Description: 是否选择一键清除隐私
     * @param checkList
     */
    public void getClearBrowserPreference(boolean[] checkList){
        // The preference counts as true when it is unset; when it is false the caller's array is
        // left as passed, not cleared.
        boolean isTrue = SharedPreferenceUtil.getBoolean(mContext, "pref_key_clear_browser_data", true);
        if(isTrue){
            for(int i=0; i<checkList.length; i++){
                checkList[i] = true;
            }
        }
    }
    
    /**
     * @Description: 根据选择的数组清除相应的缓存数据
     * @param checkList
     */
    public void clearData(boolean[] checkList){
        
        // Shorter arrays are rejected before anything is cleared; slots after index 5 are ignored.
        if (checkList.length < CLEAR_CONTENT_PART) {
            throw new IllegalArgumentException("Error Selection");
        }
        int progress = 0;
        // Steps run in slot order and do not depend on each other; the success toast shows even
        // when no slot is checked.
        if (checkList[CLEAR_HISTORY]) {
            clearHistory();
            progress += 10;
        }
        if (checkList[CLEAR_CACHE]) {
            clearCache();
            progress += 30;
        }
        if (checkList[CLEAR_COOKIE]) {
            clearCookie();
            progress += 10;
        }
        if (checkList[CLEAR_FORM]) {
            clearPasswordForm();
            progress += 10;
        }
        if (checkList[CLEAR_INPUT]) {
            clearInputRecord();
            progress += 10;
        }
        if (checkList[CLEAR_GEOLOCATION]) {
            clearLocationInfo();
        }
        ToastUtil.make(mContext, R.string.clear_success);
    }

    /**
     * 清除地里位置信息
     */
    private void clearLocationInfo() {
        
    }

    /**
     * 清除搜索实体
     */
    private void clearInputRecord() {
        // Empties the stored search keywords through the DAO.
        SearchKeywordDao dao = new SearchKeywordDao(mContext);
        dao.clear();
    }

    /**
     * 清除用户名等表单填写
     */
    private void clearPasswordForm() {
        //系统WebView网页密码清理
        WebViewDatabase webDb = WebViewDatabase.getInstance(mContext);
        webDb.clearUsernamePassword();
        webDb.clearHttpAuthUsernamePassword();
        webDb.clearFormData();
        //腾讯X5 WebView网页密码清理
        com.tencent.smtt.sdk.WebViewDatabase webDbt = com.tencent.smtt.sdk.WebViewDatabase.getInstance(mContext);
        // Each X5 call has its own try, so one failing call does not stop the next; failures are
        // dropped without notice.
        try {
            webDbt.clearUsernamePassword();
        } catch (Exception e) {
        }
        try {
            webDbt.clearHttpAuthUsernamePassword();
        } catch (Exception e) {
        }
        
        try {
            webDbt.clearFormData();
        } catch (Exception e) {
        }
    }

    /**
     * 清除网页历史记录
     */
    private void clearHistory() {
        HistoryControl hisControl = new HistoryControl(mContext);
        hisControl.clearHistory();
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        // Favicons are removed here; clearing the page caches is left to the receivers of the
        // broadcast.
        WebIconDatabase.getInstance().removeAllIcons();
        mContext.sendBroadcast(new Intent("com.garralia.txtw.clear_webview_cache"));
    }

    /**
     * 清除cookie信息
     */
    private void clearCookie() {
        // The X5 engine and the system WebView keep separate cookie stores, so both are emptied.
        CookieManager cm = CookieManager.getInstance();
        cm.removeAllCookie();

        android.webkit.CookieManager cma = android.webkit.CookieManager.getInstance();
        cma.removeAllCookie();
    }

    public void needShowPreference(Preference pref) {
        // The preference is disabled while the named package is installed and enabled otherwise.
        boolean isInstall = ApplicationManageUtil.checkIsIntalledByPkgName(mContext, "com.green.txtx");
        pref.setEnabled(!isInstall);
    }

    public void reset() {
        // Clears the default shared preferences, then reloads defaults from app_preferences with
        // readAgain set to true, so they are written even though defaults were applied before.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().clear().commit();
        PreferenceManager.setDefaultValues(mContext, R.xml.app_preferences, true);
        // The mode flags and confirmations are then set explicitly, and each mode change is
        // broadcast so open screens apply it before this activity finishes.
        AppPreference.setClearBrowser(mContext, true);
        AppPreference.setNightMode(mContext, false);
        AppPreference.setReadMode(mContext, false);
        AppPreference.setNoTraceMode(mContext, false);
        AppPreference.setNoImageMode(mContext, false);
        AppPreference.setFullScreenMode(mContext, false);
        AppPreference.setQuitAppConfirm(mContext, true);
        sendBroadcast("com.garralia.txtw.theme_change");
        sendBroadcast("com.garralia.txtw.read_mode_change");
        sendBroadcast("com.garralia.txtw.no_trace_mode_change");
        sendBroadcast("com.garralia.txtw.no_image_mode_change");
        sendBroadcast("com.garralia.txtw.full_screen_mode_change");
        ((Activity)mContext).finish();
    }
    
    private void sendBroadcast(String action) {
        ((Activity)mContext).sendBroadcast(new Intent(action));
    }

    public boolean hasSetDefaultBrowser() {
        PackageManager pm = mContext.getPackageManager();
        Intent checkIntent = new Intent(Intent.ACTION_VIEW);
        checkIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        checkIntent.addCategory(Intent.CATEGORY_DEFAULT);
        checkIntent.setData(Uri.parse(mContext.getString(R.string.home_website)));
        // Resolves a VIEW link to the home website the way the system picks a default handler.
        // When no default has been chosen, the resolver in package android comes back, so the
        // method returns true only when this app itself is the preferred handler.
        ResolveInfo info = pm.resolveActivity(checkIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (!info.activityInfo.packageName.equals("android") 
                && info.activityInfo.packageName.equals(mContext.getPackageName())) {
            return true;
        }
        return false;
    }
    
    public void clearDefaultBrowser() {
        PackageManager pm = mContext.getPackageManager();
        // Drops any default-handler choice held by this app's package.
        pm.clearPackagePreferredActivities(mContext.getPackageName());
    }
    
    public Intent startSetDefaultBrowser() {
        
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(mContext.getString(R.string.home_website)));
        // Targets the system resolver activity directly so the user picks a handler for the link;
        // the caller has to start the returned intent.
        intent.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
        return intent;
    }
    
    public void intelligentPreload() {
        // The preloading itself is done by whatever receives this broadcast.
        Intent intent = new Intent("com.garralia.txtw.preload");
        mContext.sendBroadcast(intent);
    }

    public void checkUpdate() {
        // Each call builds a new VersionControl and passes it this context.
        VersionControl versionControl = new VersionControl();
        versionControl.checkUpdate(mContext);
    }
    
}
