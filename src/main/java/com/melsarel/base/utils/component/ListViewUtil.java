/*
 * Fixes a ListView's layout height so that it fits all its rows. Both methods write the new height
 * into the list's LayoutParams and return the width and height held there.
 */
package com.melsarel.base.utils.component;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melsarel.base.utils.ScreenUtil;

public class ListViewUtil {

	/**
	 * 数据加载完成后更改listview的高度
	 * 
	 * @param listView
	 * @return 返回int[0]为宽度，int[1]为高度
	 */
	public static int[] setListViewHeight(ListView listView) {
		int[] listviewWidthAndHeightIntegers = new int[2];

		ListAdapter listAdapter = listView.getAdapter();
		// An empty adapter returns {0, 0} and leaves the layout untouched; the adapter and
		// LayoutParams must not be null.
		if (listAdapter.getCount() == 0) {
			return listviewWidthAndHeightIntegers;
		}
		View listItem = listAdapter.getView(0, null, listView);
		listItem.measure(0, 0); // 计算子项View的宽高
		// Every row is taken to be as tall as the first one, measured unconstrained: 5 rows of 48
		// px give 240 px.
		int totalHeight = listItem.getMeasuredHeight()
				* listAdapter.getCount(); // 统计所有子项的总高度

		ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
		// Adds one divider between each pair of rows plus ScreenUtil.getSizeOfDip of 10: with 2 px
		// dividers, the 5 rows above need 240 + 8 px before that extra.
		layoutParams.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1))
				+ ScreenUtil.getSizeOfDip(listView.getContext(), 10);
		listView.setLayoutParams(layoutParams);

		// Width is whatever the LayoutParams already held, which can be a negative constant such
		// as MATCH_PARENT.
		listviewWidthAndHeightIntegers[0] = layoutParams.width;
		listviewWidthAndHeightIntegers[1] = layoutParams.height;

		return listviewWidthAndHeightIntegers;
	}

	/**
	 * 数据加载完成后更改listview的高度（PopupWindow上的listview计算高度方式不一样）
	 * 
	 * @param listView
	 * @return 返回int[0]为宽度，int[1]为高度
	 */
	public static int[] setPopupWindowListViewHeight(ListView listView) {
		int[] listviewWidthAndHeightIntegers = new int[2];

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter.getCount() == 0) {
			return listviewWidthAndHeightIntegers;
		}
		View listItem = listAdapter.getView(0, null, listView);
		listItem.measure(0, 0); // 计算子项View的宽高
		int totalHeight = listItem.getMeasuredHeight()
				* listAdapter.getCount(); // 统计所有子项的总高度

		ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
		// The same sum as setListViewHeight without the extra 10 dip.
		layoutParams.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(layoutParams);

		listviewWidthAndHeightIntegers[0] = layoutParams.width;
		listviewWidthAndHeightIntegers[1] = layoutParams.height;

		return listviewWidthAndHeightIntegers;
	}

}
