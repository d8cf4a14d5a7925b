/*
 * Lists candidate sites for navigation, highlights the search key in each name and marks sites
 * whose URL is already saved. The constructor reads a snapshot of saved entries from
 * DatabaseHelper, and getView compares each row's URL against it. Tapping a row's flag runs
 * doStuffAfterOnClick, which saves the site, inserts it into MainActivity.navigationInfo and, on
 * success, reloads the snapshot. setData also hides the factory's footer once every record is
 * loaded.
 */
package com.garralia.txtw.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.MainActivity;
import com.garralia.txtw.activity.navigation.AddNavigationFactory;
import com.garralia.txtw.event.NavigationBean;
import com.garralia.txtw.service.beans.AddNavigationSitesBean;
import com.garralia.txtw.utils.controller.Controller;
import com.garralia.txtw.utils.controller.DatabaseHelper;
import com.melsarel.base.utils.StringUtil;
import com.melsarel.base.utils.image.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AddNavigationSitesAdapter extends BaseAdapter {

	private Context context;
	private AddNavigationFactory factory;
	private LayoutInflater inflater;
	List<AddNavigationSitesBean> navigationSitesItemList;
	DatabaseHelper dbHelper;
	/**
	 * Snapshot of saved navigation entries, read from the database by the constructor and reread
	 * only after a successful add; getView marks rows by comparing against it.
	 */
	List<NavigationBean> navigationBeanList;

	public AddNavigationSitesAdapter(
			AddNavigationFactory addNavigationFamouseSites,
			List<AddNavigationSitesBean> navigationSitesItemList) {
		this.factory = addNavigationFamouseSites;
		this.context = factory.getMainActivity();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.navigationSitesItemList = navigationSitesItemList;
		dbHelper = new DatabaseHelper(context);
		navigationBeanList = getNavigationDBData();
		mAsyncImageLoader = new AsyncImageLoader(context);
	}

	public void setData(List<AddNavigationSitesBean> data) {
		dbHelper = new DatabaseHelper(context);
		this.navigationSitesItemList = data;
		// Once the loaded rows reach the factory's total, there is nothing left to page in, so the
		// footer goes; for example, with totalRecord 40 and 40 rows loaded, it is removed. A null
		// list removes it too. No notifyDataSetChanged is called here.
		if (data == null || data.size() >= factory.totalRecord) {
			factory.removeFootView();
		}
	}

	/**
	 * Search key highlighted in site names by getColored; it takes effect on the next bind after
	 * setKey.
	 */
	private String keyString;

	/**
	 * @param key
	 *            the key to set
	 */
	public void setKey(String key) {
		this.keyString = key;
	}

	@Override
	public int getCount() {
		return navigationSitesItemList == null ? 0
				: navigationSitesItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return navigationSitesItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private AsyncImageLoader mAsyncImageLoader;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.addnavigation_list_item, null);
			holder = new ViewHolder();
			holder.tvWebsiteName = (TextView) convertView.findViewById(R.id.tv_sites_name);
			holder.tvWebsiteUrl = (TextView) convertView.findViewById(R.id.tv_sites_url);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.img_url_logo);
			holder.tvAddFlag = (TextView) convertView.findViewById(R.id.tv_add_navigation);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The flag is reset to the "add" state first, because a recycled row may still show
		// "added" from an earlier site.
		holder.tvAddFlag.setText(R.string.add_sites);
		holder.tvAddFlag.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.add_web, 0,0);
		String sitesName = navigationSitesItemList.get(position).getSitesName();
        holder.tvWebsiteName.setText(Html.fromHtml(getColored(sitesName)));
		String websiteUrl = navigationSitesItemList.get(position).getSitesUrl();
		String picUrl = navigationSitesItemList.get(position).getLocalPicUrl();
		System.out.println("navigationBeanList.size()---"+navigationBeanList.size());
		// A linear scan over the snapshot: the first saved URL that equals this row's URL switches
		// the flag to "added" and stops the loop.
		for(int i=0;i<navigationBeanList.size();i++){
			String navigationUrl = navigationBeanList.get(i).getNavigationUrl();
			// 根据网址判断书签中是否已经添加过当前点击的书签,已添加过,显示"已添加",未添加过,显示"添加书签"。
			if(navigationUrl.equals(websiteUrl)){
				holder.tvAddFlag.setText(R.string.added_sites);
				holder.tvAddFlag.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.added_web, 0,0);
				break;
			}
		}
		holder.tvWebsiteUrl.setText(websiteUrl);
	    // The drawable returned now is shown at once, and the listener replaces it with the loaded
	    // image when loading finishes.
	    holder.ivIcon.setImageDrawable(mAsyncImageLoader.loadDrawable(holder.ivIcon, picUrl, new OnThumbnailImageLoadListener(picUrl), null));
		holder.tvAddFlag.setOnClickListener(new OnStuffClickListener(holder,websiteUrl,picUrl,sitesName));
		return convertView;
	}

	private class ViewHolder {
		private TextView tvWebsiteName;
		private TextView tvWebsiteUrl;
		private TextView tvAddFlag;
		private ImageView ivIcon;
	}

	/**
	 * Holds the row's name, URL and picture URL as they were at bind time, so a tap acts on the
	 * site the row showed when it was bound.
	 */
	class OnStuffClickListener implements View.OnClickListener {
		private ViewHolder holder;
		private String websiteUrl;
		private String picUrl;
		private String sitesName;
		public OnStuffClickListener(ViewHolder holder, String websiteUrl, String picUrl, String sitesName) {
			this.holder = holder;
			this.websiteUrl = websiteUrl;
			this.picUrl = picUrl;
			this.sitesName = sitesName;
		}
		@Override
		public void onClick(View v) {
			boolean flag = doStuffAfterOnClick(holder.tvAddFlag, holder.tvAddFlag, sitesName, websiteUrl, picUrl);
			// The snapshot is reread only after a save, so later binds show the new site as added.
			if (flag) {
				navigationBeanList = getNavigationDBData();
			}
		}
	}
	
	/**
	 * 点击收藏网址后，判断书签数据库该网址有没添加.未添加，则收藏该网址到书签；已添加,则提示已经添加该网址.
	 */
	private boolean doStuffAfterOnClick(TextView img_add_navigation,TextView tv_add_navigation,String sitesName,String siteUrl, String picUrl) {
		// 判断书签数据库存有没该网址，有，提示；没有，就收藏到书签数据库
		boolean result = false;
		// The choice rests on the flag's current text rather than a database lookup, so a row
		// already showing "added" only gets a toast. Both TextView parameters are the same view
		// when called from OnStuffClickListener. The site is saved only when checkUser passes and
		// isExist reports no match; the database id returned by save is stored on the bean before
		// it goes into the shared list. The method returns true only on that path.
		if (tv_add_navigation.getText().equals(context.getString(R.string.added_sites))) {
			Toast.makeText(context, R.string.navigation_added, Toast.LENGTH_LONG).show();
		} else {
			MainActivity mainActivity = Controller.getInstance().getMainActivity();
			if (mainActivity.checkUser(sitesName, siteUrl) && !mainActivity.isExist(siteUrl, true)) {
				NavigationBean navigationBean = new NavigationBean();
				DatabaseHelper dbHelper = new DatabaseHelper(mainActivity);
				img_add_navigation.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.added_web, 0,0);
				tv_add_navigation.setText(R.string.added_sites);
				navigationBean.setNavigationName(sitesName);
				navigationBean.setNavigationUrl(siteUrl);
				navigationBean.setPicUrl(picUrl);
				long id = dbHelper.save(navigationBean);
				navigationBean.setNavigationId(id);
				if(MainActivity.navigationInfo == null){
					MainActivity.navigationInfo = new ArrayList<NavigationBean>();
				}
				int size = MainActivity.navigationInfo.size();
				// The new bean goes just before the last entry, which stays at the end. An empty
				// list takes it as its first entry.
				MainActivity.navigationInfo.add(Math.max(size-1, 0), navigationBean);
				mainActivity.mainUtils.addPage();
				result = true;
			}
		}
		return result;
	}
	
	/*
	 * 从数据库中读取导航数据
	 */
	private List<NavigationBean> getNavigationDBData() {
		List<NavigationBean> navigationBeanList = dbHelper.getScrollData();
		return navigationBeanList;
	}
	
	/**
	 * Callback for the async image loader: a loaded drawable is set on the view passed back, while
	 * onError leaves whatever image the view already shows.
	 */
	class OnThumbnailImageLoadListener implements AsyncImageLoader.OnImageLoadListener{
		private String url;
		private OnThumbnailImageLoadListener(String url){
			this.url = url;
		}
		@Override
		public void onImageLoad(ImageView view, String t, Drawable drawable) {
			System.out.println("url == " + url);
			view.setImageDrawable(drawable);
		}
		@Override
		public void onError(ImageView view, String t) {
		}
	}
	
	/**
	 * Get string in highlight
	 * 
	 * @param str
	 *            the string whether highlight
	 */
	private String getColored(String str) {
		// Matching ignores case. The key is quoted, so regex characters match literally. The
		// matched text keeps its own casing, so key "news" turns "NEWS Daily" into "<font
		// color='#44A336'>NEWS</font> Daily".
		if (!StringUtil.isEmpty(keyString)) {
			// the key is user input, so match it literally
			return str.replaceAll("(?i)" + Pattern.quote(keyString), "<font color='#44A336'>$0</font>");
		}
		// With a null or empty key, the name is returned unchanged and nothing is highlighted.
		return str;
	}
	
	
}
