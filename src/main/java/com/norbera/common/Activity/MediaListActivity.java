/*
 * Lists media items. The table is not fixed: it is taken from the data source's first table name.
 * It supports full search, where matching rows are reduced to an id list that the data source
 * shows. The action bar is hidden when the data source uses a selector set, and a dialog appears
 * when no data is found.
 */
package com.norbera.common.Activity;

import android.os.Bundle;

import com.norbera.common.Adapter.MediaAdapter;
import com.norbera.common.App;
import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.DataSources.MediaDataSource;
import com.norbera.common.R;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.List;

public class MediaListActivity extends EPListActivity {

	private static final String TAG = "MediaListActivity";

	@Override
	protected String getActivityTitle() {
		if (mTitle == null || mTitle.equals("")) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				mTitle = extras.getString("title");
			}
			if (mTitle == null || mTitle.equals("")) {
				// Uses mUrn as the layout key instead of a fixed layout name.
				mTitle = App.getManifest().getLayoutXml().getLayoutTitle(mUrn);
			}
			if (mTitle == null || mTitle.equals("")) {
				mTitle = EPUtility.CaptionOverride("EP_CAPTION_MEDIA", EPLocal.getString(115));
			}
		}
		return mTitle;
	}

	@Override
	protected MediaTable getTable() {
		// The table is looked up again on each call. An empty name yields null, not a lookup.
		return getTableName().equals("") ? null : (MediaTable) App.data().getTable(getTableName());
	}

	@Override
	protected String getTableName() {
		// Reads the data source's table name at index 0, creating the data source if needed.
		return getDataSource().getTableName(0);
	}

	@Override
	protected MediaDataSource getDataSource() {
		if (mDataSource == null) {
			mDataSource = MediaDataSource.create(this, mUrn, this);
		}
		return (MediaDataSource) mDataSource;
	}

	@Override
	protected MediaAdapter getExpListAdapter() {
		if (mExpListAdapter == null) {
			mExpListAdapter = new MediaAdapter(this, getDataSource());
		}
		return (MediaAdapter) mExpListAdapter;
	}

	@Override
	protected boolean showFullSearch() {
		return true;
	}

	@Override
	public void autoSearchResults(String resultsQuery) {
		// The where-in restriction is applied to the shared table object only for the id query and
		// is cleared right after it. Otherwise later queries on that table would stay filtered by
		// this search.
		getTable().SetWhereInQuery(resultsQuery);
		ArrayList<String> idList = new ArrayList<String>();
		// Fills idList with ids ordered by name and start time. The list then becomes the data
		// source's search results before the list refreshes.
		getTable().GetIdListCollateUnicode("name", "starttime", idList);
		getTable().ClearWhereInQuery();
		getDataSource().setSearchResults(idList);
		updateList();
	}

	@Override
	public boolean isActionBarHidden() {
		// With a selector set, the action bar is always hidden; otherwise the parent decides.
		return getDataSource().useSelectorSet() ? true : super.isActionBarHidden();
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
		List<FilterItem> myFilters = new ArrayList<FilterItem>();
		myFilters.add(new FilterItem("like", EPLocal.getString(310), R.drawable.menu_star_sel, FilterItem.Type.PRIMARY));
		myFilters.add(new FilterItem("note", EPLocal.getString(145), R.drawable.menu_note_sel, FilterItem.Type.PRIMARY));
		return myFilters;
	}

	@Override
	public void onDataEmpty() {
		// Shows a dialog built from two localized strings when the data source reports no data.
		ShowDialog(EPLocal.getString(235), EPLocal.getString(236), false);
	}
}
