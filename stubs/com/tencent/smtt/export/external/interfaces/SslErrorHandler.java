// Stand-in for the X5 SDK's SslErrorHandler: decides on a page with a certificate error.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
    void cancel();
}
