/*
 * Shows and posts the comments attached to one item, identified by mTable and mTid, using the
 * MessagingActivity list and message bar. getMessageCount loads the comment rows into mapDataList
 * and marks rows whose ts matches a stored spam record, and the display methods then read those
 * rows by index. Posting, removing and marking spam each write to the user profile first, then
 * call getMessageCount to reload the rows before the list is redrawn. Posting and removing finish
 * by syncing the "disc" data.
 */
package com.norbera.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;

import java.util.ArrayList;

public class EPCommentingActivity extends MessagingActivity {

    /**
     * Hold the names found by the most recent successful NameToDisplay call; FirstNameToDisplay
     * and LastNameToDisplay return these whatever index they get, so they match a row only when
     * NameToDisplay ran for that row just before.
     */
    protected String first = "";
    protected String last = "";

    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState)
    {
        super.BeforeActivityCreated(savedInstanceState);
        title = EPLocal.getString(325);
        return true;
    }

    @Override
    public String GetTitle()
    {
        return EPLocal.getString(325); // the title bar is built (super.BeforeActivityCreated) before title is set
    }

    @Override
    public int getMessageCount()
    {
        UserProfile up = App.data().getUserProfile();
        // Comments are read from the "agenda" table for mTid into mapDataList; the count returned
        // at the end is GetComments' result and is not changed by the spam pass below.
        int result = up.GetComments("agenda", mTid, mapDataList);
        ArrayList<String> spamTsList = new ArrayList<String>();
        // Spam records for this mTid yield their "idx" values, and each is compared with every
        // row's "ts"; a matching row gets "MARKED AS SPAM" and a newline put before its text, e.g.
        // val "hi" becomes "MARKED AS SPAM\nhi".
        if (up.FindItemsByTableTypeAndId("agenda", "spam", mTid, "idx", spamTsList) > 0)
        {
            for (int idx = 0; idx < spamTsList.size(); idx++)
            {
                for (int idx2 = 0; idx2 < mapDataList.size(); idx2++)
                {
                    if (spamTsList.get(idx).equals(mapDataList.get(idx2).get("ts")))
                    {
                        String msg = "MARKED AS SPAM\n";
                        msg += mapDataList.get(idx2).get("val");
                        mapDataList.get(idx2).put("val", msg);
                    }
                }
            }
        }
        return result;
    }

    public String MessageToDisplay(int index)
    {
        // The column name comes through valAdapterMap, so "msg" maps to whatever field holds the
        // text in each row.
        return mapDataList.get(index).get(valAdapterMap.get("msg"));
    }

    public boolean ShowActionSheet()
    {
        return true;
    }

    public void DefinesMessageBarKeyboardShow()
    {

    }

    public void OnMessageBarButtonClick(String buttonName, String messageText)
    {
        // Empty text posts nothing.
        if (messageText.length() > 0)
        {
            UserProfile up = App.data().getUserProfile();

            //check for user having a name or being hidden
            UserData userData = new UserData();
            // The name and visibility checks run only when the user's own record is found; without
            // one the comment is posted unchecked.
            if (up.GetUserDataFromId(up.GetMyId(), userData))
            {
                String myName = userData.GetName();
                String state = userData.GetState();
                String message = "";
                boolean bShowMessage = false;

                // A blank name is checked first, so the hidden-state message appears only for a
                // user who has a name.
                if (myName.trim().equals(""))
                {
                    message = EPLocal.getString(479);
                    message += " ";
                    message += EPLocal.getString(283);
                    bShowMessage = true;
                }
                else if (state.equals("hide"))
                {
                    message = EPLocal.getString(479);
                    message += " ";
                    message += EPLocal.getString(459);
                    bShowMessage = true;
                }

                if (bShowMessage)
                {
                    AlertDialog alertDialog;
                    alertDialog = new AlertDialog.Builder(this, App.data().GetDialogTheme()).create();
                    alertDialog.setTitle(EPLocal.getString(41));
                    alertDialog.setMessage(message);
                    // The button only closes the dialog.
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, EPLocal.getString(82),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    return;
                                }
                            });
                    alertDialog.show();
                    // Returning here leaves the comment unstored and the text still in the bar.
                    return;
                }
            }

            // One timestamp keys both the synced record and the local comment, and RemoveMessage
            // later passes that same ts to remove it.
            String ts = UserProfile.GetTime();
            up.AddWithPermForUser(mMyId, "disc", mTable, "comment", mTid, ts, "store", messageText);
            up.AddComment(mMyId, mTable, mTid, ts, messageText);

            // Rows are reloaded before UpdateList redraws, and the sync runs last.
            getMessageCount();
            UpdateList();
            up.Sync("disc");
        }
    }

    public void OnCellViewClick()
    {
        // Builds the fixed urn prefix followed by mTable, ":id:" and mTid, e.g. table "event" and
        // id "42" end in "event:id:42", and opens it with the item id passed as "userid".
        String urn = "urn:norbera:all:";

        urn += mTable;
        urn += ":id:";
        urn += mTid;

        Intent intent = NorbeRaLaunchFactory.CreateIntent(this, urn, null);
        intent.putExtra("url",urn);
        intent.putExtra("userid",mTid);
        startActivityForResult(intent, 0);
    }

    public String NameToDisplay(int index)
    {
        String s = "";
        UserData userData = new UserData();
        UserProfile up = App.data().getUserProfile();
        // Reads the row's "userid" key directly, not through valAdapterMap; an unknown user gives
        // an empty name and leaves first and last unchanged.
        if (up.GetUserDataFromId(mapDataList.get(index).get("userid"), userData))
        {
            first = userData.GetFirst();
            last = userData.GetLast();
            s = userData.GetFirst();
            s += " ";
            s += userData.GetLast();
        }
        return s;
    }

    public String PhotoToDisplay(int index)
    {
        UserData userData = new UserData();
        UserProfile up = App.data().getUserProfile();
        // Returns the author's image, or "" when no record for the author is found.
        if (up.GetUserDataFromId(mapDataList.get(index).get("userid"), userData))
        {
            return userData.GetImage();
        }

        return "";
    }

    public boolean PhotoPositionLeft(int index)
    {
        return true;
    }

    public boolean ItemIsMyMessage(int index)
    {
        String messageUserId = mapDataList.get(index).get(valAdapterMap.get("userid"));
        // A row counts as mine when its user id equals mMyId.
        return mMyId.equals(messageUserId);
    }

    public boolean CanMarkAsSpam()
    {
        return true;
    }

    public boolean CanDeleteMsg()
    {
        return true;
    }

    public void RemoveMessage(int index)
    {
        String userId = mapDataList.get(index).get(valAdapterMap.get("userid"));
        String ts = mapDataList.get(index).get(valAdapterMap.get("ts"));

        UserProfile up = App.data().getUserProfile();
        // A "remove" record carrying the comment's ts goes into "disc" before the local copy is
        // deleted; the rows then reload and the change syncs.
        up.AddWithPerm("disc", mTable, "comment", mTid, ts, "remove", "");
        up.RemoveComment(userId, mTable, mTid, ts);

        getMessageCount();
        UpdateList();
        up.Sync("disc");
    }

    public void MarkAsSpam(int index)
    {
        String userId = mapDataList.get(index).get(valAdapterMap.get("userid"));
        String ts = mapDataList.get(index).get(valAdapterMap.get("ts"));

        UserProfile up = App.data().getUserProfile();
        // Stores a spam record under "privt" carrying the comment's ts, with its author as the
        // value; no sync follows, and the adapter is only redrawn after getMessageCount reapplies
        // the spam prefix.
        up.AddWithPerm("privt", mTable, "spam", mTid, ts, "store", userId);

        getMessageCount();
        GetListViewAdapter().notifyDataSetChanged();
    }

    public String TimeStamp(Context context, int index)
    {
        String ts = mapDataList.get(index).get(valAdapterMap.get("ts"));
        UserProfile up = App.data().getUserProfile();

        //if my message is newer than last local and last local is less than an hour ago, show it as pending
        int tsLast = Integer.valueOf(up.GetLastLocalTs());
        if (Integer.valueOf(ts) > tsLast && tsLast > 0)
        {
            if (Math.abs(EPTime.GetTimeSec(EPTime.LOC_UTC) - tsLast) < 3600 && ItemIsMyMessage(index))
                ts = "-1";
        }

        return ts;
    }

    public boolean MessageBarSingleLine()
    {
        return false;
    }

    /**
     * The bar accepts up to 500 characters over several lines.
     */
    public int MessageMaxCharacters()
    {
        return 500;
    }

    public void UserProfileUpdate(UserProfileItem item)
    {
        // Only comment changes for this table and item reload the rows and scroll to the end;
        // every update is still passed to super.
        if (item.GetTable().equals(mTable) && item.GetType().equals("comment") && item.GetTid().equals(mTid))
        {
            getMessageCount();
            GetListViewAdapter().notifyDataSetChanged();
            mDefinesListView.ScrollToBottom();
        }
        super.UserProfileUpdate(item);
    }

    public String FirstNameToDisplay(int index)
    {
        return first;
    }

    public String LastNameToDisplay(int index)
    {
        return last;
    }

    public void onProfileImageClick(int index)
    {
        // Tapping my own photo opens my profile; another author's photo opens a messaging
        // conversation with them only when the EP_USERPROFILE_ENABLE_MESSAGING define is "true",
        // and otherwise does nothing.
        if (ItemIsMyMessage(index))
        {
            NorbeRaLaunchFactory.LaunchUserProfileActivity(this, App.data().getUserProfile().GetMyId(), "user");
        }
        else
        {
            if (App.data().getDefine("EP_USERPROFILE_ENABLE_MESSAGING").equals("true"))
            {
                String messageUserId = mapDataList.get(index).get(valAdapterMap.get("userid"));
                String urn = "urn:norbera:all:messaging:id:" + messageUserId;
                NorbeRaLaunchFactory.LaunchURN(this, urn);
            }
        }
    }

}
