/*
 * Checks that ApplicationManageUtil.getThirdPartyApplicationInfo lists launcher activities of
 * user-installed apps and of system apps that have been updated, and leaves out untouched system
 * apps. Robolectric's package manager is given three fake packages, each with a launcher entry,
 * and the listed package names are compared with what is expected.
 */
package com.melsarel.base.utils.application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationManageUtilTest {

    @Test
    public void thirdPartyAppsWithSystemUpdatesKeepUpdatedSystemAppsOnly() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        Intent launcher = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
        String[] names = {"a.user", "a.preinstalled", "a.updated"};
        // The cases, in the order of names: no flags (a user app), FLAG_SYSTEM alone (a
        // preinstalled app), and FLAG_SYSTEM together with FLAG_UPDATED_SYSTEM_APP.
        int[] flags = {0, ApplicationInfo.FLAG_SYSTEM, ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP};
        for (int i = 0; i < names.length; i++) {
            PackageInfo app = new PackageInfo();
            app.packageName = names[i];
            app.applicationInfo = new ApplicationInfo();
            app.applicationInfo.packageName = names[i];
            app.applicationInfo.flags = flags[i];
            packages.installPackage(app);
            ResolveInfo entry = new ResolveInfo();
            entry.activityInfo = new ActivityInfo();
            entry.activityInfo.packageName = names[i];
            entry.activityInfo.name = names[i] + ".Main";
            // Each entry is registered for the same MAIN/LAUNCHER intent, so each of the three can
            // be found through the launcher query.
            packages.addResolveInfoForIntent(launcher, entry);
        }
        List<String> listed = new ArrayList<String>();
        for (ResolveInfo entry : ApplicationManageUtil.getThirdPartyApplicationInfo(context)) {
            listed.add(entry.activityInfo.packageName);
        }
        // Keeps only the three packages set up here, so any other launcher entry the test
        // environment reports cannot change the comparison.
        listed.retainAll(Arrays.asList(names));
        // "a.preinstalled" is missing, and the two kept names stay in the order they were
        // registered.
        assertEquals(Arrays.asList("a.user", "a.updated"), listed);
    }
}
