/*
 * Base session list over the "agenda" table. It lazily creates SessionDataSource and a plain
 * EPExpListAdapter, and resets the data to the current urn on each resume. It offers personal
 * filters for likes, notes and schedule, plus credits when credit tracking is enabled.
 */
package com.norbera.common.Activity;

import android.os.Bundle;

import com.norbera.common.Adapter.EPExpListAdapter;
import com.norbera.common.App;
import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.DataSources.SessionDataSource;
import com.norbera.common.R;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.List;

public class SessionListActivity extends EPListActivity {

	@Override
	protected void onResume() {
		// After the base resume, the data is reset for mUrn and the adapter redraws, so the list
		// matches the urn each time the screen returns.
		super.onResume();
		// reset based on urn
		getDataSource().ResetDataBasedOnUrn();
		
		getExpListAdapter().notifyDataSetChanged();
	}

	@Override
	protected String getActivityTitle() {

		// The title comes from the "title" extra, or else from EP_CAPTION_SESSIONS via
		// CaptionOverride with a localized default; once non-empty, it is cached.
		if ((mTitle == null) || (mTitle.equals(""))) {

			Bundle bundle = this.getIntent().getExtras();

			if (bundle != null) {
				mTitle = bundle.getString("title");
			}

			if ((mTitle == null) || (mTitle.equals(""))) {
				mTitle = EPUtility.CaptionOverride("EP_CAPTION_SESSIONS",
						EPLocal.getString(107));
			}
		}

		return mTitle;
	}

	@Override
	protected synchronized AgendaTable getTable() {
		// The table and data source getters are synchronized on the same instance, so concurrent
		// first calls create only one object.
		if (mTable == null) {
			mTable = App.data().getTable("agenda");
		}
		return (AgendaTable) mTable;
	}

	@Override
	protected String getTableName() {
		return "agenda";
	}

	@Override
	protected synchronized SessionDataSource getDataSource() {
		if (mDataSource == null) {
			mDataSource = SessionDataSource.create(this, mUrn, this);
		}
		return (SessionDataSource) mDataSource;
	}

	@Override
	protected EPExpListAdapter getExpListAdapter() {
		if (mExpListAdapter == null) {
			mExpListAdapter = new EPExpListAdapter(this, getDataSource());
		}
		return mExpListAdapter;
	}

	@Override
	public List<FilterItem> setupMenuFilters() {
		// Neither menu nor global primary filters are offered.
		return null;
	}
	
	@Override
	public List<FilterItem> setupPrimaryFilters() {
		// don't need any global filters
		new ArrayList<FilterItem>();
		return null;
	}
	
	@Override
	public List<FilterItem> setupMyFilters() {
		// setup filters		
		ArrayList<FilterItem> myFilters = new ArrayList<FilterItem>();
		myFilters.add(new FilterItem("like", EPLocal.getString(310), R.drawable.menu_star_sel, FilterItem.Type.PRIMARY));
		myFilters.add(new FilterItem("note", EPLocal.getString(145), R.drawable.menu_note_sel, FilterItem.Type.PRIMARY));
		myFilters.add(new FilterItem("schedule", EPLocal.getString(311), R.drawable.menu_schedule_sel, FilterItem.Type.PRIMARY));
		// Uses an exact, case-sensitive match on "true"; the label joins a localized prefix, a
		// space and EP_CREDIT_TRACKING_CAPTION.
		if (App.data().getDefine("EP_CREDIT_TRACKING_ENABLED").equals("true")) {
			String cmeStr = EPLocal.getString(312) + " ";
			cmeStr += App.data().getDefine("EP_CREDIT_TRACKING_CAPTION");
			myFilters.add(new FilterItem("credit", cmeStr, R.drawable.menu_credits_sel, FilterItem.Type.PRIMARY));
		}
		return myFilters;
	}
}
