/*
 * Checks the home-bookmark screens against a local backend. The hot-site list on the add screen is
 * read first. The classification tab is then opened and the first grid cell is clicked, and the
 * category screen it starts is read too. rows waits for the list to fill and returns each row as
 * "title|address", asserting along the way that each text view has room for a line.
 */
package com.garralia.txtw.activity;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.txtw.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home bookmarks (B): the hot-site list and a category opened from the grid, from the backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real font metrics: a row must leave its texts the height of a line
public class AddHomeBookmarkActivityTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Pages.backend();
    }

    @After
    public void tearDown() throws Exception {
        Pages.stop(backend);
    }

    /** The rows shown, as "title|address"; each row leaves its texts the height of a line. */
    private static List<String> rows(ListView list) throws Exception {
        // Settles up to 100 times until the first row has a title view; a list holding only its
        // footer keeps it waiting.
        for (int i = 0; i < 100 && (list.getChildCount() == 0 || list.getChildAt(0).findViewById(R.id.title) == null); i++) {
            Pages.settle();
        }
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title);
            TextView url = (TextView) list.getChildAt(i).findViewById(R.id.url);
            if (title == null) continue; // the list's footer
            // Fails the test if a row's title or address view lacks the height of a line.
            assertTrue(Pages.showsLine(title) && Pages.showsLine(url));
            shown.add(title.getText() + "|" + url.getText());
        }
        return shown;
    }

    /**
     * Depth-first search of the view tree that returns the first GridView found, or null if there
     * is none.
     */
    private static GridView grid(android.view.View v) {
        if (v instanceof GridView) return (GridView) v;
        // The instanceof check in the loop condition makes a leaf view end the loop at once.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            GridView g = grid(((android.view.ViewGroup) v).getChildAt(i));
            if (g != null) return g;
        }
        return null;
    }

    @Test
    public void hotSitesAndACategoryListTheirSites() throws Exception {
        AddHomeBookmarkActivity add = Robolectric.buildActivity(AddHomeBookmarkActivity.class).setup().get();
        List<String> hot = rows((ListView) add.findViewById(R.id.page_list_view));
        // Only the first hot-site row is checked.
        assertEquals("百度|https://www.baidu.com", hot.get(0));

        add.findViewById(R.id.classification).performClick();
        // Lets the tab switch build the pager's grid before it is searched.
        Pages.settle();
        GridView grid = grid(add.findViewById(R.id.view_pager));
        grid.performItemClick(grid.getChildAt(0), 0, 0); // News
        // The category screen is built from the intent the grid click started, so it gets the same
        // extras.
        Intent open = shadowOf(add).getNextStartedActivity();
        HomeBookmarkCatalogActivity news = Robolectric.buildActivity(HomeBookmarkCatalogActivity.class, open).setup().get();
        // The category list must hold exactly these two rows, in this order.
        assertEquals(Arrays.asList("新浪新闻|https://news.sina.com.cn", "腾讯新闻|https://news.qq.com"),
                rows((ListView) news.findViewById(R.id.page_list_view)));
    }
}
