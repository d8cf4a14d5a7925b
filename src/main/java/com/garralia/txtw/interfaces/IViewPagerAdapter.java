/*
 * Follows the ViewPager adapter's duties: counting pages, creating and destroying page objects,
 * matching views to objects and reporting item positions.
 */
package com.garralia.txtw.interfaces;

import android.view.View;

public interface IViewPagerAdapter {
    int getCount();
    boolean isViewFromObject(View view, Object object);
    Object instantiateItem(View container, int position);
    void destroyItem(View container, int position, Object object);
    int getItemPosition(Object object);
}
