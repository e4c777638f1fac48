/*
 * Shows its parent's session list, fed by a SessionUpcomingDataSource, with a localized title, no
 * full search, no primary filters and a one-line message when nothing is found.
 */
package com.norbera.common.Activity;

import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.DataSources.SessionTabDataSource;
import com.norbera.common.DataSources.SessionUpcomingDataSource;
import com.norbera.common.Utils.EPLocal;

import java.util.ArrayList;
import java.util.List;

public class SessionUpcomingListActivity extends SessionTabListActivity {
	public SessionUpcomingListActivity() {
		
	}
	
	@Override protected String getActivityTitle() { return EPLocal.getString(541); }

	@Override
	public void onDataEmpty() {
		ShowDialog("", EPLocal.getString(509), true);
	}
	@Override 
	protected boolean showFullSearch() {
		return false;
	}
	@Override
	public List<FilterItem> setupPrimaryFilters() {
		ArrayList<FilterItem> primaryFilters = new ArrayList<FilterItem>();
		return primaryFilters;
	}
	
	@Override
	protected SessionTabDataSource getDataSource() {
		// Built once and then shared with the tab bar and adapter, which reach it through this
		// getter.
		if (mDataSource == null) {
			mDataSource = SessionUpcomingDataSource.create(this, mUrn, this);
		}
		
		return (SessionUpcomingDataSource) mDataSource;
	}
}
