/*
 * Serves the rows of a session detail screen as groups and children of a fixed list of regions,
 * backed by the agenda table. initFilters must run first. It loads the session by its id, then
 * fills the speaker, exhibitor, subsession, parent, media and comment data that the count,
 * view-type and data methods read later. getRegion maps each group position to a Region,
 * optionally swapping the media and parent slots, and the count, view-type, table-name and data
 * methods all switch on that region. runICS hands off to a remote schedule manager obtained at the
 * end of initFilters.
 */
package com.norbera.common.DataSources;

import android.app.Activity;

import com.norbera.common.AgendaSelectorSet;
import com.norbera.common.App;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserData;
import com.norbera.common.IcsManager;
import com.norbera.common.MessageInfo;
import com.norbera.common.RemoteScheduleManager;
import com.norbera.common.SelectorSet;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Table.ExhibitorTable;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Table.SpeakerTable;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.View.EPItemViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SessionDetailDataSource extends EPDetailDataSource {
	private static final String TAG = "SessionDetailDataSource";
	
	// regions in this activity
	public enum Region {AdRegion, BannerRegion, HandoutsRegion, TitleRegion, TimeLocRegion, SpeakerRegion, ExhibitorRegion, DescriptionRegion, MediaRegion, ParentRegion, SubsessionRegion, CommentRegion};
	
	/**
	 * The session whose id is mTid; it is filled in initFilters and read by every region that
	 * depends on the session itself.
	 */
	private AgendaData mAgendaData = new AgendaData();
	/**
	 * Filled only when the session has a non-empty parent id, and then served as the single child
	 * of ParentRegion.
	 */
	private AgendaData mParentData = new AgendaData();
	private AgendaTable mAgendaTable = null;
    private ArrayList<TableData> mediaDataList = new ArrayList<TableData>();
    private ArrayList<TableData> speakerDataList = new ArrayList<TableData>();
    private ArrayList<TableData> orgDataList = new ArrayList<TableData>();
	private ArrayList<TableData>	subSessionDataList = new ArrayList<TableData>();
	private RemoteScheduleManager icsManager;
	
	/**
	 * Banner rows are 1 for a plain session and 2 when it has a parent. The count stays 0 until
	 * loadSubSessionData runs, so BannerRegion has no children before that.
	 */
	private int numTrackBanners = 0;
	private int numSpeakers = 0;
	private int numOrg = 0;
	private int numMedia = 0;
	private int numSubSession = 0;
	private int numComments = 0;
	/**
	 * Set in loadSubSessionData; it decides whether ParentRegion shows one child.
	 */
	private boolean bHasParent = false;
	
    /**
     * Holds the last map returned by the user profile's comment lookup. It stays empty when
     * commenting is off or there are no comments, and getMessageInfo then builds a message from
     * empty strings.
     */
    private Map<String,String> commentData = new HashMap<>();

	/**
	 * Kept from construction and used only when initFilters obtains the remote schedule manager.
	 */
	private IcsManager.IcsManagerHandler mIcsManagerHandler;

	public SessionDetailDataSource( Activity activity, String tid, IcsManager.IcsManagerHandler icsManagerHandler, String urn ) {

		// Bound to the "agenda" table with the session id and urn; the handler is stored after the
		// base constructor runs.
		super(activity.getBaseContext(), "agenda", tid, urn);
		mIcsManagerHandler = icsManagerHandler;
	}

	public void init() {
		super.init();//call the base class
	}

	//<<<<<<<<<< virtual methods from DataSource >>>>>>>>>>>>>>>

	/*
	 * initFilters
	 */
	public void initFilters() {

		// The agenda table is kept in a field because loadSubSessionData queries it later in this
		// same call.
		mAgendaTable = (AgendaTable) App.data().getTable("agenda");   // set class properties
		SpeakerTable speakerTable = (SpeakerTable) App.data().getTable("speakers");
		
		MediaTable mediaTable = (MediaTable) App.data().getTable("media");
		ExhibitorTable orgTable = (ExhibitorTable) App.data().getTable("exhibitors");

		// A failed lookup is only logged. The rest of the method still runs on the empty
		// AgendaData, which then reports its own counts.
		if( !mAgendaTable.GetTableData(mTid, mAgendaData, true) )
		{
			LogUtil.e(TAG, "Unable to get agenda data");
		}

		// The list is pre-sized with empty SpeakerData objects for the lookup to fill in order.
		// numSpeakers is then replaced by how many the lookup returned, while the child count uses
		// the list size.
		numSpeakers = mAgendaData.GetNumSpeaker();
		for( int i=0; i<numSpeakers; i++ ) {
			speakerDataList.add(new SpeakerData());
		}
		numSpeakers = speakerTable.GetListFromOrderedIds(mAgendaData.GetSpeaker(), speakerDataList, true);
		
		// Exhibitors are loaded one at a time by their position in the session, and each result is
		// added whatever its lookup returned.
		numOrg = mAgendaData.GetNumOrg();
		for( int i=0; i<numOrg; i++ ) {
			ExhibitorData exhibitorData = new ExhibitorData();
			orgTable.GetTableDataMainOnly(mAgendaData.GetOrg(i),exhibitorData);
			orgDataList.add(exhibitorData);
		}

		// Must run after mAgendaData and mAgendaTable are set, since it reads both.
		loadSubSessionData();

		// Uses the same pre-sized placeholder pattern as speakers. The lookup's return value is
		// not kept, so the media child count equals the number of placeholders.
		numMedia = mAgendaData.GetNumMedia();
		for( int i=0; i<numMedia; i++ ) mediaDataList.add(new MediaData());
		mediaTable.GetListFromOrderedIds(mAgendaData.GetMedia(), mediaDataList, false);
		
		numComments = fetchComments();

		// Fetched last; runICS does nothing until this is set.
		icsManager = EPUtility.getRemoteScheduleManager(mIcsManagerHandler, true);
	}

	/**
	 * Loads the child sessions, then checks for a parent and sets the banner count.
	 */
	protected void loadSubSessionData(){
		// The guard stops a second call from querying again once subsessions are present; if none
		// were found, a later call repeats the whole query.
		if( subSessionDataList.size() == 0 ) {    // only query subsessions if none found yet
			// A one-slot selector array. Slot 0 gets an AgendaSelectorSet built from the urn only
			// when the urn is non-empty.
			SelectorSet[] selectorSet = new SelectorSet[1];

			if (mUrn != null && !mUrn.isEmpty()) {
				selectorSet[0] = new AgendaSelectorSet();
				if (selectorSet[0].initWithURN(mUrn, null)) {

				}
			}

			subSessionDataList.clear();
			numSubSession = mAgendaData.GetNumSubSession();

			// Placeholders for the lookup to fill. Ordering follows the EP_SUBSESSION_ORDERING
			// define: "Title" sorts by title, and any other value sorts by "sessnum".
			for( int i=0; i<numSubSession; i++ ) subSessionDataList.add(new AgendaData());
			String orderBy;
			if (App.data().getDefine("EP_SUBSESSION_ORDERING").equals("Title")) orderBy="title";
			else orderBy="sessnum";
			// The override selector applies only to the GetSubSessionList call and is cleared
			// right after, so later queries on the shared agenda table are unaffected.
			mAgendaTable.SetOverrideSelectorSet(selectorSet);
			numSubSession = mAgendaTable.GetSubSessionList(mAgendaData.GetId(), orderBy, subSessionDataList, false);

			// prune the list down to the number of subsessions actually returned
			subSessionDataList.subList(numSubSession,subSessionDataList.size()).clear();
			mAgendaTable.clearOverrideSelectorSet();

			// After this step numSubSession is one more than the subsession count when any exist,
			// while SubsessionRegion's child count reads the list size. For example, 3 returned
			// gives numSubSession 4 and a list size of 3.
			if( numSubSession > 0 ) numSubSession += 1;
			// check if detail has parent
			if(mAgendaData.GetParentId() != null && mAgendaData.GetParentId().length() > 0) {
				// A non-null, non-empty parent id marks a child session, and its parent row is
				// loaded into mParentData.
				bHasParent = true;
				mAgendaTable.GetTableData(mAgendaData.GetParentId(), mParentData );
			}

			// For example, a session with a parent gets 2 banners: a subsession banner, then a
			// track banner.
			numTrackBanners = bHasParent ? 2 : 1;
		}
	}

	/**
	 * Returns how many comments the user profile holds for this table and id, or 0 when the
	 * EP_USERPROFILE_ENABLE_COMMENTING define is not "true". The last entry is kept for
	 * getMessageInfo.
	 */
	public int fetchComments() {
		if( App.data().getDefine("EP_USERPROFILE_ENABLE_COMMENTING").equals("true")) {
			ArrayList<Map<String, String>> mapDataList = new ArrayList<>();
			UserProfile up = App.data().getUserProfile();
			up.GetComments(mTable, mTid, mapDataList);

			if( mapDataList.size() > 0 ) {
				commentData = mapDataList.get(mapDataList.size()-1);
				return mapDataList.size();
			}
		}
		return 0;
	}


	/**
	 * Builds a preview of the comment in commentData, with author details from the user profile
	 * when its userid resolves.
	 */
	public MessageInfo getMessageInfo( ) {
		MessageInfo messageInfo = new MessageInfo();
		String msg = ""; String name = ""; String first = ""; String last = "";
		String icon = ""; int index = -1; int ts = 0;
		boolean bInvert = false;

		String msgText = commentData.get("val");
		if( msgText != null ) {
			// Text over 80 characters is cut to its first 80 and gets " ..." appended, so a
			// 100-character comment becomes 84 characters. Text of 80 or fewer characters passes
			// unchanged.
			if( msgText.length() > 80 ) {
				msg = msgText.substring(0,80);
				msg += " ...";
			}
			else msg = msgText;
		}

		UserData userData = new UserData();
		UserProfile up = App.data().getUserProfile();
		String userid = commentData.get("userid");
		// Name, first, last and icon stay empty when there is no userid or the lookup fails.
		if( userid != null && up.GetUserDataFromId(userid, userData)) {
			name = userData.GetName();
			first = userData.GetFirst();
			last = userData.GetLast();
			icon = userData.GetImage();
		}

		String tsText = commentData.get("ts");
		// ts stays 0 when the comment has no "ts" entry.
		if( tsText != null ) ts = Integer.valueOf(tsText);
		
		// index is always -1 and the flag arguments are fixed, so only the text, author and
		// timestamp vary.
		messageInfo.Init(msg, name, first, last, icon, ts, index, false, bInvert, false, false);
		return messageInfo;
	}


	//<<<<<<<<<< virtual methods >>>>>>>>>>>>>>

	/*
	 * getRegion
	 * in this activity regions are in a fixed order
	 */
	public Region getRegion( int groupPosition ) {
		
		// accommodate the metafield
		if( App.data().getDefine("MEDIA_ABOVE_SUBSESSIONS").equals("false")) {
			// When MEDIA_ABOVE_SUBSESSIONS is "false", groups 8 and 9 swap: group 8 serves
			// ParentRegion and group 9 serves MediaRegion. With any other value, the position is
			// the enum ordinal.
			if( groupPosition == Region.MediaRegion.ordinal())
				groupPosition = Region.ParentRegion.ordinal();
			else if( groupPosition == Region.ParentRegion.ordinal())
				groupPosition = Region.MediaRegion.ordinal();
		}
		// A position outside 0 to 11 throws here, since the array has one entry per region.
		return Region.values()[groupPosition];
	}


	/*
	 * getChildEnum
	 */
	public EPItemViews.TYPE getChildEnum( int groupPosition, int childPosition ) 
	{
		EPItemViews.TYPE child;
		switch( getRegion( groupPosition ) ) {
			case MediaRegion: 
				// childPosition indexes mediaDataList, so it must be below the list's size. Each
				// media item picks its view type from its own id.
				if( mediaDataList.size() > 0 ) {
					String mediaTid = mediaDataList.get(childPosition).GetId();
					child = EPItemViews.getViewEnum("media", mediaTid );
				}
				else child = EPItemViews.TYPE.OTHER;
				break;
			
			case AdRegion: child = EPItemViews.TYPE.DETAIL_AD; break;
			case HandoutsRegion: child= EPItemViews.TYPE.SESSION_DETAIL_HANDOUT; break;
			case TitleRegion: child = EPItemViews.TYPE.SESSION_DETAIL_TITLE; break;
			case TimeLocRegion: child = EPItemViews.TYPE.SESSION_DETAIL_TIME_LOC; break;
			case SpeakerRegion: child = EPItemViews.TYPE.SPEAKER; break;
			case ExhibitorRegion: child = EPItemViews.TYPE.EXHIBITOR; break;
			case DescriptionRegion: child = EPItemViews.TYPE.SESSION_DETAIL_DESCRIPTION; break;
			case SubsessionRegion: child = EPItemViews.TYPE.SESSION; break;
			case ParentRegion: child = EPItemViews.TYPE.SESSION_PARENT; break;
			case CommentRegion: child = EPItemViews.TYPE.DETAIL_COMMENT; break;

			case BannerRegion: {
				// With two banners, child 0 is the subsession banner and child 1 is the track
				// banner; with one banner, the only child is the track banner.
				if( childPosition == 0 && numTrackBanners > 1)
					child = EPItemViews.TYPE.SESSION_BANNER_SUBSESSION;
				else
					child = EPItemViews.TYPE.SESSION_BANNER_TRACK;
				break;
			}
			default: child = EPItemViews.TYPE.OTHER;
		}
		return child;
	}
	

	/*
	 * getGroupCount
	 */
	public int getGroupCount() {
		// Always returns all twelve regions; empty ones report zero children instead of being
		// dropped.
		return Region.values().length;
	}
	
	
	/*
	 * getChildrenCount
	 */
	public int getChildrenCount( int groupPosition ) {
		// Regions left out of the switch keep 0.
		int childCount = 0;

		switch( getRegion( groupPosition ) ) {
			case BannerRegion: childCount = numTrackBanners; break;
			case SpeakerRegion: childCount = speakerDataList.size(); break;
			case ExhibitorRegion: childCount = orgDataList.size(); break;
			case AdRegion: 
			case HandoutsRegion: 
			case TitleRegion:
			case TimeLocRegion: childCount = 1; break;
			case DescriptionRegion: 
				// The description row appears only when the session has a description; an empty
				// but non-null one still counts.
				if( mAgendaData.GetDesc() != null) childCount = 1; 
				break;
			case MediaRegion:
				childCount = mediaDataList.size(); break;
			case SubsessionRegion: childCount = subSessionDataList.size(); break;
			case ParentRegion: childCount = bHasParent ? 1 : 0; break;
			// Shows at most one comment row, however many comments exist.
			case CommentRegion: if( numComments > 0) childCount = 1; 
		}
		return childCount;
	}

	/*
	 * getId
	 */
	public String getId( int groupPosition, int childPosition ) {
		// Every row reports the session's own id, whatever its region.
		return mTid;
	}
	
	/*
	 * getIdListQuery
	 */
	protected String getIdListQuery() {
		return null;
	}
	

	/*
	 * getTableName
	 */
	public String getTableName( int groupPosition ) {
		// Only the speaker, exhibitor and media groups use their own tables. Every other region,
		// including subsessions and parent, reads "agenda".
		String tableName = "agenda";
		switch( getRegion( groupPosition ) ) {
			case SpeakerRegion: tableName = "speakers"; break;			
			case ExhibitorRegion: tableName = "exhibitors"; break;
			case MediaRegion: tableName = "media"; break;
			default: break;
		}
		return tableName;
	}
	

	/*
	 * applyFilters - nothing to do
	 */
	protected void applyFilters() {}
	
	/*
	 * getTableData
	 */
	public TableData getTableData( int groupPosition, int childPosition ) {
		TableData tableData;
		
		switch( getRegion( groupPosition ) ) {
			case SpeakerRegion: tableData = speakerDataList.get(childPosition); break;
			case ExhibitorRegion: tableData = orgDataList.get(childPosition); break;
			case MediaRegion: tableData = mediaDataList.get(childPosition); break;
			case SubsessionRegion: tableData = subSessionDataList.get(childPosition); break;
			case ParentRegion: tableData = mParentData; break;
			// Title, time, description and other session-level regions get a fresh AgendaData
			// reloaded from the agenda table on each call, not the cached mAgendaData.
			default: {
				AgendaData data = new AgendaData();
				EPTable agendaTable = App.data().getTable("agenda");
				agendaTable.GetTableData(mTid, data);
				tableData = data;
				break;
			}
		}
		return tableData;
	}


	/**
	 * RunICS
	 */
	public void runICS() {
		// Does nothing until initFilters has fetched the manager.
		if( icsManager != null)
			icsManager.Run();
	}

	/**
	 * getTable() 
	 */
	public EPTable getTable( int groupPosition ) {
		// Resolved through getTableName, so it follows the same media/parent swap as getRegion.
		return App.data().getTable(getTableName( groupPosition ));
	}
}
