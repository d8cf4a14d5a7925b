/*
 * Maps a download state code to user text, given a Context.
 */
package com.melsarel.base.utils.download.interfaces;

import android.content.Context;

public interface DownloadTipInterface {
	String getDownloadTip(Context context, int downloadState);
}
