/*
 * Uploads the locally changed "agenda"/"schedule" entries of the user profile as XML to a
 * configured URL and merges the entries in the server's reply back into the profile. Run throttles
 * calls by the profile's query rate and calls Sync, which builds the XML with BuildOutputXml and
 * posts it with PostXmlData. The HttpPostFile callbacks then show errors or the login dialog, or
 * hand the reply to ProcessScheduleSyncXml, which parses it on a background thread and merges it
 * on the UI thread. Two timestamps, server and local, are stored per configuration id; the local
 * one is held in lastLocalTs from the build step until a valid reply confirms it.
 */
package com.norbera.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.norbera.common.Manifest.ScheduleSyncXml;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.SettingsHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleSyncManager  extends RemoteScheduleManager implements 
															HttpPostFile.HttpPostFileHandler, 
															LoginDialog.LoginDialogHandler{
	/**
	 * Static, so the missing-username warning is shown at most once per process for all instances.
	 */
	private static boolean warningMsgDisplayed = false;

	LoginDialog icsLoginDialog = null;
	ProgressDialog progressBar = null;
	
	/**
	 * Told after each accepted reply whether the merge changed anything; may be null.
	 */
	IcsManager.IcsManagerHandler icsMgrhandler = null;
	private HttpPostFileUpload scheduleSyncPostUpload = null;
	protected HashMap<String, String> addMap = new HashMap<String, String>(); 
	protected HashMap<String, String> remMap = new HashMap<String, String>(); 

	/**
	 * Epoch seconds of the last valid or failed reply; 0 lets the first Run sync once the rate has
	 * elapsed.
	 */
	long lastTimeSync = 0;
	
	//Seconds from 1970 to 2000; older server timestamps are rejected
	final static long TS_2000 = (long)946706400;
	/**
	 * Timestamp of the newest local change put into the last upload, saved only after the server
	 * accepts that upload.
	 */
	String lastLocalTs;
	
	//***********************************************************
	
	public ScheduleSyncManager(IcsManager.IcsManagerHandler icsMgrhandler)
	{
		this.icsMgrhandler = icsMgrhandler;
		// This object is the dialog's handler, so LoginOk and LoginCancel below are its callbacks.
		icsLoginDialog = new LoginDialog(this, "urn:norbera:udent:ics", 
				App.data().getDefine("EP_ICS_USER_DLG_MSG"),
				"ep_addtoschedule");
	}
	
	//**************************************************
	
	public void Run()
	{
		// The rate is compared against a difference in seconds, e.g. rate 300, lastTimeSync 1000
		// and now 1200 gives 200, so nothing happens.
		long rate = App.data().getUserProfile().GetQueryRate();
		long ts = System.currentTimeMillis()/1000;
		
		if( ts-lastTimeSync > rate )
		{
			if(App.data().getDefine("EP_ICS_ENABLED").equals("Disabled") == false && 
				ConnectivityUtil.isOnline() )
			{
				String user = App.data().getUsername("urn:norbera:udent:ics");
				// Warns only when no ics username is stored and user profiles are off; Run never
				// updates lastTimeSync, so until a reply arrives every later Run past the rate
				// calls Sync again.
				if(warningMsgDisplayed == false 
					&& App.data().getDefine("EP_ICS_ENABLED").equals("Disabled") == false
					&& user.length() == 0
					&& user.equals("not set") == false
					&& App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true") == false)
				{
					Warning(EPLocal.getString(376));
					warningMsgDisplayed = true;
				}
				else
				{
					Sync();
				}
			} 
		}
	}
		
	/**
	 * With both timestamps at "0" the next upload reports no server sync and gathers local changes
	 * newer than 0.
	 */
	public void Reset()
	{
		SetLastTs("0");
		SetLastLocalTs("0");
	}
	
	//*****************************************************************************
	
	public void Sync()
	{
	//With user profiles enabled, syncing waits until the user is logged in
	if(App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true") && 
			App.data().getUserProfile().IsLoggedIn() == false)
	{
	}
	else
	{
		// Reached when profiles are off or the user is logged in; otherwise Sync does nothing.
		UserProfile up = App.data().getUserProfile();

		String data = BuildOutputXml(up);

		PostXmlData(data);
	}
	}
	
	//******************************************************
	
	public String GetLastTs()
	{
		// Keys are scoped by the current configuration id; a missing or empty value reads as "0".
		String confid = App.data().getCurrentConfid();	
		String val = SettingsHelper.getMainSettingString(
			"urn:norbera:" + confid+":schedulesync:ts:val");
		if( val == null || val.length() == 0)
			val = "0";
		return val;
	}
	
	public String GetLastLocalTs()
	{
		String confid = App.data().getCurrentConfid();	
		String val = SettingsHelper.getMainSettingString(
			"urn:norbera:" + confid+":schedulesync:tslocal:val");
		if( val == null || val.length() == 0)
			val = "0";
		return val;
	}
	
	public void SetLastTs(String ts)
	{
		String confid = App.data().getCurrentConfid();	
		SettingsHelper.setMainSettingString(
			"urn:norbera:" + confid+":schedulesync:ts:val", ts);
	}	
	
	public void SetLastLocalTs(String ts)
	{
		String confid = App.data().getCurrentConfid();	
		SettingsHelper.setMainSettingString(
			"urn:norbera:" + confid+":schedulesync:tslocal:val", ts);
	}

	//******************************************************
	//			Build Output Xml
	//******************************************************
	
	public String BuildOutputXml(UserProfile userProfile)
	{
		String lastTs = GetLastTs();
		
		// The header carries the project-name define, while the reply is later checked against the
		// current configuration id.
		String confid = App.data().getDefine("EP_PROJECT_NAME");
		
	    String path =  FilesUtil.getFile(App.data().getCurrentConfid(),"schedulesync.xml");
			    
	    ScheduleSyncXml scheduleSyncXml =  new ScheduleSyncXml(path);
				    
		scheduleSyncXml.Create(); 
		      
		// Current UTC time in seconds, sent beside the last server timestamp.
		String curTs = String.valueOf(EPTime.GetTimeSec(EPTime.LOC_UTC));
		scheduleSyncXml.SetHeader(confid,curTs,lastTs);
		
		ArrayList<String> idList = new ArrayList<String>();
		ArrayList<String> operList = new ArrayList<String>();
		ArrayList<String> tsList = new ArrayList<String>();
		
		// Fills three parallel lists with entries changed after the stored local timestamp and
		// returns their count; the last entry's timestamp becomes lastLocalTs, and with no entries
		// lastLocalTs keeps its earlier value.
		int num = userProfile.GetFieldArrayFromTypeWithOperAndTs("agenda",
				"schedule", idList, operList,tsList, GetLastLocalTs());
		if (num>0){
			lastLocalTs=tsList.get(num-1);
		}
		for (int idx=0; idx<num; idx++){
			
			scheduleSyncXml.AddItem(tsList.get(idx), operList.get(idx), idList.get(idx));
		}
		
		return scheduleSyncXml.GetXmlAsString();
	}
	
	//******************************************************
	//			Post Upload
	//******************************************************
	
	public boolean PostXmlData(String data)
	{
		if(progressBar != null)
			progressBar.dismiss();

		if(App.data().getDefine("EP_ICS_ENABLED").equals("Disabled") == false)
		{
			if(progressBar != null)
				progressBar.dismiss();

			// Returns true on every path, including empty data and a missing URL; callers cannot
			// detect failure from the result.
			if(data != null && data.equals("") == false)
			{
				String url = App.data().getDefine("EP_ICS_UPLOAD_URL");
				
				//Replace localhost for the android emulator
				String new_str = url.replace("localhost", "10.0.2.2");
				url = new_str;
				
				if(url != null && url.equals("") == false)
				{
					scheduleSyncPostUpload = new HttpPostFileUpload(
										url,
										"urn:norbera:udent:ics",
										data,
										"schedulesync", 
										this);

					scheduleSyncPostUpload.SetTimeout(7000);
					// The boolean only picks the debug message; the actual outcome arrives through
					// the HttpPostFile callbacks below.
					if(scheduleSyncPostUpload.Request(
							url,
							"urn:norbera:udent:ics"))
					{
						if(App.data().defines().EP_DEBUG)
							Log.i("ScheduleSyncManager", "Schedule Updating: \n" + data);
					}
					else
					{
						if(App.data().defines().EP_DEBUG)
							Log.i("ScheduleSyncManager", "Unable to update Schedule");
					}
				}
				else
				{
					if(App.data().defines().EP_DEBUG)
						Log.e("ScheduleSyncManager", "Invalid Upload URL");
				}
			}
			else
			{
				if(App.data().defines().EP_DEBUG)
					Log.e("ScheduleSyncManager", "ScheduleXml data invalid");
			}
		}
		
		return true;
	}
	
	//******************************************************
	//		Upload Handler functions 
	//******************************************************

	//*************************************
	// HttpPostFileHandler interface
	//*************************************
	
    public void HttpPostFileReceived(Map<String, List<String>> valMap)
    {
    	String confid = App.data().getCurrentConfid();
    	InputStream is = null;
    	
    	try
		{
    		// The reply body is the first value under "connData", turned into a UTF-8 byte stream
    		// for the parser.
    		String sVal = valMap.get("connData").get(0);
    		is = new ByteArrayInputStream(sVal.getBytes("UTF-8"));
		}
		catch(UnsupportedEncodingException e)
		{
			if(App.data().defines().EP_DEBUG)
				Log.e("ScheduleSyncManager", "UnsupportedEncodingException: " + e.getLocalizedMessage());
		}
	
    	// The stream goes in through the constructor, so execute is called without arguments.
    	ProcessScheduleSyncXml processScheduleSyncXml =  new ProcessScheduleSyncXml(is, confid);
	    processScheduleSyncXml.execute();
    }

    public void HttpPostFileUsernameCancel()
    {
    	if(progressBar != null)
			progressBar.dismiss();
    }
    
    public void HttpPostFileSent()
    {
    	if(App.data().defines().EP_DEBUG)
    		Log.i("ScheduleSyncManager", "Schedule successfully sent");
    	if(progressBar != null)
			progressBar.dismiss();
    }
    
    public void HttpPostFileSentError(int responseCode)
    {
    	// 401 shows one message, any other code another plus a debug log; in both cases the login
    	// dialog follows when profiles are off.
    	if (responseCode==401){
    			Toast.makeText(App.getAppContext(), EPLocal.getString(87), Toast.LENGTH_LONG).show();
    	}
    	else {
    		Toast.makeText(App.getAppContext(), EPLocal.getString(378), Toast.LENGTH_LONG).show();
    		if(App.data().defines().EP_DEBUG)
    			Log.e("ScheduleSyncManager", "Schedule error sending");
    	}
		if(App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true") == false)
			icsLoginDialog.Show();
		
    	if(progressBar != null)
			progressBar.dismiss();
    }
    
    public void HttpPostFileDisplayLogin(String login_identifier){
		
		if(App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true") == false)
			icsLoginDialog.Show();
    }
	
	//***********************************
	// LoginDialogHandler interface
	//***********************************

    public void LoginCancel()
    {
    	// Stores a non-empty marker, so the empty-username warning in Run no longer applies.
    	String user = "not set";
    	App.data().setUsername("urn:norbera:udent:ics",user);
    }

    //*****************
    public void LoginOk(Context ctx, String user, String pass)
    {
    	// The entered credentials are not used here; Sync simply runs again.
    	Sync();  		
    }
    
    //*************************************************************
    protected class ProcessScheduleSyncXml extends AsyncTask<InputStream, String, Void>
    {
    	/**
    	 * Parallel arrays filled in doInBackground and read by onPostExecute, index by index.
    	 */
    	String[] ids = null;
    	String[] opers= null;
		String[] tss= null;
	
    	InputStream is;
    	String confid;
    	/**
    	 * Left null when the reply is invalid, which makes onPostExecute skip merging.
    	 */
    	ScheduleSyncXml scheduleSyncXml =  null;
    	
        ProcessScheduleSyncXml(InputStream is, String confid){
           this.is = is;
           this.confid = confid;
        }
        
        protected void onPreExecute(){
        	Toast.makeText(App.getAppContext(), EPLocal.getString(377) + " ...", Toast.LENGTH_SHORT).show();
        }
        
        protected Void doInBackground(InputStream ... params){
        	// The file path only constructs the object; parsing reads from the reply stream.
        	scheduleSyncXml =  new ScheduleSyncXml("/data/data/" + App.data().getPackageName() + "/files/userprofile.xml");
            if(scheduleSyncXml.parseXmlFileValid(is)){
        	
	        	// Written on the background thread and read by Run to throttle the next sync.
	        	lastTimeSync = System.currentTimeMillis()/1000;
	    		
	    		if(App.data().defines().EP_DEBUG)
	    			Log.i("ScheduleSyncManager", "Log: " + scheduleSyncXml.GetComment());
	    		
	    		//Set Login variable to true
	    		SetLoggedIn(true);		
	    		
	    		long lastTs = (long)0;
	    		try
	    		{
	    			// A non-numeric or out-of-int-range value leaves lastTs at 0, which then fails
	    			// the TS_2000 check below.
	    			lastTs = Integer.parseInt(scheduleSyncXml.GetLastTS());
	    			
	    		}
	    		catch(NumberFormatException e)
	    		{
	    			e.getLocalizedMessage();
	    		}
	    		
	    		// A reply is accepted only for the current configuration and with a server
	    		// timestamp after 2000, e.g. 946706400 itself is rejected.
	    		if(confid.equals(scheduleSyncXml.GetConfid()) && 
	    			lastTs > TS_2000)
	    		{
	    			// Item count is taken from the first top-level element's sub-items.
	    			int num = scheduleSyncXml.getNumSubItems(0);
	    			if(App.data().defines().EP_DEBUG)
	    				Log.i("ScheduleSyncManager", "Number items: " + num);
	
	    			this.ids = new String[num];
	    			this.opers = new String[num];
	    			this.tss = new String[num];
	    			
	    			for(int idx = 0 ; idx < num ; idx++)
	    			{
	    				opers[idx] = scheduleSyncXml.GetItemOper(idx);
	    				tss[idx] = scheduleSyncXml.GetItemTs(idx);
	    				ids[idx] = scheduleSyncXml.GetItemId(idx);
		    		}
	    		}
	    		else
	    		{
	    			scheduleSyncXml = null;
	    			if(App.data().defines().EP_DEBUG)
	    				Log.e("ScheduleSyncManager", "Invalid ScheduleSync Received");
	    		}
            }
            else{
        		scheduleSyncXml = null;
        		if(App.data().defines().EP_DEBUG)
        			Log.i("ScheduleSyncManager", "UserProfileXml Empty");
            }
        	return null;
        }

        protected void onPostExecute(Void unused)
        {
        	
        	if(scheduleSyncXml != null)
        	{
        	
        		long ts = System.currentTimeMillis();
        		// Merges the received ids, timestamps and operations into the profile; the result
        		// tells whether anything changed.
        		boolean operationOccurred = App.data().getUserProfile().MergeItems("", "privt", 
        				"agenda","schedule", ids, "0",tss, opers);
        		
        		if(!operationOccurred){
        			Log.i("ScheduleSyncManager", "***************************************");
        			Log.e("ScheduleSyncManager", "Error: Merge Items Failed!");
        			Log.i("ScheduleSyncManager", "***************************************");
        		}
        		// debug info
        		else
        		{
        			// Builds a comma list for the log, e.g. ids {"a","b"} gives "a,b".
        			String tmp = "";
        			for(int idx = 0 ; idx < ids.length ; idx++)
        			{
        				if(idx != 0)
        					tmp += ",";
        				
        				tmp += ids[idx];
        			}
        			Log.i("Sync", "Syncing: " + tmp);
        		}
        			
        		Log.i("ScheduleSyncManager", "MergeItems Finished: " + (System.currentTimeMillis() - ts)+ "ms");
        		
        		// Timestamps advance only when the reply's error flag is "false"; otherwise the
        		// next upload resends the same local changes.
        		if(scheduleSyncXml.GetError().equals("false"))
        		{
        			SetLastTs(scheduleSyncXml.GetLastTS());
        			SetLastLocalTs(lastLocalTs);
        		}

        		if(icsMgrhandler != null)
        			icsMgrhandler.IcsManagerUpdated(operationOccurred);
        	}
       }
    }
//*************************************************************
    public void HttpPostFileReceivedError(int responseCode)
    {		
		// A failed reply still counts as a sync time, so Run waits a full rate period before
		// retrying.
		lastTimeSync = System.currentTimeMillis()/1000;

		if(App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true") == false)
			icsLoginDialog.Show();
		
		Toast.makeText(App.getAppContext(), EPLocal.getString(379), Toast.LENGTH_LONG).show();
    }
   
}
