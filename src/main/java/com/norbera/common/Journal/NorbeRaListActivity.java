/*
 * Base list screen that stacks a title header, a clear-filter action bar, an optional search bar
 * and an expandable grouped list, with a filter popover in the same layout. Subclasses supply the
 * data through section and row hooks. The list calls back here for counts and views, which route
 * to GetNumberOfSections, GetNumberOfRows and the Create/Fill view pairs. Filter changes from the
 * popover or the action bar pass through UpdateList, which refreshes the header filter button,
 * notifies the adapter and expands every group. Scroll position is saved in the instance-state
 * bundle and reapplied on resume after the list refresh.
 */
package com.norbera.common.Journal;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import com.norbera.common.App;
import com.norbera.common.Defines.DefinesActionBarView;
import com.norbera.common.Defines.DefinesEPPopoverView;
import com.norbera.common.Defines.DefinesExpListView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesRelativeView;
import com.norbera.common.Defines.DefinesSearchBarView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.EPPopoverView;
import com.norbera.common.NorbeRaDefinesActivity;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.PopoverView;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.SettingsHelper;

import java.util.ArrayList;

public class NorbeRaListActivity
	extends NorbeRaDefinesActivity
	implements View.OnClickListener,
		PopoverView.PopoverViewHandler,
		DefinesExpListView.DefinesExpListViewHandler,
		DefinesActionBarView.DefinesActionBarViewHandler,
		DefinesSearchBarView.DefinesSearchBarViewHandler
{
    protected String title = "";
    /**
     * Filled from the intent's url extra in BeforeActivityCreated. While it is empty,
     * ShowSecondaryFilterOption returns true.
     */
    protected String urn = "";
    protected DefinesEPPopoverView popover = null;
    protected DefinesActionBarView actionBar = null;
    protected DefinesExpListView expListView = null;
    protected ExpListAdapter expListViewAdapter = null;
    protected DefinesSearchBarView searchBar = null;
    /**
     * Saved scroll state, first visible position and that item's pixel offset from the top; set on
     * save or restore and reapplied in onResume.
     */
    private Parcelable storeListState = null;
    private int storeListPosition = 0;
    private int storeItemPosition = 0;
    
    protected boolean ShowQuickSearch()       { return false; }
    protected boolean ShowFullSearch()        { return false; }
    
    protected boolean HasHandler() { return true; }

    /**
     * Builds the header, action bar, optional search bar, expandable list and filter popover.
     */
    protected DefinesView SetHandler(DefinesView definesView)
    {
        Context context = getBaseContext();
    	
    	DefinesRelativeView relLayout = new DefinesRelativeView();
        DefinesLinearView verLayout = new DefinesLinearView(false); // false is vertical
        verLayout.SetHeightWrap(false);
        
        mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
        mDefinesTitleButtonHeaderView.SetTitle(title);
        verLayout.AddDefinesView(mDefinesTitleButtonHeaderView);
        
        actionBar = new DefinesActionBarView(this);
        verLayout.AddDefinesView(actionBar);
        
        // Either search mode adds the same bar, but only ShowQuickSearch decides whether selecting
        // it launches the search overlay.
        if ((ShowQuickSearch() || ShowFullSearch()))
        {
        	// create search bar
        	searchBar = new DefinesSearchBarView(this, false);
        	searchBar.SetBackgroundColor(App.data().defines().BANNER_COLOR);
        	verLayout.AddDefinesView(searchBar);
        }
        
    	// add expandable list items
        expListView = new DefinesExpListView();
        expListView.SetHandler(this);  	
        
        // The default EmptyView returns null, so the list gets an empty view only when a subclass
        // supplies one.
        View emptyView = EmptyView();
        if (emptyView != null)
        {
        	expListView.SetEmptyView(emptyView);
        }
        verLayout.AddDefinesView(expListView);
        
        relLayout.AddDefinesView(verLayout, context);

        // Popup menu filters
        ArrayList<String> nameList = new ArrayList<String>();
        ArrayList<String> labelList = new ArrayList<String>();
        ArrayList<String> iconList = new ArrayList<String>();
        nameList.add("like");
        labelList.add(EPLocal.getString(310));  
        iconList.add("menu_star");
        nameList.add("note");
        labelList.add(EPLocal.getString(145));  
        iconList.add("menu_note");
        
        if (ShowScheduleFilterOption())
        {
	        nameList.add("schedule");
	        labelList.add(EPLocal.getString(311));  
	        iconList.add("menu_schedule");
        }
        if (ShowEmailFilterOption())
        {
	        nameList.add("email");
	        labelList.add(EPLocal.getString(37));  
	        iconList.add("menu_send");
        }
        if (ShowCreditFilterOption())
        {
        	String label = EPLocal.getString(312);
        	label += " ";
        	// The credit caption define sits between two spaces inside the label.
        	label += App.data().getDefine("EP_CREDIT_TRACKING_CAPTION");
        	label += " ";
	        nameList.add("credit");
	        labelList.add(label);  
	        iconList.add("menu_credits");
        }
        // This count is taken before the date option, so the popover can separate the primary
        // filters from the rest. For example, with only schedule enabled it is 3, and the date
        // option makes the total 4.
        int numPrimaryFilters = nameList.size();
        
        if(ShowDateFilterOption())
        {
        	nameList.add("date");
            labelList.add(EPLocal.getString(498));  
            iconList.add("menu_filter");	
        }
        
        ArrayList<Boolean> stateList = new ArrayList<Boolean>();
        EPPopoverView.FillFilters(GetTableName(),nameList, labelList, iconList, stateList, ShowSecondaryFilterOption(),ShowSecondaryFilterOption());
        // nameList.size() is read after FillFilters, so the total passed is whatever the lists
        // hold once it returns.
        popover = new DefinesEPPopoverView(this, nameList, labelList, iconList, stateList, numPrimaryFilters, nameList.size(),
        		mDefinesTitleButtonHeaderView.GetHeight(), GetTableName(), ShowSecondaryFilterOption(),this);        
        relLayout.AddDefinesView(popover, context);

        // set button state
        SetFilterButton();
        
        return relLayout;
    }
    
    
    protected boolean StorePopoverSetting() { return true; }
    protected EPTable GetTable() { return null; }
    protected String GetTableName() { return "";}
    protected boolean ShowScheduleFilterOption() { return false; }
    protected boolean ShowEmailFilterOption() { return false; }
    protected boolean ShowCreditFilterOption() { return false; }
    /**
     * Secondary filters are offered only when no url extra was given.
     */
    protected boolean ShowSecondaryFilterOption() {return urn.length() <= 0; }
    protected boolean ShowDateFilterOption(){return false;}
    /**
     * Always returns true. A missing title extra falls back to a localized string and a missing
     * url to empty; with no extras at all, both keep their initial empty values.
     */
    protected boolean BeforeActivityCreated(Bundle savedInstanceState)
    {
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            title = extras.getString("title");
            if(title == null) title = EPLocal.getString(107);
            urn = extras.getString("url");
            if(urn == null) urn = "";
        }
        return true;
    }
    protected boolean BuildActivityAfterViewsCreated()
    {
        return true;
    }
    public void onClick(View v)
    {
        // Clicks are routed by view tag. The header filter button opens the popover and shows a
        // didYouKnow hint, the home button goes to the base class, and other tags are ignored.
        if(v.getTag().equals("results:filter"))
        {
            popover.GetPopover().Show();
            SettingsHelper.didYouKnow(this, "FilterClick", EPLocal.getString(207));
        }
        else if(v.getTag().equals("HomeButton"))
        {
        	super.onClick(v);
        }
    }
    /// ExpList Interface

    public ExpListAdapter GetExpListViewAdapter()
    {
    	// Created on first use and then reused, so the list and UpdateList share one adapter.
    	if(expListViewAdapter == null) expListViewAdapter = new ExpListAdapter(this);
        return expListViewAdapter;
    }
    public View DefinesExpListViewGroupItemView(View v, int groupIndex, boolean isExpanded)
    {
        // Groups pass row 0 to NeedsNewView. FillGroupView runs for both new and recycled views,
        // so a recycled header gets the current title and count.
        return FillGroupView(groupIndex, NeedsNewView(groupIndex, 0, v) ? CreateGroupView(groupIndex, isExpanded) : v, isExpanded);
    }
    protected boolean NeedsNewView(int section, int row, View v)
    {
    	// By default a view is created only when there is none to recycle; subclasses can override
    	// this to force fresh views.
    	return v == null;
    }
	public View DefinesExpListViewItemView(View v, int groupPosition, int childPosition, boolean isLastChild)
	{
        return FillRowView(groupPosition, childPosition, NeedsNewView(groupPosition, childPosition, v) ? CreateRowView(groupPosition, childPosition) : v);
	}
	public void DefinesExpListViewOnItemClick(View v, int groupPosition, int childPosition) { OnRowSelect(groupPosition, childPosition); }
    public void DefinesExpListViewOnItemLongClick(View v, int groupPosition, int childPosition) { OnRowLongPress(groupPosition, childPosition); }
    public int NumDefinesExpListViewGroupItems() { return GetNumberOfSections(); }
	/**
	 * This returns the section count, not a total of rows across groups; PopoverButtonPress tests
	 * this value for zero.
	 */
	public int NumDefinesExpListViewItemsAllGroups() { return GetNumberOfSections(); }
	public int NumDefinesExpListViewItems(int groupIndex)  { return GetNumberOfRows(groupIndex); }

	/**
	 * Expanding every group after each data change keeps all rows visible after any refresh.
	 */
	protected void UpdateList()
	{
		SetFilterButton();
        if(popover != null && popover.GetPopover() != null && popover.GetPopover().PrimaryFilterActive())
        {
        }
		GetExpListViewAdapter().notifyDataSetChanged();
        expListView.ExpandAll();
	}
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // Filter state is reloaded from the popover before UpdateList, so the list and button
        // reflect settings changed while paused.
        if(popover != null)
        	popover.GetPopover().UpdateFilterState();
        
        UpdateList(); 
        SetFilterButton();  
        
        if(actionBar != null)
        	actionBar.UpdateActionBar();
        
        // Only set after a save or restore. For example, saved position 12 with top -30 puts item
        // 12 at 30 pixels above the list's top edge.
        if(storeListState != null)
        {
        	expListView.GetLv().onRestoreInstanceState(storeListState);
	        expListView.GetLv().setSelectionFromTop(storeListPosition, storeItemPosition );
        }
    }
    public void PopoverHint(String hintText)
    {
    	// The hint runs only until this setting is true, and it is set true here, so only the
    	// first call has an effect. A non-empty hint is toasted twice before the popover opens.
    	if(!SettingsHelper.getMainSettingBool("urn:norbera:all:agenda:hide:popover"))
    	{
	    	if(hintText.length() > 0)
	            for(int i=0;i<2;i++)
	            	Toast.makeText(this, hintText, Toast.LENGTH_LONG).show();
	    	popover.GetPopover().Show();
    	SettingsHelper.setMainSettingBool("urn:norbera:all:agenda:hide:popover" , true);
    	}
    }
    /// Popover Interface
    void SetFilterButton()
    {
        // The button label is fixed; the last argument passes whether any filter is currently
        // active.
        if(popover != null)
            mDefinesTitleButtonHeaderView.SetButtonTxt("results:filter", EPLocal.getString(321), DefinesTitleButtonHeaderView.BUTTON_RIGHT_1, popover.GetPopover().FilterActive());
    }
    /**
     * Applies the toggle, then refreshes. If no sections remain, it rolls back: the table's
     * where-in restriction is cleared, the named filter is turned off and removed from the user
     * profile under this table, a no-matching-items dialog is shown, and the list is refreshed
     * again. GetTable must be non-null whenever this rollback can run. Returns ButtonPress's
     * result unchanged.
     */
    public boolean PopoverButtonPress(String name, boolean state)
    {
        boolean bLaunchedPopoverFilter = popover.GetPopover().ButtonPress(this, name, state);
        UpdateList();
        actionBar.UpdateActionBar();
        // if the filter leaves nothing to show, undo it and tell the user
        int num = NumDefinesExpListViewItemsAllGroups();
        if(num == 0)
        {
            GetTable().clearWhereIn();
            // This local popover is the inner EPPopoverView, not the wrapper field of the same
            // name.
            EPPopoverView popover = this.popover.GetPopover();
            popover.SetState(name, false);
            App.data().getUserProfile().Remove(GetTableName(), "filter", name);
            popover.NoMatchingItemsDialog(this);
            UpdateList();
        }
        return bLaunchedPopoverFilter;
    }
    /**
     * The action bar's icon clears every filter, then refreshes the button, the list and the bar
     * itself.
     */
    public void onActionBarClick()
    {
        if(popover != null)
        {
            popover.ClearAllFilters();
            popover.UpdateFilterState();
            SetFilterButton();
        }
        UpdateList();
        actionBar.UpdateActionBar();
    }
    public boolean isActionBarHidden()
    {
        // The bar stays hidden when there is no popover or no active filter.
        return popover == null || !popover.GetPopover().FilterActive();
    }
    public int getActionBarHeight()
    {
        return 50;
    }
    public String getActionBarIcon()
    {
        return "delete_x_b_xml";
    }
    public String getActionBarTitleText()
    {
        // The title is a localized label followed by ": ", and getActionBarText supplies the
        // filter description after it.
        String msg = EPLocal.getString(257);
        msg += ": ";
        return msg;
    }
    public String getActionBarText()
    {
        String msg = "";
        // GetCurrentFilterString starts from the empty string; with no popover the text stays
        // empty.
        if(popover != null) msg = popover.GetCurrentFilterString(msg);
        return msg;
    }
    public String getActionBarCenterText()
    {
        return "";
    }

    private static final String LIST_STATE_KEY = "listState";
    private static final String LIST_POSITION_KEY = "listPosition";
    private static final String ITEM_POSITION_KEY = "itemPosition";

    @Override
    protected void onRestoreInstanceState(Bundle state) {
    	super.onRestoreInstanceState(state);
    	// Android calls this before onResume, so these values are reapplied there.
    	storeListState = state.getParcelable(LIST_STATE_KEY);
    	storeListPosition = state.getInt(LIST_POSITION_KEY);
    	storeItemPosition = state.getInt(ITEM_POSITION_KEY);
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
    	super.onSaveInstanceState(state);
    	// The first visible position and its child's top offset allow an exact return; the offset
    	// is 0 when the list has no children.
    	storeListState = expListView.GetLv().onSaveInstanceState();
    	state.putParcelable(LIST_STATE_KEY, storeListState);
    	storeListPosition = expListView.GetLv().getFirstVisiblePosition();
    	state.putInt(LIST_POSITION_KEY, storeListPosition);
    	View itemView = expListView.GetLv().getChildAt(0);
    	storeItemPosition = itemView == null ? 0 : itemView.getTop();
    	state.putInt(ITEM_POSITION_KEY, storeItemPosition);	
    }

	/* descendant interface */
	protected int GetNumberOfSections() { return 0; }
	/**
	 * The defaults report no sections or rows, so the list stays empty until a subclass overrides
	 * them.
	 */
	protected String GetSectionTitle(int section) { return ""; }
	protected int GetNumberOfRows(int section) { return 0; }
	protected View CreateGroupView(int section, boolean isExpanded)
	{
        return NorbeRaViewFactory.CreateGroupView(getBaseContext());
	}
	protected View FillGroupView(int section, View v, boolean isExpanded)
	{
		// The header shows the section title and its row count as text; a section with 5 rows
		// shows "5".
		return NorbeRaViewFactory.FillGroupView(getBaseContext(), v, GetSectionTitle(section), String.valueOf(GetNumberOfRows(section)));
	}
	/**
	 * The default row is a blank view, and FillRowView hands it back unchanged.
	 */
	protected View CreateRowView(int section, int row) { return new View(this); }
	
	protected View FillRowView(int section, int row, View v) 
	{ 
		return v; 
	}
	
	protected void OnRowLongPress(int section, int row) { }
	protected void OnRowSelect(int section, int row) { }
    
    
    // DefinesSearchBarViewHandler
 	@Override
 	public int onSearchBarButtonClick(String buttonName, String searchTerm)
 	{
 		// These search bar callbacks do nothing and return 0.
 		return 0;
 	}
 	@Override
 	public int onSearchBarButtonKeyInput(String searchTerm)
 	{
 		return 0;
 	}
 	@Override
 	public void onSearchBarSelect(String searchTerm)
 	{
 		// For quick search, any table restriction is cleared first (when a table exists), then the
 		// overlay is launched for this table's name.
 		if (ShowQuickSearch())
 		{
 			if (GetTable() != null)
            {
                GetTable().clearWhereIn();
            }
 			NorbeRaLaunchFactory.launchSearchOverlay(this, GetTableName());
 		}
 	}
 	
 	/**
 	 * Does nothing.
 	 */
 	public void CallDidYouKnow(Context context, int index)
 	{
 		
 	}

	protected View EmptyView()
	{
		return null;
	}
}
