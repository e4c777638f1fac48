package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 
 * Task to check for application password.
 * This is an asynchronous task so the UI thread can continue on.
 *
 */
public class AppAuthCheckAsync extends AsyncTask<Void, Void, Void> {
    /**
     * Tag for the Log and LogUtil calls in this task.
     */
    private static final String TAG = "AppAuthCheckAsync";
    
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask runs the latter after the
	 * former, so no locking is used. Both stay false when the download fails.
	 */
	boolean verified = false;
	boolean invalidReturnVal = false; // Something was returned, but it was invalid
	private UsernameRunnable mUsernameRunnable;
	private Activity mActivity;
	private AppPasswordHandler mAppPasswordHandler;
	
	/**
	 * The activity runs the re-entry dialog, usernameRunnable supplies the typed credentials, and
	 * the handler receives GETPASSWORD.
	 */
	public AppAuthCheckAsync(Activity activity, 
						     UsernameRunnable usernameRunnable, 
						     AppPasswordHandler appPasswordHandler) {
		super();
		Log.i(TAG, "Creating AppAuthCheckAsync");
		this.mActivity = activity;
		this.mUsernameRunnable = usernameRunnable;
		this.mAppPasswordHandler = appPasswordHandler;
	}
	
    @Override
    protected Void doInBackground(Void... unused) {
        String token_uri = App.data().defines().EP_APP_PASSWORD_TOKEN_URL ;
        // Use the username/password from the edit boxes
        String user = mUsernameRunnable.getUserEdit();
        String pass = mUsernameRunnable.getPassEdit();
        NetworkFile file = new NetworkFile();
        file.setAuthentication(user, pass, false);
        // -1 means no result yet; only 0 counts as a completed download.
        int success = -1; 
        String tempToken = FilesUtil.getDir() ;
        tempToken += "token.txt";
        // The server reply is saved as token.txt in the FilesUtil directory and then read back
        // from there.
        success=file.readFileFromNetwork(token_uri, tempToken, user, pass, false);
        if  (success == 0) {
            // Read the returnVal
            // If returnVal == received, it worked. 
            // Else, it didn't.
        	File f;
        	try {
        		f = new File(tempToken);
	        	FileInputStream fis = new FileInputStream(f);
				BufferedReader in = new BufferedReader(new InputStreamReader(fis));
	        	StringBuffer buffer = new StringBuffer(""); 
	        	String verification = "";
	        	String NL = System.getProperty("line.separator");
	        	// readLine strips line endings, so each line gets the platform separator back. The
	        	// checks below only look at how the text starts.
	        	while ( (verification = in.readLine()) != null) {
	        		buffer.append(verification + NL);
	        	}
	        	in.close();
	        	verification = buffer.toString();
	        	LogUtil.v(TAG, verification);
	        	// A reply starting with "received" verifies. One starting with the XML declaration
	        	// marks an invalid reply. Anything else leaves both flags false.
	        	if (verification.startsWith("received"))
	        		verified = true;
	        	else if (verification.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>") )
	        		invalidReturnVal = true;

        	} catch (IOException e) {
        		LogUtil.e(TAG, "Unable to get build.txt from assets: " + e.getLocalizedMessage());
			}
		    // if we didn't verify, ask for the password again.
            if (verified == false){
            	// The password dialog is shown on the UI thread through the handler.
            	Message msg2 = new Message();
            	// Sent from the background thread; the handler shows the dialog on its own looper.
            	msg2.what = AppPasswordHandler.GETPASSWORD;
            
            	mAppPasswordHandler.sendMessage(msg2);            
            }
        } // if successfully returned from call.
    	return null;
    }
    
	/**
	 * To run on the UI thread.
	 */
    @Override
    protected void onPostExecute(Void unused) {
    	Context context = App.getAppContext();
    	// Order matters: verified wins, and invalidReturnVal is only looked at when not verified.
    	// The last branch covers everything else, including a failed download.
    	if(verified) {
			// Put verbage in the Toast Screen saying the password provided is verified 
        	Toast.makeText(context, EPLocal.getString(200), Toast.LENGTH_SHORT).show();
        	// The authenticated flag is stored for the confid returned by
        	// SettingsHelper.getConfid().
        	SettingsHelper.setAppAuthenticatedBool(SettingsHelper.getConfid(), true);
    	}
    	else if (invalidReturnVal) {
			// Put verbage in the Toast Screen saying that an invalid return value was received from the server 
        	Toast.makeText(context, EPLocal.getString(202), Toast.LENGTH_LONG).show();
    	}
    	else if (verified == false) {
			// Put verbage in the Toast Screen saying the password was invalid, 
        	Toast.makeText(context, EPLocal.getString(201), Toast.LENGTH_SHORT).show();

        	// If offline, also put verbage in saying its invalid since its offline       
        	if (!ConnectivityUtil.isOnline())
        		Toast.makeText(context, EPLocal.getString(202), Toast.LENGTH_SHORT).show();

        	Message msg = new Message();
        	msg.what = AppPasswordHandler.SHUTDOWN;
        	// re-enter password
            mActivity.runOnUiThread(mUsernameRunnable);
        }
    }
}
