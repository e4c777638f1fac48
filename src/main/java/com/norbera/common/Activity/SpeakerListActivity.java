/*
 * Lists speakers from the "speakers" table through a lazily built SpeakerDataSource and
 * SpeakerAdapter. The title is cached after trying the intent's "title" extra, then the layout
 * title, then a caption override. A full-size overlay is shown and the login web page is opened
 * only when canDisplay() is false. The displayedLogin and loggingIn flags make the page open once
 * per visit. The branches for the "members" table apply only when getTableName() returns that
 * name.
 */
package com.norbera.common.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norbera.common.Adapter.SpeakerAdapter;
import com.norbera.common.App;
import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.DataSources.SpeakerDataSource;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.R;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.List;

public class SpeakerListActivity extends EPListActivity {
	protected FrameLayout disabledView;
	/**
	 * Set once the login page has opened, so later resumes in the same visit don't open it again.
	 */
	protected boolean displayedLogin = false;
	/**
	 * True while the pause comes from opening the login page.
	 */
	protected boolean loggingIn = false;
	
	public SpeakerListActivity() {
		
	}

	@Override
	public synchronized SpeakerAdapter getExpListAdapter() {
		if (mExpListAdapter == null) {
			mExpListAdapter = new SpeakerAdapter(this, getDataSource());
		}
		
		return (SpeakerAdapter) mExpListAdapter;
	}
	
	@Override
	public synchronized SpeakerDataSource getDataSource() {
		if (mDataSource == null) {
			mDataSource = SpeakerDataSource.create(this, mUrn, this);
		}
		
		return (SpeakerDataSource) mDataSource;
	}
	
	
	@Override protected synchronized String getActivityTitle() { 
		// A cached title is reused; null or empty starts the fallback chain again.
		if (mTitle == null || mTitle.equals("")) {
			Bundle extras = getIntent().getExtras();
	        if (extras != null) {
	        	mTitle = extras.getString("title");
	        }
	        
	        if (mTitle == null || mTitle.equals("")) {
	        	mTitle = App.getManifest().getLayoutXml().getLayoutTitle("Speakers");
	        }

			if (mTitle == null || mTitle.equals("")) {
				mTitle = EPUtility.CaptionOverride("EP_CAPTION_SPEAKER", EPLocal.getString(115));
			}
		}
		
		return mTitle;
	}

	@Override 
	public String getTableName() {
		return "speakers";
	}
	
	@Override
	public void onPause() {
		// A pause caused by opening login keeps displayedLogin, so coming back without logging in
		// doesn't open login again; any other pause clears it, so the next resume can ask again.
		if (!loggingIn) {
			displayedLogin = false;
		}
		loggingIn = false;
		super.onPause();
	}

	@Override
	public void onResume() {	
		// The overlay is shown or hidden on each resume, since the login state may have changed
		// while away.
		setDisabledVisibility();
		
		if (!canDisplay() && !displayedLogin) {
			displayedLogin = true;
			loggingIn = true;
			NorbeRaLaunchFactory.LaunchEPWebActivity(this, 
	        		"urn:norbera:all:webview:link:login_login.html",
	        		"error_logintoaccess");
		}
		
		super.onResume();
	}
	
	protected void setDisabledVisibility() {
		// The overlay exists only after getAdditionalViews() has run.
		if (disabledView != null) {
			if ( canDisplay() ) {
				disabledView.setVisibility(View.INVISIBLE);
			} else {
				disabledView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the overlay text carries the "login" tag; all other clicks go to the base handler.
		if ( v.getTag() != null && v.getTag().equals("login")) {
			loggingIn = true;
			NorbeRaLaunchFactory.LaunchEPWebActivity(this, 
	        		"urn:norbera:all:webview:link:login_login.html",
	        		"error_logintoaccess");
		} else {
			super.onClick(v);
		}
	}
	
	@Override
	protected View getAdditionalViews() {
		// A centered, clickable text of two localized strings separated by a blank line; its
		// "login" tag routes taps to onClick above.
		TextView tv = new TextView(getBaseContext());
		tv.setGravity(Gravity.CENTER);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		tv.setPadding(EPUtility.DP(40), 0, EPUtility.DP(40), 0);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		tv.setBackgroundColor(Color.parseColor("#FFEEEEEE"));
		tv.setTextColor(Color.DKGRAY);
		tv.setTag("login");
		tv.setClickable(true);
		tv.setOnClickListener(this);
		
		String text = EPLocal.getString(513);
		text += "\n\n";
		text += EPLocal.getString(525);
		tv.setText(text);
		
		disabledView = new FrameLayout(getBaseContext());
		disabledView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// The 50 dp top inset leaves room above the overlay's message.
		disabledView.setPadding(0, EPUtility.DP(50), 0, 0);
		disabledView.addView(tv);
		
		// Visibility is set at once, so the overlay starts hidden when canDisplay() is true.
		setDisabledVisibility();
		
		return disabledView;
		
	}
	
	@Override
	public boolean isActionBarHidden() {
		// Keep the bar visible for the attendee network so the login prompt can show.
		if (super.isActionBarHidden() &&
				getTableName().equals("members") &&
				App.data().getDefine("ATTENDEES_AS_NETWORK").equals("true") &&
				!App.data().getUserProfile().IsLoggedIn()) {
			// Here the bar is forced visible even though the base would hide it.
			return false;
		}
		return super.isActionBarHidden();
	}

	@Override
	public String getActionBarCenterText() {
		// An empty center text while filters are active.
		if (getDataSource().filtersActive()) {
			return "";
		} else if (getTableName().equals("members") && 
				App.data().getDefine("ATTENDEES_AS_NETWORK").equals("true") &&
				!App.data().getUserProfile().IsLoggedIn()) {
			return EPLocal.getString(136);
		} 
		else {
			return "";
		}
	}

	@Override
	public void onActionBarClick() {
		// Hides the bar and clears the filters; the search and the refresh run again only when a
		// search is in progress.
		if (getDataSource().filtersActive()) {
			mActionBar.SetHidden(true);
			getDataSource().clearAllFilters();
			if (getDataSource().getSearching()) {
				mSearchBar.Search();
				onDataUpdate();
			}
		} else if (getTableName().equals("members") && 
				App.data().getDefine("ATTENDEES_AS_NETWORK").equals("true")) {
			NorbeRaLaunchFactory.LaunchEPWebActivity(this, 
	        		"urn:norbera:all:webview:link:login_login.html",
	        		"error_logintoaccess");
		}
	}	
	
	@Override 
	protected boolean showQuickSearch() {
		return false;
	}
	@Override 
	protected boolean showFullSearch() {
		return true;
	}
	@Override protected boolean focusOnSearch() { return false; }
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Source cleanup runs after the base teardown.
		getDataSource().cleanup();
	}
	
	@Override protected boolean allowCollapsibleGroups() { return false; }
	@Override
	protected View getEmptyView() { return null; };
	
	protected boolean canDisplay() {		
		return true;
	}
	
	@Override
	public void onDataEmpty() {
		// A dialog appears only after a search the user ran.
		if (!getDataSource().getAutoSearching()) {
			ShowDialog(EPLocal.getString(235), EPLocal.getString(236), false);
		}
	}
	
	@Override public List<FilterItem> setupMenuFilters() { return null; };
	
	@Override
	public List<FilterItem> setupPrimaryFilters() {
		return null;
	}

	@Override
	public List<FilterItem> setupMyFilters() {
		// Only the "like" and "note" filters, with no schedule or credit filter.
		ArrayList<FilterItem> myFilters = new ArrayList<FilterItem>();

		myFilters.add(new FilterItem("like", EPLocal.getString(310), R.drawable.menu_star_sel, FilterItem.Type.PRIMARY));
		myFilters.add(new FilterItem("note", EPLocal.getString(145), R.drawable.menu_note_sel, FilterItem.Type.PRIMARY));

		return myFilters;
	}
}
