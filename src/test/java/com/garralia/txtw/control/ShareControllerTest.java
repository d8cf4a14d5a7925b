package com.garralia.txtw.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.widget.GridView;

import com.garralia.txtw.R;
import com.garralia.txtw.entity.ShareEntity;
import com.garralia.txtw.util.view.CustomShareBoard;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareControllerTest {

    private Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private ShareController controller() {
        ShareEntity page = new ShareEntity();
        page.setTitle("Page");
        page.setContent("Look at Page");
        page.setUrl("http://example.com/p");
        return ShareController.getInstance(activity, page);
    }

    @After
    public void tearDown() {
        ShareController.onDestroy();
    }

    @Test
    public void boardSharesPageToInstalledWeChat() throws Exception {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName send = new ComponentName("com.tencent.mm", "com.tencent.mm.Send");
        pm.addActivityIfNotPresent(send);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        pm.addIntentFilterForActivity(send, filter);
        CustomShareBoard board = new CustomShareBoard(activity, controller());
        board.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
        GridView grid = (GridView) board.getContentView().findViewById(R.id.share_platform_grid);
        assertEquals(3, grid.getAdapter().getCount()); // WeChat, Moments, More
        grid.performItemClick(null, 0, 0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://example.com/p"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lastCellIsSystemChooser() {
        // With no platform app installed, cell 0 is "more".
        controller().performShare(activity, 0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
        Intent inner = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Look at Pagehttp://example.com/p", inner.getStringExtra(Intent.EXTRA_TEXT));
    }
}
