package com.seldavex.filebrowserview.lib.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import java.io.File;

/**
 * One way of laying out the browser (the list layout is the only one): it owns the list that
 * shows the current directory.
 */
public abstract class BaseLayoutView extends View {

    public interface NavigationInterface {
        void onNewDirLoaded(File dir);

        void onFileFolderOpenFailed(File file);
    }

    protected AbsListView mAbsListView;
    protected NavigationInterface mNavigationInterface;

    public BaseLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract void showDir(File dir);

    public AbsListView getAbsListView() {
        return mAbsListView;
    }
}
