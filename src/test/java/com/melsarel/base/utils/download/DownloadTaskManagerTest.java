/*
 * Runs real downloads through DownloadTaskManager against a local HttpServer and checks the final
 * DownloadFileState, the progress reports, the saved bytes and the row that DownloadDao keeps. The
 * tests cover success, a 404, a target path that is taken, internal storage and a resumed
 * download. A server is started before each test and stopped after it, and each test drives the
 * main looper until the manager's callbacks and broadcasts have arrived.
 */
package com.melsarel.base.utils.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.melsarel.base.dao.DownloadDao;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadTaskManagerTest {
    private HttpServer server;
    private String base;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * 50000 bytes are filled with (byte) i, so the values repeat every 256 bytes, and a copy with
     * bytes out of place or missing fails the comparison.
     */
    private final byte[] content = new byte[50000];

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port. The base URL is built from the port that was
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file.bin", exchange -> {
            exchange.sendResponseHeaders(200, content.length);
            exchange.getResponseBody().write(content);
            exchange.close();
        });
        server.createContext("/missing.bin", exchange -> {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private DownloadFileState download(String name, List<Integer> progress) throws Exception {
        return download(name, false, progress);
    }

    /**
     * Builds an entity for the given name under cache/dl and starts it through the shared manager.
     * The final state comes back through the callback into a one-slot array, because the lambda
     * cannot assign a local variable. Progress percentages are appended to the list the caller
     * passes in.
     */
    private DownloadFileState download(String name, boolean inMemory, List<Integer> progress) throws Exception {
        File dir = new File(context.getCacheDir(), "dl");
        dir.mkdirs();
        DownloadEntity entity = new DownloadEntity();
        entity.setUrl(base + "/" + name);
        entity.setSaveDirPath(dir.getPath());
        entity.setSaveFileName(name);
        entity.setIsMemory(inMemory ? 1 : 0);
        final DownloadFileState[] result = new DownloadFileState[1];
        DownloadTask task = DownloadTaskManager.getInstance(context).startDownloadEntitys(entity, state -> result[0] = state);
        task.addDownloadTaskProgressUpdateListener((percentage, speed) -> progress.add(percentage));
        // the manager also announces the start and a success from threads of its own; let them land in this test
        for (int i = 0; i < 1000 && (result[0] == null || changeBroadcasts() < (result[0].state == 2 ? 2 : 1)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    /**
     * Counts every ACTION_DOWNLOAD_CHANGE broadcast the application has sent so far, not only
     * those of the current download.
     */
    private long changeBroadcasts() {
        return shadowOf((Application) context).getBroadcastIntents().stream()
                .filter(intent -> DownloadTaskManager.ACTION_DOWNLOAD_CHANGE.equals(intent.getAction())).count();
    }

    @Test
    public void downloadsFileWithProgressStateAndRow() throws Exception {
        List<Integer> progress = new ArrayList<Integer>();
        DownloadFileState state = download("file.bin", progress);
        // State 2 is what a finished download reports. The same value is then expected in the
        // stored row's status.
        assertEquals(2, state.state);
        File file = new File(state.savePath);
        assertTrue(java.util.Arrays.equals(content, Files.readAllBytes(file.toPath())));
        assertEquals(100, (int) progress.get(progress.size() - 1));
        DownloadEntity row = new DownloadDao(context).getDownloadEntityByUrl(base + "/file.bin");
        assertEquals(2, row.getStatus());
        assertEquals(100, row.getPercentage());
        assertEquals(content.length, row.getWebFileLength());
    }

    @Test
    public void urlAnswering404EndsInFailedState() throws Exception {
        DownloadFileState state = download("missing.bin", new ArrayList<Integer>());
        // A 404 answer ends in state 9, both in the callback and in the stored row.
        assertEquals(9, state.state);
        assertEquals(9, new DownloadDao(context).getDownloadEntityByUrl(base + "/missing.bin").getStatus());
    }

    @Test
    public void fileThatCannotTakeItsNameEndsInFailedState() throws Exception {
        // A directory now sits where cache/dl/file.bin would be written, so the download cannot be
        // given that name, and the test expects state 10.
        new File(context.getCacheDir(), "dl/file.bin/kept").mkdirs(); // a folder holds the name
        DownloadFileState state = download("file.bin", new ArrayList<Integer>());
        assertEquals(10, state.state);
        assertEquals(10, new DownloadDao(context).getDownloadEntityByUrl(base + "/file.bin").getStatus());
    }

    @Test
    public void preparedLengthIsWhatTheServerSends() {
        DownloadEntity entity = new DownloadEntity();
        entity.setUrl(base + "/file.bin");
        entity.setSaveDirPath(context.getCacheDir().getPath());
        entity.setSaveFileName("file.bin");
        // The prepared length equals the Content-Length the server sends, 50000.
        assertEquals(content.length, DownloadFileUtil.getPrepareDownloadFileLength(context, entity));
    }

    @Test
    public void downloadsIntoInternalMemory() throws Exception {
        DownloadFileState state = download("file.bin", true, new ArrayList<Integer>());
        assertEquals(2, state.state);
        assertTrue(state.savePath, state.savePath.endsWith("/files/file.bin")); // app's internal files, not dl
        assertArrayEquals(content, Files.readAllBytes(new File(state.savePath).toPath()));
    }

    @Test
    public void resumeAnsweredWithWholeFileStartsOver() throws Exception {
        File dir = new File(context.getCacheDir(), "dl");
        dir.mkdirs();
        // left by a pause at 20000 bytes: the preallocated cache and the progress (done, total)
        Files.write(new File(dir, "file.bin.cache").toPath(), Arrays.copyOf(Arrays.copyOf(content, 20000), content.length));
        // The progress file holds two longs: the bytes already received (20000), then the total
        // (50000).
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "file.bin.tfg")))) {
            out.writeLong(20000);
            out.writeLong(content.length);
        }
        DownloadFileState state = download("file.bin", new ArrayList<Integer>()); // the server ignores Range: 200, whole body
        assertEquals(2, state.state);
        // Matching bytes show that the whole body the server sends is written from the start of
        // the file, not appended after byte 20000.
        assertArrayEquals(content, Files.readAllBytes(new File(state.savePath).toPath()));
    }
}
