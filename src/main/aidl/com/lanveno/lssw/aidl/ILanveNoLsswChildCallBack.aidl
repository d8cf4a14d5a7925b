// Companion (parental-control) app's callback to the browser.
package com.lanveno.lssw.aidl;

interface ILanveNoLsswChildCallBack {
    void onSuccess(String action, String result, String errmsg);
    void onFail(String action, int errorCode, String errorMsg, String str);
}
