/*
 * Tests the older download screens against real HTTP downloads from a local server that is handed
 * the release latch. Each download test starts a download and uses waitFor until about half the
 * body is stored. It then drives pause, resume, pause-all or deletion through a screen, counting
 * the latch down only once the part-done checks are over. It checks both the state stored in
 * DownloadDao and the bytes written to disk. The board helper starts the board for the current tab
 * itself, and list fills in row views so rows can be clicked.
 */
package com.garralia.txtw.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.DownloadHandler;
import com.garralia.txtw.utils.IOUtils;
import com.garralia.txtw.utils.controller.DownloadManager;
import com.melsarel.base.dao.DownloadDao;
import com.melsarel.base.utils.download.DownloadEntity;
import com.melsarel.base.utils.download.DownloadTaskManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** The older download screens: DownloadTab with its two boards, the edit board, DownloadsExpandableListActivity. */
@RunWith(RobolectricTestRunner.class)
public class OldDownloadScreensTest {
    /**
     * Filled by serveSlowly with a fixed pattern; finished files are compared byte for byte
     * against it.
     */
    private final byte[] body = new byte[40000];
    /**
     * JUnit makes a new instance for each test, so each test gets its own latch; once counted
     * down, a latch stays open.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private final Context app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @After
    public void tearDown() {
        // Counting down lets anything still waiting on the latch go on before the server stops, in
        // tests that fail before releasing it.
        release.countDown();
        if (server != null) server.stop(0);
    }

    private String serveSlowly(String path) throws Exception {
        // Each byte is i*7 cut to a byte, so neighbouring bytes differ and a dropped or repeated
        // chunk changes the file: byte 1 is 7, and byte 37 is 259, which wraps to 3.
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 7);
        server = Pages.serveSlowly(path, body, release);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Polls up to 1000 times, 20 ms apart, for about 20 s. It idles the main looper each round so
     * progress posted by download threads is handled; the final assert fails the test if the
     * condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * populateItems makes the shadow list create its row views, which it otherwise lacks without a
     * real layout pass, so getChildAt finds rows.
     */
    private static ListView list(Activity board) {
        ListView list = board.findViewById(R.id.DownloadsListActivity_List);
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void downloadingTabPausesAndResumesTillTheFileReachesTheDownloadedTab() throws Exception {
        String url = serveSlowly("/big.zip");
        // The finished file is expected in the app's download folder, named after the URL's last
        // path segment.
        File file = new File(AppPreference.getDownloadFolder(app), "big.zip");
        file.getParentFile().mkdirs();
        DownloadDao dao = new DownloadDao(app);
        dao.clear(); // the database outlives a test
        new DownloadHandler(app).handleDownload(url, null, null, null, body.length);
        // Waits until about half the body is stored, so the pause acts on a running download.
        waitFor(() -> dao.getDownloadEntityByUrl(url).getPercentage() >= 49);

        DownloadTab tab = Robolectric.buildActivity(DownloadTab.class, new Intent(app, DownloadTab.class)).setup().get();
        ShadowTabHost tabs = shadowOf(tab.getTabHost());
        assertEquals("downloading", tab.getTabHost().getCurrentTabTag());
        // Robolectric's TabHost starts no tab content, so the board for the current tab is built
        // by hand.
        Activity board = board(tabs);
        ListView list = list(board);
        View row = list.getChildAt(0);
        assertEquals("big.zip", text(row, R.id.download_name));
        row.findViewById(R.id.DownloadRow_control).performClick(); // pause
        assertEquals(board.getString(R.string.label_progressbar_pause), text(row, R.id.download_others));
        release.countDown();
        // The stored percentage stays below 100 after release, which shows the pause halted the
        // download rather than letting it finish.
        waitFor(() -> dao.getDownloadEntityByUrl(url).getStatus() == 11);
        assertTrue(dao.getDownloadEntityByUrl(url).getPercentage() < 100);

        row.findViewById(R.id.DownloadRow_control).performClick(); // resume
        // Resuming runs to the end; the whole file then matching the body shows the resumed part
        // was appended at the right offset.
        waitFor(() -> list.getAdapter().getCount() == 0); // the finished download leaves the list
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));

        // The downloaded tab's board is built afresh and lists the finished file.
        tab.findViewById(R.id.btn_downloaded_tab).performClick();
        assertEquals("downloaded", tab.getTabHost().getCurrentTabTag());
        assertEquals("big.zip", text(list(board(tabs)).getChildAt(0), R.id.download_name));
    }

    @Test
    public void pauseAllAlsoStopsTheDownloadScrolledOffScreen() throws Exception {
        String one = serveSlowly("/one.zip");
        HttpServer other = Pages.serveSlowly("/two.zip", body, release);
        String two = "http://127.0.0.1:" + other.getAddress().getPort() + "/two.zip";
        new File(AppPreference.getDownloadFolder(app)).mkdirs();
        DownloadDao dao = new DownloadDao(app);
        dao.clear();
        DownloadTaskManager tasks = DownloadTaskManager.getInstance(app);
        for (String url : new String[] {one, two}) new DownloadHandler(app).handleDownload(url, null, null, null, body.length);
        // Both downloads must have a registered task before the board opens, so pause-all has two
        // tasks to stop.
        waitFor(() -> tasks.getDownloadTask(one) != null && tasks.getDownloadTask(two) != null);

        DownloadingBoard board = Robolectric.buildActivity(DownloadingBoard.class).setup().get();
        ListView list = board.findViewById(R.id.DownloadsListActivity_List);
        // A list 1 px tall has room for one row view only, so the second download has no row on
        // screen.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + 1); // room for one row
        assertEquals(1, list.getChildCount());
        // Pause-all must remove both tasks from DownloadTaskManager, including the one without a
        // row view.
        board.findViewById(R.id.first).performClick();
        assertNull(tasks.getDownloadTask(one));
        assertNull(tasks.getDownloadTask(two));
        release.countDown(); // the stopped downloads end within this test
        waitFor(() -> dao.getDownloadEntityByUrl(one).getStatus() == 11 && dao.getDownloadEntityByUrl(two).getStatus() == 11);
        // This second server is not kept in a field, so tearDown would not stop it.
        other.stop(0);
    }

    @Test
    public void aRowBoundAgainDoesNotMultiplyReloadsWhenItsDownloadEnds() throws Exception {
        String url = serveSlowly("/long.zip");
        new File(AppPreference.getDownloadFolder(app)).mkdirs();
        DownloadDao dao = new DownloadDao(app);
        dao.clear();
        new DownloadHandler(app).handleDownload(url, null, null, null, body.length);
        waitFor(() -> dao.getDownloadEntityByUrl(url).getPercentage() >= 49);
        ListView list = list(Robolectric.buildActivity(DownloadingBoard.class).setup().get());
        BaseAdapter rows = (BaseAdapter) list.getAdapter();
        // The same row is bound again five times before the observer is added.
        int scrolls = 5;
        for (int scroll = 0; scroll < scrolls; scroll++) {
            rows.notifyDataSetChanged();
            shadowOf(list).populateItems(); // the row is bound again
        }
        // A one-element array, so the anonymous observer can increment it.
        int[] reloads = {0};
        rows.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                reloads[0]++;
            }
        });
        release.countDown();
        waitFor(() -> rows.getCount() == 0);
        // A short real wait and a last idle catch reloads posted after the list empties.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // one reload for each row view the list made, however often they were bound again
        assertTrue("reloads: " + reloads[0], reloads[0] < scrolls);
    }

    /** The board the tab host starts for its current tab (Robolectric's TabHost starts none). */
    private static Activity board(ShadowTabHost tabs) throws Exception {
        // The tab spec's content intent names the board's class, which is loaded by name and built
        // with that intent.
        Intent intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(tabs.getCurrentTabSpec())).getContentAsIntent();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void downloadedBoardEditRemovesTheCheckedDownloads() throws Exception {
        DownloadDao dao = new DownloadDao(app);
        dao.clear();
        for (String name : new String[] {"a.pdf", "b.mp3"}) {
            DownloadEntity done = new DownloadEntity();
            done.setUrl("http://127.0.0.1/" + name);
            done.setDisplayName(name);
            // Saved directly with status 2, which puts both on the downloaded board without any
            // download taking place.
            done.setStatus(2);
            dao.saveDownloadEntity(done);
        }
        DownloadedBoard board = Robolectric.buildActivity(DownloadedBoard.class).setup().get();
        assertEquals(2, list(board).getAdapter().getCount());
        board.findViewById(R.id.first).performClick();
        // The board's first button starts the edit board for a result.
        Intent open = shadowOf(board).getNextStartedActivityForResult().intent;
        DownloadedBoardEdit edit = Robolectric.buildActivity(DownloadedBoardEdit.class, open).setup().get();
        // Each pass checks the top row, deletes it through the confirm dialog and expects one row
        // fewer, 1 and then 0, without leaving the screen.
        for (int left = 1; left >= 0; left--) { // one at a time, in one visit
            list(edit).getChildAt(0).findViewById(R.id.download_check).performClick();
            assertEquals("1 selected", text(edit.getWindow().getDecorView(), R.id.check_bookmarks_edit));
            edit.findViewById(R.id.first).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
            assertEquals(left, list(edit).getAdapter().getCount());
        }
        edit.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Robolectric does not pass results between the built activities, so the OK result is
        // handed to the board, which must then reload into an empty list.
        shadowOf(board).receiveResult(open, Activity.RESULT_OK, null);
        assertEquals(0, list(board).getAdapter().getCount());
    }

    @Test
    public void expandableListPausesContinuesAndDeletesADownload() throws Exception {
        String url = serveSlowly("/song.mp3");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000); // free space
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        DownloadsExpandableListActivity screen = Robolectric.buildActivity(DownloadsExpandableListActivity.class).setup().get();
        DownloadManager.getInstance().doDownloadStart(screen, url);
        ExpandableListView list = screen.findViewById(R.id.expandablelistview);
        // Both groups are expanded so their rows are laid out; flat position 1 is the first child
        // of group 0, right after its header.
        list.expandGroup(0);
        list.expandGroup(1);
        waitFor(() -> DownloadManager.getInstance().getDownloadingList().size() == 1
                && DownloadManager.getInstance().getDownloadingList().get(0).getProgress() >= 49);
        shadowOf(list).populateItems();
        assertEquals("song.mp3", text(list.getChildAt(1), R.id.DownloadRow_FileName));
        for (int ask = 0; ask < 2; ask++) { // each delete dialog pauses the item; No resumes it
            list.showContextMenuForChild(list.getChildAt(1));
            assertTrue(DownloadManager.getInstance().getDownloadingList().get(0).isPause());
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        }
        // An item click toggles the download, and this first click pauses it.
        list.performItemClick(list.getChildAt(1), 1, 0); // pause
        release.countDown();
        // Once released, a paused download writes nothing more, so the file stays shorter than the
        // 40000-byte body.
        Thread.sleep(300);
        File file = new File(IOUtils.getDownloadFolderOfSdcard(), "song.mp3");
        assertTrue(file.length() < body.length);
        list.performItemClick(list.getChildAt(1), 1, 0); // continue
        // The finished download leaves the downloading list, and the file must then equal the body
        // exactly.
        waitFor(() -> DownloadManager.getInstance().getDownloadingList().isEmpty());
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));

        shadowOf(list).populateItems();
        // The finished download is the last row of the expanded list.
        View done = list.getChildAt(list.getChildCount() - 1);
        assertEquals("song.mp3", text(done, R.id.DownloadRow_FileName));
        list.showContextMenuForChild(done);
        Dialog ask = ShadowDialog.getLatestDialog();
        // Yes in the delete dialog removes the file from storage as well as the row.
        ask.findViewById(R.id.btn_yes).performClick();
        assertFalse(file.exists());
    }
}
