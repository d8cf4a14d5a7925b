/*
 * Grid adapter over an internal list of hyperlink entities that callers fill through getDatas, as
 * no setter exists; each cell shows the entity's icon resource and its title.
 */
package com.garralia.txtw.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.entity.HyperlinkEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加首页书签的网站分类格子：图标 + 标题。
 */
public class ClassificationAdapter extends BaseAdapter {

    /**
     * Created once and never replaced, so the list returned by getDatas stays the one the adapter
     * reads; after changing it the caller must call notifyDataSetChanged.
     */
    private List<HyperlinkEntity> mDatas = new ArrayList<>();

    public List<HyperlinkEntity> getDatas() {
        return mDatas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The inflater comes from the parent's context, so no context field is needed; the
            // cell is inflated unattached and later reused through convertView.
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.add_home_bookmark_classification_item, parent, false);
        }
        // Icon and title are set on every call, recycled or not, so a reused cell never keeps the
        // previous entity's values.
        HyperlinkEntity item = mDatas.get(position);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(item.getIcon());
        ((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
        return convertView;
    }
}
