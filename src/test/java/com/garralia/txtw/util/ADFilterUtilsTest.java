/*
 * Checks ADFilterUtils.hasAd against the app's rule file: an address on a listed subdomain counts
 * as an ad, while the bare site of the same domain does not.
 */
package com.garralia.txtw.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ADFilterUtilsTest {

    @Test
    public void blocksOnlyHostsOfTheRuleFile() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(ADFilterUtils.hasAd(context, "https://pos.baidu.com/s?id=1"));
        assertFalse(ADFilterUtils.hasAd(context, "https://www.baidu.com/"));
    }
}
