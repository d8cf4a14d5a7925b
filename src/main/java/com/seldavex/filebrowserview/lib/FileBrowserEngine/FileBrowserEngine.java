/*
 * Lists one directory into AdapterData for the browser view and records that directory as the
 * view's current one.
 */
package com.seldavex.filebrowserview.lib.FileBrowserEngine;

import android.text.format.Formatter;

import com.seldavex.filebrowserview.lib.View.FileBrowserView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Reads a directory for the browser, folders first, each group by name, following the view's
 * hidden-file and folder-only options. The directory read becomes the view's current one.
 */
public class FileBrowserEngine {

    private FileBrowserView mFileBrowserView;

    public FileBrowserEngine(FileBrowserView fileBrowserView) {
        mFileBrowserView = fileBrowserView;
    }

    public AdapterData loadDir(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for a non-directory or an I/O error; that becomes an unchecked
        // exception with an IOException cause, and the current directory stays unchanged.
        if (files == null) {
            throw new IllegalArgumentException(new IOException("Not a readable directory: " + dir));
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Folders sort before files, and names within each group compare ignoring case, so
                // docs, Music, a.txt, B.png come out in that order.
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<String> paths = new ArrayList<String>();
        ArrayList<String> sizes = new ArrayList<String>();
        for (File file : files) {
            // Hidden entries are skipped unless the view shows them, and in folder-only mode files
            // are skipped too; all three adds happen together, so the lists stay aligned.
            if ((file.isHidden() && !mFileBrowserView.isShowHiddenFiles())
                    || (!file.isDirectory() && mFileBrowserView.isFolderOnly())) {
                continue;
            }
            names.add(file.getName());
            paths.add(file.getAbsolutePath());
            sizes.add(file.isDirectory() ? "" : Formatter.formatFileSize(mFileBrowserView.getContext(), file.length()));
        }
        mFileBrowserView.setCurrentDir(dir);
        return new AdapterData(names, paths, sizes);
    }
}
