/*
 * Shows a page of MainActivity.navigationInfo as icon tiles, starting at index start and holding
 * at most maxCount entries; the last entry of the whole list is drawn as an add tile with no
 * title. Each tile's mode, OPEN or DELETE, is read from MainActivity.isOpen at its absolute index
 * and decides whether the delete icon shows and what a click does. getView collects titled tile
 * views in viewTemp and, once the page's last position is bound, copies them into the static
 * childViewMap. The static start and stop methods walk that map to shake or still the tiles,
 * toggle their delete icons and rewrite isOpen, so every instance shares this state.
 */
package com.garralia.txtw.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.MainActivity;
import com.garralia.txtw.transition.ShakeAnimation;
import com.garralia.txtw.utils.controller.ParentImageLoader;
import com.melsarel.base.utils.ScreenUtil;
import com.melsarel.base.utils.StringUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class HomePageAddEasywayAdapter extends BaseAdapter {
	
	public static final int OPEN = 1, DELETE = 2;
	/**
	 * Matched against the whole string by String.matches: an optional scheme prefix and "://", one
	 * or more labels each ending in a dot, a final label and an optional path; for example
	 * "example.com/a?b=1" matches while "example" does not.
	 */
	private static final String PATTER = "^(http|www|ftp|)?(://)?([\\w-]+\\.)+[\\w-]+(/[\\w-./?%&=]*)?$";
	private LayoutInflater inflater;
	private String name; // 网址名
	private int size; // MainActivity.navigationInfo.size()
	private String site; // 网址
	private Context context;
	/**
	 * Static and keyed by tile title, so tiles from every instance land in one map, and a later
	 * tile with the same title replaces the earlier view.
	 */
	public static LinkedHashMap<String, View> childViewMap = new LinkedHashMap<String, View>();
	/**
	 * Collects this instance's titled views during a pass of getView, until saveView copies them
	 * to childViewMap.
	 */
	private LinkedHashMap<String, View> viewTemp = new LinkedHashMap<String, View>();
	public static boolean isShaking = false;
	/**
	 * When set, the next saveView on a page that reaches the end of the list restarts the shake
	 * and clears the flag.
	 */
	public static boolean keepShaking = false;
	private String picUrl; // 图片URL
	private ParentImageLoader parentImageLoader; // 读取远程图片类
	private String[] defaultArrays;
	private int defaultArraysLength;
	private int[] defaultDrawables;
	/** 当前显示的条目数量，由刷新 {@link #refresh} 改变 */
	private int mAdapterCount;
	private int maxCount;		// 刷新一次最多能显示几条
	private int start;		// 从第几条数据开始显示
	
	public HomePageAddEasywayAdapter(Context context, int start, int maxCount) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.start = start;
		this.maxCount = maxCount;
		mAdapterCount = compute();
		
		defaultArrays = context.getResources().getStringArray(R.array.navigation_items);
		defaultArraysLength = defaultArrays.length;
		// Index-aligned with the navigation_items string array: getImageBySite returns the
		// drawable at the index of the matching string, so that array must not be longer than this
		// table.
		defaultDrawables = new int[]{R.drawable.ic_navi_baidu, R.drawable.ic_navi_qq, R.drawable.ic_navi_sinaweibo, 
				R.drawable.ic_navi_qspace, R.drawable.ic_navi_wangyi, R.drawable.ic_navi_tmall, 
				R.drawable.ic_navi_renren, R.drawable.ic_navi_qmail};
		parentImageLoader = ParentImageLoader.getInstance();
	}
	
	public int getCount() {
		return mAdapterCount;
	}
	
	public void refresh(int start, int maxCount) {
		this.start = start;
		this.maxCount = maxCount;
		mAdapterCount = compute(start, maxCount);
		// Stops shaking before rebinding, which sets the isOpen entries covered by childViewMap
		// back to OPEN.
		homeAdapterStopAnimation(context);
		notifyDataSetChanged();
	}
	
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		
	}
	
	protected int compute() {
		return compute(start, maxCount);
	}
	
	protected int compute(int start, int maxCount) {
		size = MainActivity.navigationInfo == null ? 0 : MainActivity.navigationInfo.size();
		int count = maxCount;
		// Clamps the page to the end of the list: with 10 entries, start 8 and maxCount 4, 8 + 4 >
		// 10, so the count becomes 2.
		if (start + count > size) {
			count = size - start;
		}
		return count;
	}
	
	@Override
	public Object getItem(int position) {
		return MainActivity.navigationInfo.get(start + position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.homepage_easyway_item, null);
			holder.contentView = convertView;
			holder.fl_image = (ViewGroup) convertView.findViewById(R.id.img_home_item_delete);
			holder.logo_image = (ImageView) convertView.findViewById(R.id.img_home_item);
			holder.del_image = (ImageView) convertView.findViewById(R.id.delect);
			holder.text = (TextView) convertView.findViewById(R.id.tv_home_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Absolute index into navigationInfo and isOpen; position alone is relative to the page.
		holder.position = start + position;
		if (holder.position >= MainActivity.isOpen.size()) {
			holder.deleteFlag = OPEN;
		} else {
			holder.deleteFlag = MainActivity.isOpen.get(holder.position);
		}
		if (holder.deleteFlag == OPEN) { // 易网通列表状态模式--不显示删除图标
			holder.del_image.setVisibility(View.GONE);
			// The list's last entry is the add tile; its empty text keeps it out of viewTemp and
			// makes onItemClick treat it as open mode.
			if (holder.position == size - 1) {
				holder.logo_image.setImageResource(R.drawable.add_navigation_page);
				holder.text.setText("");
			} else {
				name = MainActivity.navigationInfo.get(holder.position)
						.getNavigationName();
				site = MainActivity.navigationInfo.get(holder.position)
						.getNavigationUrl();

				picUrl = MainActivity.navigationInfo.get(holder.position).getPicUrl();
				loadImge(position, holder, picUrl, site);
				
				holder.text.setText(name);
			}
			
		} else if (holder.deleteFlag == DELETE) { // 易网通动画状态模式--显示删除图标
			
			if (holder.position != size - 1) {
				holder.del_image.setVisibility(View.VISIBLE);
				name = MainActivity.navigationInfo.get(holder.position)
						.getNavigationName();
				site = MainActivity.navigationInfo.get(holder.position)
						.getNavigationUrl();
				picUrl = MainActivity.navigationInfo.get(holder.position).getPicUrl();
				// Without a picture URL, the tile uses the bundled icon for a known site or else
				// the default icon, and skips the loader.
				if (TextUtils.isEmpty(picUrl)) {
					int resId = getImageBySite(site);
					holder.logo_image.setImageResource(resId != -1 ? resId : R.drawable.default_navigation_icon);
				} else {
					loadImge(position, holder, picUrl, site);
				}
				holder.text.setText(name);
				
			} else {
				holder.del_image.setVisibility(View.GONE);
				holder.logo_image.setImageResource(R.drawable.add_navigation_page);
				holder.text.setText("");
			}
		}
		String title = holder.text.getText().toString();
		System.out.println("title----"+title);
		System.out.println("val----"+convertView);
		if (!StringUtil.isEmpty(title)) {
			// Seeing a title again, as when the list binds the page from the top once more, clears
			// everything collected so far, so viewTemp keeps only the latest pass.
			if(viewTemp.containsKey(title)){
				viewTemp.clear();
			}
			viewTemp.put(title,convertView);
		}
		// Binding the page's last position flushes viewTemp into the shared map.
		if (position == getCount() - 1) {
			saveView();
		}
		return convertView;
	}
	
	private void saveView() {
		Iterator<Map.Entry<String, View>> iter = viewTemp.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, View> entry = (Map.Entry<String, View>) iter.next();
			Object key = entry.getKey();
			Object value = entry.getValue();
			childViewMap.put(key.toString(), (View) value);
		}
		// start + maxCount >= size holds only for the page that reaches the end of the list.
		if (keepShaking && start + maxCount >= size) {
			keepShaking = false;
			homeAdapterStartAnimation(context);
		}
	}
	
	private void loadImge(final int position, final ViewHolder holder, String picUrl, String navigationUrl) {
		// A site matching a bundled entry uses that drawable and never calls the loader. Otherwise
		// a non-null return from the loader is shown at once, and null shows the default icon; the
		// callback later sets the loaded drawable, or the default icon on error, on the captured
		// holder.
		final int resId = getImageBySite(navigationUrl);
		final Drawable cache;
		if (resId != -1) {
			holder.logo_image.setImageResource(resId);
		} else {
			cache = parentImageLoader.loadDrawable(picUrl, position, new ParentImageLoader.ImageCallback() {
				@Override
				public void onImageLoaded(Drawable imageDrawable,
						String imageUrl, int position) {
					holder.logo_image.setImageDrawable(imageDrawable);
				}
				@Override
				public void onImageError(String imageUrl, int position) {
					holder.logo_image.setImageResource(R.drawable.default_navigation_icon);
				}
			});
			if (cache != null) {
				holder.logo_image.setImageDrawable(cache);
			} else {
				holder.logo_image.setImageResource(R.drawable.default_navigation_icon);
			}
		}
	}
	
	public Boolean longClick(AdapterView<?> parent, View view, int position, long id) {
		
		Boolean b = false;
		// A long press on the last entry, the add tile, returns false and starts nothing; any
		// other entry starts shaking and returns true to consume the event.
		if (id == MainActivity.navigationInfo.size() - 1) {
			b = false;
		} else {
			homeAdapterStartAnimation(context);
			b = true;
		}
		return b;
	}
	
	public static void homeAdapterStartAnimation(Context context) {
		ShakeAnimation.getInstance().reset();

		Iterator<Map.Entry<String, View>> iter = childViewMap.entrySet().iterator();
		// i is an entry's place in childViewMap's insertion order and doubles as its isOpen index;
		// indices at or past isOpen's size are skipped.
		int i = 0;
		if (MainActivity.isOpen != null) {
			int max = MainActivity.isOpen.size();
			while (iter.hasNext()) {
				Map.Entry<String, View> entry = (Map.Entry<String, View>) iter.next();
				Object key = entry.getKey();
				Object val = entry.getValue();
				System.out.println("key----"+key.toString());
				System.out.println("val----"+(View) val);
				View childView = (View) val;
				ViewHolder holder = (ViewHolder)childView.getTag();
				if (!StringUtil.isEmpty(key.toString())) {
					ShakeAnimation.getInstance().shakeAnimation(key.toString(), childView,
							ScreenUtil.getScreenDensity(context),true);
					holder.del_image.setVisibility(View.VISIBLE);
					if (i < max) MainActivity.isOpen.set(i, DELETE);
					holder.deleteFlag = DELETE;
				}
				i++;
			}
		} 
		// isShaking is set only if isOpen was not null and childViewMap had at least one entry.
		if (i > 0) {
			isShaking = true;
		}
	}
	
	public static void homeAdapterStopAnimation(Context context) {
		ShakeAnimation.getInstance().reset();

		Iterator<Map.Entry<String, View>> iter = childViewMap.entrySet().iterator();
		int i = 0;
		if (MainActivity.isOpen != null) {
			int max = MainActivity.isOpen.size();
			while (iter.hasNext()) {
				Map.Entry<String, View> entry = (Map.Entry<String, View>) iter.next();
				Object key = entry.getKey();
				Object val = entry.getValue();
				System.out.println("key----"+key.toString());
				System.out.println("val----"+(View) val);
				View childView = (View) val;
				ViewHolder holder = (ViewHolder)childView.getTag();
				if (!StringUtil.isEmpty(key.toString())) {
					childView.clearAnimation();
					holder.del_image.setVisibility(View.GONE);
					if (i < max) MainActivity.isOpen.set(i, OPEN);
					holder.deleteFlag = OPEN;
				}
				i++;
			}
		} 
		isShaking = false;
	}
	
	public void onItemClick(ViewHolder holder, int id, MainActivity mainActivity) {
		// 判断是否为普通易网通模式,普通模式点击打开网页,删除模式点击提示框删除
		if (holder.deleteFlag == OPEN ||
				StringUtil.isEmpty(holder.text.getText().toString())) { 
			// id is an absolute index into navigationInfo; the last one opens the add-page screen
			// instead of a URL.
			if (id == MainActivity.navigationInfo.size() - 1) {
				mainActivity.openAddNavigationActivity(mainActivity);
			} else {
				try {
					String url = MainActivity.navigationInfo.get(id).getNavigationUrl();

					mainActivity.mTabs.clearTab();
					mainActivity.mTabs.navigateToUrl(url, null, true);
					homeAdapterStopAnimation(context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (holder.deleteFlag == DELETE) {
			mainActivity.showDialog(4);
		}
	}
	
	public static boolean isSite(String site) {
		// Requires a non-null site, because calling matches on null throws NullPointerException.
		return site.matches(PATTER);
	}
	
	private int getImageBySite(String site) {
		int flag = -1;
		if (site != null) {
			for (int i = 0; i < defaultArraysLength; i++) {
				if (defaultArrays[i].contains(site) || site.contains(defaultArrays[i])) {
					flag = defaultDrawables[i];
					break;
				}
			}
		}
		return flag;
	}
	
	public final class ViewHolder {
		public View contentView;
		public ViewGroup fl_image;
		/**此键值值是在{@link HomePageAddEasywayAdapter#getView(int, View, ViewGroup)}中关联到MainActivity.isOpen的*/
		public int position;
		public ImageView logo_image;
		public ImageView del_image;
		public TextView text;
		/**
		 * Holds OPEN or DELETE; copied from isOpen in getView and changed directly by the start
		 * and stop methods.
		 */
		public int deleteFlag;
	}

}
