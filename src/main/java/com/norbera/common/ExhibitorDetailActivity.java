/*
 * Shows one exhibitor's detail screen as a single list. The intent extras choose the exhibitor by
 * id or, failing that, by title. BeforeActivityCreated then loads its record, locations, media and
 * linked agenda sessions into fields before any view exists. SetHandler wraps the list under a
 * title header. The list callbacks map each row index onto three fixed rows (handout buttons,
 * title card, description), followed by optional location, media and session blocks, each led by a
 * banner row. The counts numLocations, numMediaData and numSessions include those banners and are
 * shared by the item-view, click, long-click and count methods, so all four must agree.
 */
package com.norbera.common;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserData;
import com.norbera.common.Defines.DefinesDescriptionView;
import com.norbera.common.Defines.DefinesHandoutButton;
import com.norbera.common.Defines.DefinesHandoutView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesStandardMediaView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Manifest.MapsXml;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.DefinesTable;
import com.norbera.common.Table.ExhibitorTable;
import com.norbera.common.Table.MapsTable;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

public class ExhibitorDetailActivity extends BaseDetailActivity implements DefinesListView.DefinesListViewHandler, ImageReceiver.ImageReceivedCallback, DefinesHandoutView.DefinesHandoutViewHandler, LaunchInterface, DefinesDescriptionView.DefinesDescriptionViewInterface {

    private static final String TAG = "ExhibitorDetailActivity";
    /**
     * Caps the number of agenda sessions requested, and sets how many empty placeholder entries
     * each data list holds before the table lookups run.
     */
    private static final int MAX_NUM_ORG_SESSIONS = 30;

    private String mTable = "exhibitors";
    private String mTid = "";
    private String name = "";
    private int exhibitorIndex = -1;

    /**
     * Row counts for the optional blocks: each includes its banner row when the block is shown and
     * is 0 when it is hidden, which keeps the index arithmetic in the list callbacks valid.
     */
    private int numMediaData = 0;
    private int numLocations = 0;
    private int numSessions = 0;

    private DefinesStandardMediaView titleView;
    private DefinesHandoutView handoutView;
    private DefinesDescriptionView descriptionView;

    protected DefinesListView definesListView;
    private BaseAdapter listViewAdapter;

    private ArrayList<TableData> sessionDataList = new ArrayList<TableData>();
    private ArrayList<TableData> mediaDataList = new ArrayList<TableData>();

    private String activityTitle = "";
    /**
     * Set to the first location when the handout row is built; the map handler uses it only in a
     * log line.
     */
    private String loc = "";
    private String url = "";
    private String email = "";

    private ExhibitorData exhibitorData;

    protected ArrayList<TableData> exhibitorDataList = new ArrayList<TableData>();


  @Override
  public boolean UseWidget(String widget) {
      // Only the filter widget is gated. GetDefine fills val[0] and reports whether the define
      // exists, so the widget is on only when the define is present and equals "true"; every other
      // widget name is accepted.
      if (widget.equals("EP_WIDGET_FILTER")) {
          DefinesTable definesTable = (DefinesTable)App.data().getTable("defines");
          String[] val = new String[1];
          return (definesTable.GetDefine("EP_EXHIBITOR_FILTER_WIDGET_ENABLED", val) && val[0].equals("true"));
      }
      return true;
  }

    /**
     * Runs before any view is built and fills every field the list callbacks read. It returns true
     * even when the extras are missing and no exhibitor is found.
     */
    protected boolean BeforeActivityCreated(Bundle bundle) {

        ExhibitorTable exhibitorsTable = (ExhibitorTable) App.data().getTable("exhibitors");

        // Each data list starts with MAX_NUM_ORG_SESSIONS empty entries and is handed in that
        // state to the table lookups below.
        for (int idx = 0; idx < MAX_NUM_ORG_SESSIONS; idx++) {
            exhibitorDataList.add(new ExhibitorData());
        }

        for (int idx = 0; idx < MAX_NUM_ORG_SESSIONS; idx++) {
            mediaDataList.add(new MediaData());
        }
        // A missing extras bundle throws here and is only logged, which leaves mTid and name empty
        // so neither lookup below runs.
        try {

            Bundle extras = getIntent().getExtras();
            mTid = extras.getString("tid");
            name = extras.getString("exhibitorName");
            this.exhibitorIndex = extras.getInt("exhibitorIndex");
            if (extras.getString("title") != null) {
                activityTitle = extras.getString("title");
            }

        } catch (Exception e) {
            LogUtil.e(TAG, "BeforeActivityCreated: " + e.getLocalizedMessage());
        }

        this.exhibitorData = new ExhibitorData();

        // An id takes precedence over a name; the id path reads the main record and then attaches
        // the location and media id lists to it.
        if ((mTid != null) && (!mTid.equals(""))) {

            exhibitorsTable.GetTableDataMainOnly(mTid, this.exhibitorData);

            // Location
            ArrayList<String> locList = new ArrayList<String>();
            exhibitorsTable.GetLocationsFromId(mTid, locList);
            this.exhibitorData.SetLoc(locList);

            // Media
            ArrayList<String> mediaList = new ArrayList<String>();
            exhibitorsTable.GetMediaFromId(mTid, mediaList);
            this.exhibitorData.SetMedia(mediaList);

        } else if ((name != null) && (!name.equals(""))) {  // Get by name

            // Name path: the title field is searched for the name and the first returned entry is
            // adopted, with its id becoming mTid for the session lookup, notes, likes and view
            // counting.
            exhibitorsTable.GetTableData(mTid, exhibitorData);

            LogUtil.i(TAG, "Looking up exhibitor: " + name);
            String[] searchField = {"title"};
            String[] searchVal = {name};
            exhibitorsTable.GetTableSearch(searchField, searchVal, "name", exhibitorDataList);

            if (exhibitorDataList.size() > 0) {
                this.exhibitorData = (ExhibitorData) exhibitorDataList.get(0);
                mTid = this.exhibitorData.GetId();
            }
        }

        // Copied out because the handout row and the handout button handlers read them directly.
        url = this.exhibitorData.GetURL();
        email = this.exhibitorData.GetEmail();

        // A single location is reached through the handout map button, so the locations block
        // appears only for two or more: 3 locations give numLocations 4 (banner plus three rows),
        // while 1 location gives 0.
        this.numLocations = this.exhibitorData.GetNumLoc();
        if (this.numLocations > 1) {
            this.numLocations++;
        } else {
            this.numLocations = 0;
        }

        this.titleView = new DefinesStandardMediaView();
        this.titleView.setStoreImages(false);
        this.titleView.SetDefaultIconImage("default_expo");
        this.titleView.SetIconImage(this.exhibitorData.GetImg());

        // On a non-white app background, the title card gets a rounded-corner background image.
        if (Color.parseColor(App.data().defines().EP_BACKGROUND_COLOR) != Color.WHITE) {
            this.titleView.SetBgImg("default_roundedcornerbg");
        }
        this.titleView.SetBackgroundBack();
        this.titleView.SetTitle(this.exhibitorData.GetTitle());
        this.titleView.SetSubTitle(this.exhibitorData.GetLoc());

        this.descriptionView = new DefinesDescriptionView(mTable, mTid, this, this);
        this.descriptionView.SetDescription(this.exhibitorData.GetDesc());

        // Sessions

        AgendaTable agendaTable = (AgendaTable) App.data().getTable("agenda");

        for (int idx = 0; idx < MAX_NUM_ORG_SESSIONS; idx++) {
            sessionDataList.add(new AgendaData());
        }

        // Returns the number of agenda entries found for this exhibitor's id, at most
        // MAX_NUM_ORG_SESSIONS; for example, 4 found become numSessions 5 once the banner is
        // counted.
        numSessions = agendaTable.GetItemFromId(0, MAX_NUM_ORG_SESSIONS, "orgid", mTid, sessionDataList, "date", "start", "sessnum");

        if (numSessions > 0) {
            numSessions++;  // include banner
        }

        // Media

        String mediaIds = this.exhibitorData.GetMedia();
        MediaTable mediaTable = (MediaTable) App.data().getTable("media");

        // Resolves the exhibitor's media id string into mediaDataList and returns the count; the
        // banner row is added only when at least one item was found.
        numMediaData = mediaTable.GetListFromOrderedIds(mediaIds, mediaDataList, false);

        if (numMediaData > 0) {
            numMediaData++;  // include banner
        }

        return true;
    }

    @Override
    protected boolean HasHandler() {
        return true;
    }

    @Override
    protected String GetTable() {
        return "exhibitors";
    }

    @Override
    protected String GetUid() {
        // After a lookup by name, this is the id resolved from the matched record.
        return mTid;
    }

    @Override
    protected boolean BuildActivityAfterViewsCreated() {
      return true;
    }

    @Override
    public void CallDidYouKnow(Context context, int index) {
    }

    @Override
    protected void onResume() {
      super.onResume();

      // The handout view exists only after row 0 has been built. The notes button is reset to
      // index 0 without a saved note and 1 with one, so returning from the notes screen shows the
      // current state.
      if (null != handoutView) {
        // Set the notes button to the correct state
        DefinesHandoutButton button = handoutView.GetButton(this, "notes");
        if (null != button) {
          if (UserProfileHelper.noteGet("exhibitors", this.mTid).equals("")) {
            button.SetIndex(0);
          } else {
            button.SetIndex(1);
          }
        }
      }
    }

  @Override
    protected DefinesView SetHandler(DefinesView v) {

        // Registers this activity as the list's handler so the callbacks below supply its rows.
        // The list is stacked under a title header in a vertical layout, which is returned in
        // place of the list.
        DefinesLinearView verLayout = new DefinesLinearView(false);
        verLayout.SetWidthWrap(false);
        this.definesListView = (DefinesListView) v;
        this.definesListView.SetSeparator(false);
        this.definesListView.SetClickable(false);
        ((DefinesListView) v).SetHandler(this);
        this.mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, this.isRoot());

        // Falls back to the configured "Expo" activity title when the extras supplied none.
        if (this.activityTitle.equals("")) {
            this.activityTitle = App.data().defines().getActivityTitle("Expo");
        }

        String title = this.activityTitle;

        this.mDefinesTitleButtonHeaderView.SetTitle(title);
        verLayout.AddDefinesView(this.mDefinesTitleButtonHeaderView);
        verLayout.AddDefinesView(this.definesListView);

        return verLayout;
    }

    @Override
    public View DefinesListViewItemView(View convertView, ViewGroup parent, int index) {
        View view = null;
        Context context = getBaseContext();

        if (index == 0) {
            // A new handout view replaces the field each time row 0 is built, so onResume always
            // updates the most recent one.
            this.handoutView = new DefinesHandoutView(this);
            // The map button is enabled only when the first location resolves to a map name.
            // Otherwise it is shown disabled, unless the hide-when-unavailable define removes it.
            if (this.exhibitorData.GetNumLoc() > 0) {

                this.loc = exhibitorData.GetLoc(0);
                MapsXml mapsXml = App.getManifest().getMapsXml();
                if ((mapsXml != null) && (!mapsXml.FindMapNameForLocation(exhibitorData.GetLoc(0)).equals(""))) {
                    this.handoutView.AddMap(true);
                } else if (!App.data().defines().EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE) {
                    this.handoutView.AddMap(false);
                }
            } else if (!App.data().defines().EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE) {
                this.handoutView.AddMap(false);
            }

            if (!App.data().defines().EP_HIDE_ALL_LIKE_HANDOUTS) {
              // Button index 1 marks an existing like or note, 0 marks none.
              if (UserProfileHelper.itemExists("exhibitors", "like", this.mTid)) {
                  this.handoutView.AddLike(true, 1);
              } else {
                  this.handoutView.AddLike(true, 0);
              }
            }
            if (!App.data().defines().EP_HIDE_ALL_NOTE_HANDOUTS) {
              String val = UserProfileHelper.noteGet("exhibitors", mTid);
              if (val.equals("")) {
                  this.handoutView.AddNotes(true, 0);
              } else {
                  this.handoutView.AddNotes(true, 1);
              }
            }

            if (!email.equals("")) {
                this.handoutView.AddEmail(true);
            } else if (!App.data().defines().EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE) {
                this.handoutView.AddEmail(false);
            }
            // Only URLs starting with "http" enable the web button.
            if ((url != null) && (!url.equals("")) && (url.startsWith("http"))) {
                this.handoutView.AddUrl(true, 0);
            } else if (!App.data().defines().EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE) {
                this.handoutView.AddUrl(false, 0);
            }

            view = this.handoutView.BuildView(this);
        } else if (index == 1) {
            this.titleView.SetSubTitleColor(App.data().defines().BANNER_COLOR);
            view = titleView.BuildView(this);
        } else if (index == 2) {
            view = this.descriptionView.BuildView(this);
        } else if ((index >= 3) && (index < ((this.numLocations) + 3))) {
            int locationPos = index - 3;
            if (locationPos == 0) {  // Banner
                view = NorbeRaViewFactory.CreateIconBannerCellView(context, null, "Locations");
            } else {
                // locationPos 1 maps to location 0 because position 0 is the banner.
                view = NorbeRaViewFactory.CreateIconTitleCellView(context, null, this.exhibitorData.GetLoc(locationPos - 1), true);
            }
        } else if ((index >= (this.numLocations + 3)) && (index < (this.numLocations + 3 + this.numMediaData))) {
            int mediaPos = index - (this.numLocations + 3);
            if (mediaPos == 0) {  // Banner
                String mediaTitle = App.data().defines().getActivityTitle("Media");
                view = NorbeRaViewFactory.CreateIconBannerCellView(context, null, mediaTitle);
            } else {
                String mediaid = ((MediaData) mediaDataList.get(mediaPos - 1)).GetId();
                // Like and note flags are read for each media item so its cell shows the saved
                // state.
                boolean bNote = App.data().getUserProfile().ItemExists("media", "note", mediaid);
                boolean bLike = App.data().getUserProfile().ItemExists("media", "like", mediaid);
                view = NorbeRaViewFactory.CreateMediaCell(this, (MediaData) mediaDataList.get(mediaPos - 1), true, bLike, bNote, null);
            }
        } else if (index >= (this.numLocations + 3 + this.numMediaData)) {  // Sessions
            // Reached only when numSessions is non-zero, because the row count excludes this block
            // otherwise.
            int sessionPos = index - (this.numLocations + 3 + this.numMediaData);
            if (sessionPos == 0) {  // Banner
                // The banner caption can be overridden through EP_CAPTION_SESSIONS, with localized
                // string 107 as the fallback.
                String sessionTitle = EPUtility.CaptionOverride("EP_CAPTION_SESSIONS", EPLocal.getString(107));
                view =  NorbeRaViewFactory.CreateIconBannerCellView(context, null, sessionTitle);
            } else {
                AgendaData agendaData = (AgendaData) sessionDataList.get(sessionPos - 1);
                // Shading alternates, starting with the second session (positions 2, 4, ...).
                boolean useColor = (sessionPos % 2) == 0;   // color every other one
                view = NorbeRaViewFactory.CreateSessionCellView(this, agendaData, useColor);
            }
        }
        return view;
    }

    /**
     * Uses the same index layout as DefinesListViewItemView, and taps on banner rows do nothing.
     * Location taps open the map web view with a URN ending in the location id.
     */
    public void DefinesListViewOnItemClick(View convertView, int index) {

        String locId = "";
        String urn = "";
        // A tap on row 0 opens the map for the first location when that id is non-empty.
        if (index == 0) {   // Location
            locId = this.exhibitorData.GetLoc(0);
            if (locId.length() > 0) {
                urn = "urn:norbera:all:mapview:exh_location:";
                urn = urn + locId;
                NorbeRaLaunchFactory.LaunchMapEPWebIntent(this, urn, null);
            }
        } else if ((index >= 3) && (index < (this.numLocations + 3))) {         // Locations
            int locationPos = index - 3;
            if (locationPos == 0) { // Banner

            } else {    // map click
                urn = "urn:norbera:all:mapview:exh_location:";
                urn = urn + this.exhibitorData.GetLoc(locationPos - 1);
                NorbeRaLaunchFactory.LaunchMapEPWebIntent(this, urn, null);
            }
        } else if ((index >= (this.numLocations + 3)) && (index < ((this.numLocations  + 3) + this.numMediaData))) {  // Media
            int mediaPos = index - (this.numLocations + 3);
            if (mediaPos == 0) { // Banner

            } else {    // image click
                // The current exhibitor id is registered for this launch and cleared right after,
                // so it applies to this media launch only.
                NorbeRaLaunchFactory.SetLaunchHashCodes("CURRENTID", this.mTid);
                NorbeRaLaunchFactory.LaunchMediaItem(this, (MediaData) mediaDataList.get(mediaPos - 1));
                NorbeRaLaunchFactory.ClearLaunchHashCodes();
            }
        } else if (index >= ((this.numLocations + 3) + this.numMediaData)) {  // Sessions
            int sessionPos = index - ((this.numLocations + 3) + this.numMediaData);
            if (sessionPos == 0) { // Banner

            } else {    // item click
                NorbeRaLaunchFactory.LaunchDetailActivity(this, "agenda", ((AgendaData) sessionDataList.get(sessionPos - 1)).GetId(), null);
            }
        }
    }

    /**
     * A long press toggles a like on a media row or the schedule entry of a session row, then
     * refreshes the list so cells redraw their state. It returns true on every row, consuming the
     * press. The refresh needs the adapter already created by GetListViewAdapter.
     */
    public boolean DefinesListViewOnItemLongClick(View convertView, int index) {

        if (index >= (this.numLocations + 3) && index < ((this.numLocations + 3) + this.numMediaData)) {  // Media
            int mediaPos = index - (this.numLocations + 3);
            if (mediaPos == 0) {
                // do nothing for media banner
            } else {
                String mediaid = ((MediaData) mediaDataList.get(mediaPos - 1)).GetId();

                if (App.data().getUserProfile().ItemExists("media", "like", mediaid)) {
                    App.data().getUserProfile().Remove("media", "like", mediaid);
                } else {

                    App.data().getUserProfile().Add("media", "like", mediaid, "0", "store", mediaid);
                }

            }
        } else if (index >= ((this.numLocations + 3) + this.numMediaData)) {  // Sessions
            int sessionPos = index - ((this.numLocations + 3) + this.numMediaData);
            if (sessionPos == 0) {
                // do nothing for agenda banner
            } else {
                // Add / remove this schedule item
                AgendaData agendaData = (AgendaData) sessionDataList.get(sessionPos - 1);

                if (SessionDetailActivity.ScheduleSessionExists(agendaData.GetId())) {
                    SessionDetailActivity.ScheduleSessionRemove(agendaData.GetId());
                } else {
                    SessionDetailActivity.ScheduleSessionAdd(agendaData.GetId());
                }
            }

        }

        listViewAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Creates the adapter once and reuses it afterwards; the long-click refresh depends on this
     * field.
     */
    public BaseAdapter GetListViewAdapter() {

        if (listViewAdapter == null) {
            listViewAdapter = new CustomViewAdapter(this);
        }
        return listViewAdapter;
    }

    public int NumDefinesListViewItems() {

        // Three fixed rows plus each block's count, banners included; for example, 3 + 4 + 3 + 6
        // gives 16 rows.
        int cnt = numMediaData + 3 + numLocations + numSessions;

        return cnt;
    }

    public void onImageReceived(ImageDisplayer displayer) {
        // The displayer is posted to the main looper so it runs on the UI thread, whichever thread
        // delivered the image.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(displayer);
    }


    /**
     * If the user's profile is found with no name, an alert is shown and nothing else happens;
     * otherwise a logged-out user is sent to the login page. Login is checked a second time rather
     * than with else, so messaging opens only if the user is logged in when that check runs.
     * Always returns 0.
     */
    private int OnHandoutButtonClickMessage() {
        UserProfile up = App.data().getUserProfile();
        UserData userData = new UserData();

        if (up.GetUserDataFromId(up.GetMyId(),userData)) {
            String myName = userData.GetName();
            if (null == myName || myName.equals("")) {
                AlertDialog alertDialog = new AlertDialog.Builder(this, App.data().GetDialogTheme()).create();
                alertDialog.setTitle(EPLocal.getString(41));
                alertDialog.setMessage(EPLocal.getString(283));
                // The positive button only closes the dialog.
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, EPLocal.getString(82), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    return;
                  }});
                alertDialog.show();
                return 0;
            }
        }

        if (!App.data().getUserProfile().IsLoggedIn()) {
            NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html","error_logintoaccess");
        }

        if (App.data().getUserProfile().IsLoggedIn()) {
            // Messaging is addressed to the exhibitor's GetUpId value, with this exhibitor's table
            // and id passed along.
            NorbeRaLaunchFactory.LaunchEPMessagingActivity(this, this.exhibitorData.GetUpId(), "exhibitors", this.mTid);
        }

        return 0;
    }

    /** * DefinesHandoutViewHandler */
    public int onHandoutButtonClick(String str, int index, int itemIndex) {
        // Dispatches on the button name. Returns 1 only after a like is added from state 0, and 0
        // for every other button and state.
        int result = 0;
        if (str.equals("notes")) {
            NorbeRaLaunchFactory.LaunchNotesActivity(this, "exhibitors", "note", this.mTid);
        } else if (str.equals("url")) {
            NorbeRaLaunchFactory.LaunchExternalWebActivity(this, url);
        } else if (str.equals("email")) {
            NorbeRaLaunchFactory.LaunchEmailActivity(this, email, "", "");
        } else if (str.equals("map")) {
            // The location string from GetLoc(-1) is split on commas and looked up in the maps
            // table. When exactly one map name comes back, the map opens with all locations joined
            // by "|", so "A,B" ends the URN with "A|B".
            if (exhibitorData.GetNumLoc() > 0) {
              MapsTable mapsTable = (MapsTable) App.data().getTable("maps");
              ArrayList<String> mapNames = new ArrayList<String>();
              String[] splitIdList = exhibitorData.GetLoc(-1).split(",");
              ArrayList<String> splitLocList = new ArrayList<String>();
              for (int idx = 0;idx < splitIdList.length; idx++) {
                splitLocList.add(splitIdList[idx]);
              }
              mapsTable.GetMapNamesForLocations(splitLocList, mapNames);

              if (mapNames.size() == 1) {
                LogUtil.i(TAG, "LaunchMapActivity: " + this.loc);
                String urn = "urn:norbera:all:mapview:exh_location:";

                String locStr = exhibitorData.GetLoc(-1);
                locStr = locStr.replaceAll(",","|");
                urn += locStr;
                NorbeRaLaunchFactory.LaunchMapEPWebIntent(this, urn, null);
              } else {
                // Scroll listview down so that the locations are visible.
                int numLocs = splitIdList.length;
                if (numLocs > 5) {
                  numLocs = 5;
                }
                definesListView.GetLv().smoothScrollToPosition(numLocs + 3);
              }
            }
        } else if (str.equals("like")) {
            // With user profiles enabled, the login screen is launched before the like is applied.
            if (App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true")) {
                NorbeRaLaunchFactory.LaunchUserProfileLogin(this);
            }

            // Index 0 means not yet liked, so the tap adds a like. The like operation runs only
            // when the add succeeds, while result 1 is returned either way.
            if (index == 0) {
                if (UserProfileHelper.itemAdd(this, "exhibitors", "like", this.mTid)) {
                    NorbeRaLaunchFactory.LaunchLikeOperation(this, this.mTid);
                }
                result = 1;
            } else {
                if (UserProfileHelper.itemRemove("exhibitors", "like", this.mTid)) {
                  NorbeRaLaunchFactory.LaunchUnLikeOperation(this, this.mTid);
                }
            }
        } else if (str.equals("message")) {
            result = OnHandoutButtonClickMessage();
        }

        return result;
    }

    public void MarkViewed() {

      UserProfile up = App.data().getUserProfile();
      // Counts a view of this exhibitor under "privt" only when both the table name and the id are
      // non-empty.
      if ((!this.GetTable().equals("")) && (!this.GetUid().equals(""))) {
        UserProfileHelper.incrementViewed(up, "privt", this.GetTable(), this.GetUid());
      }
    }

    @Override
    public boolean Launch(String event) {
        // URN events are handed to the launch factory, and its result is returned.
        return NorbeRaLaunchFactory.LaunchURN(this, event);
    }

    public void onContentLoadFinished(WebView wv, String url) {
    }
}
