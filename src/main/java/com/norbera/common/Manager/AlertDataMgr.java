package com.norbera.common.Manager;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.norbera.common.App;
import com.norbera.common.Data.AlertData;
import com.norbera.common.Table.AlertTable;
import com.norbera.common.UserProfile;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Utils.EPBoundary;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.XmlData.AlertDbData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Turns each alert in the alert table into a timer alarm, a GPS alarm or an immediate
 * notification, and handles the broadcasts those alarms send back. It observes AlertDbData and
 * reacts to table updates in update().
 */
public class AlertDataMgr extends EPDataManager implements Observer
{
	private static final String TAG = "AlertDataMgr";
	
	private static final String ALERT_ICON = "ic_notification_warning";
	private static final String LOCATION_ICON = "ic_notification_place";

	private AlertDbData mAlertDbData;
	private final String TIMER_TYPE_LOCATION = "timer:location";
	private String ALERT_URL = "";

	public static final String INTENT_ALERT_UPDATE = "com.norbera.AlertDataMgr.ALERT_UPDATE";

	/**
	 * These maps are static, so all instances share them. They are only written and read for the
	 * printCurrentAlarms debug text; the alarms themselves do not depend on them.
	 */
	private static HashMap<String, ArrayList<String>> activeGpsAlarms = new HashMap<String, ArrayList<String>>();
	private static HashMap<String, ArrayList<String>> activeTimeAlarms = new HashMap<String, ArrayList<String>>();
	private static HashMap<String, ArrayList<String>> viewedNotifications = new HashMap<String, ArrayList<String>>();

	
	
	public AlertDataMgr()
	{
		super();

		// Creating AlertDbData here also registers this class as its observer, so update() is
		// wired up before runOnce requests data.
		getAlertDbData();
		getAlertUrl();
	}

	public AlertDbData getAlertDbData()
	{
		if(mAlertDbData == null)
		{
			mAlertDbData = new AlertDbData();
			mAlertDbData.addObserver(this);
		}
		return mAlertDbData;
	}

	public String getAlertUrl()
	{
		// should already be set from the constructor
		if(ALERT_URL == null || ALERT_URL.equals(""))
		{
			// Built once and cached: domain plus the ALERT_URL define, with "alert.xml" replaced
			// by "alert.zip".
			ALERT_URL = App.data().defines().getDomain();
			ALERT_URL = ALERT_URL  + App.data().getDefine("ALERT_URL");
			ALERT_URL = ALERT_URL.replace("alert.xml", "alert.zip");
		}
		return ALERT_URL;
	}

	/**
	 * Ids already in the user profile are skipped. If start is in the future, an alarm is
	 * scheduled at start that comes back as a "timer" broadcast. If only stop is in the future, it
	 * notifies now. If both have passed, nothing happens.
	 */
	protected void timedAlert(String id, String icon, String start, String stop, String msgTitle, String msgContent, String imageURL, String urn)
	{
		UserProfile up = App.data().getUserProfile();
		if(UserProfileHelper.hasBeenNotified(up, id))
		{
			// We already created this notification
		}
		else
		{
            boolean bStartsInFuture = EPUtility.InFuture(start);
            boolean bStopsInFuture = EPUtility.InFuture(stop);

			if(bStartsInFuture)
			{
				Bundle data = new Bundle();
				// These bundle keys must match the keys onReceiveBroadcast reads back.
				data.putString("type", "timer");
				data.putString("icon", icon);
				data.putString("id", id);
				data.putString("start", start);
				data.putString("stop", stop);
				data.putString("title", msgTitle);
				data.putString("desc", msgContent);
				data.putString("img", imageURL);
				data.putString("urn", urn);
				long startTimeMillis = EPUtility.GetTimeMs(start);
				createAlarm(id, data, startTimeMillis);
				incrementDebugCount(activeTimeAlarms, id, msgTitle, urn, start, null);
			}
			else if(bStopsInFuture)
			{
				AlertNotificationMgr alertNotMgr = App.data().getBackgroundMgr().getAlertNotificationMgr();
				alertNotMgr.AlertNotification(id, ALERT_ICON, msgTitle, msgContent);
			}
		}
	}

	/** \brief Creates an alert for GPS Boundries
     *
     * \param (String id) - The id of the alert
     * \param (String icon) - the name of the icon used to display in the notification bar
     * \param (String location) - URN for the location
     * \param (String start) - time to start checking for the location
     * \param (String stop) - time to stop checking for a location
     * \param (String msgTitle) - Title of the alert
     * \param (String msgContent) - content of the alert
     * \param (String imageURL) - image URL passed along with the alarm data
     * \param (String urn) - URN of the source (i.e. meeting, speaker, exhibitor, etc)
 */

	// Logic:
	//    For each alarm, did the user previously receive a notification?  If yes, do nothing.
	//       If no, does this alarm start in the future?
	//       - yes: set up a timer alarm that will call this method again at the start time
	//       - no: notify now if the user just entered the region, otherwise set up a GPS alarm
	protected void locationAlarm(String id, String icon, String location, String start, String stop, String msgTitle, String msgContent, String imageURL, String urn)
	{
		// Only locations with the gps urn prefix do anything. Locations with the uuid prefix and
		// any other prefix are ignored.
		UserProfile up = App.data().getUserProfile();

		if (UserProfileHelper.hasBeenNotified(up, id))
		{
			// We already created this notification
		}
		else
		{
			boolean bStartsInFuture = EPUtility.InFuture(start);
			boolean bStopsInFuture = EPUtility.InFuture(stop);

			Bundle data = new Bundle();
			data.putString("id", id);
			data.putString("icon", icon);
			data.putString("location", location);
			data.putString("start", start);
			data.putString("stop", stop);
			data.putString("title", msgTitle);
			data.putString("desc", msgContent);
			data.putString("img", imageURL);
			data.putString("urn", urn );

			long startTimeMillis;
			
			if (location.startsWith("urn:norbera:all:location:gps:"))
			{
				data.putString("type", "gps");
				EPBoundary gpsBoundry = new EPBoundary(location, id);
				if(gpsBoundry.getRadius() == 0)
				{
					// couldn't find info about this location yet  -- try once more
					gpsBoundry = new EPBoundary(location, id);
				}

				if(bStartsInFuture)
				{
					startTimeMillis = EPUtility.GetTimeMs(start);
					if(startTimeMillis == 0)
					{
						// start time is invalid -- no alarm is created
					}
					else
					{
						// The alarm comes back as "timer:location", and onReceiveBroadcast routes
						// that into this method again, so the region check runs at start time.
						data.putString("type", "timer:location");
						createAlarm(id, data, startTimeMillis);
						incrementDebugCount(activeTimeAlarms, id, msgTitle, urn, start, location);
					}
				}
				else if(bStopsInFuture && !gpsBoundry.getInside() && gpsBoundry.inRegion())
				{
					// Fire notification immediately and add this to the list of notifications that have been seen
					AlertNotificationMgr alertNotMgr = App.data().getBackgroundMgr().getAlertNotificationMgr();
					// This branch is reached only while stop is still ahead, the boundary's inside
					// flag is false and inRegion is true.
					alertNotMgr.AlertNotification(id, ALERT_ICON, msgTitle, msgContent);
					incrementViewedNotCount(id, msgTitle, urn, start, location, true, false );
				}
				else if(bStopsInFuture)
				{
					data.putString("type", "gps");
					data.putBoolean("inside", gpsBoundry.getInside());

					// Calculate the amount of time before the "start" of the alarm.
					long duration;
					// Milliseconds from the current LOC_CONF time to start. For example, start
					// 10:00 and now 10:30 gives -1800000.
					duration = EPUtility.GetTimeMs(start) - EPTime.GetTimeMs(EPTime.LOC_CONF);
					// The "inside" value stored here is compared with the "entering" extra when
					// the GPS broadcast arrives.
					createGpsAlarm(id, data, gpsBoundry.getLatitude(), gpsBoundry.getLongitude(), gpsBoundry.getRadius(), duration);
					incrementDebugCount(activeGpsAlarms, id, msgTitle, urn, "", location);

				}
			}
			else if (location.startsWith("urn:norbera:all:location:uuid:"))
			{
				// TODO: Handle UUID locations
			}
			
		}
	}


	@Override
	public void runOnce()
	{
		AlertDbData mAlertDbData = getAlertDbData();
		// The response is handled asynchronously in update() through the observer.
		mAlertDbData.Request(getAlertUrl());
	}

	@Override
	protected void onReceiveBroadcast(Context context, Bundle broadcastData)
	{
		// check the data and send a notification
		if(broadcastData == null || broadcastData.getString("type") == null)
		{
			LogUtil.d(TAG, "Received empty broadcast.");
		}
		else
		{

			// Dispatch on the "type" key set when the alarm was created: "timer:location"
			// re-enters locationAlarm, "timer" notifies, "gps" checks entry or exit.
			if(broadcastData.getString("type").equals("timer:location"))
			{
				locationAlarm(broadcastData.getString("id"), broadcastData.getString("icon"), broadcastData.getString("location"),
						broadcastData.getString("start"), broadcastData.getString("stop"),
						broadcastData.getString("title"), broadcastData.getString("desc"),
						broadcastData.getString("img"), broadcastData.getString("urn"));
			}
			else
			{
				AlertNotificationMgr alertNotMgr = App.data().getBackgroundMgr().getAlertNotificationMgr();
				if(broadcastData.getString("type").equals("timer"))
				{
					alertNotMgr.AlertNotification(broadcastData.getString("id"), broadcastData.getString("icon"), broadcastData.getString("title"), broadcastData.getString("desc"));
					// Only drops the debug entry. Whether the id counts as notified depends on the
					// user profile.
					activeTimeAlarms.remove(broadcastData.getString("id"));
				}
				else if(broadcastData.getString("type").equals("gps"))
				{
                    LogUtil.d(TAG, "GPS Notification Boundary Broadcast Received");
					String id = broadcastData.getString("id");
					String title = broadcastData.getString("title");
					String urn = broadcastData.getString("urn");
					String stop = broadcastData.getString("start");
					String loc = broadcastData.getString("location");
					boolean inside = broadcastData.getBoolean("inside");
					// If the broadcast has no "entering" key, no notification is sent.
					boolean enteringExists = broadcastData.containsKey("entering");
					boolean entering = broadcastData.getBoolean("entering", false);
                    boolean locIsGps;

					// Get a reference to LocationManager
					LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
					// Get the last known location from each provider
					Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					long gpsTime = 0;
					long netTime = 0;
					Location currLocation = null;

					float accuracy = 0;
					if( gpsLocation != null )
					{
						gpsTime = gpsLocation.getTime();
					}
					if( networkLocation != null )
					{
						netTime = networkLocation.getTime();
					}

					// The newer fix wins. Ties and a missing GPS fix fall to the network provider.
					// If both are null the broadcast is ignored and the id stays in
					// activeGpsAlarms.
					if(gpsTime > netTime)
					{
						//Use the GPS location
						currLocation = gpsLocation;
                        locIsGps = true;
					}
					else
					{
						// Use the Network location
						currLocation = networkLocation;
                        locIsGps = false;
					}

					if(currLocation != null)
					{
						// Age of the fix in seconds, used only for the log below.
						long locAge = (System.currentTimeMillis() - currLocation.getTime()) / 1000;
						if(currLocation.hasAccuracy())
							accuracy = currLocation.getAccuracy();

						LogUtil.d(TAG, "Id =               " + id);
						LogUtil.d(TAG, "Title =            " + title);
						LogUtil.d(TAG, "Urn =              " + urn);
						LogUtil.d(TAG, "Start =            " + stop);
						LogUtil.d(TAG, "Location =         " + loc);
						LogUtil.d(TAG, "Inside =           " + inside);
						LogUtil.d(TAG, "Entering Exists =  " + enteringExists);
						LogUtil.d(TAG, "Entering =         " + entering);
						LogUtil.d(TAG, "Current Lat/Long = " + currLocation.getLatitude() + ", " + currLocation.getLongitude());
						LogUtil.d(TAG, "Location is GPS =  " + locIsGps);
						LogUtil.d(TAG, "Accuracy =         " + accuracy + " m");
						LogUtil.d(TAG, "Age =              " + locAge+ " s");

						// Notify only when the entering flag matches the current inside state
						if( enteringExists && ((entering && inside) || (!entering && !inside)))
						{
							//    Fire notification
							alertNotMgr.AlertNotification(broadcastData.getString("id"), broadcastData.getString("icon"),
									broadcastData.getString("title"), broadcastData.getString("desc"));
							//   add this to the list of notifications that have been seen
							incrementViewedNotCount(id, title, urn, stop, loc, false, entering);
						}
						// Removed whenever a fix was available, even if no notification fired.
						activeGpsAlarms.remove(broadcastData.getString("id"));
					}
				}
				else if(broadcastData.getString("type").equals("uuid"))
				{
					// TODO:--finish this
				}
			}
		}
	}

	/**
	 * Runs when AlertDbData changes. It loads "alert" items from the current LOC_CONF time onward
	 * and skips ids already notified or lacking start or stop. GPS location icons become location
	 * alarms. Other location urns are ignored. Non-location icons go through ShouldDisplayAlert
	 * and then timedAlert.
	 */
	@Override
	public void update(Observable observable, Object data)
	{
		if(observable instanceof AlertDbData)
		{

		  UserProfile up = App.data().getUserProfile();

			ArrayList<String> idList = new ArrayList<String>();
			AlertTable alertTable = getAlertDbData().GetAlertTable();
			
			if(alertTable != null)
			{
				// The date string uses FORMAT_YYYY_MM_DD_HH_MM_SS in conference-local time and is
				// the lower bound for the table search.
				String today = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD_HH_MM_SS);
				if(alertTable.SearchTimeAndTypeFuture(today, "alert", idList))
				{
					// We found some future alerts:  set up or display
					for(int i=0 ; i < idList.size(); i++)
					{

                        if(UserProfileHelper.hasBeenNotified(up, idList.get(i)))
                        {
                            // This alert has already been viewed
                        }
                        else
                        {
                            AlertData data1 = new AlertData();
                            if(alertTable.GetTableData(idList.get(i), data1))
                            {
                                String start = data1.GetStart();
                                String stop = data1.GetStop();

                                if (start.equals("") || stop.equals(""))
                                {
                                    // need a start and stop time before we can display the notification
                                    LogUtil.d(TAG, "Alert " + i + " missing start/stop time");
                                }
                                else
                                if ( data1.GetType().equals("alert") )
                                {
                                    // For location alerts the icon field holds the location urn.
                                    // It is passed as the location, and LOCATION_ICON is shown
                                    // instead.
                                    if (data1.GetIcon().startsWith("urn:norbera:all:location:"))
                                    {
                                        //This means we have a location icon
                                        if (data1.GetIcon().startsWith("urn:norbera:all:location:gps:"))
                                        {
                                            LogUtil.d(TAG, "Setting up location alert");
                                            locationAlarm(data1.GetId(), LOCATION_ICON, data1.GetIcon(), data1.GetStart(), data1.GetStop(), data1.GetName(), data1.GetDesc(), data1.GetImg(), data1.GetURL());
                                        }
                                        // This is a warning icon -- treat it as a timer
                                    } else if (mAlertDbData.ShouldDisplayAlert(data1))
                                    {
                                        timedAlert(data1.GetId(), ALERT_ICON, data1.GetStart(), data1.GetStop(), data1.GetName(), data1.GetDesc(), data1.GetImg(), data1.GetURL());
                                    }
                                }
                            }
                        }
					}
				}

				// Listeners get INTENT_ALERT_UPDATE whenever the table exists, even if no future
				// alerts were found.
				if(currContext != null)
				{
					Intent intent = new Intent();
					intent.setAction(INTENT_ALERT_UPDATE);
					currContext.sendBroadcast(intent);
				}
			}
			
		}
		else
		{
			LogUtil.i("AlertDataMgr", "Unexpected observable type: " + observable.getClass());
		}

	}

	/**
	 * Replaces any earlier entry for the same id. The list always has six items in this order:
	 * title, urn, start, location, immediate, entering ("True"/"False"). notificationCounter reads
	 * them by these indexes.
	 */
	private void incrementViewedNotCount(String uuid, String title, String urn, String start, String location, boolean immediate, boolean entering)
	{
		ArrayList<String> data = new ArrayList<String>();
		data.add(title);
		data.add(urn);
		data.add(start);
		data.add(location);
		if(immediate)
			data.add("True");
		else
			data.add("False");

		if(entering)
			data.add("True");
		else
			data.add("False");

		viewedNotifications.put(uuid, data);
	}

	/**
	 * Stores title and urn, then time and location only if they are non-empty, so the list has 2
	 * to 4 items. GPS alarms pass "" as time, so their location lands at index 2.
	 */
	private void incrementDebugCount(HashMap<String, ArrayList<String>> notMap, String uuid, String title, String urn, String time, String location)
	{
		ArrayList<String> data = new ArrayList<String>();
		data.add(title);
		data.add(urn);
		if(time != null && !time.equals(""))
			data.add(time);
		if(location != null && !location.equals(""))
			data.add(location);

		notMap.put(uuid, data);
	}

	/**
	 * Builds HTML debug text: the alarm maps, the viewed notifications, then the ids recorded in
	 * the user profile.
	 */
	public String printCurrentAlarms()
	{
		String line = "<br>";
		if(activeGpsAlarms != null)
		{
			//Pull in each GPS notification map
			line += alarmCounter(activeGpsAlarms, "active GPS");
		}
		if(activeTimeAlarms != null)
		{
			//Pull in each time notification map
			line += alarmCounter(activeTimeAlarms, "active time");
		}
		if(viewedNotifications != null)
		{
			//Pull in the viewed notifications
			line += notificationCounter("viewed GPS");
		}

		// List the ids the user has already been notified about
		line += "<br>" + viewedAlarmIds();
		return line + "<br>";
	}

	public String alarmCounter(HashMap<String, ArrayList<String>> map, String type)
	{
		LocationManager locationManager = (LocationManager) App.getAppContext().getSystemService(Context.LOCATION_SERVICE);

		Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		long gpsTime = 0;
		long netTime = 0;
		Location currLocation = null;

		if( gpsLocation != null )
		{
			gpsTime = gpsLocation.getTime();
		}
		if( networkLocation != null )
		{
			netTime = networkLocation.getTime();
		}

        // Same provider choice as in onReceiveBroadcast: the newer fix wins and a tie goes to the
        // network fix.
        if (netTime < gpsTime) { currLocation = gpsLocation; }
        else { currLocation = networkLocation; }

		String line = "";
		if (currLocation != null)
        {
            double longitude = currLocation.getLongitude();
            double latitude  = currLocation.getLatitude();
            float accuracy = currLocation.getAccuracy();

            line  = "GPS Location: " + latitude  + ", " + longitude + "<br>";
            line += "GPS Accuracy (&sigma;): " + accuracy + " m<br><br>";
        }
        else
        {
            // Location your are at - unknown at this time (between provider updates)
            line  = "GPS Location: unknown <br>";
            line += "GPS Accuracy (&sigma;): N/A <br><br>";
        }

		// A null or empty map returns early after the location header, with no entry list.
		if(map == null || map.size() == 0)
		{
			line += "There are no " + type + " alarms.<br>";
			return line;
		}
		else if(map.size() == 1)
		{
			line += "There is one " + type + " alarm:<br>";
		}
		else
		{
			line += "There are " + map.size() + " " + type + " alarms:<br>";
		}

		for ( Map.Entry<String, ArrayList<String>> entry : map.entrySet() )
		{
			line += "&nbsp;&nbsp; id:   " + entry.getKey() + "<br>";
			line += "&nbsp;&nbsp; name: " + entry.getValue().get(0) + "<br>";
			line += "&nbsp;&nbsp; urn:  " + entry.getValue().get(1) + "<br>";
			if(entry.getValue() != null && !entry.getValue().equals(""))
				line += "&nbsp;&nbsp; time: " + entry.getValue().get(2) + "<br>";
			//Check to see if a location exists
			if(entry.getValue().size() > 3)
				line += "&nbsp;&nbsp; loc: " + entry.getValue().get(3) + "<br>";
			line += "<br>";
		}

		return line;
	}

	public String notificationCounter(String type)
	{
		String line = "";
		if(viewedNotifications == null || viewedNotifications.size() == 0)
		{
			line += "There are no " + type + " notifications.<br>";
			return line;
		}
		else if(viewedNotifications.size() == 1)
		{
			line += "There is one " + type + " notifications:<br>";
		}
		else
		{
			line += "There are " + viewedNotifications.size() + " " + type + " notifications:<br>";
		}
		for ( Map.Entry<String, ArrayList<String>> entry : viewedNotifications.entrySet() )
		{
			//Iterate through hashmap
			line += "&nbsp;&nbsp; id:        " + entry.getKey() + "<br>";
			line += "&nbsp;&nbsp; title:     " + entry.getValue().get(0) + "<br>";
			line += "&nbsp;&nbsp; urn:       " + entry.getValue().get(1) + "<br>";
			line += "&nbsp;&nbsp; start:     " + entry.getValue().get(2) + "<br>";
			line += "&nbsp;&nbsp; loc:       " + entry.getValue().get(3) + "<br>";
			line += "&nbsp;&nbsp; immediate: " + entry.getValue().get(4) + "<br>";
			line += "&nbsp;&nbsp; entering:  " + entry.getValue().get(5) + "<br>";
			line += "<br>";
		}

		return line;
	}

	/**
	 * Lists the ids held in the user profile, which all managers check before notifying.
	 */
	private String viewedAlarmIds()
	{
		String line = "Viewed ids: <br>";
		UserProfile profile = App.data().getUserProfile();
		line += UserProfileHelper.notifiedList(profile);
		return line;
	}


}
