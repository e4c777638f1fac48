/*
 * Reports which location sources the device offers. GPS and network status come from the platform
 * LocationManager, and any exception while asking counts as unavailable; the opt-out and Bluetooth
 * checks give fixed answers.
 */
package com.norbera.common.Utils;

import android.content.Context;
import android.location.LocationManager;

import com.norbera.common.App;

public class LocationUtil {
	private static final String TAG = "LocationUtil";
	
	private LocationUtil()
	{
		// prevent instantiation
	}
	
	/**
	 * Always false, so callers never treat the user as opted out.
	 */
	public static boolean locationServicesOptOut() 
	{
		return false;
	}
	
	/**
	 * Always false, so Bluetooth positioning is never reported as available.
	 */
	public static boolean locationServicesBluetoothAvailable()
	{
		return false;
	}
	
	public static boolean locationServicesGpsAvailable()
	{
		LocationManager mLocationManager = (LocationManager) App.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		boolean gpsAvailable;
		try {
			// A missing service or provider error lands in the catch and reports GPS as
			// unavailable instead of failing.
			gpsAvailable = mLocationManager.isProviderEnabled ( LocationManager.GPS_PROVIDER );
		} catch (Exception e) {
			gpsAvailable = false;
		}
		
		return gpsAvailable;
	}
	
	public static boolean locationServicesNetworkAvailable()
	{
		LocationManager mLocationManager = (LocationManager) App.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		boolean networkAvailable;
		try {
			networkAvailable = mLocationManager.isProviderEnabled ( LocationManager.NETWORK_PROVIDER );
		} catch (Exception e) {
			networkAvailable = false;
		}
		
		return networkAvailable;
	}
}
