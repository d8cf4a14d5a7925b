/*
 * Drives the search screen end to end through Pages. Each test opens the home screen, reaches the
 * search screen by tapping its bar, and hands the search screen's result back to the home screen
 * as the system would. A backend replacement is started before each test. Pages.stop also clears
 * history and remembered keywords, so each test begins with no suggestions. Assertions read the
 * address the shown tab's WebView was last asked to load, or the suggestion lists under the input.
 */
package com.garralia.txtw.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.control.WebViewTagManager;
import com.garralia.txtw.dao.SearchKeywordDao;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private BackendServer backend;

    @Before
    public void up() throws Exception {
        backend = Pages.backend();
    }

    @After
    public void down() throws Exception {
        Pages.stop(backend);
    }

    @Test
    public void keywordSearchesTheChosenEngineAndIsRemembered() throws Exception {
        HomeActivity home = Pages.home();
        Pages.search(home, "hello");
        // Only the prefix is checked, so anything after the keyword in the address does not fail
        // the test; the loaded address is the failure message.
        assertTrue(Pages.loaded(home), Pages.loaded(home).startsWith("https://wap.baidu.com/s?word=hello"));

        SearchActivity search = Pages.openSearch(home);
        AutoCompleteTextView input = (AutoCompleteTextView) search.findViewById(R.id.input);
        input.setText("he");
        Pages.settle();
        // Typing a prefix of the remembered keyword ("he" of "hello") makes it the adapter's first
        // suggestion; settle lets the filtering run first.
        assertEquals("hello", input.getAdapter().getItem(0).toString());
        assertTrue(search.findViewById(R.id.clear_keyword_history).isShown());

        search.findViewById(R.id.search_type).performClick(); // the engine picker
        // Clicks the view with id 2 in the engine picker dialog; the next search then goes to the
        // bing address checked below.
        ShadowDialog.getLatestDialog().findViewById(2).performClick();
        Pages.submit(home, search, "world");
        assertEquals("http://cn.bing.com/search?q=world", Pages.loaded(home));
    }

    @Test
    public void addressesLoadAndAPrefixOffersTheVisitedPage() throws Exception {
        HomeActivity home = Pages.home();
        // An empty submit opens no tab, so the tag count stays 0.
        Pages.submit(home, Pages.openSearch(home), "");
        assertEquals(0, WebViewTagManager.getInstance().getWebTagCount());

        assertEquals("http://www.example.com", Pages.visit(home, "www.example.com"));
        Pages.search(home, "http://example.org/a");
        assertEquals("http://example.org/a", Pages.loaded(home));

        SearchActivity search = Pages.openSearch(home);
        ((TextView) search.findViewById(R.id.input)).setText("www.exa");
        Pages.settle();
        ListView list = (ListView) search.findViewById(R.id.url_match_lv);
        // ListView rows exist only after layout, so the list is measured and laid out at a fixed
        // 480x800 before its first child is read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("http://www.example.com",
                ((TextView) list.getChildAt(0).findViewById(R.id.match_url)).getText().toString());
    }

    @Test
    public void oneEnterSearchesOnce() throws Exception {
        HomeActivity home = Pages.home();
        SearchActivity search = Pages.openSearch(home);
        TextView input = (TextView) search.findViewById(R.id.input);
        input.setText("hello");
        // Both a down and an up of Enter are sent; the keyword count of 1 shows only one of them
        // submitted the search.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(1, new SearchKeywordDao(search).findAll().size());
        // The result is handed back by hand, as Pages.submit does, so the home screen loads the
        // search.
        home.onActivityResult(HomeActivity.MSG_CODE_SEARCH, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        Pages.settle();
        assertTrue(Pages.loaded(home), Pages.loaded(home).startsWith("https://wap.baidu.com/s?word=hello"));
    }

    @Test
    public void bracketTypedAfterAVisitStillOffersThePage() throws Exception {
        HomeActivity home = Pages.home();
        assertEquals("http://www.example.com", Pages.visit(home, "www.example.com"));
        SearchActivity search = Pages.openSearch(home);
        ((TextView) search.findViewById(R.id.input)).setText("a[");
        Pages.settle();
        assertEquals("http://www.example.com", firstMatch(search));
    }

    /** The address on the first history row under the header rows, or null when no row shows. */
    private static String firstMatch(SearchActivity search) {
        ListView list = (ListView) search.findViewById(R.id.url_match_lv);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Header rows come first among the children, so the first history row sits at index
        // getHeaderViewsCount(); getChildAt gives null when nothing is laid out there.
        View row = list.getChildAt(list.getHeaderViewsCount());
        return row == null ? null : ((TextView) row.findViewById(R.id.match_url)).getText().toString();
    }
}
