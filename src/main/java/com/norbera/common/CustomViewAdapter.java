/*
 * BaseAdapter that hands row count and row views to a DefinesListViewHandler; getItem returns null
 * and each item id is its position.
 */
package com.norbera.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norbera.common.Defines.DefinesListView;

public class CustomViewAdapter extends BaseAdapter {

	DefinesListView.DefinesListViewHandler handler;

	public CustomViewAdapter(DefinesListView.DefinesListViewHandler listHandler) {
		handler = listHandler;
	}

	@Override
	public int getCount() {
		return handler.NumDefinesListViewItems();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The handler takes its arguments in a different order: convertView, parent, then
		// position.
		return handler.DefinesListViewItemView(convertView, parent, position);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
