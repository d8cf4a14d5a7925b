/*
 * Lets a fragment take part in back-press handling, returning a boolean.
 */
package com.garralia.txtw.interfaces;

public interface FragmentBackHandler {
	public boolean onBackPressed();
}
