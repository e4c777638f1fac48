package com.norbera.common.Utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.norbera.common.App;

import java.util.ArrayList;

/*
 * A circular geofence of a location-targeted alert, read from the alert's location URN:
 *     urn:norbera:all:location:gps:<latitude>|<longitude>|<radius in metres>
 * inRegion() tells whether the device's last known location lies inside it.
 * getInside() is whether the device was inside the last time this alert's boundary was checked
 * (false the first time), so that !getInside() && inRegion() means "just entered".
 * The state is kept per alert id in the settings store.
 */
public class EPBoundary {
	private static final String TAG = "EPBoundary";

	private double mLatitude = 0;
	private double mLongitude = 0;
	private float mRadius = 0;
	private boolean mInside = false;
	private boolean mInRegion = false;

	public EPBoundary(String locationUrn, String alertId)
	{
		ArrayList<String> values = new ArrayList<String>();
		if (EPUtility.ParseURN(locationUrn, "location", "gps", values) && values.size() >= 3) {
			try {
				mLatitude = Double.parseDouble(values.get(0).trim());
				mLongitude = Double.parseDouble(values.get(1).trim());
				mRadius = Float.parseFloat(values.get(2).trim());
			} catch (NumberFormatException e) {
				LogUtil.e(TAG, "Invalid location URN: " + locationUrn);
				mLatitude = 0;
				mLongitude = 0;
				mRadius = 0;
			}
		} else {
			LogUtil.e(TAG, "Unsupported location URN: " + locationUrn);
		}

		if (mRadius > 0) {
			String insideKey = "urn:norbera:" + App.data().getCurrentConfid() + ":boundary:inside:" + alertId;
			mInside = SettingsHelper.getMainSettingBool(insideKey);
			mInRegion = lastKnownLocationInside();
			SettingsHelper.setMainSettingBool(insideKey, mInRegion);
		}
	}

	public double getLatitude()
	{
		return mLatitude;
	}

	public double getLongitude()
	{
		return mLongitude;
	}

	// Radius in metres; 0 when the URN gave no usable boundary.
	public float getRadius()
	{
		return mRadius;
	}

	public boolean getInside()
	{
		return mInside;
	}

	public boolean inRegion()
	{
		return mInRegion;
	}

	// A location alert applies only while the device is within its boundary.
	public boolean isActive()
	{
		return mInRegion;
	}

	// The newer of the GPS and network last known locations, as AlertDataMgr picks it.
	private boolean lastKnownLocationInside()
	{
		LocationManager locationManager = (LocationManager) App.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		Location gpsLocation;
		Location networkLocation;
		try {
			gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			LogUtil.w(TAG, "No permission to read the location");
			return false;
		}

		Location currLocation = gpsLocation;
		if (currLocation == null || (networkLocation != null && networkLocation.getTime() >= currLocation.getTime())) {
			currLocation = networkLocation;
		}
		if (currLocation == null) {
			return false;
		}

		float[] distance = new float[1];
		Location.distanceBetween(currLocation.getLatitude(), currLocation.getLongitude(), mLatitude, mLongitude, distance);
		return distance[0] <= mRadius;
	}
}
