/*
 * Drives the app from its launch through the splash screen into the home screen under Robolectric,
 * and checks what the home screen shows for each kind of start. Every test goes through launch. It
 * starts the splash, advances the main looper past the hand-over and builds the home screen from
 * the intent the splash fired, then lets background work settle. Tests that need the backend start
 * it first and keep it in backend. tearDown stops it and clears the WebViewTagManager singleton
 * and the default uncaught exception handler, which would otherwise carry over into the next test.
 */
package com.garralia.txtw.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import com.garralia.txtw.R;
import com.garralia.txtw.control.BrowserMenuController;
import com.garralia.txtw.control.WebViewTagManager;
import com.garralia.txtw.dao.NavigationDao;
import com.garralia.txtw.entity.NavigationEntity;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash hands over to the home screen, which shows sites, white list, outside URLs and files. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @After
    public void tearDown() {
        // The handler is process-wide, so the one the crash test installs is removed here;
        // otherwise it would keep collecting errors in later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Only tests that start a backend set this field, and the crash test sets it back to null
        // after stopping its own.
        if (backend != null) {
            backend.stop();
        }
        // A test can leave the singleton behind; destory is called only when an instance exists,
        // so tests that never created one pass through.
        if (WebViewTagManager.getInstance() != null) {
            WebViewTagManager.getInstance().destory();
        }
    }

    /**
     * Starts the splash with the given intent and checks its timing. Nothing is started after 1400
     * ms of looper time, and after 100 ms more it has started HomeActivity and is finishing, so
     * the hand-over falls between 1400 and 1500 ms. The home screen is then built from that very
     * intent, so any data, type or extras the splash passed on reach it.
     */
    private HomeActivity launch(Intent intent) throws Exception {
        Activity splash = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        settle();
        return home;
    }

    /**
     * Alternates 100 ms of real sleep with 100 ms of looper time over 20 rounds, about 2 s of
     * each. Results posted by background threads, such as the site list loaded from the backend,
     * thus reach the main thread before the assertions run.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Reads titles in adapter order. Every item is cast to NavigationEntity, so an adapter holding
     * another type fails with ClassCastException rather than a list mismatch.
     */
    private static List<String> grid(Activity home) {
        GridView grid = (GridView) home.findViewById(R.id.gvBookmark);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((NavigationEntity) grid.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /**
     * The id must be in the current layout; otherwise findViewById returns null and this throws.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void splashHandsOverToHomeWithSitesFromBackendAndItsLogo() throws Exception {
        backend = Pages.backend();
        // The launcher's intent for this package, as a tap on the app icon would send.
        HomeActivity home = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        for (int id : new int[] {R.id.rlSearchBar, R.id.ivHomeIcon, R.id.gvBookmark, R.id.action_banner_back,
                R.id.action_banner_forward, R.id.multi_lay, R.id.menu, R.id.action_banner_main_page}) {
            assertTrue(shown(home, id));
        }
        // The expected titles are the name fields of the stub's navigation array in file order, so
        // the grid must keep the backend's order as well as its content.
        List<String> served = new ArrayList<String>();
        for (JsonElement e : JsonParser.parseReader(new FileReader("stubs/backend/data.json"))
                .getAsJsonObject().getAsJsonArray("navigation")) {
            served.add(e.getAsJsonObject().get("name").getAsString());
        }
        assertEquals(served, grid(home));
        // the backend's logo is a 48 px square; the bundled pic_homepage is 240x88
        assertEquals(48, ((BitmapDrawable) ((ImageView) home.findViewById(R.id.ivHomeIcon)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void backendDownShowsStoredSitesWithoutCrashing() throws Exception {
        final List<Throwable> crashes = new ArrayList<Throwable>();
        // An exception on a background thread does not fail a JUnit test by itself, so such
        // exceptions are collected here for the last assertion to catch.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        NavigationEntity site = new NavigationEntity();
        site.setTitle("Stored");
        site.setUrl("https://stored.example/");
        site.setOpt(2);
        backend = Pages.backend(); // waits till no other run's backend holds the port, then closes it
        // With the server stopped nothing answers the home screen's request; the field is cleared
        // so tearDown does not stop it a second time.
        backend.stop();
        backend = null;
        // Clearing first makes the stored sites exactly the one added, whatever earlier tests left
        // in the database.
        NavigationDao dao = new NavigationDao(app);
        dao.clear();
        dao.add(site);
        assertEquals(Arrays.asList("Stored"), grid(launch(new Intent(Intent.ACTION_MAIN))));
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void viewIntentOpensUrlInTabAfterAccessCheck() throws Exception {
        backend = Pages.backend();
        String url = "https://www.zhihu.com/question/1";
        // The home screen must leave its main page, and the first WebView under web_view_lay must
        // have been asked to load exactly this address.
        HomeActivity home = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        assertFalse(home.ismInMainPage());
        assertEquals(url, shadowOf(findWebView(home.findViewById(R.id.web_view_lay))).getLastLoadedUrl());
    }

    @Test
    public void viewIntentForFileOpensItByType() throws Exception {
        backend = Pages.backend();
        // The files go to the external storage directory Robolectric provides; mkdirs makes sure
        // it exists before writing.
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        File plan = new File(dir, "plan.txt");
        File page = new File(dir, "page.html");
        Files.write(plan.toPath(), "Plan".getBytes());
        Files.write(page.toPath(), "<title>Page</title>".getBytes());
        // A text file is not shown in the browser. It is handed to the system chooser, wrapped in
        // ACTION_CHOOSER, with the intent to open it in EXTRA_INTENT.
        HomeActivity home = launch(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(plan), "text/plain"));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent open = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", open.resolveType(home)); // the platform asks the FileProvider
        // Only the ending of the file name is checked, so the assertion holds whichever scheme the
        // handed-over address uses.
        assertTrue(open.getDataString().endsWith("/plan.txt"));
        // The tag manager singleton from the first home screen is destroyed before a second
        // launch, as tearDown does after each test.
        WebViewTagManager.getInstance().destory();
        while (shadowOf(home).getNextStartedActivity() != null) { } // the home screen's own requests

        home = launch(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(page), "text/html"));
        assertFalse(home.ismInMainPage());
        assertEquals(Uri.fromFile(page).toString(), shadowOf(findWebView(home.findViewById(R.id.web_view_lay))).getLastLoadedUrl());
    }

    @Test
    public void viewIntentForSharedDocumentHandsItsAddressToTheChooser() throws Exception {
        backend = Pages.backend();
        // An address under a content provider the app does not own. The chooser's intent must
        // carry it unchanged, keep the type from the VIEW intent and grant read access, without
        // which the receiving app could not read the document.
        Uri doc = Uri.parse("content://com.example.docs/document/42");
        HomeActivity home = launch(new Intent(Intent.ACTION_VIEW).setDataAndType(doc, "application/pdf"));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent open = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(doc, open.getData());
        assertEquals("application/pdf", open.getType());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * Depth-first search of the view tree, returning the first WebView in child order or null when
     * none lies below v. Example: for a layout holding a toolbar and then a frame with a WebView,
     * the toolbar's whole subtree is searched before the frame.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = findWebView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    @Test
    public void whiteListModeHidesSearchAndListsOnlyWhiteSites() throws Exception {
        HomeActivity home = launch(new Intent(Intent.ACTION_MAIN));
        // Mimics the answer to a white-list query: two sites as a JSON array of name and url
        // objects, with mode 1 turning white-list mode on.
        Intent white = new Intent("com.garralia.txtw.action.response_query_white_urls")
                .putExtra("extra_white_urls", "[{\"name\":\"Kids\",\"url\":\"https://kids.example\"},"
                        + "{\"name\":\"School\",\"url\":\"https://school.example\"}]")
                .putExtra("extra_white_mode", 1);
        app.sendBroadcast(white);
        ShadowLooper.idleMainLooper();
        int changes = 0; // the answer is handled once, by the receiver the home screen registers
        // getBroadcastIntents records every broadcast sent through the application, including the
        // test's own, so only the change action is counted.
        for (Intent sent : shadowOf((android.app.Application) app).getBroadcastIntents()) {
            if ("com.garralia.txtw.change_white_urls".equals(sent.getAction())) changes++;
        }
        assertEquals(1, changes);
        assertFalse(shown(home, R.id.rlSearchBar));
        assertTrue(shown(home, R.id.rlWhiteListTip));
        assertEquals(Arrays.asList("Kids", "School"), grid(home));

        // putExtra replaces the mode on the same intent and keeps the sites, so only the mode
        // differs in the second broadcast.
        app.sendBroadcast(white.putExtra("extra_white_mode", 0));
        ShadowLooper.idleMainLooper();
        assertTrue(shown(home, R.id.rlSearchBar));
        assertFalse(shown(home, R.id.rlWhiteListTip));
    }

    @Test
    public void backTwiceWithinTwoSecondsQuits() throws Exception {
        HomeActivity home = launch(new Intent(Intent.ACTION_MAIN));
        // the platform's back ends in finish(); Robolectric's onBackPressed skips the override
        home.finish();
        // The first press shows the quit toast and keeps the screen open.
        assertEquals(app.getString(R.string.click_again_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        Thread.sleep(2100); // the code times presses with System.currentTimeMillis
        home.finish(); // too late: asks again
        assertFalse(home.isFinishing());
        // A second press within two seconds of the previous one finishes the screen.
        home.finish();
        assertTrue(home.isFinishing());
    }

    @Test
    public void exitFromTheMenuClosesHomeAtOnce() throws Exception {
        HomeActivity home = launch(new Intent(Intent.ACTION_MAIN));
        new BrowserMenuController(home).exit(); // the menu controller quits by the exit broadcast
        // The broadcast is delivered on the main looper, so the looper must be idled before the
        // home screen can finish.
        ShadowLooper.idleMainLooper();
        assertTrue(home.isFinishing());
    }
}
