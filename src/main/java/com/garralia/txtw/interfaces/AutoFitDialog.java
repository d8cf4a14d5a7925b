/*
 * Contract for a dialog that fits itself to the screen using a Context.
 */
package com.garralia.txtw.interfaces;

import android.content.Context;

public interface AutoFitDialog {
	void autoFitScreen(Context mContext);
}
