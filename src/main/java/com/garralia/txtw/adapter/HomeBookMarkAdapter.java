/*
 * Binds a list of NavigationEntity bookmarks to rows that show a title and an icon. getView reuses
 * rows through a ViewHolder kept as the view tag, then uses getBestIcon to pick a local drawable
 * by matching the bookmark url. When NetworkObserver.isPingOk() is true, that drawable and the
 * remote icon url go to the AdapterListener for loading; otherwise the drawable is set directly.
 * addData appends and setNewData replaces the list, and both refresh with notifyDataSetChanged.
 */
package com.garralia.txtw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.entity.NavigationEntity;
import com.garralia.txtw.receiver.NetworkObserver;

import java.util.ArrayList;

/**
 * 书签的Adapter
 *
 */
public class HomeBookMarkAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    /**
     * Reassigned on every getView call, so it only refers to the row currently being bound.
     */
    private ViewHolder holder;
    /**
     * Never null; it changes only through addData and setNewData.
     */
    private ArrayList<NavigationEntity> mWebsites;
    private Context context;

    private int defaultMarkCount = 0;
    private AdapterListener adapterListener;

    public HomeBookMarkAdapter(Context context, AdapterListener adapterListener) {
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.adapterListener = adapterListener;
        this.mWebsites = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mWebsites.size();
    }

    @Override
    public Object getItem(int position) {
        return mWebsites.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // With a null parent, the layout_ attributes on the item layout's root are not applied
            // against the list.
            convertView = layoutInflater.inflate(R.layout.home_page_bookmark_item_new, null);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.ivClose = (ImageView) convertView.findViewById(R.id.ivClose);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            // Storing the holder as the tag lets recycled rows skip the findViewById lookups in
            // the else branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NavigationEntity website = mWebsites.get(position);

        holder.tvTitle.setText(website.getTitle());

        ImageView iconView = holder.ivIcon;

        // Worked out before the network check because both branches use it: as the drawable passed
        // to the listener, or as the image set directly.
        final int bestIconRes = getBestIcon(website);

        //专属icon优先加载
        if (NetworkObserver.isPingOk()) {
            // When the ping is ok but no listener was given, the icon is not set, so a recycled
            // row keeps its previous image.
            if (adapterListener != null) {
                adapterListener.onLoadImage(iconView, website.getRemoteIconUrl(), bestIconRes);
            }
        } else {
            iconView.setImageResource(bestIconRes);
        }

        return convertView;
    }

    private int getBestIcon(NavigationEntity entity) {
        //专属图标
        String url = entity.getUrl();
        final int iconRes;
        // The first matching substring wins and matching is case-sensitive anywhere in the url; a
        // url that matches none of the patterns falls through to R.drawable.hotseat_browser.
        if (url.contains("zhidao.baidu.com")) {
            iconRes = R.drawable.ic_baidu;
        } else if (url.contains("zhihu.com")) {
            iconRes = R.drawable.i_zhihu;
        } else if (url.contains("wukong.com")) {
            iconRes = R.drawable.ic_wukong;
        } else if (url.contains("m.wufazhuce.com")) {
            iconRes = R.drawable.ic_one;
        } else if (url.contains("m.y.qq.com")) {
            iconRes = R.drawable.ic_qq_music;
        } else if (url.contains("m.weibo.cn")) {
            iconRes = R.drawable.ic_weibo;
        } else if (url.contains("3g.163.com")) {
            iconRes = R.drawable.ic_netease;
        } else if (url.contains("mck.baidu.com")) {
            iconRes = R.drawable.i_chuanke;
        } else if (url.contains("m.youdao.com")) {
            iconRes = R.drawable.i_youdao;
        } else if (url.contains("m.douban.com/book")) {
            iconRes = R.drawable.i_douban;
        } else if (url.contains("m.zuowen.com")) {
            iconRes = R.drawable.i_zuowen;
        } else {
            iconRes = R.drawable.hotseat_browser;
        }
        return iconRes;
    }

    /**
     * 添加书签元素
     *
     * @param webSites 书签集合
     */
    public void addData(ArrayList<NavigationEntity> webSites) {
        // A null list is ignored and triggers no refresh.
        if (webSites != null) {
            mWebsites.addAll(webSites);
            notifyDataSetChanged();
        }
    }

    public void setNewData(ArrayList<NavigationEntity> webSites) {
        if (webSites != null) {
            // The old items are cleared only for a non-null list, so passing null keeps the
            // current contents.
            mWebsites.clear();
            mWebsites.addAll(webSites);
            notifyDataSetChanged();
        }
    }

    public void setDefaultMarkCount(int count) {
        this.defaultMarkCount = count;
    }

    /**
     * Receives the row's icon view, the remote icon url and the drawable chosen by getBestIcon;
     * how the image is loaded is left to the implementer.
     */
    public interface AdapterListener {
        void onLoadImage(ImageView iconView, String iconUrl, int iconRes);
    }

    public static class ViewHolder {
        ImageView ivIcon;
        ImageView ivClose;
        TextView tvTitle;
    }

}
