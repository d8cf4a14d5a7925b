/*
 * Receives a long click on a web view, with its hit-test result and the clicked view.
 */
package com.garralia.txtw.interfaces;

import android.view.View;

import com.garralia.txtw.entity.HitTestResult;

public interface IBrowserLongClickListener {
    public void onLongClick(IWebViewTag view, HitTestResult hitTestResult, View clickView);
}
