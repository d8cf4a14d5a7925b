/*
 * Builds the home page's catalog list of hyperlinks and handles taps on them. The constructor
 * inflates the layout and attaches a HyperlinkCatalogAdapter. It then parses the web_navigations
 * string array in a background task and hands the catalogs to that adapter. A tapped link first
 * reports an analytics event chosen from its catalog index and row. It then either broadcasts a
 * forbidden notice when white-website mode is on, or opens the link's URL in the shared
 * WebViewTagManager. attachTo and detach move the single inflated view in and out of a container.
 */
package com.garralia.txtw.control;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garralia.txtw.R;
import com.garralia.txtw.adapter.HyperlinkAdapter;
import com.garralia.txtw.adapter.HyperlinkCatalogAdapter;
import com.garralia.txtw.entity.HyperlinkCatalogEntity;
import com.garralia.txtw.entity.HyperlinkEntity;
import com.garralia.txtw.receiver.LWDataSyncReceiver;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.thread.Executable;
import com.melsarel.base.utils.UMengUtil;

import java.util.ArrayList;
import java.util.List;

public class MainPageController extends BaseController {
	private HyperlinkCatalogAdapter mCatalogAdapter;
	private View mMainView;
	
	public MainPageController(Activity activity) {
		super(activity);
		// setView must run before loadData, because the background result is delivered to
		// mCatalogAdapter, which setView creates.
		setView();
		loadData();
	}
	
	private void setView() {
		// Inflated without a parent so attachTo can add it to any container later; the same view
		// instance is reused across every attach and detach.
		mMainView = LayoutInflater.from(getContext()).inflate(R.layout.home_page_main, null);
		ListView listView = (ListView) mMainView.findViewById(R.id.list_view);
		mCatalogAdapter = new HyperlinkCatalogAdapter(mHyperlinkItemClick);
		listView.setAdapter(mCatalogAdapter);
	}

	public void attachTo(ViewGroup container) {
		container.addView(mMainView);
		// Notifying after the view is added makes the list rebind its rows with whatever data the
		// adapter currently holds.
		mCatalogAdapter.notifyDataSetChanged();
	}

	public void detach() {
		ViewGroup parentView = (ViewGroup) mMainView.getParent();
		// Removing only when a parent exists makes detach a no-op for a view that was never
		// attached or is already detached.
		if(parentView != null)
			parentView.removeView(mMainView);
	}
	
	public boolean checkViewForm(View newView) {
		return newView == mMainView;
	}

	/**
	 * Passed to the catalog adapter at construction; the parent it receives must hold a
	 * HyperlinkAdapter, whose getCatalogPosition tells which catalog the tapped row belongs to.
	 */
	private AdapterView.OnItemClickListener mHyperlinkItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			HyperlinkAdapter adapter = (HyperlinkAdapter) parent.getAdapter();
			final HyperlinkEntity entity = (HyperlinkEntity) adapter.getItem(position);
			
			int catalogPos = adapter.getCatalogPosition();
			String eventId = "kuwo";
			// The event id depends on both indices: catalog 2, row 3 gives baidu_baike, a row past
			// the listed cases falls back to that catalog's first id, and an unknown catalog gives
			// youdao_dictionary.
			switch(catalogPos) {
			case 0:
				switch(position) {
				case 0: eventId = "youdao_dictionary"; break;
				case 1: eventId = "bing_dictionary"; break;
				case 2: eventId = "youdao_translation"; break;
				case 3: eventId = "baidu_dictionary"; break;
				case 4: eventId = "iciba"; break;
				default: eventId = "youdao_dictionary";
				}
				break;
			case 1:
				switch(position) {
				case 0: eventId = "primary_chinese"; break;
				case 1: eventId = "junior_chinese"; break;
				case 2: eventId = "senior_chinese"; break;
				case 3: eventId = "writing"; break;
				case 4: eventId = "hon_code"; break;
				default: eventId = "primary_chinese";
				}
				break;
			case 2:
				switch(position) {
				case 0: eventId = "baidu_zhidao"; break;
				case 1: eventId = "sougou_wenwen"; break;
				case 2: eventId = "zhihu"; break;
				case 3: eventId = "baidu_baike"; break;
				case 4: eventId = "sogou_baike"; break;
				case 5: eventId = "hudong_baike"; break;
				default: eventId = "baidu_zhidao";
				}
				break;
			case 3:
				switch(position) {
				case 0: eventId = "sina_sports"; break;
				case 1: eventId = "nba"; break;
				case 2: eventId = "football"; break;
				case 3: eventId = "sport163"; break;
				case 4: eventId = "hupu"; break;
				case 5: eventId = "zhiboba"; break;
				default: eventId = "sina_sports";
				}
				break;
			case 4:
				switch(position) {
				case 0: eventId = "kuwo"; break;
				case 1: eventId = "1ting"; break;
				case 2: eventId = "qianqian"; break;
				case 3: eventId = "qqmusic"; break;
				case 4: eventId = "911pop"; break;
				default: eventId = "kuwo";
				}
				break;
			default:
				eventId = "youdao_dictionary";
			}
			// The event is reported before the mode check, so taps are counted even when no URL is
			// opened.
			UMengUtil.onEvent(getContext(), eventId);
			if (AppPreference.getWhiteWebsiteMode(mContext)) {
				LWDataSyncReceiver.sendWhiteUrlModeForbiddenCast(mContext);
			}else{
				WebViewTagManager webViewTagManager = WebViewTagManager.getInstance();
				// A null manager means the tap loads nothing.
				if(webViewTagManager != null)
					webViewTagManager.loadUrl(entity.getUrl());
			}
		}
	};
	
	private void loadData() {
		runBackgroundTask(new Executable<List<HyperlinkCatalogEntity>>() {
			@Override
			public List<HyperlinkCatalogEntity> onRun(Object... params) {
				final Resources resources = getContext().getResources();
				final String[] arrays = resources.getStringArray(R.array.web_navigations);
				final List<HyperlinkCatalogEntity> catalogList = new ArrayList<HyperlinkCatalogEntity>();

				String[] split = null;
				HyperlinkCatalogEntity catalog;
				HyperlinkEntity hyperlinkEntity;
				List<HyperlinkEntity> hyperlinkList;
				for (String item : arrays) {
					catalog = new HyperlinkCatalogEntity();
					
					split = item.split(";");
					// getIdentifier returns 0 when no drawable has that name, so a wrong icon name
					// leaves the catalog with id 0 instead of failing.
					catalog.setIconResId(resources.getIdentifier(split[0], "drawable", getContext().getPackageName()));
					
					// An entry without a semicolon, or a link without a pipe, makes an index
					// access throw; for example x;A|u1,B|u2 yields icon x with two links, A to u1
					// and B to u2.
					String[] hyperlinkStrArray = split[1].split(",");
					hyperlinkList = new ArrayList<HyperlinkEntity>();
					
					for(final String str: hyperlinkStrArray) {
						hyperlinkEntity = new HyperlinkEntity();
						// The pipe is escaped because split takes a regular expression, in which a
						// bare pipe would match the empty string.
						String[] titleAndUrl = str.split("\\|");
						hyperlinkEntity.setTitle(titleAndUrl[0]);
						hyperlinkEntity.setUrl(titleAndUrl[1]);
						hyperlinkList.add(hyperlinkEntity);
					}
					
					catalog.setHyperlinks(hyperlinkList);
					
					catalogList.add(catalog);
				}
				
				return catalogList;
			}
			
			@Override
			public void postResult(List<HyperlinkCatalogEntity> result) {
				// Receives the list built by onRun; the adapter then holds one catalog per array
				// entry, in array order.
				mCatalogAdapter.setData(result);
			}
		});
	}
	
	@SuppressWarnings("unused")
	private List<HyperlinkCatalogEntity> getTestCatalog() {
		final String[] CATALOG_NAME = {"英语翻译", "语文","提问\n百科", "体育", "新闻", "动漫", "游戏"};
		final String[][] HYPERLINK_TITLE_ARRAY = {
				{"有道词典", "金山词霸", "必应词典", "有道翻译", "百度翻译", "爱词霸"},
				{"小学语文","初中语文","高中语文","作文网","汉典","文学名著"},
				{"百度知道", "搜狗问问", "知乎", "百度百科", "搜狗百科", "互动百科"},
				{"新浪体育", "NBA", "足球", "网易体育", "虎扑", "直播吧"},
				{"头条", "腾讯", "新浪", "网易", "腾讯娱乐", "新浪娱乐"},
				{"腾讯动漫", "布卡", "有妖气", "bilibili", "Acfun", "迅雷漫画"},
				{"4399", "17173",  "7k7k","2144","68wan", "2048"}};
		
		final List<HyperlinkCatalogEntity> entities = new ArrayList<HyperlinkCatalogEntity>();
		
		HyperlinkCatalogEntity catalog;
		HyperlinkEntity linkEntity;
		for(int i = 0; i < CATALOG_NAME.length; i++) {
			catalog = new HyperlinkCatalogEntity();
			List<HyperlinkEntity> hyperlinks = new ArrayList<HyperlinkEntity>();
			for(int j = 0; j < HYPERLINK_TITLE_ARRAY[i].length; j++) {
				linkEntity = new HyperlinkEntity();
				linkEntity.setTitle(HYPERLINK_TITLE_ARRAY[i][j]);
				linkEntity.setUrl("http://wap.baidu.com");
				hyperlinks.add(linkEntity);
			}
			catalog.setHyperlinks(hyperlinks);
			entities.add(catalog);
		}
		
		return entities;
	}
}
