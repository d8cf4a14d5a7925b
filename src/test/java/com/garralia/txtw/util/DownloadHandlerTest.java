/*
 * Runs a page download end to end. A local HttpServer serves a 30000-byte attachment, and the test
 * fires the page WebView's DownloadListener directly, then polls until the download notification
 * is no longer ongoing. It then checks the bytes saved in the download folder, the DownloadDao
 * row, the single finished notification and the intent that opens the file. The @After stops the
 * server and tears down the WebViewTagManager singleton so no pages carry over.
 */
package com.garralia.txtw.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.HomeActivity;
import com.garralia.txtw.control.WebViewTagManager;
import com.melsarel.base.dao.DownloadDao;
import com.melsarel.base.utils.download.DownloadEntity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadHandlerTest {
    /**
     * Zero-filled except for one byte set in the test.
     */
    private final byte[] body = new byte[30000];
    private HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
        WebViewTagManager.getInstance().destory();
    }

    /**
     * Depth-first search for the first WebView in a view tree; returns null when there is none.
     */
    static WebView find(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = find(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    @Test
    public void pageDownloadLandsInDownloadFolderWithNotifications() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/get", ex -> {
            ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"report.pdf\"");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            // The exchange is closed after exactly body.length bytes, the length announced in the
            // headers.
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/get?id=7";
        // Marks one byte, so a file of the right size but wrong content still fails the byte
        // comparison.
        body[1234] = 42;
        // External storage is reported as mounted so the download folder can be used under
        // Robolectric.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        File file = new File(AppPreference.getDownloadFolder(home), "report.pdf");
        file.getParentFile().mkdirs(); // a phone has its Download folder
        WebViewTagManager.getInstance().loadUrl("http://127.0.0.1/page", false);
        WebView web = find(home.findViewById(R.id.web_view_lay));
        // The listener is called directly with the file URL, a user agent, the disposition, the
        // MIME type and the length, as a WebView would do for a download link.
        shadowOf(web).getDownloadListener().onDownloadStart(url, "UA", "attachment; filename=\"report.pdf\"", "application/pdf", body.length);
        assertEquals("report.pdf added to my downloads", ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) home.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Polls up to 300 times with a 20 ms sleep, about 6 seconds, until a notification exists
        // and the first one is no longer ongoing. Each pass idles the main looper so posted
        // updates take effect.
        for (int i = 0; i < 300 && (shadowOf(nm).size() == 0
                || (shadowOf(nm).getAllNotifications().get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        DownloadEntity row = new DownloadDao(home).getDownloadEntityByUrl(url);
        // The row is looked up by the download URL and must hold status 2 once the wait ends.
        assertEquals(2, row.getStatus());
        assertEquals("report.pdf", row.getDisplayName());
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size()); // the downloading notification is replaced by the complete one
        assertEquals(0, shown.get(0).flags & Notification.FLAG_ONGOING_EVENT);
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent(); // a tap opens the file
        // The file is offered through the app's FileProvider authority, and its path ends in the
        // Download folder and the file name.
        assertTrue(open.getDataString().startsWith("content://com.garralia.txtw.fileProvider/"));
        assertTrue(open.getDataString().endsWith("/Download/report.pdf"));
    }
}
