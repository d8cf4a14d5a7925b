/*
 * Callback contract with two hooks, one for a short and one for a long Home-key press.
 */
package com.garralia.txtw.homekey;

public interface OnHomePressedListener {
	
	void onHomePressed();

	void onHomeLongPressed();

}
