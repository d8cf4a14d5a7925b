/*
 * Bundles the three parallel lists a directory read produces, where index i in each list is the
 * same entry. The lists are stored as passed, not copied, so later changes by their owner show
 * through.
 */
package com.seldavex.filebrowserview.lib.FileBrowserEngine;

import java.util.ArrayList;

/**
 * The rows of one directory: parallel lists of names, absolute paths and size texts.
 */
public class AdapterData {

    private ArrayList<String> mNamesList;
    private ArrayList<String> mPathsList;
    private ArrayList<String> mSizesList;

    public AdapterData(ArrayList<String> namesList, ArrayList<String> pathsList, ArrayList<String> sizesList) {
        mNamesList = namesList;
        mPathsList = pathsList;
        mSizesList = sizesList;
    }

    public ArrayList<String> getNamesList() {
        return mNamesList;
    }

    public ArrayList<String> getPathsList() {
        return mPathsList;
    }

    public ArrayList<String> getSizesList() {
        return mSizesList;
    }
}
