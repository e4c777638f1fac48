/*
 * Keeps the signed-in user's schedule in step with a remote ICS calendar server by downloading it,
 * merging it into the local agenda and, unless in slave mode, uploading the merged result. Run
 * decides which step to take from the EP_ICS_* defines, the login dialog's state and the static
 * downloadSchedule flag. HTTP results arrive through the HttpPostFile callbacks. A successful
 * download is parsed by ReadICS, then either reports to the IcsManagerHandler (slave) or flips
 * downloadSchedule and triggers UploadICS. A bad response reopens the login dialog, and LoginOk
 * re-enters Run.
 */
package com.norbera.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IcsManager extends RemoteScheduleManager implements HttpPostFile.HttpPostFileHandler, LoginDialog.LoginDialogHandler
{
	private static final String TAG = "IcsManager";
	
	/**
	 * Static, so shared by every instance: true until a non-slave download is read successfully,
	 * after which Run uploads instead of downloading; onCreate sets it back to true only for
	 * managers built with upload false.
	 */
	private static boolean downloadSchedule = true;
	/**
	 * Never reset to false in this class, so the download prompt is shown at most once while the
	 * class stays loaded.
	 */
	private static boolean warningMsgDisplayed = false;

	public interface IcsManagerHandler
	{
		public void IcsManagerUpdated(boolean updated);
	}
	
	LoginDialog icsLoginDialog = null;
	ProgressDialog progressBar = null;
	IcsManagerHandler icsMgrhandler = null;
	private HttpPostFileDownload icsPostDownload = null;
	private HttpPostFileUpload icsPostUpload = null;
	private iCal ical = null;
	private boolean upload = false;
	/**
	 * Fixed at construction from EP_ICS_MODE; ReadICS and HttpPostFileReceived read the define
	 * again instead of using this field.
	 */
	private boolean slave = false;
	
	public IcsManager(IcsManagerHandler mgrHandler, boolean upload)
	{
		icsMgrhandler = mgrHandler;
		if(App.data().getDefine("EP_ICS_MODE").equals("Slave"))
			slave = true;
		
		this.upload = upload;
		
		//Login user
		icsLoginDialog = new LoginDialog(this, "urn:norbera:udent:ics", App.data().getDefine("EP_ICS_USER_DLG_MSG"), "ep_addtoschedule");
	}
	
	// Run entry point for this DataManager
	public void Run()
	{
		if(App.data().getDefine("EP_ICS_ENABLED").equals("Disabled"))
        {
            return;
        }
		
		String user = App.data().getUsername("urn:norbera:udent:ics");
		// Taken only in "Remote" mode with no stored username and no earlier prompt; this call
		// then ends without downloading.
		if(warningMsgDisplayed == false && App.data().getDefine("EP_ICS_ENABLED").equals("Remote") && user.length() == 0 && !user.equals("not set"))
		{
			String warnTxt = "Would you like to download your schedule? "
		 					+ "Schedule login is intended for use on a single mobile device and, once synchronized, will overwrite changes made through the website and other devices.";
			
			Warning(warnTxt);
			warningMsgDisplayed = true;
		}
		else if(!downloadSchedule && !slave)
		{
			// Reached once a download has cleared downloadSchedule in non-slave mode; managers
			// built with upload false do nothing here.
			if(upload)
				UploadICS();
		}
		else if(icsLoginDialog.CancelledCredentials())
		{
			// login was cancelled, nothing to do
		}
		else if (icsLoginDialog.NoCredentials())
		{
			// With no credentials, the dialog is shown and LoginOk calls Run again, which then
			// falls through to DownloadICS.
			icsLoginDialog.Show(); 
		}
		else
		{
			//call download
			DownloadICS();
		}
	}

	/**
	 * Returns false on every path, so callers learn the outcome only through HttpPostFileReceived
	 * or HttpPostFileReceivedError. It checks the enabled define, connectivity and cancelled login
	 * again because it may run long after Run's checks.
	 */
	private boolean DownloadICS()
	{
		String url = "";
		// Perform Download
		if(progressBar != null)
			progressBar.dismiss();
		
		if(App.data().getDefine("EP_ICS_ENABLED").equals("Disabled"))
		{
			return false;
		}
		// only download if online
		if(!ConnectivityUtil.isOnline())
		{
			return false;
		}
		
		if(icsLoginDialog.CancelledCredentials())
		{
			return false;
		}
		
		if (progressBar != null)
		{
			progressBar.dismiss();
		}
		url = App.data().getDefine("EP_ICS_DOWNLOAD_URL");
		icsPostDownload = new HttpPostFileDownload(url, "urn:norbera:udent:ics", this);
		// Switches the request to a URL-encoded body instead of multipart.
		if(App.data().getDefine("EP_ANDROID_URL_ENCODE").equals("true"))
		{
			icsPostDownload.SetUseMultipart(false); // because url encoded is "true" for HttpUrlEncoded, multipart is "false"
		}
		if (icsPostDownload.Request(url, "urn:norbera:udent:ics"))
		{
			LogUtil.i(TAG, "Schedule Updating");
		}
		else
		{
			LogUtil.i(TAG, "Unable to update Schedule");
		}
		
		return false;
	}
	
	/**
	 * Builds an ICS document from the agenda table and user profile and posts it to
	 * EP_ICS_UPLOAD_URL. It returns true on every path, including when disabled; empty data or an
	 * empty URL is only logged.
	 */
	public boolean UploadICS()
	{
		// Send ICS data after processing
		if(progressBar != null)
			progressBar.dismiss();
		if(App.data().getDefine("EP_ICS_ENABLED").equals("Disabled"))
		{
			return true;
		}
		if(progressBar != null)
			progressBar.dismiss();
		
		AgendaTable agendaTable = (AgendaTable)App.data().getTable("agenda");

		if(ical == null)
			ical = new iCal();
		String orgName = App.data().getDefine("EP_ORG_NAME");
		String appName = App.data().getDefine("EP_PROJECT_NAME");
		String data = ical.CreateICS_FromSchedule(App.data().getUserProfile(), agendaTable, App.data().getUsername("urn:norbera:udent:ics"), orgName, appName, false);
		if((data != null) && (data.equals("") == false))
		{
			String url;
			url = App.data().getDefine("EP_ICS_UPLOAD_URL");
			if(url != null && url.equals("") == false)
			{
				icsPostUpload = new HttpPostFileUpload(url, "urn:norbera:udent:ics", data, "ics", this);
				Toast.makeText(App.getAppContext(), "Updating Schedule on Server ...", Toast.LENGTH_SHORT).show();
				if(icsPostUpload.Request(url, "urn:norbera:udent:ics"))
				{
					LogUtil.i(TAG, "Schedule Updating: \n" + data);
				}
				else
				{
					LogUtil.i(TAG, "Unable to update Schedule");
				}	
			}
			else
				LogUtil.e(TAG, "Invalid ICS Upload URL");
		}
		else
			LogUtil.e(TAG, "CreateICS_FromSchedule data invalid");
		return true;
	}

	// HttpPostFile callback to handle canceling of the Username/Password dialog.
	public void HttpPostFileUsernameCancel()
	{
		if(progressBar != null)
			progressBar.dismiss();
	}
	
	public void onCreate()
	{
		if(!upload)
		{
			downloadSchedule = true;
		}
	}



	/**
	 * Merges downloaded ICS text into the agenda and returns ical.ReadICS's result. In slave mode
	 * the map is seeded with every scheduled record id, and any ids still in the map after parsing
	 * are removed from the profile's schedule.
	 */
	public boolean ReadICS(String val)
	{
		AgendaTable agendaTable = (AgendaTable)App.data().getTable("agenda");
		
		if(ical == null)
			ical = new iCal();
		
		Map<String, String> agendaMap = new HashMap<String, String>();
		
		// Create the table of all records in schedule if slave mode is enabled
		if(App.data().getDefine("EP_ICS_MODE").equals("Slave"))
		{
			ArrayList<String> scheduleRecs= new ArrayList<String>();
			App.data().getUserProfile().GetFieldArrayFromType("agenda", "schedule", scheduleRecs);
			
			for(int i = 0; i < scheduleRecs.size(); i++)
			{
				agendaMap.put(scheduleRecs.get(i), scheduleRecs.get(i));
			}
		}
		
		boolean parseReadICSResult = ical.ReadICS(val, App.data().getUserProfile(), agendaTable, agendaMap);
		LogUtil.i(TAG, "Added " + agendaMap.size() + " session items from ICS");
		if(parseReadICSResult)
		{
			// if slave mode then size is the number of records that are not on server
			if(agendaMap.size() > 0)
			{
				// Each entry still in the map is removed both from the profile and from the map,
				// which leaves the map empty afterwards.
				if(App.data().getDefine("EP_ICS_MODE").equals("Slave"))
				{
					LogUtil.i(TAG, "ICS Slave Mode: removing sessions that are not on server");
					Iterator it = agendaMap.entrySet().iterator();
				    while (it.hasNext()) 
				    {
				        Map.Entry pairs = (Map.Entry)it.next();
			        	App.data().getUserProfile().Remove("agenda", "schedule", pairs.getKey().toString());
			        	it.remove(); // avoids a ConcurrentModificationException
				    }
				}
			}
			else
			{
				LogUtil.i(TAG, "Empty ICS file received: " + val);
			}
			
			return true;
		}
		return false;
	}

	// HttpPostFile callback to handle received download data.
	public void HttpPostFileReceived(Map<String, List<String>> valMap)
	{
		// Expects valMap to hold a non-empty "connData" list whose first element is the ICS text.
		String sVal;

		// Get the download
		sVal = valMap.get("connData").get(0);
		
		if(ReadICS(sVal))
		{
			Toast.makeText(App.getAppContext(), "Schedule Received ...", Toast.LENGTH_SHORT).show();
			if(App.data().getDefine("EP_ICS_MODE").equals("Slave"))
			{
				// don't write anything back to the server if we are configured in downlink only i.e. slave mode
				LogUtil.i(TAG, "Read ICS Successfully, not sending new ICS (Slave Mode)");
				icsMgrhandler.IcsManagerUpdated(true);
			}
			else
			{
				// Cleared before the upload so that later Run calls upload rather than download
				// again.
				downloadSchedule = false;
				Message msg = new Message();
				msg.what = 10;
				// dispatchMessage calls handleMessage directly on this thread, so the handler is
				// told true and UploadICS starts before this method returns.
				downloadSuccessHandler.dispatchMessage(msg);
				LogUtil.i(TAG, "Read ICS Successfully, sending msg to send new ICS");
			}
		}
		else
		{
			LogUtil.i(TAG, "Unable to read downloaded ICS: ");
		}
		if(progressBar != null)
			progressBar.dismiss();
	}

	// HttpPostFile callback to handle received error.
	public void HttpPostFileReceivedError(int responseCode)
	{
		Toast.makeText(App.getAppContext(), "Invalid login!", Toast.LENGTH_SHORT).show();
		LogUtil.e(TAG, "Schedule error downloading");
		if(progressBar != null)
			progressBar.dismiss();
		icsMgrhandler.IcsManagerUpdated(false);
		// Every response code is treated as a rejected login: the handler is told false and the
		// dialog is shown again.
		icsLoginDialog.Show();
	}

	/**
	 * Reports success to the IcsManagerHandler for any message; what value 10 also triggers the
	 * upload.
	 */
	final Handler downloadSuccessHandler = new Handler() 
	{
		public void handleMessage(Message msg)
		{
			// download has completed successfully; message 10 requests an upload of the new ICS
			icsMgrhandler.IcsManagerUpdated(true);
			if(msg.what == 10)
			{
				UploadICS();
			}
		}
	};

	// HttpPostFile callback to handle successfully sent data.
	public void HttpPostFileSent()
	{
		LogUtil.i(TAG, "Schedule successfully sent");
		if(progressBar != null)
			progressBar.dismiss();
	}
	
	// HttpPostFile callback to handle error sending data.
	public void HttpPostFileSentError(int responseCode)
	{
		LogUtil.e(TAG, "Schedule error sending");
		if(progressBar != null)
			progressBar.dismiss();
	}
	
	@Override
	public void HttpPostFileDisplayLogin(String login_identifier)
	{
		icsLoginDialog.Show();
	}

 	// Callback called when login dialog is cancelled.
	public void LoginCancel()
	{
	}

	// Callback called when login dialog is confirmed (OK button pressed).
	public void LoginOk(Context context, String username, String password)
	{
		// Run checks the dialog's state again, so with credentials now present it reaches
		// DownloadICS, or UploadICS after an earlier download.
		Run();
	}
}
