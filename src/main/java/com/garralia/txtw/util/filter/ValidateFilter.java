/*
 * Contract for link checks sharing one log tag; IPValidateFilter returns true to block.
 */
package com.garralia.txtw.util.filter;

public interface ValidateFilter {

	public final String TAG = "ValidateFilter";

	public boolean valid(String url);
}
