/*
 * Drives each server-facing factory of the app against a BackendServer. The server is started
 * before every test on the port read from a string resource and stopped after it. The tests cover
 * account register and login, bookmark upload and download per owner id, feedback, paged site
 * lists, the upgrade check and URL validity. Results come back either as ServerResult wrappers or
 * as plain maps, and in both a "ret" entry of 0 means success.
 */
package com.garralia.txtw.factory;

import android.content.Context;

import com.garralia.txtw.R;
import com.garralia.txtw.entity.BookmarkEntity;
import com.garralia.txtw.json.parse.ServerResult;
import com.garralia.txtw.json.parse.VersionJsonParse;
import com.melsarel.base.utils.httputil.RetObj;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The app's factories and parsers against the backend replacement, on the port the resources name. */
@RunWith(RobolectricTestRunner.class)
public class BackendFactoriesTest {
    private Context context;
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The port is a string resource parsed as an int; a non-numeric value would throw
        // NumberFormatException here and fail every test before it runs.
        server = BackendServer.start(Integer.parseInt(context.getString(R.string.str_yxt_port)));
    }

    @After
    public void stopServer() {
        // Stopping after each test leaves the port free for the next test's start.
        server.stop();
    }

    @Test
    public void registerThenLoginGivesBindIdAndWrongPasswordIsRefused() {
        AccountServiceDataFactory accounts = new AccountServiceDataFactory(context);
        assertEquals(0, accounts.requestRegister("13800000001", "secret1", 0).getResultData().get("ret"));
        // A second register of the same number, even with another password, must give a non-zero
        // ret, so each number registers once.
        assertNotEquals(0, accounts.requestRegister("13800000001", "other", 0).getResultData().get("ret"));

        Map<String, Object> login = accounts.requestLogin("13800000001", "secret1", 0);
        assertEquals(0, login.get("ret"));
        // bind_id arrives as a String and is parsed before the positive check; casting it to
        // Integer would throw ClassCastException.
        assertTrue(Integer.parseInt((String) login.get("bind_id")) > 0);
        assertNotEquals(0, accounts.requestLogin("13800000001", "wrong", 0).get("ret"));
    }

    @Test
    public void bookmarksUploadedWithUpdateComeBackWithGet() {
        BookmarkSyncDataFactory sync = new BookmarkSyncDataFactory(context);
        List<BookmarkEntity> marks = new ArrayList<BookmarkEntity>();
        BookmarkEntity mark = new BookmarkEntity();
        mark.setTitle("Example");
        mark.setUrl("http://example.com/");
        marks.add(mark);
        // The last argument 1001 keys the stored list. Reading with 1001 returns the one bookmark
        // and reading with 1002 returns nothing.
        assertEquals(0, sync.updateBookmarks(1, marks, 1001).getResultData().get("ret"));

        ServerResult<BookmarkEntity> got = sync.getBookmarks(0, 1001);
        assertTrue(got.isSuccess());
        assertEquals(1, got.getResultDataList().size());
        assertEquals("Example", got.getResultDataList().get(0).getTitle());
        assertTrue(sync.getBookmarks(0, 1002).getResultDataList().isEmpty());
    }

    @Test
    public void feedbackIsAccepted() {
        ServerResult<Map<String, Object>> result = new AccountServiceDataFactory(context)
                .requestFeedback("Pages load slowly", "Someone from somewhere.", "a@b.c", 1);
        assertEquals(0, result.getResultData().get("ret"));
        // server.feedback() holds what the server received, as Gson elements whose option field
        // carries the first argument of requestFeedback.
        assertEquals("Pages load slowly", server.feedback().get(0).get("option").getAsString());
    }

    @Test
    public void urlListOfAKeyIsPaged() {
        WebSiteServiceDataFactory sites = new WebSiteServiceDataFactory(context);
        ServerResult<BookmarkEntity> first = sites.getHotWebList("必备名站", 10, 0);
        ServerResult<BookmarkEntity> second = sites.getHotWebList("必备名站", 10, 1);
        assertEquals(10, first.getResultDataList().size());
        // The same key is read with size 10 at page 0 and at page 1. A full first page and a
        // one-item second page mean the key holds eleven entries, and the two pages must start
        // with different URLs.
        assertEquals(1, second.getResultDataList().size());
        assertNotEquals(first.getResultDataList().get(0).getUrl(), second.getResultDataList().get(0).getUrl());
    }

    @Test
    public void upgradeOffersTheNewestReleaseWithItsPackage() {
        Map<String, Object> upgrade = new VersionServiceDataFactory(context).checkUpdate().getResultData();
        assertEquals(0, upgrade.get("ret"));
        // version_code is compared as the string the server sends, not as a number.
        assertEquals("3.2.31", upgrade.get("version_code"));
        assertTrue(((String) upgrade.get("path")).endsWith("/apk/browser-3.2.31.apk"));

        // the app sends no version of its own; a caller that sends the newest one is told -38
        Map<String, Object> current = new HashMap<String, Object>();
        current.put("version_code", "3.2.31");
        // The raw reply from the upgrade call is kept as a RetObj. It is handed to a
        // VersionJsonParse built with the same map and type 2, which must report Latest_Code as
        // ret.
        RetObj ret = (RetObj) new BrowserServiceDataSync().downloadServiceDataByFunction(context,
                "/system/upgradebrowser", current, 2);
        assertEquals(VersionJsonParse.Latest_Code, new VersionJsonParse(context, current, 2).parse(ret).getResultData().get("ret"));
    }

    @Test
    public void blockedAndAllowedUrls() {
        checkWebSiteValidityFactory check = new checkWebSiteValidityFactory(context);
        // checkValidity wraps a Boolean: false for the first address and true for the plain one.
        assertFalse(check.checkValidity("http://www.casino.example/play").getResultData());
        assertTrue(check.checkValidity("http://www.example.com/").getResultData());
    }
}
