/*
 * A pager adapter whose page count comes from the indicator array, while the page views come from
 * viewPages at the same index. The list therefore needs at least as many entries as the array.
 * instantiateItem adds the page to the pager and returns the view itself as the key, which
 * isViewFromObject compares by identity. destroyItem removes the same view.
 */
package com.garralia.txtw.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class IndicatorPageAdapter extends PagerAdapter {

    View[] indicatorViews;
    List<View> viewPages;

    public IndicatorPageAdapter(View[] viewList, List<View> viewPagerList) {
        this.indicatorViews = viewList;
        this.viewPages = viewPagerList;
    }

    @Override
    public int getCount() {
        // A null indicator array gives zero pages.
        return indicatorViews == null ? 0 : indicatorViews.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(viewPages.get(position));
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(viewPages.get(position));
        return viewPages.get(position);
    }
}
