package com.garralia.txtw.bookmarks.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder that bookmarks can be moved to, with the folders under it once the move dialog has
 * sorted the list into a tree.
 */
public class FolderBean {

    private long folderId;
    private String folderName;
    private int folderFlag;
    private int parent;
    private List<FolderBean> beans;

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getFolderFlag() {
        return folderFlag;
    }

    public void setFolderFlag(int folderFlag) {
        this.folderFlag = folderFlag;
    }

    public int getParent() {
        return parent;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    /** Null while the folder has no child folders. */
    public List<FolderBean> getBeans() {
        return beans;
    }

    public void addChild(FolderBean child) {
        if (beans == null) {
            beans = new ArrayList<FolderBean>();
        }
        beans.add(child);
    }
}
