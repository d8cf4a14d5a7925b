/*
 * String keys naming the start, progress and finish events that a downloader reports to its
 * listeners.
 */
package com.garralia.txtw.event;

/**
 * 事件集中放的位置
 */
public class EventConstants {
    /**
     * 下载器 事件
     */
    public static final String EVT_DOWNLOAD_ON_START = "EVT_DOWNLOAD_ON_START";
    public static final String EVT_DOWNLOAD_ON_PROGRESS = "EVT_DOWNLOAD_ON_PROGRESS";
    public static final String EVT_DOWNLOAD_ON_FINISHED = "EVT_DOWNLOAD_ON_FINISHED";
}
