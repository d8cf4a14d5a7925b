package com.garralia.txtw.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.garralia.txtw.R;
import com.garralia.txtw.widgets.CutView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screenshot screen shows the shot that the host left, shares the cut area and saves the whole shot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutViewActivityTest {

    @Test
    public void showsTheShotSharesTheCutAreaAndSavesTheWholeShot() throws Exception {
        Bitmap shot = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888);
        ((BrowserApplication) RuntimeEnvironment.getApplication()).cutView = shot;
        final CutViewActivity cut = Robolectric.buildActivity(CutViewActivity.class).setup().visible().get();
        assertSame(shot, ((BitmapDrawable) ((ImageView) cut.findViewById(R.id.imageView_image)).getDrawable()).getBitmap());

        CutView frame = (CutView) cut.findViewById(R.id.cutview);
        tap(cut, R.string.cutview_cut).findViewById(R.id.btn_cancel).performClick();
        Pages.until(() -> shadowOf(cut).peekNextStartedActivity() != null);
        Intent send = shadowOf(cut).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap shared = BitmapFactory.decodeStream(cut.getContentResolver().openInputStream(stream));
        assertEquals(frame.rect.width(), shared.getWidth());
        assertEquals(frame.rect.height(), shared.getHeight());

        tap(cut, R.string.cutview_full_screen).findViewById(R.id.btn_sure).performClick();
        Pages.until(cut::isFinishing);
        File[] saved = new File(Environment.getExternalStorageDirectory(), "GreenNetBrowser/cutview").listFiles();
        assertEquals(1, saved.length);
        assertEquals(900, BitmapFactory.decodeFile(saved[0].getPath()).getHeight());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(saved[0].getName()));
    }

    /** Taps the labelled button and returns the dialog it opens. */
    private static Dialog tap(CutViewActivity cut, int label) {
        ArrayList<View> found = new ArrayList<View>();
        cut.getWindow().getDecorView().findViewsWithText(found, cut.getString(label), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        return ShadowDialog.getLatestDialog();
    }
}
