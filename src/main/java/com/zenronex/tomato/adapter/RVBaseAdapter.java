/*
 * Base RecyclerView adapter that keeps one list of T items and offers replace, append, clear and
 * positional lookup over it, leaving row creation and binding to subclasses. None of the data
 * methods call notifyDataSetChanged, so callers must notify after changing data.
 */
package com.zenronex.tomato.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用adapter
 */

public abstract class RVBaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setData or an append call; getItemCount treats null as zero items.
     */
    protected List<T> mDataList;

    public void clearData() {
        if(mDataList != null) {
            mDataList.clear();
        }
    }

    public void setData(List<T> data) {
        mDataList = data;
    }

    public void appendDataList(List<T> data) {
        // With no current list, or a null argument, the argument itself becomes the list; it is
        // not copied.
        if(mDataList == null||data == null) {
            this.mDataList = data;
        }else {
            mDataList.addAll(data);
        }
    }

    public void appendData(T data) {
        if(mDataList == null) {
            mDataList = new ArrayList<>();
            mDataList.add(data);
        }else {
            mDataList.add(data);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return mDataList == null?0:mDataList.size();
    }

    public T getItem(int position) {
        return mDataList.get(position);
    }
}
