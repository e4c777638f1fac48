/*
 * Builds and posts Android status-bar notifications for subclasses in basic, inbox, big-picture
 * and progress styles. Every builder method starts from buildBasicNotification and ends in the
 * private notify. notify blocks posting while login or authentication is required, and it drops
 * suppressed URNs. It then attaches click and delete PendingIntents, posts under id.hashCode() and
 * calls the subclass's MarkAsViewed. Inbox items build up in three parallel lists, with a counter
 * and a single-source flag, across calls until ClearInboxNotifications resets them. That reset
 * runs on the delete broadcast or after a click broadcast launches an activity.
 */
package com.norbera.common.Manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.norbera.common.App;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

public abstract class EPNotificationManager extends EPManager {
    @SuppressWarnings("unused")
    private static final String TAG = "EPNotificationManager";
    /**
     * Each id's hashCode serves as both the notification id and the PendingIntent request code, so
     * reposting with the same id replaces the shown notification instead of adding another.
     */
    protected final String AGENDA_CLICK_UNIQUE_ID = "id:agenda_click";
    protected final String AGENDA_DELETE_UNIQUE_ID = "id:agenda_delete";
    protected final String MESSAGE_CLICK_UNIQUE_ID = "id:message_click";
    protected final String MESSAGE_DELETE_UNIQUE_ID = "id_message_delete";
    protected final String MANIFEST_CLICK_UNIQUE_ID = "id:manifest_click";
    protected final String MANIFEST_DELETE_UNIQUE_ID = "id:manifest_delete";

    /**
     * Starts at 1 and rises after each inbox post. buildBasicNotification shows a number only from
     * 2: the first item shows none, and the second shows 2.
     */
    protected int mNotificationCount = 1;
    /**
     * When true, notify marks items viewed without posting anything.
     */
    private boolean bSuppress = false;
    /**
     * The three lists are index-aligned: entry i of each belongs to the same inbox item.
     */
    protected ArrayList<String> itemTitleList = new ArrayList<String>();
    protected ArrayList<String> itemTextList = new ArrayList<String>();
    protected ArrayList<String> itemIdList = new ArrayList<>();
    //Notifications for any urn in this list are not shown
    private ArrayList<String> suppressUrnList = new ArrayList<String>();
    protected String lastItemTitle;
    /**
     * Stays true until an item arrives whose title differs from the previous one after the first
     * item. Only ClearInboxNotifications sets it back to true.
     */
    protected boolean bSingleSource=true;

    public abstract void MarkAsViewed(String id);

    @Override
    public void run(){}

    protected void BasicNotification(String id,String idDelete, String iconDrawable, String title, String content, String urn) {
        // A count of 0 means no number badge is set.
        NotificationCompat.Builder notification = buildBasicNotification(iconDrawable, title, content,0);
        notify(id, idDelete, notification, false, urn);
    }

    protected void InboxStyleNotification(String id,
                                          String idDelete,
                                          String iconDrawable,
                                          String title,
                                          String content,
                                          String itemId,
                                          String itemTitle,
                                          String itemText,
                                          Bitmap sentBitmap,
                                          String urn) {
        itemTitleList.add(itemTitle);
        itemTextList.add(itemText);
        itemIdList.add(itemId);

        int notMsgCount=itemTitleList.size();
        // Clearing the flag needs at least two items, because lastItemTitle survives
        // ClearInboxNotifications. For titles "A" then "B", the second call has notMsgCount 2, so
        // bSingleSource becomes false.
        if (lastItemTitle!=null && itemTitle!=null && !itemTitle.equals(lastItemTitle)) {
            if (notMsgCount != 1)//if not at beginning
                bSingleSource = false;
        }
        lastItemTitle=itemTitle;
        NotificationCompat.Builder notification = buildBasicNotification(iconDrawable, title, content,mNotificationCount);
        if (bSingleSource) {
            // With a single source, the sender's bitmap is padded to a square and scaled to become
            // the large icon.
            notification.setLargeIcon(AdjustBitmap(sentBitmap));
            String notificationTitle = App.data().getDefine("EP_APP_NAME");
            notification.setContentTitle(notificationTitle);
        }

        // A single item is shown as plain text, several as an inbox style list
        if (notMsgCount == 1) {
            // A lone item shows only its title, with the HTML markup stripped.
            notification.setContentText(Html.fromHtml(itemTitleList.get(0).toString()).toString());
        } else {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            for (int i = 0; i < notMsgCount; i++) {
                // In single-source mode, lines from index 2 on show only the text. Indexes 0 and
                // 1, and every line in mixed mode, show the title followed by the text. The title
                // is wrapped in a black font on API 21 and above, and in white below that.
                if (bSingleSource && i > 1)
                    inboxStyle.addLine(Html.fromHtml(itemTextList.get(i).toString()));
                else if (Build.VERSION.SDK_INT >= 21) {
                    inboxStyle.addLine(Html.fromHtml("<font color='#000000'>" + Html.fromHtml(itemTitleList.get(i)).toString() + "</font> " + Html.fromHtml(itemTextList.get(i)).toString()));
                } else
                    inboxStyle.addLine(Html.fromHtml("<font color='#FFFFFF'>" + Html.fromHtml(itemTitleList.get(i)).toString() + "</font> " + Html.fromHtml(itemTextList.get(i)).toString()));
            }
            notification.setStyle(inboxStyle);
        }
        notify(id, idDelete, notification, false, urn);

        // Incremented after posting, so the next call's badge already counts the item it adds.
        mNotificationCount++;
    }

    @SuppressWarnings("unused")
    protected void BigPictureStyleNotification(String id, String idDelete, String iconDrawable, String title, String content, Bitmap bitmap, String urn) {
        NotificationCompat.BigPictureStyle inboxStyle = new NotificationCompat.BigPictureStyle();
        NotificationCompat.Builder notification = buildBasicNotification(iconDrawable, title, content,0);
        // Without a bitmap this is a plain basic notification with no style and no large icon.
        if (bitmap != null) {
            notification.setStyle(inboxStyle);
            notification.setLargeIcon(AdjustBitmap(bitmap));
        }
        notify(id, idDelete, notification, false, urn);
    }

    protected void updateProgressStyleNotification(String id, String iconDrawable, int progress, String title, String content) {
        // The progress notification gets no urn and no delete id, so it has no click or delete
        // intent. bSilent true skips the default sound, vibration and lights.
        NotificationCompat.Builder notification = buildBasicNotification(iconDrawable, title, content,0);
        notification = updateProgressBuilder(notification, progress, title, content);
        notification.setOngoing(true);
        notification.setSound(null);
        notification.setVibrate(null);
        notify(id, null, notification, true, null);
    }

    protected void completeProgressStyleNotification(String id, String iconDrawable, String title, String content, String urn) {
        NotificationCompat.Builder notification = buildBasicNotification(iconDrawable, title, content,0);
        // Max and progress of 0 with indeterminate false remove the progress bar.
        notification.setProgress(0, 0, false);
        notification.setOngoing(true);
        notify(id, null, notification, false, urn);
    }

    private NotificationCompat.Builder updateProgressBuilder(NotificationCompat.Builder currBuilder, int progress, String title, String content) {
        // A value outside 0..100 leaves the freshly built notification with no bar. Title and
        // content override only when they are non-empty.
        if (progress >= 0 && progress <= 100) {
            currBuilder.setProgress(100, progress, false);
        }
        if (title != null && !title.equals("")) {
            currBuilder.setContentTitle(title);
        }
        if (content != null && !content.equals("")) {
            currBuilder.setContentText(Html.fromHtml(content).toString());
        }
        return currBuilder;
    }

    private NotificationCompat.Builder buildBasicNotification(String iconDrawable,
                                                             String title,
                                                             String content,
                                                              int count) {
        // The content title is always the EP_APP_NAME define. The title argument becomes the
        // content text.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(App.getAppContext());
        int icon = FilesUtil.getDrawableResource(iconDrawable);
        notification.setSmallIcon(icon);
        String notificationTitle = App.data().getDefine("EP_APP_NAME");
        notification.setContentTitle(notificationTitle);
        // Below 2 the HTML is flattened to a plain string. From 2 the Spanned text is kept and the
        // number badge is set.
        if (count<2)
            notification.setContentText(Html.fromHtml(title).toString());
        else
            notification.setContentText(Html.fromHtml(title)).setNumber(count);

        return notification;
    }

    private void notify(String id, String idDelete,
                        NotificationCompat.Builder builder,
                        boolean bSilent, String urn) {
        // Returns before MarkAsViewed, so the item stays unviewed while login or authentication is
        // pending.
        if (App.data().defines().userMustLogin() || App.data().defines().userMustAuthenticate()) {
            LogUtil.i(TAG, "Notifications cannot be created until user is logged in/authenticated");
            return;
        }

        // A suppressed item is still marked viewed, just never shown. A null urn matches only if
        // null was added to the list.
        if(bSuppress || suppressUrnList.contains(urn)) {
            MarkAsViewed(id);
            return;
        }

        if (urn != null && !urn.equals("")) {
            LogUtil.i(TAG, "Creating Notification: urn: " + urn);
            Intent clickIntent;
            // The manifest-update urn becomes an intent action. Any other urn opens the package's
            // NorbeRaMain activity, carrying the urn and id as extras.
            if (urn.equals(App.data().MANIFEST_UPDATE)) {
                clickIntent = new Intent(App.data().MANIFEST_UPDATE);
            } else {
                String activityName = App.data().getPackageName();
                clickIntent = new Intent();
                clickIntent.setClassName(activityName, activityName + ".NorbeRaMain");
                clickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                clickIntent.putExtra("event", "NotificationPressed");
                clickIntent.putExtra("urn", urn);
                clickIntent.putExtra("alertId", id);
            }
            // FLAG_UPDATE_CURRENT with the id hash as request code means a repost for the same id
            // refreshes the extras of the existing PendingIntent.
            PendingIntent clickIntentPending = PendingIntent.getActivity(App.getAppContext(), id.hashCode(), clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(clickIntentPending);
        }

        //create delete intent
        if (idDelete != null && !idDelete.equals("")) {
            // Broadcasts to the concrete subclass with the ClearNotifications action, which
            // onReceiveBroadcast treats as a request to reset the inbox lists.
            Intent deleteIntent = new Intent(App.getAppContext(), getClass());
            Bundle extras = new Bundle();
            extras.putString("action", "ClearNotifications");
            deleteIntent.putExtras(extras);
            PendingIntent deleteIntentPending = PendingIntent.getBroadcast(App.getAppContext(), idDelete.hashCode(), deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setDeleteIntent(deleteIntentPending);
        }

        // Default sound, vibration and lights for attention
        if (!bSilent)
            builder.setDefaults(Notification.DEFAULT_ALL);

        // The notification disappears once tapped.
        builder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id.hashCode(), builder.build());
        MarkAsViewed(id);
    }

    public void deleteNotification(Context context, String id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same id.hashCode() that notify posted with, so it cancels the notification for
        // that id.
        notificationManager.cancel(id.hashCode());
    }

    public void SuppressUrn(String urn) {
        // Duplicates are kept and remove drops one occurrence per call, so two SuppressUrn calls
        // need two UnSuppressUrn calls.
        suppressUrnList.add(urn);
    }
    public void UnSuppressUrn(String urn) {
        suppressUrnList.remove(urn);
    }

    /**
     * Leaves lastItemTitle untouched; the notMsgCount check in InboxStyleNotification keeps that
     * from mattering for the first new item.
     */
    public void ClearInboxNotifications() {
        itemTitleList.clear();
        itemTextList.clear();
        itemIdList.clear();
        mNotificationCount=1;
        bSingleSource=true;
    }

    /**
     * Returns null for null input. A non-square bitmap is centred on a transparent square whose
     * side is the longer edge, then the result is scaled to 72dp. For 100x60 the side is 100 and
     * the destination is (0,20,100,80).
     */
    private Bitmap AdjustBitmap(Bitmap input){
        Bitmap squaredBitmap = null;
        if(input != null) {
            if (input.getHeight() != input.getWidth()) {
                final int w = Math.max(input.getHeight(), input.getWidth());
                Bitmap outputBitmap = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(outputBitmap);
                canvas.drawColor(0x00000000);
                Rect source = new Rect(0, 0, input.getWidth(), input.getHeight());
                Rect destination;
                if (input.getWidth() < input.getHeight()) {
                    destination = new Rect((w - input.getWidth()) / 2, 0, (input.getWidth() + w) / 2, w);

                } else {
                    destination = new Rect(0, (w - input.getHeight()) / 2, w, (input.getHeight() + w) / 2);
                }
                Paint paint = null;
                canvas.drawBitmap(input, source, destination, paint);
                input = outputBitmap;
            }

            final int dp72 = EPUtility.DP(72);
            squaredBitmap = Bitmap.createScaledBitmap(input, dp72, dp72, false);
        }

        return squaredBitmap;
    }

    @Override
    protected void onReceiveBroadcast(Context context, Bundle extras){
        // A non-empty urn takes precedence over the action extra. The inbox is cleared only if the
        // factory returned an intent that was launched.
        String urn = extras.getString("urn");
        String action = extras.getString("action");

        if (urn != null && !urn.equals("")) {
            Intent eventIntent = NorbeRaLaunchFactory.CreateIntent(context, urn, null);
            if (eventIntent != null) {
                eventIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                eventIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                eventIntent.putExtra("resultCode", 11);
                context.startActivity(eventIntent);
                ClearInboxNotifications();
            }
        } else if (action != null && action.equals("ClearNotifications")) {
            ClearInboxNotifications();
        }
    }
}
