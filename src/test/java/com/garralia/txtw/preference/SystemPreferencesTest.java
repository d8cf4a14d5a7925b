/*
 * Opens the settings screens one at a time as Robolectric activities and checks their titles,
 * summaries and effects. A chosen font size must reach an open WebView, clearing history must
 * empty the history list, and a tapped skin must be written to default SharedPreferences. Login
 * state and the update check go through a BackendServer. Tests that start a server keep it in the
 * backend field so the @After can stop it; the others leave the field null.
 */
package com.garralia.txtw.preference;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.BookmarkHistoryActivity;
import com.garralia.txtw.activity.HomeActivity;
import com.garralia.txtw.activity.Pages;
import com.garralia.txtw.control.HistoryController;
import com.garralia.txtw.control.WebViewTagManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older settings screens, opened by intent; the older server calls reach the backend replacement through the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public class SystemPreferencesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Read directly to check what a screen has stored.
     */
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
    private BackendServer backend;

    @After
    public void tearDown() throws Exception {
        Pages.stop(backend);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs the activity through create, start and resume and makes it visible, so its
        // views exist before the caller looks them up.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String title(Activity screen) {
        // Every screen is expected to carry a title_text_tv TextView; a screen without one throws
        // NullPointerException here.
        return ((TextView) screen.findViewById(R.id.title_text_tv)).getText().toString();
    }

    private static void tap(SystemPreferences settings, String key) {
        // Walks every adapter row, each cast to Preference, and clicks each whose key equals the
        // given key. A key that matches no row clicks nothing, and the test then fails at its next
        // check.
        ListView rows = settings.getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) rows.getAdapter().getItem(i)).getKey())) {
                rows.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void rowsShowTheirChoicesAndOpenTheirScreens() {
        SystemPreferences settings = open(SystemPreferences.class, null);
        assertEquals("Settings", title(settings));
        // The list has 16 rows; the loop below taps the twelve that open a screen.
        assertEquals(16, settings.getListView().getAdapter().getCount());
        assertEquals("Medium", settings.findPreference("mfontsize").getSummary());
        assertEquals("Phone", settings.findPreference("browsersignature").getSummary());
        // Each pair is a preference key and the title its screen must show; the key also serves as
        // the failure message.
        String[][] rows = {{"count", "Account"}, {"gesture", "Gestures"}, {"boot", "Start with"}, {"skin", "Skin"},
                {"mfontsize", "Font size"}, {"speedup", "Speed up"}, {"linkmode", "Open links"},
                {"dialogoption", "Before a download"}, {"searchengine", "Search engine"}, {"clean", "Clear data"},
                {"browsersignature", "Browser identity"}, {"aboutus", "About us"}};
        for (String[] row : rows) {
            tap(settings, row[0]);
            // Under Robolectric a start is only recorded, so the test reads the intent back and
            // builds the target activity itself to check its title.
            Intent intent = shadowOf(settings).getNextStartedActivity();
            Activity screen = open(classOf(intent), intent);
            assertEquals(row[0], row[1], title(screen));
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> classOf(Intent intent) {
        try {
            // The intent names its target by class name, which is loaded by reflection so open can
            // build that activity.
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A class name that does not resolve fails the test instead of skipping the row.
            throw new AssertionError(e);
        }
    }

    @Test
    public void fontSizeChosenIsStoredAndReachesAnOpenPage() {
        HomeActivity home = Pages.home();
        WebViewTagManager.getInstance().loadUrl("http://example.com/p", false);
        WebView web = Pages.web(home);
        // A freshly loaded page starts at NORMAL, which matches the Medium summary checked in the
        // first test.
        assertEquals(WebSettings.TextSize.NORMAL, web.getSettings().getTextSize());

        // The "title" extra selects which choice list the RadioGroupPreference screen shows; the
        // "Font size" title confirms it.
        ActivityController<RadioGroupPreference> sizes = Robolectric.buildActivity(RadioGroupPreference.class,
                new Intent(app, RadioGroupPreference.class).putExtra("title", "mfontsize")).setup();
        assertEquals("Font size", title(sizes.get()));
        sizes.get().findViewById(R.id.fontsize_huge).performClick();
        // The size is checked only after the screen is paused and pending main-looper work has
        // run, so the change may be applied on pause or by a posted task.
        sizes.pause();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(WebSettings.TextSize.LARGEST, web.getSettings().getTextSize());
        // A newly opened settings screen shows the stored choice: the huge option maps to the
        // Extra large summary and to TextSize.LARGEST.
        assertEquals("Extra large", open(SystemPreferences.class, null).findPreference("mfontsize").getSummary());
    }

    @Test
    public void clearHistoryEmptiesTheHistoryList() throws Exception {
        // One entry with a null icon; it must be the only child of group 0 below.
        new HistoryController(app).addHistory("Now", "http://now.example/", null);
        Pages.home();
        BookmarkHistoryActivity history = open(BookmarkHistoryActivity.class, null);
        history.findViewById(R.id.rlHistory).performClick();
        Pages.settle();
        ExpandableListView list = (ExpandableListView) history.findViewById(R.id.history_board_list);
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));

        CleanPreference clean = open(CleanPreference.class, null);
        clean.findViewById(R.id.cleanhistory).performClick();
        // Clearing asks first. The dialog text is checked before confirming, and confirming must
        // close the dialog.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Clear the browsing history?", ((TextView) ask.findViewById(R.id.dialog_content)).getText().toString());
        ask.findViewById(R.id.dialog_confirm).performClick();
        assertFalse(ask.isShowing());

        history = open(BookmarkHistoryActivity.class, null);
        history.findViewById(R.id.rlHistory).performClick();
        Pages.settle();
        // After clearing, the history list gets no adapter at all rather than an empty one, so the
        // check is for null.
        assertNull(((ExpandableListView) history.findViewById(R.id.history_board_list)).getExpandableListAdapter());
    }

    @Test
    public void skinsServedAreListedAndTheTappedOneIsStored() throws Exception {
        backend = Pages.backend();
        SkinPreference skins = open(SkinPreference.class, null);
        final GridView grid = (GridView) skins.findViewById(R.id.skin_gridview);
        Pages.until(() -> grid.getAdapter() != null);
        assertEquals(4, grid.getAdapter().getCount()); // the built-in default and the three served
        // Position 3 is the last of the four cells, the third served skin.
        assertEquals("Rose", ((TextView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.skinitem_text)).getText().toString());

        grid.getAdapter().getView(3, null, grid).performClick();
        assertEquals("Rose", sp.getString("skinname", null));
        // The same ARGB value must be both stored under standardcolor and painted on the title
        // bar, so the tap applies the skin without reopening the screen.
        assertEquals(0xffd81b60, sp.getInt("standardcolor", 0));
        assertEquals(0xffd81b60, ((ColorDrawable) skins.findViewById(R.id.preference_title).getBackground()).getColor());
    }

    @Test
    public void accountLogsInAndOutThroughTheServer() throws Exception {
        backend = Pages.backend();
        CountCenterPreference account = open(CountCenterPreference.class, null);
        TextView top = (TextView) account.findViewById(R.id.countcenter_toptext_tv);
        // When logged out, the top text is the login prompt; after login it is the logout text
        // formatted with an empty argument.
        assertEquals(app.getString(R.string.countcenter_login_toptext), top.getText().toString());

        account.findViewById(R.id.countcenter_ib).performClick();
        // countcenter_ib toggles login. The defaults keep a missing key from passing either wait:
        // false while waiting for login, true while waiting for logout.
        Pages.until(() -> sp.getBoolean("islogin", false));
        assertEquals(app.getString(R.string.countcenter_logout_toptext, ""), top.getText().toString());
        account.findViewById(R.id.countcenter_ib).performClick();
        Pages.until(() -> !sp.getBoolean("islogin", true));
        assertEquals(app.getString(R.string.countcenter_login_toptext), top.getText().toString());
    }

    @Test
    public void checkForUpdatesOffersTheServersNewerVersion() throws Exception {
        backend = Pages.backend();
        SystemPreferences settings = open(SystemPreferences.class, null);
        tap(settings, "checkupdate");
        // The update answer arrives asynchronously, so the test waits until any dialog exists
        // before reading its title.
        Pages.until(() -> ShadowDialog.getLatestDialog() != null);
        // The title carries the newest version the server offers, the same 3.2.31 that
        // BackendFactoriesTest expects from the upgrade call.
        assertEquals("V3.2.31 is available",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
