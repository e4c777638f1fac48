/*
 * Shows the current conference's users as an alphabetically indexed list, under a title header, an
 * action bar, a search bar and a filter popover. UpdateList pulls the user table from the user
 * profile, rebuilds the alphabet indexer, fills userList with user IDs ordered by name and redraws
 * the list; each row is then built from the record for its ID. onResume registers for profile
 * updates, reloads the list and re-applies filters, and onPause unregisters. Tapping a row or a
 * search result opens the messaging screen for another user, or the profile screen when the ID is
 * the current user's.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;

import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesActionBarView;
import com.norbera.common.Defines.DefinesEPPopoverView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesRelativeView;
import com.norbera.common.Defines.DefinesSearchBarView;
import com.norbera.common.Defines.DefinesSeparatorView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Table.UserTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;
import com.norbera.common.View.AttendeeItemView;
import com.norbera.common.View.EPListItemHandler;

import java.util.ArrayList;

// //////////////////////////////////////////////////////////////////////
public class NetworkActivity extends NorbeRaDefinesActivity implements
        DefinesListView.DefinesIndexedListViewHandler, DefinesSearchBarView.DefinesSearchBarViewHandler, PopoverView.PopoverViewHandler, DefinesActionBarView.DefinesActionBarViewHandler, UserProfile.UserProfileHandler, EPListItemHandler {
    // //////////////////////////////////////////////////////////////////
    private final static String TAG = "NetworkActivity";
    /**
     * Filled from the intent extras; when empty it falls back to the layout title for "Network"
     * and then to the literal "Network".
     */
    private String title = "";
    private String hint = "";

    /**
     * Replaced on every UpdateList call; row building, search selection and onDestroy all use it,
     * so UpdateList must have run first, which BeforeActivityCreated ensures.
     */
    private UserTable userTable = null;
    /**
     * Table name passed to the filter popover, to profile item lookups for notes and likes, to the
     * profile screen and to the search overlay.
     */
    protected String table = "user";
    /**
     * Set by onActivityResult; onActivityResult runs before onResume, so filter presses made in
     * onResume can tell that the user has just returned from the messaging screen.
     */
    private boolean bReturningFromMessageView = false;
    private DefinesEPPopoverView popover = null;
    private DefinesActionBarView actionBar = null;
    private DefinesSearchBarView searchBar = null;

    protected DefinesListView definesListView = null;
    private CustomIndexedViewAdapter listViewAdapter = null;
    /**
     * Filled in place by the user table, so row positions, click positions and the item count all
     * index this one list.
     */
    protected ArrayList<String> userList = new ArrayList<>();
    /**
     * Rebuilt on each UpdateList; the three section callbacks just delegate to it.
     */
    private AlphabetIndexer alphaIndexer;
    /**
     * Request code for the messaging screen, checked in onActivityResult to set
     * bReturningFromMessageView.
     */
    private static final int RESULT_EPMESSAGE_ACTIVITY = 20;

    private static ArrayList<Integer> indexArray = new ArrayList<Integer>();

    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        // If the intent carries no extras, the exception is logged and the empty-title fallbacks
        // below still run.
        try {
            Bundle extras = getIntent().getExtras();
            title = extras.getString("title");
            mUrn = extras.getString("urn");

            if (title == null)
                title = "";

            if (mUrn == null)
                mUrn = "";
        }
        catch (Exception ex) {
            LogUtil.e(TAG, "BeforeActivityCreated: " + ex.getLocalizedMessage());
        }

        // Example: with no "title" extra and an empty layout title, both checks fire and the
        // header reads "Network".
        if (title.equals(""))
            title = App.getManifest().getLayoutXml().getLayoutTitle("Network");

        if (title.equals(""))
            title = "Network";

        // Localized search hint; SetHandler may still replace it with the network caption
        // override.
        hint = EPLocal.getString(282);

        // Runs before any views exist, so popover is null here and the user table's own-ID setting
        // is cleared.
        UpdateList();
        indexArray.add(0);

        return true;
    }

    //////////////////////////////////////////////////////////////////////////
    @Override
    protected boolean HasHandler() { return true; }

    public UserTable GetUserTable() {
        // Fetched from the user profile on each call rather than cached, so each UpdateList gets
        // the profile's current table.
        UserTable userTable = App.data().getUserProfile().GetTable();
        return userTable;
    }

    //////////////////////////////////////////////////////////////////////////
    @Override
    protected DefinesView SetHandler(DefinesView view)
    {
        // Builds a vertical stack of header, action bar, search bar, separator and list, wraps it
        // in a relative view, then overlays the filter popover on that view.
        DefinesRelativeView relLayout = null;
        DefinesLinearView verLayout = null;

        Context context = getBaseContext();
        int bgColor = Color.parseColor(App.data().defines().EP_BACKGROUND_COLOR);

        relLayout = new DefinesRelativeView();
        verLayout = new DefinesLinearView(false);//vertical

        // The header must exist before the popover, because the popover is placed using the
        // header's height.
        mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
        mDefinesTitleButtonHeaderView.SetTitle(title);

        verLayout.AddDefinesView(mDefinesTitleButtonHeaderView);

        actionBar = new DefinesActionBarView(this);
        verLayout.AddDefinesView(actionBar);

        searchBar = new DefinesSearchBarView(this, false);
        hint = EPUtility.CaptionOverride("EP_CAPTION_QK_NETWORK", hint);
        searchBar.SetHint(hint);
        searchBar.SetFocus(false);
        verLayout.AddDefinesView(searchBar);

        verLayout.AddDefinesView(new DefinesSeparatorView());

        definesListView = new DefinesListView();
        definesListView.SetBackgroundColor(bgColor);
        definesListView.SetHandler(this);
        definesListView.SetSeparator(false);
        definesListView.SetScrollFast(true);
        verLayout.AddDefinesView(definesListView);

        relLayout.AddDefinesView(verLayout, context);

        // The name, label and icon lists run in parallel by index; FillFilters receives all of
        // them, plus an empty state list, before the popover is built from their final sizes.
        ArrayList<String> nameList = new ArrayList<String>();
        nameList.add("msg");
        nameList.add("newmsg");
        nameList.add("myprofile");
        ArrayList<String> labelList = new ArrayList<String>();
        labelList.add(EPLocal.getString(292));
        labelList.add(EPLocal.getString(293));
        labelList.add(EPLocal.getString(294));
        ArrayList<String> iconList = new ArrayList<String>();
        iconList.add("menu_messages");
        iconList.add("menu_messages");
        iconList.add("menu_profile");
        ArrayList<Boolean> stateList = new ArrayList<>();

        EPPopoverView.FillFilters(table, nameList, labelList, iconList, stateList);

        popover = new DefinesEPPopoverView(this, nameList, labelList, iconList, stateList, 2, nameList.size(), mDefinesTitleButtonHeaderView.GetHeight(), table, true, this);
        relLayout.AddDefinesView(popover, context);

        // Needs popover to be assigned already, because the header button's active state comes
        // from the popover's filter state.
        SetFilterButton();

        return relLayout;
    }

    @Override
    protected boolean BuildActivityAfterViewsCreated() { return true; }

    //////////////////////////////////////////////////////////////////////
    @Override
    public void onResume() {

        super.onResume();
        // Runs the user profile login flow through the launch factory before the list is
        // refreshed.
        NorbeRaLaunchFactory.LaunchUserProfileLogin(this);
        // We are looking at buddies, so we'll register for User Profile Updates.
        App.data().getUserProfile().Register(this);

        UpdateList();

        // Set to 1 when the URN selects "msg" and 2 when it selects "newmsg"; 0 means the URN
        // picked neither.
        int nUrnFilter = 0;
        String[] arrFilter = new String[3];
        // Re-presses each active primary filter so the list reflects it after returning;
        // "myprofile" is skipped because pressing it opens the profile screen instead of
        // filtering.
        if (popover != null && popover.GetPopover().GetActivePrimaryFilter(arrFilter)) {
            for (int i = 0; i < arrFilter.length; i++) {
                if (arrFilter[i] != null && !arrFilter[i].equals("myprofile"))
                    PopoverButtonPress(arrFilter[i], true);
            }
        }

        if (mUrn != null) {
            ArrayList<String> values = new ArrayList<String>();
            // Example: a URN that parses to the single network filter value "msg" selects that
            // filter and sets nUrnFilter to 1; any other count of values is ignored.
            if (EPUtility.ParseURN(mUrn, "network", "filter", values) && values.size() == 1) {
                if(values.get(0).equals("msg")) {
                    PopoverButtonPress("msg", true);
                    nUrnFilter = 1;
                }
                else if(values.get(0).equals("newmsg")) {
                    PopoverButtonPress("newmsg", true);
                    nUrnFilter = 2;
                }
            }
        }

        // Because this runs after the re-press loop, the message filters it restored are switched
        // off again unless the URN asked for one of them.
        if(nUrnFilter == 0) {
            PopoverButtonPress("msg", false);
            PopoverButtonPress("newmsg", false);
        }

        if (actionBar != null) {
            actionBar.UpdateActionBar();
        }

        GetListViewAdapter().notifyDataSetChanged();
    }

    @Override
    public void CallDidYouKnow(Context ctx, int resid) {
        // Intentionally does nothing on this screen
    }

    //////////////////////////////////////////////////////////////////////////
    @Override
    public int NumDefinesListViewItems() {
        return userList.size();
    }

    @Override
    public View DefinesListViewItemView(View convertView, ViewGroup parent, int position) {

        // A new AttendeeItemView is built on every call and convertView is not reused; the record
        // is loaded by the user ID at this position.
        UserProfile up = App.data().getUserProfile();
        LogUtil.i(TAG, "GetTableData: " + position);

        Bundle attributes = new Bundle();
        UserData userRecord = new UserData();
        userTable.GetTableDataMainOnly(App.data().getCurrentConfid(), userList.get(position), userRecord);

        ////-------------------------------------------
        // DETERMINE IF NOTES/LIKES/NEW MESSAGES/MESSAGES EXIST
        // TO PASS INTO AttendeeItemView's helper utility.
        boolean bNote = false;

        // A note counts only when its stored value is non-empty; a missing item leaves bNote
        // false.
        UserProfileItem noteItem = up.GetItem( table, "note", userRecord.GetId() );
        if (noteItem != null) {
            bNote = ! noteItem.GetVal().equals("");
        }

        boolean bLike = up.ItemExists( table, "like", userRecord.GetId());

        boolean bBlocked = UserProfileHelper.isUserBlocked(up, userRecord.GetId());

        boolean bMessage = false;
        boolean bNewMessage = false;

        // Message flags are never set for the user's own row; the new-message check comes first,
        // so a user with both kinds shows only the new-message flag.
        if ( !(up.IsMyId(userRecord.GetId())) && up.ItemExists("message", "from", userRecord.GetId())) {
            if ( up.ItemExistsWithPerm("nfrom", "message", "from", userRecord.GetId()) ) {
                bNewMessage = true;
            } else if (up.ItemExistsWithPerm("ofrom", "message", "from", userRecord.GetId()) ) {
                bMessage = true;
            }
        }
        //-------------------------------------------

        attributes.putString("firstname", userRecord.GetFirst());
        attributes.putString("lastname", userRecord.GetLast());
        attributes.putString("image", userRecord.GetImage());
        attributes.putBoolean("like", bLike);
        attributes.putBoolean("note", bNote);
        attributes.putBoolean("newmsg", bNewMessage);
        attributes.putBoolean("msg", bMessage);
        attributes.putBoolean("blocked", bBlocked);


        AttendeeItemView itemView = new AttendeeItemView(this, this, false, false, true, true, true);
        itemView.fill(this, attributes);

        return itemView;
    }

    @Override
    public boolean DefinesListViewOnItemLongClick(View listView, int position) {
        // Long presses are consumed without any action.
        return true;
    }

    @Override
    public void onListItemImageUpdate(String id) {
        // Redraws every row so the image that has just loaded is shown.
        GetListViewAdapter().notifyDataSetChanged();
    }

    @Override
    public void onListItemImageUpdateFailed(String id) {
    }

    @Override
    public void onListItemImageClick() {
    }

    @Override
    public void onListItemClick(Activity activity, String link) {
    }

    @Override
    public void DefinesListViewOnItemClick(View listView, int position) {
        // Same dispatch as SearchOverlayItemSelected; the messaging screen is started with the
        // request code so its return is noticed in onActivityResult.
        String myId = App.data().getUserProfile().GetMyId();
        if(userList.get(position).equals(myId))
            NorbeRaLaunchFactory.LaunchUserProfileActivity(this, myId, table);
        else
            NorbeRaLaunchFactory.LaunchEPMessagingActivity(this, userList.get(position), RESULT_EPMESSAGE_ACTIVITY);
    }

    @Override
    public BaseAdapter GetListViewAdapter() {
        // Created lazily and then reused, so UpdateList can notify it even before the list view
        // exists.
        if (listViewAdapter == null) {
            listViewAdapter = new CustomIndexedViewAdapter(this);
        }

        return listViewAdapter;
    }

    @Override
    public int onSearchBarButtonClick(String id, String txt) {
        return 0;
    }

    @Override
    public int onSearchBarButtonKeyInput(String txt) {
        return 0;
    }

    @Override
    public void onSearchBarSelect(String txt) {
        userTable.clearWhereIn();
        NorbeRaLaunchFactory.launchSearchOverlay(this, table, hint, false, true);
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by tag: "HomeButton" goes to the base class, "results:filter" opens
        // the filter popover and shows a one-time tip.
        if(v.getTag() != null && v.getTag().equals("HomeButton"))
            super.onClick(v);
        else if ("results:filter".equals(v.getTag())) {
            popover.GetPopover().Show();
            SettingsHelper.didYouKnow(this, "FilterClick", EPLocal
                    .getString(295));
        }
    }

    // //////////////////////////////////////////////////////////////////
    private void SetFilterButton() {
        if (popover != null) {
            // The right header button gets localized text and is drawn active whenever a popover
            // filter is on.
            mDefinesTitleButtonHeaderView.SetButtonTxt("results:filter", EPLocal.getString(321), DefinesTitleButtonHeaderView.BUTTON_RIGHT_1, popover.GetPopover().FilterActive());
        }
    }

    @Override
    public boolean PopoverButtonPress(String type, boolean select) {
        // "myprofile" opens the user's own profile instead of filtering; every other type is
        // passed to the popover, and without a popover the press fails.
        boolean result = true;
            if (type.equals("myprofile")) {
                    UserProfile up = App.data().getUserProfile();
                    String myId = up.GetMyId();
                    boolean hasName = true;
                    UserData userRecord = new UserData();
                    String msg = "";
                    // The name check runs only when the user's record can be found; a blank or
                    // whitespace-only name shows an alert and returns false without opening the
                    // profile.
                    if (up.GetUserDataFromId(myId, userRecord)) {
                        String myName = userRecord.GetName();
                        if (myName.trim().equals("")) {
                            msg = EPLocal.getString(283);
                            hasName = false;
                        }
                        if (!hasName) {
                            final AlertDialog dialog = new AlertDialog.Builder(this, App.data().GetDialogTheme()).create();
                            dialog.setTitle(EPLocal.getString(41));
                            dialog.setMessage(msg);
                            dialog.setButton(DialogInterface.BUTTON_POSITIVE, EPLocal.getString(82), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            dialog.show();
                            return false;
                        }
                    }
                    String uid = myId;
                    // With no own ID, the login web page opens only when the user is logged out;
                    // otherwise nothing happens.
                    if (uid != null && !uid.equals("")) {
                        NorbeRaLaunchFactory.LaunchUserProfileActivity(this, uid, table);
                    } else if (!up.IsLoggedIn()) {
                        NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html",
                                "error_logintoaccess");
                    }
            }
            else if (popover != null) {
                // Auto-unfilter of new messages is enabled only for this single press, and only
                // after a return from messaging; it is always reset right after.
                if (bReturningFromMessageView)
                    popover.GetPopover().setNewMsgAutoUnfilter(true);
                result = popover.GetPopover().ButtonPress(this, type, select);
                popover.GetPopover().setNewMsgAutoUnfilter(false);
                // Only primary filters change which users are listed, so only they reload the
                // list; other filters just refresh the action bar text.
                if (popover.IsPrimaryFilter(type))
                    UpdateList();
                actionBar.UpdateActionBar();
            }
            else {
                result = false;
            }
        return result;
    }

    // //////////////////////////////////////////////////////////////////////
    public void SearchOverlayItemSelected(String uid) {

        String myId = App.data().getUserProfile().GetMyId();
        if (uid.equals(myId))
            NorbeRaLaunchFactory.LaunchUserProfileActivity(this, uid, table);
        else
            NorbeRaLaunchFactory.LaunchEPMessagingActivity(this, uid, RESULT_EPMESSAGE_ACTIVITY);
    }

    @Override
    public int DefinesIndexedListViewPositionForSection(int section) {
        // Section lookups use the indexer from the latest UpdateList, so they match the current
        // contents of userList.
        return alphaIndexer.getPositionForSection(section);
    }

    @Override
    public int DefinesIndexedListViewSectionForPosition(int position) {
        return alphaIndexer.getSectionForPosition(position);
    }

    @Override
    public Object[] DefinesIndexedListViewSections() {
        return alphaIndexer.getSections();
    }

    //////////////////////////////////////////////////////////////////////
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the user table's where-in setting, as is also done before the search overlay
        // opens.
        userTable.clearWhereIn();
    }

    //////////////////////////////////////////////////////////////////////
    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the Register call in onResume, so profile updates reach this screen only
        // while it is in the foreground.
        App.data().getUserProfile().UnRegister(this);
    }

    @Override
    public void UserProfileUpdate(UserProfileItem item) {
        // Message changes only alter row flags, so a redraw is enough; user changes can alter
        // membership, so the list is reloaded; profile photo changes redraw.
        if (item.GetTable().equals("message")) {
            GetListViewAdapter().notifyDataSetChanged();
        } else if (item.GetTable().equals("user")) {
            UpdateList();
        } else if (item.GetType().equals("profile")
                && item.GetTid().equals("photo")) {
            GetListViewAdapter().notifyDataSetChanged();
        }
    }

    public void UpdateList() {
        userTable = GetUserTable();
        alphaIndexer = userTable.GetAlphabetIndexer(App.data().getCurrentConfid());

        // The first call is always overridden below: the own ID stays set only while a popover
        // filter is active, and is otherwise cleared to "".
        userTable.SetMyId(App.data().getUserProfile().GetMyId());
        if (popover != null && popover.GetPopover().FilterActive())
            userTable.SetMyId(App.data().getUserProfile().GetMyId());
        else
            userTable.SetMyId("");

        // Refills userList with IDs ordered by "name"; the indexer was built just above from the
        // same table for the same conference.
        userTable.getUserIdList(App.data().getCurrentConfid(), "name", this.userList);
        this.GetListViewAdapter().notifyDataSetChanged();
    }

    @Override
    public void UserProfileSyncSuccess() {
        GetListViewAdapter().notifyDataSetChanged();
    }

    @Override
    public void UserProfileSyncFailure(int code, String msg) {
    }

    @Override
    public void onActionBarClick() {
        // Logged-out users are sent to the login page; for logged-in users with a filter on, the
        // button clears all filters, reloads the list and resyncs the popover and header button.
        if (!App.data().getUserProfile().IsLoggedIn()) {
            NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html",
                    "error_logintoaccess");
        } else if (popover != null && popover.GetPopover().FilterActive()) {
            popover.ClearAllFilters();
            UpdateList();
            popover.GetPopover().UpdateFilterState();
            SetFilterButton();
        }
        actionBar.UpdateActionBar();
    }

    @Override
    public boolean isActionBarHidden() {
        // Shown only once the action bar exists and the user is either logged out or has a filter
        // active.
        boolean isHidden = true;
        if (actionBar != null) {
            if (!App.data().getUserProfile().IsLoggedIn()
                    || (popover != null
                    && popover.GetPopover().FilterActive())) {
                isHidden = false;
            }
        }
        return isHidden;
    }

    @Override
    public int getActionBarHeight() {
        // Fixed height returned to the action bar view.
        return 50;
    }

    @Override
    public String getActionBarIcon() {
        // The icon matches the click action: a delete mark that clears filters when logged in, a
        // login button otherwise.
        return App.data().getUserProfile().IsLoggedIn() ? "delete_x_b_xml" : "button_login_xml";
    }

    @Override
    public String getActionBarTitleText() {
        // A localized label followed by ": " when logged in; empty when logged out.
        String title = "";
        if (App.data().getUserProfile().IsLoggedIn())
            title = EPLocal.getString(257) + ": ";
        return title;
    }

    @Override
    public String getActionBarText() {
        // Stays empty unless the user is logged in and a filter is active; in that case the
        // popover supplies the current filter text.
        String filterString = "";
        if (App.data().getUserProfile().IsLoggedIn()) {
            if (popover != null) {
                if (popover.GetPopover().FilterActive()) {
                    filterString = popover.GetCurrentFilterString(filterString);
                }
            }
        }
        return filterString;
    }

    @Override
    public String getActionBarCenterText() {
        // The center text shows a localized message only while the user is logged out.
        return App.data().getUserProfile().IsLoggedIn() ? "" : EPLocal.getString(136);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code resets the flag, so it marks only a return from the messaging
        // screen that was started from this one.
        if (requestCode == RESULT_EPMESSAGE_ACTIVITY)
            bReturningFromMessageView = true;
        else
            bReturningFromMessageView = false;
        super.onActivityResult(requestCode, resultCode, data);
    }
}//end of class
