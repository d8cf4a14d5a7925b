/*
 * Walks from the settings screen to the about screen and checks that its three rows come from the
 * about_values string array. It then checks that a click on each row starts a view intent on http
 * plus the first value, a chooser wrapping a mailto on the second, and a dial intent on a tel URI
 * of the third.
 */
package com.garralia.txtw.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.txtw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The about rows open the home page, an e-mail chooser and the dialer. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void rowsOpenHomePageMailAndDialer() {
        // The empty loop after setup drains every intent the screen started, so the next read
        // returns only the about screen's intent.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        while (shadowOf(settings).getNextStartedActivity() != null) ; // permission request
        settings.findViewById(R.id.rlAbout).performClick();
        // The about screen is built from the intent the settings row started, so it gets the same
        // extras.
        Intent next = shadowOf(settings).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        while (shadowOf(about).getNextStartedActivity() != null) ;
        ListView list = (ListView) about.findViewById(R.id.about_content);
        // Exactly three rows, one per entry checked below.
        assertEquals(3, list.getAdapter().getCount());
        String[] values = about.getResources().getStringArray(R.array.about_values);
        // Checks the second row's summary text, not its title.
        assertEquals(values[1], ((TextView) list.getChildAt(1).findViewById(R.id.about_item_summary)).getText());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent home = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, home.getAction());
        assertEquals("http://" + values[0], home.getDataString());
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        // A chooser carries the intent it offers inside EXTRA_INTENT, so the mailto address is
        // read from there.
        assertEquals("mailto:" + values[1], ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + values[2], dial.getDataString());
    }
}
