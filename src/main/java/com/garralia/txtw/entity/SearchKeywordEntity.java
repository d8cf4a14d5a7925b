/*
 * Stored search keyword with the time it was searched; searchTime can be set but has no getter in
 * this class.
 */
package com.garralia.txtw.entity;

import com.melsarel.base.utils.database.AbstractBaseModel;

/**
 * 搜索关键字记录实体类
 */
public class SearchKeywordEntity extends AbstractBaseModel {

    private String                  keyword;

    /**
     * The time unit is whatever the caller passes; nothing here converts it.
     */
    private long                    searchTime;

    public String getKeyword() {

        return keyword;
    }

    public void setKeyword(String keyword) {

        this.keyword = keyword;
    }

    public void setSearchTime(long searchTime) {

        this.searchTime = searchTime;
    }

    /**
     * ArrayAdapter shows, filters and completes the keyword history by this text.
     */
    @Override
    public String toString() {

        return keyword;
    }

}
