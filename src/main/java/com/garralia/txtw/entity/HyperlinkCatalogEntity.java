/*
 * Holds an icon resource id together with a list of hyperlink entities. The setter stores whatever
 * list reference it is given, and the class has no behaviour beyond its two fields.
 */
package com.garralia.txtw.entity;

import java.util.List;

public class HyperlinkCatalogEntity {

    private int mIconResId;
    private List<HyperlinkEntity> mHyperlinks;

    public int getIconResId() {
        return mIconResId;
    }

    public void setIconResId(int iconResId) {
        this.mIconResId = iconResId;
    }

    public List<HyperlinkEntity> getHyperlinks() {
        return mHyperlinks;
    }

    public void setHyperlinks(List<HyperlinkEntity> mHyperlinks) {
        this.mHyperlinks = mHyperlinks;
    }
}
