/*
 * Backs the shortcut grid: setData copies the navigation entities into an adapter-owned list and
 * refreshes, and getView binds each entity's title and icon. Entities with a remote icon URL are
 * loaded through the controller, with the bundled icon resource passed along; the others get the
 * resource directly.
 */
package com.garralia.txtw.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.control.BaseController;
import com.garralia.txtw.entity.NavigationEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 工具栏下方的快捷网站格子：图标 + 标题。
 */
public class WebShortcutAdapter extends BaseAdapter {

    private final BaseController mController;
    /**
     * Final and owned here; setData copies into it, so later changes to the caller's list do not
     * reach the grid until setData is called again.
     */
    private final List<NavigationEntity> mData = new ArrayList<NavigationEntity>();

    public WebShortcutAdapter(BaseController controller) {
        mController = controller;
    }

    public void setData(List<NavigationEntity> data) {
        mData.clear();
        // The argument must not be null, since addAll on a null collection throws.
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.web_shortcut_item, parent, false);
        }
        NavigationEntity entity = mData.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        ((TextView) convertView.findViewById(R.id.title)).setText(entity.getTitle());
        // The icon is set on both branches, so a recycled cell never shows the previous entity's
        // image; an empty remote URL is treated the same as a null one.
        if (TextUtils.isEmpty(entity.getRemoteIconUrl())) {
            icon.setImageResource(entity.getIcon());
        } else {
            mController.loadImage(parent.getContext(), icon, entity.getRemoteIconUrl(), entity.getIcon());
        }
        return convertView;
    }
}
