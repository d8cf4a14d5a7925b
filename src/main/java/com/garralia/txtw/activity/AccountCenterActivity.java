/*
 * Runs the account screen inside one FrameLayout whose single child is swapped between a loading
 * spinner, a login form and a logged-in view. On open, doCheckBind asks the server for the current
 * binding. doLogin, doLogout and doSync each run as a prepare, background and post chain through
 * AsyncTaskEmulate. A successful bind check or login stores the bind id and user name in
 * preferences, clears the first-login flag and starts a bookmark sync. That sync downloads and
 * merges remote bookmarks, then uploads the local tree. The typed account and password are
 * mirrored into fields that outlive re-inflation of the form.
 */
package com.garralia.txtw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.control.BookmarkController;
import com.garralia.txtw.control.HistoryController;
import com.garralia.txtw.entity.BookmarkEntity;
import com.garralia.txtw.factory.AccountServiceDataFactory;
import com.garralia.txtw.factory.BookmarkSyncDataFactory;
import com.garralia.txtw.json.parse.ServerResult;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.CustomMachineUtil;
import com.garralia.txtw.util.ToastUtil;
import com.garralia.txtw.util.view.CustomDialog;
import com.melsarel.base.utils.FileUtil;
import com.melsarel.base.utils.NetWorkUtil;
import com.melsarel.base.utils.StringUtil;
import com.melsarel.base.utils.UMengUtil;
import com.melsarel.base.utils.httputil.ConstantSharedPreference;
import com.melsarel.base.utils.thread.async.AsyncTaskEmulate;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号中心
 */
public class AccountCenterActivity extends ToolActionBarActivity implements View.OnClickListener{
	
	/**
	 * Holds exactly one content view at a time, managed through changeContentView.
	 */
	private FrameLayout container;
	private EditText account, password;
	private CustomDialog dialog;
	
	/**
	 * Request code for starting RegisterActivity in registration mode. The reset-password flow
	 * uses REQUEST_RESET_PASSWORD instead.
	 */
	private static final int REQUEST_REGISTER = 89;
	public static final int REQUEST_RESET_PASSWORD = 1;
	public static final String USER_NAME = "userName";
	public static final String PASSWORD = "password";
	public static final String PHONE = "phone";
	public static final String RESET_PASSWORD = "resetPassword";
	/**
	 * Mirror of the account EditText, kept up to date by its TextWatcher. It is also set to the
	 * server's user name after a successful bind check.
	 */
	private String accountName;
	/**
	 * Mirror of the password EditText, kept up to date by its TextWatcher.
	 */
	private String pwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_center_layout);
		setView();
		setValue();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// account stays null until the login form has been inflated once. Text is restored only
		// while the form is visible.
		if(account != null && account.getVisibility() == View.VISIBLE){
			account.setText(accountName);
			password.setText(pwd);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void setView() {
		container = (FrameLayout) findViewById(R.id.account_center_container);
	}

	@Override
	protected void setValue() {
		setTitleString(R.string.pref_account_center);
		handleLogin();
	}

	private void handleLogin() {
		doCheckBind();
	}
	
	public void changeContentView(View view) {
		// Old content is removed first so only one child remains. Passing null just empties the
		// container.
		if(container.getChildCount() > 0) {
			container.removeAllViews();
		}
		if(view != null) {
			container.addView(view);
		}
	}
	
	public View infalteLoadingView() {
		View view = LayoutInflater.from(this).inflate(R.layout.login_loading, null);
		View loadingIcon = view.findViewById(R.id.loading);
		loadingIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_anim));
		return view;
	}
	
	public View infalteSuccessView(String userName) {
		// Inflated with the container as parent but not attached, so its layout params are kept
		// and changeContentView does the attaching.
		View view = LayoutInflater.from(this).inflate(R.layout.login_success, container, false);
		TextView tv = (TextView) view.findViewById(R.id.login_account);
		TextView logout = (TextView) view.findViewById(R.id.logout);
		tv.setText(userName);
		logout.setOnClickListener(this);
		setTitleString(R.string.pref_account_center);
		return view;
	}
	
	public View infalteLoginFormView() {
		View view = LayoutInflater.from(this).inflate(R.layout.login, null);
		// Each inflation creates new EditTexts and rebinds these fields, so account and password
		// always point at the form currently shown.
		account = (EditText) view.findViewById(R.id.login_account);
		password = (EditText) view.findViewById(R.id.login_password);
		TextView login = (TextView) view.findViewById(R.id.login_login);
		TextView register = (TextView) view.findViewById(R.id.login_register);
		TextView findPwd = (TextView) view.findViewById(R.id.login_forget_pwd);
		// Prefilling from the mirrored fields keeps typed text when the form is re-inflated after
		// a failed login or a logout.
		if(accountName != null) {
			account.setText(accountName);
		}
		if(pwd != null) {
			password.setText(pwd);
		}
		register.setOnClickListener(this);
		login.setOnClickListener(this);
		findPwd.setOnClickListener(this);
		account.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				accountName = s.toString();
			}
		});
		password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				pwd = s.toString();
			}
		});
		setTitleString(R.string.login_login);
		return view;
	}
	
	@Override
	protected void setListener() {

	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.login_register :
				startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
				break;
			case R.id.login_login:
				UMengUtil.onEvent(this, "login");
				// Uses the watcher-mirrored fields rather than reading the EditTexts. The keyboard
				// is hidden after the login request has started.
				doLogin(accountName, pwd);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(password.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case R.id.logout:
				doLogout();
				break;
			case R.id.login_forget_pwd:
				doResetPassword(accountName);
				break;
		}
	}
	
	private void doResetPassword(String userName) {
		Intent intent = new Intent(this, RegisterActivity.class);
		// userName may be null if nothing was typed. The result comes back through
		// onActivityResult under REQUEST_RESET_PASSWORD.
		intent.putExtra(USER_NAME, userName);
		intent.putExtra(RESET_PASSWORD, true);
		startActivityForResult(intent, REQUEST_RESET_PASSWORD);
		
	}
	
	private void doCheckBind() {
		AsyncTaskEmulate.startAsyncTask(new AsyncTaskEmulate.PrepareCall<Void>() {

			@Override
			public Void call() {
				// The spinner replaces the content before the bind check, so the screen shows
				// progress while the request runs.
				View view = infalteLoadingView();
				changeContentView(view);
				return null;
			}
		}, new AsyncTaskEmulate.BackgroundCall<ServerResult<Map<String, Object>>>() {

			@Override
			public ServerResult<Map<String, Object>> call(AsyncTaskEmulate.IProgressListener listener) {
				ServerResult<Map<String, Object>> result = null;
				// The OEM type sent to the server is chosen between two values by
				// CustomMachineUtil.isLwMachine.
				String oemType = CustomMachineUtil.isLwMachine(AccountCenterActivity.this) ? "" : getResources().getString(R.string.str_oem_type_LSSW);//所属OEM类型
				AccountServiceDataFactory accountServiceDataFactory = new AccountServiceDataFactory(AccountCenterActivity.this);
				result = accountServiceDataFactory.requestBindCheck(oemType);
				return result;
			}
		}, new AsyncTaskEmulate.PostCall<ServerResult<Map<String,Object>>>() {

			@Override
			public void handle(ServerResult<Map<String, Object>> data) {
				if(data != null && data.isSuccess()) {
					Map<String, Object> map = data.getResultData();
					// ret is read from the map as an Integer. For -55 the form is shown and the
					// message only logged, and the early return skips the shared log line below,
					// so it is not written twice.
					int ret = (Integer) map.get("ret");
					if(ret == -55) {
						View view = infalteLoginFormView();
						changeContentView(view);
						String message = (String) map.get("msg");
						FileUtil.FileLogUtil.writeLogtoSdcard("browser_accountCenter", message, true);
						return;
					}
					// When ret is 0, the server's user name is shown and stored with the bind id,
					// first login is cleared, a bookmark sync starts and the server message is
					// toasted.
					if(ret == 0) {
						String userName = (String) map.get("user_name");
						accountName = userName;
						View view = infalteSuccessView(userName);
						changeContentView(view);
						Integer bindId = (Integer) map.get("bind_id");
						AppPreference.setBindId(AccountCenterActivity.this, bindId);
						AppPreference.setUserAccount(AccountCenterActivity.this, userName);
						ConstantSharedPreference.setFirstLogin(AccountCenterActivity.this, false);
						AccountCenterActivity.this.doSync();
						String message = (String) map.get("msg");
						ToastUtil.make(AccountCenterActivity.this, message);
					} else {
						View view = infalteLoginFormView();
						changeContentView(view);
						String message = (String) map.get("msg");
						// For -35 the form returns without a toast. Other non-zero codes show the
						// server message.
						if(ret != -35) {
							ToastUtil.make(AccountCenterActivity.this, message);
						}
					}
					FileUtil.FileLogUtil.writeLogtoSdcard("browser_accountCenter", (String) map.get("msg"), true);
				} else {
					View view = infalteLoginFormView();
					changeContentView(view);
					String message = "";
					// A null result leaves the message empty, so no toast appears, but an empty
					// line is still logged.
					if(data == null) {
						message = "";
					} else {
						message = data.getErrorMessage();
					}
					if(!TextUtils.isEmpty(message)) {
						ToastUtil.make(AccountCenterActivity.this, message);
					}
					FileUtil.FileLogUtil.writeLogtoSdcard("browser_accountCenter", message, true);
				}
			}
		}, null);
	}
	
	@Override
	protected void onDestroy() {
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
	
	private void doLogout() {
		// Logout makes no server call. The prepare and background steps are empty and all the work
		// happens in the post step.
		AsyncTaskEmulate.startAsyncTask(new AsyncTaskEmulate.PrepareCall<Void>() {

			@Override
			public Void call() {
				return null;
			}
		}, new AsyncTaskEmulate.BackgroundCall<Map<String, Object>>() {

			@Override
			public Map<String, Object> call(AsyncTaskEmulate.IProgressListener listener) {
				return null;
			}
		}, new AsyncTaskEmulate.PostCall<Map<String,Object>>() {

			@Override
			public void handle(Map<String, Object> data) {
				View view = infalteLoginFormView();
				changeContentView(view);
				// Clearing the stored account and setting first login back to true undoes what a
				// successful login stores.
				AppPreference.setUserAccount(AccountCenterActivity.this, null);
				ConstantSharedPreference.setFirstLogin(AccountCenterActivity.this, true);
			}
		}, null);
	}
	
	/**
	 * The parameters shadow the fields of the same name, so a login started from onActivityResult
	 * uses the phone and password returned there, not the typed text. The checks run in order:
	 * empty account, empty password, then no network. Each shows a toast and stops before any
	 * request.
	 */
	private void doLogin(final String accountName, final String pwd) {
		if(StringUtil.isEmpty(accountName)) {
			account.requestFocus();
			ToastUtil.make(AccountCenterActivity.this, R.string.register_phone);
			return;
		}
		if(StringUtil.isEmpty(pwd)) {
			password.requestFocus();
			ToastUtil.make(AccountCenterActivity.this, R.string.login_password_tip);
			return;
		}
		if(!NetWorkUtil.isNetworkAvailable(AccountCenterActivity.this)) {
			ToastUtil.make(AccountCenterActivity.this, R.string.state_no_network);
			return; 
		}
		AsyncTaskEmulate.startAsyncTask(new AsyncTaskEmulate.PrepareCall<Void>() {

			@Override
			public Void call() {
				View view = infalteLoadingView();
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				params.gravity = Gravity.CENTER;
				changeContentView(view);
				return null;
			}
		}, new AsyncTaskEmulate.BackgroundCall<Map<String, Object>>() {

			@Override
			public Map<String, Object> call(AsyncTaskEmulate.IProgressListener listener) {
				AccountServiceDataFactory factory = new AccountServiceDataFactory(AccountCenterActivity.this);
				Map<String, Object> map = factory.requestLogin(accountName, pwd, 0);
				return map;
			}
		}, new AsyncTaskEmulate.PostCall<Map<String, Object>>() {

			@Override
			public void handle(Map<String, Object> data) {
				// A null map from requestLogin is treated as a timeout and the form comes back.
				if(data == null) {
					View view = infalteLoginFormView();
					changeContentView(view);
					ToastUtil.make(AccountCenterActivity.this, R.string.state_socket_timeout);
					return;
				}
				int ret = (Integer) data.get("ret");
				String message = (String) data.get("msg");
				if(ret == 0) {
					View view = infalteSuccessView(accountName);
					changeContentView(view);
					// Here bind_id arrives as a String and is stored only when StringUtil.isNumber
					// accepts it, so "42" becomes 42. A non-numeric value leaves the stored id
					// unchanged.
					String bindId = (String) data.get("bind_id");
					if(StringUtil.isNumber(bindId)) {
						int id = Integer.valueOf(bindId);
						AppPreference.setBindId(AccountCenterActivity.this, id);
					}
					AppPreference.setUserAccount(AccountCenterActivity.this, accountName);
					ConstantSharedPreference.setFirstLogin(AccountCenterActivity.this, false);
					// 同步收藏夹
					AccountCenterActivity.this.doSync();
				} else{
					View view = infalteLoginFormView();
					changeContentView(view);
				}
				// The server message is shown after both success and failure.
				ToastUtil.make(AccountCenterActivity.this, message);
			}
		}, null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After registration, the returned phone goes into the account field, whose watcher then
		// updates accountName.
		if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
			String phone = data.getStringExtra(PHONE);
			if(!StringUtil.isEmpty(phone)){
				account.setText(phone);
			}
		}
		// After a password reset, the user is logged in at once with the returned phone and
		// password.
		if (requestCode == REQUEST_RESET_PASSWORD && resultCode == RESULT_OK) {
			String phone = data.getStringExtra(PHONE);
			String password = data.getStringExtra(PASSWORD);
			doLogin(phone, password);
		}
	}

	private void doSync() {
		AsyncTaskEmulate.startAsyncTask(new AsyncTaskEmulate.PrepareCall<Void>() {

			@Override
			public Void call() {
				return null;
			}
		}, new AsyncTaskEmulate.BackgroundCall<Map<String, Object>>() {

			@Override
			public Map<String, Object> call(AsyncTaskEmulate.IProgressListener listener) {
				// Both server steps run in one background call. Each writes ret and msg into this
				// map, so the upload outcome always replaces the download outcome.
				Map<String, Object> map = new HashMap<String, Object>();
				BookmarkSyncDataFactory factory = new BookmarkSyncDataFactory(AccountCenterActivity.this);
				BookmarkController controller = BookmarkController.getInstance(AccountCenterActivity.this);
				// Remote bookmarks are fetched for the stored bind id, then merged locally by
				// syncDataFromRemote, whose return value becomes ret.
				ServerResult<BookmarkEntity> server = factory.getBookmarks(0, AppPreference.getBindId(AccountCenterActivity.this));
				if(server.isSuccess()) {
					int ret = controller.syncDataFromRemote(server.getResultDataList());
					map.put("ret", ret);
					map.put("msg", AccountCenterActivity.this.getResources().getString(R.string.sync_success));
				} else {
					map.put("ret", -1);
					map.put("msg", server.getErrorMessage());
				}
				// The upload of the local root bookmarks runs even when the download failed.
				ServerResult<Map<String, Object>> result = factory.updateBookmarks(1, controller.getRootBookmarks(), AppPreference.getBindId(AccountCenterActivity.this));
				if(result.isSuccess()) {
					Map<String, Object> updateMap = result.getResultData();
					map.put("ret", (Integer)updateMap.get("ret"));
					map.put("msg", updateMap.get("msg"));
				} else {
					map.put("ret", -1);
					map.put("msg", result.getErrorMessage());
				}
				return map;
			}
		}, new AsyncTaskEmulate.PostCall<Map<String, Object>>() {

			@Override
			public void handle(Map<String, Object> data) {
				int ret = (Integer) data.get("ret");
				String message = (String) data.get("msg");
				// Both branches show the message, so the user sees the final outcome whether it
				// succeeded or failed.
				if(ret == 0) {
					ToastUtil.make(AccountCenterActivity.this, message);
				} else {
					ToastUtil.make(AccountCenterActivity.this, message);
				}
			}
		}, null);
	}
	
	public void clearUp() {
		// Wipes the local bookmarks through the shared controller, then clears browsing history.
		BookmarkController controller = BookmarkController.getInstance(this);
		controller.clearUp();
		HistoryController history = new HistoryController(this);
		history.clearHistory();
	}
}
