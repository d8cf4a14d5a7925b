/*
 * A frame widget holding a file browser's options and its current directory. The set methods only
 * store a value and return the view, so calls can be chained before init. init builds the engine
 * and the list layout, passing both this view, and they read the options back through the getters.
 * The current directory is held here, and it stays null until something calls setCurrentDir.
 */
package com.seldavex.filebrowserview.lib.View;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.seldavex.filebrowserview.lib.FileBrowserEngine.FileBrowserEngine;
import com.seldavex.filebrowserview.lib.ListLayout.ListLayoutView;

import java.io.File;

/**
 * File browser widget: set the options, then init() shows the default directory in a list; a tap
 * on a folder opens it.
 */
public class FileBrowserView extends FrameLayout {

    private int mLayoutType;
    /**
     * Read when the view is constructed, so the default is the shared external storage root unless
     * setDefaultDirectory replaces it.
     */
    private File mDefaultDir = Environment.getExternalStorageDirectory();
    private File mCurrentDir;
    private boolean mShowHiddenFiles;
    /**
     * Item sizes are on by default, and the other flags start false.
     */
    private boolean mShowItemSizes = true;
    private boolean mShowOverflowMenus;
    private boolean mFolderOnly;
    private FileBrowserEngine mFileBrowserEngine;
    /**
     * Stays null unless setCustomAdapter is called, since nothing shown here builds a default
     * adapter.
     */
    private AbstractFileBrowserAdapter mFileBrowserAdapter;
    private BaseLayoutView mLayoutView;

    public FileBrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FileBrowserView setFileBrowserLayoutType(int layoutType) {
        mLayoutType = layoutType;
        return this;
    }

    public FileBrowserView setDefaultDirectory(File dir) {
        mDefaultDir = dir;
        return this;
    }

    public FileBrowserView setShowHiddenFiles(boolean show) {
        mShowHiddenFiles = show;
        return this;
    }

    public FileBrowserView showItemSizes(boolean show) {
        mShowItemSizes = show;
        return this;
    }

    public FileBrowserView showOverflowMenus(boolean show) {
        mShowOverflowMenus = show;
        return this;
    }

    public FileBrowserView setFolderOnly(boolean folderOnly) {
        mFolderOnly = folderOnly;
        return this;
    }

    public FileBrowserView setCustomAdapter(AbstractFileBrowserAdapter adapter) {
        mFileBrowserAdapter = adapter;
        return this;
    }

    /** Only the list layout exists, whatever the layout type. */
    public FileBrowserView init() {
        // The engine is built first and gets this view, so it can read the options set earlier.
        mFileBrowserEngine = new FileBrowserEngine(this);
        // The layout is built with a null AttributeSet and this view as its owner, and its own
        // init result becomes mLayoutView.
        mLayoutView = new ListLayoutView(getContext(), null, this).init(this);
        return this;
    }

    public File getDefaultDirectory() {
        return mDefaultDir;
    }

    public File getCurrentDir() {
        return mCurrentDir;
    }

    public void setCurrentDir(File dir) {
        mCurrentDir = dir;
    }

    public File getParentDir() {
        // Needs setCurrentDir to have run first; at a filesystem root getParentFile gives null.
        return mCurrentDir.getParentFile();
    }

    public boolean isShowHiddenFiles() {
        return mShowHiddenFiles;
    }

    public boolean isShowItemSizes() {
        return mShowItemSizes;
    }

    public boolean isFolderOnly() {
        return mFolderOnly;
    }

    public FileBrowserEngine getFileBrowserEngine() {
        return mFileBrowserEngine;
    }

    public AbstractFileBrowserAdapter getFileBrowserAdapter() {
        return mFileBrowserAdapter;
    }

    public AbsListView getAbsListView() {
        // Usable only after init, because mLayoutView is set there.
        return mLayoutView.getAbsListView();
    }
}
