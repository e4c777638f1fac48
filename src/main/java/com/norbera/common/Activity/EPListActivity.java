/*
 * An abstract list screen built on the filter drawer activity. onCreate inflates the list layout
 * and swaps its placeholders for a title header, a tab bar or separator, a prefilter bar, an
 * action bar and an optional search bar, then gives the expandable list the subclass's adapter.
 * Search, filter and action-bar callbacks change the searching or filter state of the data source
 * from getDataSource(), then call updateList or onDataUpdate to refresh the bars, the filter
 * button and the adapter. onResume registers with EventBus and reapplies any saved scroll
 * position, and onPause unregisters. Subclasses supply the title, adapter and table name, and can
 * turn on search, autocomplete, an empty view and extra views through overridable hooks.
 */
package com.norbera.common.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.norbera.common.Adapter.EPExpListAdapter;
import com.norbera.common.App;
import com.norbera.common.Data.UserData;
import com.norbera.common.DataSources.EPFilterDataSource;
import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.Defines.DefinesActionBarView;
import com.norbera.common.Defines.DefinesPrefilterBarView;
import com.norbera.common.Defines.DefinesSearchBarView;
import com.norbera.common.Defines.DefinesSeparatorView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.R;
import com.norbera.common.SearchManager;
import com.norbera.common.Table.EPTable;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.View.AutoCompleteView;
import com.norbera.common.View.EPExpListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class EPListActivity extends EPFilterDrawerActivity implements DefinesActionBarView.DefinesActionBarViewHandler, DefinesSearchBarView.DefinesSearchBarViewHandler, DefinesSearchBarView.EnhancedSearchHandler, DefinesPrefilterBarView.DefinesPrefilterBarViewHandler {
    //key pairs for saveInstanceState
    private static final String LIST_STATE_KEY = "listState" ;
    private static final String LIST_POSITION_KEY = "listPosition" ;
    private static final String ITEM_POSITION_KEY = "itemPosition" ;
    protected DefinesActionBarView mActionBar;
    /**
     * Lets ShowDialog show only one dialog at a time; it is cleared only by that dialog's OK
     * button.
     */
    protected boolean bDialogShown = false;
    protected EPTable mTable;
    protected EPFilterDataSource mDataSource;
    protected DefinesSearchBarView mSearchBar = null;
    protected DefinesTitleButtonHeaderView mTitleButtonHeaderView;
    protected AutoCompleteView mAutoCompleteView;
    protected RelativeLayout mRelativeLayout;
    /**
     * Caches only a true result of useAutoComplete, so a false result is checked again on every
     * call.
     */
    protected boolean bUseAutocomplete = false;
    protected EPExpListView mExpListView;
    protected EPExpListAdapter mExpListAdapter;
    /**
     * Cleared and refilled by retrieveWhereInList; enhancedSearchGetWhereInList hands it out only
     * when it is non-empty.
     */
    protected ArrayList<String> mWhereInList = new ArrayList<String>();
    /**
     * Scroll state set by onSaveInstanceState or onRestoreInstanceState and reapplied in onResume;
     * storeItemPosition is the pixel top of the first visible child, used as the y offset for
     * setSelectionFromTop.
     */
    protected Parcelable storeListState = null ;
    protected int storeListPosition = 0 ;
    protected int storeItemPosition = 0 ;
    protected DefinesPrefilterBarView mPrefilterBar;
    /**
     * Hook for subclasses; a null result makes onCreate put a separator view in the tab bar
     * placeholder.
     */
    protected View getTabBar(){
        return null;
    }

    /**
     * Loads the table by getTableName on first use and caches it; a null lookup is not cached, so
     * the next call tries again.
     */
    protected synchronized EPTable getTable() {
        if (mTable == null) {
            mTable = App.data().getTable(getTableName());
        }
        return mTable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // content_list is inflated into R.id.content before the list_view lookup further down,
        // which depends on it.
        ViewGroup contentView = (ViewGroup) findViewById(R.id.content);
        LayoutInflater.from(this).inflate(R.layout.content_list, contentView);

        mTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
        if (!mTitle.isEmpty()) {
            mTitleButtonHeaderView.SetTitle(mTitle);
        } else {
            mTitleButtonHeaderView.SetTitle(getActivityTitle());
        }
        // Needs mTitleButtonHeaderView, so it must come after the header is created above.
        updateFilterButton();
        EPUtility.replaceView(this, R.id.placeholder_tool_bar, mTitleButtonHeaderView.BuildView(this));
        View tabBar = getTabBar();
        if (tabBar != null) {
            EPUtility.replaceView(this, R.id.placeholder_tab_bar, tabBar);
        } else {
            DefinesSeparatorView dsv = new DefinesSeparatorView();
            EPUtility.replaceView(this, R.id.placeholder_tab_bar, dsv.BuildView(this));
        }
        mPrefilterBar = new DefinesPrefilterBarView(this);
        EPUtility.replaceView(this, R.id.placeholder_prefilter_bar, mPrefilterBar.BuildView(this));
        mActionBar = new DefinesActionBarView(this);
        EPUtility.replaceView(this, R.id.placeholder_action_bar, mActionBar.BuildView(this));

        // The search bar exists only when a subclass turns on quick or full search; otherwise
        // mSearchBar stays null and each later use checks for that.
        if (showQuickSearch() || showFullSearch()) {
            mSearchBar = new DefinesSearchBarView(this, false);
            mSearchBar.SetFocus(focusOnSearch());
            // this should maybe be passed in
            mSearchBar.SetBackgroundColor(App.data().defines().BANNER_COLOR);
            mSearchBar.SetForegroundColor(Color.BLACK);
            mSearchBar.SetClearButton(true);
            mSearchBar.SetStatusBarHeight(EPUtility.getStatusBarHeight(this, isRoot()));
            EPUtility.replaceView(this, R.id.placeholder_search_bar, mSearchBar.BuildView(this));
        } else {
            findViewById(R.id.placeholder_search_bar).setVisibility(View.GONE); // no search bar: the list gets its room
        }

        mExpListView = (EPExpListView)findViewById(R.id.list_view) ;
        EPExpListAdapter listAdapter = getExpListAdapter();
        mExpListView.setEPAdapter(listAdapter);

        // The subclass's empty view replaces the empty_view placeholder and is registered so the
        // list can show it when it has no rows.
        View emptyView = getEmptyView();
        if (emptyView != null) {
            EPUtility.replaceView(this, R.id.empty_view, emptyView);
            mExpListView.setEmptyView(emptyView);
        }

        if (!allowCollapsibleGroups()) {
            mExpListView.noCollapse() ;
        }

        mRelativeLayout = (RelativeLayout) findViewById(R.id.content);
        // The search manager gets the search bar as its single handler, and the bar gets the
        // manager, the table name and this activity as enhanced search handler, so the search
        // callbacks below come back here.
        if (mSearchBar != null) {
            ArrayList<SearchManager.SearchManagerHandler> searchHandlers = new ArrayList<SearchManager.SearchManagerHandler>();
            searchHandlers.add(mSearchBar);
            SearchManager sm = new SearchManager(searchHandlers);
            mSearchBar.SetSearchManager(sm);
            mSearchBar.SetTableName(getTableName());
            mSearchBar.SetEnhancedSearchHander(this);
            // The autocomplete view starts hidden inside the content layout; hideAutocomplete
            // hides it again.
            if (useAutoComplete()) {
                mAutoCompleteView = new AutoCompleteView(this);
                mAutoCompleteView.SetHandler(mSearchBar);
                mRelativeLayout.addView(mAutoCompleteView);
                mAutoCompleteView.setVisibility(View.GONE);
                mSearchBar.SetUseAutocomplete(this, true);
                mSearchBar.SetAutoCompleteView(mAutoCompleteView);
            }
        }

        View additionalViews = getAdditionalViews();
        if (additionalViews != null) {
            mRelativeLayout.addView(additionalViews);
        }
    }

    /**
     * Called from each onStart; a data source with a curated list hides the search bar.
     */
    protected void setSearchBar() {
        // don't use search bar if there is a curatedList_Secondary filter being used
        if (mSearchBar != null && getDataSource().hasCuratedList()) {
            mSearchBar.hide();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        setSearchBar();
    }

    protected boolean buildIdListOnResume(){
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // EventBus rejects registering the same subscriber twice, so registration is checked first
        // because onResume runs many times.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // When a subclass returns false, the data source's onResume is skipped, but the list is
        // still refreshed.
        if (buildIdListOnResume()) {
            getDataSource().onResume();
        }
        updateList();
        updateFilterButton();

        // Runs after updateList so the adapter is refreshed before scrolling. The stored state is
        // never cleared, so each resume reapplies the last saved position.
        if (storeListState != null && mExpListView != null) {
            mExpListView.onRestoreInstanceState(storeListState) ;
            mExpListView.setSelectionFromTop(storeListPosition, storeItemPosition) ;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        getDataSource().onPause();

        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The drawer's clear, back and done buttons go to the data source. The "results:filter"
        // tag matches the header button set in updateFilterButton. Any other view goes to the
        // superclass.
        if (v.getId() == R.id.filter_clear) {
            getDataSource().onFilterClearClick();
        } else if (v.getId() == R.id.filter_back) {
            getDataSource().onFilterBackClick();
        } else if (v.getId() == R.id.filter_done) {
            getDataSource().onFilterDoneClick();
        } else if (v.getTag() != null && v.getTag().equals("results:filter")) {
            toggleDrawerState();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Closing the right drawer also clears the selected secondary filter; opening it leaves the
     * filter alone.
     */
    private void toggleDrawerState() {
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            getDataSource().setSelectedSecondaryFilter(null);
        } else {
            mDrawerLayout.openDrawer(Gravity.RIGHT);
        }
    }

    /**
     * Refreshes the action bar, runs the same refresh as a data-source update, then expands every
     * group.
     */
    public void updateList() {
        if (mActionBar != null)
            mActionBar.UpdateActionBar();
        onDataUpdate();
        expandAll();
    }

    // not all data expects to be expanded
    protected void expandAll(){
        // Expands each group that is not already open, using the adapter's group count; with 3
        // groups it checks indices 0, 1 and 2.
        if (mExpListView != null) {
            int num = getExpListAdapter().getGroupCount();
            for (int idx = 0; idx < num; idx++) {
                if (!mExpListView.isGroupExpanded(idx)) {
                    mExpListView.expandGroup(idx);
                }
            }
        }
    }

    abstract protected String getActivityTitle() ;
    abstract protected EPExpListAdapter getExpListAdapter() ;
    abstract protected String getTableName();

    /**
     * Only an active primary filter with id "like" or "note" fills mWhereInList, from the user
     * profile ordered by ts, and returns true; tsList is filled by the same call but not used
     * afterward. In all other cases it returns false with the list empty.
     */
    protected boolean retrieveWhereInList() {
        mWhereInList.clear();
        FilterItem filterItem = getDataSource().getActivePrimaryFilter();
        if (filterItem != null) {
            UserProfile up = App.data().getUserProfile();
            ArrayList<String> tsList = new ArrayList<String>();
            String searchTerm = filterItem.mId;
            List<String> validSearchTerms = Arrays.asList("like", "note");
            if (validSearchTerms.contains(searchTerm)) {
                up.GetDistinctFieldArrayFromTypeOrderedByTs(getTableName(), searchTerm, mWhereInList, tsList);
                return true;
            }
        }
        return false;
    }

    protected boolean allowCollapsibleGroups() {return true;}

    protected View getEmptyView(){ return null; }

    /**
     * The prefilter bar handler methods below read their visibility, text and color straight from
     * the data source.
     */
    @Override
    public boolean isPrefilterBarHidden() {
        return getDataSource().preFiltersHidden();
    }

    @Override
    public String getPrefilterBarText() {
        return getDataSource().getPreFilterString();
    }

    @Override
    public String getPrefilterBarColor() {
        return getDataSource().getPreFilterColor();
    }

    @Override
    public void onActionBarClick() {
            hideAutocomplete();

            // All filters are cleared first. If a search is running, it is run again so the
            // results drop the filters, and the list is refreshed; then the soft keyboard is
            // hidden.
            getDataSource().clearAllFilters();
            if (getDataSource().getSearching()) {
                if (mSearchBar != null) {
                    mSearchBar.Search();
                }
                onDataUpdate();
            }
            if (mSearchBar != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchBar.GetView().getWindowToken(), 0);
            }
    }

    /**
     * The action bar is hidden whenever no filter is active.
     */
    @Override
    public boolean isActionBarHidden() {
        return !(getDataSource().filtersActive());
    }

    @Override
    public int getActionBarHeight() {
        return 50;
    }

    /**
     * The icon name depends on whether any filter is active.
     */
    @Override
    public String getActionBarIcon() {
        return getDataSource().filtersActive() ? "delete_x_b_xml" : "button_login_xml";
    }

    @Override
    public String getActionBarTitleText() {
        String msg = EPLocal.getString(257);
        return msg + ": ";
    }

    /**
     * Joins the current filters with ", ", so ["A","B","C"] gives "A, B, C" and an empty list
     * gives "".
     */
    @Override
    public String getActionBarText() {
        String str = "";
        ArrayList<String> tmp = getDataSource().getCurrentFilters();
        for (int idx = 0; idx < tmp.size(); idx++) {
            if (idx == 0) {
                str += tmp.get(idx);
            } else {
                str += ", " + tmp.get(idx);
            }
        }
        return str;
    }

    @Override
    public String getActionBarCenterText() {
        return "";
    }

    ///////////////////////////////////
    // SearchBar
    //////////////////////////////////

    protected boolean showQuickSearch() { return false; }
    protected boolean showFullSearch() {return false; }
    protected boolean focusOnSearch() {return false;}

    /**
     * "cancel" ends the search, rebuilds the id list with an empty term and refreshes. "ok" runs
     * the bar's search. Other names do nothing, and the method always returns 0.
     */
    @Override
    public int onSearchBarButtonClick(String buttonName, String searchTerm) {
        if (buttonName.equals("cancel")) {
            getDataSource().setSearching(false, "");
            getDataSource().buildIdList("");
            updateList();
        } else if (buttonName.equals("ok")) {
            mSearchBar.Search();
        }
        return 0;
    }

    /**
     * Clearing the text ends the search and refreshes, but unlike "cancel" it does not rebuild the
     * id list.
     */
    @Override
        public int onSearchBarButtonKeyInput(String searchTerm) {
        if (searchTerm.length() == 0) {
            getDataSource().setSearching(false, "");
            updateList();
        }

        return 0;
    }
    /**
     * Only quick search clears the table's where-in list; the getTable null check also covers a
     * failed table lookup.
     */
    @Override
    public void onSearchBarSelect(String searchTerm) {
        // clear a where in list if we are doing a like search
        if (showQuickSearch() && getTable() != null) {
            getTable().clearWhereIn();
        }
    }
    protected void hideAutocomplete() {
        if (mAutoCompleteView != null) {
            mAutoCompleteView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true at once if cached. With full search off it returns false. Otherwise it asks
     * whether the table has a data index, using "agenda" when the table name is empty.
     */
    protected boolean useAutoComplete() {
        if (bUseAutocomplete) {
            return true;
        }

        if (!showFullSearch()) {
            return false;
        }

        String tableName = getTableName();
        if (tableName.length() == 0) {
            // agenda is the default table
            tableName = "agenda";
        }
        EPTable table = App.data().getTable(tableName);
        bUseAutocomplete = table.DataIndexExists();

        return bUseAutocomplete;
    }

    /**
     * Returns null instead of an empty list when no "like" or "note" filter produced ids.
     */
    @Override
    public ArrayList<String> enhancedSearchGetWhereInList() {
        retrieveWhereInList();
        if (mWhereInList != null && mWhereInList.size() > 0) {
            return mWhereInList;
        }
        return null;
    }

    /**
     * An empty query leaves the searching flag as it was, but the id list is still rebuilt with
     * that query.
     */
    @Override
    public void autoSearchResults(String searchQuery) {
        getDataSource().setAutoSearching(true);
        if (!searchQuery.isEmpty()) {
            getDataSource().setSearching(true, searchQuery);
        }
        getDataSource().buildIdList(searchQuery);
        updateList();
    }

    /**
     * Stores the results and marks the search as not automatic; zero results show a dismiss-only
     * alert, and the list is refreshed either way.
     */
    @Override
    public void searchResults(ArrayList<String> results) {
        getDataSource().setAutoSearching(false);
        getDataSource().setSearchResults(results);
        if (results.size() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
            String msg = EPLocal.getString(78);
            builder.setMessage(msg)
                    .setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
        updateList();
    }

    /**
     * Runs a full text search: sets the searching flag with the query, rebuilds the id list, then
     * refreshes.
     */
    @Override
    public void searchResults(String searchQuery) {
        getDataSource().setAutoSearching(false);

        getDataSource().setSearching(true, searchQuery);
        getDataSource().buildIdList(searchQuery);
        updateList();
    }

    protected View getAdditionalViews(){ return null;}

    /**
     * Only stores the values here; onResume applies them once the list has been refreshed.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        storeListState = savedInstanceState.getParcelable(LIST_STATE_KEY) ;
        storeListPosition = savedInstanceState.getInt(LIST_POSITION_KEY) ;
        storeItemPosition = savedInstanceState.getInt(ITEM_POSITION_KEY) ;
    }

    /**
     * Saves the list state, the first visible position and the first child's top offset; with no
     * children the offset falls back to 0.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState) ;
        if (mExpListView != null) {
            storeListState = mExpListView.onSaveInstanceState();
            outState.putParcelable(LIST_STATE_KEY, storeListState);

            storeListPosition = mExpListView.getFirstVisiblePosition();
            outState.putInt(LIST_POSITION_KEY, storeListPosition);

            View itemView = mExpListView.getChildAt(0);
            storeItemPosition = (itemView == null) ? 0 : itemView.getTop();
            outState.putInt(ITEM_POSITION_KEY, storeItemPosition);
        }
    }

    //////////////////////////
    // EPFilterDrawerInterface
    //////////////////////////
    protected void updateFilterButton() {
        mTitleButtonHeaderView.SetButtonTxt("results:filter", EPLocal.getString(321),
                DefinesTitleButtonHeaderView.BUTTON_RIGHT_1, getDataSource().filtersActive());
    }


    @Override
    public void onDataEmpty() {

    }

    /**
     * Callback from the data source.
     */
    @Override
    @CallSuper
    public void onDataUpdate() {

        FilterItem secondaryFilter = getDataSource().getSelectedSecondaryFilter();
        if (secondaryFilter != null) {
            mFilterTitleTv.setText(secondaryFilter.mTitle);
            mFilterTitleTv.setVisibility(View.VISIBLE);
        } else {
            mFilterTitleTv.setText("");
            mFilterTitleTv.setVisibility(View.GONE);
        }

        if (mFilterListAdapter != null) {
            mFilterListAdapter.notifyDataSetChanged();
        }
        mExpListAdapter.notifyDataSetChanged();

        updateFilterButton();
        if (mActionBar != null)
            mActionBar.UpdateActionBar();
    }

    /**
     * Handles only "myprofile". If the user's record is found and the name is blank, a message is
     * shown and nothing is launched. Otherwise a non-empty id opens the profile, and with no id a
     * logged-out user gets the login page; a logged-in user with no id gets nothing.
     */
    @Override
    @CallSuper
    public void onFilterMenuClick(String id) {
        if (id.equals("myprofile")) {

            UserProfile up = App.data().getUserProfile();
            String myId = up.GetMyId();
            String message = "";
            boolean bShowMessage = false;
            UserData userData = new UserData();
            if (up.GetUserDataFromId(myId, userData)) {
                String myName = userData.GetName();
                if (myName.trim().equals("")) {
                    message = EPLocal.getString(283);
                    bShowMessage = true;
                }
            }
            if (bShowMessage) {
                AlertDialog alertDialog = new AlertDialog.Builder(this, App.data().GetDialogTheme()).create();
                alertDialog.setTitle(EPLocal.getString(41));
                alertDialog.setMessage(message);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, EPLocal.getString(82), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
                return;
            }

            if (myId != null && !myId.isEmpty()) {
                NorbeRaLaunchFactory.LaunchUserProfileActivity(this, myId, "user");
            } else if (!up.IsLoggedIn()) {
                NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "error_logintoaccess");
            }
        }
    }

    /**
     * Keeps the close flag passed in; its own onClick does nothing, and ShowDialog subclasses it
     * to add behaviour.
     */
    public class EPDialogOnClickListener implements android.content.DialogInterface.OnClickListener {
        boolean bCloseActivity;
        public  EPDialogOnClickListener(boolean bCloseActivity_par) {
            bCloseActivity =  bCloseActivity_par;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }
    /**
     * Returns at once while a dialog is already showing. The builder's OK button is replaced after
     * create() by a listener that finishes the activity only when it is not root, no filter is
     * active and bCloseActivity is true. Because the dialog cannot be cancelled, only that button
     * clears bDialogShown.
     */
    @Override
    public void ShowDialog(String title, String msg, final boolean bCloseActivity)
    {
        if (bDialogShown){
            return;
        }
        bDialogShown = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
        builder.setMessage("")
                .setCancelable(false)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(EPLocal.getString(82), null);
        AlertDialog alert = builder.create();
        alert.setButton(AlertDialog.BUTTON_POSITIVE, EPLocal.getString(82), new EPDialogOnClickListener(bCloseActivity) {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!bRoot && !getDataSource().filtersActive() && bCloseActivity){
                    finish();
                }
                bDialogShown = false;
            }
        });
        alert.show();
    }
}
