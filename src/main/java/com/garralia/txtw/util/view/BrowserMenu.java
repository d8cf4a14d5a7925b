/*
 * Popup menu window that shows a grid of browser actions and forwards each tap to an
 * IMenuController. The constructor runs setView, setValue and setListener in that order: views are
 * looked up first, then the content is set and changeTheme builds the grid adapter from the stored
 * night-mode preference, and only then is the click listener attached. Grid slots are positional:
 * the drawable arrays, the int constants used as switch labels and the index checks in
 * MenuAdapter.getView all refer to the same slots. isInMainPage is read by both the click handler
 * and the adapter, which treat slots 1 and 3 as unavailable on the main page.
 */
package com.garralia.txtw.util.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.adapter.IndicatorPageAdapter;
import com.garralia.txtw.control.BrowserMenuController;
import com.garralia.txtw.interfaces.IMenuController;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.view.NestedGridView;
import com.melsarel.base.utils.ScreenUtil;

import java.util.ArrayList;

/**
 * Popwindow of menu
 *
 */
public class BrowserMenu extends PopupWindow implements ViewPager.OnPageChangeListener,
        BrowserMenuController.OnChangeTheme, BrowserMenuController.Toggler {
    private MenuAdapter commonAdapter;
    private MenuAdapter browserAdapter;
    private ViewPager mViewPager;
    private View menuView;
    private View commonMenuPage;
    private View browserMenuPage;
    private ArrayList<View> viewPages;
    private ViewGroup pointsContainner;
    private ImageView[] indicatorViews;
    private LayoutInflater layoutInflater;
    private Context context;
    private final int pageNumer = 1;
    private String[] commonItemText;
    private String[] browserItemText;
    private int[] browserItemDrawable;
    private int[] commonItemDrawable;
    private GridView browserGd;
    private NestedGridView commonGd;
    /**
     * Receives every menu action; it stays null until setControl, and while it is null taps on the
     * grid are ignored.
     */
    private IMenuController mController;
    private ImageView ivPackUp;
    private RelativeLayout rlMenu;
    
    /**
     * Grid positions used as switch labels: the switch uses one name for each value from 0 to 7.
     * Several names share a value, so a switch can use only one name per value, or it would have
     * duplicate case labels.
     */
    public final int OPEN_ADD_BOOKMARK = 1;
    public final int OPEN_BOOKMARK = 0;
    public final int OPEN_HISTORY = 2;
    public final int REFRESH = 3;
    public final int EXIT = 4;
    public final int OPEN_MY_DOWNLOAD = 2;
    public final int OPEN_SETTINGS = 7;
    public final int OPEN_SHARE = 4;
    public final int TOGGLE_NIGHT_MODE = 6;
    public final int TOGGLE_FULL_SCREEN_MODE = 1;
    public final int TOGGLE_READ_MODE = 2;
    public final int TOGGLE_NO_TRACE_MODE = 5;
    public final int TOGGLE_NO_IMAGE_MODE = 4;
    
    /**
     * Starts as true, so slots 1 and 3 start disabled and ignored until setInMainPage(false) is
     * called.
     */
    private boolean isInMainPage = true;
    //flag:true：That is showing；false：That is not showing
    private boolean isShowing = false;

    /**
     * style is passed to PopupWindow as the default style attribute, with no AttributeSet.
     */
    public BrowserMenu(Context context, int style) {
        super(context, null, style);
        this.context = context;
        setView();
        setValue();
        setListener();
    }

    /**
     * Set the width and height of slide property
     * 
     */
    public void autoFitScreen(int width, int height) {
    	//Set PopUpWindow width
        setWidth(width);
        //Set PopUpWindow height
        setHeight(height);
        // Rebinds the key listener after resizing; setOnKeyListener replaces any earlier listener,
        // so repeated calls still leave only one.
        bindKeyDonwnListener();
    }

    private void setView() {
        layoutInflater = LayoutInflater.from(context);
        menuView = layoutInflater.inflate(R.layout.menu_window, null);
        ivPackUp = (ImageView) menuView.findViewById(R.id.ivPackUp);
        commonGd = (NestedGridView) menuView.findViewById(R.id.menu_grid);
        rlMenu= (RelativeLayout) menuView.findViewById(R.id.menu_content_layout);
        //Set PopupWindow Height of the content layout
        setWindowHeight();
        // The pack-up arrow closes the menu without telling the controller.
        ivPackUp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
    }
    
    /**
     * Set it on the home page
     * @param inHomePage
     *        Main page identification
     */
    public void setInMainPage(boolean inHomePage) {
        // Only stores the flag: clicks read it at once, but the greyed look of slots 1 and 3
        // changes only when the grid rebinds its cells, for example after notifyToggleChange.
        isInMainPage = inHomePage;
    }
    //Set PopupWindow height of the content layout
    private void setWindowHeight(){
    	// Posted so it runs after the grid's layout pass, when getMeasuredHeight holds a real
    	// value. The content layout is then sized to the grid plus 76dp, e.g. a 400px grid at
    	// density 2 gives 400 + 152 = 552px.
    	commonGd.post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams menuRlParams = (RelativeLayout.LayoutParams) rlMenu.getLayoutParams();
		        float addHeight=ScreenUtil.convertDpToPixel(76f, context);
		        menuRlParams.height = (int) (commonGd.getMeasuredHeight()+addHeight);
				rlMenu.setLayoutParams(menuRlParams);
			}
		});
    }

    private void setValue() {
        setContentView(menuView);
        // Click on the menu window to disappear
        setFocusable(true);
        // Click on the non-menu region does not disappear
        setOutsideTouchable(false);
        // The first theme comes from the stored night-mode preference; later switches arrive
        // through changeTheme(boolean).
        boolean isDark = AppPreference.getNightMode(context);
        // Set the default theme
        changeTheme(menuView, isDark);
        bindKeyDonwnListener();
    }

    /**
     * Binding keyboard monitor.
     */
    @SuppressLint("InlinedApi")
    public void bindKeyDonwnListener() {
        // The root view must be focusable in touch mode to receive key events while the focusable
        // popup is shown.
        menuView.setFocusableInTouchMode(true);
        menuView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a MENU key press while the isShowing flag is set is consumed. That flag is
                // separate from PopupWindow.isShowing() and changes only through setIsShowing, so
                // callers must keep it in step. Other keys return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_MENU) {
                    if (getIsShowing()) {
                        dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private int[] getCommonDrawable() {
        return new int[] { R.drawable.menu_add_bookmark_selector,
                R.drawable.menu_bookmark_selector,
                R.drawable.menu_history_selector,
                R.drawable.menu_refresh_selector,
                R.drawable.menu_exit_selector,
                R.drawable.menu_my_download_selector,
                R.drawable.menu_settings_selector,
                R.drawable.menu_share_selector };
    }
    
    //Night mode
    private int[] getCommonNightDrawable() {
        return new int[] { R.drawable.menu_add_bookmark_night_selector,
        		R.drawable.menu_bookmark_night_selector,
        		R.drawable.menu_history_night_selector,
        		R.drawable.menu_refresh_night_selector,
        		R.drawable.menu_exit_night_selector,
        		R.drawable.menu_my_download_night_selector,
        		R.drawable.menu_settings_night_selector,
        		R.drawable.menu_share_night_selector        			
        };
    }
    
    /**
     * Icon set the grid uses. Its order must match the switch positions in setListener and the
     * special indices 1, 3 and 5 in MenuAdapter.getView.
     */
    private int[] getCommonDrawableNew() {
        return new int[] { R.drawable.btn_history_nor,
                R.drawable.menu_add_mark_selector,
                R.drawable.btn_download_nor,
                R.drawable.menu_refresh_new_selector,
                R.drawable.btn_share_nor,
                R.drawable.menu_no_traceless_selector,
                R.drawable.btn_night_nor,
                R.drawable.btn_setting_nor};
    }
    
    //Night mode
    private int[] getCommonNightDrawableNew() {
        // Same slot order as getCommonDrawableNew, used while the night theme is active.
        return new int[] { R.drawable.btn_history_night_nor,
                R.drawable.menu_add_mark_selector_night,
                R.drawable.btn_download_night_nor,
                R.drawable.menu_refresh_new_selector_night,
                R.drawable.btn_share_night_nor,
                R.drawable.menu_no_traceless_selector_night,
                R.drawable.btn_night_night_pre,
                R.drawable.btn_setting_night_nor       			
        };
    }
  

    private int[] getBrowserDrawable() {
        return new int[] { R.drawable.menu_night_mode_selector,
                R.drawable.menu_full_screen_mode_selector,
                R.drawable.menu_read_mode_selector,
                R.drawable.menu_no_trace_mode_selector,
                R.drawable.menu_no_image_mode_selector };
    }
    
    //Night  mode
    private int[] getBrowserNightDrawable() {
        return new int[] { R.drawable.menu_night_mode_night_selector,
                R.drawable.menu_full_screen_mode_night_selector,
                R.drawable.menu_read_mode_night_selector,
                R.drawable.menu_no_trace_mode_night_selector,
                R.drawable.menu_no_image_mode_night_selector };
    }

    private void setListener() {

        commonGd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (mController == null) {
                    return;
                }
                switch (position) {
                // Each handled case dismisses the menu before calling the controller.
                case OPEN_BOOKMARK:
                    dismiss();
                    mController.openBookmarkHisroty();
                    break;
                case OPEN_ADD_BOOKMARK:
                    // On the main page this tap does nothing and the menu stays open, which
                    // matches the disabled look getView gives slots 1 and 3.
                    if(!isInMainPage){
                        dismiss();
                        mController.openAddBookmark();
                    }
                    break;
                case REFRESH:
                    if(!isInMainPage){
                        dismiss();
                        mController.refresh();
                    }
                    break;
                case OPEN_MY_DOWNLOAD:
                    dismiss();
                    mController.openDownloadDashboard();
                    break;
                case OPEN_SHARE:
                    dismiss();
                    mController.sharedCurrentPage(view);
                    break;
                case OPEN_SETTINGS:
                    dismiss();
                    mController.openSettings();
                    break;
                case TOGGLE_NIGHT_MODE:
                    dismiss();
                    // Passes this menu, which implements both BrowserMenuController callback
                    // interfaces, so the controller can call back into it.
                    mController.toggleNightMode(BrowserMenu.this);
                    break;
                case TOGGLE_NO_TRACE_MODE:
                    dismiss();
                    // The icon's enabled state mirrors no-trace mode (see getView, index 5). It is
                    // read before the toggle and set to the inverse afterwards, so an icon enabled
                    // before the tap is disabled after it.
                    View img = view.findViewById(R.id.menu_item_img);
                    boolean b = !img.isEnabled();
                    mController.toggleNoTraceMode(BrowserMenu.this);
                    img.setEnabled(b);
                    break;
                default:
                    break;
                }
            }
        });
    }

    // Change the theme
    private void changeTheme(View menuView, boolean isDark) {

        // Labels are loaded once and reused across theme changes; only the icons and the
        // background change.
        if (commonItemText == null) {
            commonItemText = context.getResources().getStringArray(
                    R.array.menu_common_items);
        }
        if (isDark) {
            View view = menuView.findViewById(R.id.menu_content_layout);
            view.setBackgroundResource(R.drawable.shape_menu_bg_night);
            commonItemDrawable = getCommonNightDrawableNew();
        } else {
            View view = menuView.findViewById(R.id.menu_content_layout);
            view.setBackgroundResource(R.drawable.shape_menu_bg);
            commonItemDrawable = getCommonDrawableNew();
        }
        // A new adapter is built on every theme change, so notifyToggleChange always acts on the
        // current one.
        commonAdapter = new MenuAdapter(commonItemDrawable, commonItemText,
                true);
        commonGd.setAdapter(commonAdapter);
    }

    // Value of Indicator
    private void setIndicatorPointValue() {
        indicatorViews = new ImageView[pageNumer];
        for (int i = 0; i < pageNumer; i++) {
            indicatorViews[i] = new ImageView(context);
            indicatorViews[i].setPadding(20, 0, 20, 0);
            int indicatorWidth =(int) ScreenUtil.convertDpToPixel(12.0f, context);
            indicatorViews[i].setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth, indicatorWidth));
            indicatorViews[i].setBackgroundResource(R.drawable.indicator_selector);
            indicatorViews[i].setEnabled(true);
            pointsContainner.addView(indicatorViews[i]);
        }
        indicatorViews[0].setEnabled(false);
    }

    // ViewPager value
    private void setViewPagerValue() {
        viewPages = new ArrayList<View>();
        viewPages.add(commonMenuPage);
        viewPages.add(browserMenuPage);
        mViewPager.setAdapter(new IndicatorPageAdapter(indicatorViews,
                viewPages));
    }

    class ViewHolder {
        ImageView img;
        TextView text;
    }

    /**
     * Grid adapter that pairs imgs[i] with contents[i]. The count is imgs.length, so contents must
     * hold at least as many entries, or getView throws ArrayIndexOutOfBoundsException.
     */
    class MenuAdapter extends BaseAdapter {

        private int[] imgs;
        private String[] contents;
        private ViewHolder holder;
        private boolean toggle;

        public MenuAdapter(int[] imgs, String[] contents, boolean toggle) {
            this.imgs = imgs;
            this.contents = contents;
            this.toggle = toggle;
        }

        @Override
        public int getCount() {
            return imgs.length;
        }

        @Override
        public Object getItem(int arg0) {
            // Items are identified only by position; callers get nothing from getItem.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int index, View convertView, ViewGroup arg2) {
            // Recycled cells are reused through the ViewHolder kept in their tag, so each cell is
            // fully rebound below, because a reused view keeps its old state.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.menu_page_item_new, null);
                holder.img = (ImageView) convertView
                        .findViewById(R.id.menu_item_img);
                holder.text = (TextView) convertView
                        .findViewById(R.id.menu_item_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.img.setImageResource(imgs[index]);
            holder.text.setText(contents[index]);
            // The slot 5 icon shows the stored no-trace mode and is enabled when that mode is on.
            if (index == 5) {
                holder.img.setEnabled(AppPreference
                        .getNoTraceMode(context));
            }
			
			// Slots 1 and 3 are greyed out on the main page. Both branches set the state
			// explicitly because a recycled cell still carries the state of its earlier slot.
			if (index == 1 || index == 3) {
				if (isInMainPage) {
					holder.img.setEnabled(false);
					holder.text.setEnabled(false);
				} else {
					holder.img.setEnabled(true);
					holder.text.setEnabled(true);
				}
			}
			
            return convertView;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int page) {
        // Enables every indicator, then disables the one for the selected page; the loop bound of
        // 1 matches pageNumer.
        for (int i = 0; i < 1; i++) {
            indicatorViews[i].setEnabled(true);
            if (page == i) {
                indicatorViews[page].setEnabled(false);
            }
        }
    }

    public IMenuController getControl() {
        return mController;
    }

    @SuppressLint("NewApi")
	@Override
    public void showAsDropDown(View view) {
        super.showAsDropDown(view);
    }

    public void setControl(IMenuController controller) {
        this.mController = controller;
    }

    public boolean getIsShowing() {
        return isShowing;
    }

    public void setIsShowing(boolean mIsShowing) {
        this.isShowing = mIsShowing;
    }

    @Override
    public void changeTheme(boolean isDark) {
        changeTheme(menuView, isDark);
    }

    @Override
    public void notifyToggleChange() {
        // Reruns getView for all cells, which refreshes the no-trace icon and the main-page
        // enabled states.
        commonAdapter.notifyDataSetChanged();
    }
    
    /**
     * @return Y-axis offset value
     */
    public int getContentLocationY(){
    	View content=menuView.findViewById(R.id.menu_content_layout);
    	int[] xy=new int[2];
    	content.getLocationInWindow(xy);
    	return xy[1];
    }

	/**
	 * Click the window outside (outside includes a partially transparent area,
	 * need to set up a special point for consumption)
	 */
    public void setOnOutSideTouchListener(){
    	// Consumes every touch on the root layout, and a press above the content's top edge
    	// dismisses the menu. Touch Y is measured within menu_layout, while the content Y is in
    	// window coordinates, so the two line up only when menu_layout starts at the top of the
    	// window.
    	menuView.findViewById(R.id.menu_layout).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (event.getY() < getContentLocationY()) {
						dismiss();
					}
				}
				return true;
			}
		});
    }

}
