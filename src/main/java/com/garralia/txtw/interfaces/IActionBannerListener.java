/*
 * Handlers for a browser action bar: going to the main page, back, forward, stopping a load, a
 * menu anchored to a view, and opening the web view group.
 */
package com.garralia.txtw.interfaces;

import android.content.Context;
import android.view.View;

public interface IActionBannerListener {
	public void gotoMainPage(Context context);
	public void backward();
	public void forward();
	public void stopLoading();
	public void openMenu(View anchor);
	public void openWebViewGroup();
}
