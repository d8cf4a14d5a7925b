/*
 * Exercises the home screen's eight-cell menu popup: which screens each cell starts, how the page
 * cells act on an open page, the no-trace and night modes, and the share board. Helpers open the
 * menu, tap a cell and idle the main looper, and read the next started intent. Another helper
 * fakes a finished page load by calling the WebView's title and page-finished callbacks. The
 * @After tears down the WebViewTagManager singleton and ShareController so their state does not
 * leak between tests.
 */
package com.garralia.txtw.util.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.AddBookmarkActivity;
import com.garralia.txtw.activity.BookmarkHistoryActivity;
import com.garralia.txtw.activity.DownloadBoardActivity;
import com.garralia.txtw.activity.HomeActivity;
import com.garralia.txtw.activity.SettingsActivity;
import com.garralia.txtw.control.ShareController;
import com.garralia.txtw.control.WebViewTagManager;
import com.garralia.txtw.dao.HistoryDao;
import com.garralia.txtw.util.AppPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BrowserMenuTest {

    /**
     * JUnit creates a new test instance for each test, so each test starts with its own home
     * screen.
     */
    private HomeActivity home = start();

    private static HomeActivity start() {
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        while (shadowOf(a).getNextStartedActivity() != null) ; // permission request
        return a;
    }

    @After
    public void tearDown() {
        WebViewTagManager.getInstance().destory();
        ShareController.onDestroy();
    }

    private PopupWindow popup() {
        // The menu and the share board are both read as the latest popup window shown in the app.
        return shadowOf(home.getApplication()).getLatestPopupWindow();
    }

    private GridView openMenu() {
        home.findViewById(R.id.menu).performClick();
        // The click's work is posted, so the looper is idled before the popup is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(popup().isShowing());
        return (GridView) popup().getContentView().findViewById(R.id.menu_grid);
    }

    private void tap(GridView grid, int position) {
        // Passes the cell's view, with its position used as both position and id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    private Intent started() {
        return shadowOf(home).getNextStartedActivity();
    }

    private static WebView find(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        return null;
    }

    private void openPage(String url, String title) {
        WebViewTagManager.getInstance().loadUrl(url, false); // false: no site check
        WebView web = find(home.findViewById(R.id.web_view_lay));
        // Nothing really loads under Robolectric, so the WebView's callbacks are called here: the
        // title first, then page finished. The looper then advances 600 ms to run delayed tasks.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void menuButtonAndKeyOpenEightCells() {
        assertEquals(8, openMenu().getAdapter().getCount());
        home.findViewById(R.id.menu).performClick();
        // A second click on the menu button closes the open popup; the menu key opens it again.
        assertFalse(popup().isShowing());
        home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(popup().isShowing());
    }

    @Test
    public void homeCellsOpenTheirScreens() {
        tap(openMenu(), 0);
        assertEquals(BookmarkHistoryActivity.class.getName(), started().getComponent().getClassName());
        GridView grid = openMenu();
        tap(grid, 1);
        tap(grid, 3);
        // With no page open, cells 1 and 3 act on nothing: the popup stays open and no activity
        // starts.
        assertTrue(popup().isShowing());
        assertNull(started());
        tap(grid, 2);
        // Cell 2 on the same grid, still showing, starts the download board.
        assertEquals(DownloadBoardActivity.class.getName(), started().getComponent().getClassName());
        tap(openMenu(), 7);
        assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void pageCellsBookmarkAndRefreshIt() {
        openPage("http://example.com/p", "Page");
        tap(openMenu(), 1);
        Intent add = started();
        assertEquals(AddBookmarkActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("http://example.com/p", add.getStringExtra("url"));
        assertEquals("Page", add.getStringExtra("title"));
        // stop_loading is hidden after the faked finish; refreshing through cell 3 starts a load
        // and shows it again.
        assertEquals(View.GONE, home.findViewById(R.id.stop_loading).getVisibility());
        tap(openMenu(), 3);
        assertEquals(View.VISIBLE, home.findViewById(R.id.stop_loading).getVisibility());
    }

    @Test
    public void noTraceShowsTipAndKeepsPagesOutOfHistory() throws Exception {
        // Cell 5 toggles no-trace mode, which is stored in AppPreference and shown as a tip image
        // in the menu.
        tap(openMenu(), 5);
        assertTrue(AppPreference.getNoTraceMode(home));
        assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.no_trace_pic).getVisibility());
        openPage("http://example.com/secret", "Secret");
        // The sleeps leave time for any delayed history write, so the secret page's absence is not
        // just a write that has not happened yet.
        Thread.sleep(500);
        tap(openMenu(), 5);
        assertFalse(AppPreference.getNoTraceMode(home));
        openPage("http://example.com/open", "Open");
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        HistoryDao dao = new HistoryDao(home);
        // isExist takes a where clause and one argument. The page opened in no-trace mode must be
        // absent and the later one present.
        assertFalse(dao.isExist("URL=?", "http://example.com/secret"));
        assertTrue(dao.isExist("URL=?", "http://example.com/open"));
    }

    private int rootColor() {
        // The cast assumes root's background is a ColorDrawable and fails on any other drawable.
        return ((ColorDrawable) home.findViewById(R.id.root).getBackground()).getColor();
    }

    @Test
    public void nightModeThemesHomeThenOffersBrightness() {
        int day = rootColor();
        tap(openMenu(), 6);
        assertTrue(AppPreference.getNightMode(home));
        // Night mode paints root with color_14161a at once.
        assertEquals(home.getResources().getColor(R.color.color_14161a), rootColor());
        assertNull(ShadowDialog.getLatestDialog());
        // The brightness dialog appears only after a delay: none exists right after the tap, and
        // one is showing once the looper has advanced 1500 ms.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Dialog brightness = ShadowDialog.getLatestDialog();
        assertTrue(brightness.isShowing());
        assertTrue(brightness.findViewById(R.id.brightness_seekbar) != null);
        brightness.dismiss();
        GridView night = openMenu(); // on home, add bookmark (1) is greyed: dimmer than history (0)
        assertTrue(brightness(label(night, 1)) < brightness(label(night, 0)));
        tap(night, 6);
        assertFalse(AppPreference.getNightMode(home));
        // Turning night mode off restores the day colour read at the start.
        assertEquals(day, rootColor());
    }

    private static int label(GridView grid, int position) {
        return ((android.widget.TextView) grid.getChildAt(position).findViewById(R.id.menu_item_text)).getCurrentTextColor();
    }

    private static int brightness(int color) {
        // Sums the red, green and blue channels, so white gives 765 and black 0, and a lower sum
        // means a darker label.
        return android.graphics.Color.red(color) + android.graphics.Color.green(color) + android.graphics.Color.blue(color);
    }

    private GridView shareBoard() {
        tap(openMenu(), 4);
        // Cell 4 replaces the menu with the share board, found as the latest popup.
        return (GridView) popup().getContentView().findViewById(R.id.share_platform_grid);
    }

    private void install(String pkg) throws Exception {
        // Registers an activity in the package that answers ACTION_SEND with text/plain, so the
        // app finds that package as a share target.
        ComponentName send = new ComponentName(pkg, pkg + ".Send");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(send);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(send, filter);
    }

    @Test
    public void sharePageToInstalledAppsOrChooser() throws Exception {
        install("com.tencent.mm");
        install("com.qzone");
        openPage("http://example.com/p", "Page");
        GridView board = shareBoard();
        assertEquals(4, board.getAdapter().getCount()); // WeChat, Moments, QZone, more
        // The send intent is addressed to that cell's package and carries the page title as
        // subject and the page address in the text.
        tap(board, 2);
        Intent sent = started();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.qzone", sent.getPackage());
        assertEquals("Page", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://example.com/p"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // The last cell sends through a system chooser that wraps the same subject and text.
        tap(shareBoard(), 3);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Page", inner.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(inner.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://example.com/p"));
    }

    @Test
    public void homeSharesTheAppLink() {
        GridView board = shareBoard();
        // With no page open, the board holds a single cell, which shares the app's download link
        // through a chooser.
        assertEquals(1, board.getAdapter().getCount());
        tap(board, 0);
        Intent inner = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(inner.getStringExtra(Intent.EXTRA_TEXT).endsWith(home.getString(R.string.app_download_link)));
    }
}
