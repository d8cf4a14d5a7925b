/*
 * Writes a blank 400 by 800 PNG to the app cache and starts CropActivity with a VIEW intent for
 * that file. The test then checks that the image view holds a bitmap of the file's width. It taps
 * the two share buttons by label and decodes the image each share sends. The chosen area comes
 * back 200 wide and the full image 800 high.
 */
package com.garralia.txtw.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;

import com.garralia.txtw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The crop screen shows the image it is started with and shares the chosen area or the whole image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

    @Test
    public void showsTheGivenImageAndSharesTheChosenAreaOrTheWholeImage() throws Exception {
        // PNG is lossless, so the quality argument of 100 has no effect; only the 400 by 800 size
        // matters.
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // setup().visible() attaches the window, so the buttons can be found later through the
        // decor view.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(shot))).setup().visible().get();
        View image = crop.findViewById(R.id.ci_cropImage);
        assertEquals(400, ((BitmapDrawable) ((android.widget.ImageView) image).getDrawable()).getBitmap().getWidth());

        // A width of 200 is half the 400-pixel source, so the default crop area spans half the
        // width; the full share keeps all 800 rows.
        assertEquals(200, shared(crop, R.string.crop_share).getWidth());
        assertEquals(800, shared(crop, R.string.crop_share_full).getHeight());
    }

    /** Taps the labelled button and reads the image that the share hands on. */
    private static Bitmap shared(CropActivity crop, int label) throws Exception {
        ArrayList<View> found = new ArrayList<View>();
        // Only the first view whose text matches the label is clicked, so the label must not also
        // appear earlier in the layout.
        crop.getWindow().getDecorView().findViewsWithText(found, crop.getString(label), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // The started activity is a chooser that wraps the real SEND intent in EXTRA_INTENT; its
        // stream URI is read through the content resolver.
        Intent chooser = shadowOf(crop).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        return BitmapFactory.decodeStream(crop.getContentResolver().openInputStream(stream));
    }
}
