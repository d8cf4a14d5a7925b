package com.melsarel.base.utils.download.interfaces;

public interface ProgressUpateListener {
	/** false drops the listener */
	boolean onProgressUpdate(int percentage, long speed);
}
