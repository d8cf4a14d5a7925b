/*
 * Settings screen with four buttons that clear stored browsing data. Each button opens a confirm
 * dialog, and the data is removed only when the user confirms; cancel just closes the dialog. The
 * work goes through the shared Controller instance and, for history, a DAO for searched sites.
 */
package com.garralia.txtw.preference;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.garralia.txtw.R;
import com.garralia.txtw.dao.SearchWebSiteHistoryDao;
import com.garralia.txtw.utils.controller.Controller;
import com.garralia.txtw.widgets.SimpleDialog;

public class CleanPreference extends AbsCustomTitleActivity{
	private Button cleanAll;

	private Button cleanHistory;

	private Button cleanCache;

	private Button cleanPassword;
	
	
	
	/**
	 * The steps go in a fixed order: the title feature, then content, then the title layout, then
	 * the base setup that fills titleText, and finally the buttons.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clean_preference);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		initParentProperty();
		// setView has to run before setListener, because the listeners are attached to the button
		// fields it fills.
		setView();
		titleText.setText(R.string.cleanpreference_title);
		setListener();
	}



	/**
	 * The four handlers share a shape and differ only in the prompt text and the clearing done on
	 * confirm.
	 */
	private void setListener() {
		cleanAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new dialog is built on every click; it is final so the inner listeners can
				// dismiss it.
				final SimpleDialog dialog = new SimpleDialog(CleanPreference.this);
				
				dialog.setCustomTitle(getApplicationContext().getString(R.string.simpledialog_title));
				
				dialog.setCustomContent(getApplicationContext().getString(R.string.cleanpreference_cleanall_ask));
				dialog.setConfirmListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						cleanAll();
						dialog.dismiss();
					}

					// Clear-all runs the three Controller clears and also empties the
					// searched-site history, matching the union of the other three buttons.
					private void cleanAll() {
						Controller.getInstance().clearHistory(CleanPreference.this);
						Controller.getInstance().clearCache(CleanPreference.this);
						Controller.getInstance().clearPasswords(CleanPreference.this);
						new SearchWebSiteHistoryDao(CleanPreference.this).deleteAllEntitys();
					}
				});
				dialog.setCancelListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		
		// Clearing history also empties the searched-site history, not just the Controller's
		// history.
		cleanHistory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final SimpleDialog dialog = new SimpleDialog(CleanPreference.this);
				
				dialog.setCustomTitle(getApplicationContext().getString(R.string.simpledialog_title));
				
				dialog.setCustomContent(getApplicationContext().getString(R.string.cleanpreference_cleanhistory_ask));
				
				dialog.setConfirmListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Controller.getInstance().clearHistory(CleanPreference.this);
						new SearchWebSiteHistoryDao(CleanPreference.this).deleteAllEntitys();
						// The dialog is dismissed only after the clearing calls return, so it
						// stays up while they run on the UI thread.
						dialog.dismiss();
					}
				});
				dialog.setCancelListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		
		// This only clears the cache; history and passwords are left alone.
		cleanCache.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final SimpleDialog dialog = new SimpleDialog(CleanPreference.this);
				
				dialog.setCustomTitle(getApplicationContext().getString(R.string.simpledialog_title));
				
				dialog.setCustomContent(getApplicationContext().getString(R.string.cleanpreference_cleancache_ask));
				dialog.setConfirmListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Controller.getInstance().clearCache(CleanPreference.this);
						dialog.dismiss();
					}
				});
				dialog.setCancelListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		
		// This only clears saved passwords.
		cleanPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final SimpleDialog dialog = new SimpleDialog(CleanPreference.this);
				
				dialog.setCustomTitle(getApplicationContext().getString(R.string.simpledialog_title));
				
				dialog.setCustomContent(getApplicationContext().getString(R.string.cleanpreference_cleanpassword_ask));
				dialog.setConfirmListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Controller.getInstance().clearPasswords(
								CleanPreference.this);
						dialog.dismiss();
					}
				});
				dialog.setCancelListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		
	}



	private void setView() {
		cleanAll = (Button)findViewById(R.id.cleanall);
		cleanHistory = (Button)findViewById(R.id.cleanhistory);
		cleanCache = (Button)findViewById(R.id.cleancache);
		cleanPassword = (Button)findViewById(R.id.cleanpassword);
	}

}
