/*
 * Base BroadcastReceiver for background managers. It schedules wakeups through AlarmManager and
 * LocationManager using PendingIntents aimed back at the concrete subclass, then dispatches each
 * delivery in onReceive. Extras whose "action" is "action:run" invoke run(), and any other extras
 * go to onReceiveBroadcast. Request codes come from id.hashCode(), so the same id string addresses
 * the same PendingIntent when an alarm is created and later removed.
 */
package com.norbera.common.Manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;

import com.norbera.common.App;
import com.norbera.common.Utils.LogUtil;

// Base class for application server managers
abstract public class EPManager extends BroadcastReceiver 
{
	private static final String TAG = "EPManager";

	/**
	 * Stored in the "action" extra to mark a scheduler tick as opposed to an event alarm.
	 */
	protected static final String ACTION_RUN = "action:run";

	/**
	 * Its hash is the request code of the run timer, so every createSingleAlarm call with it
	 * replaces one pending timer instead of adding another.
	 */
	protected static String RUN_ALARM_ID = "id:run";
	/**
	 * Overwritten on each onReceive with the delivering context; stays null until the first
	 * broadcast arrives.
	 */
	protected Context currContext = null;
	
	public EPManager() 
	{
	}
	
	protected abstract void onReceiveBroadcast(Context context, Bundle extras);
	
	public abstract void run();
	
	/**
	 * Sets a one-shot alarm at an absolute UTC time in milliseconds, and RTC_WAKEUP wakes the
	 * device. With flags 0, an existing matching PendingIntent is reused unchanged, so extras from
	 * an earlier alarm with the same id are kept.
	 */
	@SuppressWarnings("unchecked")
	protected void createAlarm(String id, Bundle extras, long utcTime) // UTC milliseconds
	{
	    try {
	    	Context context = App.getAppContext();
			Intent i = new Intent(context, this.getClass());
			i.putExtras(extras);
			// Different ids whose hashCode values collide share a request code and so address the
			// same alarm.
			PendingIntent pi = PendingIntent.getBroadcast(context, id.hashCode(), i, 0);
			AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			manager.set(AlarmManager.RTC_WAKEUP, utcTime, pi);
		} catch (SecurityException ex) {
			LogUtil.e(TAG, "Unable to set timer(Security Exception): " + utcTime + " " + ex.getMessage());
    	} catch (Exception ex) {
    		LogUtil.e(TAG, "Unable to set timer: " + utcTime + " " + ex.getMessage());
    	}	
	}

	/**
	 * Intent matching ignores extras, so a bare intent for the same class and id hash cancels the
	 * alarm that createAlarm set for that id. Unlike the create methods, this one lets exceptions
	 * propagate.
	 */
	public void removeAlarm(String id)
	{
	    Context context = App.getAppContext();
		Intent i = new Intent(context, this.getClass());
		PendingIntent pi = PendingIntent.getBroadcast(context, id.hashCode(), i, 0);
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		manager.cancel(pi);
	}
	
	@SuppressWarnings("unchecked")
	protected void createSingleAlarm(String id, long intervalMillis, Bundle extras) 
	{
	    try {
			Context context = App.getAppContext();
			Intent i = new Intent(context, this.getClass());
			i.putExtras(extras);
			// FLAG_UPDATE_CURRENT swaps in the new extras, and set() on the same PendingIntent
			// replaces its earlier trigger time.
			PendingIntent pi = PendingIntent.getBroadcast(context, id.hashCode(), i, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Converts the relative interval to wall-clock time, so an interval of 60000 fires
			// about one minute from now.
			manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalMillis, pi);
		} catch (SecurityException ex) {
			LogUtil.e(TAG, "Unable to set timer(Security Exception): " + ex.getMessage());
    	} catch (Exception ex) {
    		LogUtil.e(TAG, "Unable to set timer: " + ex.getMessage());
    	}	
	}

	@SuppressWarnings("unchecked")
	protected void createRepeatingAlarm(String id, long intervalMillis, Bundle extras) 
	{
		Context context = App.getAppContext();
		Intent i = new Intent(context, this.getClass());
		i.putExtras(extras);
		PendingIntent pi = PendingIntent.getBroadcast(context, id.hashCode(), i, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The first firing comes one interval from now, and the alarm then repeats every interval.
		manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalMillis, intervalMillis, pi);
	}

	@SuppressWarnings("unchecked")
	protected void createGpsAlarm(String id, Bundle extras, double latitude, double longitude, float proximity, long duration) 
	{
		Context context = App.getAppContext();
		Intent i = new Intent(context, this.getClass());
		i.putExtras(extras);
		PendingIntent pi = PendingIntent.getBroadcast(context, id.hashCode(), i, 0);

		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// An invalid pending intent makes addProximityAlert throw
		try {
			// proximity is the radius in meters and duration is the expiration in milliseconds.
			locationManager.addProximityAlert(latitude, longitude, proximity, duration, pi);
		} catch (IllegalArgumentException e) {
			LogUtil.e(TAG, "Error: " + e.getLocalizedMessage());
		}
	}

	protected void createBeaconAlarm(String id, Bundle extras, String uuid, String major, long duration)
	{
	}
	
	// Called by system when background process runs (fired by timer)
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		currContext = context;
		Bundle extras = intent.getExtras();

		// A broadcast with no extras is only logged and never dispatched.
		if(extras != null)
		{
			String stringAction = extras.getString("action");
			
			// Extras without an "action" key take the else branch to onReceiveBroadcast, which is
			// how event alarms from createAlarm arrive.
			if (stringAction != null && stringAction.equals(ACTION_RUN)) {
				run();
			} else {
				onReceiveBroadcast(context, extras);		
			}
		} else {
			LogUtil.e(TAG, "Invalid Broadcast received by " + this.getClass().getSimpleName());
		}
	}
}
