/*
 * Tests the update check. It covers the release name comparison, the quiet check the home screen
 * runs at start, and the check from the settings version row, which downloads the package, posts a
 * notification and starts the installer. The backend replacement offers release 3.2.31 while the
 * screen shows 3.2.30. waitFor pumps the main looper while results arrive from other threads, and
 * fails the test if the condition never holds.
 */
package com.garralia.txtw.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.HomeActivity;
import com.garralia.txtw.activity.Pages;
import com.garralia.txtw.activity.SettingsActivity;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.view.MyProgressDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class VersionControllerTest {
    private BackendServer backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /**
     * Polls up to 500 times at 20 ms, about 10 seconds, idling the main looper each round so work
     * posted to it runs.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    private static String title(Dialog d) {
        return ((TextView) d.findViewById(R.id.dialog_title)).getText().toString();
    }

    @Test
    public void releaseNamesAreComparedPartByPartIgnoringASuffix() {
        VersionController versions = new VersionController();
        // compareVersionName(a, b) is true when b is newer. Parts compare as numbers, so 9 < 10,
        // and 3.3 beats 3.2.10. A -beta suffix is ignored, so 3.2.31-beta against 3.2.31 gives
        // false.
        assertTrue(versions.compareVersionName("3.2.9", "3.2.10"));
        assertFalse(versions.compareVersionName("3.2.10", "3.2.9"));
        assertTrue(versions.compareVersionName("3.2.10", "3.3"));
        assertTrue(versions.compareVersionName("3.2.30", "3.2.31-beta"));
        assertFalse(versions.compareVersionName("3.2.31-beta", "3.2.31"));
    }

    @Test
    public void homeChecksQuietlyAtStartAndOffersTheRelease() throws Exception {
        backend = Pages.backend();
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("V3.2.31 is available", title(ShadowDialog.getLatestDialog()));
        assertEquals(1, ShadowDialog.getShownDialogs().size()); // no progress dialog
        // The home screen leaves a tab manager behind, and this test drops it itself.
        WebViewTagManager.getInstance().destory();
    }

    @Test
    public void versionRowOffersNewReleaseThenDownloadsAndInstallsIt() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        backend = Pages.backend();
        // Storage is marked mounted and the download folder is created so the package can be
        // written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File apk = new File(AppPreference.getDownloadFolder(settings), "browser-3.2.31.apk");
        apk.getParentFile().mkdirs();
        assertEquals("V3.2.30", ((TextView) settings.findViewById(R.id.tvVersion)).getText().toString());

        settings.findViewById(R.id.rlVersion).performClick();
        // Tapping the row shows a progress dialog at once; the release dialog takes its place when
        // the check returns.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyProgressDialog);
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof MyProgressDialog));
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("V3.2.31 is available", title(update));
        update.findViewById(R.id.dialog_confirm).performClick();
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content address from the file provider that ends in the package's
        // path in the download folder.
        assertTrue(install.getDataString().startsWith("content://com.garralia.txtw.fileProvider/"));
        assertTrue(install.getDataString().endsWith("/Download/browser-3.2.31.apk"));
        assertTrue(apk.length() > 0);
        NotificationManager nm = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification is posted for the download.
        assertEquals(1, shadowOf(nm).size());

        // a later check finds the downloaded package and installs it without asking again
        settings.findViewById(R.id.rlVersion).performClick();
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(install.getDataString(), shadowOf(settings).getNextStartedActivity().getDataString());
        // The second check's progress dialog is still the latest one, but it is no longer showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
