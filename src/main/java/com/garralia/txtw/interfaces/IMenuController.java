/*
 * Declares the browser menu actions an implementer must provide: sharing, exit, bookmark, history
 * and download screens, refresh and settings, plus mode toggles that each take a callback type
 * from BrowserMenuController.
 */
package com.garralia.txtw.interfaces;

import android.view.View;

import com.garralia.txtw.control.BrowserMenuController;

public interface IMenuController {
	void sharedCurrentPage(View v);
	void exit();
	void openAddBookmark();
	void openBookmark();
	void openBookmarkHisroty();
	void openHistory();
	void openDownloadDashboard();
	void refresh();
	void toggleNoImageMode(BrowserMenuController.Toggler toggler);
	void toggleNightMode(BrowserMenuController.OnChangeTheme onChange);
	void toggleFullScreenMode(BrowserMenuController.Toggler toggler);
	void toggleReadMode(BrowserMenuController.Toggler toggler);
	void toggleNoTraceMode(BrowserMenuController.Toggler toggler);
	void openSettings();
}
