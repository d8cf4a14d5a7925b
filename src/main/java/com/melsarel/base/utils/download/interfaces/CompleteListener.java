/*
 * A callback that receives a download's final outcome as a DownloadFileState.
 */
package com.melsarel.base.utils.download.interfaces;

import com.melsarel.base.utils.download.DownloadFileState;

public interface CompleteListener {
	void onPostExecute(DownloadFileState downloadFileState);
}
