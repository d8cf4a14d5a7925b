// Stand-in for the X5 SDK's ConsoleMessage: a JavaScript console message.
package com.tencent.smtt.export.external.interfaces;

public interface ConsoleMessage {
    enum MessageLevel { TIP, LOG, WARNING, ERROR, DEBUG }

    String message();

    String sourceId();

    int lineNumber();

    MessageLevel messageLevel();
}
