/*
 * Reuses the history list with favorites data and swaps the filter button for an email action. The
 * overridden getDataSource() is picked up by the inherited adapter getter, so the history adapter
 * shows favorites. Because the override narrows the return type, FavoriteDataSource must be a
 * subtype of HistoryDataSource.
 */
package com.norbera.common.Activity;

import android.content.Intent;
import android.view.View;

import com.norbera.common.App;
import com.norbera.common.DataSources.FavoriteDataSource;
import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.Table.EPTable;

import java.util.List;

public class FavoriteListActivity extends HistoryListActivity {

	@Override
	protected String getActivityTitle() {

		// Check intent extras for a title
		if (mTitle == null || mTitle.equals("")) {
			// The title is resolved only while mTitle is null or empty, then it is cached.
			mTitle = getIntent().getStringExtra("title");
		}

		// If no title check manifest layout.xml
		if (mTitle == null || mTitle.equals("")) {
			mTitle = App.getManifest().getLayoutXml().getLayoutTitle("Favorites");
		}

		// If still no title, use default
		if (mTitle == null || mTitle.equals("")) {
			// This fixed literal is used instead of a localized string, so it is not translated.
			mTitle = "Notes and Stars";
		}

		return mTitle;
	}

	@Override
	public boolean isActionBarHidden() {
		return true;
	}

	@Override
	protected EPTable getTable() {
		// There is no backing table. getTableName returns null here, while the parent returns "".
		return null;
	}

	@Override
	protected String getTableName() {
		return null;
	}

	@Override
	protected FavoriteDataSource getDataSource() {
		if (mDataSource == null) {
			mDataSource = FavoriteDataSource.create(this, mUrn, this);
		}
		return (FavoriteDataSource) mDataSource;
	}

	@Override
	public List<FilterItem> setupMenuFilters() {
		return null;
	}

	@Override
	public List<FilterItem> setupPrimaryFilters() {
		return null;
	}

	// Unique to Favorites layout
	/**
	 * Favorites Filter Button is email
	 */
	@Override
	protected void updateFilterButton() {
		// The drawer is closed before it is locked, so it cannot stay locked open.
		closeFilterDrawer();
		// Lock the drawer closed
		mDrawerLayout.setDrawerLockMode(1);
		// The button gets the tag "email", which onClick below checks to send the notes email
		// instead of opening filters.
		mTitleButtonHeaderView.SetButtonImg("email", "menuab_compose_b_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
	}

	// Unique to Favorites layout
	@Override
	public void onClick(View v) {
		// The tag is compared through the literal, so views with a null tag go to the parent
		// handler without throwing.
		if ("email".equals(v.getTag())) {
			sendEmail();
		} else {
			super.onClick(v);
		}
	}

	private void sendEmail() {
		// The intent is built from a fixed URN and started with request code 0.
		Intent mIntent = NorbeRaLaunchFactory.CreateIntent(this,"urn:norbera:all:emailnotes::", null);
		startActivityForResult(mIntent, 0);
	}

}
