/*
 * Checks the app's history content provider from outside the app. A visit is recorded through
 * HistoryController and read back through the platform ContentResolver, using the provider's
 * contract column names, a deleted-flag filter and newest-first order. The MIME types the provider
 * reports for the whole collection and for one row are then checked.
 */
package com.garralia.txtw.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.garralia.txtw.control.HistoryController;
import com.garralia.txtw.dao.BrowserProvider.History;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Other apps read the visited pages through content://com.garralia.txtw/HistoryEntity. */
@RunWith(RobolectricTestRunner.class)
public class BrowserProviderTest {

    @Test
    public void resolverListsVisitedPagesWithContractColumns() {
        HistoryController history = new HistoryController(RuntimeEnvironment.getApplication());
        history.clearHistory(); // the database outlives each test
        history.addHistory("Page", "http://example.com/p", "http://example.com/i.png");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://com.garralia.txtw/HistoryEntity");
        // The selection keeps only rows whose ISDELETED column equals the bound argument "0". The
        // single expected row therefore depends on the clear call above.
        Cursor c = resolver.query(uri, new String[] {History._ID, History.TITLE, History.URL, History.LASTVISIT,
                History.FAVICON}, History.ISDELETED + "=?", new String[] {"0"}, History.LASTVISIT + " desc");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Page", c.getString(c.getColumnIndex(History.TITLE)));
        assertEquals("http://example.com/p", c.getString(c.getColumnIndex(History.URL)));
        assertEquals("http://example.com/i.png", c.getString(c.getColumnIndex(History.FAVICON)));
        // LASTVISIT is read back as text and must match a four-digit year, month and day, then
        // hours, minutes and seconds, all separated as in the pattern.
        assertTrue(c.getString(c.getColumnIndex(History.LASTVISIT)).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        c.close();
        // A URI without an id maps to the directory type; the same URI with a row id such as 1
        // appended maps to the item type.
        assertEquals("vnd.android.cursor.dir/browser-history", resolver.getType(uri));
        assertEquals("vnd.android.cursor.item/browser-history", resolver.getType(Uri.withAppendedPath(uri, "1")));
    }
}
