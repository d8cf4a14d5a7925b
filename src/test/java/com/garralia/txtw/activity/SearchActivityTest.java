package com.garralia.txtw.activity;

import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.control.WebViewTagManager;
import com.garralia.txtw.util.AppPreference;

import org.junit.After;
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
        assertTrue(Pages.loaded(home), Pages.loaded(home).startsWith("https://wap.baidu.com/s?word=hello"));

        SearchActivity search = Pages.openSearch(home);
        AutoCompleteTextView input = (AutoCompleteTextView) search.findViewById(R.id.input);
        input.setText("he");
        Pages.settle();
        assertEquals("hello", input.getAdapter().getItem(0).toString());
        assertTrue(search.findViewById(R.id.clear_keyword_history).isShown());

        AppPreference.setSearchEngine(home, 2);
        Pages.search(home, "world");
        assertEquals("http://cn.bing.com/search?q=world", Pages.loaded(home));
    }

    @Test
    public void addressesLoadAndAPrefixOffersTheVisitedPage() throws Exception {
        HomeActivity home = Pages.home();
        Pages.submit(home, Pages.openSearch(home), "");
        assertEquals(0, WebViewTagManager.getInstance().getWebTagCount());

        assertEquals("http://www.example.com", Pages.visit(home, "www.example.com"));
        Pages.search(home, "http://example.org/a");
        assertEquals("http://example.org/a", Pages.loaded(home));

        SearchActivity search = Pages.openSearch(home);
        ((TextView) search.findViewById(R.id.input)).setText("www.exa");
        Pages.settle();
        ListView list = (ListView) search.findViewById(R.id.url_match_lv);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("http://www.example.com",
                ((TextView) list.getChildAt(0).findViewById(R.id.match_url)).getText().toString());
    }
}
