/*
 * Adds an item count and lookup of an item by position to the view provider.
 */
package com.garralia.txtw.interfaces;

public interface IAbsListViewAdapter extends IAbsListViewProvider {
    int getCount();
    Object getItem(int position);
}
