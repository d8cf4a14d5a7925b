/*
 * Checks the account screens against a local backend. Before each test, one account is registered
 * through the factory and local bookmarks are cleared. The login tests put bookmarks on the server
 * under the account's bind id, then log in on the screen and compare the resulting root bookmarks.
 * The register tests drive the send-code and reset-password flows and read the toasts those flows
 * show. They take the sent code from the backend's record of texts.
 */
package com.garralia.txtw.activity;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.garralia.txtw.R;
import com.garralia.txtw.control.BookmarkController;
import com.garralia.txtw.entity.BookmarkEntity;
import com.garralia.txtw.factory.AccountServiceDataFactory;
import com.garralia.txtw.factory.BookmarkSyncDataFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Account centre (B): log in and sync bookmarks; register screen's code and password reset. */
@RunWith(RobolectricTestRunner.class)
public class AccountCenterActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private AccountServiceDataFactory accounts;

    @Before
    public void setUp() throws Exception {
        // A fresh backend for each test; tearDown stops it.
        backend = Pages.backend();
        accounts = new AccountServiceDataFactory(app);
        // Registers the test account on every setUp, so the login in each test has an account to
        // use.
        accounts.requestRegister("13800000002", "abcd1234", 0);
        BookmarkController.getInstance(app).clearUp(); // the database outlives each test
    }

    @After
    public void tearDown() throws Exception {
        // Pairs with the getInstance call in setUp.
        BookmarkController.onDestroy();
        // After the test that stops the backend itself, backend is null here.
        Pages.stop(backend);
    }

    /** Taps, waits for the given number of toasts from its background calls and answers the last. */
    private static String toastAfter(int count, Runnable tap) throws Exception {
        // The target is the toast count now plus the expected number. For example, if 3 toasts
        // were already shown and count is 2, it waits until 5 have been shown.
        int toasts = ShadowToast.shownToastCount() + count;
        tap.run();
        // Polls at most 100 times at 50 ms, about five seconds, running main-looper work between
        // sleeps. If the target is never reached, the latest toast is still returned, so the
        // caller's assertion decides.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() < toasts; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in on the account screen, waits for the pull and the upload; gives the local root bookmarks as title|address. */
    private List<String> logInAndSync() throws Exception {
        final AccountCenterActivity screen = Robolectric.buildActivity(AccountCenterActivity.class).setup().get();
        // Settles up to 100 times until the login button appears, and goes on even if it never
        // does.
        for (int i = 0; i < 100 && screen.findViewById(R.id.login_login) == null; i++) Pages.settle(); // device not bound
        ((EditText) screen.findViewById(R.id.login_account)).setText("13800000002");
        ((EditText) screen.findViewById(R.id.login_password)).setText("abcd1234");
        // signed in, then pulled and the local list uploaded
        assertEquals("Bookmarks saved", toastAfter(2, () -> screen.findViewById(R.id.login_login).performClick()));

        // Each local root bookmark becomes "title|address", so the two fields can be compared as
        // one string.
        List<String> local = new ArrayList<String>();
        for (BookmarkEntity mark : BookmarkController.getInstance(app).getRootBookmarks()) {
            local.add(mark.getTitle() + "|" + mark.getUrl());
        }
        return local;
    }

    @Test
    public void loginPullsEveryBookmarkWithItsAddressAndKeepsThemOnTheServer() throws Exception {
        // The factory's login returns bind_id as a String, which is parsed to the int the sync
        // calls take.
        int bindId = Integer.parseInt((String) accounts.requestLogin("13800000002", "abcd1234", 0).get("bind_id"));
        List<BookmarkEntity> other = new ArrayList<BookmarkEntity>(); // uploaded from another device
        for (String name : new String[] {"a", "b", "c"}) {
            BookmarkEntity mark = new BookmarkEntity();
            mark.setTitle(name.toUpperCase());
            mark.setUrl("http://" + name + ".example/");
            mark.setFather(BookmarkController.DEFAULT_FOLDER);
            other.add(mark);
        }
        BookmarkSyncDataFactory sync = new BookmarkSyncDataFactory(app);
        // Puts three bookmarks on the server under the account's bind id before the screen logs
        // in, so the local list starts empty and the server holds A, B and C.
        sync.updateBookmarks(1, other, bindId);

        List<String> local = logInAndSync();
        assertTrue(local.toString(), local.containsAll(java.util.Arrays.asList(
                "A|http://a.example/", "B|http://b.example/", "C|http://c.example/")));
        // Exactly three, so the pull added each server bookmark once.
        assertEquals(3, local.size());
        // The server still holds three bookmarks after the device uploads its list, so the upload
        // did not add copies.
        assertEquals(3, sync.getBookmarks(0, bindId).getResultDataList().size());
    }

    @Test
    public void loginAddsAServerBookmarkNamedLikeALocalOneButAtAnotherAddress() throws Exception {
        int bindId = Integer.parseInt((String) accounts.requestLogin("13800000002", "abcd1234", 0).get("bind_id"));
        // The local bookmark exists before login, with the same title as the server one but a
        // different address.
        BookmarkController.getInstance(app).addBookmark("News", "http://news.example/", true, false, false,
                BookmarkController.DEFAULT_FOLDER, "http://news.example/favicon.ico");
        BookmarkEntity other = new BookmarkEntity(); // same name, saved on another device
        other.setTitle("News");
        other.setUrl("http://news.example.org/");
        other.setFather(BookmarkController.DEFAULT_FOLDER);
        new BookmarkSyncDataFactory(app).updateBookmarks(1, java.util.Collections.singletonList(other), bindId);

        List<String> local = logInAndSync();
        assertTrue(local.toString(), local.containsAll(java.util.Arrays.asList(
                "News|http://news.example/", "News|http://news.example.org/")));
        // Two rows, so a matching title alone did not merge the local and server bookmarks.
        assertEquals(2, local.size());
    }

    @Test
    public void sendCodeWithTheBackendDownSaysTheCodeWasNotSent() throws Exception {
        // With the backend stopped before the screen is built, the send-code request cannot be
        // answered; backend is set to null so tearDown does not stop it again.
        backend.stop();
        backend = null;
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.register_phone)).setText("13800000003");
        assertEquals(app.getString(R.string.sending_code_message_error),
                toastAfter(2, () -> register.findViewById(R.id.register_send_code).performClick()));
    }

    @Test
    public void resetSendsACodeOnlyToAnExistingUserThenSetsTheNewPassword() throws Exception {
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.register_phone)).setText("13800000002");
        // On the register screen an existing number is refused.
        assertEquals(app.getString(R.string.register_failed_user_exist),
                toastAfter(2, () -> register.findViewById(R.id.register_send_code).performClick()));
        // No text was recorded for that number, so the refusal came before any code was sent.
        assertNull(backend.lastText("13800000002"));

        // Reset mode, pre-filled with a number that has no account.
        Intent forgot = new Intent(app, RegisterActivity.class).putExtra(AccountCenterActivity.RESET_PASSWORD, true)
                .putExtra(AccountCenterActivity.USER_NAME, "13800000009");
        final RegisterActivity reset = Robolectric.buildActivity(RegisterActivity.class, forgot).setup().get();
        // In reset mode the check is reversed: a number without an account is refused.
        assertEquals(app.getString(R.string.register_failed_user_not_exist),
                toastAfter(2, () -> reset.findViewById(R.id.register_send_code).performClick()));
        ((EditText) reset.findViewById(R.id.register_phone)).setText("13800000002");
        assertEquals("The code has been sent", toastAfter(2, () -> reset.findViewById(R.id.register_send_code).performClick()));
        // Takes the first run of six digits in the last text the backend recorded for the number.
        Matcher code = Pattern.compile("\\d{6}").matcher(backend.lastText("13800000002"));
        assertTrue(code.find());

        ((EditText) reset.findViewById(R.id.register_code)).setText(code.group());
        ((EditText) reset.findViewById(R.id.register_set_password)).setText("abc123");
        reset.findViewById(R.id.register_register).performClick();
        // "abc123" has 6 characters, below the 8-to-16 rule. The toast is read straight away with
        // no wait, so the length check runs without a background call.
        assertEquals("Password must be 8 to 16 characters, with letters and digits", ShadowToast.getTextOfLatestToast());
        ((EditText) reset.findViewById(R.id.register_set_password)).setText("wxyz9876");
        ((EditText) reset.findViewById(R.id.register_set_password_again)).setText("wxyz9876");
        // Waits for one toast from the password change; its text is not checked.
        toastAfter(1, () -> reset.findViewById(R.id.register_register).performClick());
        assertTrue(reset.isFinishing());
        Map<String, Object> login = accounts.requestLogin("13800000002", "wxyz9876", 0);
        // A ret of 0 from logging in with the new password shows the reset reached the server.
        assertEquals(0, login.get("ret"));
    }
}
