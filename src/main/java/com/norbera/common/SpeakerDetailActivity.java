/*
 * Shows one person record, from the speakers table or another table named in the intent, as one
 * scrolling list. The list holds a handout row of actions, the person's summary cell and a
 * description. After those comes a banner plus one row per linked session, then a banner plus one
 * row per linked media item. BeforeActivityCreated loads all the data and fixes the session and
 * media counts. The row builder, the click handlers and NumDefinesListViewItems all map list
 * positions through those same counts.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesDescriptionView;
import com.norbera.common.Defines.DefinesHandoutView;
import com.norbera.common.Defines.DefinesImageView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Table.SpeakerTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.View.SessionItemView;
import com.norbera.common.View.SpeakerItemView;

import java.util.ArrayList;

public class SpeakerDetailActivity extends BaseDetailActivity
        implements DefinesListView.DefinesListViewHandler,
DefinesHandoutView.DefinesHandoutViewHandler,
        DefinesImageView.DefinesImageViewHandler,
        LaunchInterface{
    private static final String TAG = "SpeakerDetailActivity";

    /**
     * Caps the number of sessions fetched for the person, and also sets how many empty MediaData
     * slots are prepared for media lookups.
     */
    private static final int MAX_NUM_SPEAKER_SESSIONS = 30;
    private AgendaTable		agendaTable = null;
    private SpeakerTable	speakerTable = null;
    private MediaTable		mediaTable = null;

    private SpeakerData	speakerData = new SpeakerData();

    /**
     * Session rows including the banner row when at least one session was found; stays 0 when none
     * are found or the table is not speakers, so the sessions block then takes no positions.
     */
    private int 				numSessions = 0;
    private ArrayList<TableData> sessionDataList = new ArrayList<TableData>();

    private ArrayList<TableData>  mediaDataList = new ArrayList<TableData>();
    /**
     * Media rows counted like numSessions: the items found plus one banner row, or 0 when there
     * are none.
     */
    private int 					  numMedia = 0;

    private String mSpeakerId = "";
    private String	url = "";
    private String	email = "";
    private View  mCellView;

    /**
     * Besides choosing where the person is loaded from, this name keys likes and notes in the user
     * profile and selects the title and filter settings.
     */
    private String	mTableName = "speakers";
    private String activityTitle = "";

    protected DefinesListView definesListView = null;

    private BaseAdapter listViewAdapter = null;

    private DefinesHandoutView handoutView = null;
    private DefinesDescriptionView descriptionView = null;

    /**
     * Loads all list data before any view exists. If the extras cannot be read, the exception is
     * logged and the id stays empty with the table defaulting to speakers, so the lookup below
     * decides whether the screen opens. Returning false after finish() stops setup when the person
     * is not found.
     */
    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        sessionDataList = new ArrayList<TableData>();

        try
        {
            Bundle extras = getIntent().getExtras();
            mSpeakerId = extras.getString("tid");
            if (extras.getString("title") != null){
                activityTitle = extras.getString("title");
            }
            if (extras.getString("table") != null)
            {
                mTableName = extras.getString("table");
            }
            else
            {
                mTableName = "speakers";
            }
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "BeforeActivityCreated: " + e.getLocalizedMessage());
        }

        // The lookup writes into these pre-made MediaData objects; the returned count, not the
        // list size, tells how many entries are valid.
        for (int idx = 0; idx < MAX_NUM_SPEAKER_SESSIONS; idx++)
        {
            mediaDataList.add(new MediaData());
        }

        mediaTable = (MediaTable)App.data().getTable("media");
        agendaTable = (AgendaTable)App.data().getTable("agenda");
        speakerTable = (SpeakerTable)App.data().getTable(mTableName);
        if (!speakerTable.GetTableData(mSpeakerId, speakerData, true)){
            Toast.makeText(this,  "Invalid Speaker", Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }

        url   = speakerData.GetURL();
        email = speakerData.GetEmail();

        mCellView = getCellView(this, mTableName, mSpeakerId);

        descriptionView = new DefinesDescriptionView(mTableName, mSpeakerId, this);
        descriptionView.SetDescription(speakerData.GetDescription());

        if (mTableName.equals("speakers")){
            AgendaTable table = (AgendaTable)App.data().getTable("agenda");

            for (int idx = 0; idx < MAX_NUM_SPEAKER_SESSIONS; idx++)
            {
                sessionDataList.add(new AgendaData());
            }

            // Example: two matching sessions return 2, raised to 3 so position 3 is the banner and
            // positions 4 and 5 show sessionDataList entries 0 and 1.
            numSessions = table.GetItemFromId(0, MAX_NUM_SPEAKER_SESSIONS, "personid", speakerData.GetId(), sessionDataList);
            if (numSessions > 0){
                numSessions++; // add one for the header
            }
        }

        String media = speakerData.GetMedia();
        MediaTable table = (MediaTable)App.data().getTable("media");
        // The media ids attached to the person are resolved in their listed order into
        // mediaDataList, and the number found is returned.
        numMedia = table.GetListFromOrderedIds(media, mediaDataList, false);

        if (numMedia > 0){
            numMedia++; // add one for the header
        }

        // Fills sessionDataList again, passing date, start and sessnum as extra arguments; the
        // returned count is not kept, so numSessions still holds the count from the first lookup.
        agendaTable.GetItemFromId(0, MAX_NUM_SPEAKER_SESSIONS, "personid", speakerData.GetId(), sessionDataList, "date", "start", "sessnum");

        return true;
    }

    /**
     * Builds the summary row once from a fresh load of the record, so position 1 returns the same
     * view object on every bind.
     */
    protected View getCellView(Context context, final String tableName, final String tid) {
        SpeakerData tableData = new SpeakerData();
        SpeakerTable speakerTable = (SpeakerTable) App.data().getTable(tableName);
        speakerTable.GetTableData(tid, tableData);
        View view = SpeakerItemView.ViewHolder.createView(context, null, false);
        SpeakerItemView.ViewHolder speakerVh = (SpeakerItemView.ViewHolder) view.getTag();
        speakerVh.fill(context, tableName, tableData);

        return view;
    }

    @Override
    protected boolean BuildActivityAfterViewsCreated() {
        return true;
    }

    @Override
    protected boolean HasHandler() {
        return true;
    }

    /**
     * Wraps the list in a vertical layout with the title header above it. An intent title wins.
     * Without one, the speakers and members tables use their configured activity title, and any
     * other table ends with an empty header text.
     */
    @Override
    protected DefinesView SetHandler(DefinesView definesView ) {
        definesListView = (DefinesListView)definesView;
        definesListView.SetSeparator(false);
        ((DefinesListView)definesView).SetHandler((DefinesListView.DefinesListViewHandler)this);
        DefinesLinearView verLayout = new DefinesLinearView(false);
        verLayout.SetWidthWrap(false);

        mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
        if (activityTitle != null && activityTitle.equals("") && mTableName.equals("speakers")){
            activityTitle = App.data().defines().getActivityTitle("Speakers");
        }
        else if(activityTitle.equals("") && mTableName.equals("members")){
            activityTitle = App.data().defines().getActivityTitle("Members");
        }
        else {
            mDefinesTitleButtonHeaderView.SetTitle("");
        }
        mDefinesTitleButtonHeaderView.SetTitle(activityTitle);
        verLayout.AddDefinesView(mDefinesTitleButtonHeaderView);

        verLayout.AddDefinesView(definesListView);

        return verLayout;
    }

    /**
     * Position map: 0 handout buttons, 1 summary cell, 2 description, then numSessions positions
     * for sessions, then numMedia positions for media. Within each block, offset 0 is the banner
     * and offset n shows list entry n-1. Example with numSessions 3 and numMedia 2: positions 6
     * and 7 are the media banner and mediaDataList entry 0. Positions outside every range return
     * null.
     */
    @Override
    public View DefinesListViewItemView(View v, ViewGroup parent, int index) {

        View out = null;
        Context context = this.getBaseContext();

        if (index == 0){
            // A new handout view is built on each bind of position 0, so like and note states
            // reflect the user profile at that moment.
            handoutView = new DefinesHandoutView(this);

            String val = NoteGet(mSpeakerId);
            if (!App.data().defines().EP_HIDE_ALL_LIKE_HANDOUTS) {
                if (LikeExists(mSpeakerId)){
                    handoutView.AddLike(true, 1);
                }
                else {
                    handoutView.AddLike(true, 0);
                }
            }

            if (!App.data().defines().EP_HIDE_ALL_NOTE_HANDOUTS) {
                // Notes state is 0 only for an empty note string; a stored note, or a null value,
                // gives state 1.
                if (val !=null &&  val.equals("")){
                    handoutView.AddNotes(true, 0);
                }
                else {
                    handoutView.AddNotes(true, 1);
                }
            }

            // When the URL or email is missing, its button is added with false, or left out
            // entirely when EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE is set.
            if (url != null && !url.equals("")){
                handoutView.AddUrl(true, 0);
            }
            else if (!App.data().defines().EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE) {
                handoutView.AddUrl(false, 0);
            }

            if (email != null && !email.equals("")){
                handoutView.AddEmail(true);
            }
            else if (!App.data().defines().EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE) {
                handoutView.AddEmail(false);
            }

            if (showMessageHandout()) {

                UserProfile up = App.data().getUserProfile();
                boolean bNewMessages = UserProfileHelper.newMessagesFromUser(up, speakerData.GetUpId());
                handoutView.AddMessage(true, bNewMessages);
            }

            out = handoutView.BuildView(context);
        }
        else if (index == 1) {
            out = mCellView;
        }
        else if (index == 2) {
            out = descriptionView.BuildView(context);
        }
        else if (index >= 3 && index < (numSessions + 3))
        {
            int aIdx = index - 3;
            // Offset 0 is the sessions banner; later offsets are shifted down by one to index
            // sessionDataList past it.
            if (aIdx == 0)
            {
                final String sessionsTitle = EPUtility.CaptionOverride("EP_CAPTION_SESSIONS", EPLocal.getString(107));
                out = NorbeRaViewFactory.CreateIconBannerCellView(context, null, sessionsTitle);
            }
            else
            {
                AgendaData agendaData = (AgendaData)sessionDataList.get(aIdx - 1);
                out = SessionItemView.getView(this, v, null, agendaData, false, null);
            }
        }
        else if (index >= (numSessions + 3) &&
                index < (numSessions + 3 + numMedia) )
        {
            int aIdx = index - (numSessions + 3);
            if (aIdx == 0)
            {
                final String mediaTitle = App.data().defines().getActivityTitle("Media");
                out = NorbeRaViewFactory.CreateIconBannerCellView(context, null, mediaTitle);
            }
            else
            {
                // Like and note markers for media rows are read under the media table, not
                // mTableName.
                final String uid = mediaDataList.get(aIdx - 1).GetId();
                boolean bNote = App.data().getUserProfile().ItemExists("media", "note", uid);
                boolean bLike = App.data().getUserProfile().ItemExists("media", "like", uid);
                out = NorbeRaViewFactory.CreateMediaCell(
                        this,
                        (MediaData) mediaDataList.get(aIdx - 1),
                        true,
                        bLike,
                        bNote, this
                );
            }
        }

        return out;
    }

    @Override
    public void DefinesListViewOnItemClick(View v, int pos) {
        if (pos >= 3 && pos < (numSessions + 3)){
            int aIdx = pos - 3;
            if (aIdx != 0){
                NorbeRaLaunchFactory.LaunchDetailActivity(this, "agenda", ((AgendaData)sessionDataList.get(aIdx - 1)).GetId(), null);
            }
        }
        else if (pos >= (numSessions + 3) && pos < (numSessions + 3 + numMedia) ){
            int aIdx = pos - (numSessions + 3);
            if (aIdx != 0){
                // The person id is set as a launch hash code only around the media launch and
                // cleared right after it.
                NorbeRaLaunchFactory.SetLaunchHashCodes("CURRENTID", mSpeakerId);
                NorbeRaLaunchFactory.LaunchMediaItem(this, (MediaData)mediaDataList.get(aIdx -1));
                NorbeRaLaunchFactory.ClearLaunchHashCodes();
            }
        }
    }

    @Override
    public BaseAdapter GetListViewAdapter() {
        // Created on first call and reused afterwards; the long-click handler refreshes this same
        // instance through the field.
        if (listViewAdapter == null){
            listViewAdapter = new CustomViewAdapter(this);
        }
        return listViewAdapter;
    }

    @Override
    public int NumDefinesListViewItems() {
        // Three fixed rows plus both blocks; with no sessions and no media the list has exactly
        // three rows.
        int out = 3 + numSessions + numMedia;
        return out;
    }

    @Override
    public int onHandoutButtonClick(String name, int index, int itemIndex) {

        if (name.equals("notes")){
            NorbeRaLaunchFactory.LaunchNotesActivity(this, mTableName, "note", mSpeakerId);
        }
        else if (name.equals("url")){
            NorbeRaLaunchFactory.LaunchExternalWebActivity(this, url);
        }
        else if (name.equals("email")){
            // With rerouting on, mail goes to the configured global address, carrying the person's
            // full name as the second argument only when first and last names are both non-empty.
            if (App.data().getDefine("REROUTE_GLOBAL_EMAILS_ENABLED").equals("true"))
            {
                String first = speakerData.GetFirstName();
                String last  = speakerData.GetLastName();

                if (!first.equals("") && !last.equals(""))			{
                    //EMAIL LAUNCH
                    NorbeRaLaunchFactory.LaunchEmailActivity(this, App.data().getDefine("GLOBAL_EMAIL_ADDRESS"), first + " " + last, "");
                }
                else {
                    LogUtil.i(TAG, "Either the speaker first or the last name is not defined");
                    NorbeRaLaunchFactory.LaunchEmailActivity(this, App.data().getDefine("GLOBAL_EMAIL_ADDRESS"), "", "");
                }
            } else {
                //EMAIL LAUNCH
                NorbeRaLaunchFactory.LaunchEmailActivity(this, email, "", "");
            }
        }
        else if (name.equals("like"))	{
            return OnHandoutButtonClickLike(index);
        }
        else if (name.equals("message")) {
            return OnHandoutButtonClickMessage();
        }

        return 0;
    }

    /**
     * Returns the new like state: index 0 stores a like and returns 1, any other index removes it
     * and returns 0. The like or unlike operation is launched only when the profile change
     * succeeded. With user profiles enabled the login screen is launched first, yet the like
     * change still proceeds.
     */
    public int OnHandoutButtonClickLike(int index){
        int out = 0;

        if (App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true"))
        {
            NorbeRaLaunchFactory.LaunchUserProfileLogin(this);
        }

        if (index == 0){
            out = 1;
            if (LikeAdd(mSpeakerId))
            {
                NorbeRaLaunchFactory.LaunchLikeOperation(this, mSpeakerId);
            }
        }
        else {
            out = 0;
            if (LikeRemove(mSpeakerId))
            {
                NorbeRaLaunchFactory.LaunchUnLikeOperation(this, mSpeakerId);
            }
        }
        return out;
    }

    private int OnHandoutButtonClickMessage() {

        UserProfile up = App.data().getUserProfile();
        UserData userData  = new UserData();

        // Check for visible state
        if (up.GetUserDataFromId(up.GetMyId(), userData)){
            boolean bLoggedInVisible = !userData.GetState().equals("hide");
            if(!bLoggedInVisible)
            {
                Toast.makeText(this, "You are currently invisible. In order to message other users, toggle visible to ON in your profile settings.", Toast.LENGTH_LONG).show();
                return 0;
            }
        }

        // The login page opens when not logged in; messaging launches only if the profile reports
        // a login at the next check.
        if (!up.IsLoggedIn())
        {
            NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "error_logintoaccess");
        }

        if (up.IsLoggedIn())
        {
            // launch message activity
            String uid = this.speakerData.GetUpId();

            NorbeRaLaunchFactory.LaunchEPMessagingActivity(this, uid, mTableName, mSpeakerId);
        }

        return 0;
    }



    /**
     * Refreshes rows on return so likes, notes and schedule changes made elsewhere appear. With
     * filtering enabled for this table, the right header button shows the plain filter image while
     * both the speaker metaid1 and agenda metaid2 selectors are empty, and the active-filter image
     * otherwise.
     */
    @Override
    public void onResume() {
        super.onResume();
        GetListViewAdapter().notifyDataSetChanged();

        if ((mTableName.equals("speakers") && App.data().defines().EP_ENABLE_SPEAKERS_FILTERING)
                || (mTableName.equals("members") && App.data().defines().EP_ENABLE_MEMBERS_FILTERING))
        {
            if ((speakerTable.GetSelectorValue("metaid1").equals("")) && (agendaTable.GetSelectorValue("metaid2").equals("")))
            {
                if(mDefinesTitleButtonHeaderView != null) mDefinesTitleButtonHeaderView.SetImg("menuab_filter_b_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
            }
            else
            {
                if(mDefinesTitleButtonHeaderView != null) mDefinesTitleButtonHeaderView.SetImg("menuab_filteron_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
            }
        }
    }

    /**
     * Returns an empty string when no note is stored for the id.
     */
    public String NoteGet(String uid){
        String  out = "";
        UserProfileItem item = App.data().getUserProfile().GetItem(mTableName, "note", uid);
        if (item != null)
        {
            out = item.GetVal();
        }
        return out;
    }

    /**
     * Likes are keyed by mTableName, so a like on the members table is separate from one on
     * speakers.
     */
    public boolean LikeAdd(String uid){
        return App.data().getUserProfile().Add(mTableName, "like", uid, "0", "store", uid);
    }

    public boolean LikeRemove(String uid){
        return App.data().getUserProfile().Remove(mTableName, "like", uid);
    }

    public boolean LikeExists(String uid){
        return App.data().getUserProfile().ItemExists(mTableName, "like", uid);
    }

    @Override
    public void onDefinesImageViewUpdate(String dataId) {
        GetListViewAdapter().notifyDataSetChanged();
    }

    @Override
    public void onDefinesImageViewUpdateFailed(String idUnused) {
    }

    @Override
    protected String GetTable() {
		return mTableName;
	}

    @Override
    protected String GetUid() {
        return mSpeakerId;
    }

    /**
     * Long press toggles in place: a session row is added to or removed from the schedule, a media
     * row gains or loses a media like. Banner and fixed rows change nothing, but the adapter is
     * refreshed and true is returned in every case.
     */
    @Override
    public boolean DefinesListViewOnItemLongClick(View v, int pos) {
        final int index = pos;
        if (index >= 3 && index < (numSessions + 3)){
            int aIdx = index - 3;
            if (aIdx != 0){
                final AgendaData agendaData = (AgendaData)sessionDataList.get(aIdx - 1);
                if (SessionDetailActivity.ScheduleSessionExists(agendaData.GetId())){
                    SessionDetailActivity.ScheduleSessionRemove(agendaData.GetId());
                }
                else {
                    SessionDetailActivity.ScheduleSessionAdd(agendaData.GetId());
                }
            }
        }
        else if (index >= (numSessions + 3) && index < (numSessions + 3 + numMedia) ){
            int aIdx = index - (numSessions + 3);
            if (aIdx != 0){
                String uid = mediaDataList.get(aIdx - 1).GetId();
                if (App.data().getUserProfile().ItemExists("media", "like", uid)){
                    App.data().getUserProfile().Remove("media", "like", uid);
                }
                else {
                    App.data().getUserProfile().Add("media", "like", uid, "0", "store", uid);
                }
            }
        }

        listViewAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * True only when the person has a user-profile id other than the current user's, and that user
     * is either visible or not found in local profile data.
     */
    protected boolean showMessageHandout() {
        boolean result = false;
        UserProfile up = App.data().getUserProfile();
        String  upid = speakerData.GetUpId();

        // Does the speaker have an UpId?  Is this upId for the speaker not me?
        if (upid != null && !upid.equals("") && !upid.equals(up.GetMyId())) {

            // Is the other user visible?
            UserData otherUserData  = new UserData();
            if (up.GetUserDataFromId(upid, otherUserData)){

                boolean bOtherVisible = !otherUserData.GetState().equals("hide");
                if(bOtherVisible)
                {
                    result = true;
                }
            }
            else
            {
                // The other user's profile was not found locally; the message handout is still shown
                result = true;
            }
        }

        return result;
    }

    @Override
    public boolean Launch(String URN) {
        boolean bLaunchSuccess = NorbeRaLaunchFactory.LaunchURN(this, URN);
        return bLaunchSuccess;
    }

    @Override
    public void onContentLoadFinished(WebView View, String url) {

    }

}
