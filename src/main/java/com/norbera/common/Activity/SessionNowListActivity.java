/*
 * Shows its parent's session list, fed by a SessionNowDataSource, with a fixed title, no full
 * search, no primary filters and a one-line message when nothing is found.
 */
package com.norbera.common.Activity;

import android.os.Bundle;

import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.DataSources.SessionNowDataSource;
import com.norbera.common.DataSources.SessionTabDataSource;
import com.norbera.common.Utils.EPLocal;

import java.util.ArrayList;
import java.util.List;

public class SessionNowListActivity extends SessionTabListActivity {

	private static final String TAG = SessionNowListActivity.class.getSimpleName();
	
	public SessionNowListActivity() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
				

		super.onCreate(savedInstanceState);
	}
	
	@Override protected String getActivityTitle() { return "What's happening now?"; }
	@Override
	public void onDataEmpty() {
		ShowDialog("", EPLocal.getString(510), true);
	}
	@Override 
	protected boolean showFullSearch() {
		return false;
	}
	@Override
	public List<FilterItem> setupPrimaryFilters() {
		// An empty list, where the parent would give the now and future filters or null.
		ArrayList<FilterItem> primaryFilters = new ArrayList<FilterItem>();
		return primaryFilters;
	}
	
	@Override
	protected SessionTabDataSource getDataSource() {
		// The source is built once; the cast below assumes mDataSource was created here, so it
		// must not be set elsewhere to another source type.
		if (mDataSource == null) {
			mDataSource = SessionNowDataSource.create(this, mUrn, this);
		}
		
		return (SessionNowDataSource) mDataSource;
	}
}
