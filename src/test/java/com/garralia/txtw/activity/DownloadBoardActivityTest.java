/*
 * Tests the download list and the downloaded-files screen against a local HTTP server that serves
 * a 40000-byte body and holds part of it back until the release latch is counted down. The first
 * test starts a download, waits until it is about half done and checks the row text. It then
 * pauses, releases the server, resumes and compares the file byte for byte. Finally it clears only
 * the records, then deletes the file from the files screen. The second test deletes two finished
 * downloads, the first with its file ticked and the second without, and checks that the second
 * file stays. tearDown releases the latch before stopping the server.
 */
package com.garralia.txtw.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.DownloadHandler;
import com.melsarel.base.dao.DownloadDao;
import com.melsarel.base.utils.download.DownloadTaskManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadBoardActivityTest {
    /**
     * 40000 bytes is 40000 / 1024 = 39.0625 KB, which the board shows as 39.06KB.
     */
    private final byte[] body = new byte[40000];
    private HttpServer server;
    /**
     * Count of one: a single countDown lets the server finish every held response.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    @After
    public void tearDown() {
        // Counting down first lets any request still waiting on the latch complete before stop(0)
        // closes the server without delay.
        release.countDown();
        server.stop(0);
    }

    private String serveSlowly() throws Exception {
        // (byte)(i * 7) wraps round and gives a non-repeating pattern over short ranges, so a
        // resume that writes bytes at the wrong offset fails the array comparison.
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 7);
        server = Pages.serveSlowly("/big.zip", body, release);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/big.zip";
    }

    /**
     * Up to 1000 rounds of 20 ms, about 20 seconds, idling the main looper each time so callbacks
     * posted from download threads run; the final assert fails if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Ticking checkbox_layout asks for the files to be deleted as well as the records; confirm
     * then presses the latest dialog's confirm button.
     */
    private static void confirm(boolean withFiles) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (withFiles) dialog.findViewById(R.id.checkbox_layout).performClick();
        dialog.findViewById(R.id.dialog_confirm).performClick();
    }

    @Test
    public void listsDownloadPausesResumesAndClearsRecords() throws Exception {
        // Storage is reported as mounted before any download code looks at it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        android.content.Context app = RuntimeEnvironment.getApplication();
        File file = new File(AppPreference.getDownloadFolder(app), "big.zip");
        file.getParentFile().mkdirs();
        String url = serveSlowly();
        DownloadDao dao = new DownloadDao(app);
        dao.clear(); // the database outlives a test
        // The known length is passed so progress can be computed as a percentage of the 40000
        // bytes.
        new DownloadHandler(app).handleDownload(url, null, null, null, body.length);
        // Waits for at least 49 percent, so the board opens on a download still in progress.
        waitFor(() -> dao.getDownloadEntityByUrl(url).getPercentage() >= 49);

        DownloadBoardActivity board = Robolectric.buildActivity(DownloadBoardActivity.class).setup().get();
        ListView list = board.findViewById(R.id.download_list);
        // populateItems makes the list create its rows, so getChildAt(0) returns a view.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("big.zip", ((TextView) row.findViewById(R.id.download_file_name)).getText().toString());
        ViewGroup sizes = (ViewGroup) row.findViewById(R.id.download_file_total_size).getParent();
        String shown = "";
        // Joins the text of every sibling up to and including the total-size view, for example
        // "19.53KB/39.06KB", so the regex checks done, one separator and the total together.
        for (int i = 0; i <= sizes.indexOfChild(row.findViewById(R.id.download_file_total_size)); i++) {
            shown += ((TextView) sizes.getChildAt(i)).getText();
        }
        assertTrue(shown, shown.matches("[0-9.]+KB/39.06KB")); // done/total, one separator
        // The first tap pauses the download, and the speed field then shows the pause text.
        row.findViewById(R.id.download_file_state).performClick(); // pause
        assertEquals(board.getString(R.string.download_pause), ((TextView) row.findViewById(R.id.download_file_speed)).getText());
        // The held part is released after pausing, and the record must reach status 11 while still
        // short of 100 percent.
        release.countDown();
        waitFor(() -> dao.getDownloadEntityByUrl(url).getStatus() == 11);
        assertTrue(dao.getDownloadEntityByUrl(url).getPercentage() < 100);

        // The second tap resumes; the file must reach full length and match the body exactly,
        // which shows the resumed bytes continue at the right offset.
        row.findViewById(R.id.download_file_state).performClick(); // resume
        waitFor(() -> file.length() == body.length);
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        shadowOf(list).populateItems();
        assertTrue(list.getChildAt(0).findViewById(R.id.download_file_finish_time) != null);

        // Clearing with the box left unticked empties the list but keeps the file on disk.
        board.findViewById(R.id.download_clear).performClick();
        confirm(false);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(file.exists()); // records only

        // The files screen is built from the intent the board started, so it receives whatever
        // extras the board passes.
        board.findViewById(R.id.download_file).performClick();
        Intent edit = shadowOf(board).getNextStartedActivity();
        ActivityController<DownloadedActivity> c = Robolectric.buildActivity(DownloadedActivity.class, edit).setup();
        DownloadedActivity files = c.get();
        ListView folder = files.findViewById(R.id.download_folder_list);
        assertEquals(1, folder.getAdapter().getCount());
        // Edit, select all and delete with files ticked remove both the row and the file.
        files.findViewById(R.id.download_edit).performClick();
        files.findViewById(R.id.select_all).performClick();
        files.findViewById(R.id.delete).performClick();
        confirm(true);
        assertEquals(0, folder.getAdapter().getCount());
        assertFalse(file.exists());
        // Going back must return DATA_HAS_CHANGE as true, telling the board its list is out of
        // date.
        files.onBackPressed();
        assertTrue(shadowOf(files).getResultIntent().getBooleanExtra(DownloadBoardActivity.DATA_HAS_CHANGE, false));
    }

    @Test
    public void deleteLeftUntickedAfterOneWithFilesKeepsTheFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        android.app.Application app = RuntimeEnvironment.getApplication();
        String dir = AppPreference.getDownloadFolder(app);
        new File(dir).mkdirs();
        // Released before the server starts, so both responses are sent in full straight away.
        release.countDown(); // served at once
        server = Pages.serveSlowly("/", body, release);
        new DownloadDao(app).clear();
        // Both URLs hit the same server, and each file name comes from the last path segment.
        for (String name : new String[] {"a.zip", "b.zip"}) {
            new DownloadHandler(app).handleDownload("http://127.0.0.1:" + server.getAddress().getPort() + "/" + name, null, null, null, body.length);
        }
        waitFor(() -> new File(dir, "a.zip").exists() && new File(dir, "b.zip").exists()
                && shadowOf(app).getBroadcastIntents().stream().filter(i -> DownloadTaskManager.ACTION_DOWNLOAD_CHANGE.equals(i.getAction())).count() >= 4); // 2 starts, 2 ends, sent from threads

        DownloadedActivity files = Robolectric.buildActivity(DownloadedActivity.class).setup().get();
        ListView folder = files.findViewById(R.id.download_folder_list);
        String name = null;
        // Each round selects the current top row; the first round deletes it with its file and the
        // second without, so name ends as the file deleted records-only.
        for (boolean withFiles : new boolean[] {true, false}) {
            files.findViewById(R.id.download_edit).performClick();
            shadowOf(folder).populateItems();
            View row = folder.getChildAt(0);
            name = ((TextView) row.findViewById(R.id.download_file_name)).getText().toString();
            // In edit mode an item click selects the row for deletion.
            folder.performItemClick(row, 0, 0);
            files.findViewById(R.id.delete).performClick();
            confirm(withFiles);
        }
        assertEquals(0, folder.getAdapter().getCount());
        // The file from the second round must still exist, which shows the ticked box from the
        // first round was not carried over.
        assertTrue(name, new File(dir, name).exists()); // the second delete was records only
    }
}
