/*
 * Limits the session list to one category. The intent's "type" extra becomes a "categoryid"
 * selector that is added on each resume and cleared on each pause, so the filter applies only
 * while the screen is in the foreground.
 */
package com.norbera.common.Activity;

import android.os.Bundle;

import com.norbera.common.DataSources.SessionCategoryDataSource;

public class SessionCategoryListActivity extends SessionListActivity {

	private String mCategory = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Read before super.onCreate so a data source created during base setup already has the
		// category; a missing key leaves it empty rather than null.
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			mCategory = bundle.getString("type");
			if (mCategory == null) {
				mCategory = "";
			}
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	protected synchronized SessionCategoryDataSource getDataSource() {
		if (mDataSource == null) {
			mDataSource = SessionCategoryDataSource.create(this, mUrn, this, mCategory);
		}
		return (SessionCategoryDataSource) mDataSource;
	}
	
	@Override
	protected void onResume() {
		
		// only if category was provided
		if (mCategory.length() > 0) {
			// Added before super.onResume so the base resume runs with the filter in place.
			getDataSource().getSelectorSet().Add("categoryid", mCategory);
		}
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if (mCategory.length() > 0) {
			getDataSource().getSelectorSet().Clear("categoryid");
		}
	}
}
