/*
 * Turns a run of quick taps into a hidden trigger that dumps the device logcat into a text file
 * and opens an email with that file attached. EmailLogHiddenClick counts taps that arrive within
 * five seconds of each other, shows countdown toasts and, past the threshold, calls
 * LaunchEmailLog, which chains GetLog, LogFile and the email launcher. The static fields hold the
 * tap count, last tap time, current toast and a launch flag shared by every call; while the flag
 * is set, taps are ignored until LaunchEmailLog clears it.
 */
package com.norbera.common;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

public class EmailLog {

	/**
	 * Number of taps in the current run; reset to 1 when a gap exceeds five seconds and to 0 once
	 * an email is started.
	 */
	static int			clickCount		= 0;
	static long			lastClick		= 0;
	/**
	 * Kept so each new toast can cancel the previous one instead of stacking behind it.
	 */
	static Toast   		toastObject		= null;
	static boolean		bLaunching		= false;
	
	/**
	 * Returns true only on the tap that actually launched the email; all other taps, including
	 * those ignored while launching, return false.
	 */
	@SuppressWarnings("deprecation")
	public static boolean EmailLogHiddenClick(Activity activity)
	{
		if( bLaunching ) return false;
		
		boolean		bLaunched = false;
		long		currClick = EPTime.GetTimeMs(EPTime.LOC_UTC);;
		
		// Clicks within 5 seconds of the previous one keep counting
		if( (currClick - 5000) < lastClick )
			++clickCount;
		else
			clickCount = 1;
		
		if(App.data().defines().EP_DEBUG ) Log.e("EmailLog", "This is a dummy log error output. Click count = " + clickCount);
		if(App.data().defines().EP_DEBUG ) Log.i("EmailLog", "This is a dummy log info output. Click count = " + clickCount);
		
		// Stored after the gap check so the next tap is measured against this one, not the first
		// tap of the run.
		lastClick = currClick;
		
		// Taps 1 and 2 are silent. Tap 3 shows "Click 4 more times", tap 6 shows "Click 1 more
		// time", tap 7 shows nothing and tap 8 starts the email.
		if( clickCount > 2 )
		{
			if( clickCount < 6 )
			{
				if( toastObject != null ) toastObject.cancel();
				toastObject = Toast.makeText(activity, "Click " + (7-clickCount) + " more times to send a log.", Toast.LENGTH_SHORT);
				toastObject.setGravity(Gravity.TOP|Gravity.CENTER, 0, EPUtility.DP(80));
				toastObject.show();
			}
			else if( clickCount == 6 )
			{
				if( toastObject != null ) toastObject.cancel();
				toastObject = Toast.makeText(activity, "Click " + (7-clickCount) + " more time to send a log.", Toast.LENGTH_LONG);
				toastObject.setGravity(Gravity.TOP|Gravity.CENTER, 0, EPUtility.DP(80));
				toastObject.show();
			}
			else if( clickCount > 7 )
			{
				if( toastObject != null ) toastObject.cancel();
				toastObject = Toast.makeText(activity, "Generating email...", Toast.LENGTH_LONG);
				toastObject.setGravity(Gravity.TOP|Gravity.CENTER, 0, EPUtility.DP(80));
				toastObject.show();
				
				// Set before launching so taps that arrive during log capture are dropped by the
				// check at the top.
				bLaunching = true;

				// Restarting the count means another full run of taps is needed for the next
				// email.
				clickCount = 0;
				
				bLaunched = LaunchEmailLog(activity);
			}
		}
		
		return bLaunched;
	}
	
	/**
	 * Runs synchronously on the caller's thread: reads the whole log, writes it to a file, then
	 * starts the email activity and clears bLaunching.
	 */
	public static boolean LaunchEmailLog(Activity activity)
	{
		String		rawLog	= GetLog();
		// Null when the file could not be written; it is passed to the launcher unchanged.
		Uri			logUri	= LogFile(rawLog);
		String		subject	= "NorbeRa Log - " + App.data().getCurrentConfid();
		String		text	= "An Android log for the NorbeRa app is attached to this email.";
		
		Log.i("EmailLog", "Generating an logcat report email.");
		boolean		bResult	= NorbeRaLaunchFactory.LaunchEmailActivity(activity, "", subject, text, logUri, -1);

		bLaunching = false;
		
		return bResult;
	}
	
	/**
	 * Returns the full log text, one line per input line, or an empty string if the process or its
	 * stream fails.
	 */
	protected static String GetLog()
	{
		Process 		mLogcatProc		= null;
		BufferedReader	reader			= null;
		try
		{
			// The -d flag makes logcat dump the current buffer and exit, so the read loop below
			// reaches end of stream.
			mLogcatProc = Runtime.getRuntime().exec("logcat -d");
            reader		= new BufferedReader(new InputStreamReader(mLogcatProc.getInputStream()));

            String		line;
			StringBuilder log = new StringBuilder();
            
            while( (line = reader.readLine()) != null )
            {
            	log.append(line + "\n");
            }
            
            return log.toString();
		}
		catch (IOException e)
		{
			if(App.data().defines().EP_DEBUG ) Log.e("EmailLog", "Error retrieving log:\n" + e.getLocalizedMessage());
			return "";
		}
	}

	/**
	 * Names the file from the current config id and local time, writes rawLog into it and returns
	 * a file Uri, or null on any exception.
	 */
	@SuppressWarnings("deprecation")
	protected static Uri LogFile(String rawLog)
	{
		Date		cDate		= new Date();

		int iYear  = 1900 + cDate.getYear();
		// Date.getMonth is zero-based, so March gives 2 in the name; no fields are zero-padded,
		// e.g. 2024_2_5_9_7_3.
		int iMonth = cDate.getMonth();
		int iDate = cDate.getDate();
		int iHours = cDate.getHours();
		int iMinutes = cDate.getMinutes();
		int iSeconds = cDate.getSeconds();
		String time = iYear + "_" + iMonth + "_" + iDate + "_" + iHours + "_" + iMinutes + "_" + iSeconds;

		String		logName		= "EP_Log_"+ App.data().getCurrentConfid() + "_" + time;
		String		filepath	= FilesUtil.getFile("", logName + ".txt");
		Uri			fileUri;
		
		try
		{
			File		logFile		= new File(filepath);
			FileWriter	fw			= new FileWriter(logFile);
			BufferedWriter out		= new BufferedWriter(fw);
			
			out.write(rawLog);
			// Closing the buffered writer flushes its contents to the file before the Uri is
			// built.
			out.close();
			
			fileUri = Uri.fromFile(logFile);
		}
		catch(Exception e)
		{
			if(App.data().defines().EP_DEBUG ) Log.e("EmailLog", "Error writing log to file:\n" + e.getLocalizedMessage());
			fileUri = null;
		}
		
		return fileUri;
	}
}
