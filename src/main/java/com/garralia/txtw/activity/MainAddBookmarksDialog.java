/*
 * Checks a bookmark name and URL typed into the inherited mName and mSite fields and, when both
 * pass, asks the hosting activity to create the bookmark. The checks run in order: empty name,
 * empty URL, then site format. The first failure shows a toast and returns, leaving the dialog
 * open.
 */
package com.garralia.txtw.activity;

import android.content.Context;
import android.text.TextUtils;

import com.garralia.txtw.R;
import com.melsarel.base.utils.UrlUtils;

public class MainAddBookmarksDialog extends BookmarksAddDialog {

	public MainAddBookmarksDialog(Context context, boolean fullScreen) {
		super(context, fullScreen);
	}
	
	protected AbsMainActivity mInstance;
	
	@Override
	protected void doSureAction() {
		String name = mName.getText().toString();
		String url = mSite.getText().toString();

		if (TextUtils.isEmpty(name)) {
			toast(getString(R.string.bookmark_name_isnull));
			return;
		}
		if (TextUtils.isEmpty(url)) {
			toast(getString(R.string.bookmark_site_isnull));
			return;
		}
		if (!UrlUtils.isValidSite(url) ) {
			toast(getString(R.string.invalid_website));
			return;
		}

		mInstance.createBookmark(name, url);
		toast(getString(R.string.set_bookmark_success));
		dismiss();
	}

	@Override
	public void set(String name, String url) {
		mName.setText(name);
		mSite.setText(url);
	}
	
	@Override
	protected void doExtras() {
		// The context must be an AbsMainActivity or this cast fails; doSureAction calls
		// createBookmark on mInstance.
		mInstance = (AbsMainActivity)pContext;
	}
	

}
