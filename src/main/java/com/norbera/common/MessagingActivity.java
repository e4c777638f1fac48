/*
 * Base class for a one-to-one message thread screen. Subclasses supply the messages through the
 * abstract per-position methods. BeforeActivityCreated reads the intent extras and looks up both
 * users' names. It then stacks a title bar, an action bar, an optional header cell, the list, a
 * bottom message bar and a blocked overlay in one RelativeLayout. The list handler methods pull
 * each row through FillRowView. Whether the other user is blocked is stored in the user profile:
 * SetBlockedState applies it to the views, and PromptBlockToggle flips it. onResume registers for
 * profile callbacks and refreshes, and onPause unregisters.
 */
package com.norbera.common;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesActionBarView;
import com.norbera.common.Defines.DefinesCellViewHandler;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesMessageBarView;
import com.norbera.common.Defines.DefinesMessageItemView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Table.SpeakerTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("Initialization")
public abstract class MessagingActivity extends NorbeRaDefinesActivity implements DefinesListView.DefinesListViewHandler, DefinesActionBarView.DefinesActionBarViewHandler, DefinesMessageBarView.DefinesMessageBarViewHandler, DefinesMessageItemView.DefinesMessageItemViewHandler, UserProfile.UserProfileHandler, View.OnClickListener, DefinesCellViewHandler
{
	private static final String TAG = "MessagingActivity";
	
	// context menu item ids
	protected static final int MENU_MARK_AS_SPAM = Menu.FIRST; 
	/**
	 * Item ids that onCreateContextMenu adds and onContextItemSelected matches; the row position
	 * travels as the item's group id.
	 */
	protected static final int MENU_REMOVE = Menu.FIRST + 1;
	
	/**
	 * View ids that the RelativeLayout rules below refer to with BELOW and ABOVE; they must stay
	 * distinct, or the bars would be placed against the wrong view.
	 */
	private static final int TITLE_BAR_ID = 5;
	private static final int ACTION_BAR_ID = 1;
	private static final int HEADER_ITEM_ID = 2;
	private static final int MESSAGE_BAR_ID = 3;
	private static final int LIST_VIEW_ID = 4;
	
	protected static final String MESSAGE_FIELD_TS = "ts";
	protected static final String MESSAGE_FIELD_MSG = "msg";
	protected static final String MESSAGE_FIELD_ID = "userid";
	
	// permission lists shared with subclasses
	protected static ArrayList<String> permList   = new ArrayList<String>();
	protected static ArrayList<String> valList    = new ArrayList<String>();
	protected static ArrayList<String> typeList   = new ArrayList<String>();
	protected static ArrayList<String> tsList	 = new ArrayList<String>();
	
	/**
	 * Offset added to a row position to form that row's view id, and subtracted again to recover
	 * the position; for example, row 2 gets id 3102.
	 */
	protected static final int ACTION_BAR_VIEW_TAG = 3100;
	
	/**
	 * Both stay empty unless extras supply them; they feed createCellView and the speaker-table
	 * name lookup in getTheirName.
	 */
	protected String mTable = "";
	protected String mTid  = "";
	protected String title = "";
	protected String urn = "";
	
	protected DefinesTitleButtonHeaderView 	mDefinesTitleBar = null;
	protected DefinesActionBarView 			mDefinesActionBar = null;
	protected DefinesMessageBarView 		mDefinesMessageBar = null;
	protected DefinesListView 				mDefinesListView = null;
	protected BaseAdapter					listViewAdapter	= null;

	protected TextView 						mBlockedView;
	protected String 						blockedViewTag = "blocked_view";
	
	/**
	 * Compared with mMyId to decide whether the block button is shown and whether SetBlockedState
	 * does anything at all.
	 */
	protected String mTheirId				= "";
	private   String mTheirName				= "";
	
	protected String mMyId					= "";
	protected String mMyName				= "";
	
	protected String myFirst				= "";
	protected String myLast					= "";
	protected String theirFirst				= "";
	protected String theirLast				= "";
	
	/**
	 * Cached copy of the block state; every place that acts on it re-reads the user profile first.
	 */
	protected boolean		   bCurrentlyBlocked = false;

	protected Map<String, String>	 valAdapterMap		= new HashMap<String, String>();
	protected ArrayList<Map<String, String>> mapDataList 		= new ArrayList<Map<String, String>>();
	
	/**
	 * Lets MaxCharactersReached show its toast only once for each activity instance.
	 */
	protected boolean bMaxCharactersAlertShow = true;
	
	@Override
	protected boolean HasHandler() { return false; }
	
	@Override
	protected DefinesView SetHandler(DefinesView dv) { return null; }

	
	// at this point the layout files have been read but nothing else. This
	// is where you want to catch the Intent extras.
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) 
	{
		// With no extras at all, every field keeps its empty-string default.
		Bundle extras = getIntent().getExtras();
		if (extras != null) 
		{
			mTable = extras.getString("table");
			if (mTable == null) mTable = "";

			mTid = extras.getString("tid");
			if (mTid == null) mTid = "";
			
			// their id of the person we are writing to/from
			mTheirId = extras.getString("userid");
			if (mTheirId == null) mTheirId = "";

			title = extras.getString("title");
			if (title == null) title = "";
			urn = extras.getString( "url" );
			if ( urn == null ) urn = "";
		}
		
		LogUtil.i(TAG, "Init: theirId = " + mTheirId );
	
		// grab the names we want
		UserProfile userProfile = App.data().getUserProfile();
		mMyId = userProfile.GetMyId();
		UserData userData = new UserData();
		// The name fields stay empty when a lookup fails; getTheirName tries the profile again
		// later and then falls back to the speaker table.
		if (userProfile.GetUserDataFromId(mTheirId, userData))
		{
			mTheirName = userData.GetName();
			theirFirst = userData.GetFirst();
			theirLast = userData.GetLast();
		}
		
		UserData userData_me = new UserData();
		if (userProfile.GetUserDataFromId(mMyId, userData_me))
		{
			mMyName = userData_me.GetName();
			myFirst = userData_me.GetFirst();
			myLast = userData_me.GetLast();
		}
		
		// build the desired adapter map
		valAdapterMap.put(MESSAGE_FIELD_MSG, "val");
		valAdapterMap.put(MESSAGE_FIELD_TS, MESSAGE_FIELD_TS);
		valAdapterMap.put(MESSAGE_FIELD_ID, MESSAGE_FIELD_ID);
					
		// entire activity will be a relative layout
		// first item is the title bar
		RelativeLayout rLayout = new RelativeLayout(this);
		rLayout.setBackgroundColor(Color.WHITE);
		
		mDefinesTitleBar = new DefinesTitleButtonHeaderView(this, this.isRoot());
		mDefinesTitleBar.SetTitle(GetTitle());
        // Messaging yourself gets no block button; SetBlockedState skips the same case.
        if ( !mTheirId.equals(mMyId) )
        	mDefinesTitleBar.SetButtonImg("user:block", "menuab_block_b_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
        
		View titleView = mDefinesTitleBar.BuildView(this);
		// The id must be set before the later views add rules against it.
		titleView.setId(TITLE_BAR_ID);
	    RelativeLayout.LayoutParams rlp_title = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    rlp_title.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    rLayout.addView(titleView, rlp_title);
	    
	    // the action bar is relative to the title bar
	    mDefinesActionBar = new DefinesActionBarView(this);
	    View actionBarView = mDefinesActionBar.BuildView(this);
	    actionBarView.setId(ACTION_BAR_ID);
		RelativeLayout.LayoutParams rlp_actionbar = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rlp_actionbar.addRule(RelativeLayout.BELOW, TITLE_BAR_ID);
		rLayout.addView(actionBarView, rlp_actionbar);
	    
		// if header view shown show it now
		View headerViewObject = createCellView(mTable, mTid);
		LinearLayout headerView2Layout = null;
		
		if (headerViewObject != null)
		{
			headerView2Layout = new LinearLayout(this);
			headerView2Layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, EPUtility.DP(75)));
			headerView2Layout.setId(HEADER_ITEM_ID);
			headerView2Layout.addView(headerViewObject);
		
		    RelativeLayout.LayoutParams rlp_headerItem = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		    rlp_headerItem.addRule(RelativeLayout.BELOW, ACTION_BAR_ID);
		    rLayout.addView(headerView2Layout, rlp_headerItem);
		}
	    
	    // message bar at the bottom
	    mDefinesMessageBar = new DefinesMessageBarView(this, this, true);
	    // The base implementation returns 0; subclasses override MessageMaxCharacters to set the
	    // limit.
	    mDefinesMessageBar.SetMaxCharacters(MessageMaxCharacters());
	    mDefinesMessageBar.SetFocusOnStart(false);
	    mDefinesMessageBar.SetFocus(false);
	    
	    View messageBarView = mDefinesMessageBar.BuildView(this);
	    messageBarView.setId(MESSAGE_BAR_ID);
		RelativeLayout.LayoutParams rlp_messagebar = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rlp_messagebar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rLayout.addView(messageBarView, rlp_messagebar);
	    
		// list view sits between the top bars and the message bar
		mDefinesListView = new DefinesListView(false);
		mDefinesListView.SetHandler(this);
		// Anchors the list to the bottom like a chat transcript, so the newest messages sit just
		// above the message bar.
		mDefinesListView.SetStackFromBottom(true);
		mDefinesListView.SetScrollFromBottom(true);
		mDefinesListView.SetHeaderDivider(true);
		mDefinesListView.SetClickable(true);
		mDefinesListView.setTranscriptMode(1);
		
		View listView = mDefinesListView.BuildView(this);
		listView.setId(LIST_VIEW_ID);
		RelativeLayout.LayoutParams rlp_listview = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		// The list hangs below the header when there is one, otherwise below the action bar, and
		// always ends above the message bar.
		if (headerViewObject == null)
			rlp_listview.addRule(RelativeLayout.BELOW, ACTION_BAR_ID);
		else
			rlp_listview.addRule(RelativeLayout.BELOW, HEADER_ITEM_ID);
		rlp_listview.addRule(RelativeLayout.ABOVE, MESSAGE_BAR_ID);
		rLayout.addView(listView, rlp_listview);		
		
		// create the blocked view 
		mBlockedView = new TextView(getBaseContext());
		mBlockedView.setGravity( Gravity.CENTER );
		mBlockedView.setPadding(EPUtility.DP(40), 0, EPUtility.DP(40), 0);
		mBlockedView.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 20);
		mBlockedView.setBackgroundColor( Color.parseColor("#FFEEEEEE") );
		mBlockedView.setTextColor(Color.DKGRAY);
		mBlockedView.setTag( blockedViewTag );
		mBlockedView.setClickable( true );
		mBlockedView.setOnClickListener( this );
		mBlockedView.setVisibility(View.GONE);
		// Built once here, using whatever name getTheirName can resolve at creation time.
		String blockedMessage = EPLocal.getString(517) + " " + getTheirName() + ". \n\n" + EPLocal.getString(519);
		mBlockedView.setText( blockedMessage );
		rLayout.addView( mBlockedView, rlp_listview );
		
		setContentView(rLayout);		
		
		return true;
	}
	
	/**
	 * Resolves the other user's name lazily, first from the user profile and then, for the
	 * "speakers" or "members" tables, from the speaker record with id mTid. The result is cached
	 * in mTheirName, and an empty string is returned when neither source has a name.
	 */
	protected String getTheirName()
	{
		if (mTheirName.equals(""))
		{
			// try the user profile record
			UserProfile userProfile = App.data().getUserProfile();
			UserData userData = new UserData();
			if (userProfile.GetUserDataFromId(mTheirId, userData))
			{
				mTheirName = userData.GetName();
			}
		}
		if ( mTheirName.equals("") && ( mTable.equals("speakers") || mTable.equals("members") ))
		{
			// try the speaker table value
			SpeakerTable speakerTable = (SpeakerTable)App.data().getTable(mTable);
			SpeakerData speakerData = new SpeakerData();
			speakerTable.GetTableData(mTid, speakerData);
			String speakerName = speakerData.GetName();
			if ( speakerName != null && speakerName.length() > 0 )
			{
				mTheirName = speakerName;
			}
		}
		return mTheirName;
	}
	
	protected boolean BuildActivityAfterViewsCreated() { return true; }
	
	// maximum number of characters you can send
	public int MessageMaxCharacters() { return 0; }
	
	// subclasses need to implement this and return the message count
	// used when the map data list is empty
	public abstract int getMessageCount();
	
	/**
	 * Returns 0 while the user is blocked; otherwise the size of mapDataList, or getMessageCount
	 * when that list is empty. For example, an empty list with getMessageCount returning 7 gives 7
	 * rows, and three map entries give 3.
	 */
	public int GetNumberOfRows()
	{
		int rows = 0;
		
		// no rows are shown while the user is blocked
		UserProfile userProfile = App.data().getUserProfile();
		if (UserProfileHelper.isUserBlocked(userProfile, mTheirId) == true)
			return 0;
		
		if (mapDataList.size() == 0)
		{
			// subclass is responsible for providing this value
			rows = getMessageCount();
		}
		else
			rows = mapDataList.size();
		
		return rows;
	}
	
	public View CreateRowView(int row) 
	{
		View messageItemView = NorbeRaViewFactory.CreateMessageItemView(this, this);
		return messageItemView;
	}
	
	public View FillRowView(int position, View convertView)
	{
		boolean bShowMiniProfileAvatar = false;
		// The bubble goes on the right exactly when the subclass does not want the photo on the
		// left; the mini avatar is always off, and the drop shadow follows it.
		boolean bRightSide = !PhotoPositionLeft(position);	
		
		boolean bHasDropShadow = bShowMiniProfileAvatar;
		boolean bIsMyMessage = ItemIsMyMessage(position);
		boolean bShowActionSheet = ShowActionSheet();    
	    // make sure we have the latest data
	    String messageToDisplay 	= MessageToDisplay(position);
	    String photoToDisplay		= PhotoToDisplay(position);
	    String nameToDisplay		= NameToDisplay(position);
	    String firstNameToDisplay	= FirstNameToDisplay(position);
	    String lastNameToDisplay	= LastNameToDisplay(position);
	    int timeStampToDisplay		= TimeStampToDisplay(position);
	    
	    MessageInfo messageInfo = new MessageInfo( 
	    		messageToDisplay, nameToDisplay, firstNameToDisplay,
	    		lastNameToDisplay, photoToDisplay, timeStampToDisplay, 
	    		position, bIsMyMessage, bRightSide, bShowMiniProfileAvatar, bHasDropShadow);
	    
		View view = NorbeRaViewFactory.FillMessageItemView(this, convertView, messageInfo, true, bShowActionSheet, this);
		
		// Gives the row an id derived from its position, so showContextMenu can find it and
		// onCreateContextMenu can recover the position.
		view.setId(position + ACTION_BAR_VIEW_TAG);
	    registerForContextMenu(view);
	    return view;
	}
	
	// return true if the message at the given position was sent by the user
	public abstract boolean ItemIsMyMessage(int position);
	
	// return true to position the avatar on the left
	public abstract boolean PhotoPositionLeft(int position);
	
	// return ts, msg, photo, name, first and last name
	public abstract String TimeStamp(Context context, int position);
	public abstract String MessageToDisplay(int position);
	public abstract String PhotoToDisplay(int position);
	public abstract String NameToDisplay(int position);
	public abstract String FirstNameToDisplay(int position);
	public abstract String LastNameToDisplay(int position);
	
	/**
	 * Parses the subclass's timestamp string as an int; null gives 0, and a non-numeric string
	 * throws NumberFormatException.
	 */
	public int TimeStampToDisplay(int position)
	{
		int r = 0;
		String ts = TimeStamp(this, position);
		if (ts != null)
			r = Integer.valueOf(ts);
		return r;
	}
	
	// title for the title button headerview
	public abstract String GetTitle();
	
	@Override
	public int NumDefinesListViewItems()
	{
		return GetNumberOfRows();
	}
	
	@Override
	public View DefinesListViewItemView(View v, ViewGroup g, int position)
	{
		// NeedsNewView ignores the position, so a new row view is created only when there is no
		// recycled view to reuse.
		return FillRowView(position, NeedsNewView(0, v) ? CreateRowView(position) : v);
	}
	
	@Override
	public void DefinesListViewOnItemClick(View v, int pos)
	{
		UserProfile userProfile = App.data().getUserProfile();
		// Re-reads the block state at click time; while blocked, any tap offers to unblock
		// instead.
		bCurrentlyBlocked = UserProfileHelper.isUserBlocked(userProfile, mTheirId);
		if (bCurrentlyBlocked)
			PromptBlockToggle();
		else if (v.getTag().equals("CellView"))
		{
			// cell view clicks need no handling here
		}
	}
	
	protected boolean NeedsNewView(int position, View convertView)
    {
    	boolean bNeedsNewView = false;
    	
    	if (convertView == null) bNeedsNewView = true;
    	return bNeedsNewView;
    }
	
	protected void UpdateList()
	{
		// update the adapter with the latest data
		GetListViewAdapter().notifyDataSetChanged();
	}
	
	/**
	 * Creates the adapter on first use; UpdateList and SetBlockedState both notify this same
	 * instance.
	 */
	public BaseAdapter GetListViewAdapter()
	{
		if (listViewAdapter == null)
			listViewAdapter = new CustomViewAdapter(this);
		return listViewAdapter;
	}
	
	/**
	 * Relies on the bars built in BeforeActivityCreated; registering before refreshing means
	 * profile updates arriving during the refresh are not missed.
	 */
	public void onResume() 
	{
		super.onResume();
		
		// register for user profile callbacks and update the list
		App.data().getUserProfile().Register(this);
		UpdateList();
		mDefinesActionBar.UpdateActionBar();
		SetBlockedState();
	}
	
	public void onPause()
	{
		// unregister
		App.data().getUserProfile().UnRegister(this);
		super.onPause();	
	}
	
	public boolean ShowActionSheet() { return false; }
	
	// default implementation only logs; subclasses override
	protected void RemoveMessage(int position)
	{
		LogUtil.i(TAG, "RemoveMessage() not implemented");
	}
	
	// default implementation only logs; subclasses override
	protected void MarkAsSpam(int position)
	{
		LogUtil.i(TAG, "MarkAsSpam() not implemented");
	}
	
	// default to using action bar, but don't require subclass implementation
	public boolean isActionBarHidden() { return App.data().getUserProfile().IsLoggedIn(); }
	public int getActionBarHeight() { return 50; }
	public String getActionBarTitleText() { return ""; }
	public String getActionBarText() { return ""; }
	public String getActionBarCenterText() { return EPLocal.getString(136); }
	public String getActionBarIcon() { return "button_login_xml"; }
	public void onActionBarClick() 
	{
		if (isActionBarHidden() == false)
		{
			NorbeRaLaunchFactory.LaunchEPWebActivity( this, "urn:norbera:all:webview:link:login_login.html", "error_logintoaccess" );
		}
	}

	/**
	 * Does nothing when viewing your own thread. Otherwise it marks the block button as selected
	 * while blocked, and enables the message bar only for a logged-in user who is not blocked. It
	 * shows the overlay while blocked and refreshes the list, which then gets 0 rows from
	 * GetNumberOfRows.
	 */
	protected void SetBlockedState()
	{
		if ( !mTheirId.equals(mMyId) )
		{
			UserProfile userProfile = App.data().getUserProfile();
			bCurrentlyBlocked = UserProfileHelper.isUserBlocked(userProfile, mTheirId);

			// show as selected if blocked; user can tap to toggle back to false
			mDefinesTitleBar.SetImgSelected(DefinesTitleButtonHeaderView.BUTTON_RIGHT_1, bCurrentlyBlocked);
	        
	        // enable or disable message bar
	        boolean bEnable = (App.data().getUserProfile().IsLoggedIn() && !bCurrentlyBlocked);
	        mDefinesMessageBar.SetEnabled(bEnable);
	        
	        // show user blocked overlay
	        mBlockedView.setVisibility( bCurrentlyBlocked ? View.VISIBLE : View.GONE );
	        
			GetListViewAdapter().notifyDataSetChanged();
		}
	}
	
	/**
	 * The toast appears only the first time; nothing in this class sets the flag back to true.
	 */
	void MaxCharactersReached()
	{
		if (bMaxCharactersAlertShow)
		{
			Toast.makeText(this, EPLocal.getString(279), Toast.LENGTH_SHORT).show();
			bMaxCharactersAlertShow = false;
		}
	}
	
	// Subclasses can override these to enable context menu items
	public boolean CanMarkAsSpam()
	{
		boolean canSpam = false;
		return canSpam;
	}
	
	public boolean CanDeleteMsg()
	{
		boolean canDelete = false;
		return canDelete;
	}
	
	/**
	 * The title-bar block button and the blocked overlay both open the same prompt; other clicks
	 * go only to the base class.
	 */
	public void onClick(View v) 
	{
		super.onClick(v);
		
		if (v.getTag().equals("user:block"))
			PromptBlockToggle();
		else if (v.getTag().equals(blockedViewTag ) )
			PromptBlockToggle();
	}
	
	/**
	 * Builds the question from the current block state and asks for confirmation in a dialog that
	 * cannot be dismissed by tapping outside it. The positive button flips the stored state, and
	 * the negative button just dismisses the dialog.
	 */
	public void PromptBlockToggle() 
	{
		UserProfile userProfile = App.data().getUserProfile();
		
      // current state
        String strMessage = EPLocal.getString(9);

        if ( UserProfileHelper.isUserBlocked(userProfile, mTheirId) ) {
        	strMessage = EPLocal.getString(518);
        	bCurrentlyBlocked = true;
        }
        
        strMessage += " " + getTheirName() + "?";
        
        
		AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
		builder.setMessage(strMessage)
		       .setCancelable(false)
		       .setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener() 
		       {
		           public void onClick(DialogInterface dialog, int id) 
		           {
		        		UserProfile userProfile = App.data().getUserProfile();
		        		// Reads the stored state again when the button is tapped, so the toggle
		        		// acts on the current value rather than the value when the dialog opened.
		        		bCurrentlyBlocked = UserProfileHelper.isUserBlocked(userProfile, mTheirId);
		                
		        		UserProfileHelper.setUserBlocked(userProfile, mTheirId, !bCurrentlyBlocked);
		                
		                // get the new state
		                bCurrentlyBlocked = !bCurrentlyBlocked; 
		                
		                // SetBlockedState re-reads the profile, so the views follow what was just
		                // stored.
		                SetBlockedState();
		           }
		       })
		       .setNegativeButton(EPLocal.getString(13), new DialogInterface.OnClickListener() 
		       {
		           public void onClick(DialogInterface dialog, int id) 
		           {
		                dialog.dismiss();
		           }
		       });
		AlertDialog alert = builder.create();
		
		alert.show();
	}
	
	@Override
	public void DefinesMessageBarKeyboardShow() {}
	
	@Override
	public void OnMessageBarButtonClick(String buttonId, String message)
	{
		// handled by subclasses
	}
	
	public boolean MessageBarSingleLine() { return true; }
	
	public void CallDidYouKnow(Context context, int pos) {}
	public void UserProfileSyncSuccess() {}
	public void UserProfileSyncFailure(int errCode, String errMsg) {}
	
	@Override
	public boolean DefinesListViewOnItemLongClick(View v, int pos) 
	{
		// The long click is consumed here; the context menu is opened separately through
		// showContextMenu.
		return true; // true = consume the event
	}

	@Override
	public void showContextMenu(int pos)
	{
		// Finds the row by its offset id and registers it only while the menu opens, so a plain
		// long press does not raise the menu again.
		View view = mDefinesListView.GetLv().findViewById(ACTION_BAR_VIEW_TAG + pos);
		
		registerForContextMenu(view);
		openContextMenu(view);
		unregisterForContextMenu(view);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		// get the position to use as the group id
		int group = v.getId() - ACTION_BAR_VIEW_TAG;
		boolean bMyMessage = ItemIsMyMessage(group);
       
		if (CanDeleteMsg() && bMyMessage)
			menu.add(group, MENU_REMOVE, Menu.NONE, EPLocal.getString(280));
		
        if (CanMarkAsSpam() && bMyMessage == false)
			menu.add(group, MENU_MARK_AS_SPAM, Menu.NONE, EPLocal.getString(281));
	}
	
	/**
     * Called when a context menu item is selected.
     *
     * @param item The menu item that was selected.
     */
    public boolean onContextItemSelected(MenuItem item) 
    {
    	// The group id holds the row position set in onCreateContextMenu; unmatched items go to
    	// the base class.
    	int group = item.getGroupId();
        switch (item.getItemId()) {
        case MENU_MARK_AS_SPAM:

        	MarkAsSpam(group);
            return true;

        case MENU_REMOVE:

        	RemoveMessage(group);
            return true;
        }
        return super.onContextItemSelected(item);
    }

	@Override
	public void UserProfileUpdate(UserProfileItem pItem) 
	{
		// refresh when the profile photo changes
		if (pItem.GetType().equals("profile") && pItem.GetTid().equals("photo"))
			GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void onProfileImageClick(int index) {}
	
	/**
	 * While the user is blocked, tapping a message opens the unblock prompt; otherwise the tap
	 * does nothing.
	 */
	public void onMessageItemClick(int index) 
	{
		// if current is blocked, bring up the unblock message
		UserProfile userProfile = App.data().getUserProfile();
		if (UserProfileHelper.isUserBlocked(userProfile, mTheirId) == true)
			PromptBlockToggle();
	}
	
	/**
	 * The default of null means no header cell is added; subclasses return a view to show one.
	 */
	public View createCellView(String table, String tid)
	{
		return null;
	}
	
}
