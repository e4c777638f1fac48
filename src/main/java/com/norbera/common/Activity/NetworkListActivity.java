/*
 * Lists entries of the "user" table and adapts its action bar to login state. Signed out, the bar
 * becomes a login button with a localized centre text. Signed in, the bar appears only while
 * filters are active and then shows the filter text. onResume runs the login launcher and
 * registers for user-profile callbacks, which onPause undoes, so sync results reach only a resumed
 * activity; a successful sync redraws the list.
 */
package com.norbera.common.Activity;

import android.os.Bundle;

import com.norbera.common.Adapter.NetworkAdapter;
import com.norbera.common.App;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.DataSources.NetworkDataSource;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.R;
import com.norbera.common.Table.EPTable;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.EPLocal;

import java.util.ArrayList;
import java.util.List;

public class NetworkListActivity extends EPListActivity implements UserProfile.UserProfileHandler {

	@Override
	public void onResume() {
		super.onResume();
		NorbeRaLaunchFactory.LaunchUserProfileLogin(this);
		App.data().getUserProfile().Register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		App.data().getUserProfile().UnRegister(this);
	}

	@Override
	protected String getActivityTitle() {

		// Resolves the title once and caches it in mTitle. It tries the intent extra "title", then
		// the layout title for "Network", then the literal "Network"; an empty string counts as
		// missing at each step.
		if ((mTitle == null) || (mTitle.equals(""))) {

			Bundle bundle = this.getIntent().getExtras();

			if (bundle != null) {
				mTitle = bundle.getString("title");
			}

			if ((mTitle == null) || (mTitle.equals(""))) {
				mTitle = App.getManifest().getLayoutXml()
						.getLayoutTitle("Network");
			}

			if ((mTitle == null) || (mTitle.equals(""))) {
				mTitle = "Network";
			}
		}

		return mTitle;
	}

	@Override
	protected EPTable getTable() {
		return App.data().getTable("user");
	}

	@Override
	protected String getTableName() {
		return "user";
	}

	@Override
	protected NetworkAdapter getExpListAdapter() {
		// Created on first use and reused by every later call; the data source it wraps is cached
		// the same way.
		if (mExpListAdapter == null) {
			mExpListAdapter = new NetworkAdapter(this, getDataSource());
		}
		return (NetworkAdapter) mExpListAdapter;
	}

	@Override
	protected NetworkDataSource getDataSource() {
		if (mDataSource == null) {
			mDataSource = NetworkDataSource.create(this, mUrn, this);
		}
		return (NetworkDataSource) mDataSource;
	}

	@Override
	public List<FilterItem> setupMenuFilters() {
		// setup menu
		ArrayList<FilterItem> menuFilters = new ArrayList<FilterItem>();
		// A single menu entry keyed "myprofile"; the primary filters below add "msg" and "newmsg",
		// both using the messages icon.
		menuFilters.add(new FilterItem("myprofile", EPLocal.getString(294), R.drawable.menu_profile, FilterItem.Type.MENU));
		return menuFilters;
	}

	@Override
	public List<FilterItem> setupPrimaryFilters() {
		// setup primary buttons
		ArrayList<FilterItem> primaryFilters = new ArrayList<FilterItem>();
		primaryFilters.add(new FilterItem("msg", EPLocal.getString(292), R.drawable.menu_messages_sel, FilterItem.Type.PRIMARY));
		primaryFilters.add(new FilterItem("newmsg", EPLocal.getString(293), R.drawable.menu_messages_sel, FilterItem.Type.PRIMARY));
		return primaryFilters;
	}

	@Override
	public List<FilterItem> setupMyFilters() {
		// Returning null means this screen offers no personal filters.
		return null;
	}

	@Override
	protected boolean showQuickSearch() {
		return false;
	}

	@Override
	protected boolean showFullSearch() {
		return true;
	}

	@Override
	protected boolean focusOnSearch() {
		return false;	// don't keep forcing focus after search button clicked
	}

	@Override
	public void onActionBarClick() {
		// Signed out, a tap opens the login web page instead of the base behaviour.
		if (!App.data().getUserProfile().IsLoggedIn()) {
			// this is now a login button

			NorbeRaLaunchFactory.LaunchEPWebActivity(this,
					"urn:norbera:all:webview:link:login_login.html",
					"error_logintoaccess");
		} else {
			super.onActionBarClick();
		}
	}

	@Override
	public boolean isActionBarHidden() {
		// With no action bar there is nothing to show. Otherwise the bar is hidden only when
		// signed in with no active filter; signed in with filters, or signed out, shows it.
		if ((mActionBar == null)) {
			return true;
		}

		// hide if no filters/no selections
		if ((App.data().getUserProfile().IsLoggedIn())
				&& (!getDataSource().filtersActive())) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String getActionBarIcon() {
		// The icon follows the same login split as onActionBarClick.
		if (!App.data().getUserProfile().IsLoggedIn()) {
			return "button_login_xml";
		} else {
			return "delete_x_b_xml";
		}
	}

	@Override
	public String getActionBarTitleText() {
		String ret = "";

		if (App.data().getUserProfile().IsLoggedIn()) {
			// Signed in, the title is a localized label followed by ": "; signed out, it stays
			// empty.
			ret += EPLocal.getString(257) + ": ";
		}

		return ret;
	}

	@Override
	public String getActionBarText() {
		String ret = "";

		if (App.data().getUserProfile().IsLoggedIn()) {

			// Filter text appears only when signed in and a filter is active; otherwise an empty
			// string is returned.
			if (getDataSource().filtersActive()) {
				ret = getDataSource().getCurrentFilterString();
			}
		}

		return ret;
	}

	@Override
	public String getActionBarCenterText() {
		String ret = "";

		if (!App.data().getUserProfile().IsLoggedIn()) {
			ret = EPLocal.getString(136);
		}

		return ret;
	}

	/**
	 * Profile updates and sync failures are ignored; only a successful sync touches the list.
	 */
	@Override
	public void UserProfileUpdate(final UserProfileItem profile) {
		// do nothing
	}

	@Override
	public void UserProfileSyncSuccess() {
		// refresh icons in listview
		getExpListAdapter().notifyDataSetChanged();
	}

	@Override
	public void UserProfileSyncFailure(final int errCode, final String errMsg) {
		// do nothing
	}
}
