/*
 * Shows the attendee list by reusing the speaker list screen, swapping in the "members" table and
 * an AttendeeDataSource. canDisplay gates access through app defines and login state. The action
 * bar has two modes: while the data source reports active filters it uses the parent's title and
 * click handling. Otherwise it shows a centred caption and, when attendees act as a network, opens
 * the login web page on click.
 */
package com.norbera.common.Activity;

import android.os.Bundle;

import com.norbera.common.App;
import com.norbera.common.DataSources.AttendeeDataSource;
import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.R;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.List;

public class AttendeeListActivity extends SpeakerListActivity
{
	public String getTableName()
	{
		return "members";
	}

	protected boolean canDisplay()
	{
		// Shown when blocking is off, profiles are disabled, or the user is logged in; for
		// example, block "true", profiles "true" and logged out gives false.
		return App.data().getDefine("EP_BLOCK_ATTENDEES").equals("false")
				 || !App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true")
				 || App.data().getUserProfile().IsLoggedIn();

	}

	public AttendeeDataSource getDataSource()
	{
		// Created once and cached in mDataSource, so the cast holds for the object built here.
		if (mDataSource == null) mDataSource = AttendeeDataSource.create(this, mUrn, this);
		return (AttendeeDataSource)mDataSource;
	}

	protected String getActivityTitle()
	{
		// An empty title counts as missing. The fallback order is the intent's "title" extra, then
		// the layout title for "Attendees", then the caption override. The result is cached in
		// mTitle for later calls.
		if (mTitle == null || mTitle.equals(""))
		{
			Bundle extras = getIntent().getExtras();
			if (extras != null) mTitle = extras.getString("title");

			if (mTitle == null || mTitle.equals("")) mTitle = App.getManifest().getLayoutXml().getLayoutTitle("Attendees");
			if (mTitle == null || mTitle.equals("")) mTitle = EPUtility.CaptionOverride("EP_CAPTION_MEMBER", EPLocal.getString(60));
		}

		return mTitle;
	}

    //***************************
	//FILTERS
	//***************************

	public List<FilterItem> setupMenuFilters()
    {
        // Only network mode gets a menu, with one "myprofile" item; otherwise it returns null
        // rather than an empty list.
        if (App.data().getDefine("ATTENDEES_AS_NETWORK").equals("true")) {
            List<FilterItem> filters = new ArrayList<>();

            FilterItem filterItem = new FilterItem("myprofile", EPLocal.getString(294), R.drawable.menu_profile, FilterItem.Type.MENU);
            filters.add(filterItem);

            return filters;
        }
		return null;
	}

    @Override
    public boolean isActionBarHidden() {
        // Active filters always keep the bar visible; in network mode it hides only once logged
        // in, and otherwise it stays hidden.
        if (getDataSource().filtersActive()) {
            return false;
        }

        if (App.data().getDefine("ATTENDEES_AS_NETWORK").equals("true")) {
            // Hide the Action bar if the user is logged in
            return App.data().getUserProfile().IsLoggedIn();
        }

        return true;
    }

    @Override
    public String getActionBarTitleText() {
        return getDataSource().filtersActive() ? super.getActionBarTitleText() : "";
    }

    @Override
    public String getActionBarCenterText() {
        return getDataSource().filtersActive() ? "" : EPLocal.getString(136);
    }

    @Override
    public void onActionBarClick() {
        if (getDataSource().filtersActive()) {
            super.onActionBarClick();
        } else if (App.data().getDefine("ATTENDEES_AS_NETWORK").equals("true")) {
            // After launching login, the bar is refreshed so its visibility follows the login
            // state.
            NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "error_logintoaccess");
            mActionBar.UpdateActionBar();
        }
    }
};
