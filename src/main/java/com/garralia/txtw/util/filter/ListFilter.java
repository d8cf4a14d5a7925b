/*
 * Holds a raw list and a filtered copy, and leaves the actual matching to an IListFilterClient. As
 * an android.widget.Filter, performFiltering runs off the main thread against the raw list and
 * publishResults replaces the filtered list on the main thread, so the raw data should be set
 * before filter is called.
 */
package com.garralia.txtw.util.filter;

import android.widget.Filter;

import com.garralia.txtw.interfaces.IListFilterClient;

import java.util.ArrayList;
import java.util.List;

public class ListFilter <T> extends Filter{
    private IListFilterClient<T> mClient;
    private List<T> mDatas= new ArrayList<>();
    private List<T> mFiltedDatas= new ArrayList<>();
    public ListFilter(IListFilterClient<T> client){
        mClient = client;
    }
    protected List<T> getRawData(){
        return mDatas;
    }
    protected List<T> getFiltedData(){
        return mFiltedDatas;
    }
    public void appendRawData(List<T> datas){
        mDatas.addAll(datas);
    }
    public void setRawData(List<T> datas){
        mDatas.clear();
        appendRawData(datas);
    }
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // With no client the result stays null, and publishResults then empties the filtered list.
        FilterResults results = null;
        if(mClient!=null){
            List<T> datas= mClient.performFiltering(constraint, mDatas);
            results= new FilterResults();
            results.values = datas;
            results.count = datas==null?0:datas.size();
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        mFiltedDatas.clear();
        if(results!=null && results.values!=null&&results.count>0){
            mFiltedDatas.addAll((List<T>)results.values);
        }
    }
}
