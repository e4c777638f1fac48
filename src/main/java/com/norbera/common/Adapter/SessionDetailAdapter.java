/*
 * Backs the expandable list on a session detail screen. The constructor loads the session's agenda
 * record and two of its media records. Those feed the header, handout-button and time, date and
 * location handlers. Group headers, child clicks and long clicks are all dispatched on the region
 * the data source reports for a group. An ad is chosen at random once in createAdView, and its
 * index is kept so that a click in the ad region opens the same ad that was drawn. Ad and banner
 * images go through the shared image download library.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.norbera.common.App;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.AgendaDataMgr;
import com.norbera.common.Data.DataMgrFactory;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserData;
import com.norbera.common.DataSources.SessionDetailDataSource;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.Manifest.AdXml;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.SessionDetailActivity;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.UserProfile;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;
import com.norbera.common.View.EPImageView;
import com.norbera.common.View.EPItemViews;
import com.norbera.common.XmlData.AdData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * List adapter for one session. It also acts as the EPImageView.Interface callback that is handed
 * to every ad cell it builds.
 */
public class SessionDetailAdapter extends EPDetailAdapter implements EPImageView.Interface
{
    static final private String TAG = "SessionDetailAdapter";
    /**
     * Seeded once from the clock and shared by all instances. It is used only to pick which ad
     * element to show.
     */
    static private Random rand = new Random(System.currentTimeMillis());
    /**
     * Caches the built ad view. Once this is set, createAdView returns it as is, so the chosen ad
     * and its view count stay fixed for the adapter's lifetime.
     */
    private View      mAdView;


    /**
     * Created on the first click in the ad region, with this adapter passed in, and then reused
     * for later ad clicks.
     */
    private AdData    adData = null;
    /**
     * Lets the download pass in adDataUpdate run at most once. createAdView also sets it when the
     * chosen ad image is already local, which skips that pass.
     */
    private boolean   adUpdated = false;
    /**
     * Stays -1 until createAdView picks an element. The ad-region click reads the element at this
     * index.
     */
    private int       mAdIndex = -1;
    /**
     * Filled in the constructor with the session's "xpub" media and opened by the "slides" handout
     * button.
     */
    private MediaData xpubMediaData;
    /**
     * Filled in the constructor with the session's "ext/html" media and opened by the "mic"
     * handout button.
     */
    private MediaData buyMediaData;


    /**
     * The session row read from the agenda table. Its media ids, date, start, stop and location
     * feed the lookups and button handlers below.
     */
    private AgendaData mAgendaData = new AgendaData();

    /**
     * Loads the agenda row before the media lookups, because MediaIdForSession reads the media ids
     * from mAgendaData.
     */
    public SessionDetailAdapter(Activity activity, SessionDetailDataSource dataSource)
    {
        super(activity, dataSource);

        // Assumes the table registered as "agenda" is an AgendaTable. GetTableData copies the row
        // for the detail id into mAgendaData.
        AgendaTable tbl = (AgendaTable)App.data().getTable("agenda"); 
        tbl.GetTableData(dataSource.getDetailId(), mAgendaData);

        /* 
         * Set the media for use in the detail header view
         */
        xpubMediaData = new MediaData();
        // The boolean result is not acted on. When nothing matches, or in large data mode,
        // xpubMediaData stays as freshly constructed.
        if (MediaIdForSession("xpub", xpubMediaData));
        buyMediaData = new MediaData();
        // Same lookup for media of type "ext/html", stored for the "mic" button.
        if (MediaIdForSession("ext/html", buyMediaData));
    }





    // ------------------------------------------------------------------------------------------
    //                                  
    //                              Base Class virtuals Overriden
    // 
    // ------------------------------------------------------------------------------------------
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // Builds a new header view on every call rather than reusing convertView. A group with no
        // children gets a bare frame, so no banner appears for it.
        View v;
        // The header of an empty group is just an empty frame
        if (mDataSource.getChildrenCount(groupPosition) == 0)
        {
            v = new FrameLayout(mContext);
            return v;
        }
        

        // The region reported by the data source decides the heading text and style.
        switch (((SessionDetailDataSource)mDataSource).getRegion(groupPosition))
        {
            case   SubsessionRegion:
                String bannerMsg;
                             
            	// With captions enabled, the configured subsession title is pluralised by
            	// appending "s" (for example "Workshop" becomes "Workshops"). Otherwise the fixed
            	// text is used.
            	if (App.data().getDefine("EP_ENABLE_CAPTIONS").equals("true"))
            	    bannerMsg = App.data().defines().EP_SUBSESSION_TITLE + "s";
            	else
            	    bannerMsg = "Subsessions";
            	

            	SessionDetailDataSource  dataSource = (SessionDetailDataSource) mDataSource;
            	String str;

            	
                /* See if the filter exist */
            	str = dataSource.getUrn();
                // One-element arrays and a list act as out-parameters that
                // ParseURNForTypeAndActivity fills in.
                String[] currentAcitivy = new String[1];
                String[] currentType   = new String[1];
                ArrayList<String> currentValue = new ArrayList<String>();
                
                // Short-circuit order matters: the URN is checked for null and empty before
                // parsing, and currentType[0] is read only after parsing reports success.
                if ((str != null) && 
                		!str.isEmpty() && 
                		(EPUtility.ParseURNForTypeAndActivity(str, currentAcitivy, currentType, currentValue)) && 
                		(currentType[0].equals("filter")))
                {
                	// For a filter URN, the filter's title from the agenda manager is shown as a
                	// sub-banner under the heading.
                	AgendaDataMgr dataMgr = (AgendaDataMgr)DataMgrFactory.getMgr("agenda", "");
                	String[]      title   = new String[1];
                	dataMgr.GetFilterTitle(str, title);
                	
                	v = NorbeRaViewFactory.CreateIconBannerWithSubBannerCellView(mContext, bannerMsg, title[0]);
                	break;
                }
                else
                    v = NorbeRaViewFactory.CreateIconBannerCellView(mContext, null, bannerMsg);

                break;



            case    ParentRegion :{

                // CaptionOverride takes the define name plus a localized fallback string for the
                // main session heading.
                String headingString = EPUtility.CaptionOverride("EP_MAIN_SESSION_TITLE", EPLocal.getString(208));
                
                v = NorbeRaViewFactory.CreateIconBannerCellView(mContext, null, headingString);
            }
                 break;

            case    CommentRegion:
                // fetchComments returns the comment count, which is shown as the fourth argument,
                // a badge string (for example 3 becomes "3").
                int numCmts = ((SessionDetailDataSource)mDataSource).fetchComments();
                v = NorbeRaViewFactory.CreateIconBannerCellView(mContext, 
                                                                   null, 
                                                                   EPLocal.getString(469),
                                                                   String.valueOf(numCmts));
                break;


            // Regions with no case here, such as speakers, media, ads and time/location, get an
            // empty frame as their header.
            default:         
                v = new FrameLayout(mContext);
                break;
        }

        return v;
    }


    // ------------------------------------
    @Override
    public boolean onChildClick(ExpandableListView parent,
                                  View v, 
                                  int groupPosition,
                                  int childPosition, 
                                  long id)
    {
        // Returns whether a launch was made. The list uses this value as its handled flag for the
        // click.
        SessionDetailDataSource dsource  = ((SessionDetailDataSource)mDataSource);
        // The child's row is read for every region. Detail launches use its id, and the media
        // region casts it to MediaData.
        TableData tData = dsource.getTableData(groupPosition, childPosition);
        String    tid   = tData.GetId();
        boolean   ok = false;


        switch (dsource.getRegion(groupPosition))
        {            
            case    SubsessionRegion:
            case    ParentRegion:
            case    SpeakerRegion:
            case    ExhibitorRegion:
                   // The group's table name lets one launch call open session, speaker or
                   // exhibitor detail.
                   String table = mDataSource.getTableName(groupPosition);
                   ok = NorbeRaLaunchFactory.LaunchDetailActivity(mActivity, table, tid, null);
          break;

            case    CommentRegion:
                    // Opens commenting for this session (mTid), not for the clicked comment row.
                    ok = NorbeRaLaunchFactory.LaunchEPCommentingActivity(mActivity, App.data().getUserProfile().GetMyId(),  "agenda", mTid);
                    break;


            case    AdRegion:
                if (adData == null)
                    adData = new AdData(this);
                
                AdXml adXml = AdData.GetAdXml(adData);
                if (adXml == null)
                {
                    ok = false;
                    break;
                }
                // Uses mAdIndex from createAdView, so the click resolves to the ad element that
                // was displayed.
                NorbeRaElement elem = adXml.GetElement(0, mAdIndex);
                
                // Ads without a URL sub-element are not clickable and return false.
                NorbeRaElement urlElem = elem.GetSubElement("URL");
                if (urlElem == null)
                {
                    ok = false;
                    break;
                }
                
                String urlStr = elem.GetSubElement("URL").GetAttribute("s");
                // The ad's id attribute is used to count the click in the profile under
                // "privt"/"ad" before anything is launched.
                String adIdStr = elem.GetAttribute("id");
                UserProfileHelper.incrementClicked(App.data().getUserProfile(), "privt", "ad", adIdStr);

                // HTTP links open in the external web activity and URNs go to the URN launcher.
                // Any other string is left unhandled and returns false.
                if  (EPUtility.IsHTTP(urlStr))
                    ok = NorbeRaLaunchFactory.LaunchExternalWebActivity(mActivity, urlStr);
                else if (EPUtility.IsURN(urlStr))
                    ok = NorbeRaLaunchFactory.LaunchURN(mActivity, urlStr);
                else
                    ok = false;
                break;
            
            case    MediaRegion:
                // CURRENTID is set to the session id only around this launch call and cleared
                // right after it.
                NorbeRaLaunchFactory.SetLaunchHashCodes("CURRENTID", mTid);
                ok = NorbeRaLaunchFactory.LaunchMediaItem(mActivity, (MediaData)tData);
                NorbeRaLaunchFactory.ClearLaunchHashCodes();
                break;


            // Time/location rows do nothing on click and report the click as unhandled.
            case    TimeLocRegion:
                ok = false;
                break;


            default:
                ok = false;
                break;
        }

        return ok;
    }
    
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long packedPosition)
    {
        // Starts true and turns false only for regions with no toggle. The packed position is
        // split into group and child to find the pressed row.
        boolean     ok = true;
        int child = ExpandableListView.getPackedPositionChild(packedPosition);
        int group = ExpandableListView.getPackedPositionGroup(packedPosition);
        SessionDetailDataSource dsource = ((SessionDetailDataSource)mDataSource);
        String tid = dsource.getTableData(group, child).GetId();
    
          
        switch (dsource.getRegion(group))
        {
            case    SubsessionRegion:
            case    ParentRegion:
                // Toggles the session in the schedule. notifyDataSetChanged then redraws the rows
                // so the new state shows.
                if (SessionDetailActivity.ScheduleSessionExists(tid))
                    SessionDetailActivity.ScheduleSessionRemove(tid);
                else
                    SessionDetailActivity.ScheduleSessionAdd(tid);

                notifyDataSetChanged();
                break;


            case    MediaRegion:
                // Toggles the media item in the profile's "media"/"like" list. The id is passed
                // both as the key and as the last Add argument.
                if (App.data().getUserProfile().ItemExists("media", "like", tid))
                    App.data().getUserProfile().Remove("media", "like", tid);
                else
                    App.data().getUserProfile().Add("media", "like", tid, "0", "store", tid);
                
                notifyDataSetChanged();
                break;
           
            case    SpeakerRegion:
                // Same like toggle for speakers, under "speakers"/"like".
                if (App.data().getUserProfile().ItemExists("speakers", "like", tid))
                    App.data().getUserProfile().Remove("speakers", "like", tid);
                else
                    App.data().getUserProfile().Add("speakers", "like", tid, "0", "store", tid);
                
                notifyDataSetChanged();
                break;
            default:
                // Other regions leave the long click unconsumed, so the list handles it normally.
                ok = false;
                break;
        }
        return ok;
        
    }

    @Override
    public EPItemViews.TYPE getChildEnum(int groupPosition, int childPosition) {
        // Child view types come straight from the data source, which knows each region's row
        // kinds.
        return ((SessionDetailDataSource)mDataSource).getChildEnum(groupPosition, childPosition);
    }


    // ------------------------------------------------------------------------------------------
    //                                  
    //                              Handout Buttons Overriden
    // 
    // ------------------------------------------------------------------------------------------

    // ------------------------------------
    @Override
    public int onHandoutButtonClick(String name, int index, int itemIndex)
    {
           // Dispatches on the button name. Only "schedule", "credit", "like" and "comment" change
           // rc. Every other button, and an unknown name, returns 0.
           int rc = 0;

           if (name.equals("notes"))
           {
               String favoritesTitle[] = new String[1];
               // When a favorites title is configured, a one-time style "did you know" tip keyed
               // "LaunchNote" is shown before notes open. Its text joins two localized strings,
               // the second formatted with that title.
               if (App.getManifest().getLayoutXml().getFavoritesTitle(favoritesTitle))
               {
                    String msgFrmt1 =  String.format(EPLocal.getString(500),
                                                     favoritesTitle[0]);
                    String msgFrmt = String.format("%s %s", EPLocal.getString(30), msgFrmt1);

                    SettingsHelper.didYouKnow(mActivity,"LaunchNote", msgFrmt);
               }
               
            	NorbeRaLaunchFactory.LaunchNotesActivity(mActivity, "agenda",  "note", mTid);
           }
           
           else if (name.equals("slides"))
           {
                // Opens the "xpub" media found in the constructor.
                NorbeRaLaunchFactory.LaunchMediaItem(mActivity,xpubMediaData);
           }
           
           else if (name.equals("mic"))
           {
               NorbeRaLaunchFactory.LaunchMediaItem(mActivity, buyMediaData);
           }
           
           else if (name.equals("share"))
           {
               //  share:session:<tid>
               String urn = "urn:norbera:all:share:session:"+ mTid;
               NorbeRaLaunchFactory.LaunchURN(mActivity, urn, null);
           }
           
           
           else if (name.equals("schedule"))
           {
               // The schedule handler's return value becomes this method's result.
               rc = OnHandoutButtonClickSchedule(index);
           }
           
           else if (name.equals("credit"))
           {
               rc = OnHandoutButtonClickCredit(index);
           }
           
           
           else if (name.equals("like"))
           {
               rc = OnHandoutButtonClickLike(index);
           }
           
           else if (name.equals("map"))
           {
                   LogUtil.i(TAG, "LaunchMapActivity: " + mAgendaData.GetLocation());
                   // The session location is appended to the map URN. For example, location "Hall
                   // A" gives "urn:norbera:all:mapview:agenda_location:Hall A".
                   String urn = "urn:norbera:all:mapview:agenda_location:";
                   urn += mAgendaData.GetLocation();
                   NorbeRaLaunchFactory.LaunchMapEPWebIntent(mActivity, urn, null);
            }   


            else if (name.equals("nearme"))
            {
                // Passes the session's own date, start, stop and location so the results are
                // matched to this session's slot and place.
                NorbeRaLaunchFactory.LaunchSessionsNearMeActivity(mActivity, mAgendaData.GetDate(),
                        mAgendaData.GetStart(), mAgendaData.GetStop(), mAgendaData.GetLocation());
            }

           else if (name.equals("comment"))
           {
               rc = OnHandoutButtonClickComment();
           }
           else
           {
               // Unknown names are only logged, and rc stays 0.
               LogUtil.i(TAG, "No handout button found");
           }

        return rc;
    }
    
    
    /**
     * Index 0 adds a like and any other index removes it. The result is 1 after the add path and 0
     * after the remove path, whether or not the profile change succeeded. Like and unlike
     * operations launch only when the change succeeds. When user profiles are enabled, the login
     * screen is launched first on every press.
     */
    public int OnHandoutButtonClickLike(int index)
    {
    	if (App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true")) 
        		NorbeRaLaunchFactory.LaunchUserProfileLogin(mActivity);

	      
    	if (index == 0)
    	{
            if (UserProfileHelper.itemAdd(mActivity, "agenda", "like", mTid))
                NorbeRaLaunchFactory.LaunchLikeOperation(mActivity, mTid);
            return 1;
    	}
       else 
       {
            if (UserProfileHelper.itemRemove("agenda", "like", mTid))
                NorbeRaLaunchFactory.LaunchUnLikeOperation(mActivity, mTid);

            return 0;
       }
        
    }

    /**
     * Confirmation shown before a credit is claimed. It has an empty title and its text comes from
     * a define. The positive button records the credit, syncs the profile, then launches the
     * credit URN for the session. The negative button and cancelling change nothing.
     */
    public void      ConfirmCreditAddDialog()
    {
      String title = "";
      String msg = App.data().getDefine("EP_CREDIT_TRACKING_DLG_DESC");
      AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, App.data().GetDialogTheme());
      builder.setMessage(msg)
             .setCancelable(true)
             .setTitle(title)
             .setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                  SessionDetailActivity.CreditSessionAdd(mTid);
                  App.data().getUserProfile().Sync("normal");
            
                  String urn = "urn:norbera:all:agenda:credit:";
                  urn += mTid;
                  NorbeRaLaunchFactory.LaunchURN(mActivity, urn);
                   }
                })
             .setNegativeButton(EPLocal.getString(13), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                   }
                 });

     AlertDialog alert = builder.create();
     alert.show();
    }

    /**
     * Mirror of the add dialog for removing a credit. It launches the same credit URN after the
     * profile sync.
     */
    public void      ConfirmCreditRemoveDialog()
    {
      String title = "";
      String msg = App.data().getDefine("EP_CREDIT_REMOVE_TRACKING_DLG_DESC");
      AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, App.data().GetDialogTheme());
      builder.setMessage(msg)
             .setCancelable(true)
             .setTitle(title)
             .setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                  SessionDetailActivity.CreditSessionRemove(mTid);
                  App.data().getUserProfile().Sync("normal");
            
                  String urn = "urn:norbera:all:agenda:credit:";
                  urn += mTid;
                  NorbeRaLaunchFactory.LaunchURN(mActivity, urn);
                   }
                })
             .setNegativeButton(EPLocal.getString(13), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                   }
                 });

     AlertDialog alert = builder.create();
     alert.show();   
    }

    /**
     * Credit changes need a logged-in profile. Index 0 asks to add and any other index asks to
     * remove. The result is always 0, because the change happens later in the dialog.
     */
    private int       OnHandoutButtonClickCredit(int index)
    {
    	int          rc = 0;
    	
        UserProfile up = App.data().getUserProfile(); 
        if (up.IsLoggedIn())
        {
            if (index == 0)
            {
            	ConfirmCreditAddDialog();
            }
            else
            {
            	ConfirmCreditRemoveDialog();
            }
        }
        else
        {
            // The duration argument 1 equals Toast.LENGTH_LONG.
            Toast toast = Toast.makeText(mContext, "You must login to claim CME credits. See the Settings tab.", 1);
            toast.show();
            
            if (App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true")) 
                	{
            	           NorbeRaLaunchFactory.LaunchUserProfileLogin(mActivity);
                        }
        }
        
        return rc;
    }

    /**
     * Result after the call: index 0 gives 1 when the add succeeds and 0 when it fails. Any other
     * index gives 0 when removal succeeds and 1 when it fails. For example, index 1 with a failed
     * removal returns 1.
     */
    private int       OnHandoutButtonClickSchedule(int index)
    {
        int         rc  = 0; 
        
        if (index == 0)
        {
            if (!SessionDetailActivity.ScheduleSessionAdd(mTid))
            {
                LogUtil.i(TAG, "Unable to schedule session: " + mTid);
                rc = 0;
            }
            else
                rc = 1;
        }
        else 
        {
            if (!SessionDetailActivity.ScheduleSessionRemove(mTid))
            {
                LogUtil.i(TAG, "Unable to un-schedule session: " + mTid);
                rc = 1;
            }
            else
                rc = 0;
        }
        
        ((SessionDetailDataSource)mDataSource).runICS();

        
        // When user profiles are enabled, the login screen is launched after every schedule press.
        if (App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true")) 
            	{
        	           NorbeRaLaunchFactory.LaunchUserProfileLogin(mActivity);
                    }
      
        return rc;
    }
    
    /**
     * Always returns 0. A profile entry with an empty or null name triggers an alert and stops
     * before any login or commenting launch.
     */
    private int       OnHandoutButtonClickComment()
    {
        UserProfile up = App.data().getUserProfile();
         UserData    userData = new UserData();

         if (up.GetUserDataFromId(up.GetMyId(), userData))
         {
             String userName = userData.GetName();
             if ((userName == null) || (userName.equals("")))
             {
                 AlertDialog alertDialog = new AlertDialog.Builder(mContext, App.data().GetDialogTheme()).create();
                 alertDialog.setTitle(EPLocal.getString(41));
                 alertDialog.setMessage(EPLocal.getString(283));
                 alertDialog.setButton( DialogInterface.BUTTON_POSITIVE, EPLocal.getString(82), new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int which) {
                          }
                       });
                 
                 alertDialog.show();
                 return 0;
             }
         }

         // Without a login, the login web page opens with the "error_logintoaccess" key.
         if (!App.data().getUserProfile().IsLoggedIn())
         {
             NorbeRaLaunchFactory.LaunchEPWebActivity(mActivity, 
                     "urn:norbera:all:webview:link:login_login.html",
                     "error_logintoaccess");
         }

         // Login state is read again here, and commenting opens only if the profile reports logged
         // in at this point.
         if (App.data().getUserProfile().IsLoggedIn())
         {
              NorbeRaLaunchFactory.LaunchEPCommentingActivity(mActivity, App.data().getUserProfile().GetMyId(),  "agenda", mTid);
             return 0;
         }
        return 0;
    }
    

    /**
     * Finds media of the given type among the session's media ids. Returns false in large data
     * mode without querying. Otherwise the result is true when GetListFromIds reports at least one
     * match.
     */
    private boolean MediaIdForSession (String mediatype, MediaData mediaData)
    {
        boolean ok = false;

        if (App.data().getDefine("EP_LARGE_DATA_MODE").equals("true")) 
            return false;

            ArrayList<TableData> tmpMediaDataList = new ArrayList<TableData>();
            // The caller's object is placed in the list passed to GetListFromIds, so the caller
            // holds the list's first entry.
            tmpMediaDataList.add(mediaData);

            MediaTable tbl = (MediaTable)App.data().getTable("media"); 
            
            // The mediatype selector is set only for this query and cleared afterwards, so later
            // queries on the shared media table are not limited to this type.
            tbl.AddSelector("mediatype", mediatype); 
            int cnt = tbl.GetListFromIds(mAgendaData.GetMedia(), tmpMediaDataList, true);
            if (cnt > 0)
               ok = true;

            tbl.clearSelector("mediatype"); 
            
            return ok;
            
    }



    // ------------------------------------------------------------------------------------------
    //                                  
    //                                  External Api
    // 
    // ------------------------------------------------------------------------------------------

    @Override
    public void onTimeButtonPress() 
    {
        // Opens the agenda time block covering exactly this session's date, start and stop.
        String date  = mAgendaData.GetDate();
        String start = mAgendaData.GetStart();
        String stop  = mAgendaData.GetStop();
        NorbeRaLaunchFactory.LaunchAgendaTimeBlockActivity(mActivity, date , null, start, stop);
    }


    @Override
    public void onDateButtonPress() 
    {
        // The date button widens the window to the whole day of the session.
        String date  = mAgendaData.GetDate();
        
        // presume the entire day
        String start = "00:00:00";
        String stop  = "23:59:59";
                
        NorbeRaLaunchFactory.LaunchAgendaTimeBlockActivity(mActivity, date , null, start, stop);

    }


    @Override
    public void onLocationButtonPress() 
    {
        // The map opens only when the session has a non-empty location and foundMapLocation is
        // set.
        if (!mAgendaData.GetLocation().equals(""))
         if (foundMapLocation)
            {
                String urn = "urn:norbera:all:mapview:agenda_location:";
                urn += mAgendaData.GetLocation();
                NorbeRaLaunchFactory.LaunchMapEPWebIntent(mActivity, urn, null);
            }
    }

    
  //------------------------------------------------------------------------------------------
    //                                  
    //                              Ad View Methods
    // 
    // ------------------------------------------------------------------------------------------

    
    @Override
    public void adDataUpdate()
    {
        // Runs its body once per adapter. For each ad element with an Img, the image is added to
        // the image library and its download started. Images already in the library, and ones the
        // library refuses to add, are skipped.
        if (!adUpdated)
        {
            adUpdated = true;
            
            AdXml adXml = AdData.GetAdXml(adData);
            if (adXml == null)
                return;
            
            int numItems = adXml.getNumSubItems(0);

            // start downloading any ad image not yet in the library
            for (int i = 0; i < numItems; i++)
            {    
                // Ads are read from the first group (index 0) of the ad XML, the same group
                // createAdView and the ad click use.
                NorbeRaElement  elem      = adXml.GetElement(0, i);
                if (elem.GetSubElement("Img") == null)
                    continue;
                String              imgFile  = (elem.GetSubElement("Img")).GetAttribute("s");
                
                DownloadLibrary lib     = App.data().getDownloadLibraryManager().getImageLibrary();
                DownloadLibraryItem     libItem = lib.GetItem(imgFile);
                
                if (libItem != null)
                { 
                    continue;
                }
                
                if (!lib.AddItem(imgFile))
                  { 
                    continue;
                    }
                
                // After AddItem succeeds, the item is fetched again so its download can be
                // started.
                libItem = lib.GetItem(imgFile);
                libItem.Download();
            }
        }
    }

        @Override
        public View createAdView(Context context, AdXml adXml)
        {
            View  v;

            // A cached view wins even if a different adXml is passed, so the random choice is made
            // only once.
            if (mAdView != null)
                    return mAdView;
            
            if (adXml == null)
            {
                return new View(context);
            }
            
          int numItems = adXml.getNumSubItems(0);
          
          if (numItems == 0)
            {
                return new View(context);
            }

            // Picks an index in [0, numItems). For example, 3 ads give 0, 1 or 2, and a single ad
            // always gives 0.
            if (numItems > 1)
                mAdIndex = rand.nextInt(numItems);
            else
                mAdIndex = 0;
            
            
            NorbeRaElement  elem = adXml.GetElement(0, mAdIndex);
            if (elem == null)
            {
                return new View(context);
            }

            
            // Kinda verbose here, but getting all elements needs NULL test 
            String id = "";
            // Each attribute may be missing, so id, img and color default to empty strings.
            if (elem.GetAttribute("id") != null) 
                id = elem.GetAttribute("id");

            
            String img  = "";
            String color = "";
            if (elem.GetSubElement("Img") != null)
            {
                img   = elem.GetSubElement("Img").GetAttribute("s");
                color = elem.GetSubElement("Img").GetAttribute("c");
            }
                        
            int intColor = Color.WHITE;
            
            LogUtil.i("SessionDetailAdapter", "Color: " +color + "    Ad: " + img);

            // Only strings starting with "#" are parsed, and both a parse failure (such as
            // "#GG0000") and any other value leave the colour white.
            if ((color != null) && (!color.equals("")) && (color.startsWith("#")))
                try { intColor = Color.parseColor(color); } 
                    catch (IllegalArgumentException exc) 
                        { 
                        LogUtil.e("SessionDetailAdapter", "IllegalArgumentException: " + exc.getLocalizedMessage()); 
                        intColor = Color.WHITE; 
                        } 


            Display display = mActivity.getWindowManager().getDefaultDisplay(); 
            int w = display.getWidth();
            // The ad cell spans the full display width and is 80 dp tall.
            int h = EPUtility.DP(80);

            DownloadLibrary           lib       = App.data().getDownloadLibraryManager().getImageLibrary();
            DownloadLibraryItem       libItem   = lib.GetItem(img);

                
            // An image already stored locally needs no download, so the one-time download pass is
            // marked done.
            if (libItem != null) 
            {
                if  (libItem.GetLocal()) 
                {
                    adUpdated = true;
                }
            }   

            // The view is counted under "privt"/"ad" with the ad's id. Later calls return the
            // cached mAdView before reaching this line.
            UserProfileHelper.incrementViewed(App.data().getUserProfile(), "privt", "ad", id);
            

            mAdView = NorbeRaViewFactory.CreateAdCell(context, img,  intColor, w, h, this);
            
            v = mAdView;

            return v; 
        }

        
        @Override
        public View createBannerView(Context context, MediaData mediaData)
        {
            View  v;
          
            
            // img is the file name
            String img  = mediaData.GetImg();
            
            // -1 marks "no colour parsed". Color.WHITE is also -1, so the sentinel check never
            // changes the visible result.
            int intColor = -1;
            String color = mediaData.GetColor();

            if ((color != null) && (!color.equals("")) && (color.startsWith("#")))
                try { intColor = Color.parseColor(color); } 
                    catch (IllegalArgumentException exc) 
                        { 
                        LogUtil.e("SessionDetailAdapter", "IllegalArgumentException: " + exc.getLocalizedMessage()); 
                        intColor = Color.WHITE; 
                        } 
            
            if (intColor == -1)
                intColor = Color.WHITE;
                    
             Display display = mActivity.getWindowManager().getDefaultDisplay(); 
             int w = display.getWidth();
             int h = EPUtility.DP(80);

            DownloadLibrary       lib       = App.data().getDownloadLibraryManager().getImageLibrary();
            DownloadLibraryItem   libItem   = lib.GetItem(img);

            // Three cases: an image not in the library is added and its download started, one
            // present but not yet local is downloaded again, and a local one is used directly. The
            // first three cases all build the same ad cell.
            if (libItem == null) 
            {
                lib.AddItem(img);
                lib.GetItem(img).Download();

                v = NorbeRaViewFactory.CreateAdCell(context, img, intColor, w, h, this);
            }
            else if (!libItem.GetLocal())
            {
                libItem.Download();
                v = NorbeRaViewFactory.CreateAdCell(context, img, intColor, w, h, this);
            }
            else if (libItem.GetLocal()) 
                v = NorbeRaViewFactory.CreateAdCell(context, img, intColor, w, h, this);
            else
                v = new View(context);
            return v;
        }
 
        @Override
        public boolean HashCodeReplace(HashMap<String,String> markerHash,
                                       ArrayList<String>      inLinesList,
                                       ArrayList<String>      outLinesList)
        {
            // Hash-code replacement is handed to dataMgr when one is set. Otherwise false is
            // returned.
            if (dataMgr != null)
                return dataMgr.HashCodeReplace(markerHash, inLinesList, outLinesList);
            else
                return false;
        }

        @Override
        public void onDefinesImageViewUpdate(String imageString) {
            
        }

    @Override
    public void HeightUpdated(int localGroupIndex) {
        
    }

    @Override
    public void displayToast(String string, View view) {
        
    }

    @Override
    public void onIconImageViewUpdate(String string) 
    {
        // An icon image finishing its update triggers a redraw of the list so the new image
        // appears.
        notifyDataSetChanged();
    }

    @Override
    public void onMessageItemClick(int ns) {
        // Any message item opens commenting for this session, whatever ns is.
        NorbeRaLaunchFactory.LaunchEPCommentingActivity(mActivity, App.data().getUserProfile().GetMyId(),  "agenda", mTid);
    }

    @Override
    public void startActivityIndicator(String title) {
        
    }

    @Override
    public void stopActivityIndicator() {
        
    }

}
