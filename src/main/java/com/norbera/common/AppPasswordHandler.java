package com.norbera.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.norbera.common.Utils.SettingsHelper;

/**
 * 
 * This handler will manage the creation of the UsernameRunnable
 * and handling of the messages directly related to verifying the
 * app's password.
 *
 */
public class AppPasswordHandler extends Handler {   
    private static final String TAG = "AppPasswordHandler";
    
	// when we need to retrieve the password, show a dialog box.
    public final static int GETPASSWORD = 101;    
    
    // test the entered password against the server.
    public final static int TESTPASSWORD = 102;  
    
    // Shutdown the app.  
    public final static int SHUTDOWN = 103;
    
    // Reset the confid of the system to the original confid, and shutdown.
    public static final int RESET_AND_SHUTDOWN = 104;
    
	private Activity mActivity;

	public UsernameRunnable mUsernameRunnable;
    
    /**
     * The runnable is built here and bound to this handler, so the dialog and the handler share
     * one instance from construction on.
     */
    public AppPasswordHandler(Activity activity) {	
    	this.mActivity = activity;
    	mUsernameRunnable = new UsernameRunnable(activity, this);
    }
    
    /**
     * Reports false when there is no runnable.
     */
    public boolean isVisible() {
    	if (mUsernameRunnable != null)
    		return mUsernameRunnable.isVisible();
    	else 
    		return false;
    }
    
    public AlertDialog Create(Activity activity, View.OnClickListener listener)
    {
        return mUsernameRunnable.Create(activity, listener);
    }


	public void Show() {
		mUsernameRunnable.Show();		
	}
	
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case GETPASSWORD:   
        	// The password was wrong or some other error has occurred,
        	// so display the dialog and ask for the password again.
        	mActivity.runOnUiThread(mUsernameRunnable);
        	break;
        	
        // Each test starts a new task, because an AsyncTask instance can only be executed once.
        case TESTPASSWORD:
            AppAuthCheckAsync verifyPasswordTask = new AppAuthCheckAsync(mActivity, mUsernameRunnable, this);
            verifyPasswordTask.execute();
            break;
            
        case SHUTDOWN:
        	mActivity.finish();
        	break;
        // The primary confid is restored both in memory and in settings before finishing.
        // setCurrentConfid already writes "confid", so the second write stores the same value.
        case RESET_AND_SHUTDOWN:
            String primaryConfid = App.data().getPrimaryConfid();
            App.data().setCurrentConfid(primaryConfid);
            SettingsHelper.setMainSettingString("confid", primaryConfid);
            mActivity.finish();
        	break;
        }        
        // Runs after every case, handled or not.
        super.handleMessage(msg);
    }
    
    public void onClick(View v)
	{
		mUsernameRunnable.onClick(v);
	}

}
