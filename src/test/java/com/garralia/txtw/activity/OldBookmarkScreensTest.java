/*
 * Exercises the older bookmark screens, BookmarksBoard, BookmarksBoardEditor and
 * BookmarksHistoryTab with HistoryBoardActivity, against the bookmark and history stores. Each
 * test seeds data through BookmarkController or HistoryController, builds the screens with
 * Robolectric and acts on them through clicks, touch events and the dialogs they open. The helpers
 * below stand in for the user. The stores persist between tests, so setUp empties the bookmarks,
 * and tearDown clears history and drops the BookmarkController singleton.
 */
package com.garralia.txtw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.bookmarks.beans.BookmarkBean;
import com.garralia.txtw.control.BookmarkController;
import com.garralia.txtw.control.HistoryController;
import com.garralia.txtw.entity.BookmarkEntity;
import com.garralia.txtw.entity.HistoryEntity;
import com.garralia.txtw.providers.BrowserContract;
import com.melsarel.base.utils.BitmapUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTabHost;

/** The older bookmark screens, on this version's bookmarks and history. */
@RunWith(RobolectricTestRunner.class)
public class OldBookmarkScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Fetched again in setUp, since tearDown drops the singleton after each test.
     */
    private BookmarkController control;

    @Before
    public void setUp() {
        control = BookmarkController.getInstance(app);
        control.clearUp(); // the database outlives each test
        BookmarksBoardEditor.needChangePosition = false; // as the editor leaves it
    }

    @After
    public void tearDown() {
        BookmarkController.onDestroy();
        new HistoryController(app).clearHistory();
    }

    /**
     * Uses pos as child index, adapter position and id alike, which holds only while the list
     * shows its first row at the top. Idling afterwards runs work the click posts.
     */
    private static void click(ListView list, int pos) {
        list.performItemClick(list.getChildAt(pos), pos, pos);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the title from the row view at pos rather than from the adapter's data, so it checks
     * what is displayed.
     */
    private static String title(ListView list, int pos) {
        return ((TextView) list.getChildAt(pos).findViewById(R.id.BookmarkRow_Title)).getText().toString();
    }

    /** Drags a row by its sort handle onto another row. */
    private static void drag(ListView list, int from, int to) {
        // The handle's drawing rectangle is turned into list coordinates so the touch lands on the
        // handle's centre. The move and release go 1 px below the target row's top, inside that
        // row. Example: with the target row's top at 96, the gesture ends at y 97, at the handle's
        // x.
        View handle = list.getChildAt(from).findViewById(R.id.BookmarkRow_sort);
        Rect r = new Rect();
        handle.getDrawingRect(r);
        list.offsetDescendantRectToMyCoords(handle, r);
        int y = list.getChildAt(to).getTop() + 1;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, r.centerX(), y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, r.centerX(), y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Fills the latest dialog's name (and address) and confirms it. */
    private static Dialog confirm(String name, String site) {
        // A null name or site leaves that field as the dialog filled it, so confirm(null, null)
        // only presses the confirm button. The dialog is returned so a test can check it is still
        // open after rejected input.
        Dialog d = ShadowDialog.getLatestDialog();
        if (name != null) ((EditText) d.findViewById(R.id.name_input_addmark)).setText(name);
        if (site != null) ((EditText) d.findViewById(R.id.site_input_addmark)).setText(site);
        d.findViewById(R.id.btn_sure).performClick();
        ShadowLooper.idleMainLooper();
        return d;
    }

    @Test
    public void boardListsBookmarksEntersFolderAndHandsBackTheAddress() throws Exception {
        // addFloder returns the new folder's id, which is used as B's parent so B sits inside
        // Work.
        long work = control.addFloder("Work", BookmarkController.DEFAULT_FOLDER);
        control.addBookmark("A", "http://a.example/", true, false, false, BookmarkController.DEFAULT_FOLDER, null);
        control.addBookmark("B", "http://b.example/", true, false, false, work, null);
        BookmarksBoard board = Robolectric.buildActivity(BookmarksBoard.class, new Intent(app, BookmarksBoard.class)).setup().get();
        ListView list = (ListView) board.findViewById(R.id.list_book_mark);
        // Only two rows are listed, because B lies inside Work and not at the top level.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Work", title(list, 0));
        assertEquals("A", title(list, 1));

        // Clicking the folder row shows its contents in the same list; clicking a bookmark row
        // then closes the board with the bookmark's address in EXTRA_ID_URL.
        click(list, 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("B", title(list, 0));
        click(list, 0);
        assertTrue(board.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(board).getResultCode());
        assertEquals("http://b.example/", shadowOf(board).getResultIntent().getStringExtra("EXTRA_ID_URL"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // favicons decode as on a device
    public void editorAddsFolderAndBookmarkMovesAndDeletes() throws Exception {
        control.addBookmark("A", "http://a.example/", true, false, false, BookmarkController.DEFAULT_FOLDER, null);
        control.addBookmark("B", "http://b.example/", true, false, false, BookmarkController.DEFAULT_FOLDER, null);
        ContentValues icon = new ContentValues(); // B's favicon, which stays with B when the order changes
        icon.put("favicon", BitmapUtils.translateBitmap2byte(Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888)));
        // The favicon is written straight through the content provider, selected by title, as the
        // bytes BitmapUtils makes of a blank 24x24 bitmap.
        app.getContentResolver().update(BrowserContract.Bookmarks.CONTENT_URI, icon, "title = 'B'", null);
        BookmarksBoard board = Robolectric.buildActivity(BookmarksBoard.class, new Intent(app, BookmarksBoard.class)).setup().get();
        // The manage button starts the editor for a result, and the test builds the editor from
        // the very intent the board sent.
        board.findViewById(R.id.lly_bookmark_manage).performClick();
        Intent open = shadowOf(board).getNextStartedActivityForResult().intent;
        BookmarksBoardEditor editor = Robolectric.buildActivity(BookmarksBoardEditor.class, open).setup().get();
        ListView list = (ListView) editor.findViewById(R.id.BookmarksListActivity_List);
        assertEquals(2, list.getAdapter().getCount());

        editor.findViewById(R.id.bookmark_newfolder).performClick();
        confirm("Work", null);
        BookmarkEntity work = control.getBookmarkByTitle("Work");
        assertTrue(work.isFolder());
        assertEquals((long) BookmarkController.DEFAULT_FOLDER, work.getFather());
        editor.findViewById(R.id.bookmark_newbm).performClick();
        // The dialog is kept so the test can check that it stays open across both rejected inputs:
        // an empty name, then an address that is not a website. Each gets its own toast, and
        // nothing is saved.
        Dialog add = confirm("", "http://c.example/");
        assertEquals(app.getString(R.string.bookmark_name_isnull), ShadowToast.getTextOfLatestToast());
        confirm("C", "no site");
        assertEquals(app.getString(R.string.invalid_website), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
        assertNull(control.getBookmarkByTitle("C"));
        // The third confirm reuses the same dialog, which is still the latest one, now with valid
        // input.
        confirm("C", "http://c.example/");
        assertEquals("http://c.example/", control.getBookmarkByTitle("C").getUrl());
        // Idling lets the list reload after the save, giving four rows: the three bookmarks and
        // Work.
        ShadowLooper.idleMainLooper();
        assertEquals(4, list.getAdapter().getCount());

        click(list, 0); // check A, move it into Work
        // In the editor a row click checks the row; the header counts the checked rows and the
        // move button becomes enabled.
        assertEquals("1 selected", ((TextView) editor.findViewById(R.id.check_bookmarks_edit)).getText().toString());
        assertTrue(editor.findViewById(R.id.bookmark_moveto).isEnabled());
        editor.findViewById(R.id.bookmark_moveto).performClick();
        ShadowLooper.idleMainLooper();
        ListView folders = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_move_dialog);
        assertEquals(2, folders.getAdapter().getCount()); // the top level and Work
        // Row 1 of the move dialog is Work, and row 0 is the top level.
        folders.getChildAt(1).findViewById(R.id.name_move_folder).performClick();
        confirm(null, null);
        assertEquals(work.getId(), control.getBookmarkByTitle("A").getFather());
        // A has left the top level, so three rows remain.
        assertEquals(3, list.getAdapter().getCount());

        click(list, 2); // check C, delete it
        editor.findViewById(R.id.bookmark_delete).performClick();
        assertEquals(app.getString(R.string.delete_mark_warning),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView2)).getText().toString());
        confirm(null, null);
        assertNull(control.getBookmarkByTitle("C"));
        // With C deleted nothing is checked any more, so delete is disabled again.
        assertFalse(editor.findViewById(R.id.bookmark_delete).isEnabled());

        drag(list, 0, 1); // B below Work
        // Done saves the new order and closes with RESULT_OK; a fresh board then shows the order
        // and parents as read back from storage.
        editor.findViewById(R.id.btn_done).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        board = Robolectric.buildActivity(BookmarksBoard.class, new Intent(app, BookmarksBoard.class)).setup().get();
        list = (ListView) board.findViewById(R.id.list_book_mark);
        assertEquals("Work", title(list, 0));
        assertEquals("B", title(list, 1));
        assertEquals(control.getBookmarkByTitle("Work").getId(), control.getBookmarkByTitle("A").getFather());
        // Row 0, Work, has no icon, and row 1, B, has the one written earlier.
        assertNull(((BookmarkBean) list.getAdapter().getItem(0)).getFavIcon());
        assertNotNull(((BookmarkBean) list.getAdapter().getItem(1)).getFavIcon());
    }

    @Test
    public void tabSwitchesToTheHistoryBoardWhichItsIconClears() throws Exception {
        // One history entry, so the history board has a group with a single child to show.
        new HistoryController(app).addHistory("Now", "http://now.example/", null);
        BookmarksHistoryTab tab = Robolectric.buildActivity(BookmarksHistoryTab.class, new Intent(app, BookmarksHistoryTab.class)).setup().get();
        // The tab host opens on the bookmarks tab; its history button switches tabs, shows the
        // clear button and disables itself.
        assertEquals("bookmarks", tab.getTabHost().getCurrentTabTag());
        tab.findViewById(R.id.btn_history_tab).performClick();
        assertEquals("history", tab.getTabHost().getCurrentTabTag());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.clear).getVisibility());
        assertFalse(tab.findViewById(R.id.btn_history_tab).isEnabled());

        // Robolectric's TabHost keeps the tabs' intents without starting them: start the shown one as the host does
        ShadowTabHost.ShadowTabSpec shown = Shadow.extract(shadowOf(tab.getTabHost()).getCurrentTabSpec());
        HistoryBoardActivity history = Robolectric.buildActivity(HistoryBoardActivity.class, shown.getContentAsIntent()).setup().get();
        ExpandableListView list = (ExpandableListView) history.findViewById(R.id.history_board_list);
        // Group 0, child 0 is the entry added above.
        assertEquals("Now", ((HistoryEntity) list.getExpandableListAdapter().getChild(0, 0)).getTitle());

        // Pointing the tab at the history board built here lets its clear button act on that
        // board.
        shadowOf(tab).setCurrentActivity(history);
        tab.findViewById(R.id.clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        // After the confirm, the board drops its adapter and the history store is empty.
        assertNull(list.getExpandableListAdapter());
        assertTrue(new HistoryController(app).getAllHistory().isEmpty());
    }
}
