// Stand-in for the X5 SDK's IX5WebSettingsExtension: extra settings of the X5 core (absent here).
package com.tencent.smtt.export.external.extension.interfaces;

public interface IX5WebSettingsExtension {
    void setPreFectch(boolean enable);

    void setPreFectchEnableWhenHasMedia(boolean enable);
}
