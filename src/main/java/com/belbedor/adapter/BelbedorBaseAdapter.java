/*
 * Keeps the row items in a list shared with subclasses; the count, item lookup and ids all read
 * that list, and getItem throws when the position is outside it.
 */
package com.belbedor.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items; subclasses only build the row views.
 */
public abstract class BelbedorBaseAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mItems;

	public BelbedorBaseAdapter(Context context) {
		this(context, new ArrayList<T>());
	}

	public BelbedorBaseAdapter(Context context, List<T> mItems) {
		this.mContext = context;
		this.mItems = mItems;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so an item's id changes when earlier rows are removed.
		return position;
	}
}
