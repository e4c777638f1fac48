package com.norbera.common.Journal;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.norbera.common.App;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Defines.DefinesActionBarView;
import com.norbera.common.Defines.DefinesEPPopoverView;
import com.norbera.common.Defines.DefinesExpListView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesRelativeView;
import com.norbera.common.Defines.DefinesSearchBarView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.EPPopoverView;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.Manifest.Defines;
import com.norbera.common.PopoverView;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;

/**
 * Shows the articles of one journal issue, picked by the "vol" and "issue" extras, as an
 * expandable list grouped by category. It adds a like/note filter popover and a quick search bar,
 * and it receives JournalManager progress callbacks.
 */
public class IssueActivity extends NorbeRaListActivity
		implements JournalManager.JournalManagerHandler, DefinesExpListView.DefinesExpListViewHandler, View.OnClickListener, DefinesActionBarView.DefinesActionBarViewHandler, PopoverView.PopoverViewHandler, DefinesSearchBarView.DefinesSearchBarViewHandler {  
	/**
	 * Stays -1 if the extras cannot be read, because BeforeActivityCreated catches the failure and
	 * carries on.
	 */
	private int vol = -1;
	private int issue = -1;
	/**
	 * Highest total item count seen so far. JournalManagerUpdate refreshes the list only when the
	 * count grows past this value.
	 */
	private int lastNumExpListViewItems = 0;
	private String hint = EPLocal.getString(314);
    /**
     * One article id list per category group, indexed by group index. GetNumberOfRows fills each
     * list, and the item view and click handlers read from it, so a group's rows must be counted
     * before its items are shown.
     */
    private ArrayList<ArrayList<String>> mediaIdListList = new ArrayList<ArrayList<String>>();
    private String title = EPLocal.getString(398);
    MediaTable mediaTable = null;

	@Override
	/**
	 * Called to do initialization before CreateView() is called.
	 * @param savedInstanceState bundle saved with the startActivityForResult().
	 * @return true to continue building activity, false if we are finishing.
	 */
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
    	// Any failure here, such as absent extras or a failed cast, is logged only in debug
    	// builds. The method still returns true, so the activity is built regardless, and
    	// mediaTable may still be null.
    	try {
	        Bundle mBundle = getIntent().getExtras();    		
	    	vol = mBundle.getInt("vol");
	    	issue = mBundle.getInt("issue");
	    	
	        mediaTable = (MediaTable)App.data().getTable("mediaext");	    					
	
			JournalManager jMgr = App.data().getJournalManager(this);
			String [] issueTitle = new String[1];
			String [] issueUrl = new String[1];
			String [] issueImg = new String[1];
			if(jMgr.GetIssue(vol, issue, issueTitle, issueUrl, issueImg)) {
				title = issueTitle[0];										
				
		    	// IssueXmlData stores the downloaded issue's URL in each item's icon field, so
		    	// this selector keys the table on that field. The cache is cleared first, before
		    	// the selector changes.
		    	mediaTable.ClearCachedResults();
		    	mediaTable.AddSelector("mediaicon", issueUrl[0]);				
			}						
    	} catch (Exception ex) {
    		App.data().defines();
    		if(Defines.EP_DEBUG)
    			Log.e("IssueActivity", "BeforeActivityCreated: " + ex.getLocalizedMessage());			
    	}

    	return true;		
	}    
    
	@Override
	public void onStart() {
	    super.onStart();
	}	
	
	@Override
	/**
	 * Override and reference yout table instance here for adapter calls.
	 */
	protected EPTable GetTable() {
		return App.data().getTable("mediaext");
	}
	
	@Override
	protected String GetTableName() {
		return "mediaext";
	}    			
		
	@Override
	/**
	 * Called to know if the Quick Search Bar is to be shown.
	 * @return true to show the Quick Search Bar, false for not.
	 */
	protected boolean ShowQuickSearch() {
		return true;
	}
	
	/**
	 * Called to catch a user "select" a search from the list of possible choices.	 
	 * @param searchTerm String we are to search on.
	 */
	@Override
	public void onSearchBarSelect(String searchTerm) {
		String [] issueTitle = new String[1];
		String [] issueUrl = new String[1];
		String [] issueImg = new String[1];

        mediaTable = (MediaTable)App.data().getTable("mediaext");	    					

		JournalManager jMgr = App.data().getJournalManager(this);
		
		if(jMgr.GetIssue(vol, issue, issueTitle, issueUrl, issueImg)) {
	    	mediaTable.ClearCachedResults();
	    	mediaTable.AddSelector("mediaicon", issueUrl[0]);				
		}			
				
		if(ShowQuickSearch()) {
			if(GetTable() != null)
				GetTable().clearWhereIn();
			NorbeRaLaunchFactory.launchSearchOverlay(this, GetTableName(), true);
		}		
	}		
	
	@Override
	/**
	 * User method for filling in our view.
	 * @param definesView Main container to build view in.
	 */
	protected DefinesView SetHandler(DefinesView definesView) {
        DefinesRelativeView relLayout = new DefinesRelativeView();        

		/**
		 * Build linear view.
		 */
		DefinesLinearView verLayout = new DefinesLinearView(false);	        // Vertical orientation (default)
		verLayout.SetWidthWrap(false);
		verLayout.SetHeightWrap(false);	        
        
	    /**
	     * Build title bar layout
	     */
	    mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
	    mDefinesTitleButtonHeaderView.SetTitle(title);        	        

	    verLayout.AddDefinesView(mDefinesTitleButtonHeaderView);	        

	    /**
	     * Add our option bar here.
	     */
	    actionBar = new DefinesActionBarView(this);	
	    verLayout.AddDefinesView(actionBar);	    
	    
	    /**
	     * Add our search bar
	     */	   	    
	    searchBar = new DefinesSearchBarView(this, false);	// Search bar, not immediate entry mode, our data is NOT refreshed on each keystroke
	    searchBar.SetFocus(false);	// We do NOT want the focus
	    
	    // The caption override key can replace the default hint text.
	    hint = EPUtility.CaptionOverride("EP_CAPTION_QK_ISSUE", hint);	    
	    searchBar.SetHint(hint);
	    verLayout.AddDefinesView(searchBar);

	    /**
	     * Add our list.
	     */	    	    
	    expListView = new DefinesExpListView();
	    expListView.SetHandler(this);
	    expListView.SetIncludeProgressBar(true); // Show the progress bar while we are waiting for content to load!
	    verLayout.AddDefinesView(expListView);
	    
	    /**
	     * Finish adding our vertical layout to the main relative layout.
	     */
	    relLayout.AddDefinesView(verLayout, this);
	    		    	    
		//
	    // Setup popover and filter elements
	    //
	     
	    ArrayList<String> nameList = new ArrayList<String>();			
		// nameList, labelList and iconList are parallel, so index i of each describes the same
		// filter button. Add or remove entries in all three together.
		nameList.add("like");
		nameList.add("note");
		
		ArrayList<String> labelList = new ArrayList<String>();
		labelList.add(EPLocal.getString(310));
		labelList.add(EPLocal.getString(145));
		
		ArrayList<String> iconList = new ArrayList<String>();
		iconList.add("menu_star");
		iconList.add("menu_note");
		
		ArrayList<Boolean> stateList = new ArrayList<Boolean>();
		
	    // Init defines based on prior values
	    boolean bShowSecondaryFilters = true;
	    boolean bUseSelectorSet = false;
		EPPopoverView.FillFilters("mediaext", nameList, labelList, iconList, stateList, bShowSecondaryFilters, !bUseSelectorSet);
	    	    	    
		// nameList.size() is read after FillFilters, so it counts the lists as that call left
		// them.
		popover = new DefinesEPPopoverView(this, nameList, labelList, iconList, stateList, 2, nameList.size(), mDefinesTitleButtonHeaderView.GetHeight(), "mediaext", !bUseSelectorSet, this);
		relLayout.AddDefinesView(popover, this);
	    // Fix the filter button that is for this popup
	    SetFilterButton();
		
	    return relLayout;
	}	
	
	@Override
	/**
	 * Called to build the UI for our group headings.
	 * @return Number of categories.	 	 
	 */
	protected int GetNumberOfSections() {
		JournalManager jMgr = App.data().getJournalManager(this);
		int numCategories = jMgr.GetNumCategories(vol, issue);	
		if(mediaIdListList.size() < numCategories) {
			mediaIdListList = new ArrayList<ArrayList<String>>();
			for(int i=0; i<numCategories; i++)
				mediaIdListList.add(new ArrayList<String>());
		}
		return numCategories;
	}
	
	@Override	
	/**
	 * Called to find out how many items are in a group.
	 * @param groupIndex 0 based group index.
	 * @return Number of items in this group.
	 */
	protected int GetNumberOfRows(int groupIndex) {		
		int numArticles = 0;
		String [] category=new String[1];
		mediaIdListList.get(groupIndex).clear();				
		JournalManager jMgr = App.data().getJournalManager(this);
		if(jMgr.GetCategory(vol, issue, groupIndex, category)) {
			numArticles = jMgr.GetArticlesIdList(category[0], vol, issue, mediaIdListList.get(groupIndex));
			if(numArticles > 0)
				expListView.DismissProgressBar();
		} 				
		return numArticles;
	}

	@Override
	/**
	 * Called to fill out our group items.	 
	 */
	public View DefinesExpListViewGroupItemView(View v, int groupIndex, boolean isExpanded) {
		JournalManager jMgr = App.data().getJournalManager(this);
		String [] category=new String[1];		
		View view = null;
		if(jMgr.GetCategory(vol, issue, groupIndex, category)) {			
			ArrayList<String> mediaIdList = new ArrayList<String>();
			jMgr.GetArticlesIdList(category[0], vol, issue, mediaIdList);
			
			View convertView;
			if (v == null) 
				convertView = (View)NorbeRaViewFactory.CreateGroupView(this);				
	        else			    
	        	convertView = v;        	
			view = NorbeRaViewFactory.FillGroupView(this, (View)convertView, category[0]);
		} else {
			App.data().defines();
			if(Defines.EP_DEBUG)
				Log.e("IssueActivity", "Unable to get category.");
			view = NorbeRaViewFactory.CreateGroupView(this);
		}
		return view;
	}

	@Override
	/**
	 * Called to fill out our list items.	 
	 */
	public View DefinesExpListViewItemView(View v, int groupPosition, int childPosition, boolean isLastChild) {
		View view = null;
		JournalManager jMgr = App.data().getJournalManager(this);
		String [] title = new String[1];
		String [] url = new String[1];
		String [] img = new String[1];
		
		if(jMgr.GetIssue(vol, issue, title, url, img)) {
	        mediaTable = (MediaTable)App.data().getTable("mediaext");
	        
			MediaData mediaData = new MediaData();
			if(mediaTable.GetTableDataOnlyNameAndMeta3(mediaIdListList.get(groupPosition).get(childPosition), mediaData)) {					
				boolean bLike = App.data().getUserProfile().ItemExists("mediaext", "like", mediaData.GetId());
				boolean bNote = App.data().getUserProfile().ItemExists("mediaext", "note", mediaData.GetId());

				boolean bDownloaded = false;		
				DownloadLibraryItem item = App.data().getDownloadLibraryManager().getDownloadLibrary().GetItem(mediaData.GetURL());
				if(item != null)
					if(item.GetLocal())
						bDownloaded = true;								
					
				boolean bAuth = false;
				// bAuth is true only when the item has a stop date and CompareDate2(current, stop)
				// is zero or negative. An empty stop date leaves it false.
				String expireDate = mediaData.GetStop();
				String currDate = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);
				if(expireDate.length() > 0) 
					if(EPUtility.CompareDate2(currDate, expireDate) <= 0)
						bAuth = true;												
				
				View convertView;
				if (v == null) 
					convertView = (View)NorbeRaViewFactory.CreateMediaIntHtmlItemView(this);				
		        else			    
		        	convertView = v;        	
				view = NorbeRaViewFactory.FillMediaIntHtmlItemView(this, (View)convertView, mediaData, bLike, bNote, bAuth, bDownloaded);				
			} else {					
				view = NorbeRaViewFactory.CreateMediaIntHtmlItemView(this);
	        }						 						
		} else {
			App.data().defines();
			if(Defines.EP_DEBUG)
				Log.e("IssueActivity", "Unable to get issue");
			view = NorbeRaViewFactory.CreateMediaIntHtmlItemView(this);
		}  		
		return view;
	}
			
	@Override
	/**
	 * Called to handle any button action.
	 * @param name id/name of button pressed.
	 * @param state true if the button was put to the ON state, false for OFF.
	 */
	public boolean PopoverButtonPress(String name, boolean state) {				
		JournalManager jMgr = App.data().getJournalManager(this);
		String [] issueTitle = new String[1];
		String [] issueUrl = new String[1];
		String [] issueImg = new String[1];
			
		if(jMgr.GetIssue(vol, issue, issueTitle, issueUrl, issueImg)) {
			title = issueTitle[0];										
			
	    	mediaTable.ClearCachedResults();
	    	mediaTable.AddSelector("mediaicon", issueUrl[0]);				
		}
		
		boolean bLaunchedPopoverFilter = popover.GetPopover().ButtonPress(this, name, state);										
		UpdateList();
		actionBar.UpdateActionBar();		
			
		int num = NumDefinesExpListViewItemsAllGroups();

		// Rollback: clears the where-in, turns the button off, removes the saved filter from the
		// profile, tells the user, then rebuilds the list.
		if(num == 0) {			
			mediaTable.clearWhereIn();
			EPPopoverView popoverView = popover.GetPopover();
			popoverView.SetState(name, false);
			App.data().getUserProfile().Remove("mediaext", "filter", name);					
			
			popoverView.NoMatchingItemsDialog(this);		
			UpdateList();
		}

		// Called a second time so the action bar reflects the state after any rollback.
		actionBar.UpdateActionBar();
		return bLaunchedPopoverFilter;
	}
	
	@Override 
	void SetFilterButton() {
		if(popover != null) mDefinesTitleButtonHeaderView.SetButtonTxt("results:filter", EPLocal.getString(321), DefinesTitleButtonHeaderView.BUTTON_RIGHT_1, popover.GetPopover().FilterActive());
	}
	
	@Override
	/**
	 * Called when a list item is selected, launches the media item with all ids of this issue.
	 */
	public void DefinesExpListViewOnItemClick(View v, int groupPosition, int childPosition) {
		JournalManager jMgr = App.data().getJournalManager(this);
		String [] title = new String[1];
		String [] url = new String[1];
		String [] img = new String[1];
		
		if(jMgr.GetIssue(vol, issue, title, url, img)) {
	        mediaTable = (MediaTable)App.data().getTable("mediaext");

			MediaData mediaData = new MediaData();
			if(mediaTable.GetTableData(mediaIdListList.get(groupPosition).get(childPosition), mediaData)) {
				ArrayList<String> idList = new ArrayList<String>();
				for(int idx=0; idx<mediaIdListList.size(); idx++) {
					idList.addAll(mediaIdListList.get(idx));
				}				
			    NorbeRaLaunchFactory.LaunchMediaItemWithAssociatedIds(this, "mediaext", title[0], mediaData, idList, true);				
			} 
		}
	}
	
	@Override
	/**
	 * Called to build activity after our CreateView() is called and before returning.
	 * @return true to continue, false to trigger a finish.
	 */
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}

	@Override
	/**
	 * Called to know if we have an handler.
	 * @return true if we have an handler, false if not.
	 */
	protected boolean HasHandler() { 
		return true;
	}
	
	/**
	 * Did you know dialogs are not shown for this activity.
	 */	
	@Override
	public void CallDidYouKnow(Context context, int index) {
	}

	/**
	 * Two cases apply. With an empty list, it reloads the title and selector and refreshes without
	 * recording a count. When the count has grown, it dismisses the progress bar and records the
	 * new count. An equal or smaller non-zero count does nothing.
	 */
	@Override
	/**
	 * Called to update this view when new items added.
	 */
	public void JournalManagerUpdate() {		
		int numExpListViewItems = NumDefinesExpListViewItemsAllGroups();
			
    	if(numExpListViewItems == 0) {
    		// No items yet, refresh the title and icon selector from the issue data
			JournalManager jMgr = App.data().getJournalManager(this);
			String [] issueTitle = new String[1];
			String [] issueUrl = new String[1];
			String [] issueImg = new String[1];
			if(jMgr.GetIssue(vol, issue, issueTitle, issueUrl, issueImg)) {
				title = issueTitle[0];										
				mDefinesTitleButtonHeaderView.SetTitle(title);		    	
				
				mediaTable.ClearCachedResults();
				mediaTable.AddSelector("mediaicon", issueUrl[0]);				
			}		    					    			
			
			GetExpListViewAdapter().notifyDataSetChanged();
			expListView.ExpandAll();			
    	} else if(numExpListViewItems > lastNumExpListViewItems) {		
			expListView.DismissProgressBar();									
			lastNumExpListViewItems = numExpListViewItems;
			GetExpListViewAdapter().notifyDataSetChanged();							
			expListView.ExpandAll();
    	}		
	}

	@Override
	/**
	 * Called to signal the update has failed recoverably.
	 */
	public void JournalManagerFailed() {
		// Ignore failure, if we have data we are happy with it.
	}

	@Override
	/**
	 * Called to signal that authorization is required.
	 */
	public void JournalManagerAuthRequired() {
		// Ignore auth request
	}
		
	/**
	 * Only an empty list triggers reloading the selector and a connectivity toast. The popover
	 * hint is cleared on every resume.
	 */
	@Override
	/**
	 * Called when the activity is resumed.
	 */
	public void onResume() {
		super.onResume();
		
		// If we start up and have NO data, handle it.
		int numExpListViewItems = NumDefinesExpListViewItemsAllGroups();		
    	if(numExpListViewItems == 0) {
    		if(ConnectivityUtil.isOnline()) {
    			// Refresh the title and icon selector from the issue data
    			JournalManager jMgr = App.data().getJournalManager(this);
    			String [] issueTitle = new String[1];
    			String [] issueUrl = new String[1];
    			String [] issueImg = new String[1];
    	    	// Fetched again so mediaTable is assigned here even if BeforeActivityCreated threw
    	    	// before setting it.
    	    	mediaTable = (MediaTable)App.data().getTable("mediaext");
    			if(jMgr.GetIssue(vol, issue, issueTitle, issueUrl, issueImg)) {
    				title = issueTitle[0];										
    				
    		    	mediaTable.ClearCachedResults();
    		    	mediaTable.AddSelector("mediaicon", issueUrl[0]);				
    			}		    					    			
				
    	        Toast.makeText(this, "Issue loading....", Toast.LENGTH_LONG).show();
    		} else {
   	        	Toast.makeText(this, "Unable to load, no network connection!",  Toast.LENGTH_LONG).show();
    		}     		    		
    	}
    	
    	/**
    	 * Clear the popover hint when we resume
    	 */
    	PopoverHint("");	    	    			
	}	
}
