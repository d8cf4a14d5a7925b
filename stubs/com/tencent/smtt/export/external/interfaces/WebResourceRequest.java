// Stand-in for the X5 SDK's WebResourceRequest: a resource request of a page.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {
    Uri getUrl();
}
