package com.norbera.common.Utils;

import android.util.Log;

import com.norbera.common.Manifest.Defines;

import java.util.HashMap;

/*
 * This class uses a do-nothing implementation to prevent the overhead of logging methods 
 * within the EP_DEBUG compiler logic safe guards. 
 */
public class LogUtil {
	private static final boolean EP_DEBUG_VERBOSE = false; // use the global EP_DEBUG value, but turn off verbose logging
	private static final boolean EP_DEBUG = Defines.EP_DEBUG;
	private static final boolean EP_SQL_DEBUG = Defines.EP_SQL_DEBUG;
	
	private static HashMap<Integer, Long> mStartTimeMs = new HashMap<Integer, Long>();
	
	private LogUtil() 
	{
		// Prevent instantiation
	}
	
	public static void e(String tag, String msg)
	{
		// All output is gated by the compile-time Defines.EP_DEBUG.
		if (EP_DEBUG) {
			Log.e(tag,msg);
		}
	}
	
	public static void w(String tag, String msg)
	{
		if (EP_DEBUG) {
			Log.w(tag,msg);
		}
	}
	
	public static void i(String tag, String msg)
	{
		if (EP_DEBUG) {
			Log.i(tag,msg);
		}
	}
	
	public static void d(String tag, String msg)
	{
		if (EP_DEBUG) {
			Log.d(tag,msg);
		}
	}
	
	/**
	 * Verbose messages are never written, even in debug builds.
	 */
	public static void v(String tag, String msg)
	{
		if (EP_DEBUG) {
		}
	}
	
	public static void sql(String tag, String msg)
	{
		if (EP_SQL_DEBUG) {
			Log.d(tag,msg);			
		}
	}
	
	public static void startTimer(String tag, String msg, int id)
	{
		// Starting an id again overwrites its earlier start time.
		mStartTimeMs.put(id, System.nanoTime());
		i(tag,msg);
		i(tag,"Timer "+id+" started");
	}
	
	public static void endTimer(String tag, String msg, int id, boolean bClear)
	{
		// Ids that were never started or have been cleared are ignored. With bClear false, later
		// calls keep measuring from the same start.
		if ((mStartTimeMs.get(id) != null) && (mStartTimeMs.get(id) != 0l)) {
			// The nanoTime difference is converted to milliseconds: 2,500,000,000 ns gives 2500
			// ms.
			long endTimeMs = (System.nanoTime() - mStartTimeMs.get(id))/1000000L;		
			i(tag,msg);
			i(tag,"Timer "+id+": "+ endTimeMs + " ms");
			
			if (bClear) {
				mStartTimeMs.remove(id);
			}
		}
	}
}
