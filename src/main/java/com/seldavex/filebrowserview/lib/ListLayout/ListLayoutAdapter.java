/*
 * Inflates or reuses list_view_item rows and fills them from the AdapterData, with the size text
 * shown only when the view's option is on.
 */
package com.seldavex.filebrowserview.lib.ListLayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldavex.filebrowserview.lib.FileBrowserEngine.AdapterData;
import com.seldavex.filebrowserview.lib.R;
import com.seldavex.filebrowserview.lib.View.AbstractFileBrowserAdapter;
import com.seldavex.filebrowserview.lib.View.FileBrowserView;

import java.io.File;

/**
 * Default rows of the list layout: folder or file icon, name, and the size when sizes are shown.
 */
public class ListLayoutAdapter extends AbstractFileBrowserAdapter {

    public ListLayoutAdapter(Context context, FileBrowserView fileBrowserView, AdapterData adapterData) {
        // The superclass constructor receives null for the data, and the inherited field is set
        // right after.
        super(context, fileBrowserView, null);
        mAdapterData = adapterData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_item, parent, false);
        }
        // Folder status is checked on disk each time a row is bound, so a path removed since the
        // listing shows the file icon.
        boolean isDir = new File(getPathsList().get(position)).isDirectory();
        ((ImageView) convertView.findViewById(R.id.listViewLeftIcon))
                .setImageResource(isDir ? R.drawable.icon_folderblue : R.drawable.icon_default);
        ((TextView) convertView.findViewById(R.id.listViewTitleText)).setText(getNamesList().get(position));
        TextView size = (TextView) convertView.findViewById(R.id.listViewRightSubText);
        // Visibility and text are both set on every bind, because a recycled row keeps the
        // previous row's state.
        size.setVisibility(mFileBrowserView.isShowItemSizes() ? View.VISIBLE : View.GONE);
        size.setText(mAdapterData.getSizesList().get(position));
        return convertView;
    }
}
