/*
 * Shows the home page bookmarks in a GridView. The grid is backed by a private list that a
 * VirtualAddItemBaseAdapter reads through the mAdapterListener callbacks. Mutators change that
 * list and then notify the adapter. attach and deAttach move the single grid between parents and
 * record the client height, which fixes each row's height. Taps load a bookmark; long presses open
 * a popup to load silently, load in a blank tab, remove, or create a launcher shortcut.
 */
package com.garralia.txtw.control;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.AddHomeBookmarkActivity;
import com.garralia.txtw.activity.HomeActivity;
import com.garralia.txtw.activity.ToolActionBarActivity;
import com.garralia.txtw.adapter.VirtualAddItemBaseAdapter;
import com.garralia.txtw.entity.BookmarkEntity;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.ArgumentRunnable;
import com.garralia.txtw.util.ImageLoader;
import com.garralia.txtw.util.ToastUtil;
import com.garralia.txtw.util.view.DialogFactory;
import com.melsarel.base.utils.ScreenUtil;
import com.melsarel.base.utils.application.ApplicationManageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 主页书签
 */
public class HomePageBookmarkController extends BaseController implements ToolActionBarActivity.AttchNavigationListener {

    /**
     * Rows that the client height is divided into when sizing each grid item.
     */
    private static final int MAX_ROW_COUNT = 5;
    private GridView mGridView;
    /**
     * Private list; the constructor copies the caller's elements, so later changes to the caller's
     * list do not reach the grid.
     */
    private List<BookmarkEntity> mBookmarks = new ArrayList<BookmarkEntity>();
    private VirtualAddItemBaseAdapter mAdapter;
    /**
     * Height recorded by attach; 0 until the first attach.
     */
    private int mClientHeight;
    private int mMaxCapacity;

    public HomePageBookmarkController(Activity context, @NonNull List<BookmarkEntity> bookmarks,
                                      int maxCapacity) {
        super(context);
        mBookmarks.addAll(bookmarks);
        mMaxCapacity = maxCapacity;
        // Must run after mMaxCapacity is set, because setView passes it to the adapter.
        setView();
    }

    public HomePageBookmarkController(Activity context,
                                      @NonNull List<BookmarkEntity> bookmarks) {
        this(context, bookmarks, 0);
    }

    /**
     * Empties the list without notifying the adapter; the grid shows the change at its next
     * refresh.
     */
    public void clear() {
        mBookmarks.clear();
    }

    /**
     * removeAll drops every element equal to one in remove, including duplicates.
     */
    public void removeItems(List<BookmarkEntity> remove) {
        mBookmarks.removeAll(remove);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Clamps the range and treats endPos as exclusive: with 6 items, (-2, 10) becomes positions 0
     * to 5. If startPos is not below endPos, the method removes nothing and returns an empty list.
     * Removal goes by equality, so equal entries outside the range are removed too.
     */
    public List<BookmarkEntity> removeList(int startPos, int endPos) {
        startPos = Math.max(0, startPos);
        endPos = Math.min(endPos, mBookmarks.size());
        List<BookmarkEntity> bookmarkEntities = new ArrayList<>();
        for (int pos = startPos; pos < endPos; pos++) {
            bookmarkEntities.add(mBookmarks.get(pos));
        }
        mBookmarks.removeAll(bookmarkEntities);
        mAdapter.notifyDataSetChanged();
        return bookmarkEntities;
    }

    /**
     * True only if a height was recorded earlier and the new one differs; before the first attach
     * it always returns false.
     */
    public boolean checkClientRect(int newHeight) {
        int oldHeight = mClientHeight;
        if (oldHeight > 0 && oldHeight != newHeight) {
            return true;
        }
        return false;
    }

    public void append(BookmarkEntity entity) {
        mBookmarks.add(entity);
        mAdapter.notifyDataSetChanged();
    }

    public void appendList(List<BookmarkEntity> entities) {
        mBookmarks.addAll(entities);
        mAdapter.notifyDataSetChanged();
    }

    private void setView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View homePageBookmarkView = inflater.inflate(R.layout.home_page_bookmark, null);
        mGridView = (GridView) homePageBookmarkView.findViewById(R.id.home_page_bookmark_gridview);

        mAdapter = new VirtualAddItemBaseAdapter(mAdapterListener, mMaxCapacity);
        mAdapter.attach(mGridView);
    }

    public int getCount() {
        return mBookmarks.size();
    }

    /**
     * A View may have only one parent, so the grid is first removed from any other parent. If it
     * is already in parentView, the method returns early and the recorded height stays unchanged.
     */
    public View attach(final ViewGroup parentView, int clientMinHeight) {
        if (mGridView.getParent() != null) {
            if (mGridView.getParent() == parentView) {
                return mGridView;
            } else {
                ((ViewGroup) mGridView.getParent()).removeView(mGridView);
            }
        }
        parentView.addView(mGridView);
        // deAttach may have unbound the adapter; binding it again makes rows use the new
        // mClientHeight.
        if (mGridView.getAdapter() == null) {
            // 如果有数据变更，则会detach了
            mAdapter.attach(mGridView);
        }
        mClientHeight = clientMinHeight;
        return mGridView;
    }

    public boolean isViewFrom(View v) {
        return v == mGridView;
    }

    /**
     * Unbinds the adapter only when the height changed, so the next attach rebinds it and rebuilds
     * rows at the new size.
     */
    public void deAttach(ViewGroup parentView, int clientMinHeight) {
        int oldHeight = mClientHeight;

        // 如果有数据变更，才会detach
        if (oldHeight > 0 && oldHeight != clientMinHeight) {
            mAdapter.detach(mGridView);
        }
        parentView.removeView(mGridView);
    }

    @Override
    public void destory() {
        // destory passes -1 here, which differs from any recorded height, so the adapter is
        // unbound whenever a height exists.
        super.destory();
        ViewParent parentView = mGridView.getParent();
        if (parentView != null) {
            deAttach((ViewGroup) parentView, -1);
        }
        mAdapter.detach(mGridView);
    }

    private VirtualAddItemBaseAdapter.AdapterListener mAdapterListener = new VirtualAddItemBaseAdapter.AdapterListener() {
        @Override
        public boolean hasVirtualView() {
            // Always answers false.
            return false;
        }

        @Override
        public View getVirtualView(int position, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View convertView = inflater.inflate(R.layout.home_page_bookmark_virtual_item, parent, false);

            int defVGap = parent.getContext().getResources().getDimensionPixelSize(R.dimen.padding_8dip);

            int verticalGap;
            // GridView.getVerticalSpacing exists only from API 16; older systems use the 8dip
            // dimension.
            if (Build.VERSION.SDK_INT >= 16) {
                verticalGap = mGridView.getVerticalSpacing();
            } else {
                verticalGap = defVGap;
            }
            // 每行高度按最多MAX_ROW_COUNT行平分可用高度，且不超过100dp
            int rowHeight = (int) Math.min((mClientHeight - mGridView.getPaddingTop() - mGridView.getPaddingBottom()
                    - verticalGap * MAX_ROW_COUNT) / MAX_ROW_COUNT, ScreenUtil.convertDpToPixel(100, parent
                    .getContext()));

            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight);
            convertView.setLayoutParams(params);
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view without a ViewHolder tag, such as a virtual item, cannot be reused,
            // so a fresh item is inflated.
            if (convertView == null || convertView.getTag() == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.home_page_bookmark_item, parent, false);

                int defVGap = parent.getContext().getResources().getDimensionPixelSize(R.dimen.padding_8dip);

                int verticalGap;
                if (Build.VERSION.SDK_INT >= 16) {
                    verticalGap = mGridView.getVerticalSpacing();
                } else {
                    verticalGap = defVGap;
                }
                int rowHeight = (int) Math.min((mClientHeight - mGridView.getPaddingTop() - mGridView.getPaddingBottom()
                        - verticalGap * MAX_ROW_COUNT) / MAX_ROW_COUNT, ScreenUtil.convertDpToPixel(100, parent
                        .getContext()));

                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight);
                convertView.setLayoutParams(params);

                ViewHolder holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.bookmark_icon);
                holder.title = (TextView) convertView.findViewById(R.id.bookmark_title);
                convertView.setTag(holder);
            }

            final BookmarkEntity item = mBookmarks.get(position);
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Prefers the remote icon url and falls back to the favicon url; the chosen url is set
            // as the icon's tag and passed to loadImage.
            String tag = item.getRemoteIconUrl();
            if (TextUtils.isEmpty(tag)) {
                tag = item.getFavIconUrl();
            }
            holder.icon.setTag(tag);
            loadImage(getContext(), holder.icon, tag, R.drawable
                    .hotseat_browser);
            holder.title.setText(item.getTitle());

            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return mBookmarks.get(position);
        }

        @Override
        public boolean onItemLongClick(final AdapterView<?> parent, View view, int position, long
                id, boolean isVirtualItem) {
            // Long press on a virtual item shows nothing, but still returns true and consumes the
            // event.
            if (!isVirtualItem) {
                final BookmarkEntity item = mBookmarks.get(position);
                // Passes four actions in this order: load silently, load in a blank tab, remove,
                // add shortcut. Each ArgumentRunnable carries the item and receives it back as
                // arg.
                DialogFactory.showHomePageBookmarkPopupWindow(view, new ArgumentRunnable(item) {
                    @Override
                    public void run(Object arg) {
                        BookmarkEntity entity = (BookmarkEntity) arg;
                        if (entity != null) {
                            WebViewTagManager.getInstance().loadUrlSilent(entity.getUrl());
                        }
                    }
                }, new ArgumentRunnable(item) {
                    @Override
                    public void run(Object arg) {
                        BookmarkEntity entity = (BookmarkEntity) arg;
                        if (entity != null) {
                            WebViewTagManager.getInstance().loadUrlWithBlank(entity.getUrl());
                        }
                    }
                }, new ArgumentRunnable(item) {
                    @Override
                    public void run(Object arg) {
                        BookmarkEntity entity = (BookmarkEntity) arg;
                        boolean isNeedRemove = false;
                        // Removes the bookmark only if the white-website list is empty or does not
                        // contain its url. contains is a substring test on the whole stored
                        // string.
                        String whiteUrlList = AppPreference.getWhiteWebsite(mContext);
                        if (TextUtils.isEmpty(whiteUrlList)) {
                            //白名单为空
                            isNeedRemove = true;
                        } else if (!whiteUrlList.contains(entity.getUrl())) {
                            //白名单不包含该url
                            isNeedRemove = true;
                        }

                        if (entity != null && isNeedRemove) {
                            HomePageBookmarksManager.getInstance().removeBookmarks(HomePageBookmarkController.this, Arrays.asList(entity));
                        }
                    }
                }, new ArgumentRunnable(item) {
                    @Override
                    public void run(Object arg) {
                        // Returns early on an empty url. With no favicon, the shortcut uses
                        // ic_launcher. Otherwise it uses the cached bitmap, or loads the icon
                        // asynchronously and shows a toast if the load fails.
                        final BookmarkEntity entity = (BookmarkEntity) arg;
                        final String url = entity.getUrl();
                        if (TextUtils.isEmpty(url)) {
                            return;
                        }
                        String tag = entity.getFavIconUrl();
                        // 如果没有图标，那么创建系统默认的
                        if (TextUtils.isEmpty(tag)) {
                            createShortcut(null, entity.getTitle(),
                                    R.drawable.ic_launcher, url);
                        } else {
                            Bitmap bitmap = getImageFromCacheFile(tag);
                            if (bitmap == null) {
                                final String urlTitle = entity.getTitle();
                                loadImage(getContext(), tag, new
                                        ImageLoader.OnImageLoadListener() {
                                            @Override
                                            public void onImageLoad(ImageView imageVew, String
                                                    imageUrl, Integer placeholder, Drawable resource) {
                                                Bitmap bitmap = null;
                                                // A non-bitmap drawable leaves bitmap null, so
                                                // createShortcut falls back to the icon resource.
                                                if (resource instanceof BitmapDrawable) {
                                                    bitmap = ((BitmapDrawable) resource).getBitmap();
                                                }
                                                createShortcut(bitmap, urlTitle,
                                                        R.drawable.ic_launcher, url);
                                            }

                                            @Override
                                            public void onError(ImageView imageView, String imageUrl, Integer placeholder) {
                                                ToastUtil.make(getContext(), R.string.add_bookmark_fail);
                                            }
                                        });
                            } else {
                                createShortcut(bitmap, entity.getTitle(),
                                        R.drawable.ic_launcher, url);
                            }
                        }
                    }
                });
            }

            return true;
        }

        @Override
        public long getItemId(int position) {
            // Gives every item id 0.
            return 0;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id, boolean isVirtualItem) {
            // The virtual add item opens the add-bookmark screen unless white-website mode is on.
            if (isVirtualItem) {
                boolean mode = AppPreference.getWhiteWebsiteMode(mContext);
                if (mode) {
                    return;
                }
                AddHomeBookmarkActivity.open(getContext());
            } else {
                BookmarkEntity item = mBookmarks.get(position);
                WebViewTagManager.getInstance().loadUrl(item.getUrl());
            }
        }


        @Override
        public int getCount() {
            return mBookmarks.size();
        }
    };


    private class ViewHolder {
        ImageView icon;
        TextView title;
    }

    /**
     * The launch intent opens HomeActivity with the url as data and the BROWSABLE category. A null
     * bitmap goes through ApplicationManageUtil with the resource icon. Otherwise the
     * INSTALL_SHORTCUT broadcast is sent with the bitmap, and duplicate is set to false.
     */
    private void createShortcut(Bitmap bitmap, String title, int iconResId, String url) {
        Intent launchIntent = new Intent();
        launchIntent.setComponent(new ComponentName(getContext(), HomeActivity.class));
        launchIntent.setData(Uri.parse(url));
        launchIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        if (bitmap == null) {
            ApplicationManageUtil.createShortCut(getContext().getApplicationContext(),
                    iconResId, title, launchIntent);
        } else {
            Intent installShortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            installShortcut.putExtra("duplicate", false);
            installShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
            installShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
            installShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
            getContext().sendBroadcast(installShortcut);
        }
    }

    /**
     * Adds no view to the toolbar navigation.
     */
    @Override
    public View onAttachToToolbarNavigation(ViewGroup parentView) {
        return null;
    }
}
