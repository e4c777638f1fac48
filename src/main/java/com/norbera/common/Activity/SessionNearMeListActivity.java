/*
 * Lists sessions near a location. The extras "day", "loc", "start" and "stop" configure
 * SessionNearMeDataSource, and the title is a fixed localized string. Both search modes are off,
 * and empty data opens a dialog.
 */
package com.norbera.common.Activity;

import android.os.Bundle;

import com.norbera.common.DataSources.SessionNearMeDataSource;
import com.norbera.common.DataSources.SessionTabDataSource;
import com.norbera.common.Utils.EPLocal;

public class SessionNearMeListActivity extends SessionTabListActivity {

	@SuppressWarnings("unused")
	private static final String TAG = "SessionNearMeListActivity";

	private String mDay = "";
	private String mLoc = "";
	private String mStart = "";
	private String mStop = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Bundle bundle = getIntent().getExtras();

		// Read before super.onCreate so the data source built from them receives them; missing
		// keys become null.
		if (bundle != null) {
			mDay = bundle.getString("day");
			mLoc = bundle.getString("loc");
			mStart = bundle.getString("start");
			mStop = bundle.getString("stop");
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	protected String getActivityTitle() {
		return EPLocal.getString(135);
	}

	@Override
	public void onDataEmpty() {
		ShowDialog(EPLocal.getString(235), EPLocal.getString(236), true);
	}

	@Override
	protected boolean showQuickSearch() {
		return false;
	}

	@Override
	protected boolean showFullSearch() {
		return false;
	}

	/**
	 * Declared as SessionTabDataSource but builds SessionNearMeDataSource, once, under the
	 * instance lock.
	 */
	@Override
	protected synchronized SessionTabDataSource getDataSource() {
		if (mDataSource == null) {
			mDataSource = SessionNearMeDataSource.create(this, mUrn, this, mDay,
					mLoc, mStart, mStop);
		}
		return (SessionNearMeDataSource) mDataSource;
	}
}
