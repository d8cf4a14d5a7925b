/*
 * Callback contract that receives a download event by name together with its payload.
 */
package com.garralia.txtw.event;

public interface IDownloadEventsListener {
    void onDownloadEvent(String eventName,Object object);
}
