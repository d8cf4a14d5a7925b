/*
 * Checks that ImageFileCache stores a bitmap under its address and finds it only by that exact
 * address. With storage mounted and free space registered, the save succeeds, and an address whose
 * file name has the same letters in swapped order finds nothing.
 */
package com.garralia.txtw.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class ImageFileCacheTest {

    @Test
    public void anIconIsCachedUnderItsOwnAddressOnly() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000); // free space
        ImageFileCache cache = new ImageFileCache();
        cache.saveBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "http://a.test/ab.png");
        assertNotNull(cache.getImage("http://a.test/ab.png", null));
        assertNull(cache.getImage("http://a.test/ba.png", null)); // the same bytes in another order
    }
}
