/*
 * Runs the app's launch flow as a single Robolectric test at a fixed 400dp by 700dp mdpi screen.
 * It first starts a local backend on the port named in the app's resources, then marks storage as
 * mounted and creates the download folder. It launches the package's launch intent, advances the
 * main looper so the splash screen can start its successor, and shows that activity too. For each
 * activity shown, it waits for background work, draws the decor view into a bitmap, writes a PNG
 * under target/ and prints the class name.
 */
package com.garralia.txtw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.garralia.txtw.util.AppPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches the manifest's launcher activity in Robolectric, lets the
 * splash hand over, prints which activity is on screen and saves a picture of each under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-mdpi")
public class Start {

    @Test
    public void start() throws Exception {
        BackendServer backend = null;
        try {
            // The port comes from a string resource parsed as an int. An IOException leaves
            // backend null, and the run carries on against whatever already answers on that port.
            backend = BackendServer.start(Integer.parseInt(
                    RuntimeEnvironment.getApplication().getString(R.string.str_yxt_port)));
        } catch (IOException e) {
            System.out.println("Backend replacement already running or port taken: " + e);
        }
        // a device has its shared storage mounted, with the Download folder that the app downloads
        // into (the update check saves there)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(AppPreference.getDownloadFolder(RuntimeEnvironment.getApplication())).mkdirs();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = show(intent);
        // Advances the main looper's clock by 1.6 seconds so that work the splash has posted with
        // a delay runs before its started intent is read.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        show(next);
        // The backend is stopped only if this run started it.
        if (backend != null) {
            backend.stop();
        }
    }

    static Activity show(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Twenty rounds of 100 ms give background threads about two seconds of real time, and each
        // round runs whatever they have posted to the main looper.
        for (int i = 0; i < 20; i++) { // background loads hand their results to the main thread
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        // At mdpi one dp is one pixel, so with the configured qualifiers the screen is 400 by 700
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if target/
        // does not exist.
        File file = new File("target/start-" + type.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("On screen: " + type.getName() + " (picture: " + file + ")");
        return activity;
    }
}
