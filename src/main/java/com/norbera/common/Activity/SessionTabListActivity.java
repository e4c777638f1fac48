/*
 * Shows agenda sessions in an expandable list, split by a tab bar. The tab bar, the adapter and
 * the list all reach one SessionTabDataSource through getDataSource(), which subclasses override
 * to change the source. A tab click sets the source's current tab and then refreshes through
 * onDataUpdate, which redraws the tabs before the base refresh. The primary filters depend on
 * whether mUrn names an agenda part of the day.
 */
package com.norbera.common.Activity;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.norbera.common.Adapter.EPExpListAdapter;
import com.norbera.common.App;
import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.DataSources.SessionTabDataSource;
import com.norbera.common.R;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.View.AgendaTabBar;

import java.util.ArrayList;
import java.util.List;

public class SessionTabListActivity extends EPListActivity implements AgendaTabBar.AgendaTabBarListener {
	protected AgendaTabBar mTabBar = null;
	
	protected boolean bShown = false;
	public SessionTabListActivity() {
		
	}

	@Override
	protected AgendaTabBar getTabBar() {
		// Built on first use; getDataSource() here calls any subclass override, so the bar follows
		// that subclass's source.
		if (mTabBar == null) {
			mTabBar = new AgendaTabBar(this, getDataSource(), this);
		}
		
		return mTabBar;
	}
	
	@Override
	public void onDataEmpty() {
		
		
		// No dialog during an auto search, only after a search the user ran.
		if(!getDataSource().getAutoSearching()) {
			String title = getDataSource().GetOnEmptyTitle();
			// The source may give no title or message, so each falls back to a localized default.
			if (title == null) {
				title = EPLocal.getString(226);
			}
			String msg = getDataSource().GetOnEmptyMsg();
			if (msg == null) {
				msg = EPLocal.getString(227);
			}
			
			ShowDialog(title, msg, false);
		}
	}
	@Override
	public void onActionBarClick() {
		super.onActionBarClick();
		
		// The base handling runs first, then the data source is set up again.
		getDataSource().init();
	}
	@Override protected String getActivityTitle() { return EPUtility.CaptionOverride("EP_CAPTION_SESSIONS",EPLocal.getString(107)) ; }
	@Override
	protected AgendaTable getTable() {
		// Fetched once and cached; the cast assumes the "agenda" table is an AgendaTable.
		if(mTable == null)
			mTable = App.data().getTable("agenda");
		
		return (AgendaTable) mTable;
	}
	@Override protected String getTableName() { return "agenda";	}
	@Override
	protected EPExpListAdapter getExpListAdapter() {
		if (mExpListAdapter == null) {
			mExpListAdapter = new EPExpListAdapter(this, getDataSource());
		}
		
		return (EPExpListAdapter) mExpListAdapter;
	}

	@Override
	protected synchronized SessionTabDataSource getDataSource() {
		if (mDataSource == null) {
			mDataSource = SessionTabDataSource.create(this, mUrn, this);
		}
		
		return (SessionTabDataSource) mDataSource;
	}
	
	@Override public List<FilterItem> setupMenuFilters() { return null; };

	@Override
	public List<FilterItem> setupPrimaryFilters() {
		ArrayList<FilterItem> primaryFilters = null;
		
		// For a day-part URN the result is null instead of a list.
		if (dayPrefilters() == true)
		{
			primaryFilters = null;
			return primaryFilters;
		}
		else {
			primaryFilters = new ArrayList<FilterItem>();
			
			// Outside a day part there are two primary filters, "now" and "future".
			primaryFilters.add(new FilterItem("now", EPLocal.getString(81), R.drawable.menu_schedule_sel, FilterItem.Type.PRIMARY));
			primaryFilters.add(new FilterItem("future", EPLocal.getString(539), R.drawable.menu_schedule_sel, FilterItem.Type.PRIMARY));
		}
	
		
		return primaryFilters;
	}
	
	@Override
	public List<FilterItem> setupMyFilters() {
		ArrayList<FilterItem> myFilters = new ArrayList<FilterItem>();

		myFilters.add(new FilterItem("like", EPLocal.getString(310), R.drawable.menu_star_sel, FilterItem.Type.PRIMARY));
		myFilters.add(new FilterItem("note", EPLocal.getString(145), R.drawable.menu_note_sel, FilterItem.Type.PRIMARY));
		myFilters.add(new FilterItem("schedule", EPLocal.getString(311), R.drawable.menu_schedule_sel, FilterItem.Type.PRIMARY));

		// The credit filter is added only when the define is the exact string "true"; its label is
		// a localized word, a space, then the caption define.
		if (App.data().getDefine("EP_CREDIT_TRACKING_ENABLED").equals("true")) {
			String cmeStr = EPLocal.getString(312) + " ";
			cmeStr += App.data().getDefine("EP_CREDIT_TRACKING_CAPTION");
			myFilters.add(new FilterItem("credit", cmeStr, R.drawable.menu_credits_sel, FilterItem.Type.PRIMARY));
		}

		return myFilters;
	}
	/**
	 * True only if mUrn is not empty, parses, has activity "agenda" and has type "morning",
	 * "afternoon" or "evening"; a type of "night" or a parse failure gives false.
	 */
	protected boolean dayPrefilters() {
		boolean bret = false;
		
		if (mUrn != null && mUrn.length() != 0) {
			ArrayList<String> valueList = new ArrayList<String>();
			// One-element arrays act as out parameters for the parser.
			String activityStr[] = new String[1];
			String typeStr[] = new String[1];
			
			if (EPUtility.ParseURNForTypeAndActivity(mUrn, activityStr, typeStr, valueList) &&
					activityStr[0].equals("agenda") && 
					(typeStr[0].equals("morning") ||
					 typeStr[0].equals("afternoon") || 
					 typeStr[0].equals("evening"))) {
				bret = true;
			}
		}
		
		return bret;
	}
	@Override
	public void onTabClick(int tabIndex) {
		hideAutocomplete();
		
		int currTab = ((SessionTabDataSource) getDataSource()).getCurrentTab();
		
		// Clicking the tab that is already current does nothing, so there is no refresh and no
		// scroll.
		if (currTab != tabIndex) {
			((SessionTabDataSource) getDataSource()).setCurrentTab(tabIndex);
			onDataUpdate();
			// After the tab's data loads, the list jumps back to its first row below the header.
			mExpListView.setSelectionAfterHeaderView();
		}
	}
	@Override
	protected void hideAutocomplete() {
		if (mAutoCompleteView != null) {
			mAutoCompleteView.setVisibility(View.GONE);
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
	@Override 
	public void onDataUpdate() {
		// Tabs are updated before the base refresh, so both come from the same source state.
		if (getTabBar() != null) {
			getTabBar().updateTabs();
		}
		super.onDataUpdate();
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bHandled = false;

        // Back closes the right-hand drawer first when it is open.
        if (keyCode == KeyEvent.KEYCODE_BACK && mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
        {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            bHandled = true;
        }
        else
        {
        	// Any other key, or Back with the drawer closed, goes to the base handling.
        	bHandled = super.onKeyDown(keyCode, event);
        }
        return bHandled;
    }
}
