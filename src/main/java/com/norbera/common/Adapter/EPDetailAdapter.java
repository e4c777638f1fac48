/*
 * Abstract base adapter for detail screens that builds each child row according to the item-view
 * type reported for its position. The detail table name and record id are taken from the data
 * source once, at construction, and handed to description views. Several row types cast the row's
 * TableData to AgendaData, and the comment row casts the data source to SessionDetailDataSource,
 * so those types depend on those concrete classes. The handout row assembles its action buttons
 * from define flags, user-profile state and a maps lookup. Unhandled types fall back to the parent
 * adapter, and most interface callbacks return fixed values or do nothing.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.norbera.common.ActivityIndicatorInterface;
import com.norbera.common.App;
import com.norbera.common.BaseEPWebView2Interface;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.MapsData;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.TableData;
import com.norbera.common.DataSources.EPDetailDataSource;
import com.norbera.common.DataSources.SessionDetailDataSource;
import com.norbera.common.Defines.DefinesDescriptionView;
import com.norbera.common.Defines.DefinesHandoutView;
import com.norbera.common.Defines.DefinesMessageItemView;
import com.norbera.common.Defines.DefinesTimeLocCellView;
import com.norbera.common.Defines.DefinesTitleView;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.LaunchInterface;
import com.norbera.common.Manifest.CategoriesXml;
import com.norbera.common.MessageInfo;
import com.norbera.common.R;
import com.norbera.common.SessionDetailActivity;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.MapsTable;
import com.norbera.common.ToastHandler;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.View.EPItemViews;
import com.norbera.common.View.SpeakerItemView;
import com.norbera.common.View.TrackBannerItemView;
import com.norbera.common.XmlData.AdData;

import java.util.ArrayList;
import java.util.HashMap;

abstract public class EPDetailAdapter extends EPExpListAdapter implements DefinesMessageItemView.DefinesMessageItemViewHandler, BaseEPWebView2Interface, ActivityIndicatorInterface, ToastHandler, LaunchInterface
{

	private static final String TAG = "EPDetailAdapter";

	protected String mTid = "";
	protected String mTable = "";
	/**
	 * bCheckedNearMe gates a one-time near-me computation whose result is cached in
	 * bNearMeAvailable for the life of the adapter.
	 */
	boolean bCheckedNearMe = false, bNearMeAvailable = false;
	
	public EPDetailAdapter(Activity activity, EPDetailDataSource dataSource)
	{
		super(activity, dataSource);

		mTid = dataSource.getDetailId();
		mTable = dataSource.getDetailTable();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		View v = null;
		// Apart from the speaker case, each type builds a new view and ignores convertView.
		EPItemViews.TYPE vhType = getChildEnum(groupPosition, childPosition);
		TableData tableData = mDataSource.getTableData(groupPosition, childPosition);
		AgendaTable agendaTable = (AgendaTable) App.data().getTable("agenda");

		switch (vhType)
		{
			case SPEAKER:
			{
				// createView reuses convertView when it can; the holder is then read back from the
				// view's tag and refilled.
				v = SpeakerItemView.ViewHolder.createView(mContext, convertView, false);
				SpeakerItemView.ViewHolder vh = (SpeakerItemView.ViewHolder) v.getTag();
				vh.fill(mContext, "speakers", (SpeakerData) tableData);
			}
			break;
			case SESSION_BANNER_SUBSESSION:
			{
				// With a subsession title "Sub" and a parent session titled "Keynote", the banner
				// reads "Sub | Keynote"; the parent is fetched by the row's parent id.
				String title = App.data().defines().EP_SUBSESSION_TITLE;
				title += " | ";
				AgendaData parentData = new AgendaData();
				agendaTable.GetItemFromId(((AgendaData) tableData).GetParentId(), parentData);
				title += parentData.GetTitle();

				v = new TrackBannerItemView(mContext, title, "#444444", "#B3FFFFFF", false);
			}
			break;
			case SESSION_BANNER_TRACK:
			{
				String category = ((AgendaData) tableData).GetCategory();

				// A null or empty category yields an empty FrameLayout, so no banner shows;
				// otherwise the banner colour comes from the manifest's category colour.
				if (category != null && !category.equals(""))
				{
					CategoriesXml cats = App.getManifest().getCategoriesXml();
					String bgColor = cats.GetCategoryColor(category);

					v = new TrackBannerItemView(mContext, category, bgColor, "#B3FFFFFF", false);
				}
				else
				{
					v = new FrameLayout(mContext);
				}
			}
			break;
			case DETAIL_AD:
			{
				AdData ad = new AdData(this);
				// The request URL is the domain followed by the AD_URL define, and the ad XML is
				// read from the ad object right after Request returns.
				String AD_URL = App.data().defines().getDomain();
				AD_URL += App.data().getDefine("AD_URL");
				ad.Request(AD_URL);
				v = createAdView(mContext, AdData.GetAdXml(ad));
			}
			break;
			case SESSION_DETAIL_TITLE:
			{
				DefinesTitleView title = new DefinesTitleView();
				title.SetTitle(tableData.GetTitle());
				// The two gravity constants use separate bits, so adding them gives the same value
				// as OR-ing them.
				title.SetGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
				title.SetPadding((int) mContext.getResources().getDimension(R.dimen.StandardLeftPadding), EPUtility.DP(30),
						(int) mContext.getResources().getDimension(R.dimen.StandardRightPadding), EPUtility.DP(30));
				title.SetTextColor(Color.BLACK);
				title.SetTextSize(22);
				title.SetTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
				v = title.BuildView(mContext);
			}
			break;
			case SESSION_DETAIL_TIME_LOC:
			{
				DefinesTimeLocCellView locationView = new DefinesTimeLocCellView();
				String start, stop;
				// Start and stop are localized times, and the date becomes a weekday plus short
				// date for the cell.
				start = EPUtility.GetLocalizedTime2(((AgendaData) tableData).GetStart());
				stop = EPUtility.GetLocalizedTime2(((AgendaData) tableData).GetStop());
				String day = EPUtility.ConvertDateToDayOfWeekPlusShortDate(((AgendaData) tableData).GetDate()), loc = ((AgendaData) tableData).GetLocation(), num = ((AgendaData) tableData)
						.GetSessionNum();
				locationView.SetParameters(start, stop, day, loc, num, this, null, null);
				v = locationView.BuildView(mContext);
			}
			break;
			case SESSION_DETAIL_DESCRIPTION:
			{
				DefinesDescriptionView descriptionView = new DefinesDescriptionView(mTable, mTid, this);
				descriptionView.SetDescription((tableData.GetDesc()));
				v = descriptionView.BuildView(mContext);
			}
			break;
			case DETAIL_COMMENT:
			{
				DefinesMessageItemView messageItemView = new DefinesMessageItemView();
				MessageInfo messageInfo = ((SessionDetailDataSource) mDataSource).getMessageInfo();
				v = NorbeRaViewFactory.FillMessageItemView(mContext, messageItemView.BuildView(mContext), messageInfo, null);
			}
			break;
			case SESSION_DETAIL_HANDOUT:
			{
				DefinesHandoutView handoutView = new DefinesHandoutView(this);
				int padding = EPUtility.DP(10);
				handoutView.SetPadding(0, padding, 0, padding);
				// tid keys the credit, schedule, like and note lookups below.
				String tid = mDataSource.getId(groupPosition, childPosition);
				AgendaData ourAgendaData = (AgendaData) tableData;

				// A credit button appears only when tracking is enabled and the session has a
				// non-empty first metaid3 value. Its state is 1 if a credit session already exists
				// for tid, else 0.
				if (App.data().getDefine("EP_CREDIT_TRACKING_ENABLED").equals("true"))
				{
					ArrayList<String> credit_arr = new ArrayList<String>();
					agendaTable.GetIndexList(ourAgendaData.GetId(), "metaid3", credit_arr);
					if (credit_arr.size() > 0 && credit_arr.get(0).length() > 0)
					{
						if (SessionDetailActivity.CreditSessionExists(tid))
						{
							handoutView.AddCredit(true, 1);
						}
						else
						{
							handoutView.AddCredit(true, 0);
						}
					}
				}
				// Schedule, like and note buttons are each added unless their hide flag is set,
				// with state 1 when the profile already holds that item.
				if (App.data().defines().EP_HIDE_SCHEDULE_BUTTON == false)
				{
					if (SessionDetailActivity.ScheduleSessionExists(tid))
					{
						handoutView.AddSchedule(true, 1);
					}
					else
					{
						handoutView.AddSchedule(true, 0);
					}
				}
				if (App.data().defines().EP_HIDE_ALL_LIKE_HANDOUTS == false)
				{
					if (UserProfileHelper.itemExists("agenda", "like", tid))
					{
						handoutView.AddLike(true, 1);
					}
					else
					{
						handoutView.AddLike(true, 0);
					}
				}
				if (App.data().defines().EP_HIDE_ALL_NOTE_HANDOUTS == false)
				{
					String val = UserProfileHelper.noteGet("agenda", tid);
					// An empty note string means no note (state 0); any text sets state 1.
					if (val.equals(""))
					{
						handoutView.AddNotes(true, 0);
					}
					else
					{
						handoutView.AddNotes(true, 1);
					}
				}
				MapsData mapData = new MapsData();
				MapsTable maps = (MapsTable) App.data().getTable("maps");
				String sess_loc = ourAgendaData.GetLocation();
				// The Map button needs both a non-empty location and a matching maps row.
				foundMapLocation = maps.GetTableData(sess_loc, mapData);
				if (sess_loc.equals("") == false && foundMapLocation)
				{
					handoutView.AddMap(true);

					// Near-me availability is computed once per adapter
					if (!bCheckedNearMe)
					{
						// Only the count of near-me exhibitors matters, so both lists are cleared
						// once the flag is set.
						ArrayList<TableData> agenda_items = new ArrayList<TableData>();
						ArrayList<ArrayList<String>> near_me_exhibitors = new ArrayList<ArrayList<String>>();
						EPUtility.getNearMeList((AgendaData) ourAgendaData, agenda_items, near_me_exhibitors);
						bNearMeAvailable = near_me_exhibitors.size() > 0;
						agenda_items.clear();
						near_me_exhibitors.clear();

						bCheckedNearMe = true;
					}

					
				}

				// Because bNearMeAvailable must be true to reach this call, AddNearMe is always
				// passed true.
				if (App.data().defines().EP_HIDE_NEAR_ME == false && sess_loc.equals("") == false && foundMapLocation && bNearMeAvailable == true )
				{
					handoutView.AddNearMe(bNearMeAvailable);
				}

				if (App.data().getDefine("SHARE_HANDOUT_OPTION_ENABLED").equals("true"))
				{
					handoutView.AddShare(true, 0);
				}
				if (App.data().getDefine("EP_USERPROFILE_ENABLE_COMMENTING").equals("true"))
				{
					// The comment button's state is true when fetchComments returns more than
					// zero.
					handoutView.AddComment(true, ((SessionDetailDataSource) mDataSource).fetchComments() > 0);
				}
				v = handoutView.BuildView(mContext);
			}
			break;
			default:
				v = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		}

		return v;
	}

	@Override
	public boolean HashCodeReplace(HashMap<String, String> tags, ArrayList<String> data, ArrayList<String> pos)
	{
		// Tag replacement is delegated to dataMgr, and true is reported whatever it does.
		dataMgr.HashCodeReplace(tags, data, pos);
		return true;
	}

	@Override
	public boolean UseWidget(String Tag)
	{
		// Every widget tag is accepted.
		boolean retVal = true;
		
		return retVal;
	}

	@Override
	public void HeightUpdated(int height)
	{

	}

	@Override
	public boolean Launch(String url)
	{
		// URLs from child views are routed through the shared URN launcher with this adapter's
		// activity.
		return NorbeRaLaunchFactory.LaunchURN(mActivity, url);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{

		// Returning false leaves child clicks unconsumed, so the list's default handling proceeds.
		return false;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Long presses are likewise left unconsumed.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		return null;
	}

	@Override
	public void showContextMenu(int position)
	{
	}

	@Override
	public void onContentLoadFinished(WebView view, String url)
	{

	}

	@Override
	public void onProfileImageClick(int position)
	{
		// Profile image taps go to the same handler as message taps, which is empty in this class.
		onMessageItemClick(position);
	}

	@Override
	public void onMessageItemClick(int position)
	{

	}
}
