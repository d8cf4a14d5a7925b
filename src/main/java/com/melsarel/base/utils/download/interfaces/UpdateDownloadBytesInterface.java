/*
 * A callback that reports a count of downloaded bytes as an int.
 */
package com.melsarel.base.utils.download.interfaces;

public interface UpdateDownloadBytesInterface {
	void updateBytes(int length);
}
