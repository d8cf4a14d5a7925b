/*
 * Pager adapter with exactly two pages, bookmarks at position 0 and history at position 1. Both
 * fragments are created once in the constructor, and the same instances are returned on every
 * call.
 */
package com.garralia.txtw.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garralia.txtw.fragment.BookMarkFragment;
import com.garralia.txtw.fragment.HistoryFragment;

public class BookmarkHistoryAdapter extends FragmentPagerAdapter {
	
	private BookMarkFragment bookMarkFragment;
	private HistoryFragment historyFragment;

	public BookmarkHistoryAdapter(FragmentManager fm) {
		super(fm);
		bookMarkFragment = new BookMarkFragment();
		historyFragment = new HistoryFragment();
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// Any position other than 0 or 1 returns null.
		switch(position) {
			case 0:
				fragment = bookMarkFragment;
				break;
			case 1:
				fragment = historyFragment;
				break;
		}
		return fragment;
	}
	
	@Override
	public int getCount() {
		return 2;
	}

}
