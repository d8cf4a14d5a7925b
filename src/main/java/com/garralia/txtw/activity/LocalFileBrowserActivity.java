/*
 * A folder picker that returns the chosen folder to its caller. It reads a root path and a title
 * resource id from the launching Intent and points a folders-only FileBrowserView at that root.
 * Save returns the current directory as an absolute path ending in a separator, under the "path"
 * extra with result code -1. The previous-folder button and the system back key both call goBack,
 * which climbs one level at a time and leaves the screen once the current directory is the root.
 * onCreate runs setView before setValue and setListener, because both of those use the views that
 * setView looks up.
 */
package com.garralia.txtw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.seldavex.filebrowserview.lib.FileBrowserEngine.AdapterData;
import com.seldavex.filebrowserview.lib.View.AbstractFileBrowserAdapter;
import com.seldavex.filebrowserview.lib.View.FileBrowserView;

import java.io.File;
import java.util.ArrayList;

public class LocalFileBrowserActivity extends ToolActionBarActivity implements View.OnClickListener {
    private FileBrowserView fileBrowserView;
    private TextView previousFolder;
    private TextView save;
    /**
     * Compared to the current directory's getAbsolutePath() by plain string equality, so the
     * caller should pass an absolute path in that same form for the exit-at-root check to match.
     */
    private String root;

    public LocalFileBrowserActivity() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.file_browser);
        this.setView();
        this.setValue();
        this.setListener();
    }

    protected void setView() {
        this.fileBrowserView = (FileBrowserView)this.findViewById(R.id.file_browser_view);
        this.previousFolder = (TextView)this.findViewById(R.id.previous_folder);
        this.save = (TextView)this.findViewById(R.id.save);
        this.previousFolder.setVisibility(View.VISIBLE);
    }

    /**
     * A title of 0 is what getIntExtra returns when the extra is missing, so the caller must pass
     * a real string resource id; otherwise the browser is never set up and creation fails.
     */
    protected void setValue() {

        Intent intent = this.getIntent();
        // If "rootFolder" is absent this is null, and new File(null) in setUpFileBrowser throws a
        // NullPointerException.
        this.root = intent.getStringExtra("rootFolder");
        int title = intent.getIntExtra("title", 0);
        if(title == 0) {
            throw new IllegalArgumentException("Error title resource");
        } else {
            this.setTitleString(title);
            this.setUpFileBrowser(this.root);
        }
    }

    private void setUpFileBrowser(String rootFolder) {
        // Set up file browser.
        LocalFileBrowserActivity.CustomFileBrowserAdapter adapter = new LocalFileBrowserActivity.CustomFileBrowserAdapter(this, this.fileBrowserView, null);
        // Layout type 0 with hidden files off, sizes on, overflow menus off and folders only;
        // init() is chained after every setting, including the custom adapter.
        fileBrowserView.setFileBrowserLayoutType(0)
                .setDefaultDirectory(new File(rootFolder)).setShowHiddenFiles(false).showItemSizes(true).showOverflowMenus(false).setFolderOnly(true).setCustomAdapter(adapter).init();
    }

    protected void setListener() {
        this.previousFolder.setOnClickListener(this);
        this.save.setOnClickListener(this);
    }

    /**
     * Buttons are matched by reference against the views bound in setView.
     */
    public void onClick(View view) {
        if(this.previousFolder == view) {
            this.goBack();
        } else if(this.save == view) {
            // The separator is appended so the caller can join a file name straight on, e.g.
            // "/sdcard/Books" becomes "/sdcard/Books/".
            this.saveThePath(this.fileBrowserView.getCurrentDir().getAbsolutePath() + File.separator);
        }
    }

    private void saveThePath(String path) {
        Intent data = new Intent();
        data.putExtra("path", path);
        // -1 is the value of Activity.RESULT_OK.
        this.setResult(-1, data);
        this.finish();
    }

    /**
     * The back key walks up the folder tree instead of closing the screen at once.
     */
    public void onBackPressed() {
        this.goBack();
    }

    /**
     * At the root it defers to the normal back behaviour, which closes the activity. Otherwise it
     * loads the parent directory through the engine, hands that data to the adapter, and sets the
     * adapter on the list view again so the list redraws.
     */
    private void goBack() {
        File parentDir = this.fileBrowserView.getParentDir();
        if(this.fileBrowserView.getCurrentDir().getAbsolutePath().equals(this.root)) {
            super.onBackPressed();
        } else {
            AdapterData adapterData = this.fileBrowserView.getFileBrowserEngine().loadDir(parentDir);
            this.fileBrowserView.getFileBrowserAdapter().setAdapterData(adapterData);
            this.fileBrowserView.getAbsListView().setAdapter(this.fileBrowserView.getFileBrowserAdapter());
        }

    }

    /**
     * Caches the row's title view in the row's tag, so recycled rows skip findViewById.
     */
    class FoldersViewHolder {
        TextView title;

        FoldersViewHolder() {
        }
    }

    /**
     * Draws each entry as a single title line using the bookmark folder row layout.
     */
    class CustomFileBrowserAdapter extends AbstractFileBrowserAdapter {

        /**
         * One holder field is shared by every getView call and is reassigned on each call, so it
         * only refers to the row being built at that moment.
         */
        LocalFileBrowserActivity.FoldersViewHolder holder = null;

        public CustomFileBrowserAdapter(Context context, FileBrowserView fileBrowserView, ArrayList<String> arraylist) {
            super(context, fileBrowserView, arraylist);
        }

        /**
         * Empty, since overflow menus are switched off in setUpFileBrowser.
         */
        public void onOverflowClick(View view) {
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated and tagged with a new holder; a recycled row gets its holder
            // back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.bookmark_folder_item, null);
                this.holder = new LocalFileBrowserActivity.FoldersViewHolder();
                this.holder.title = (TextView)convertView.findViewById(R.id.bookmark_folder_title);
                convertView.setTag(this.holder);
            } else {
                this.holder = (LocalFileBrowserActivity.FoldersViewHolder)convertView.getTag();
            }

            // The row text is the entry name at the same position in the adapter's names list.
            String fileName = (String)this.getNamesList().get(position);
            this.holder.title.setText(fileName);

            return convertView;
        }
    }

}
