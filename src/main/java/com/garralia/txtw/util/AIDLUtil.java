/*
 * Holds one shared binding to a remote child service reached over AIDL. bind() releases any
 * earlier binding, stores the callback, aims the intent at whichever of two child packages is
 * installed, and binds with a new ServiceConnection; onServiceConnected then wraps the binder and
 * registers the stored callback. send() forwards a method name and parameter string, and unBind()
 * unregisters, unbinds and clears every field.
 */
package com.garralia.txtw.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lanveno.lssw.aidl.ILanveNoLsswChildCallBack;
import com.lanveno.lssw.aidl.ILanveNoLsswChildService;
import com.melsarel.base.utils.application.ApplicationManageUtil;

public class AIDLUtil {

	private ILanveNoLsswChildCallBack mILanveNoLsswChildCallBack;
	private ILanveNoLsswChildService mILanveNoLsswChildService;
	private ServiceConnection mServiceConnection;
	/**
	 * Set true in onServiceConnected and false on disconnect or unBind; send() does not consult
	 * it.
	 */
	private boolean isAIDLConnected;

	private AIDLUtil() {

	};

	public static AIDLUtil getInstance() {
		return AIDLUtilManager.sAIDLUtil;
	}

	private void initServiceConnection() {
		mServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				isAIDLConnected = true;
				mILanveNoLsswChildService = ILanveNoLsswChildService.Stub
						.asInterface(service);
				try {
					mILanveNoLsswChildService
							.register(mILanveNoLsswChildCallBack);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				isAIDLConnected = false;
				mILanveNoLsswChildService = null;
			}
		};
	}

	public void bind(Context context,
			ILanveNoLsswChildCallBack iLanveNoLsswChildCallBack) {
		// A non-null connection means an earlier bind is still held, so it is released first and
		// any failure is only printed.
		if (mServiceConnection != null) {
			try {
				unBind(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mILanveNoLsswChildCallBack = iLanveNoLsswChildCallBack;
		Intent intent = new Intent("com.lanveno.lssw.child.aidl");
		// The first package is preferred; if neither is installed, the intent keeps only its
		// action.
		if (ApplicationManageUtil.checkIsIntalledByPkgName(context,
				"com.lanveno.lssw.child")) {
			intent.setPackage("com.lanveno.lssw.child");
		} else if (ApplicationManageUtil.checkIsIntalledByPkgName(context,
				"com.lanveno.lssw.gelei.child")) {
			intent.setPackage("com.lanveno.lssw.gelei.child");
		}
		// Each bind releases any previous connection and creates a fresh connection object.
		initServiceConnection();
		context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	public void unBind(Context context) {
		try {
			// Throws NullPointerException when the service never connected; it is caught here so
			// unbinding and clearing still run.
			mILanveNoLsswChildService.unRegister(mILanveNoLsswChildCallBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mServiceConnection != null) {
			context.unbindService(mServiceConnection);
		}
		mILanveNoLsswChildService = null;
		mILanveNoLsswChildCallBack = null;
		mServiceConnection = null;
		isAIDLConnected = false;
	}

	public void send(String methodName, String params) throws
			RemoteException, NullPointerException{
		// Before the service connects or after unBind the field is null, so this throws the
		// declared NullPointerException.
		mILanveNoLsswChildService.method(methodName, params);
	}

	public boolean isAIDLConnected() {
		return isAIDLConnected;
	}

	// Holder for the lazily created singleton
	private static class AIDLUtilManager {
		private static AIDLUtil sAIDLUtil = new AIDLUtil();
	}

}
