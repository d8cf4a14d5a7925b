/*
 * Offers three actions for one URL: open it in a new tab, open it in a background tab, or copy it
 * to the clipboard. createContentView makes this dialog the click listener of all three text
 * views, and doExtras caches the hosting activity. onClick then dismisses the dialog and hands the
 * URL to that activity.
 */
package com.garralia.txtw.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.widgets.AbstractNoTitleDialog;

/**
 * 主界面快捷标签长按对话框
 */
public class HomePageLongClickDialog extends AbstractNoTitleDialog implements View.OnClickListener{

	private MainActivity mInstance;
	private String url;
	
	public HomePageLongClickDialog( Context context,String url, boolean fullScreen) {
		super(context, fullScreen);
		this.url = url;
	}

	/* (non-Javadoc)
	 * @see com.garralia.txtw.widgets.AbstractNoTitleDialog#findViews()
	 */
	@Override
	public void findViews() {
		
	}

	/* (non-Javadoc)
	 * @see com.garralia.txtw.widgets.AbstractNoTitleDialog#setViews()
	 */
	@Override
	public void setViews() {
		
	}

	/* (non-Javadoc)
	 * @see com.garralia.txtw.widgets.AbstractNoTitleDialog#createContentView(boolean)
	 */
	@Override
	protected View createContentView(boolean fullScreen) {
		View view = pInflater.inflate(R.layout.homepage_remmond_longclick, null);
		TextView tvNewTabOpen = (TextView) view.findViewById(R.id.newTab_home_tv);
		TextView tvBackgroundTabOpen = (TextView) view.findViewById(R.id.backOpen_home_tv);
		TextView tvCopy = (TextView) view.findViewById(R.id.copyLink_home_tv);
		tvNewTabOpen.setOnClickListener(this);
		tvBackgroundTabOpen.setOnClickListener(this);
		tvCopy.setOnClickListener(this);
		
			
		return view;
	}

	/* (non-Javadoc)
	 * @see com.garralia.txtw.widgets.AbstractNoTitleDialog#doExtras()
	 */
	@Override
	protected void doExtras() {
		// The cast throws ClassCastException unless the dialog was built with a MainActivity
		// context. onClick dereferences mInstance, so this assignment must happen before any
		// click.
		mInstance = (MainActivity) pContext;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.newTab_home_tv:
			// Each branch dismisses first, so the dialog is already closing when the activity
			// opens a tab or copies the link.
			dismiss();
			mInstance.newTabOpen(url);
			break;
		case R.id.backOpen_home_tv:
			dismiss();
			// For the background choice, the current tab is put in the background before
			// backTabOpen receives the URL.
			mInstance.mTabs.getCurrentTab().putInBackground();
			mInstance.backTabOpen(url);
			break;
		case R.id.copyLink_home_tv:
			dismiss();
			mInstance.copyToClipboard(url);
			break;
		default:
			break;
		}
		
	}
	
	
}
