/*
 * Runs a one-to-one conversation between the user (mMyId) and another user (mTheirId) on top of
 * MessagingActivity. Messages are held in parallel lists filled by GetMessages: index i of
 * valList, typeList and tsList describes one message, and a type of "to" marks one the user sent.
 * Sending writes one record for each side, syncs, reloads the lists and redraws. While the screen
 * is resumed, notifications for this conversation are suppressed; on pause they are restored and
 * the conversation is marked read.
 */
package com.norbera.common;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;

public class EPMessagingActivity extends MessagingActivity {

    /**
     * Set only when a message is sent; the other methods read the profile into a local.
     */
    private UserProfile up = null;

    @Override
    public void OnMessageBarButtonClick(String buttonName, String messageText)
    {
        if (messageText.length() > 0)
        {
            up = App.data().getUserProfile();

            //check for user having a name or being hidden
            UserData userData = new UserData();
            // If my own record is missing, the checks are skipped and the message is sent.
            if (up.GetUserDataFromId(up.GetMyId(),userData))
            {
                String myName = userData.GetName();
                // Also refreshes my first and last names used by FirstNameToDisplay and
                // LastNameToDisplay.
                myFirst = userData.GetFirst();
                myLast = userData.GetLast();
                String state = userData.GetState();
                String message = "";
                boolean bShowMessage = false;

                // A blank name takes precedence over the hidden-state check.
                if (myName.trim().equals(""))
                {
                    message = EPLocal.getString(283);
                    bShowMessage = true;
                }
                else if (state.equals("hide"))
                {
                    message = "Unable to post message. You cannot send messages when set to invisible, please update your user profile by going to settings.";
                    bShowMessage = true;
                }

                if (bShowMessage)
                {
                    AlertDialog alertDialog;
                    alertDialog = new AlertDialog.Builder(this, App.data().GetDialogTheme()).create();
                    alertDialog.setTitle(EPLocal.getString(41));
                    alertDialog.setMessage(message);
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, EPLocal.getString(82),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    return;
                                }
                            });
                    alertDialog.show();
                    // Returning keeps the text in the bar and sends nothing.
                    return;
                }
            }

            // A "from" record goes to the other user's "nfrom" data and a "to" record to my "oto"
            // data; each reads the current UTC second separately.
            up.AddWithPermForUser(mTheirId, "nfrom", "message", "from", mMyId, String.valueOf(EPTime.GetTimeSec(EPTime.LOC_UTC)), "store", messageText);
            up.AddWithPerm("oto", "message", "to", mTheirId, String.valueOf(EPTime.GetTimeSec(EPTime.LOC_UTC)), "store", messageText);
            // The three lists are emptied here so that GetMessages, run after the sync, refills
            // them.
            valList.clear();
            typeList.clear();
            tsList.clear();
            up.Sync("normal");
            up.GetMessages(mTheirId, valList, typeList, tsList, permList);

            // Clears the input, then redraws and scrolls to the newest message.
            mDefinesMessageBar.GetTextView().setText("");
            UpdateList();
            mDefinesListView.ScrollToBottom();
        }
    }

    @Override
    public int getMessageCount()
    {
        UserProfile up = App.data().getUserProfile();
        return up.GetMessages(mTheirId, valList, typeList, tsList, permList);
    }

    @Override
    public void onResume()
    {
        // Suppressed before super.onResume so notifications for this conversation are held back
        // while it is on screen.
        App.data().getBackgroundMgr().getMessageNotificationMgr().SuppressUrn("urn:norbera:all:messaging:id:"+mTheirId);
        super.onResume();
    }

    @Override
    public void onPause()
    {
        // Undoes the suppression, pauses the message bar and marks the conversation read before
        // super.onPause.
        App.data().getBackgroundMgr().getMessageNotificationMgr().UnSuppressUrn("urn:norbera:all:messaging:id:"+mTheirId);
        mDefinesMessageBar.onPause(this);

        UserProfile up = App.data().getUserProfile();
        up.MarkMessagesAsRead(mTheirId);
        super.onPause();
    }

    public String GetTitle()
    {
        return getTheirName();
    }

    @Override
    public String NameToDisplay(int index)
    {
        // My rows show my name; all other rows show the other user's name.
        return (ItemIsMyMessage(index)) ? mMyName : getTheirName();
    }

    @Override
    public String FirstNameToDisplay(int index)
    {
        return (ItemIsMyMessage(index)) ? myFirst : theirFirst;
    }

    @Override
    public String LastNameToDisplay(int index)
    {
        return (ItemIsMyMessage(index)) ? myLast : theirLast;
    }

    public String TimeStamp(Context context, int index)
    {
        String ts = tsList.get(index);
        UserProfile up = App.data().getUserProfile();

        //if my message is newer than last local and last local is less than an hour ago, show it as pending
        int tsLast = Integer.valueOf(up.GetLastLocalTs());
        // E.g. last local 1000, message 1200, now 2000: the gap is 1000 s, so a message of mine
        // returns "-1".
        if (Integer.valueOf(ts) > tsLast && tsLast > 0)
        {
            if (Math.abs(EPTime.GetTimeSec(EPTime.LOC_UTC) - tsLast) < 3600 && ItemIsMyMessage(index))
                ts = "-1";
        }

        return ts;
    }

    public String MessageToDisplay(int index)
    {
        return valList.get(index);
    }

    public String PhotoToDisplay(int index)
    {
        UserData userData = new UserData();
        UserProfile up = App.data().getUserProfile();
        if (ItemIsMyMessage(index))
        {
            if (up.GetUserDataFromId(mMyId, userData))
            {
                return userData.GetImage();
            }
        }
        else
        {
            if (up.GetUserDataFromId(mTheirId, userData))
            {
                return userData.GetImage();
            }
        }

        return "";
    }

    public boolean PhotoPositionLeft(int index)
    {
        // My messages place the photo on the left.
        return ItemIsMyMessage(index);
    }

    public boolean ItemIsMyMessage(int index)
    {
        return typeList.get(index).equals("to");
    }

    public void OnCellViewClick()
    {

    }

    public void UserProfileUpdate(UserProfileItem item)
    {
        // Reloads only for message updates that concern either participant; super always runs.
        if (item.GetTable().equals("message") && (item.GetUser().equals(mMyId) || item.GetUser().equals(mTheirId)))
        {
            UserProfile up = App.data().getUserProfile();
            up.GetMessages(mTheirId, valList, typeList, tsList, permList);
            GetListViewAdapter().notifyDataSetChanged();
            mDefinesListView.ScrollToBottom();
        }
        super.UserProfileUpdate(item);
    }
}
