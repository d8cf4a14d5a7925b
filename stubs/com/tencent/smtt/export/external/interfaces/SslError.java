// Stand-in for the X5 SDK's SslError: a certificate error (the app only passes it on).
package com.tencent.smtt.export.external.interfaces;

public interface SslError {
}
