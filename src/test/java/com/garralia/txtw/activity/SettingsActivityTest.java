/*
 * Exercises the settings screens. Picks in the general screen's choice dialogs are checked in
 * AppPreference and, for some rows, in the broadcasts they send. A clearing dialog is checked to
 * hide history, and a reset to restore defaults and finish the screen. Other tests walk the
 * download location picker into a file browser and check that a font size choice reaches an open
 * page's WebView.
 */
package com.garralia.txtw.activity;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.control.WebViewTagManager;
import com.garralia.txtw.dao.HistoryDao;
import com.garralia.txtw.entity.HistoryEntity;
import com.garralia.txtw.util.AppPreference;
import com.seldavex.filebrowserview.lib.View.FileBrowserView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings rows open their screens; the general screen's choices are stored and announced. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The general settings screen under test; tapPref and pick read it, so each test assigns it
     * before calling them.
     */
    private AppSettingsActivity general;

    @After
    public void tearDown() {
        // The tab manager is reached through a static getInstance and outlives the activity, so
        // one left by a HomeActivity is dropped before the next test.
        if (WebViewTagManager.getInstance() != null) WebViewTagManager.getInstance().destory();
    }

    /**
     * Taps the preference row at position and returns the choice list inside the dialog it opens;
     * idling the main looper first lets that dialog show.
     */
    private AbsListView tapPref(int position) {
        ListView prefs = general.getListView();
        prefs.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
        return (AbsListView) ShadowDialog.getLatestDialog().findViewById(R.id.app_settings_dialog_list);
    }

    /**
     * Taps choice in the row's dialog and returns the actions of all broadcasts recorded so far;
     * clearing them afterwards means the next call sees only its own.
     */
    private List<String> pick(int position, int choice) {
        AbsListView list = tapPref(position);
        list.performItemClick(null, choice, choice);
        ShadowLooper.idleMainLooper();
        List<String> sent = new ArrayList<String>();
        for (Intent i : shadowOf(general.getApplication()).getBroadcastIntents()) {
            sent.add(i.getAction());
        }
        shadowOf(general.getApplication()).clearBroadcastIntents();
        return sent;
    }

    @Test
    public void generalSettingsAreStoredAnnouncedClearedAndReset() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        while (shadowOf(settings).getNextStartedActivity() != null) ; // permission request
        settings.findViewById(R.id.rlGeneral).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(AppSettingsActivity.class.getName(), open.getComponent().getClassName());
        general = Robolectric.buildActivity(AppSettingsActivity.class, open).setup().get();
        // Choice 3 of the first row stores font size 20 and broadcasts the font change.
        assertTrue(pick(0, 3).contains("com.garralia.txtw.font_size_change"));
        assertEquals(20, AppPreference.getFontSize(general));
        assertTrue(pick(1, 0).contains("com.garralia.txtw.link_open_way_change"));
        assertEquals(0, AppPreference.getLinkOpenWay(general));
        // Search engine, dictionary and user agent picks are checked only as stored values.
        pick(2, 2);
        assertEquals(2, AppPreference.getSearchEngine(general));
        pick(3, 1);
        assertEquals(1, AppPreference.getDefaultDictionary(general));
        pick(4, 1);
        assertEquals(1, AppPreference.getUserAgent(general));
        // The user agent row's summary follows the stored choice 1.
        assertEquals("Computer", general.findPreference("pref_key_user_agent").getSummary());

        HistoryEntity h = new HistoryEntity();
        h.setUrl("http://example.com/");
        h.setTitle("Example");
        new HistoryDao(general).save(h);
        // The row must be visible (isDeleted=0) before clearing, so the false below shows the
        // clear hid it.
        assertTrue(new HistoryDao(general).isExist("URL=? and isDeleted=0", "http://example.com/"));
        AbsListView grid = tapPref(6);
        grid.performItemClick(grid.getChildAt(1), 1, 1); // untick the cache: WebIconDatabase needs a real WebView
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new HistoryDao(general).isExist("URL=? and isDeleted=0", "http://example.com/"));
        assertEquals(general.getString(R.string.clear_success), ShadowToast.getTextOfLatestToast());

        // Row 7 resets to defaults: font 16, link open way 1, user agent 0, and the screen
        // finishes.
        tapPref(7);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertEquals(16, AppPreference.getFontSize(general));
        assertEquals(1, AppPreference.getLinkOpenWay(general));
        assertEquals(0, AppPreference.getUserAgent(general));
        assertTrue(general.isFinishing());
        // A screen built after the reset still lists all 8 rows.
        general = Robolectric.buildActivity(AppSettingsActivity.class).setup().get(); // opens again after the reset
        assertEquals(8, general.getListView().getCount());
    }

    @Test
    public void downloadFolderIsPickedOnThePhoneStorage() {
        File phone = Environment.getExternalStorageDirectory(); // a device's own storage, with its folders
        // The browser lists Download at row 0, so the tap on row 1 below picks Movies.
        new File(phone, "Download").mkdirs();
        new File(phone, "Movies").mkdirs();
        general = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        general.getListView().performItemClick(null, 5, 5);
        Intent change = shadowOf(general).getNextStartedActivity();
        ChangeDownloadLocationActivity where = Robolectric.buildActivity(ChangeDownloadLocationActivity.class, change).setup().get();
        ListView rows = (ListView) where.findViewById(R.id.change_download_location_list);
        rows.performItemClick(rows.getChildAt(0), 0, 0); // Phone
        Intent browse = shadowOf(where).getNextStartedActivityForResult().intent;
        LocalFileBrowserActivity browser = Robolectric.buildActivity(LocalFileBrowserActivity.class, browse).setup().get();
        ListView folders = (ListView) ((FileBrowserView) browser.findViewById(R.id.file_browser_view)).getAbsListView();
        assertEquals("Download", ((TextView) folders.getChildAt(0).findViewById(R.id.bookmark_folder_title)).getText().toString());
        folders.performItemClick(folders.getChildAt(1), 1, 1);
        browser.findViewById(R.id.save).performClick();
        // The browser's result is fed to the location screen by hand, as the system would; the
        // stored folder then ends with a separator.
        shadowOf(where).receiveResult(browse, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        assertEquals(new File(phone, "Movies").getPath() + File.separator, AppPreference.getDownloadFolder(where));
    }

    @Test
    public void fontSizeReachesAnOpenPage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Loading a page creates the tab's WebView under web_view_lay, where the search below
        // finds it.
        WebViewTagManager.getInstance().loadUrl("http://example.com/p", false);
        WebView web = find(home.findViewById(R.id.web_view_lay));
        assertEquals(WebSettings.TextSize.NORMAL, web.getSettings().getTextSize());
        general = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        pick(0, 0); // Small
        // Choice 0 sets SMALLER on the WebView that was already open, so the setting reaches
        // existing pages.
        assertEquals(WebSettings.TextSize.SMALLER, web.getSettings().getTextSize());
    }

    /**
     * Depth-first search returning the first WebView under v, or null; unlike Pages.web it does
     * not look for the visible tab.
     */
    private static WebView find(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = find(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }
}
