/*
 * Adapts an EPDataSource to an ExpandableListView. Each child row's view kind comes from
 * EPItemViews.getViewEnum, computed from the group's table name and the child's id. getChildView
 * then switches on that kind to build or refill the row. Group headers are empty frames. A child
 * click opens the row's detail screen, and a long press toggles a like or schedule flag in the
 * user profile and then refreshes the list. When the source is a detail type, the constructor also
 * resolves a data manager and a description web-view handler keyed by the detail table and id.
 * Several handler callbacks the class implements have empty bodies here.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.norbera.common.ActivityIndicatorInterface;
import com.norbera.common.App;
import com.norbera.common.BaseEPWebView2Handler;
import com.norbera.common.BaseEPWebView2Interface;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.BaseDataMgr;
import com.norbera.common.Data.DataMgrFactory;
import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.MapsData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserData;
import com.norbera.common.DataSources.EPDataSource;
import com.norbera.common.DataSources.EPDetailDataSource;
import com.norbera.common.DataSources.SessionDetailDataSource;
import com.norbera.common.Defines.DefinesDescriptionView;
import com.norbera.common.Defines.DefinesHandoutView;
import com.norbera.common.Defines.DefinesImageView;
import com.norbera.common.Defines.DefinesMessageItemView;
import com.norbera.common.Defines.DefinesTimeLocCellView;
import com.norbera.common.Defines.DefinesTitleView;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.LaunchInterface;
import com.norbera.common.Manifest.AdXml;
import com.norbera.common.Manifest.CategoriesXml;
import com.norbera.common.Manifest.MapsXml;
import com.norbera.common.MessageInfo;
import com.norbera.common.SessionDetailActivity;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.MapsTable;
import com.norbera.common.ToastHandler;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.View.AttendeeItemView;
import com.norbera.common.View.EPItemViews;
import com.norbera.common.View.EPListItemHandler;
import com.norbera.common.View.ExhibitorItemView;
import com.norbera.common.View.MediaCacheHtmlItemView;
import com.norbera.common.View.MediaExtHtmlItemView;
import com.norbera.common.View.MediaHtmlItemView;
import com.norbera.common.View.MediaIntHtmlItemView;
import com.norbera.common.View.MediaPdfItemView;
import com.norbera.common.View.MediaXpubItemView;
import com.norbera.common.View.MediaYoutubeItemView;
import com.norbera.common.View.SearchMoreItemView;
import com.norbera.common.View.SessionItemView;
import com.norbera.common.View.SpeakerItemView;
import com.norbera.common.View.TrackBannerItemView;
import com.norbera.common.View.UserItemView;
import com.norbera.common.XmlData.AdData;

import java.util.ArrayList;
import java.util.HashMap;

public class EPExpListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener, AdapterView.OnItemLongClickListener, EPListItemHandler, DefinesHandoutView.DefinesHandoutViewHandler,
		DefinesImageView.DefinesImageViewHandler, DefinesTimeLocCellView.DefinesTimeLocCellViewHandler, AdData.AdDataHandler, ActivityIndicatorInterface, ToastHandler, BaseEPWebView2Interface,
		LaunchInterface
{
	/**
	 * Assigned only in the detail-type branch of the constructor and otherwise left null;
	 * HashCodeReplace forwards to it.
	 */
	protected BaseDataMgr dataMgr;
	protected Activity mActivity;
	protected Context mContext;
	protected EPDataSource mDataSource;
	private static final String TAG = "EPExpListAdapter";
	/**
	 * mTid and mTable stay empty strings unless the source is a detail type; they key the data
	 * manager, the web-view handler and each description row.
	 */
	protected String mTid = "";
	protected String mTable = "";
	protected BaseEPWebView2Handler baseEPWebView2Handler;

	/**
	 * Overwritten by the maps-table lookup every time a handout row is built, so it holds the
	 * result for the most recently built handout row.
	 */
	protected boolean foundMapLocation = false;

	public EPExpListAdapter(Activity activity, EPDataSource dataSource)
	{
		super();
		mActivity = activity;
		mContext = activity;
		mDataSource = dataSource;

		// bDetailType is what permits the casts to EPDetailDataSource below.
		if( dataSource.bDetailType )
		{
			mTid = ((EPDetailDataSource) dataSource).getDetailId();
			mTable = ((EPDetailDataSource) dataSource).getDetailTable();
			dataMgr = DataMgrFactory.getMgr(mTable, mTid);
			// Builds the define name that holds the description template, dropping one trailing
			// lowercase "s": "speakers" gives EP_SPEAKER_DESCRIPTION_TEMPLATE, "agenda" gives
			// EP_AGENDA_DESCRIPTION_TEMPLATE.
			String filterUrnDefineName = "EP_";
			if (mTable.endsWith("s"))
				filterUrnDefineName +=	mTable.substring(0, mTable.length() - 1).toUpperCase();
			else 
				filterUrnDefineName +=	mTable.toUpperCase();
			filterUrnDefineName += "_DESCRIPTION_TEMPLATE";
			String desc_template = App.getManifest().getDefinesXml().getDefine(filterUrnDefineName);
			// The handler receives this adapter as its BaseEPWebView2Interface callback, which
			// routes HashCodeReplace, UseWidget and Launch back here.
			baseEPWebView2Handler = new BaseEPWebView2Handler(mTable, mTid, desc_template, this);
		}
	}

	public EPDataSource getDataSource()
	{
		return mDataSource;
	}

	/**
	 * The ordinal always lies in [0, getChildTypeCount()), because the count is the number of enum
	 * constants; the list view needs this to recycle convertView by type.
	 */
	@Override
	public int getChildType(int groupPosition, int childPosition)
	{
		EPItemViews.TYPE vhType = getChildEnum(groupPosition, childPosition);
		return vhType.ordinal();
	}

	/**
	 * Both getChildType and getChildView use this, so recycling and view building see the same
	 * type for a given position.
	 */
	public EPItemViews.TYPE getChildEnum(int groupPosition, int childPosition)
	{
		EPItemViews.TYPE vhType = EPItemViews.getViewEnum(mDataSource.getTableName(groupPosition), mDataSource.getId(groupPosition, childPosition));
		return vhType;
	}

	@Override
	public int getChildTypeCount()
	{
		return EPItemViews.TYPE.values().length;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return mDataSource.getChildrenCount(groupPosition);
	}

	/**
	 * Sums the data source's counts for each group in turn; the result is 0 when there are no
	 * groups.
	 */
	public int totalChildrenAllGroups()
	{
		int totalChildrenAllGroups = 0;
		for (int groupPosition = 0; groupPosition < getGroupCount(); groupPosition++)
			totalChildrenAllGroups += getChildrenCount(groupPosition);
		return totalChildrenAllGroups;
	}

	/**
	 * Row data is not returned here; getChildView and the click handlers read it straight from
	 * mDataSource.getTableData.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return null;
	}

	/**
	 * The id is the child's position within its group, not an id taken from the row data.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	/**
	 * Looks up the clicked row, attaches the source's urn when it is non-empty, and opens the
	 * detail screen for the group's table and the row id. Returning true marks the click as
	 * consumed.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{
		TableData tableData = mDataSource.getTableData(groupPosition, childPosition);

		Bundle extras = null;
		// When there is no urn, extras stays null and the detail launch receives no bundle.
		if (mDataSource != null && mDataSource.getUrn() != null && !mDataSource.getUrn().isEmpty())
		{
			extras = new Bundle();
			extras.putString("urn", mDataSource.getUrn());
		}

		NorbeRaLaunchFactory.LaunchDetailActivity(mActivity, mDataSource.getTableName(groupPosition), tableData.GetId(), extras);

		return true;
	}

	/**
	 * getGroupTypeCount and getGroupType report a single group view type, which matches the
	 * uniform empty header built in getGroupView.
	 */
	@Override
	public int getGroupTypeCount()
	{
		return 1;
	}

	@Override
	public int getGroupType(int groupPosition)
	{
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return null;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public int getGroupCount()
	{
		return mDataSource.getGroupCount();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	/**
	 * The list reports a flat position, so it is packed into an expandable position and then split
	 * into group and child indexes before the row is looked up.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		ExpandableListView eListView = (ExpandableListView) parent;
		long eListPosition = eListView.getExpandableListPosition(position);

		int childPosition = ExpandableListView.getPackedPositionChild(eListPosition);
		int groupPosition = ExpandableListView.getPackedPositionGroup(eListPosition);

		String tableName = mDataSource.getTableName(groupPosition);
		String tid = mDataSource.getTableData(groupPosition, childPosition).GetId();
		// Agenda rows toggle "schedule" and all other tables toggle "like". If
		// EP_HIDE_SCHEDULE_BUTTON is "true", a long press on an agenda row is consumed without
		// changing anything.
		String type = "like";
		if( tableName.equals("agenda") )
		{
			type = "schedule";
			if( App.data().getDefine("EP_HIDE_SCHEDULE_BUTTON").equals("true") )
				return true;
		}

		// Flips the flag in the user profile for this table, type and row id.
		UserProfileHelper.togglePrimaryField(mActivity, tableName, type, tid);
		
		// Refresh so the toggled state is shown in the list
		notifyDataSetChanged();
		return true;

	}

	/**
	 * Each header is a new empty FrameLayout and convertView is not reused, so groups show no
	 * visible content.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		return new FrameLayout(mContext);
	}

	/**
	 * Cases that use a ViewHolder reuse convertView and refill the holder stored in the view's
	 * tag. Cases that construct a view directly build a new one on every call.
	 */
	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		EPItemViews.TYPE vhType = getChildEnum(groupPosition, childPosition);
		String tableName = mDataSource.getTableName(groupPosition);
		TableData tableData = mDataSource.getTableData(groupPosition, childPosition);
		View view;

		switch (vhType)
		{
		case SPEAKER:
			// createView/CreateView return a view whose tag is its ViewHolder, which is why the
			// following getTag cast holds.
			view = SpeakerItemView.ViewHolder.createView(mContext, convertView, true);
			SpeakerItemView.ViewHolder speakerVh = (SpeakerItemView.ViewHolder) view.getTag();
			speakerVh.fill(mContext, tableName, (SpeakerData) tableData);
			break;
		case ATTENDEE:
			view = AttendeeItemView.ViewHolder.CreateView(mContext, convertView);
			AttendeeItemView.ViewHolder attendeeVh = (AttendeeItemView.ViewHolder) view.getTag();
			attendeeVh.fill(mContext, tableName, (SpeakerData) tableData);
			break;
		case NETWORK:
			view = UserItemView.getView(mContext, (UserData) tableData);
			break;
		case EXHIBITOR:
			view = ExhibitorItemView.ViewHolder.CreateView(mContext, convertView);
			ExhibitorItemView.ViewHolder exhibitorVh = (ExhibitorItemView.ViewHolder) view.getTag();
			exhibitorVh.fill((ExhibitorData) tableData);
			break;
		case SESSION:
		case SESSION_PARENT:
			view = SessionItemView.getView(mContext, convertView, parent, (AgendaData) tableData, false ,null);
			// Even child positions are white and odd ones #FAFAFA: child 0 is white, child 1 is
			// grey, child 2 is white again. The colour is set on every call, so a recycled view
			// never keeps a stale background.
			if( (childPosition % 2) == 0 )
				view.setBackgroundColor(Color.WHITE);
			else
				view.setBackgroundColor(Color.parseColor("#FAFAFA"));
			break;
		case MEDIAEXT:
			view = MediaExtHtmlItemView.ViewHolder.CreateView(mContext, convertView);
			MediaExtHtmlItemView.ViewHolder mediaExtVh = (MediaExtHtmlItemView.ViewHolder) view.getTag();
			mediaExtVh.fill(mContext, tableName, (MediaData) tableData);
			break;
		case MEDIA_AD:
			view = createBannerView(mContext, (MediaData) tableData);
			break;
		case MEDIA_YOUTUBE:
			view = MediaYoutubeItemView.ViewHolder.CreateView(mContext, this, convertView);
			MediaYoutubeItemView.ViewHolder mediaYoutubeVh = (MediaYoutubeItemView.ViewHolder) view.getTag();
			mediaYoutubeVh.fill(mContext, tableName, (MediaData) tableData);
			break;
		case MEDIA_ALERT:
			// The note and like flags are read from the user profile by media id, so the cell can
			// show its current state.
			boolean bNote = App.data().getUserProfile().ItemExists("media", "note", tableData.GetId());
			boolean bLike = App.data().getUserProfile().ItemExists("media", "like", tableData.GetId());
			view = NorbeRaViewFactory.CreateMediaCell(mActivity, (MediaData) tableData, false, bLike, bNote, this);
			break;
		case MEDIA_XPUB:
			view = MediaXpubItemView.ViewHolder.CreateView(mContext, this, convertView);
			MediaXpubItemView.ViewHolder mediaXpubVh = (MediaXpubItemView.ViewHolder) view.getTag();
			mediaXpubVh.fill(mContext, tableName, (MediaData) tableData);
			break;
		case MEDIA_PDF:
			view = MediaPdfItemView.ViewHolder.CreateView(mContext, convertView);
			MediaPdfItemView.ViewHolder mediaPdfVh = (MediaPdfItemView.ViewHolder) view.getTag();
			mediaPdfVh.fill(mContext, tableName, (MediaData) tableData);
			break;
		case MEDIA_HTML:
			view = MediaHtmlItemView.ViewHolder.CreateView(mContext, convertView);
			MediaHtmlItemView.ViewHolder mediaHtmlVh = (MediaHtmlItemView.ViewHolder) view.getTag();
			mediaHtmlVh.fill(mContext, tableName, (MediaData) tableData);
			break;	
		case MEDIA_CACHE_HTML:
			view = MediaCacheHtmlItemView.ViewHolder.CreateView(mContext, convertView);
			MediaCacheHtmlItemView.ViewHolder mediaCacheHtmlVh = (MediaCacheHtmlItemView.ViewHolder) view.getTag();
			mediaCacheHtmlVh.fill(mContext, tableName, (MediaData) tableData);
			break;	
		case MEDIA_EXT_HTML:
			view = MediaExtHtmlItemView.ViewHolder.CreateView(mContext, convertView);
			MediaExtHtmlItemView.ViewHolder mediaExtHtmlVh = (MediaExtHtmlItemView.ViewHolder) view.getTag();
			mediaExtHtmlVh.fill(mContext, tableName, (MediaData) tableData);
			break;	
		case MEDIA_INT_HTML:
			view = MediaIntHtmlItemView.ViewHolder.CreateView(mContext, convertView);
			MediaIntHtmlItemView.ViewHolder mediaIntHtmlVh = (MediaIntHtmlItemView.ViewHolder) view.getTag();
			mediaIntHtmlVh.fill(mContext, tableName, (MediaData) tableData);
			break;	
		case SEARCH_MORE:
			view = SearchMoreItemView.ViewHolder.CreateView(mContext, convertView);
			break;
		case SESSION_BANNER_SUBSESSION:
			// The define EP_SUBSESSION_TITLE replaces the fixed "Subsession" text only when
			// EP_ENABLE_CAPTIONS is "true".
			String subsessionTitle = "Subsession";
			if( App.data().getDefine("EP_ENABLE_CAPTIONS").equals("true") )
				subsessionTitle = App.data().defines().EP_SUBSESSION_TITLE;
			view = new TrackBannerItemView(mContext, subsessionTitle, "#444444", "#FFFFFF", true);
			break;
		case SESSION_BANNER_TRACK:
			// A session with a null or empty category gets an empty frame instead of a banner.
			// Otherwise the colour comes from the manifest's categories, falling back to #888888
			// when no categories XML exists.
			String category = ((AgendaData) tableData).GetCategory();
			if( category == null || category.equals("") )
				view = new FrameLayout(mContext);
			else
			{
				CategoriesXml catXml = App.getManifest().getCategoriesXml();
				String trackColor = "#888888";
				if( catXml != null )
					trackColor = catXml.GetCategoryColor(category);
				view = new TrackBannerItemView(mContext, category, trackColor, "#B3FFFFFF", false);
			}
			break;
		// The ad URL is the domain followed by the AD_URL define. The request reports back to this
		// adapter, whose adDataUpdate methods are empty. The row shows whatever createAdView
		// returns for the ad XML.
		case DETAIL_AD:
			AdData adData = new AdData(this);
			String AD_URL = App.data().defines().getDomain();
			AD_URL += App.data().getDefine("AD_URL");
			adData.Request(AD_URL);
			view = createAdView(mContext, AdData.GetAdXml(adData));
			break;
			
		case SESSION_DETAIL_TITLE:
			DefinesTitleView titleView = new DefinesTitleView();
			titleView.SetTitle(tableData.GetTitle());
			titleView.SetGravity( Gravity.LEFT );
			// Padding is converted from dp so the title spacing is the same across screen
			// densities.
			titleView.SetPadding(EPUtility.DP(16.0f), EPUtility.DP(25.0f), EPUtility.DP(5.0f), EPUtility.DP(10.0f));
			titleView.SetTextColor( Color.BLACK );
			titleView.SetTextSize( 20 );
			view = titleView.BuildView(mContext);
			break;
			
		case SESSION_DETAIL_TIME_LOC:
			// The time, end time, date, location and session number all come from the agenda row.
			// The button-press callbacks come back to this adapter, where they do nothing.
			DefinesTimeLocCellView locationView = new DefinesTimeLocCellView();
	
			String time = EPUtility.GetLocalizedTime2(((AgendaData) tableData).GetStart());
			String endTimeStr = EPUtility.GetLocalizedTime2(((AgendaData) tableData).GetStop());
			String dateStr = EPUtility.ConvertDateToDayOfWeekPlusShortDate(((AgendaData) tableData).GetDate());
			String loc = ((AgendaData) tableData).GetLocation();
			String ses = ((AgendaData) tableData).GetSessionNum();
			
			locationView.SetParameters(time, endTimeStr, dateStr, loc, ses, this, null, null);
			
			view = locationView.BuildView(mContext);
			break;
			
			
		case SESSION_DETAIL_DESCRIPTION:
			// Uses the constructor's mTable and mTid, so the description is tied to the detail
			// record rather than to this row.
			DefinesDescriptionView descriptionView = new DefinesDescriptionView(mTable, mTid, this);
			descriptionView.SetDescription(tableData.GetDesc());
			view = descriptionView.BuildView(mContext);
			break;
			
		
		// This row type requires the data source to be a SessionDetailDataSource; the cast throws
		// ClassCastException otherwise.
		case DETAIL_COMMENT:
			DefinesMessageItemView messageItemView =  new DefinesMessageItemView();
			SessionDetailDataSource dataSource = (SessionDetailDataSource) mDataSource;
			MessageInfo messageInfo = dataSource.getMessageInfo();
			view = NorbeRaViewFactory.FillMessageItemView( mContext, messageItemView.BuildView(mContext), messageInfo, null);
			
			break;
		// Buttons are added in a fixed order: credit, schedule, like, notes, map, near me, share,
		// comment. Each one is gated by a define. Where a state is passed, 1 means the item is
		// already set for this session and 0 means it is not.
		case SESSION_DETAIL_HANDOUT:
			DefinesHandoutView handoutView = new DefinesHandoutView(this);

			int pad = EPUtility.DP(10.0f);

			handoutView.SetPadding(0, pad, 0, pad);
			
			 
			String tid = mDataSource.getId(groupPosition, childPosition);

			AgendaData agendaData = (AgendaData) tableData;
			AgendaTable agendaTable = (AgendaTable) App.data().getTable("agenda");

			if (App.data().getDefine("EP_CREDIT_TRACKING_ENABLED").equals("true"))
			{
				// Add Credit
				ArrayList<String> at_creditList = new ArrayList<String>();
				// Fills at_creditList from the agenda table's metaid3 index for this session. The
				// credit button appears only when the first entry is non-empty.
				agendaTable.GetIndexList(agendaData.GetId(), "metaid3", at_creditList);

				if (at_creditList.size() > 0 && at_creditList.get(0).length() > 0)
				{
					if( SessionDetailActivity.CreditSessionExists(tid) )
						handoutView.AddCredit(true, 1);
					else
						handoutView.AddCredit(true, 0);
				}
			}

			if( !App.data().defines().EP_HIDE_SCHEDULE_BUTTON )
			{
				if( SessionDetailActivity.ScheduleSessionExists(tid) )
					handoutView.AddSchedule(true, 1);
				else
					handoutView.AddSchedule(true, 0);
			}
			
			if ( ! App.data().defines().EP_HIDE_ALL_LIKE_HANDOUTS )
			{
				if( UserProfileHelper.itemExists("agenda", "like", tid) )
					handoutView.AddLike(true, 1);
				else
					handoutView.AddLike(true, 0);
			}
			
			if ( ! App.data().defines().EP_HIDE_ALL_NOTE_HANDOUTS )
			{
				// An empty note string counts as "no note" and gives state 0; any other text gives
				// state 1.
				String at_note = UserProfileHelper.noteGet("agenda", tid);
	
				if( at_note.equals("") )
					handoutView.AddNotes(true, 0);
				else
					handoutView.AddNotes(true, 1);
			}
			
			MapsData mapsData = new MapsData();
			MapsTable mapsTable = (MapsTable) App.data().getTable("maps");

			String locStr = agendaData.GetLocation();
			
			
			// mapsData is filled by the lookup; the boolean says whether the location exists in
			// the maps table.
			foundMapLocation = mapsTable.GetTableData(locStr, mapsData);
					
			boolean bNearMeAvailable = false;
			
			// The map button requires both a non-empty location and a successful maps-table
			// lookup.
			if (!locStr.equals("") && foundMapLocation)
			{
				handoutView.AddMap(true);

				
				
				// The one-element array lets GetLocationsNearby return a map index through its
				// argument.
				Integer[] MapIndex = new Integer[1];

				locStr = agendaData.GetLocation();
				ArrayList<String> locationList = new ArrayList<String>();

				MapsXml mapXml = App.getManifest().getMapsXml();
				// Near me becomes available only when the maps XML exists and reports at least one
				// nearby location; without the XML it stays false.
				if (mapXml != null)
					if ( mapXml.GetLocationsNearby(locStr, MapIndex, locationList) > 0 )
						bNearMeAvailable = true;
					else
						bNearMeAvailable = false;
			}
			
			if ( ! App.data().defines().EP_HIDE_NEAR_ME )
			{
				// All three conditions are rechecked here, so the button is added only with the
				// value true.
				if (!locStr.equals("") && foundMapLocation && bNearMeAvailable)
					handoutView.AddNearMe(bNearMeAvailable);
			}
			
			if( App.data().getDefine("SHARE_HANDOUT_OPTION_ENABLED").equals("true") )
				handoutView.AddShare(true, 0);
			
			if( App.data().getDefine("EP_USERPROFILE_ENABLE_COMMENTING").equals("true") )
			{
				// The comment button's state is true when the session has at least one fetched
				// comment. This also needs a SessionDetailDataSource.
				handoutView.AddComment(true, ((SessionDetailDataSource) mDataSource).fetchComments() > 0);
			}
			
			view = handoutView.BuildView(mContext);
			
			break;
			
		// Types without a case render as an empty frame.
		default:
			view = new FrameLayout(mContext);
			break;
		}

		return view;

	}

	/**
	 * Forwards to the detail data manager and returns true whatever that call does.
	 */
	@Override
	public boolean HashCodeReplace(HashMap<String, String> hashMap, ArrayList<String> oHashArray, ArrayList<String> sModArray)
	{
		dataMgr.HashCodeReplace(hashMap, oHashArray, sModArray);
		return true;
	}

	/**
	 * A finished image download refreshes the whole list so that visible rows rebind and pick up
	 * the new image.
	 */
	@Override
	public void onListItemImageUpdate(String filename)
	{
		notifyDataSetChanged();
	}

	@Override
	public void onListItemImageUpdateFailed(String filename)
	{
	}

	@Override
	public void onListItemImageClick()
	{
	}

	@Override
	public void HeightUpdated(int height)
	{

	}

	@Override
	public void onListItemClick(Activity activity, String tid)
	{

	}

	/**
	 * Handout button clicks are not acted on here and report state 0.
	 */
	@Override
	public int onHandoutButtonClick(String tag, int state, int index)
	{
		return 0;
	}

	@Override
	public void onDefinesImageViewUpdate(String imageFile)
	{

	}

	@Override
	public void onDefinesImageViewUpdateFailed(String imageFile)
	{

	}

	/**
	 * UseWidget returns true for any urn.
	 */
	@Override
	public boolean UseWidget(String urnOid)
	{
		return true;
	}

	/**
	 * Hands the URN to the launch factory and returns whether it launched.
	 */
	@Override
	public boolean Launch(String callBackObject)
	{
		return NorbeRaLaunchFactory.LaunchURN(mActivity, callBackObject);
	}

	@Override
	public void onTimeButtonPress()
	{
	}

	@Override
	public void onDateButtonPress()
	{
	}

	@Override
	public void onLocationButtonPress()
	{
	}

	
	@Override public void adDataUpdate()
	{

	}

	@Override public void adDataUpdateFailed()
	{
		
	}

	/**
	 * Returns an empty frame built on the adapter's own context, not the argument, so banner rows
	 * show nothing unless an override supplies a view.
	 */
	public View createBannerView(Context context, MediaData mediaData)
	{
		return new FrameLayout(mContext);
	}

	/**
	 * Like createBannerView, this returns an empty frame, so the requested ad is not shown unless
	 * this method is overridden.
	 */
	public View createAdView(Context context, AdXml adData)
	{
		return new FrameLayout(mContext);
	}

	@Override
	public void onContentLoadFinished(WebView view, String url)
	{

	}

	@Override public void startActivityIndicator(String message)
	{
		
	}

	@Override public void stopActivityIndicator()
	{
		
	}

	@Override public void displayToast(String message, View view)
	{
		
	}
}
