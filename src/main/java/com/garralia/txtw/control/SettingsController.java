/*
 * Backs the settings screen: it shows current values in list preference summaries, parses font
 * size tables, clears chosen kinds of browsing data, resets preferences, and queries or clears the
 * default-browser choice. Clearing is driven by a boolean array indexed by the CLEAR_* constants.
 * getClearBrowserPreference can pre-fill that array, and clearData then applies it. Several
 * actions are handed to AppPreference or to broadcasts that are received elsewhere.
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

import com.garralia.txtw.R;
import com.garralia.txtw.dao.SearchKeywordDao;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.ToastUtil;
import com.garralia.txtw.util.view.CustomListPreference;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebViewDatabase;
import com.melsarel.base.utils.SharedPreferenceUtil;
import com.melsarel.base.utils.application.ApplicationManageUtil;

public class SettingsController {
    /**
     * Minimum length that clearData accepts; it matches the six CLEAR_* indices 0 to 5.
     */
    public final int CLEAR_CONTENT_PART = 6;

    private final int CLEAR_HISTORY = 0;
    String TAG = "Preference";

    private final int CLEAR_CACHE = 1;
    private final int CLEAR_COOKIE = 2;
    private final int CLEAR_FORM = 3;
    private final int CLEAR_INPUT = 4;
    private final int CLEAR_GEOLOCATION = 5;

    private Context mContext;


    public SettingsController(Context context) {
        mContext = context;
    }

    /**
     * Maps each known preference key to its stored value and any other key to 0, then shows the
     * matching entry as the summary.
     */
    public void modifySummary(CustomListPreference pref, String key) {
        Object value = key.equals("pref_key_font_size") ? AppPreference.getFontSize(mContext)
                : key.equals("pref_key_link_open_way") ? AppPreference.getLinkOpenWay(mContext)
                : key.equals("pref_key_search_engine") ? AppPreference.getSearchEngine(mContext)
                : key.equals("pref_key_default_dictionary") ? AppPreference.getDefaultDictionary(mContext)
                : key.equals("pref_key_user_agent") ? AppPreference.getUserAgent(mContext) : 0;
        changeSumary(pref, String.valueOf(value));

    }

    /**
     * Finds the entry whose value string equals value and shows its label. With no match it falls
     * back to index 1, so the list needs at least two entries. For example, value "2" with entry
     * values 0, 1 and 2 shows entries[2].
     */
    private void changeSumary(CustomListPreference pref, String value) {
        CharSequence[] entryValues = pref.getEntryValues();
        CharSequence[] entrys = pref.getEntries();
        int position = 1;
        for (int i = 0; i < entryValues.length; i++) {
            if (value.equals(entryValues[i])) {
                position = i;
                break;
            }
        }
        pref.setSummary(entrys[position]);

    }

    /**
     * Returns the index of the size string in the table, or 1 when it is not there.
     */
    public int getDefaultFont(String size, CharSequence[] defaultFontSize) {

        for (int i = 0; i < defaultFontSize.length; i++) {
            if (defaultFontSize[i].equals(size))
                return i;
        }
        return 1;
    }

    /**
     * Parses each entry as a float and keeps the order; a non-numeric entry throws
     * NumberFormatException.
     */
    public float[] getFontSize(CharSequence[] defaultFontSize) {
        if (defaultFontSize == null)
            return null;
        float[] f = new float[defaultFontSize.length];
        for (int i = 0; i < defaultFontSize.length; i++) {
            f[i] = Float.valueOf(defaultFontSize[i].toString());
        }
        return f;
    }

    /**
     * When the stored flag is true, which is also its default, every slot is set true. When it is
     * false, the caller's values stay as they are.
     */
    public void getClearBrowserPreference(boolean[] data) {
        boolean b = SharedPreferenceUtil.getBoolean(mContext, "pref_key_clear_browser_data", true);
        if (b) {
            for (int i = 0; i < data.length; i++) {
                data[i] = true;
            }
        }

    }

    /**
     * Each set flag runs its own step in index order. Afterwards the flash tip setting is reset
     * and a success toast is shown, even when nothing was selected. Fewer than six flags throws
     * IllegalArgumentException.
     */
    public void clearData(boolean[] clearData) {
        if (clearData.length < CLEAR_CONTENT_PART)
            throw new IllegalArgumentException("Error Selection");
        if (clearData[CLEAR_HISTORY]) {
            clearHistory();
        }
        if (clearData[CLEAR_CACHE]) {
            clearCache();
        }
        if (clearData[CLEAR_COOKIE]) {
            clearCookie();
        }
        if (clearData[CLEAR_FORM]) {
            clearPasswordForm();
        }
        if (clearData[CLEAR_INPUT]) {
            clearInputRecord();
        }
        if (clearData[CLEAR_GEOLOCATION]) {
            clearLocationInfo();
        }
        AppPreference.setNeverTipWhenGetFlashWebSite(mContext, false);
        ToastUtil.make(mContext, R.string.clear_success);
    }

    private void clearLocationInfo() {
    }

    private void clearInputRecord() {
        new SearchKeywordDao(mContext).clear();
    }

    /**
     * Clears the platform database first and then the SDK one; the first exception skips the
     * remaining calls.
     */
    private void clearPasswordForm() {
        WebViewDatabase tencentDatabase = WebViewDatabase.getInstance(mContext);
        android.webkit.WebViewDatabase systemDatabase = android.webkit.WebViewDatabase.getInstance(mContext);
        try {
            systemDatabase.clearUsernamePassword();
            systemDatabase.clearHttpAuthUsernamePassword();
            systemDatabase.clearFormData();
            tencentDatabase.clearUsernamePassword();
            tencentDatabase.clearHttpAuthUsernamePassword();
            tencentDatabase.clearFormData();
        } catch (Exception e) {
            // 部分系统版本不支持清除，忽略
        }
    }

    private void clearHistory() {
        new HistoryController(mContext).clearHistory();
    }

    private void clearCache() {
        // Only favicons are removed here; clearing the page cache is left to whatever receives
        // this broadcast.
        WebIconDatabase.getInstance().removeAllIcons();
        mContext.sendBroadcast(new Intent("com.garralia.txtw.clear_webview_cache"));

    }

    private void clearCookie() {
        // Cookies are cleared in both the SDK cookie manager and the platform one.
        CookieManager.getInstance().removeAllCookie();
        android.webkit.CookieManager.getInstance().removeAllCookie();
    }



    /**
     * Disables the preference while the named package is installed.
     */
    public void needShowPreference(Preference preference) {
        preference.setEnabled(!ApplicationManageUtil.checkIsIntalledByPkgName(mContext,
                "com.green.txtx"));
    }


    /**
     * Wipes all default shared preferences and reloads defaults from app_preferences, even if they
     * were loaded before. It then sets the listed flags explicitly. The context must be an
     * Activity, because it is finished at the end.
     */
    public void reset() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().clear().commit();
        PreferenceManager.setDefaultValues(mContext, R.xml.app_preferences, true);
        AppPreference.setClearBrowser(mContext, true);
        AppPreference.setNightMode(mContext, false);
        AppPreference.setReadMode(mContext, false);
        AppPreference.setNoTraceMode(mContext, false);
        AppPreference.setNoImageMode(mContext, false);
        AppPreference.setFullScreenMode(mContext, false);
        AppPreference.setQuitAppConfirm(mContext, true);
        AppPreference.setNeedResendResetBroadcast(mContext, true);
        ((Activity) mContext).finish();
    }

    /**
     * Resolves a view intent for the home site URL. When the resolved package is the system
     * package "android", no default is set and the method returns false; otherwise it returns true
     * only if this app handles the intent.
     */
    public boolean hasSetDefaultBrowser() {
        PackageManager pm = mContext.getPackageManager();
        Intent webIntent = new Intent(Intent.ACTION_VIEW);
        webIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        webIntent.addCategory(Intent.CATEGORY_DEFAULT);
        webIntent.setData(Uri.parse(mContext.getString(R.string.home_website)));
        ResolveInfo ri = pm.resolveActivity(webIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (ri.activityInfo.packageName.equals("android"))
            return false;
        return ri.activityInfo.packageName.equals(mContext.getPackageName());
    }

    public void clearDefaultBrowser() {
        PackageManager pm = mContext.getPackageManager();
        // Drops any preferred activities registered for this app's package.
        pm.clearPackagePreferredActivities(mContext.getPackageName());
    }

    public Intent getDefaultBrowserIntent() {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.addCategory(Intent.CATEGORY_BROWSABLE);
        i.setData(Uri.parse(mContext.getString(R.string.home_website)));
        // Targets the system resolver activity so that the user is shown the chooser for the home
        // site URL.
        i.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
        return i;
    }

    public void intelligentPreload() {
        // Preloading is left to the receiver of this broadcast.
        mContext.sendBroadcast(new Intent("com.garralia.txtw.preload"));
    }

    public void checkUpdate() {
        new VersionController().checkUpdate(mContext, true);
    }



}
