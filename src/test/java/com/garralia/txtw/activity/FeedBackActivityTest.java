/*
 * Opens FeedBackActivity through the feedback row on SettingsActivity, with a BackendServer to
 * receive submissions. submit fills both fields, taps submit and waits for a new toast, because
 * every outcome ends with one. The tests check the JSON fields the backend receives, the refusal
 * of blank content and of bad or empty contact, the 500-character limit, the error shown when the
 * backend is down, and the customer-service actions that copy a number or dial it.
 */
package com.garralia.txtw.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback typed on its screen reaches the backend; bad input stays on the screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    /**
     * Null unless open ran; set to null again by a test that stops it itself, so tearDown stops it
     * only once.
     */
    private BackendServer backend;
    private FeedBackActivity screen;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    private void open() throws Exception {
        backend = Pages.backend();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        while (shadowOf(settings).getNextStartedActivity() != null) ; // permission request
        settings.findViewById(R.id.rlFeedback).performClick();
        // The feedback row must start FeedBackActivity, and its intent is reused to build the
        // screen under test.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), next.getComponent().getClassName());
        screen = Robolectric.buildActivity(FeedBackActivity.class, next).setup().get();
    }

    private void submit(String content, String contact) throws Exception {
        ((EditText) screen.findViewById(R.id.feedback_content)).setText(content);
        ((EditText) screen.findViewById(R.id.feedback_contact_info)).setText(contact);
        // The toast count before the tap is the baseline; the loop waits up to 50 rounds of 100 ms
        // for one more toast, idling the main looper each time, and returns quietly on timeout.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.submit).performClick();
        for (int i = 0; i < 50 && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void feedbackIsSentAndThanked() throws Exception {
        open();
        submit("Pages load slowly", "13800138000");
        List<JsonObject> got = backend.feedback();
        // Exactly one submission arrives, with the content as "option", the contact as
        // "contact_way" and a contact_type of 0 for this phone number.
        assertEquals(1, got.size());
        assertEquals("Pages load slowly", got.get(0).get("option").getAsString());
        assertEquals("13800138000", got.get(0).get("contact_way").getAsString());
        assertEquals(0, got.get(0).get("contact_type").getAsInt());
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyContentOrBadContactIsRefused() throws Exception {
        open();
        // Content of only spaces counts as empty.
        submit("  ", "13800138000");
        assertEquals(screen.getString(R.string.feedback_empty_content), ShadowToast.getTextOfLatestToast());
        submit("Fine", "not a contact");
        assertEquals(screen.getString(R.string.feedback_error_contact_info), ShadowToast.getTextOfLatestToast());
        EditText contact = (EditText) screen.findViewById(R.id.feedback_contact_info);
        assertFalse(contact.getHint().toString().contains("optional")); // an empty contact is refused too
        submit("Fine", "");
        assertEquals(screen.getString(R.string.feedback_error_contact_info), ShadowToast.getTextOfLatestToast());
        // None of the refused submissions may reach the backend, and the screen stays open.
        assertTrue(backend.feedback().isEmpty());
        assertFalse(screen.isFinishing());
        EditText content = (EditText) screen.findViewById(R.id.feedback_content);
        // 600 characters are typed, but the field keeps 500 and the counter then reads "0/500".
        content.setText(new String(new char[600]).replace('\0', 'x'));
        assertEquals(500, content.length());
        assertEquals("0/500", ((TextView) screen.findViewById(R.id.feedback_content_text_left)).getText().toString());
    }

    @Test
    public void backendDownKeepsTheFeedbackOnScreen() throws Exception {
        open();
        // Stopped before submitting so the request fails; nulled so tearDown does not stop it
        // again.
        backend.stop();
        backend = null;
        submit("Pages load slowly", "a@b.cn");
        assertEquals(screen.getString(R.string.str_service_error), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void customServiceQqIsCopiedAndPhoneDialled() {
        // Built directly without a backend, since copying and dialling need none.
        screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // Operation 1 copies the number to the clipboard; operation 0 starts a dial intent, and
        // other started activities are skipped until an ACTION_DIAL one is found.
        screen.onCustomServiceOperation(1, "10001");
        ClipboardManager clip = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("10001", clip.getPrimaryClip().getItemAt(0).getText().toString());
        screen.onCustomServiceOperation(0, "4001234567");
        Intent dial = shadowOf(screen).getNextStartedActivity();
        while (dial != null && !Intent.ACTION_DIAL.equals(dial.getAction())) dial = shadowOf(screen).getNextStartedActivity();
        assertEquals("tel:4001234567", dial.getDataString());
    }
}
