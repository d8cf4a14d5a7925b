/*
 * Shows navigation shortcuts in a five-column grid and keeps them in step with a server list.
 * loadData first fills mWebsites from the local NavigationDao, then fetches the remote list in a
 * background task. It caches that list locally and replaces the grid's contents only when it
 * differs from the local one. Entries with opt 2 are shown, opt 1 triggers a NAVIGATION_UPDATE
 * local broadcast, and other values are only logged. The anonymous adapter listener serves rows
 * from mWebsites and sizes new rows from the client height passed to attach. It opens a tapped
 * site in the shared WebViewTagManager unless white-website mode is on.
 */
package com.garralia.txtw.control;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.adapter.VirtualAddItemBaseAdapter;
import com.garralia.txtw.dao.NavigationDao;
import com.garralia.txtw.entity.Models;
import com.garralia.txtw.entity.NavigationEntity;
import com.garralia.txtw.factory.WebSiteServiceDataFactory;
import com.garralia.txtw.json.parse.ServerResult;
import com.garralia.txtw.receiver.LWDataSyncReceiver;
import com.garralia.txtw.receiver.NetworkObserver;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.thread.Executable;
import com.melsarel.base.utils.Log;
import com.melsarel.base.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class NavigationPageController extends BaseController {
	/**
	 * Used both as the grid's column count and as the number of rows the client height is divided
	 * into when sizing items.
	 */
	private static final int MAX_ROW_COUNT = 5;

	private GridView mGridView;
	/**
	 * Set by attach and read only when new row views are inflated; it holds 0 until attach has
	 * run.
	 */
	private int mClientHeight;
	private VirtualAddItemBaseAdapter mAdapter;

    /**
     * Declared before mWebsites but reads it only inside callbacks, which run after all field
     * initializers have completed.
     */
    private VirtualAddItemBaseAdapter.AdapterListener mAdapterListener = new VirtualAddItemBaseAdapter.AdapterListener() {
        @Override
        public void onItemClick(AdapterView<?> parent,
                                View view,
                                int position,
                                long id,
                                boolean virtualView) {
            // In white-website mode the tap only broadcasts the forbidden notice and no URL is
            // loaded.
            if (AppPreference.getWhiteWebsiteMode(mContext)) {
                LWDataSyncReceiver.sendWhiteUrlModeForbiddenCast(mContext);
            } else {
                NavigationEntity item = mWebsites.get(position);
                WebViewTagManager webViewTagManager = WebViewTagManager.getInstance();
                webViewTagManager.loadUrl(item.getUrl());
            }
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent,
                                       View view,
                                       int position,
                                       long id,
                                       boolean virtualView) {
            // Returning false leaves long presses unconsumed.
            return false;
        }

        @Override
        public Object getItem(int position) {
            return mWebsites.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public View getVirtualView(int position, ViewGroup parent) {
            return null;
        }

        public boolean hasVirtualView() {
            return false;
        }

        @Override
        public int getCount() {
            return mWebsites.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view without a ViewHolder tag is inflated afresh, so only views built in
            // this branch are reused.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.home_page_bookmark_item, parent, false);

                // The dimension resource is the fallback spacing; GridView.getVerticalSpacing
                // exists only from API level 16, so older devices keep the resource value.
                int space = parent.getContext().getResources().getDimensionPixelSize(R.dimen.padding_8dip);
                if (Build.VERSION.SDK_INT >= 16) {
                    space = mGridView.getVerticalSpacing();
                }
                // Item height: the client area split into MAX_ROW_COUNT rows, capped at 100dp
                int minHeight = (int) Math.min(
                        (mClientHeight - mGridView.getPaddingTop() - mGridView.getPaddingBottom() - space * MAX_ROW_COUNT) / MAX_ROW_COUNT,
                        ScreenUtil.convertDpToPixel(100.0f, parent.getContext()));
                // Example: client height 1000 px, paddings 20 and 20, spacing 10 give (1000 - 40 -
                // 50) / 5 = 182 px, which the cap lowers to 100dp (200 px at density 2 keeps 182).
                // The height is set only when the view is built, so recycled rows keep it.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, minHeight);
                convertView.setLayoutParams(params);

                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.bookmark_icon);
                holder.title = (TextView) convertView.findViewById(R.id.bookmark_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Reapplied on every bind, recycled or not, using the model-dependent mPadding.
            holder.icon.setPadding(mPadding, mPadding, mPadding, mPadding);

            final NavigationEntity item = mWebsites.get(position);
            holder.title.setText(item.getTitle());
            ImageView icon = holder.icon;
            final int resId = getBestIcon(item);
            // The remote icon is requested only when the ping check passes, with resId passed
            // along; offline rows show the bundled icon directly.
            boolean isConnected = NetworkObserver.isPingOk();
            if (isConnected) {
                loadImage(mContext, icon, item.getRemoteIconUrl(), resId);
            } else {
                icon.setImageResource(resId);
            }

            return convertView;
        }

        // Checks the URL against fixed host substrings in order and returns the first match's
        // bundled icon, or the browser icon when none match; a null URL throws here.
        private int getBestIcon(NavigationEntity item) {
            final String url = item.getUrl();
            int resId = R.drawable.hotseat_browser; // default icon
            if (url.contains("zhidao.baidu.com")) {
                resId = R.drawable.ic_baidu;
            } else if (url.contains("zhihu.com")) {
                resId = R.drawable.ic_zhihu;
            } else if (url.contains("wukong.com")) {
                resId = R.drawable.ic_wukong;
            } else if (url.contains("m.wufazhuce.com")) {
                resId = R.drawable.ic_one;
            } else if (url.contains("m.y.qq.com")) {
                resId = R.drawable.ic_qq_music;
            } else if (url.contains("m.weibo.cn")) {
                resId = R.drawable.ic_weibo;
            } else if (url.contains("3g.163.com")) {
                resId = R.drawable.ic_netease;
            }
            return resId;
        }
    };

	/**
	 * Assigned once in the constructor: 3dip padding for the model Models.isModel checks, 8dip for
	 * every other device.
	 */
	private final int mPadding;

	public NavigationPageController(final Context context) {
		super(context);
		if (Models.isModel("GP-50")) {
			mPadding = context.getResources().getDimensionPixelSize(R.dimen.size_3dip);
		} else {
			mPadding = context.getResources().getDimensionPixelSize(R.dimen.size_8dip);
		}
		// setView must precede loadData, because loadData notifies mAdapter, which setView
		// creates.
		setView();
		loadData();
	}

	private static class ViewHolder {
		ImageView icon;

		TextView title;
	}


	/**
	 * Shared by all listener callbacks; loadData replaces its contents in place with clear and
	 * addAll, then notifies the adapter.
	 */
	private List<NavigationEntity> mWebsites = new ArrayList<NavigationEntity>();

    /**
     * Reads the DAO synchronously on the calling thread. Returns only opt 2 entries, and sends a
     * single NAVIGATION_UPDATE broadcast after the scan if any stored entry has opt 1.
     */
    private List<NavigationEntity> loadDataFromLocal() {
        List<NavigationEntity> result = new ArrayList<NavigationEntity>();

        NavigationDao dao = new NavigationDao(getContext());
        List<NavigationEntity> list = dao.getNavigation();
        boolean hasUpdate = false;

        if (!list.isEmpty()) {
            for (NavigationEntity entity : list) {
                int opt = entity.getOpt();
                if (opt == 2) {
                    result.add(entity);
                } else if (opt == 1) {
                    hasUpdate = true;
                } else {
                    Log.i(getClass().getSimpleName(), "本地导航");
                }
            }
        }

        if (hasUpdate) {
            Intent intent = new Intent("com.garralia.txtw.NAVIGATION_UPDATE");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }

        return result;
    }

	private void loadData() {
        // Local data is shown immediately; result is kept so the background result can be compared
        // with it.
        final List<NavigationEntity> result = loadDataFromLocal();
        if (!result.isEmpty()) {
            mWebsites.clear();
            mWebsites.addAll(result);
            mAdapter.notifyDataSetChanged();
        }

		runBackgroundTask(new Executable<List<NavigationEntity>>() {
            @Override
            public void postResult(List<NavigationEntity> entities) {
                // Null or empty results are ignored, so a failed or empty fetch keeps the local
                // list; an empty local list with a non-empty remote list differs by size and is
                // applied.
                if (entities != null && !entities.isEmpty() && notEq(entities, result)) {
                    mWebsites.clear();
                    mWebsites.addAll(entities);
                    mAdapter.notifyDataSetChanged();
                }
            }

			@Override
			public List<NavigationEntity> onRun(Object... objects) {
                WebSiteServiceDataFactory factory = new WebSiteServiceDataFactory(getContext());
				ServerResult<NavigationEntity> serverResult = factory.getNavigationWebs();
                List<NavigationEntity> list = new ArrayList<NavigationEntity>();
                boolean hasUpdate = false;

                if (serverResult != null && serverResult.isSuccess()) {
                    List<NavigationEntity> entities = serverResult.getResultDataList();
                    // A successful but empty response returns null, skipping both the cache write
                    // and the update broadcast below.
                    if (entities == null || entities.isEmpty()) {
                        return null;
                    }

                    for (NavigationEntity item : entities) {
                        int opt = item.getOpt();
                        if (opt == 2) {
                            list.add(item);
                        } else if (opt == 1) {
                            hasUpdate = true;
                        } else {
                            Log.i(getClass().getSimpleName(), "错误的类型");
                        }

                        if (!TextUtils.isEmpty(item.getRemoteIconUrl())) {
                            // Icons are preloaded for every entry with a remote icon URL, whatever
                            // its opt value.
                            loadImage(getContext(), item.getRemoteIconUrl(), null);
                        }
                    }

                    try {
                        // The cache is replaced only when at least one displayable entry came
                        // back. It stores the full response, including opt 1 and unknown entries,
                        // which loadDataFromLocal filters again on the next load.
                        if (!list.isEmpty()) {
                            NavigationDao dao = new NavigationDao(getContext());
                            dao.clear();
                            dao.addAll(entities);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (hasUpdate) {
                    Intent intent = new Intent("com.garralia.txtw.NAVIGATION_UPDATE");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
                // On a failed request this is an empty list, which postResult ignores.
                return list;
			}
		});
	}

    /**
     * Reports a difference when sizes differ or some local URL has no remote entry with the same
     * URL; titles and icons are not compared. Local [a, b] against remote [b, c] returns true at
     * a, while [a, b] against [b, a] returns false.
     */
    private boolean notEq(List<NavigationEntity> remoteList, List<NavigationEntity> localList) {
        if (remoteList.size() != localList.size()) {
            return true;
        }

        boolean same = true;
        for (NavigationEntity entity : localList) {
            boolean isMatched = false;
            for (NavigationEntity o : remoteList) {
                if (o.getUrl().equals(entity.getUrl())) {
                    isMatched = true;
                }
            }
            if (!isMatched) {
                same = false;
                break;
            }
        }
        return !same;
    }

	private void setView() {
		mGridView = (GridView) LayoutInflater.from(getContext()).inflate(R.layout.home_page_bookmark, null).findViewById(
				R.id.home_page_bookmark_gridview);
		mGridView.setNumColumns(MAX_ROW_COUNT);
		int hPadding = (int) mContext.getResources().getDimension(R.dimen.padding_8dip);
		int vPadding = (int) mContext.getResources().getDimension(R.dimen.activity_vertical_margin);
		mGridView.setPadding(hPadding, vPadding, hPadding, vPadding);
		mAdapter = new VirtualAddItemBaseAdapter(mAdapterListener, 30);
		mAdapter.attach(mGridView);
	}

	public View attach(ViewGroup aViewParent, int clientHeight) {
		// A grid already in this parent is returned at once without updating mClientHeight;
		// otherwise it is first removed from its old parent, because a view can have only one
		// parent.
		if (mGridView.getParent() != null) {
			if (mGridView.getParent() == aViewParent) {
				return mGridView;
			} else {
				((ViewGroup) mGridView.getParent()).removeView(mGridView);
			}
		}

		aViewParent.addView(mGridView);
		// Binds the adapter again when the grid currently has none.
		if (mGridView.getAdapter() == null)
			mAdapter.attach(mGridView);
		// Recorded after the grid is added; rows inflated from now on use this height.
		mClientHeight = clientHeight;
		return mGridView;
	}

	public boolean isViewFrom(View anotherView) {
		return anotherView == mGridView;
	}

	public void deAttach(ViewGroup aViewParent, int clientHeight) {
		// The adapter is detached only when a height was recorded and the new one differs from it;
		// an unchanged height keeps it bound across removal.
		if (mClientHeight > 0 && mClientHeight != clientHeight) {
			mAdapter.detach(mGridView);
		}

		aViewParent.removeView(mGridView);
	}
}
