/*
 * Drives MainEditActivity, the address editor, through one test of three visits in order: picking
 * a bookmark suggestion, submitting a typed address, and reopening with that address. The visits
 * share the bookmark and history databases, so the third depends on the history the second one
 * wrote. tearDown resets the BookmarkController singleton and empties the history so the next test
 * starts clean.
 */
package com.garralia.txtw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.control.BookmarkController;
import com.garralia.txtw.dao.SearchWebSiteHistoryDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The address editor: bookmark suggestions, a typed address and its history, an unchanged address. */
@RunWith(RobolectricTestRunner.class)
public class MainEditActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        BookmarkController.onDestroy();
        new SearchWebSiteHistoryDao(app).deleteAllEntitys(); // the database outlives each test
    }

    /**
     * The address passed in the url extra is the one the screen starts with; with null the extra
     * is left out. The screen is made visible as well as set up, so its views sit in a shown
     * window as on a device.
     */
    private MainEditActivity open(String url) {
        Intent intent = new Intent(app, MainEditActivity.class);
        if (url != null) intent.putExtra("url", url);
        return Robolectric.buildActivity(MainEditActivity.class, intent).setup().visible().get();
    }

    private static int shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    /**
     * Checks that the screen closed with RESULT_OK and handed back the address in the url extra.
     */
    private static void returned(Activity screen, String url) {
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(url, shadowOf(screen).getResultIntent().getStringExtra("url"));
    }

    @Test
    public void suggestsABookmarkReturnsATypedAddressThenListsItAndCancelsTheUnchangedOne() throws Exception {
        BookmarkController control = BookmarkController.getInstance(app);
        control.clearUp();
        // clearUp empties the bookmark store first, so this bookmark is the only possible
        // suggestion.
        control.addBookmark("Example site", "http://site.test/", true, false, false, BookmarkController.DEFAULT_FOLDER, null);

        MainEditActivity edit = open(null);
        assertEquals(View.VISIBLE, shown(edit, R.id.btn_select_cancel));
        assertEquals(View.GONE, shown(edit, R.id.btn_go_go));
        assertEquals(View.GONE, shown(edit, R.id.img_clear_input));
        AutoCompleteTextView box = (AutoCompleteTextView) edit.findViewById(R.id.UrlText);
        box.requestFocus();
        // Typing swaps the cancel button for go and shows the clear icon.
        box.setText("Example");
        assertEquals(View.VISIBLE, shown(edit, R.id.btn_go_go));
        assertEquals(View.GONE, shown(edit, R.id.btn_select_cancel));
        assertEquals(View.VISIBLE, shown(edit, R.id.img_clear_input));
        // AutoCompleteTextView filters off the main thread, so the test waits for the popup before
        // counting; only the bookmark matching the typed text is offered.
        Pages.until(box::isPopupShowing);
        assertEquals(1, box.getAdapter().getCount());
        box.setListSelection(0);
        // Completing with the suggestion returns its URL, not its title.
        box.performCompletion();
        returned(edit, "http://site.test/");

        edit = open(null);
        ((TextView) edit.findViewById(R.id.UrlText)).setText("http://typed.test/");
        edit.findViewById(R.id.btn_go_go).performClick();
        returned(edit, "http://typed.test/");

        // The address submitted in the previous visit is now in the search history, so reopening
        // with it shows the history list.
        edit = open("http://typed.test/");
        box = (AutoCompleteTextView) edit.findViewById(R.id.UrlText);
        assertEquals("http://typed.test/", box.getText().toString());
        // The whole address starts out selected, so typing replaces it.
        assertEquals(0, box.getSelectionStart());
        assertEquals(box.length(), box.getSelectionEnd());
        ListView history = (ListView) edit.findViewById(R.id.search_sites_history_listview);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(2, history.getAdapter().getCount()); // the address and the clear row
        assertEquals("http://typed.test/",
                ((TextView) history.getChildAt(0).findViewById(R.id.tv_history_name)).getText().toString());
        // Going with the address unchanged closes with RESULT_CANCELED instead of handing the
        // address back.
        edit.findViewById(R.id.btn_go_go).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
    }
}
