/*
 * Lists hot websites, one row each with an icon, title, url and either an add button or an open
 * button. A row shows open instead of add when its url is in the shared home-bookmark set or the
 * entity is flagged as home. One click listener serves both buttons and reads the row position
 * from the button's tag. Add asks HomePageBookmarksManager to store the entity; on success it
 * flags the entity as home and refreshes, so that row switches to open. Open passes the url to the
 * listener set through setListener.
 */
package com.garralia.txtw.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.control.AddHomeBookmarkController;
import com.garralia.txtw.control.HomePageBookmarksManager;
import com.garralia.txtw.entity.BookmarkEntity;
import com.garralia.txtw.interfaces.IImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class HotWebSiteAdapter extends BaseAdapter {
    /**
     * Held by reference from the constructor and looked up by url, so the owner's later changes
     * show up on the next bind.
     */
    private HashSet<String> mHomeBookmarks;
    /**
     * Starts empty and is never replaced; getDatas hands out this same list, so callers fill it
     * directly.
     */
    private List<BookmarkEntity> mHotWebsiteDatas = new ArrayList<>();
    private IImageLoader mImageLoader;
    private AddHomeBookmarkController.AddHomeBookmarkControllerListener mControllerListener;


    public HotWebSiteAdapter(HashSet<String> homeBookmarks, IImageLoader loader) {
        super();
        this.mHomeBookmarks = homeBookmarks;
        this.mImageLoader = loader;
    }

    public void setListener(AddHomeBookmarkController.AddHomeBookmarkControllerListener listener) {
        this.mControllerListener = listener;
    }

    @Override
    public int getCount() {
        return mHotWebsiteDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mHotWebsiteDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public List<BookmarkEntity> getDatas() {
        return mHotWebsiteDatas;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        if (convertView == null) {
            // Passing the parent with attachToRoot false applies the parent's layout params
            // without attaching the row, as an adapter view requires.
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.add_home_bookmark_hot_website_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.url = (TextView) convertView.findViewById(R.id.url);
            holder.addTo = (ImageView) convertView.findViewById(R.id.add);
            holder.openUrl = (ImageView) convertView.findViewById(R.id.open);
            // Listeners are set once per inflated row; the shared listener tells the buttons apart
            // by view id and finds the row from the tag, so recycled rows need no new listener.
            holder.addTo.setOnClickListener(mHotWebsiteClickListener);
            holder.openUrl.setOnClickListener(mHotWebsiteClickListener);
            convertView.setTag(holder);
        }

        BookmarkEntity website = (BookmarkEntity) getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // Prefers the remote icon and falls back to the favicon url when the remote url is null or
        // empty.
        String icon = website.getRemoteIconUrl();
        if (TextUtils.isEmpty(icon)) {
            icon = website.getFavIconUrl();
        }
        holder.icon.setTag(icon);
        mImageLoader.loadImage(context, holder.icon, icon, R.drawable.default_favicon);
        holder.title.setText(website.getTitle());
        holder.url.setText(website.getUrl());

        // Tags are refreshed on every bind because a recycled row would otherwise keep an old
        // position.
        holder.addTo.setTag(position);
        holder.openUrl.setTag(position);
        // Both visibilities are set in each branch so a recycled row never shows both buttons or
        // neither.
        if (mHomeBookmarks.contains(website.getUrl()) || website.isHome()) {
            holder.addTo.setVisibility(View.GONE);
            holder.openUrl.setVisibility(View.VISIBLE);
        } else {
            holder.addTo.setVisibility(View.VISIBLE);
            holder.openUrl.setVisibility(View.GONE);
        }

        return convertView;
    }

    private View.OnClickListener mHotWebsiteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add:
                    HomePageBookmarksManager manager = HomePageBookmarksManager.getInstance();
                    // The position comes from the tag written in getView and is unboxed from an
                    // Integer.
                    int position = (Integer) v.getTag();
                    BookmarkEntity entity = mHotWebsiteDatas.get(position);
                    // The entity is flagged as home only when addBookmark returns true; a null
                    // manager or a failed add leaves the add button visible.
                    if (manager != null && manager.addBookmark(entity, true)) {
                        entity.setHome(true);
                        // After the refresh, getView sees isHome() as true and shows open, even
                        // though mHomeBookmarks is not updated here.
                        notifyDataSetChanged();
                    }
                    break;
                case R.id.open:
                    // Reuses the variables declared in the add case, because all cases of a switch
                    // share one scope.
                    position = (Integer) v.getTag();
                    entity = mHotWebsiteDatas.get(position);
                    // Without a listener set, tapping open does nothing.
                    if (mControllerListener != null) {
                        mControllerListener.loadUrl(entity.getUrl());
                    }
                    break;
            }
        }
    };

    private class ViewHolder {
        ImageView icon;
        TextView title;
        TextView url;
        ImageView addTo;
        ImageView openUrl;

    }



}
