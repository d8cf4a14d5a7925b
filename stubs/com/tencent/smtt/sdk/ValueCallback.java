// Stand-in for the X5 SDK's ValueCallback: receives a value later.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
