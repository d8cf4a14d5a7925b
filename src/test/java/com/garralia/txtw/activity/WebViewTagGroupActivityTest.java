/*
 * Drives the tab switcher. The home screen opens it through its multi-tab button, the test acts on
 * its cards, and the switcher's result is handed back to the home screen, which then shows the
 * chosen tab. Cards are the children of the first child of list_flow, one per tab plus a home
 * card. Opening a new tab, switching by a tap and closing by a swipe are checked through
 * WebViewTagManager's tab count and shown tab.
 */
package com.garralia.txtw.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.control.WebViewTagManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewTagGroupActivityTest {
    private BackendServer backend;

    @Before
    public void up() throws Exception {
        backend = Pages.backend();
    }

    @After
    public void down() throws Exception {
        Pages.stop(backend);
    }

    /**
     * Taps the multi-tab button and builds the switcher from the intent the home screen started
     * for a result.
     */
    private static WebViewTagGroupActivity open(HomeActivity home) {
        home.findViewById(R.id.multi_lay).performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(WebViewTagGroupActivity.class, intent).setup().get();
    }

    /**
     * Hands the switcher's result back under MSG_CODE_WEB_VIEW_GROUP, then lets posted work run.
     */
    private static void close(HomeActivity home, WebViewTagGroupActivity group) throws Exception {
        home.onActivityResult(HomeActivity.MSG_CODE_WEB_VIEW_GROUP, shadowOf(group).getResultCode(), shadowOf(group).getResultIntent());
        Pages.settle();
    }

    private static ViewGroup cards(WebViewTagGroupActivity group) {
        return (ViewGroup) ((ViewGroup) group.findViewById(R.id.list_flow)).getChildAt(0);
    }

    /**
     * A horizontal drag over half the card's width in 100 ms: for a 480-wide card, from x 10 to
     * 250. Idling a second lets work posted by the gesture run.
     */
    private static void swipe(View card) {
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10 + card.getWidth() / 2, 12, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10 + card.getWidth() / 2, 12, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void newTabSwitchAndSwipeToClose() throws Exception {
        HomeActivity home = Pages.home();
        String a = Pages.visit(home, "www.a.test");
        WebViewTagGroupActivity group = open(home);
        assertEquals(2, cards(group).getChildCount()); // the home card and the page's

        group.findViewById(R.id.new_bookmark).performClick();
        close(home, group);
        // The new tab has no page, so the home search bar shows.
        assertEquals(View.VISIBLE, home.findViewById(R.id.acSearch).getVisibility());
        Pages.visit(home, "www.b.test");
        // The banner counts 2 tabs once the new tab has loaded b.
        assertEquals("2", ((TextView) home.findViewById(R.id.action_banner_multi_bookmark)).getText().toString());

        group = open(home);
        assertEquals(3, cards(group).getChildCount());
        cards(group).getChildAt(1).performClick();
        close(home, group);
        // Card 1 is a's tab, so tapping it makes a the shown page.
        assertEquals(a, WebViewTagManager.getInstance().getDisplayTag().getUrl());

        group = open(home);
        // Swiping card 2 closes b's tab, leaving two cards; after returning, one tab remains and
        // it shows a.
        swipe(cards(group).getChildAt(2));
        assertEquals(2, cards(group).getChildCount());
        group.findViewById(R.id.btn_return).performClick();
        close(home, group);
        assertEquals(1, WebViewTagManager.getInstance().getWebTagCount());
        assertEquals(a, WebViewTagManager.getInstance().getDisplayTag().getUrl());
    }
}
