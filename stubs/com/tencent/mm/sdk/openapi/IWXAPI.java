// Stand-in for the messaging SDK's API handle: it only tells whether the messaging app is there.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();
}
