/*
 * Holds the string list that subclasses show, and answers the count and the items from it. The
 * item id is simply the position.
 */
package com.belmedor.transportsystems.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the adapters over a list of strings: keeps the list and an inflater; subclasses build
 * the rows in getView.
 */
public abstract class BaseArrayListAdapter extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	/**
	 * The list starts empty, so getCount works when null is passed in. A non-null list is kept as
	 * the same object, so the caller's later edits show after notifyDataSetChanged.
	 */
	protected List<String> mDatas = new ArrayList<String>();

	public BaseArrayListAdapter(Context context, List<String> datas) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		if (datas != null) {
			mDatas = datas;
		}
	}

	public BaseArrayListAdapter(Context context, String... datas) {
		// The array is copied into a new ArrayList because the list from Arrays.asList has a fixed
		// size. This lets rows be added or removed later.
		this(context, datas == null ? null : new ArrayList<String>(Arrays.asList(datas)));
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
