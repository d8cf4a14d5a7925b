/*
 * Drives the add-bookmark, bookmark-manager, folder-picker and history screens against the app's
 * database, which outlives each test, so setUp empties the bookmarks and the history. Screens are
 * built with start, which drains started intents and lets background work settle. Taps and long
 * presses go straight to the list, and dialogs are confirmed through the latest shown dialog. A
 * result from the folder picker is fed back to the calling screen with receiveResult, and outcomes
 * are checked through the latest toast and stored entities looked up by title. WebViewTagManager
 * shows which address a tab opened and is destroyed after each test.
 */
package com.garralia.txtw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.control.BookmarkController;
import com.garralia.txtw.control.HistoryController;
import com.garralia.txtw.control.WebViewTagManager;
import com.garralia.txtw.dao.HistoryDao;
import com.garralia.txtw.entity.BookmarkEntity;
import com.garralia.txtw.entity.HistoryEntity;
import com.melsarel.base.utils.DateTimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Add a bookmark, manage bookmarks, history. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkHistoryActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private BookmarkController control;

    @Before
    public void setUp() {
        control = BookmarkController.getInstance(app);
        control.clearUp(); // the database outlives each test
        // History is cleared as well, so the day groups hold only the visits each test adds.
        new HistoryDao(app).clear();
    }

    @After
    public void tearDown() {
        BookmarkController.onDestroy();
        // Checked for null because tests that never start the home screen may leave no instance.
        if (WebViewTagManager.getInstance() != null) {
            WebViewTagManager.getInstance().destory();
        }
    }

    private static void settle() throws InterruptedException {
        // Five rounds of 100 ms, half a second, each followed by running queued main-looper work.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    private static <T extends Activity> T start(Class<T> c, Intent in) throws InterruptedException {
        T a = Robolectric.buildActivity(c, in).setup().get();
        while (shadowOf(a).getNextStartedActivity() != null) ; // permission request
        settle();
        return a;
    }

    private static void click(AdapterView<?> list, int pos) {
        // The position also serves as the row id.
        list.performItemClick(list.getChildAt(pos), pos, pos);
        ShadowLooper.idleMainLooper();
    }

    private static void confirm(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // With null text the dialog is confirmed as it stands, for example a delete confirmation.
        if (text != null) {
            ((EditText) d.findViewById(R.id.new_folder_input)).setText(text);
        }
        d.findViewById(R.id.dialog_confirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void toast(int res) {
        assertEquals(app.getString(res), ShadowToast.getTextOfLatestToast());
    }

    private BookmarkEntity stored(String title) {
        // Returns null when no bookmark has that title, which the tests use to check deletions.
        return control.getBookmarkByTitle(title);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real font metrics for the folder rows
    public void addBookmarkToPickedFolderOrDesktop() throws Exception {
        // The folder id is kept to compare with stored fathers.
        long folder = control.addFloder("Work", BookmarkController.DEFAULT_FOLDER);
        AddBookmarkActivity add = start(AddBookmarkActivity.class, new Intent(app, AddBookmarkActivity.class)
                .putExtra("url", "example.com/a").putExtra("title", "A"));
        assertEquals("http://example.com/a", ((TextView) add.findViewById(R.id.add_bookmark_url)).getText().toString());
        add.findViewById(R.id.choose_bookmark_list).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        BookmarkFolderActivity picker = start(BookmarkFolderActivity.class, pick);
        ListView folders = (ListView) picker.findViewById(R.id.bookmark_folder_list);
        // The first folder row must have room for a line of text.
        assertTrue(Pages.showsLine((TextView) folders.getChildAt(0).findViewById(R.id.bookmark_folder_title)));
        click(folders, 0);
        picker.onBackPressed(); // back from "Work" climbs to the root list
        assertFalse(picker.isFinishing());
        assertEquals("Work", ((BookmarkEntity) folders.getAdapter().getItem(0)).getTitle());
        // Back at the root, row 0 is Work again, and save returns it to the add screen.
        click(folders, 0);
        picker.findViewById(R.id.save).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are handed to the add screen by hand, so the add
        // screen sees the picker's choice as its activity result.
        shadowOf(add).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
        assertTrue(add.isFinishing());
        toast(R.string.add_bookmark_success1);
        // The bookmark was stored under the picked folder.
        assertEquals(folder, stored("A").getFather());
        add = start(AddBookmarkActivity.class, new Intent(app, AddBookmarkActivity.class)
                .putExtra("url", "http://example.com/a").putExtra("title", "A2"));
        add.findViewById(R.id.choose_bookmark_list).performClick();
        // Skips the picker and answers with the Work id directly; the address matches the one
        // already saved there.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("fatherId", folder));
        settle();
        assertFalse(add.isFinishing()); // already in that folder
        toast(R.string.add_bookmark_error1);

        AddBookmarkActivity desk = start(AddBookmarkActivity.class, new Intent(app, AddBookmarkActivity.class)
                .putExtra("url", "http://example.com/d").putExtra("title", "D"));
        GridView where = (GridView) desk.findViewById(R.id.location_choose_grid);
        click(where, 0); // list off
        click(where, 1); // desktop on
        desk.findViewById(R.id.save).performClick();
        settle();
        toast(R.string.add_bookmark_success);
        // With the list option off, the bookmark is not stored, only pinned.
        assertNull(stored("D"));
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals("D", pinned.get(0).getShortLabel());
        // The shortcut opens the home screen with the bookmark's address as its data.
        Intent open = pinned.get(0).getIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://example.com/d", open.getDataString());
    }

    @Test
    public void manageBookmarksThenOpenOneInTab() throws Exception {
        control.addBookmark("A", "http://a.example/", true, false, false, BookmarkController.DEFAULT_FOLDER, null);
        control.addBookmark("B", "http://b.example/", true, false, false, BookmarkController.DEFAULT_FOLDER, null);
        // The home screen is started first; the bookmark opened at the end is read back from
        // WebViewTagManager's display tag.
        start(HomeActivity.class, null);
        BookmarkHistoryActivity screen = start(BookmarkHistoryActivity.class, new Intent(app, BookmarkHistoryActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.bookmark_list);
        assertEquals(2, list.getAdapter().getCount());

        screen.findViewById(R.id.add_folder).performClick();
        confirm("Grey Heron Hides"); // the box takes no spaces and 10 letters at most
        toast(R.string.add_bookmark_success);
        // Three rows: A, B and the new folder, which is at row 2.
        assertEquals(3, list.getAdapter().getCount());

        longPress(list, 2); // the folder: rename it
        screen.findViewById(R.id.rename).performClick();
        confirm("Quince Jam Jars");
        toast(R.string.rename_success);
        // "Quince Jam Jars" loses its spaces to become "QuinceJamJars" (13 letters), and the
        // 10-letter limit keeps "QuinceJamJ".
        BookmarkEntity folder = stored("QuinceJamJ");
        assertTrue(folder.isFolder());

        longPress(list, 0); // A: move it into the folder
        screen.findViewById(R.id.move).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(BookmarkFolderActivity.class.getName(), pick.getComponent().getClassName());
        // Stands in for the folder picker's answer with the folder's id as a long.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("fatherId", (long) folder.getId()));
        settle();
        toast(R.string.save_success);
        assertEquals(folder.getId(), stored("A").getFather());
        // Two rows remain at the root: B and the folder.
        assertEquals(2, list.getAdapter().getCount());

        longPress(list, 0); // B: delete it
        screen.findViewById(R.id.delete).performClick();
        confirm(null);
        settle();
        toast(R.string.delete_success);
        assertNull(stored("B"));
        // Only the folder is left at the root.
        assertEquals(1, list.getAdapter().getCount());

        click(list, 0); // into the folder, then open A
        assertEquals("A", ((BookmarkEntity) list.getAdapter().getItem(0)).getTitle());
        click(list, 0);
        // Opening a bookmark finishes the manager, and the tab's address shows where it went.
        assertTrue(screen.isFinishing());
        assertEquals("http://a.example/", WebViewTagManager.getInstance().getDisplayTag().getUrl());

        // A fresh screen starts at the root, where the folder is row 0.
        screen = start(BookmarkHistoryActivity.class, new Intent(app, BookmarkHistoryActivity.class));
        list = (ListView) screen.findViewById(R.id.bookmark_list);
        longPress(list, 0); // deleting the folder takes its bookmarks with it
        screen.findViewById(R.id.delete).performClick();
        confirm(null);
        settle();
        toast(R.string.delete_success);
        assertNull(stored("QuinceJamJ"));
        // A goes with its folder.
        assertNull(stored("A"));
    }

    @Test
    public void folderMadeAfterMovingOutOfAFolderGoesToRoot() throws Exception {
        long folder = control.addFloder("F", BookmarkController.DEFAULT_FOLDER);
        control.addBookmark("A", "http://a.example/", true, false, false, folder, null);
        BookmarkHistoryActivity screen = start(BookmarkHistoryActivity.class, new Intent(app, BookmarkHistoryActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.bookmark_list);
        click(list, 0); // into F, then move A to the root
        longPress(list, 0);
        screen.findViewById(R.id.move).performClick();
        // Moving to the root uses DEFAULT_FOLDER's long value as the father id.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("fatherId", BookmarkController.DEFAULT_FOLDER.longValue()));
        settle();
        toast(R.string.save_success);
        assertEquals(2, list.getAdapter().getCount()); // the root again: F and A
        screen.findViewById(R.id.add_folder).performClick();
        confirm("Notes");
        toast(R.string.add_bookmark_success);
        // The new folder's father is the root, not F, which the screen was inside before the move.
        assertEquals(BookmarkController.DEFAULT_FOLDER.longValue(), stored("Notes").getFather());
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void moveIntoFolderWhereTheSameAddressWasDeleted() throws Exception {
        long folder = control.addFloder("F", BookmarkController.DEFAULT_FOLDER);
        // Old in F and B at the root share one address.
        control.addBookmark("Old", "http://a.example/", true, false, false, folder, null);
        control.addBookmark("B", "http://a.example/", true, false, false, BookmarkController.DEFAULT_FOLDER, null);
        BookmarkHistoryActivity screen = start(BookmarkHistoryActivity.class, new Intent(app, BookmarkHistoryActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.bookmark_list);
        click(list, 0); // into F, delete Old
        longPress(list, 0);
        screen.findViewById(R.id.delete).performClick();
        confirm(null);
        settle();
        toast(R.string.delete_success);
        screen.onBackPressed(); // up to the root, move B into F
        // At the root F is row 0 and B row 1.
        assertEquals("B", ((BookmarkEntity) list.getAdapter().getItem(1)).getTitle());
        longPress(list, 1);
        screen.findViewById(R.id.move).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("fatherId", folder));
        settle();
        toast(R.string.save_success);
        // The move succeeds, so the deleted Old no longer counts as the same address in F.
        assertEquals(folder, stored("B").getFather());
    }

    private static void longPress(ListView list, int pos) {
        // Calls the long-click listener directly rather than simulating a touch, then runs what it
        // queued.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(pos), pos, pos);
        ShadowLooper.idleMainLooper();
    }

    private static HistoryEntity visit(String title, String url, int daysAgo) {
        HistoryEntity h = new HistoryEntity();
        h.setTitle(title);
        h.setUrl(url);
        // The visit time is the last second of the day daysAgo before today.
        h.setLastVisit(DateTimeUtil.findBeforeToday(daysAgo) + " 23:59:59");
        return h;
    }

    @Test
    public void historyGroupedByDayOpenThenClear() throws Exception {
        HistoryDao dao = new HistoryDao(app);
        // Saved through the controller, so this visit is stamped as now and lands in today's
        // group.
        new HistoryController(app).addHistory("Now", "http://now.example/", null);
        dao.save(visit("Yesterday", "http://y.example/", 1));
        dao.save(visit("Old", "http://old.example/", 30));
        start(HomeActivity.class, null);
        BookmarkHistoryActivity screen = start(BookmarkHistoryActivity.class, new Intent(app, BookmarkHistoryActivity.class));
        screen.findViewById(R.id.rlHistory).performClick();
        settle();
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.history_board_list);
        // Group 0, today, holds only the page just added.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        // Group 0 starts expanded with one child, so flat positions run: 0 today's header, 1 Now,
        // 2 yesterday's header. Expanding it puts Yesterday at 3, the next groups at 4 and 5, and
        // earlier's header at 6.
        list.performItemClick(null, 2, 2); // "yesterday"
        list.performItemClick(null, 6, 6); // "earlier"
        assertEquals("Yesterday", ((HistoryEntity) list.getExpandableListAdapter().getChild(1, 0)).getTitle());
        // Group 3 stays empty; the 30-day visit is in group 4.
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(3));
        assertEquals("Old", ((HistoryEntity) list.getExpandableListAdapter().getChild(4, 0)).getTitle());

        list.performItemClick(null, 1, 1); // today's page
        assertTrue(screen.isFinishing());
        assertEquals("http://now.example/", WebViewTagManager.getInstance().getDisplayTag().getUrl());

        screen = start(BookmarkHistoryActivity.class, new Intent(app, BookmarkHistoryActivity.class));
        screen.findViewById(R.id.rlHistory).performClick();
        settle();
        list = (ExpandableListView) screen.findViewById(R.id.history_board_list);
        // The save button here starts clearing history, which the dialog confirms.
        screen.findViewById(R.id.save).performClick();
        confirm(null);
        toast(R.string.delete_success);
        // After clearing, the list has no adapter at all, not an empty one.
        assertNull(list.getExpandableListAdapter());
        // The clear reaches the database, not just the screen.
        assertTrue(dao.findAll().isEmpty());
    }
}
