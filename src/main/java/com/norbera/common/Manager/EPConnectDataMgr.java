package com.norbera.common.Manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.norbera.common.App;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.UserProfile;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each instance registers itself for profile updates when it is constructed.
 */
public class EPConnectDataMgr extends EPDataManager implements UserProfile.UserProfileHandler
{
	private static final String TAG = "EPConnectDataMgr";
	private HashMap<String, ArrayList<String> > activeAlarms = new HashMap<String, ArrayList<String>>();

	public EPConnectDataMgr()
	{
		App.data().getUserProfile().Register(this);
	}

	@Override
	public void runOnce()
	{
		LogUtil.i(TAG, "Initiating EPConnect Sync..."); 

		//Sync the EPConnect DB with the server
		UserProfile up = App.data().getUserProfile();
		// Both the "normal" and "disc" sets are synced on every timer run.
		up.Sync("normal");
		up.Sync("disc");
	}
	/**
	 * agendaAlarm - Calling this method will set up an Android alarm to fire at the defined date/time and call EPConnectDataMgr::onReceive()
	 * @param title - String which is handed to the notification created by onReceive()
	 * @param date - yyyy-mm-dd format
	 * @param startTime - HH:MM format (24 hour)
	 */
	public void agendaAlarm(String id, String date, String startTime, String title, String desc)
	{
		// Throws NumberFormatException if the define is not an integer. Example: a 570-minute
		// start with 15 minutes before gives 555.
		int minutesUntilSession = Integer.valueOf(App.data().getDefine("EP_SCHEDULE_ITEM_ALERT_MINUTES_BEFORE"));
		int startMin = EPUtility.GetTimeInMinutesFromTime(startTime);
		// Set the alert to the defined minutes to be notified before the session starts
		startMin = startMin - minutesUntilSession;
		// Clamped so that an early-morning session alerts at midnight of the same date rather than
		// a negative time.
		if (startMin < 0)
		{
			startMin = 0;
		}

		// Convert minutes to time (TSI)
		String alarmStartTime = EPUtility.TsiTo24HourTime(startMin);

		// Check if this session alarm is in the future (alarm minutes before are taken into account)
		String alarmStartDateTime = date + " " + alarmStartTime;

		// Alarms whose alert time has already passed are not scheduled.
		if (EPUtility.InFuture(alarmStartDateTime))
		{
			String urn = "urn:norbera:all:agenda:id:" + id;

			// convert date/time to time in UTC milliseconds
			long utc = EPUtility.GetTimeMs(alarmStartDateTime);

			// A non-positive value is treated as a failed date/time conversion and skipped.
			if(utc > 0)
			{
				Bundle extras = new Bundle();
				extras.putString("title", title);
				extras.putString("desc", desc);
				extras.putString("urn", urn);
				extras.putString("id", id);
				// The agenda id becomes the alarm key. removeAlarm must be passed the same string
				// to cancel it.
				createAlarm(id, extras, utc);

				LogUtil.i(TAG, "CreateAlarm " + title + " " + startTime);
			}
		}
	}

	@Override
	public void onReceiveBroadcast(Context context, Bundle extras)
	{
		AgendaNotificationMgr agendaNotMgr = App.data().getBackgroundMgr().getAgendaNotificationMgr();
		agendaNotMgr.AgendaNotification(extras.getString("id"), extras.getString("title"), extras.getString("desc"), extras.getString("urn"));
	}

	@Override
	public void UserProfileUpdate(UserProfileItem item)
	{
		// A message is notified only if it is an incoming ("nfrom") store, not yet notified, from
		// someone else, from an unblocked user, and the sender has a non-blank name.
		if( item.GetTable().equals("message") && item.GetOper().equals("store") ) {
			UserProfile up = App.data().getUserProfile();
			boolean bAlreadyNotified = up.ItemExistsWithPerm("priv", "message", "notified", item.GetTid(), item.GetIdx());
			if( item.GetPerm().equals("nfrom") && !bAlreadyNotified ) {
				UserData userData = new UserData();
				if( up.GetUserDataFromId(item.GetTid(), userData) ) {
					if( !up.IsMyId(userData.GetId()) ) {
						if( !UserProfileHelper.isUserBlocked(up, userData.GetId())) {
							String name = userData.GetName();
							// Messages skipped here are not marked as notified, so they are
							// re-checked on later updates.
							if (!name.equals("") && !name.equals(" ")) {
								String msg = item.GetVal();
								String urn = "urn:norbera:all:messaging:id:";
								urn += userData.GetId();
								Bitmap bmp = getUserIcon(userData.GetImage());
								MessageNotificationMgr msgNotMgr = App.data().getBackgroundMgr().getMessageNotificationMgr();
								// The "notified" marker is written only after the notification, so
								// the same message never notifies twice.
								msgNotMgr.MessageNotification(name, msg, bmp, urn);
								// Make sure we don't notify more than once for this message
								up.AddWithPerm("priv", "message", "notified", item.GetTid(), item.GetIdx(), "store", "true");
							}
						}
					}
				}
			}
		} else if( item.GetTable().equals("agenda") && item.GetType().equals("schedule")) {

			//Get information about the deleted or added item
			AgendaTable pAgenda = (AgendaTable) App.data().getTable("agenda");
			AgendaData ad = new AgendaData();
			if (pAgenda != null) {
				// Both scheduling and removal happen only while the session row is still in the
				// agenda table.
				if(pAgenda.GetTableData(item.GetTid(), ad)) {

					if( item.GetOper().equals("store")) {
						if( pAgenda.GetTableData(item.GetTid(), ad))
						{
							incrementDebugCount(activeAlarms, ad.GetId(), ad.GetTitleLocation(), ad.GetDate() + " " + ad.GetStart());
							agendaAlarm(ad.GetId(), ad.GetDate(), ad.GetStart(), ad.GetTitleLocation(), ad.GetDesc());
						}
					} else if( item.GetOper().equals("remove")) {
						// This cancels by the tid, so it matches only if the tid equals the id
						// used when the alarm was created.
						removeAlarm(item.GetTid());
					}
				}
			}
		}
	}

	@Override
	public void UserProfileSyncSuccess()
	{
		LogUtil.i(TAG, "An EPConnectMgr background update completed");

	}

	@Override
	public void UserProfileSyncFailure(int errCode,	String errMsg)
	{
		LogUtil.e(TAG, "An EPConnectMgr background update failed");
	}

	/**
	 * Returns null unless the image is already cached as a file. An uncached known image starts a
	 * download so a later call can return it.
	 */
	public Bitmap getUserIcon(String img) {

		Bitmap bmp = null;
		DownloadLibrary imageLibrary;
		File file;

		imageLibrary = App.data().getDownloadLibraryManager().getImageLibrary();

		DownloadLibraryItem item = imageLibrary.GetItem(img);
		if (item != null) {
			if (item.GetLocal()) {
				file = new File(item.GetFilePath());
				if (file.exists() && !file.isDirectory()) {
					bmp = BitmapFactory.decodeFile(item.GetFilePath());
					return bmp;
				}
			}
			else {
				item.Download();
			}
		}
		return null;
	}

	// Records the title and date/time of an active alarm by id
	private void incrementDebugCount(HashMap<String, ArrayList<String> > hashMap, String id, String title, String dateTime)
	{
		ArrayList<String> arrayList = new ArrayList<String>();
		arrayList.add(title);
		arrayList.add(dateTime);
		hashMap.put(id, arrayList);
	}
}
