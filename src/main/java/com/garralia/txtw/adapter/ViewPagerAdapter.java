/*
 * A pager adapter that forwards every call to an IViewPagerAdapter. When the listener is null it
 * falls back to defaults: zero pages, matching by identity, doing nothing on destroy and returning
 * a null item.
 */
package com.garralia.txtw.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.garralia.txtw.interfaces.IViewPagerAdapter;

public class ViewPagerAdapter extends PagerAdapter {
    private IViewPagerAdapter mListener;

    public ViewPagerAdapter(@NonNull IViewPagerAdapter listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return null == mListener ? 0 : mListener.getCount();
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return null != mListener ? mListener.isViewFromObject(view, object) : view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        int position = null != mListener ? mListener.getItemPosition(object) : -2;
        // -2 is PagerAdapter.POSITION_NONE, and every negative result is mapped to it. For
        // example, -1 (POSITION_UNCHANGED) becomes -2, so the pager treats the object as gone and
        // recreates it.
        return position < 0 ? -2 : position;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        if (null != mListener) {
            mListener.destroyItem(container, position, object);
        }
    }

    @Override
    public Object instantiateItem(View container, int position) {
        return null != mListener ? mListener.instantiateItem(container, position) : null;
    }
}
