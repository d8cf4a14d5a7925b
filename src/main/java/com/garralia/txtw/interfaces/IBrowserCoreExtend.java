/*
 * Declares two browser switches: night mode and automatic image loading.
 */
package com.garralia.txtw.interfaces;

public interface IBrowserCoreExtend {

    void switchNightMode(boolean isNightMode);

    void loadImageAutomatically(boolean load);

}
