/*
 * Abstract base for a screen that lists rows of one table in an expandable list. It builds the
 * screen (title header, action bar, optional search bar, optional pinned header, list, filter
 * popover and autocomplete overlay) and handles the search bar, popover and action bar callbacks.
 * Each of those callbacks changes filter or search state on the data source or popover, then calls
 * updateList to refresh the header button, action bar and adapter and to expand every group.
 * Subclasses supply the table, adapter, data source, title and the flags that decide which parts
 * are built. Scroll position is saved with the instance state and reapplied in onResume.
 */
package com.norbera.common;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norbera.common.Adapter.EPExpListAdapter;
import com.norbera.common.DataSources.EPDataSource;
import com.norbera.common.Defines.DefinesActionBarView;
import com.norbera.common.Defines.DefinesEPPopoverView;
import com.norbera.common.Defines.DefinesSearchBarView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.SettingsHelper;
import com.norbera.common.View.AutoCompleteView;
import com.norbera.common.View.EPExpListView;

import java.util.ArrayList;

/**
 * Subclasses answer the abstract flag methods; CreateList reads them once while building the
 * views, while the search and filter callbacks below read several of them again on each call.
 */
public abstract class EPBaseListActivity extends NorbeRaDefinesActivity implements PopoverView.PopoverViewHandler, DefinesActionBarView.DefinesActionBarViewHandler, DefinesSearchBarView.DefinesSearchBarViewHandler, DefinesSearchBarView.EnhancedSearchHandler
{
    /**
     * Filled from the "title" intent extra; when it stays empty, CreateList uses getActivityTitle
     * instead.
     */
    protected String mTitle = "";
    protected String mUrn = "";
    protected EPDataSource mDataSource;
    protected EPExpListAdapter mExpListAdapter;

    protected AutoCompleteView autoCompleteView;
    protected EPExpListView expListView;
    protected DefinesEPPopoverView popover;

    /**
     * Created only when pinnedGroupViewTitle returns non-null; it sits above the list and does not
     * scroll with it.
     */
    private View pinnedGroupView;

    /**
     * Set true by a subclass or cached by useAutoComplete once the table has a data index; once
     * true it is never reset here.
     */
    protected boolean bUseAutocomplete = false;
    /**
     * Refilled by RetrieveWhereInListFromPopoverState with row ids taken from the user profile,
     * and handed out as this same object by enhancedSearchGetWhereInList.
     */
    protected ArrayList<String> whereInList = new ArrayList<>();

    protected DefinesSearchBarView searchBar = null;

    protected DefinesActionBarView actionBar = null;

    private static final String LIST_STATE_KEY = "listState";
    private static final String LIST_POSITION_KEY = "listPosition";
    private static final String ITEM_POSITION_KEY = "itemPosition";

    /**
     * Written by onSaveInstanceState and onRestoreInstanceState, and applied to the list in
     * onResume.
     */
    private Parcelable storeListState = null;
    private int storeListPosition = 0;
    private int storeItemPosition = 0;

    protected abstract String getTableName();
    protected abstract EPTable getTable();
    protected abstract EPExpListAdapter getExpListAdapter();
    protected abstract EPDataSource getDataSource();
    protected abstract String getActivityTitle();

    protected abstract boolean allowCollapsibleGroups();
    protected abstract boolean hasPopover();
    protected abstract boolean storePopoverSetting();
    protected abstract boolean showQuickSearch();
    protected abstract boolean showFullSearch();
    protected abstract boolean focusOnSearch();
    protected abstract boolean showMyProfileFilterOption();
    protected abstract boolean showCreditFilterOption();
    protected abstract boolean showDateFilterOption();
    protected abstract boolean showScheduleFilterOption();
    protected abstract boolean showEmailFilterOption();
    /**
     * May return null, in which case the list gets no empty view.
     */
    protected abstract View EmptyView();
    protected abstract String pinnedGroupViewTitle();

    /**
     * Hook for subclasses; a returned view is added last to the root RelativeLayout, so it draws
     * above the list, popover and autocomplete view.
     */
    protected View getAdditionalViews()
    {
        return null;
    }

    @Override
    public void onResume()
    {
        // updateList refreshes filter state, the filter button and the adapter; the list state is
        // restored only after this, so the saved position is applied to the refreshed, fully
        // expanded groups.
        super.onResume();

        if (popover != null)
        {
             popover.GetPopover().UpdateFilterState();
        }

        updateList();

        SetFilterButton();

        if (actionBar != null)
        {
            actionBar.UpdateActionBar();
        }


        if (storeListState != null && expListView != null)
        {
            expListView.onRestoreInstanceState(storeListState);
            expListView.setSelectionFromTop(storeListPosition,storeItemPosition);
        }
    }

    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState)
    {
        // A missing extra yields null, so both fields are normalized back to empty strings; with
        // no extras at all they keep their "" defaults.
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            mTitle = extras.getString("title");
            if (mTitle == null) mTitle = "";
            mUrn = extras.getString("url");
            if (mUrn == null) mUrn = "";
        }

        bList = true;

        return(true);
    }

    @Override
    protected boolean CreateList(Context context)
    {
        // The root is a RelativeLayout so that the popover, autocomplete view and additional views
        // can overlay the vertical stack built below.
        RelativeLayout relLayout = new RelativeLayout(context);
        relLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        relLayout.setBackgroundColor(Color.WHITE);


        // Children of this vertical layout stack in the order added: header, action bar, search
        // bar, pinned group, empty view, list.
        LinearLayout verLayout = new LinearLayout(this);
        verLayout.setOrientation(LinearLayout.VERTICAL);
        verLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));



        mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
        if (!mTitle.isEmpty())
        {
            mDefinesTitleButtonHeaderView.SetTitle(mTitle);
        }
        else
        {
            mDefinesTitleButtonHeaderView.SetTitle(getActivityTitle());
        }

        // Must come after the header is built, because the popover is sized from the header
        // height, and before SetFilterButton, which does nothing while popover is null.
        SetPopover();

        // Set the initial state of the header button
        SetFilterButton();

        verLayout.addView(mDefinesTitleButtonHeaderView.BuildView(this));

        // add the action bar
        actionBar = new DefinesActionBarView(this);
        verLayout.addView(actionBar.BuildView(this));

        // SearchBar
        if (showQuickSearch() || showFullSearch())
        {
            searchBar = new DefinesSearchBarView(this, false);
            searchBar.SetFocus(focusOnSearch());
            searchBar.SetBackgroundColor(App.data().defines().BANNER_COLOR);
            searchBar.SetForegroundColor(Color.BLACK);
            searchBar.SetClearButton(true);
            searchBar.SetStatusBarHeight(EPUtility.getStatusBarHeight(this, isRoot()));
            verLayout.addView(searchBar.BuildView(this));

        }

        if (pinnedGroupViewTitle() != null)
        {
            pinnedGroupView = NorbeRaViewFactory.CreateGroupViewNoArrow(this);
            NorbeRaViewFactory.FillGroupViewNoArrow(this, pinnedGroupView, pinnedGroupViewTitle());
            verLayout.addView(pinnedGroupView);
        }

        EPExpListAdapter listAdapter = getExpListAdapter();

        expListView = new EPExpListView(this);
        // The adapter comes from the abstract getExpListAdapter; ExpandAll and PopoverButtonPress
        // read group and child counts from that same method.
        expListView.setEPAdapter(listAdapter);
        expListView.hideDividers();
        View emptyView = EmptyView();
        if (emptyView != null)
        {
            // The empty view is added to the layout before the list; setEmptyView then switches
            // between it and the list depending on whether the adapter has data.
            verLayout.addView(emptyView);
            expListView.setEmptyView(emptyView);
        }
        if (!allowCollapsibleGroups())
        {
            expListView.noCollapse();
        }

        verLayout.addView(expListView);

        relLayout.addView(verLayout);

        if (popover != null)
        {
            relLayout.addView(popover.BuildView(context));
        }

        // set up the search manager
        if (searchBar != null)
        {
            // The search bar is the only handler registered with this SearchManager.
            ArrayList<SearchManager.SearchManagerHandler> list = new ArrayList<>();
            list.add(searchBar);
            SearchManager sm = new SearchManager(list);

            searchBar.SetSearchManager(sm);
            searchBar.SetTableName(getTableName());
            searchBar.SetEnhancedSearchHander(this);

            // useAutoComplete may look up the table's data index; the autocomplete view is added
            // hidden to the root layout so it can overlay the list when shown.
            if (useAutoComplete())
            {
                // Create the AutoCompleView
                autoCompleteView = new AutoCompleteView(this);
                autoCompleteView.SetHandler(searchBar);
                relLayout.addView(autoCompleteView);
                autoCompleteView.setVisibility(View.GONE);

                searchBar.SetUseAutocomplete(this, true);
                searchBar.SetAutoCompleteView(autoCompleteView);
            }
        }

        View additionalViews = getAdditionalViews();

        if (additionalViews != null)
        {
            relLayout.addView(additionalViews);
        }

        setContentView(relLayout);

        return true;
    }

    /**
     * Filters are appended in a fixed order: like, note, then schedule, email and credit when
     * enabled; that count is numPrimaryFilters. Date follows, then whatever FillFilters appends,
     * giving numFilters, and myprofile comes last. Example: schedule and credit on, email and date
     * off, FillFilters adds none: like, note, schedule, credit gives numPrimaryFilters 4 and
     * numFilters 4, and myprofile becomes the fifth entry.
     */
    private void SetPopover()
    {
        if (this.hasPopover())
        {
            ArrayList<String> nameList = new ArrayList<>();
            ArrayList<String> labelList = new ArrayList<>();
            ArrayList<String> iconList = new ArrayList<>();

            nameList.add("like");
            labelList.add(EPLocal.getString(310));
            iconList.add("menu_star");

            nameList.add("note");
            labelList.add(EPLocal.getString(145));
            iconList.add("menu_note");

            if (showScheduleFilterOption())
            {
                nameList.add("schedule");
                labelList.add(EPLocal.getString(311));
                iconList.add("menu_schedule");
            }

            if (showEmailFilterOption())
            {
                nameList.add("email");
                labelList.add(EPLocal.getString(37));
                iconList.add("menu_send");
            }

            if (this.showCreditFilterOption())
            {
                // Credit label is the localized word, a space, the configured credit caption, and
                // a trailing space.
                String label = EPLocal.getString(312);
                label += " ";
                label += App.data().getDefine("EP_CREDIT_TRACKING_CAPTION");
                label += " ";
                nameList.add("credit");
                labelList.add(label);
                iconList.add("menu_credits");
            }

            // number of primary filters
            int numPrimaryFilters = nameList.size();
            if (this.showDateFilterOption())
            {
                nameList.add("date");
                labelList.add(EPLocal.getString(498));
                iconList.add("menu_filter");
            }

            // add any additional filters defined by this class
            ArrayList<Boolean> stateList = new ArrayList<>();
            EPPopoverView.FillFilters(this.getTableName(), nameList, labelList, iconList, stateList, showSecondaryFilterOption(), storePopoverSetting());

            // number of filters before the profile filter
            int numFilters = nameList.size();

            if (this.showMyProfileFilterOption())
            {
                nameList.add("myprofile");
                labelList.add(EPLocal.getString(294));
                iconList.add("menu_profile");
                stateList.add(false);
            }


            popover = new DefinesEPPopoverView(this, nameList, labelList, iconList, stateList, numPrimaryFilters, numFilters, mDefinesTitleButtonHeaderView.GetHeight(), this.getTableName(), this.storePopoverSetting(), this);
        }
    }

    @Override
    protected boolean BuildActivityAfterViewsCreated()
    {
        return(true);
    }


    // DefineView Handler
    @Override
    protected boolean HasHandler()
    {
        return(false);
    }
    @Override
    protected DefinesView SetHandler(DefinesView definesView)
    {
        return(null);
    }

    @Override
    public void onClick(View v)
    {
        // The autocomplete overlay is hidden on every click before the tag is checked; each view
        // routed here needs a non-null tag, since getTag().equals is called directly.
        HideAutocomplete();
        if (v.getTag().equals("results:filter"))
        {
            // The filter button is labeled only when popover exists, so popover is non-null on
            // this path.
            popover.GetPopover().Show();

            SettingsHelper.didYouKnow(this, "FilterClick", EPLocal.getString(207));
        }
        else if (v.getTag().equals("HomeButton"))
        {
            super.onClick(v);
        }
    }

    /**
     * Example: a data source URN of "" has length 0, so the secondary filter option is shown.
     */
    protected boolean showSecondaryFilterOption()
    {
        // show the option if there is no list header urn
        return getExpListAdapter().getDataSource().getUrn().length() <= 0;
    }

    // Popover
    public void OnFilterClick()
    {
        // Opens whatever screen the configured session-filter URN points to.
        String urn = App.data().defines().EP_SESSION_FILTER_URN;

        NorbeRaLaunchFactory.LaunchURN(this, urn);
    }

    /**
     * Only a true result is cached; a false result is recomputed on each call. An empty table name
     * falls back to the "agenda" table when checking for a data index.
     */
    protected boolean useAutoComplete()
    {
        if (bUseAutocomplete)
        {
            return true;
        }
        else if (!showFullSearch())
        {
            return false;
        }
        else
        {
            String tableName = getTableName();
            if (tableName.length() == 0)
            {
                tableName = "agenda";
            }

            EPTable table = App.data().getTable(tableName);
            bUseAutocomplete = (table.DataIndexExists());

            return bUseAutocomplete;
        }
    }

    protected void HideAutocomplete()
    {
        if (autoCompleteView != null)
        {
            autoCompleteView.setVisibility(View.GONE);
        }
    }


    // DefineSearchBarView
    @Override
    public int onSearchBarButtonClick(String buttonName, String searchTerm)
    {
        // the cancel button was clicked
        if (buttonName.equals("cancel"))
        {
            // turn off searching
            getDataSource().setSearching(false, "");
            updateList();
        }
        else if (buttonName.equals("ok"))
        {
            Search();
        }

        return(0);
    }

    @Override
    public int onSearchBarButtonKeyInput(String searchTerm)
    {
        // Clearing the text turns off searching at once; non-empty input does nothing here.
        if (searchTerm.length() == 0)
        {
            // turn off searching
            getDataSource().setSearching(false, "");
            updateList();
        }

        return(0);
    }

    @Override
    public void onSearchBarSelect(String searchTerm)
    {
        // The table's where-in restriction is cleared before the search overlay for this table
        // opens.
        if (showQuickSearch())
        {
            if (getTable() != null)
            {
                getTable().clearWhereIn();
            }
            NorbeRaLaunchFactory.launchSearchOverlay(this, this.getTableName());
        }
    }

    /**
     * searchBar exists only when quick or full search is enabled, so callers must only reach this
     * in that case.
     */
    protected void Search()
    {
        // get the search results
        searchBar.Search();
    }

    /**
     * Runs at most once while the main setting stays true: the flag is set even when the hint is
     * empty or there is no popover.
     */
    public void PopoverHint(String hintText)
    {
        if (!SettingsHelper.getMainSettingBool("urn:norbera:all:agenda:hide:popover"))
        {
            // if there is hint text then show it twice
            if (hintText.length() > 0)
            {
                // Two LENGTH_LONG toasts with the same text are queued back to back, keeping the
                // hint on screen about twice as long.
                for (int i = 0; i < 2; i++)
                {
                    Toast errorToast = Toast.makeText(this, hintText, Toast.LENGTH_LONG);
                    errorToast.show();
                }
            }

            // display the popover
            if (popover != null)
            {
                popover.GetPopover().Show();
            }

            // update the setting so the hint doesn't get shown again
            SettingsHelper.setMainSettingBool("urn:norbera:all:agenda:hide:popover", true);
        }
    }

    protected void SetFilterButton()
    {
        // The right header button shows the localized filter label, and its last argument reflects
        // whether any popover filter is active.
        if (popover != null)
        {
            mDefinesTitleButtonHeaderView.SetButtonTxt("results:filter", EPLocal.getString(321), DefinesTitleButtonHeaderView.BUTTON_RIGHT_1, popover.GetPopover().FilterActive());
        }
    }

    @Override
    public boolean PopoverButtonPress(String name, boolean state)
    {
        // The returned flag from the popover is passed back unchanged to the caller.
        boolean bLaunchedPopoverFilter = popover.GetPopover().ButtonPress(this, name, state);

        // An active search is rerun so its results reflect the new filter before the list is
        // refreshed.
        if (getDataSource().getSearching())
        {
            this.Search();
        }

        updateList();
        actionBar.UpdateActionBar();

        // Check for 0 results
        // and set the filter to off, and display alert dialog
        int num = getExpListAdapter().totalChildrenAllGroups();
        // If the filter leaves no rows in any group, it is undone: the where-in list is cleared,
        // this filter is switched off in the popover and removed from the stored user profile, a
        // dialog explains it, and the list is refreshed again.
        if (num == 0)
        {
            getTable().clearWhereIn();
            EPPopoverView popoverView = popover.GetPopover();
            popoverView.SetState(name, false);
            App.data().getUserProfile().Remove(getTableName(), "filter", name);

            popoverView.NoMatchingItemsDialog(this);
            this.updateList();
        }

        return bLaunchedPopoverFilter;
    }

    /**
     * Returns true only when the active primary filter is "like" or "note"; otherwise whereInList
     * stays empty. The name array is an out-parameter filled by GetActivePrimaryFilter, and the
     * timestamp list is filled but not used.
     */
    protected boolean RetrieveWhereInListFromPopoverState()
    {
        boolean bUseWhereInList = false;

        whereInList.clear();

        // a like filter was applied
        // check with the UserProfile to the likes
        String[] name = new String[1];
        ArrayList<String> tsList = new ArrayList<>();

        // only setup the whereIn list if one of the primary filters is
        // selected
        if (popover != null && popover.GetPopover().GetActivePrimaryFilter(name))
        {
            UserProfile up = App.data().getUserProfile();

            // get the names in the user profile

            if (name[0].equals("like"))
            {
                bUseWhereInList = true;
                up.GetDistinctFieldArrayFromTypeOrderedByTs(this.getTableName(), "like", whereInList, tsList);
            }
            else if (name[0].equals("note"))
            {
                bUseWhereInList = true;
                up.GetDistinctFieldArrayFromTypeOrderedByTs(this.getTableName(), "note", whereInList, tsList);
            }
            //TODO - schedule
            //TODO - credits
        }

        return bUseWhereInList;
    }

    // Enhanced Search
    @Override
    public void searchResults(String resultsQuery)
    {

    }

    @Override
    public void autoSearchResults(String s)
    {

    }

    @Override
    public ArrayList<String> enhancedSearchGetWhereInList()
    {
        // is the filter set
        RetrieveWhereInListFromPopoverState();

        // if all filter items not selected then don't return where in list
        return (whereInList != null && whereInList.size() > 0) ? whereInList : null;
    }

    @Override
    public void searchResults(ArrayList<String> results)
    {
        // results must be non-null, since its size is read right after being stored.
        getDataSource().setSearchResults(results);

        // if there are no results show a warning alert dialog
        if (results.size() == 0)
        {
            // The dialog does not block, so updateList below runs while the alert is on screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());

            String msg = EPLocal.getString(78);

            builder.setMessage(msg)
                    .setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }

        updateList();
    }

    /**
     * The action bar acts as a clear-filters control: every popover filter is cleared, an active
     * search is rerun without them, and the list is refreshed.
     */
    @Override
    public void onActionBarClick()
    {
        HideAutocomplete();

        if (popover !=  null)
        {
            popover.ClearAllFilters();
            popover.UpdateFilterState();
            this.SetFilterButton();
        }
        if (getDataSource().getSearching())
        {
            this.Search();
        }

        updateList();
        actionBar.UpdateActionBar();
    }

    @Override
    public boolean isActionBarHidden()
    {
        // The bar stays visible while the data source has a where-in set or any popover filter is
        // active.
        boolean hidden = true;

        if (getDataSource().isWhereInSet())
        {
            hidden = false;
        }
        else if (popover != null)
        {
            if (popover.GetPopover().FilterActive())
            {
                hidden = false;
            }
        }
        return hidden;
    }

    @Override
    public int getActionBarHeight()
    {
        return 50;
    }

    @Override
    public String getActionBarIcon()
    {
        return "delete_x_b_xml";
    }

    @Override
    public String getActionBarTitleText()
    {
        // Example: a localized label "Filter" becomes "Filter: ".
        String msg = EPLocal.getString(257);
        return msg + ": ";
    }

    @Override
    public String getActionBarText()
    {
        String msg = "";

        if (popover != null)
        {
            // The popover receives an empty string and returns the text that describes the current
            // filters.
            msg = popover.GetCurrentFilterString(msg);
        }

        return msg;
    }

    @Override
    public String getActionBarCenterText()
    {
        return "";
    }

    @Override
    protected void onRestoreInstanceState(Bundle state)
    {
        super.onRestoreInstanceState(state);

        // Values are only kept here; onResume applies them. A missing key gives 0 for the ints and
        // null for the list state.
        storeListState = state.getParcelable(LIST_STATE_KEY);
        storeListPosition = state.getInt(LIST_POSITION_KEY);
        storeItemPosition = state.getInt(ITEM_POSITION_KEY);
    }

    @Override
    protected void onSaveInstanceState(Bundle state)
    {
        super.onSaveInstanceState(state);
        if (expListView != null)
        {
            storeListState = expListView.onSaveInstanceState();
            state.putParcelable(LIST_STATE_KEY, storeListState);

            // The first visible position plus the pixel top of the first child lets onResume
            // restore the exact offset: a top of -30 means the row was scrolled 30 pixels off the
            // top, and setSelectionFromTop(pos, -30) reproduces it.
            storeListPosition = expListView.getFirstVisiblePosition();
            state.putInt(LIST_POSITION_KEY, storeListPosition);

            View itemView = expListView.getChildAt(0);
            // An empty list has no child at index 0, so the offset falls back to 0.
            storeItemPosition = itemView == null ? 0 : itemView.getTop();
            state.putInt(ITEM_POSITION_KEY, storeItemPosition);
        }
    }

    /**
     * Order matters: the filter state is updated before the button and action bar read it, and
     * groups are expanded after the adapter is notified so new groups open too.
     */
    public void updateList()
    {
        if (popover != null) popover.UpdateFilterState();
        this.SetFilterButton();
        if (actionBar != null) actionBar.UpdateActionBar();
        this.getExpListAdapter().notifyDataSetChanged();
        this.ExpandAll();
    }

    /**
     * Every collapsed group is expanded each time the list is refreshed, whether or not collapsing
     * is allowed.
     */
    private void ExpandAll()
    {
        if (expListView != null)
        {
            int num = this.getExpListAdapter().getGroupCount();
            for (int idx = 0; idx < num; idx++)
            {
                if (!expListView.isGroupExpanded(idx))
                {
                    expListView.expandGroup(idx);
                }
            }
        }
    }
}
