/*
 * Opens QZoneShareActivity with the extras ShareUrlController uses, edits the text, presses send
 * and checks the intent, title and toast that come out.
 */
package com.tencent.qzone;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.utils.controller.ShareUrlController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The share screen, started as ShareUrlController starts it, hands the edited text and the address on to QZone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QZoneShareActivityTest {

    @Test
    public void handsTheEditedTextAndAddressOnToQZone() throws Exception {
        // "content" fills the editable text, "url" fills the address line, and the title extra is
        // the QZONE constant, which makes the title bar show R.string.qzone.
        Intent start = new Intent().putExtra("content", "Page").putExtra("url", "http://example.com/p")
                .putExtra("title", ShareUrlController.QZONE);
        QZoneShareActivity share = Robolectric.buildActivity(QZoneShareActivity.class, start).setup().get();
        ComponentName app = new ComponentName("com.qzone", "com.qzone.Send");
        shadowOf(share.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(share.getPackageManager()).addIntentFilterForActivity(app, filter);
        assertEquals(share.getString(R.string.qzone), ((TextView) share.findViewById(R.id.txt_title_bar_main_title)).getText());

        assertEquals("http://example.com/p", ((TextView) share.findViewById(R.id.share_url_text)).getText().toString());
        EditText text = (EditText) share.findViewById(R.id.share_content);
        assertEquals("Page", text.getText().toString());
        text.append(" read it");
        // The right button of the title bar is the one that sends.
        share.findViewById(R.id.btn_title_bar_main_right).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals("com.qzone", sent.getPackage());
        // The extra text joins the edited content and the address with "-".
        assertEquals("Page read it-http://example.com/p", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The toast expected after sending is the text the activity shows on success.
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }
}
