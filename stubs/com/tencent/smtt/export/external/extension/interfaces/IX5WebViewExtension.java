// Stand-in for the X5 SDK's IX5WebViewExtension: extra view calls of the X5 core (absent here).
package com.tencent.smtt.export.external.extension.interfaces;

import android.graphics.Canvas;

public interface IX5WebViewExtension {
    void snapshotVisible(Canvas canvas, boolean invalidateContent, boolean drawScrollBars, boolean drawCover, boolean drawIcon);
}
