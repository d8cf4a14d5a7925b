// Stand-in for the X5 SDK's JsPromptResult: answer to a JavaScript prompt dialog.
package com.tencent.smtt.export.external.interfaces;

public interface JsPromptResult extends JsResult {
    void confirm(String result);
}
