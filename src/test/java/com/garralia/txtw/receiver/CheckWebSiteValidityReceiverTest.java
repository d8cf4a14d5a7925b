/*
 * Checks how a typed address is let through or blocked before it loads: first by the
 * BackendServer's validity check, then by a companion app's bound service whose answer decides
 * instead. Companion implements the AIDL service stub, keeps the one registered callback and
 * answers each call through it. The second test installs the companion package, routes the bind
 * intent to a Companion instance, and at the end destroys the home screen so the service is
 * unbound.
 */
package com.garralia.txtw.receiver;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.HomeActivity;
import com.garralia.txtw.activity.Pages;
import com.lanveno.lssw.aidl.ILanveNoLsswChildCallBack;
import com.lanveno.lssw.aidl.ILanveNoLsswChildService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckWebSiteValidityReceiverTest {

    @Test
    public void blockListedHostShowsTheBlockedTipAndAnotherLoads() throws Exception {
        // The server is stopped in finally, so a failed assertion still stops it.
        BackendServer backend = Pages.backend();
        try {
            HomeActivity home = Pages.home();
            Pages.search(home, "casino.example");
            assertTrue(home.findViewById(R.id.web_unreachable).isShown());
            // A blocked address shows web_unreachable and loads nothing, so Pages.loaded returns
            // null.
            assertNull(Pages.loaded(home));
            Pages.search(home, "www.a.test");
            assertEquals("http://www.a.test", Pages.loaded(home));
        } finally {
            Pages.stop(backend);
        }
    }

    /** The companion app's service: blocks addresses holding "deny", allows the rest. */
    static class Companion extends ILanveNoLsswChildService.Stub {
        /**
         * Set by register and cleared by unRegister; method calls it directly, so a callback must
         * be registered before the first call.
         */
        ILanveNoLsswChildCallBack callback;

        public void register(ILanveNoLsswChildCallBack c) { callback = c; }

        public void unRegister(ILanveNoLsswChildCallBack c) { callback = null; }

        /**
         * Reads url and url_id from the JSON params and replies with access_status "2" when the
         * url contains deny and "1" otherwise, echoing url_id as a string; for example, url_id 7
         * comes back as "7".
         */
        public void method(String name, String params) {
            try {
                JSONObject in = new JSONObject(params);
                callback.onSuccess(name, new JSONObject().put("access_status", in.getString("url").contains("deny") ? "2" : "1")
                        .put("url_id", String.valueOf(in.getLong("url_id"))).toString(), "");
            } catch (Exception e) {
                // JSONException is checked, so it is wrapped to keep the method free of a throws
                // clause.
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void companionAppAnswerDecides() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.lanveno.lssw.child";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // A bind with this action and package is answered with the Companion instance as the
        // service.
        app.setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.lanveno.lssw.child.aidl").setPackage(info.packageName),
                new ComponentName(info.packageName, "Service"), new Companion());
        // Makes unbindService call onServiceDisconnected, so the destroy at the end runs the app's
        // disconnect path.
        app.setUnbindServiceCallsOnServiceDisconnected(true);
        ActivityController<HomeActivity> controller = Pages.start();
        HomeActivity home = controller.get();
        // Lets the bind and the callback registration finish before the first search.
        Pages.settle();

        Pages.search(home, "www.deny.test");
        assertTrue(home.findViewById(R.id.web_unreachable).isShown());
        Pages.search(home, "casino.example");
        // The server blocks this host in the other test, but here it loads: with the companion
        // bound, its answer decides, and the name does not contain deny.
        assertEquals("http://casino.example", Pages.loaded(home));
        controller.pause().stop().destroy();
        // No server was started in this test, so null is passed.
        Pages.stop(null);
    }
}
