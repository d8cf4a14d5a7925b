/*
 * Reaches hidden telephony calls by reflection. The public constructor asks TelephonyManager for
 * its internal object through getITelephony and keeps it in mData. Each instance method then looks
 * up a no-argument method of the same name on mData and invokes it. When the first lookup fails,
 * mData stays null and every such method does nothing and returns a fixed default. The static
 * factory builds an instance from a given TelephonyManager instead of a Context.
 */
package com.melsarel.base.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class ITelephony {
	
	private Context mContext;
	
	private Object mData;
	
	private TelephonyManager telMgr;
	private Method getITelephonyMethod;
	
	public ITelephony(Context context) {
		mContext = context;
		try {
			telMgr = (TelephonyManager) context.getSystemService(
					Context.TELEPHONY_SERVICE);
			getITelephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony", (Class[]) null);
			getITelephonyMethod.setAccessible(true);
			mData = getITelephonyMethod.invoke(telMgr);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void answerRingingCall() {
		if (mData != null) {
			try {
				// getDeclaredMethod finds only methods declared on mData's own class, not
				// inherited ones; a failed lookup or call is printed and ignored.
				mData
						.getClass()
						.getDeclaredMethod("answerRingingCall",
								(Class[]) null).invoke(mData, (Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 挂断
	 */
	public void endCall() {
		if (mData != null) {
			try {
				mData.getClass()
						.getDeclaredMethod("endCall", (Class[]) null)
						.invoke(mData, (Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static ITelephony getITelephony(TelephonyManager tm) throws Exception {
		Method m = tm.getClass().getDeclaredMethod("getITelephony");
		m.setAccessible(true);
		return new ITelephony(tm, m.invoke(tm));
	}
	
	private ITelephony(TelephonyManager tm, Object data) {
		telMgr = tm;
		mData = data;
	}
	
	/**
	 * Skips mData and fetches a different internal object through getITelephonyMSim, then calls
	 * its endCall(int) with 1 and then 0; getMethod here also finds public inherited methods, and
	 * the first failing step aborts the rest.
	 */
	public void endCallTwoCd() {
		try {      
			TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(
					Context.TELEPHONY_SERVICE);
            Method method1 = telMgr.getClass().getDeclaredMethod("getITelephonyMSim");
            method1.setAccessible(true);
            Object telephonyMSim = method1.invoke(telMgr);
            Method method = telephonyMSim.getClass().getMethod("endCall", int.class);
            method.invoke(telephonyMSim, 1);
            method.invoke(telephonyMSim, 0);
        } catch (Exception e) { 
            e.printStackTrace();
        } 
	}
	
	public boolean isRinging() {
		if (mData != null) {
			try {
				return (Boolean)mData
						.getClass()
						.getDeclaredMethod("isRinging",
								(Class[]) null).invoke(mData, (Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public boolean isIdle() {
		if (mData != null) {
			try {
				return (Boolean)mData
						.getClass()
						.getDeclaredMethod("isIdle",
								(Class[]) null).invoke(mData, (Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// With no telephony object or a failed call this reports idle, unlike isRinging and
		// isRadioOn, which fall back to false.
		return true;
	}
	
	public boolean isRadioOn() {
		if (mData != null) {
			try {
				return (Boolean)mData
						.getClass()
						.getDeclaredMethod("isRadioOn",
								(Class[]) null).invoke(mData, (Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
