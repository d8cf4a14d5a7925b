/*
 * Robolectric tests drive HomeActivity through the Pages helper against a BackendServer that up
 * starts before each test and down stops after it. They check back, forward, the menu reload and
 * the history rows, including that no-trace mode records nothing. They check that a failed load is
 * stored with a not-found title under its own address. They also check that JavaScript alert and
 * confirm dialogs answer their JsResult, and that long-press menus on links and images open a
 * background tab, copy the link or record an image download.
 */
package com.garralia.txtw.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.PopupMenu;

import com.garralia.txtw.R;
import com.garralia.txtw.control.WebViewTagManager;
import com.garralia.txtw.dao.HistoryDao;
import com.garralia.txtw.entity.HistoryEntity;
import com.garralia.txtw.util.AppPreference;
import com.melsarel.base.dao.DownloadDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * Shared between up and down, so every test runs against a fresh backend that is always
     * stopped afterwards.
     */
    private BackendServer backend;

    @Before
    public void up() throws Exception {
        backend = Pages.backend();
    }

    @After
    public void down() throws Exception {
        Pages.stop(backend);
    }

    /**
     * Reads every stored history row and keeps only the URLs, so callers can test membership
     * without caring about order, titles or duplicates.
     */
    private static List<String> history(Context c) {
        List<String> urls = new ArrayList<String>();
        for (HistoryEntity e : new HistoryDao(c).findAll()) urls.add(e.getUrl());
        return urls;
    }

    @Test
    public void backForwardRefreshAndHistoryUnlessNoTrace() throws Exception {
        HomeActivity home = Pages.home();
        String a = Pages.visit(home, "www.a.test");
        String b = Pages.visit(home, "www.b.test");
        WebView web = Pages.web(home);
        // containsAll tolerates extra rows left by Pages.home or earlier visits; it only requires
        // both visited addresses to be present.
        assertTrue(history(home).containsAll(java.util.Arrays.asList(a, b)));

        // Back must land on a and forward must return to b, so the two visits form one back stack
        // in the same web view.
        home.findViewById(R.id.action_banner_back).performClick();
        assertEquals(a, web.getOriginalUrl());
        home.findViewById(R.id.action_banner_forward).performClick();
        assertEquals(b, web.getOriginalUrl());

        // The menu is a popup window, and settle lets it show before its grid is looked up; the
        // grid item at position 3 is expected to reload the current page, b.
        home.findViewById(R.id.menu).performClick();
        Pages.settle();
        AdapterView<?> grid = (AdapterView<?>) shadowOf(home.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.menu_grid);
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        assertEquals(b, shadowOf(web).getLastLoadedUrl());

        // With no-trace on, the visit to c must leave no history row; the preference is switched
        // off again at the end of the test.
        AppPreference.setNoTraceMode(home, true);
        String c = Pages.visit(home, "www.c.test");
        assertFalse(history(home).contains(c));
        AppPreference.setNoTraceMode(home, false);
    }

    @Test
    public void failedLoadIsRecordedUnderItsOwnAddress() throws Exception {
        HomeActivity home = Pages.home();
        // Each page gets a title through the chrome client before Pages.load finishes it, so its
        // history row carries "one" or "two" as the title.
        for (String page : new String[]{"one", "two"}) {
            Pages.search(home, "www.a.test/" + page + ".html");
            shadowOf(Pages.web(home)).getWebChromeClient().onReceivedTitle(Pages.web(home), page);
            Pages.load(Pages.web(home));
        }
        Pages.search(home, "www.a.test/missing.html");
        WebView web = Pages.web(home);
        String missing = shadowOf(web).getLastLoadedUrl();
        // The failure is replayed in the order WebView reports it: started, error -2 with a
        // name-not-resolved message, then finished.
        shadowOf(web).getWebViewClient().onPageStarted(web, missing, null);
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", missing);
        shadowOf(web).getWebViewClient().onPageFinished(web, missing);
        // History is polled rather than read at once, because the row for the failed address may
        // be written after the callbacks return.
        Pages.until(() -> history(home).contains(missing));
        Pages.settle();

        List<String> rows = new ArrayList<String>();
        // Title and URL are joined as "title|url" so each assertion checks both together; the row
        // list is printed if one fails.
        for (HistoryEntity e : new HistoryDao(home).findAll()) rows.add(e.getTitle() + "|" + e.getUrl());
        assertTrue(rows.toString(), rows.contains("two|http://www.a.test/two.html"));
        // The failed page must get the website_not_found1 title under its own address, not the
        // title of the page shown before it.
        assertTrue(rows.toString(), rows.contains(home.getString(R.string.website_not_found1) + "|" + missing));
    }

    @Test
    public void jsAlertAndConfirmAnswerThePage() throws Exception {
        HomeActivity home = Pages.home();
        Pages.visit(home, "www.a.test");
        WebView web = Pages.web(home);
        // Both results use a no-op listener, so the test can read afterwards whether each was
        // confirmed or cancelled.
        JsResult alerted = new JsResult(r -> { }), confirmed = new JsResult(r -> { });

        // The alert shows the page's message, and its positive button must confirm the result; the
        // confirm dialog's negative button must cancel its result.
        shadowOf(web).getWebChromeClient().onJsAlert(web, "http://www.a.test", "Hi", alerted);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hi", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(web).getWebChromeClient().onJsConfirm(web, "http://www.a.test", "Sure?", confirmed);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Pages.settle();
        assertTrue(alerted.getResult());
        assertTrue(shadowOf(confirmed).wasCancelled());
    }

    @Test
    public void longPressMenusOpenInBackgroundCopyAndSaveImage() throws Exception {
        HomeActivity home = Pages.home();
        Pages.visit(home, "www.a.test");
        WebView web = Pages.web(home);
        // The shown tab is remembered so the test can prove that opening in the background leaves
        // it in front.
        Object shown = WebViewTagManager.getInstance().getDisplayTag();

        // Open-in-background on a link raises the tab count from 1 to 2; until waits for the count
        // because the new tab may be added after the click returns.
        menu(web, ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://link.test/"), R.id.open_background);
        Pages.until(() -> WebViewTagManager.getInstance().getWebTagCount() == 2);
        assertEquals(2, WebViewTagManager.getInstance().getWebTagCount());
        assertSame(shown, WebViewTagManager.getInstance().getDisplayTag());

        // Copy-address must put the exact link text on the clipboard as its first item.
        menu(web, ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://link.test/c"), R.id.copy_address);
        ClipboardManager clip = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://link.test/c", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // Save-image must create a download record keyed by the image URL; settle lets the queued
        // work run before the lookup.
        menu(web, ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "http://img.test/p.jpg"), R.id.save_image);
        Pages.settle();
        assertNotNull(new DownloadDao(home).getDownloadEntityByUrl("http://img.test/p.jpg"));
    }

    /**
     * Sets the hit result that the long-click listener reads, fires the long click, then calls the
     * latest popup's item listener with the item found by id. The popup is dismissed afterwards so
     * it does not stay open into the next call.
     */
    private static void menu(WebView web, WebView.HitTestResult hit, int item) {
        shadowOf(web).setHitTestResult(hit);
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        popup.dismiss();
    }
}
