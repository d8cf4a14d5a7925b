/*
 * Callback that delivers the outcome of a check as a code string and a message.
 */
package com.garralia.txtw.interfaces;

public interface ICheckResult {
	void onCheckResult(String code, String msg);
}
