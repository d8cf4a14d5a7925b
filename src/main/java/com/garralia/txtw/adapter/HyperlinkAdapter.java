/*
 * Adapter for the links of one category: setData swaps in a list and refreshes, and each cell is a
 * centred single-line TextView built in code rather than inflated. The catalog position is only
 * stored and returned in this class, so a click handler can learn which category the grid shows.
 */
package com.garralia.txtw.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralia.txtw.entity.HyperlinkEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个分类里的网址链接，每格显示标题。
 */
public class HyperlinkAdapter extends BaseAdapter {

    private List<HyperlinkEntity> mHyperlinks = new ArrayList<>();
    private int mCatalogPosition;

    public void setData(List<HyperlinkEntity> data) {
        // Null becomes a fresh empty list so getCount never meets null; a non-null list is kept by
        // reference, not copied.
        mHyperlinks = data == null ? new ArrayList<HyperlinkEntity>() : data;
        notifyDataSetChanged();
    }

    public int getCatalogPosition() {
        return mCatalogPosition;
    }

    public void setCatalogPosition(int catalogPosition) {
        this.mCatalogPosition = catalogPosition;
    }

    @Override
    public int getCount() {
        return mHyperlinks.size();
    }

    @Override
    public Object getItem(int position) {
        return mHyperlinks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are the TextViews made below, so the cast holds; gravity and single-line
        // mode are set only when a new one is created.
        TextView title = (TextView) convertView;
        if (title == null) {
            title = new TextView(parent.getContext());
            title.setGravity(Gravity.CENTER);
            title.setSingleLine(true);
        }
        title.setText(mHyperlinks.get(position).getTitle());
        return title;
    }
}
