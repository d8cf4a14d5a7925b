/*
 * Records loaded addresses in a list that only grows. getCurrent reads the last one added.
 */
package com.garralia.txtw.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个标签页加载完成的网址，按加载顺序
 */
public class WebHistoryList {

	private List<String> mUrls = new ArrayList<String>();

	public void addHistory(String url) {
		mUrls.add(url);
	}

	/**
	 * 最近加载完成的网址，没有时为null
	 */
	public String getCurrent() {
		return mUrls.isEmpty() ? null : mUrls.get(mUrls.size() - 1);
	}
}
