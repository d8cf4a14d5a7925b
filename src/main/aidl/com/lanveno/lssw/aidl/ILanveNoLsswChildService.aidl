// Companion (parental-control) app's service the browser binds to.
package com.lanveno.lssw.aidl;

import com.lanveno.lssw.aidl.ILanveNoLsswChildCallBack;

interface ILanveNoLsswChildService {
    void register(ILanveNoLsswChildCallBack callback);
    void unRegister(ILanveNoLsswChildCallBack callback);
    void method(String methodName, String params);
}
