// Stand-in for the X5 SDK's HttpAuthHandler: answers an HTTP auth request.
package com.tencent.smtt.export.external.interfaces;

public interface HttpAuthHandler {
    void proceed(String username, String password);

    void cancel();
}
