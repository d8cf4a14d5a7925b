/*
 * Shows the open tabs of a MainActivity as a list dialog. It has a plus button that adds a tab and
 * a tab-count button that opens a one-column popup with "reset tabs" and "settings" entries. Its
 * public tab methods forward to MainActivity, which owns the tab list and the selected index.
 * createContentView sets mainActivity and tv_TabsCount, and both must exist before setTabsCount or
 * refresh can run.
 */
package com.garralia.txtw.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.adapter.AddTabMoreListAdapter;
import com.garralia.txtw.adapter.ShareGridViewAdapter;
import com.garralia.txtw.preference.SystemPreferences;
import com.garralia.txtw.widgets.AbstractNoTitleDialog;
import com.melsarel.base.utils.ScreenUtil;
import com.melsarel.base.utils.StartActivityUtil;
import com.melsarel.base.utils.component.ToastUtil;

import java.util.List;

public class NewMainAddTabsDialog extends AbstractNoTitleDialog implements View.OnClickListener {

	ListView mListView;

	AddTabMoreListAdapter adapter;

	private TextView tv_TabsCount;

	private PopupWindow popWindow;

	private View contentView;

	private GridView gridView;

	private String[] string;

	private int[] imageViewId;

	public NewMainAddTabsDialog(MainActivity context, boolean isLandScape) {
		super(context, isLandScape);
	}

	public NewMainAddTabsDialog(Context context, int theme, boolean isLandScape) {
		super(context, theme, isLandScape);
	}

	public NewMainAddTabsDialog(Context context, boolean isLandScape) {
		super(context, isLandScape);
	}

	/**
	 * Views are built in createContentView instead, so this hook and setViews are left empty.
	 */
	@Override
	public void findViews() {

	}

	@Override
	public void setViews() {

	}

	public MainActivity mainActivity;

	public List<Tab> mTabs;

	/**
	 * The selected index is stored before the switch, so isSelect reports the new tab for later
	 * calls. The dialog then closes.
	 */
	public void switchTab(int pos) {
		mainActivity.select = pos;
		mainActivity.switchTab(pos);
		dismiss();
	};

	/**
	 * Updates both counts after the removal: the one shown by the activity and the one shown in
	 * this dialog.
	 */
	public void removeTab(int pos) {

		mainActivity.removeTab(pos);

		mainActivity.setTabsCount();
		setTabsCount();
	}

	public boolean canRemoveTab() {
		return mainActivity.canRemoveTab();
	}

	public boolean isSelect(int pos) {

		return mainActivity.select == pos;
	}

	public List<Tab> getTabs() {

		return mainActivity.getTabs();
	}

	/**
	 * Page index for a position: 0 stays 0, otherwise pos / total.
	 * Pos 8, total 4 gives 2; pos 9, total 4 gives 2. A total of 0 with nonzero pos throws
	 * ArithmeticException.
	 */
	public int getCurrentItem(int pos, int total) {
		int page = 0;
		if (pos == 0) {
			page = 0;
		} else {
			page = pos / total;
		}
		return page;
	}

	@Override
	protected View createContentView(boolean isLandScape) {
		View v = null;

		// pContext must be a MainActivity, otherwise the cast throws.
		mainActivity = (MainActivity) pContext;

		v = pInflater.inflate(R.layout.more_page_list, null);
		mListView = (ListView) v.findViewById(R.id.more_page_list);

		ScreenUtil.getScreenDensity(mainActivity);

		View plusIb = v.findViewById(R.id.ibtn_plus);

		View tabsIb = (View) v.findViewById(R.id.rl_NewTab);

		tv_TabsCount = (TextView) v.findViewById(R.id.tv_tabsCount_main);
		// Must come after tv_TabsCount is assigned just above, since setTabsCount writes into it.
		setTabsCount();

		plusIb.setOnClickListener(this);

		tabsIb.setOnClickListener(this);

		mTabs = getTabs();
		adapter = new AddTabMoreListAdapter(0, mainActivity, this);
		mListView.setAdapter(adapter);

		return v;
	}

	public void refresh() {

		setTabsCount();

		mTabs = getTabs();
		// The adapter is cleared and a new one set, so the list is rebuilt from the current tabs
		// and not from the old adapter.
		mListView.setAdapter(null);
		adapter = new AddTabMoreListAdapter(0, mainActivity, this);
		mListView.setAdapter(adapter);

	}

	protected void setTabsCount() {
		tv_TabsCount.setText(String.valueOf(mainActivity.getTabsCount()));
	}

	@Override
	protected void doExtras() {

		mainActivity = (MainActivity) pContext;

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ibtn_plus: {

			// at most 12 tabs may be open
			if (12 <= mainActivity.mTabs.getTabCount()) {
				ToastUtil.ToastLengthShort(getContext(), getContext().getString(R.string.maximum_number_of_windows));
			} else {

				mainActivity.mTabs.addTab();

				mainActivity.setTabsCount();

			}
		}
			// Sits outside the limit check, so the dialog closes whether or not a tab was added.
			dismiss();
			break;
		case R.id.rl_NewTab:

			showPopupWindow(tv_TabsCount);

			break;
		default:
			break;

		}

	}

	public void goHome() {
		mainActivity.navigateHome();
	}

	/**
	 * Inflates a new view and creates a new popup on each call, anchored under the given view.
	 */
	void showPopupWindow(View view) {

		contentView = mainActivity.getLayoutInflater().inflate(R.layout.share_popwindow, null);

		gridView = (GridView) contentView.findViewById(R.id.share_gridview);

		gridView.setNumColumns(1);

		string = mainActivity.getResources().getStringArray(R.array.setting_string);

		// Passes no icon ids, so the grid shows the setting_string labels only.
		ShareGridViewAdapter adpater = new ShareGridViewAdapter(mainActivity, string, null);
		gridView.setAdapter(adpater);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				switch (position) {
				case 0:

					if (mainActivity.getTabsCount() > 0) {
						int total = mainActivity.getTabsCount();

						// Removes from the highest index down to 0, so removing one tab never
						// shifts the indices still to be removed. A total of 3 removes 2, then 1,
						// then 0.
						for (int i = total - 1; i >= 0; i--) {
							mainActivity.mTabs.removeTab(i);
						}

					}

					// After the clear, one fresh tab is added, the count is refreshed, and the
					// activity goes to its home page.
					mainActivity.mTabs.addTab();
					mainActivity.setTabsCount();
					mainActivity.navigateHome();

					dismiss();
					break;

				case 1:
					dismiss();
					StartActivityUtil.startActivity(mainActivity, SystemPreferences.class);
					break;

				}
			}
		});
		// 160 dip is turned into pixels for the width, and the height wraps the list.
		int width = ScreenUtil.getSizeOfDip(mainActivity, 160);
		popWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		popWindow.setFocusable(true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());

		popWindow.showAsDropDown(view, 1, 0);
	}

}
