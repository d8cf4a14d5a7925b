// Stand-in for the X5 SDK's QbSdk: loads the X5 core; here the system engine is always used.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {
    public static void preInit(Context context) {
    }

    public static void clear(Context context) {
    }
}
