/*
 * Declares the two-step view setup a screen implements: find its views, then configure them.
 */
package com.garralia.txtw.interfaces;

public interface ViewController {
	public void findViews();
	public void setViews();
}
