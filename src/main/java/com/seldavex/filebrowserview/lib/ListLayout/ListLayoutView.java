/*
 * Shows a directory as a ListView inside a FileBrowserView and opens tapped entries through
 * showDir. init inflates the layout into the container, finds the list and loads the default
 * directory. showDir needs mAbsListView, so it must not run before init. Each load notifies the
 * navigation listener, asks the browser's engine for the directory data, and either refreshes the
 * adapter held by FileBrowserView or creates that adapter. Files and folders alike go through
 * showDir, and any exception becomes a failure callback and a toast.
 */
package com.seldavex.filebrowserview.lib.ListLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.seldavex.filebrowserview.lib.FileBrowserEngine.AdapterData;
import com.seldavex.filebrowserview.lib.R;
import com.seldavex.filebrowserview.lib.View.BaseLayoutView;
import com.seldavex.filebrowserview.lib.View.FileBrowserView;

import java.io.File;

public class ListLayoutView extends BaseLayoutView {

    private Context mContext;
    private FileBrowserView mFileBrowserView;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            File file = null;
            try {
                // The adapter's path list is indexed by the clicked position, so it must stay in
                // step with the rows the list shows.
                String pathStr = (String) mFileBrowserView.getFileBrowserAdapter().getPathsList().get(position);
                file = new File(pathStr);
                showDir(file);
            } catch(Exception e) {
                e.printStackTrace();
                // If the path lookup itself failed, file is still null: the listener receives null
                // and neither toast is shown.
                if (mNavigationInterface != null) mNavigationInterface.onFileFolderOpenFailed(file);
                if (file != null && file.isDirectory()) Toast.makeText(mContext, R.string.unable_to_load_dir, Toast.LENGTH_SHORT).show();
                else if (file != null && !file.isDirectory()) Toast.makeText(mContext, R.string.unable_to_open_file, Toast.LENGTH_SHORT).show();
            }
        }
    };

    public ListLayoutView(Context context, AttributeSet attrs, FileBrowserView fileBrowserView) {
        super(context, attrs);
        mContext = context;
        mFileBrowserView = fileBrowserView;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public ListLayoutView init(ViewGroup container) {
        View.inflate(mContext, R.layout.simple_list_file_browser, container);
        mAbsListView = ((ListView) container.findViewById(R.id.file_browser_list_view));
        showDir(mFileBrowserView.getDefaultDirectory());
        return this;
    }

    @Override
    protected void showDir(File dir) {
        if (mNavigationInterface != null) mNavigationInterface.onNewDirLoaded(dir);
        AdapterData data = mFileBrowserView.getFileBrowserEngine().loadDir(dir);
        // The adapter is shared through FileBrowserView. Later loads swap its data, and only a
        // load with no adapter yet builds a ListLayoutAdapter.
        if (mFileBrowserView.getFileBrowserAdapter() != null) mFileBrowserView.getFileBrowserAdapter().setAdapterData(data);
        else {
            ListLayoutAdapter adapter = new ListLayoutAdapter(mContext, mFileBrowserView, data);
            mFileBrowserView.setCustomAdapter(adapter);
        }
        // The adapter and the click listener are set again on every load.
        mAbsListView.setAdapter(mFileBrowserView.getFileBrowserAdapter());
        mAbsListView.setOnItemClickListener(onItemClickListener);
    }
}
