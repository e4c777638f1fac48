/*
 * Shows exhibitors as a list backed by the "exhibitors" table. Its lazy getters build the table,
 * data source and adapter on first use, and the adapter pulls in the data source. The title comes
 * from intent extras, then the manifest layout title, then a caption override. Filtering offers
 * only the two "my" filters, star and note.
 */
package com.norbera.common.Activity;

import android.os.Bundle;

import com.norbera.common.Adapter.ExhibitorAdapter;
import com.norbera.common.App;
import com.norbera.common.DataSources.ExhibitorDataSource;
import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.R;
import com.norbera.common.Table.ExhibitorTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity to display list of exhibitors
 */
public class ExhibitorListActivity extends EPListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String getActivityTitle() {
		// The title is worked out again on each call. When extras exist, mTitle is overwritten
		// even if it was already set; when they are absent, any earlier mTitle is kept.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mTitle = extras.getString("title");
		}
		// Null becomes "" so the equals checks below cannot throw.
		if (mTitle == null) {
			mTitle = "";
		}
		// If no title check manifest layout.xml
		if (mTitle.equals("")) {
			mTitle = App.getManifest().getLayoutXml().getLayoutTitle("Exhibitors");
		}
		if (mTitle.equals("")) {
			mTitle = EPUtility.CaptionOverride("EP_CAPTION_EXHIBITOR", EPLocal.getString(45));
		}
		return mTitle;
	}

	@Override
	protected ExhibitorTable getTable() {
		// The table is looked up once and cached in mTable. The cast throws if the registry
		// returns some other table type for "exhibitors".
		if (mTable == null) {
			mTable = App.data().getTable(getTableName());
		}
		return (ExhibitorTable) mTable;
	}

	@Override
	protected String getTableName() {
		return "exhibitors";
	}

	@Override
	protected ExhibitorDataSource getDataSource() {
		if (mDataSource == null) {
			// Created once, so the adapter and the base activity share one data source instance.
			mDataSource = ExhibitorDataSource.create(this, mUrn, this);
		}
		return (ExhibitorDataSource) mDataSource;
	}

	@Override
	protected ExhibitorAdapter getExpListAdapter() {
		if (mExpListAdapter == null) {
			// Calls getDataSource(), so asking for the adapter also creates the data source if it
			// does not exist yet.
			mExpListAdapter = new ExhibitorAdapter(this, getDataSource());
		}
		return (ExhibitorAdapter) mExpListAdapter;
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
		// A new list is built on each call, with entries keyed "like" and "note".
		List<FilterItem> myFilters = new ArrayList<FilterItem>();
		myFilters.add(new FilterItem("like", EPLocal.getString(310), R.drawable.menu_star_sel, FilterItem.Type.PRIMARY));
		myFilters.add(new FilterItem("note", EPLocal.getString(145), R.drawable.menu_note_sel, FilterItem.Type.PRIMARY));
		return myFilters;
	}
}
