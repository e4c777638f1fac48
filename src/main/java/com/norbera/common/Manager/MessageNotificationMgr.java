/*
 * Posts chat messages as a single inbox-style notification under fixed click and delete ids,
 * titled "New message" or "<count> new messages". MarkAsViewed does nothing.
 */
package com.norbera.common.Manager;

import android.graphics.Bitmap;

public class MessageNotificationMgr extends EPNotificationManager {

    private final String SINGLE_ITEM_TITLE = "New message";
    private final String MULTI_ITEM_TITLE = "new messages";
    private final String MESSAGE_ICON = "ic_notification_chat";

    public void MessageNotification(String itemTitle, String itemText, Bitmap sentBitmap, String urn) {
        String contentTitle=SINGLE_ITEM_TITLE;
        // mNotificationCount does not yet include this item, so the second message reads "2 new
        // messages". The urn switches to the new-message filter once titles or sources differ.
        if (mNotificationCount>1) {
            contentTitle = mNotificationCount + " " + MULTI_ITEM_TITLE;
            if (!itemTitle.equals(lastItemTitle) || !bSingleSource)//if multiple sources, link to filter
                urn = "urn:norbera:all:network:filter:newmsg";

        }
        InboxStyleNotification(MESSAGE_CLICK_UNIQUE_ID, MESSAGE_DELETE_UNIQUE_ID, MESSAGE_ICON, contentTitle, "", "", itemTitle, itemText, sentBitmap, urn);
    }

    @Override
    public void MarkAsViewed(String messageId) {
    }
}
