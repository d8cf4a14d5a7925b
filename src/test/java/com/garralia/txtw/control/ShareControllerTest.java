package com.garralia.txtw.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.garralia.txtw.entity.ShareEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ShareControllerTest {

    private Activity share(int index, boolean weChat) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        if (weChat) {
            ShadowPackageManager pm = shadowOf(activity.getPackageManager());
            ComponentName send = new ComponentName("com.tencent.mm", "com.tencent.mm.Send");
            pm.addActivityIfNotPresent(send);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            try { filter.addDataType("text/plain"); } catch (IntentFilter.MalformedMimeTypeException e) { throw new RuntimeException(e); }
            pm.addIntentFilterForActivity(send, filter);
        }
        ShareEntity page = new ShareEntity();
        page.setTitle("Page");
        page.setContent("Look at Page");
        page.setUrl("http://example.com/p");
        ShareController.getInstance(activity, page).performShare(activity, index);
        return activity;
    }

    @After
    public void tearDown() {
        ShareController.onDestroy();
    }

    @Test
    public void sharesPageToInstalledWeChat() {
        Intent sent = shadowOf(share(0, true)).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://example.com/p"));
    }

    @Test
    public void lastCellIsSystemChooser() {
        // With no platform app installed, cell 0 is "more".
        Intent sent = shadowOf(share(0, false)).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
        Intent inner = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Look at Pagehttp://example.com/p", inner.getStringExtra(Intent.EXTRA_TEXT));
    }
}
