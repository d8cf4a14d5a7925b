/*
 * Declares a single callback that a component invokes to ask its listener to refresh.
 */
package com.garralia.txtw.interfaces;

/**
 * 
 * 功能：刷新监听接口
 *
 */
public interface OnRefreshListener {
	public void onRefresh();
}
