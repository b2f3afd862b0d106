/*
 * Generic list adapter that keeps its rows in one list and notifies the view after every change.
 * getView delegates to the subclass's getRealView, and item ids are simply positions.
 */
package com.belmedor.android.commonlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类: holds the items; subclasses build each row in getRealView.
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {

    protected List<T> mDatas = new ArrayList<T>();

    /**
     * 替换全部数据
     */
    public void setData(List<T> data) {
        mDatas.clear();
        // addData does the notify, so setData(null) leaves an empty list that has already been
        // refreshed.
        addData(data);
    }

    /**
     * 追加一页数据
     */
    public void addData(List<T> data) {
        if (data != null) {
            mDatas.addAll(data);
        }
        // Notifies even when data is null, so the view refreshes whether or not anything was
        // added.
        notifyDataSetChanged();
    }

    /**
     * 清空数据
     */
    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        // List.get throws IndexOutOfBoundsException for a position outside 0..getCount()-1.
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when rows before it are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRealView(position, convertView, parent);
    }

    protected LayoutInflater getLayoutInflater(Context context) {
        return LayoutInflater.from(context);
    }

    protected abstract View getRealView(int position, View convertView, ViewGroup parent);
}
