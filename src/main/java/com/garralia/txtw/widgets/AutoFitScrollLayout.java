/*
 * Lays out home-page shortcut icons as pages inside a PageScrollLayout, sized to the screen.
 * getFitColumns turns the current width and height into fitNumColumns and fitCount (icons per
 * page), either on the first onSizeChanged or on each configuration change; a configuration change
 * also removes the existing page views. loadRecommandView must run before any loadPage call,
 * because it is the only place that sets inflater. Added before any page, its recommendation view
 * becomes child 0, which the one-based page numbers in getPage and refreshPage rely on. Each icon
 * page gets its own adapter over a fitCount-sized slice that starts at page index times fitCount.
 */
package com.garralia.txtw.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.HomePageLongClickDialog;
import com.garralia.txtw.activity.MainActivity;
import com.garralia.txtw.adapter.HomePageAdapter;
import com.garralia.txtw.adapter.HomePageAddEasywayAdapter;
import com.garralia.txtw.beans.HomePageRecommandBean;
import com.melsarel.base.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

//滚动的控件1
public class AutoFitScrollLayout extends PageScrollLayout implements View.OnClickListener{

	/**
	 * Spacing and icon sizes are in dp; getFitColumns multiplies them by density to get pixels.
	 */
	private static final int HSpacing = 3;//列间距
	private static final int VSpacing = 8;//行间距
	private static final int iWidth = 70;//图标宽度
	private static final int iHeight = 83;//图标高度
	
	private float density;//屏幕密度

	//各个横竖屏的和当前的宽度和高度
	private int width;
	/**
	 * The pixel area available for pages; a width of 0 with hasAutoFit false means the first
	 * onSizeChanged still has to fill these in.
	 */
	private int height;
	
	protected MainActivity mainActivity;
	private int minColumns;//能放的最小的列数
	/**
	 * Once true, onSizeChanged stops recomputing, so after a configuration change only the
	 * screen-metric path sets the size.
	 */
	private boolean hasAutoFit;//是否已自动显示
	/**
	 * A scratch quotient reused by every division in getFitColumns; afterwards it holds whichever
	 * value was computed last.
	 */
	private int quotinent;//一个是宽/图标宽  一个是高/图标高

	public int fitNumColumns;//自适应列数
	private View gridView;
	private List<View> gridViews = new ArrayList<View>();
	protected LayoutInflater inflater;
	/**
	 * Static, so it is shared by all instances and replaced on every loadGridView call.
	 */
	public static HomePageAddEasywayAdapter homeAdapter = null;
	public int id = 0;
	String url;
	public HomePageAddEasywayAdapter.ViewHolder current;
	
	private View remmond;
	TextView line1, line2;
	RelativeLayout rl1, rl2;
	GridView gridView1, gridView2;
	ImageView expand_arrow1, expand_arrow2;
	private Handler handler;
	/**
	 * The expanded state of the two recommendation sections; onClick lets at most one of them be
	 * true.
	 */
	private boolean isExpand1, isExpand2;
	private List<HomePageRecommandBean> list1, list2;

	public AutoFitScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A context that is not a MainActivity makes this cast throw ClassCastException. fitCount
		// starts at 9 until getFitColumns computes a real value.
		mainActivity = (MainActivity)context;
		density = ScreenUtil.getScreenDensity(context);
		fitCount = 9;
	}

	public AutoFitScrollLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
		mainActivity = (MainActivity)context;
		density = ScreenUtil.getScreenDensity(context);
		fitCount = 9;
	}

	public AutoFitScrollLayout(Context context) {
		super(context);
		mainActivity = (MainActivity)context;
		density = ScreenUtil.getScreenDensity(context);
		fitCount = 9;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		width = 0;
		// Setting this keeps a later onSizeChanged from replacing the screen-based size computed
		// below with the view's own size.
		hasAutoFit = true;
		// The old pages and the recommendation view are removed because their column count and
		// slice size depend on the previous fitCount; gridViews is emptied to match.
		if(gridViews != null && gridViews.size() > 0){
			for(int i = 0 ; i < gridViews.size() ; i ++){
				View gv = gridViews.get(i);
				removeView(gv);
			}
			gridViews.clear();
		}
		
		if(remmond != null){
			removeView(remmond);
		}

		if (newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) {
			System.out.println("横0");
		}
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			System.out.println("竖0");
		}
		width = ScreenUtil.getScreenWidth(mainActivity);//a各个横竖屏的和当前的宽度和高度
		// The height leaves out the status bar and the height MainActivity.getMeasureViewHeight
		// reports.
		height = ScreenUtil.getScreenHeight(mainActivity) - ScreenUtil.getStatusbarHeight(mainActivity) - MainActivity.getMeasureViewHeight(mainActivity);
		getFitColumns();//获取自适应列数  、 和当前的一页能放下几个图标
		
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Runs only on the first size change, and only if no configuration change came first.
		if ((width == 0) && !hasAutoFit) {
			width = getWidth();
			height = getHeight();
			getFitColumns();	
			hasAutoFit = true;
		}
	}
	
	@Override
	public boolean isInEditMode() {
		return true;
	}
	
	/**
	 * 自适应对齐，确认能放置的列和行
	 */
	protected void getFitColumns(){
		// At density 2 an icon is 140 by 166 px, with a 6 px column gap and a 16 px row gap.
		float dWidth = iWidth * density;//单个item图标
		float dHeight = iHeight * density;
		float dHSpace = HSpacing * density;//行列间隔
		float dVSapce = VSpacing * density;	
		int numColumns = 0;
		int numRows= 0;
		float curWidth = width - dWidth;
		float endWidth = width + dHSpace;
		float curHeight = height - dHeight;
		float endHeight = height + dVSapce;
		// In portrait, columns use icon width plus column gap and rows use icon height plus row
		// gap; the landscape branch swaps these two steps.
		if(width < height){//竖的
			// minColumns and maxColumns bound the search: each is the quotient, plus one when the
			// remainder, truncated to int, is not 0. For width 720 at density 2 the step is 146:
			// 580 gives 3 rem 142, so minColumns is 4, and 726 gives 4 rem 142, so maxColumns is
			// 5.
			int i = (int)(curWidth % (dWidth + dHSpace));//除以图标和他们中间间隔的值 求i( i是余数)   这里是列       
			quotinent = (int)(curWidth / (dWidth + dHSpace));//除以图标和他们中间间隔的值 求商
			minColumns = (i == 0) ? quotinent:quotinent + 1;
			
			int end = (int)(endWidth % (dWidth + dHSpace));
			quotinent = (int)(endWidth / (dWidth + dHSpace));
			int maxColumns = (end == 0) ? quotinent : quotinent + 1;
			
			int test = (int)(curHeight % (dHeight + dVSapce));//除以图标和他们中间间隔的值 求i( i是余数)   这里是行
			quotinent = (int)(curHeight / (dHeight + dVSapce));//除以图标和他们中间间隔的值 求商
			int minRows = (test == 0) ? quotinent:quotinent + 1;
			
			int end1 = (int)(endHeight % (dHeight + dVSapce));
			quotinent = (int)(endHeight / (dHeight + dVSapce));
			int maxRows = (end1 == 0) ? quotinent : quotinent + 1;
			
			// Finds the first k whose k icons and k-1 gaps are wider than the width, and keeps
			// k-1. In the example above, k=5 needs 724 px > 720, so numColumns is 4. If no k in
			// the range is too wide, numColumns stays 0.
			for (int k = minColumns-1; k<= maxColumns+1; k++) {//横
				 float reqWidth = k * dWidth + (k-1) * dHSpace ; //图标加缝隙
				if(reqWidth > width){
					numColumns = k-1;
					break;
				}
			}
			// The same search for rows: height 1100 at density 2 gives minRows 6 and maxRows 7,
			// and 7 rows need 1258 px, so numRows is 6.
			for (int l = minRows-1; l <= maxRows+1; l++) {//纵
				float reqHeight = l * dHeight + (l -1 ) * dVSapce;
				if(reqHeight > height){
					numRows = l-1;
					break;
				}
			}
		}else{//横的
			
			// Here each column step is icon height plus row gap, and each row step is icon width
			// plus column gap.
			int i = (int)(curWidth % (dHeight + dVSapce));//除以图标和他们中间间隔的值 求i( i是余数)
			quotinent = (int)(curWidth / (dHeight + dVSapce));//除以图标和他们中间间隔的值 求商
			minColumns = (i == 0) ? quotinent:quotinent + 1;
			
			int end = (int)(endWidth % (dHeight + dVSapce));
			quotinent = (int)(endWidth / (dHeight + dVSapce));
			int maxColumns = (end == 0) ? quotinent : quotinent + 1;	
			
			int test = (int)(curHeight % (dWidth + dHSpace));//除以图标和他们中间间隔的值 求i( i是余数)
			quotinent = (int)(curHeight / (dWidth + dHSpace));//除以图标和他们中间间隔的值 求商
			int minRows = (test == 0) ? quotinent:quotinent + 1;
			
			int end1 = (int)(endHeight % (dWidth + dHSpace));
			quotinent = (int)(endHeight / (dWidth + dHSpace));
			int maxRows = (end1 == 0) ? quotinent : quotinent + 1;
			
			for (int k = minColumns-1; k<= maxColumns+1; k++) {
				 float reqWidth = k * dHeight + (k-1) * dVSapce ;
				if(reqWidth > width){
					numColumns = k-1;
					break;
				}
			}
			for (int l = minRows-1; l <= maxRows+1; l++) {
				float reqHeight = l * dWidth + (l -1 ) * dHSpace;
				if(reqHeight > height){
					numRows = l-1;
					break;
				}
			}
		}
		
		// fitCount is the number of icons per page, for example 4 columns by 6 rows gives 24; a 0
		// from either search falls back to 9.
		fitNumColumns = numColumns;
		fitCount = numColumns * numRows;
		if(fitCount == 0){//fitCount 当前一页能放多少个图标
			fitCount = 9;
		}
		
		// MainActivity is given the final area after every recomputation.
		mainActivity.onSizeChange(width, height);
	}
	
	//重写getPage
	@Override
	protected int getPage(int i) {
		// Returns the one-based page j, for j from 1 to childCount-1, whose slice [(j-1)*fitCount,
		// j*fitCount) contains item i; anything outside falls back to 1. With fitCount 24 and 3
		// children, i=30 gives 2 and i=50 gives 1.
		int n = getChildCount();
		int j = 1;
		while(j < n){
			int begin = (j-1) * fitCount;//每一页是可以放多少个图标， 那这里就是开始和结束的图标
			int end = j * fitCount;
			if(i < begin || i >= end){
				j++;
				continue;
			}else{
				return j;
			}
		}
		return 1;
	}
	
	@Override
	protected void loadPage(int i) {
		// Page i shows items from i*fitCount onward, so with fitCount 24, page 2 starts at 48.
		gridView = (View)inflater.inflate(R.layout.homepage_easyway_onepage, null);
		gridViews.add(gridView);
		loadGridView(gridView, i*fitCount, fitCount);
		addView(gridView);
		
	}
	
	public void addAllPage(int list_size){
		int retainder = 0;//余数
		int xx = 0;//商
	    // The page count is list_size divided by fitCount, rounded up: 50 items at 24 per page
	    // give 2 remainder 2, so 3 pages; 0 items load none.
	    retainder = list_size%fitCount;
	    xx = list_size/fitCount ;
		int page = (retainder == 0 ? xx:xx+1);
		for(int i = 0;i < page;i++){
			loadPage(i);
		}
	}
	
	@Override
	protected void refreshPage(int i) {
		// Child i is treated as a page grid whose slice begins at (i-1)*fitCount, which matches
		// loadPage(i-1) when the recommendation view is child 0. The page's existing adapter is
		// refreshed in place, not replaced.
		final GridView temp = (GridView)getChildAt(i).findViewById(R.id.gridview);
		HomePageAddEasywayAdapter adapter =  (HomePageAddEasywayAdapter)temp.getAdapter();
		int begin = (i-1)*fitCount;
		adapter.refresh(begin, fitCount);		
	}

	public void reMeasure(){
		// Measures again with the specs held in mWidthMeasureSpec and mHeightMeasureSpec.
		measure(mWidthMeasureSpec, mHeightMeasureSpec);
	}
	
	@Override
	public void refreshLast() {
		// Refreshes the last child, which is the most recently added page.
		int n = this.getChildCount();
		refreshPage(n - 1);
	}
	
	public void addRemmondView(MainActivity mContext){
		// The given activity replaces the one cast from the constructor's context before any views
		// are built.
		mainActivity = mContext;
		loadRecommandView();
	}
	
	public void addListView(MainActivity mContext){
		mainActivity = mContext;
		loadPage(0);
	}
	
	public void loadGridView(View mView, int start, int fitCount) {
		GridView gridview = (GridView) mView.findViewById(R.id.gridview);
		// The column count comes from the latest getFitColumns run.
		gridview.setNumColumns(fitNumColumns);
		homeAdapter = new HomePageAddEasywayAdapter(mainActivity, start, fitCount);
		gridview.setAdapter(homeAdapter);
		homeAdapter.notifyDataSetChanged();
		gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {			
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position passed on comes from the pressed view's ViewHolder tag, not from
				// arg2.
				current = (HomePageAddEasywayAdapter.ViewHolder)arg1.getTag();
				long temp = current.position;
				return homeAdapter.longClick(arg0, arg1, arg2, temp);
			}
		});
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				HomePageAddEasywayAdapter.ViewHolder temp = (HomePageAddEasywayAdapter.ViewHolder)arg1.getTag();
				// The position and holder are kept in public fields, then passed with the activity
				// to the adapter's click handling.
				id = temp.position;
				current = temp;
				homeAdapter.onItemClick(current, id, mainActivity);
			}
		});
	}
	
	
	public void loadRecommandView() {
		inflater = mainActivity.getLayoutInflater(); 
		remmond = (View)inflater.inflate(R.layout.homepage_recommd, null);
		expand_arrow1 = (ImageView)remmond.findViewById(R.id.left_arrow_line1);
		expand_arrow2 = (ImageView)remmond.findViewById(R.id.left_arrow_line2);
		rl1 = (RelativeLayout)remmond.findViewById(R.id.rl_line1);
		rl2 = (RelativeLayout)remmond.findViewById(R.id.rl_line2);
		line1 = (TextView)remmond.findViewById(R.id.iv_divider1_page);
		line2 = (TextView)remmond.findViewById(R.id.iv_divider2_page);
		gridView1 = (GridView)remmond.findViewById(R.id.gv_line1_page);
		gridView2 = (GridView)remmond.findViewById(R.id.gv_line2_page);
		// generate must fill list1 and list2 before the adapters below are built from them.
		generate();
		handler = new Handler();
		final HomePageAdapter adapter1 = new HomePageAdapter(list1, mainActivity);
		final HomePageAdapter adapter2 =new HomePageAdapter( list2, mainActivity);
		gridView1.setAdapter(adapter1);
		gridView2.setAdapter(adapter2);
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap clears the tabs, brings the current tab forward and sends it to the site
				// at that position.
				mainActivity.mTabs.clearTab();
				mainActivity.mTabs.getCurrentTab().putInForeground();
				mainActivity.mTabs.navigateToUrl(adapter1.getSite(position) , null, true);

			}
		});
		
		gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				mainActivity.mTabs.clearTab();
				mainActivity.mTabs.getCurrentTab().putInForeground();
				mainActivity.mTabs.navigateToUrl(adapter2.getSite(position) , null, true);

			}
		});
		
		gridView1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press opens HomePageLongClickDialog for the pressed site instead of
				// navigating.
				HomePageLongClickDialog  homePageLongClickDialog = new HomePageLongClickDialog(mainActivity, adapter1.getSite(position), false);
				homePageLongClickDialog.show();
				// Returning true consumes the long click after the dialog is shown.
				return true;
			}
		});
		
		gridView2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				HomePageLongClickDialog  homePageLongClickDialog = new HomePageLongClickDialog(mainActivity, adapter2.getSite(position), false);
				homePageLongClickDialog.show();
				return true;
			}
		});
		
		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		// Added as the next child; if no page has been loaded yet, it becomes child 0.
		addView(remmond);
		// Section one is recorded as expanded and section two as collapsed; visibility stays as
		// the layout defines it until the first onClick.
		isExpand1 = true;
	}
	
	private void generate(){
		Resources res = mainActivity.getResources();
		String[] strHot = res.getStringArray(R.array.home_hot);//各个item
		String[] strEducate = res.getStringArray(R.array.home_educate);//各个item
		list1 = new ArrayList<HomePageRecommandBean>();
		list2 = new ArrayList<HomePageRecommandBean>();
		for(String s : strHot){
			// Each entry needs at least one comma: temp[0] and temp[1] become the bean's two
			// values, anything after a second comma is ignored, and an entry with no comma throws
			// ArrayIndexOutOfBoundsException.
			String [] temp = s.split(",");//,截取字符串
			HomePageRecommandBean bean = new HomePageRecommandBean(temp[0], temp[1]);
			list1.add(bean);
		}
		for(String s : strEducate){
			String [] temp = s.split(",");
			HomePageRecommandBean bean = new HomePageRecommandBean(temp[0], temp[1]);
			list2.add(bean);
		}
	}
	
	private class LengthComparator implements Comparator<HomePageRecommandBean>{
		/**
		 * Orders beans by name length, shortest first; subtracting two non-negative lengths cannot
		 * overflow.
		 */
		public int compare(HomePageRecommandBean object1, HomePageRecommandBean object2) {
			String name1 = object1.name;
			String name2 = object2.name;
			return name1.length() - name2.length();
		}
	}
	
	//快捷网址展开形式
	/**
	 * 
	 * @param tag 展开项 1 展开第一项 2 展开第二项
	 * @param isExpand 是否展开
	 */
	private void switchGrid(int tag, boolean isExpand){
		// Expanding shows the grid and the down arrow and hides the divider text; collapsing does
		// the reverse and shows the left arrow.
		int direction = isExpand? R.drawable.direction_down:R.drawable.direction_left;
		if(tag == 1){
			isExpand1 = isExpand;
			line1.setVisibility(isExpand? View.GONE:View.VISIBLE);
			gridView1.setVisibility(isExpand? View.VISIBLE:View.GONE);
			expand_arrow1.setImageResource(direction);
		} else{
			isExpand2 = isExpand;
			line2.setVisibility(isExpand? View.GONE:View.VISIBLE);
			gridView2.setVisibility(isExpand? View.VISIBLE:View.GONE);
			expand_arrow2.setImageResource(direction);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Opening a section first collapses the other one; tapping a section that is already open
		// just closes it.
		case R.id.rl_line1: {//快捷网址区
			if(!isExpand1){
				switchGrid(2, false);
				switchGrid(1, true);
			}else
				switchGrid(1, false);
			break;
		}
		case R.id.rl_line2: {//教育网区
			if(!isExpand2){
				switchGrid(1, false);
				switchGrid(2, true);
			}else
				switchGrid(2, false);
			break;
		}
		} 
	}

	@Override
	public void switchLeft() {
		// Switching left or right is handed to MainActivity's previous or next tab.
		mainActivity.switchPreTab();
	}

	@Override
	public void switchRight() {
		mainActivity.switchNextTab();
	}

}
