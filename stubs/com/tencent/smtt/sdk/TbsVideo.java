// Stand-in for the X5 SDK's TbsVideo: there is no X5 player, so videos go to the system's viewer.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class TbsVideo {
    public static boolean canUseTbsPlayer(Context context) {
        return false;
    }

    public static void openVideo(Context context, String path) {
        context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(path)), "video/*")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
