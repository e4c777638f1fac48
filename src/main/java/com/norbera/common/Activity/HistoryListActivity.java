/*
 * Lists history entries through HistoryDataSource and HistoryAdapter, without a table. The title
 * is resolved once from extras, then the manifest "History" layout title, then a localized string.
 * Only the star and note filters are offered. FavoriteListActivity extends this class and replaces
 * its data source, title and filter button.
 */
package com.norbera.common.Activity;

import android.os.Bundle;

import com.norbera.common.Adapter.HistoryAdapter;
import com.norbera.common.App;
import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.DataSources.HistoryDataSource;
import com.norbera.common.R;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Utils.EPLocal;

import java.util.ArrayList;
import java.util.List;

public class HistoryListActivity extends EPListActivity {

	@Override
	protected String getActivityTitle() {
		// The whole fallback chain runs only while mTitle is unset, so a title given earlier is
		// kept.
		if (mTitle == null || mTitle.equals("")) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				mTitle = extras.getString("title");
			}
			if (mTitle == null || mTitle.equals("")) {
				mTitle = App.getManifest().getLayoutXml().getLayoutTitle("History");
			}
			if (mTitle == null || mTitle.equals("")) {
				mTitle = EPLocal.getString(289);
			}
		}
		return mTitle;
	}

	@Override
	protected EPTable getTable() {
		return null;
	}

	@Override
	protected String getTableName() {
		// An empty name, not null, so callers that compare the name with a string do not fail.
		return "";
	}

	@Override
	protected HistoryAdapter getExpListAdapter() {
		if (mExpListAdapter == null) {
			// getDataSource() is dispatched virtually, so a subclass's data source is what gets
			// wrapped here.
			mExpListAdapter = new HistoryAdapter(this, getDataSource());
		}
		return (HistoryAdapter) mExpListAdapter;
	}

	@Override
	protected HistoryDataSource getDataSource() {
		if (mDataSource == null) {
			// Built lazily and cached in mDataSource, so there is one instance per activity.
			mDataSource = HistoryDataSource.create(this, mUrn, this);
		}
		return (HistoryDataSource) mDataSource;
	}

	@Override
	public List<FilterItem> setupMenuFilters() {
		return null;
	}

	@Override
	public List<FilterItem> setupPrimaryFilters() {
		return null;
	}

	@Override
	public List<FilterItem> setupMyFilters() {
		// Returns two entries, "like" and "note", both of type PRIMARY.
		List<FilterItem> myFilters = new ArrayList<FilterItem>();
		myFilters.add(new FilterItem("like", EPLocal.getString(310), R.drawable.menu_star_sel, FilterItem.Type.PRIMARY));
		myFilters.add(new FilterItem("note", EPLocal.getString(145), R.drawable.menu_note_sel, FilterItem.Type.PRIMARY));
		return myFilters;
	}

}
