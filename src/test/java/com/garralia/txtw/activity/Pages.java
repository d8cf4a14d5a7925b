package com.garralia.txtw.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garralia.txtw.R;
import com.garralia.txtw.control.HistoryController;
import com.garralia.txtw.control.WebViewTagManager;
import com.garralia.txtw.dao.SearchKeywordDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import static org.robolectric.Shadows.shadowOf;

/** Test support: the home screen, the engine of the shown tab, a page load, background waits. */
public class Pages {

    /** Starts the backend replacement, waiting while another run holds its port. */
    public static BackendServer backend() throws InterruptedException {
        for (int i = 0; ; i++) {
            try {
                return BackendServer.start(Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.str_yxt_port)));
            } catch (java.io.IOException e) {
                if (i > 600) return null;
                Thread.sleep(500);
            }
        }
    }

    /** Drops the tab manager, stops the backend and hides the history and keywords left in the process-wide database. */
    public static void stop(BackendServer backend) throws InterruptedException {
        settle();
        if (WebViewTagManager.getInstance() != null) WebViewTagManager.getInstance().destory();
        if (backend != null) backend.stop();
        new HistoryController(RuntimeEnvironment.getApplication()).clearHistory();
        new SearchKeywordDao(RuntimeEnvironment.getApplication()).clear();
    }

    /** The home screen; a tab manager left by an earlier test's application is dropped first. */
    public static ActivityController<HomeActivity> start() {
        try {
            if (WebViewTagManager.getInstance() != null) WebViewTagManager.getInstance().destory();
        } catch (IllegalArgumentException ignored) {
        }
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    public static HomeActivity home() {
        return start().get();
    }

    /** The text has the height of its line, so its row leaves it room (real font metrics need native graphics). */
    public static boolean showsLine(android.widget.TextView text) {
        return text.getHeight() >= text.getLineHeight();
    }

    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** Taps the search bar on screen (home bar, or the address bar over a page). */
    public static SearchActivity openSearch(HomeActivity home) throws Exception {
        View bar = home.findViewById(R.id.acSearch);
        (bar.isShown() ? bar : home.findViewById(R.id.input)).performClick();
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        settle();
        return search;
    }

    /** Types text into the search screen, submits it and hands the result back as the system would. */
    public static void submit(HomeActivity home, SearchActivity search, String text) throws Exception {
        ((android.widget.EditText) search.findViewById(R.id.input)).setText(text);
        search.findViewById(R.id.action_button).performClick();
        home.onActivityResult(HomeActivity.MSG_CODE_SEARCH, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        settle();
    }

    /** Searches, then waits for the site check to let the page load or to show the blocked tip. */
    public static void search(HomeActivity home, String text) throws Exception {
        final HomeActivity h = home;
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        final String before = loaded(home);
        submit(home, openSearch(home), text);
        until(() -> loaded(h) != null && !loaded(h).equals(before) || WebViewTagManager.getInstance().getDisplayTag() != null
                && !WebViewTagManager.getInstance().getDisplayTag().isLoading());
    }

    public static String loaded(Activity home) {
        WebView web = web(home);
        return web == null ? null : shadowOf(web).getLastLoadedUrl();
    }

    public static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** Searches and lets the engine finish the page it was asked for; returns its address. */
    public static String visit(HomeActivity home, String text) throws Exception {
        search(home, text);
        return load(web(home));
    }

    /** The platform engine of the tab on screen. */
    public static WebView web(Activity home) {
        ViewGroup lay = (ViewGroup) home.findViewById(R.id.web_view_lay);
        for (int i = lay.getChildCount() - 1; i >= 0; i--) {
            if (lay.getChildAt(i).getVisibility() == View.VISIBLE) {
                return find(lay.getChildAt(i));
            }
        }
        return null;
    }

    static WebView find(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /** Serves body at path on a free local port, honouring "Range: bytes=n-"; a first request halts halfway till released. */
    public static HttpServer serveSlowly(String path, byte[] body, CountDownLatch release) throws java.io.IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            ex.sendResponseHeaders(from == 0 ? 200 : 206, body.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                int mid = Math.max(from, body.length / 2);
                out.write(body, from, mid - from);
                out.flush();
                release.await();
                out.write(body, mid, body.length - mid);
            } catch (Exception e) {
                // the app stopped reading
            }
        });
        server.setExecutor(Executors.newCachedThreadPool()); // a length probe may stay open
        server.start();
        return server;
    }

    /** The engine reports the page it was asked for as started and finished. */
    public static String load(WebView web) throws InterruptedException {
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        settle();
        return url;
    }
}
