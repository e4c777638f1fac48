/*
 * Narrows the session list to a day, a category list and a start/end pair taken from the extras
 * "day", "categoryList", "tsi" and "tei", with the search bar hidden.
 */
package com.norbera.common.Activity;

import android.os.Bundle;

import com.norbera.common.DataSources.SessionDayTimeDataSource;

public class SessionDayTimeListActivity extends SessionTabListActivity {

	private String mDay = "";
	private String[] mCategoryList;
	private String mStart = "";
	private String mStop = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Bundle bundle = getIntent().getExtras();

		// Read before super.onCreate so the lazily created data source receives them; absent keys
		// yield null, not the empty defaults.
		if (bundle != null) {
			mDay = bundle.getString("day");
			mCategoryList = bundle.getStringArray("categoryList");
			mStart = bundle.getString("tsi");
			mStop = bundle.getString("tei");
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	protected SessionDayTimeDataSource getDataSource()
	{
	    if (mDataSource == null)
	    {
	        mDataSource = SessionDayTimeDataSource.create(this, mUrn, this, mDay, mCategoryList, mStart, mStop);
	    }
		return (SessionDayTimeDataSource) mDataSource;
	}
	
	@Override
	protected void setSearchBar() {
		mSearchBar.hide();
	}
}
