/*
 * Called before a download runs, with its percentage and remote file length.
 */
package com.melsarel.base.utils.download.interfaces;

public interface PrepareListener {
	void onPreExecute(int percentage, long webFileLength);
}
