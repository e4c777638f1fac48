package com.norbera.common.Utils;

import com.norbera.common.App;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/*
 * "Now" as the app sees it, on one of two clocks:
 *   LOC_CONF - wall-clock time at the conference (time zone from the TIMEZONE define,
 *              the device's own zone when the define is empty)
 *   LOC_UTC  - UTC
 * The clocks differ only in how a moment is written out (date, time of day);
 * the epoch values (GetTimeMs, GetTimeSec) are the same moment on both.
 */
public class EPTime {
	private static final String TAG = "EPTime";

	public static final int LOC_CONF = 0;
	public static final int LOC_UTC = 1;

	public static final String FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
	public static final String FORMAT_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
	public static final String FORMAT_YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
	public static final String FORMAT_MM_DD_YYYY = "MM/dd/yyyy";
	public static final String FORMAT_HH_MM = "HH:mm";

	private EPTime()
	{
		// Prevent instantiation
	}

	// Now, written with a SimpleDateFormat pattern (one of the FORMAT_* values) on the given clock.
	public static String GetDateTime(int loc, String fmt)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(fmt, Locale.US);
		sdf.setTimeZone(GetTimeZone(loc));
		return sdf.format(new Date(System.currentTimeMillis()));
	}

	// Minutes since midnight now (0..1439) on the given clock.
	public static int GetMinuteOfDay(int loc)
	{
		Calendar cal = Calendar.getInstance(GetTimeZone(loc), Locale.US);
		cal.setTimeInMillis(System.currentTimeMillis());
		return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
	}

	// Now in epoch milliseconds.
	public static long GetTimeMs(int loc)
	{
		return System.currentTimeMillis();
	}

	// Now in epoch seconds.
	public static long GetTimeSec(int loc)
	{
		return GetTimeMs(loc) / 1000L;
	}

	// Epoch milliseconds of a conference date-time "yyyy-MM-dd HH:mm:ss"; 0 if it cannot be read.
	public static long GetUtcMs(String dateTime)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_YYYY_MM_DD_HH_MM_SS, Locale.US);
		sdf.setTimeZone(GetTimeZone(LOC_CONF));
		try {
			return sdf.parse(dateTime.trim()).getTime();
		} catch (ParseException e) {
			LogUtil.e(TAG, "GetUtcMs: unable to parse '" + dateTime + "'");
			return 0;
		}
	}

	/*
	 * The TIMEZONE define is a time zone id ("America/New_York") or an offset
	 * from GMT ("-05:00", "+1", "GMT-5").
	 */
	private static TimeZone GetTimeZone(int loc)
	{
		if (loc == LOC_UTC) {
			return TimeZone.getTimeZone("UTC");
		}

		String tz = App.data().getDefine("TIMEZONE").trim();
		if (tz.equals("")) {
			return TimeZone.getDefault();
		}
		if (tz.startsWith("+") || tz.startsWith("-")) {
			tz = "GMT" + tz;
		} else if (Character.isDigit(tz.charAt(0))) {
			tz = "GMT+" + tz;
		}

		TimeZone zone = TimeZone.getTimeZone(tz);
		if (zone.getID().equals("GMT") && !tz.equals("GMT")) {
			LogUtil.w(TAG, "Unknown TIMEZONE define '" + tz + "', using GMT");
		}
		return zone;
	}
}
