/*
 * Drives startup on the thread that owns this handler: splash, logo, data loading, login or
 * authentication, then the next activity. startSplash starts the chain, and each handled message
 * posts the following step through the methods below. handleMessage first clears every pending
 * message and callback, so only steps posted while handling the current message remain queued. The
 * Interface callbacks perform the screen changes and report busy or skip states back.
 */
package com.norbera.common;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;

/**
 * Handler that deals with the Activity flow of splash/logo/authentication/data loading
 */
public class SplashHandler extends Handler {

    private static final String TAG = "SplashHandler";

    public interface Interface {
        void displaySplash();
        void displayLogo();
        void continueToNextActivity();
        void alertNoWifiOnStart();
        void errorLoadingDatabase();
        boolean delayLogo();
        void displayLogin();
        boolean displayAuthenticate();
    }

    /**
     * Default sequence: 10, then 11 after TIME_SPLASH, 13 after TIME_LOGO, and 14 once login
     * checks pass.
     */
    private static final int MSG_SPLASH_START = 10;
    private static final int MSG_LOGO_START = 11;
    private static final int MSG_LOGO_BUSY = 12;
    private static final int MSG_LOGO_COMPLETE = 13;
    private static final int MSG_NEXT_ACTIVITY = 14;



    private static final long TIME_LOGO_DELAY = 1000;	// 1 second delay
    private static final long TIME_SPLASH = 5500;  		// 5.5 seconds splash
    private static final long TIME_LOGO = 3000; 			// 3 seconds at logo

    private Interface mSplashHandlerInterface;

    /**
     * confid for which data was last reset and loaded; while non-empty and equal to the stored
     * setting, setupData skips reloading.
     */
    protected String appConfidReset = "";

    public SplashHandler(Interface splashInterface) {
        Log.i(TAG, "Creating SplashHandler");
        mSplashHandlerInterface = splashInterface;
    }

    /**
     * Start the initial splash image
     */
    public void startSplash() {
        Message.obtain(this, MSG_SPLASH_START, 0,0).sendToTarget();
    }

    /**
     *  Start the logo image
     */
    public void startLogo(long time) {
        Message m = new Message();
        m.what = MSG_LOGO_START;
        if(time <= 0){
            sendMessage(m);
        } else {
            sendMessageDelayed(m, time);
        }
    }

    /**
     * Delay before moving onto the next activity
     */
    public void delayNextActivity(){
        startNextActivity(TIME_LOGO_DELAY);
    }

    /**
     * Posts MSG_LOGO_COMPLETE after 500 ms, which runs checkAuthOrContinue again.
     */
    public void gotoRepeatComplete(){
        Message m = new Message();
        m.what = MSG_LOGO_COMPLETE;
        sendMessageDelayed(m, 500);
    }

    public void startNextActivity(long time){
        Message m = new Message();
        m.what = MSG_NEXT_ACTIVITY;
        if(time <= 0){
            sendMessage(m);
        } else {
            sendMessageDelayed(m, time);
        }
    }

    public void goDirectToNextActivity(long time){
        Message nextMessage = new Message();

        nextMessage.what = MSG_NEXT_ACTIVITY;
        sendMessageDelayed(nextMessage, time);
    }

    /**
     * This looks at the AUTH and Login defines and fires off the proper handling
     */
    public void checkAuthOrContinue() {
        Log.v(TAG, "checkAuthOrContinue");

        if (App.data().defines().userMustLogin()) {
            mSplashHandlerInterface.displayLogin();
        } else if (App.data().defines().userMustAuthenticate()) {
            boolean skipAuth = mSplashHandlerInterface.displayAuthenticate();
            if (skipAuth){
                gotoRepeatComplete();
            }
        } else {
            goDirectToNextActivity(50);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // The message being handled is already dequeued, so this drops only other pending steps;
        // messages posted below are queued after the clear and survive.
        removeCallbacksAndMessages(null);
        switch (msg.what) {
            case MSG_SPLASH_START:
                Log.v(TAG, "MSG_SPLASH_START");
                mSplashHandlerInterface.displaySplash();
                startLogo(TIME_SPLASH);
                break;

            case MSG_LOGO_START:
                Log.v(TAG, "MSG_LOGO_START");
                boolean busy = mSplashHandlerInterface.delayLogo();

                // While the interface reports busy, the logo step retries each second and data
                // loading waits.
                if (busy) {
                    LogUtil.v(TAG, "Splash sto`p delayed");
                    startLogo(TIME_LOGO_DELAY);
                } else {
                    // We need to load the database first
                    if (!setupData()) {
                        LogUtil.v(TAG, "Error initializing app data. App must quit.");
                        mSplashHandlerInterface.errorLoadingDatabase();
                    } else {
                        mSplashHandlerInterface.displayLogo();

                        Message m = new Message();
                        m.what = MSG_LOGO_COMPLETE;
                        sendMessageDelayed(m, TIME_LOGO);

                    }
                }

                break;
            case MSG_LOGO_COMPLETE:
                Log.v(TAG, "MSG_LOGO_COMPLETE");
                checkAuthOrContinue();
                break;
            case MSG_NEXT_ACTIVITY:
                Log.v(TAG, "MSG_NEXT_ACTIVITY");
                mSplashHandlerInterface.continueToNextActivity();
                break;
        }
        super.handleMessage(msg);
    }


    /**
     * Returns true with no work when confid is unchanged and non-empty. Otherwise it records the
     * new confid, resets and initialises app data, and returns init's result. Each duration is
     * logged in milliseconds by dividing the nanoTime difference by 1,000,000.
     */
    private boolean setupData(){

        boolean result;

        // Check to see if the confid has changed
        if (appConfidReset.equals(SettingsHelper.getMainSettingString("confid")) &&
                (!appConfidReset.isEmpty())) {
            // The app settings have already been reset for this event
            // since there was no change
            result = true;
        } else {
            appConfidReset = SettingsHelper.getMainSettingString("confid");

            long startTime;

            startTime = System.nanoTime();
            App.resetData();
            LogUtil.i(TAG," resetData(" + (System.nanoTime() - startTime)/1000000 + "ms): ");

            startTime = System.nanoTime();
            result = App.data().init();
            LogUtil.i(TAG," App.data().init(" + (System.nanoTime() - startTime)/1000000 + "ms): ");
        }

        return result;
    }
}
