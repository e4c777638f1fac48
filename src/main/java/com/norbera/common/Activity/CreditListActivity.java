/*
 * Lists credits in an expandable list, using a CreditAdapter over a lazily created
 * CreditDataSource whose first table backs the screen. Filters are switched off and the filter
 * drawer is kept locked shut. The action bar works as a login prompt: it is hidden once the user
 * is logged in, and a click while logged out opens the login web page.
 */
package com.norbera.common.Activity;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import com.norbera.common.Adapter.CreditAdapter;
import com.norbera.common.App;
import com.norbera.common.DataSources.CreditDataSource;
import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.Table.EPTable;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

import java.util.List;

public class CreditListActivity extends EPListActivity
{

	protected String getActivityTitle()
    {
        // Uses the intent's "title" extra if present and non-empty, otherwise the
        // EP_CREDIT_TRACKING_CAPTION override with "Credits" as its default.
        if (mTitle == null || mTitle.equals(""))
		{
			Bundle extras = getIntent().getExtras();
			if (extras != null) mTitle = extras.getString("title");

			if (mTitle == null || mTitle.equals("")) mTitle = EPUtility.CaptionOverride("EP_CREDIT_TRACKING_CAPTION", "Credits");
		}

		return mTitle;
	}

    protected EPTable getTable() {
        // Index 0 selects the data source's first table, and getTableName uses the same index.
        return getDataSource().getTable(0);
    }

    protected String getTableName() {
        return getDataSource().getTableName(0);
    }

	protected synchronized CreditAdapter getExpListAdapter()
	{
		// The adapter and the data source are created on first use under the same monitor, so the
		// nested getDataSource call re-enters the lock.
		if (mExpListAdapter == null) mExpListAdapter = new CreditAdapter(this, getDataSource());
		return (CreditAdapter)mExpListAdapter;
	}

	protected synchronized CreditDataSource getDataSource()
	{
		if (mDataSource == null) mDataSource = CreditDataSource.create(this, mUrn, this);
		return (CreditDataSource)mDataSource;
	}

	@Override
	public List<FilterItem> setupMenuFilters() {
		return null;
	}

	public List<FilterItem> setupPrimaryFilters()
	{
		return null;
	}

	public List<FilterItem> setupMyFilters()
	{
		return null;
	}

    //***************************
	// Action Bar
	//***************************
	@Override
	public boolean isActionBarHidden() {
		// Stays visible until mActionBar exists.
		if (mActionBar == null) return false;
		else {
			// Hide the Action bar if the user is logged in
			UserProfile up = App.data().getUserProfile();
			return up.IsLoggedIn();
		}
	}

	@Override
	public int getActionBarHeight()
	{
		return 50;
	}

	@Override
	public String getActionBarIcon() {
		return "button_login_xml";
	}

	@Override
	public String getActionBarTitleText() {
		return "";
	}

	@Override
	public String getActionBarText() {
		return "";
	}

	@Override
	public String getActionBarCenterText() {
		return EPLocal.getString(136);
	}

	@Override
	public void onActionBarClick() {
		UserProfile up = App.data().getUserProfile();
		// A logged-in user's click does nothing.
		if (!up.IsLoggedIn()) {
			NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "error_logintoaccess");
		}
	}


	/**
	 * Closes the drawer and then locks it closed, so it cannot be swiped open.
	 */
	protected void updateFilterButton() {
		closeFilterDrawer();
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}
};
