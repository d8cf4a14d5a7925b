/*
 * Hosts one browser tab made of a web view and two notice panels, one for a blocked page and one
 * for a failed load, and setError decides which one is visible. After inflation it takes its three
 * children by position, fills in the version line and hooks the refresh button to the activity.
 * While an error is shown, URL and scroll queries are answered by the container instead of the
 * hidden web view.
 */
package com.garralia.txtw.widgets.WebView;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.MainActivity;

public class BrowserTabContainer extends LinearLayout {

	private boolean isError;

	public BrowserWebView webView;
	private String url;

	private View no;
	private View intercept;
	private TextView content;
	private MainActivity mainActivity;

	public BrowserTabContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The cast means this view can only be inflated with a MainActivity context; any other
		// context throws ClassCastException.
		mainActivity = (MainActivity) context;
	}

	private String getVersion() {
		String versionName = "Unable to get application version.";
		try {
			// ---get the package info---
			PackageManager pm = mainActivity.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mainActivity.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return versionName;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children are read by index, so the layout must keep the web view first, the failure
		// panel second and the intercept panel third.
		webView = (BrowserWebView) getChildAt(0);
		no = getChildAt(1);
		intercept = getChildAt(2);
		content = (TextView) findViewById(R.id.tv_content_intercept_home);
		findViewById(R.id.tv_refresh_browser).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mainActivity.navigateToUrl(false);
			}
		});
		TextView textView = (TextView) findViewById(R.id.tv_version_intercept);
		textView.setText(mainActivity.getString(R.string.Aboutus_Company, getVersion()));
	}

	public boolean isError() {
		return isError;
	}

	public String getUrl() {
		// In the error state the URL stored by setUrl is reported; setError does not store its own
		// url argument.
		return isError ? url : webView != null ? webView.getLoadedUrl() : null;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setError(boolean isError, String url, String code) {
		this.isError = isError;
		if (this.isError) {
			webView.setVisibility(GONE);
			if ("0".equals(code)) {
				intercept.setVisibility(VISIBLE);
				no.setVisibility(GONE);
				// URLs of 50 characters or more are cut to their first 49 plus "...", so a
				// 60-character URL is shown as 52 characters and a 49-character one is unchanged.
				url = url.length() >= 50 ? url.substring(0, 49) + "..." : url;
				String fmt = mainActivity.getResources().getString(R.string.home_intercept_content);
				String str = String.format(fmt, "<u>" + url + "</u>");
				content.setText(Html.fromHtml(str));
			} else {
				intercept.setVisibility(View.GONE);
				no.setVisibility(View.VISIBLE);
			}
		} else {
			webView.setVisibility(VISIBLE);
			intercept.setVisibility(GONE);
			no.setVisibility(GONE);
		}
	}

	public boolean canScroll() {
		// These queries return false while a notice panel covers the tab.
		return !isError ? webView.canScroll() : false;
	}

	public boolean canScrollLeft() {
		return !isError ? webView.canScrollLeft() : false;
	}

	public boolean canScrollRight() {
		return !isError ? webView.canScrollRight() : false;
	}
}
