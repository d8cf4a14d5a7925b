/*
 * Builds the view for each position, given a convertView and parent, and gives each position's id.
 */
package com.garralia.txtw.interfaces;

import android.view.View;
import android.view.ViewGroup;

public interface IAbsListViewProvider {
    View getView(int position, View convertView, ViewGroup parent);
    long getItemId(int position);
}
