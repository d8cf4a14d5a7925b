// Stand-in for the X5 SDK's JsResult: answer to a JavaScript alert/confirm dialog.
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
    void confirm();

    void cancel();
}
