/*
 * A screenshot of the home screen is handed to CutViewActivity through the cutView field on
 * BrowserApplication, which the screen reads when it is created. The first test checks that the
 * same bitmap is shown. It then checks the cut dialog: btn_cancel shares and btn_sure saves
 * exactly the framed area into a GreenNetBrowser/cutview file, and a toast names that file. The
 * Cancel label finishes the screen with a toast and adds no file. The second test recreates the
 * screen and checks that the shot survives unrecycled and is drawn from the corner.
 */
package com.garralia.txtw.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.garralia.txtw.R;
import com.garralia.txtw.widgets.CutView;
import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screenshot screen shows a shot of an open page, shares and saves the framed area, and cancel keeps nothing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutViewActivityTest {

    @Test
    public void showsTheShotOfAPageSharesAndSavesTheFramedAreaAndCancelKeepsNothing() throws Exception {
        BackendServer backend = Pages.backend();
        HomeActivity home = Pages.home();
        Pages.visit(home, "www.a.test");
        View screen = home.getWindow().getDecorView();
        // The bitmap is sized to the decor view, so the shot covers the whole screen.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot)); // as the host's screenshot menu does
        // The backend is stopped once the shot exists; everything after depends only on the
        // bitmap.
        Pages.stop(backend);
        BrowserApplication app = (BrowserApplication) RuntimeEnvironment.getApplication();
        // Must be set before the activity is built, because the screen takes its image from this
        // shared field.
        app.cutView = shot;
        final CutViewActivity cut = Robolectric.buildActivity(CutViewActivity.class).setup().visible().get();
        // assertSame requires the very instance handed over, not a copy or a rescaled bitmap.
        assertSame(shot, ((BitmapDrawable) ((ImageView) cut.findViewById(R.id.imageView_image)).getDrawable()).getBitmap());

        CutView frame = (CutView) cut.findViewById(R.id.cutview);
        while (shadowOf(cut).getNextStartedActivity() != null) ; // the visit's own screens
        tap(cut, R.string.cutview_cut).findViewById(R.id.btn_cancel).performClick();
        // Polls until some activity is started, since the share may happen after the click
        // returns.
        Pages.until(() -> shadowOf(cut).peekNextStartedActivity() != null);
        Intent send = shadowOf(cut).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap shared = BitmapFactory.decodeStream(cut.getContentResolver().openInputStream(stream));
        // The shared image's size must equal the frame's rectangle, so only the framed area is
        // sent.
        assertEquals(frame.rect.width(), shared.getWidth());
        assertEquals(frame.rect.height(), shared.getHeight());

        tap(cut, R.string.cutview_cut).findViewById(R.id.btn_sure).performClick();
        // Saving finishes the screen; after that exactly one file may exist in the cutview folder,
        // with the frame's size.
        Pages.until(cut::isFinishing);
        File folder = new File(Environment.getExternalStorageDirectory(), "GreenNetBrowser/cutview");
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        Bitmap file = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(frame.rect.width(), file.getWidth());
        assertEquals(frame.rect.height(), file.getHeight());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(saved[0].getName()));

        // A second screen picks up the same cutView still stored on the application; its Cancel
        // must finish without a dialog choice and leave the folder at one file.
        CutViewActivity again = Robolectric.buildActivity(CutViewActivity.class).setup().visible().get();
        tap(again, R.string.cancel);
        assertTrue(again.isFinishing());
        assertEquals(again.getString(R.string.msg_cancel_shot), ShadowToast.getTextOfLatestToast());
        assertEquals(1, folder.listFiles().length);
    }

    @Test
    public void turningTheScreenKeepsTheShot() {
        // A solid fill means any sampled pixel shows whether the shot was drawn.
        Bitmap shot = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xFF336699);
        ((BrowserApplication) RuntimeEnvironment.getApplication()).cutView = shot;
        ActivityController<CutViewActivity> screen = Robolectric.buildActivity(CutViewActivity.class).setup().visible();
        screen.recreate(); // as turning the device does
        ImageView image = (ImageView) screen.get().findViewById(R.id.imageView_image);
        // Recreating the screen must not recycle the shared bitmap, because the new instance shows
        // the same one.
        assertFalse(shot.isRecycled());
        // The image view is rendered into a bitmap of its own size so a pixel near the top-left
        // corner can be compared with the fill colour.
        Bitmap drawn = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(drawn));
        assertEquals(0xFF336699, drawn.getPixel(10, 10)); // drawn unscaled from the corner
    }

    /** Taps the labelled button and returns the dialog it opens. */
    private static Dialog tap(CutViewActivity cut, int label) {
        ArrayList<View> found = new ArrayList<View>();
        cut.getWindow().getDecorView().findViewsWithText(found, cut.getString(label), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        return ShadowDialog.getLatestDialog();
    }
}
