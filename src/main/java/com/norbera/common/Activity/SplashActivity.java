/*
 * Runs the app's background startup on a worker thread, then hands control to a SplashHandler,
 * which calls back into this activity through its Interface methods. Those callbacks show the
 * splash image, the sponsor logo, the login web page or a delayed password check, and finally
 * launch the main tabs activity with any URN received. A static flag lets only one login or
 * password check be queued at a time, even across instances. When offline, a toast is shown and a
 * retry message goes to an AppPasswordHandler after a delay. Result code 10 means exit: dialogs
 * and child activities that return it finish this activity too.
 */
package com.norbera.common.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.norbera.common.App;
import com.norbera.common.AppPasswordHandler;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.R;
import com.norbera.common.SplashHandler;
import com.norbera.common.UserProfile;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;
import com.wang.avi.AVLoadingIndicatorView;

public class SplashActivity extends NorbeRaActivity implements
        SplashHandler.Interface {

    // Activity Values
    private static String TAG = "SplashActivity";

    // Data
    private boolean bAlertNoWifiOnStartSeen = false;

    // Static so that every SplashActivity instance shares the
    // app password authentication state.
    private static boolean bSplashShown = false;
    /**
     * Set when a login page launch or password check is queued; while true, displayLogin and
     * displayAuthenticate do nothing. It is cleared in continueToNextActivity and through
     * resetAppPasswordAuthRunning.
     */
    private static boolean bAppPasswordAuthRunning = false;
    /**
     * Static, so it is true only until the first onResume in the process; that first resume skips
     * its work because onCreate already starts the splash.
     */
    private static boolean bFirstLoad = true;
    /**
     * Read from the "softRestart" extra and false when there are no extras; when true,
     * trackAppStartup records nothing.
     */
    private boolean bSoftRestart;

    //
    // Handler
    private AppPasswordHandler mAppPasswordHandler = null;
    /**
     * Creates the handler lazily, on the first retry or check message.
     */
    protected AppPasswordHandler GetAppPasswordHandler() {
        if (mAppPasswordHandler == null) {
            mAppPasswordHandler = new AppPasswordHandler(this);
        }
        return mAppPasswordHandler;
    }

    private SplashHandler mSplashHandler;
    private AlertDialog mAlertDialog = null;
    private EditText mUserEdit = null;
    private EditText mPassEdit = null;
    // Views
    private ImageView mSplashImageView;
    private AVLoadingIndicatorView mLoadingIndicatorView;
    // URN
    private String mUrn;
    private static String lastUrn;
    // Bitmap
    private Bitmap mBitmap;
    // User profile sync
    private Handler mUpHandler = new Handler();
    /**
     * Starts user profile syncing on mUpHandler, passing 30000; it is posted to the UI thread from
     * the background startup task.
     */
    private Runnable upRunnable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Get parameters
        final Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Stays null when the extra is missing; continueToNextActivity forwards it unchanged.
            mUrn = bundle.getString("urn");
            Log.i("SplashActivity", "HasURN: " + mUrn);
            bSoftRestart = bundle.getBoolean("softRestart");
        }

        setContentView(R.layout.activity_splash);


        // Find the views
        mSplashImageView = (ImageView) findViewById(R.id.splash_image_view);
        mLoadingIndicatorView = (AVLoadingIndicatorView) findViewById(R.id.avloadingIndicatorView);



        // Display the splash image
        displaySplash();

        // Create the handler
        mSplashHandler = new SplashHandler(this);


        upRunnable = new Runnable() {
            @Override
            public void run() {
                App.data().getUserProfile().StartSyncing(mUpHandler, 30000);
            }
        };

        // App.startup_bg runs off the UI thread, and startSplash is called only after it returns,
        // so the splash sequence never starts before background startup finishes.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                App.startup_bg();

                runOnUiThread(upRunnable);
                // Start to splash
                mSplashHandler.startSplash();
            }
        });

        // Keeps this instance's URN, possibly null, in a static field shared by all instances.
        lastUrn = mUrn;
    }

    protected final String mIdentifier = "urn:norbera:udent:app";

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Builds a dialog that can't be cancelled. The localized positive button sets result 10 and
     * finishes, which signals exit to the caller; Cancel only dismisses it and leaves this
     * activity running.
     */
    protected void ShowDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                App.data().GetDialogTheme());
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(EPLocal.getString(82),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    final DialogInterface dialog,
                                    final int id) {
                                setResult(10);
                                finish();
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    final DialogInterface dialog,
                                    final int id) {
                                dialog.dismiss();
                            }
                        })
        ;
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skipped on the very first resume, because onCreate has already started the splash work.
        if (!bFirstLoad) {
            // On an exit request this finishes with result 10, clears the auth flag, and resets
            // bExitApplication so the next launch doesn't exit at once.
            if (App.data().GetApplicationExit()) {
                setResult(10);
                finish();
                resetAppPasswordAuthRunning();
                App.data().bExitApplication = false;
            } else {
                // The parent event URN clears the current conference id and blanks mUrn, so it is
                // acted on once; later resumes take the other branches.
                if (mUrn != null
                        && mUrn.equals("urn:norbera:all:event:parent:")) {
                    App.data().setCurrentConfid("");
                    mUrn = "";
                    mSplashHandler.gotoRepeatComplete();

                } else if (App.data().defines().userMustLogin()
                        || App.data().defines().userMustAuthenticate()) {
                    // Reset bAuthRunning (Login happened)
                    resetAppPasswordAuthRunning();
                    mSplashHandler.gotoRepeatComplete();
                } else {
                    mSplashHandler.gotoRepeatComplete();
                }
                // Runs after any of the three branches; with no external drive, the exit dialog is
                // shown.
                boolean extExists = EPUtility.externalDriveAvailable();
                if (!extExists) {
                    ShowDialog("Unable to locate external sdcard, required to run app. "
                            + "Please disconnect from computer or insert sdcard and restart.");
                }
            }
        }
        bFirstLoad = false;
    }

    @Override
    protected boolean blockManifestUpdatePrompt() {
        // Always true, so the manifest update prompt is blocked on this screen.
        return true;
    }

    /**
     * Hides both the loading indicator and the image view; the black background only shows if the
     * view is made visible again.
     */
    public void displayBlank() {
        // Hide the loading indicator
        mLoadingIndicatorView.setVisibility(View.GONE);
        // No image to show. use same background color.
        mSplashImageView.setBackgroundColor(0xFF000000);
        mSplashImageView.setVisibility(View.GONE);

    }

    @Override
    public void displaySplash() {
        // Shows the bundled "Default@2x" image with no padding while the loading indicator spins.
        mBitmap = FilesUtil
                .getStaticEventBitmap("Default@2x");
        // Show the loading indicator
        mLoadingIndicatorView.setVisibility(View.VISIBLE);
        // Black background behind the splash image
        mSplashImageView.setBackgroundColor(0xFF000000);
        mSplashImageView.setPadding(0, 0, 0, 0);
        mSplashImageView.setImageBitmap(mBitmap);
    }

    @Override
    public void displayLogo() {
        // Hide the loading indicator
        mLoadingIndicatorView.setVisibility(View.GONE);

        // Display sponsor image
        final long maxMemory = Runtime.getRuntime().maxMemory();
        LogUtil.i(TAG, "StopSplash Memory: " + (maxMemory / 1024) + "Kb");
        // The threshold is 20*1024*1000 = 20,480,000 bytes. A 16 MB heap (16,777,216 bytes) shows
        // the warning dialog; a 64 MB heap does not.
        if (maxMemory < (20 * 1024 * 1000)) {
            ShowDialog(EPLocal.getString(338));
        }
        // Puts 25 dp of padding around the logo, so the background color shows as a border.
        int logoPadding = EPUtility.DP(25.0F);
        mSplashImageView.setPadding(logoPadding, logoPadding, logoPadding,
                logoPadding);


        String splashBgColor = App.data()
                .getDefine("SPONSOR_SPLASH_BG_COLOR").trim();
        // Accepts the define with or without a leading '#'; for example, "FF8800" becomes
        // "#FF8800" before parsing.
        if (!splashBgColor.startsWith("#")) {
            splashBgColor = "#" + splashBgColor;
        }
        int bgColor;
        try {
            // If parsing fails, the error is logged and opaque magenta (0xFFFF00FF) is used
            // instead.
            bgColor = Color.parseColor(splashBgColor);
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG,
                    "IllegalArgumentException: " + e.getLocalizedMessage());
            bgColor = 0xFFFF00FF;
        }
        mSplashImageView.setBackgroundColor(bgColor);

        SettingsHelper.getMainSettingString("confid");

        String filePath = App.data().getDownloadLibraryManager().getEventStaticImagePath("sponsor.png");
        // Uses the downloaded sponsor.png when a path is given; a null or empty path falls back to
        // the bundled "sponsor" image.
        if (filePath == null || filePath.equals("")) {
            mBitmap = FilesUtil.getStaticEventBitmap("sponsor");
        } else {
            mBitmap = new BitmapDrawable(filePath).getBitmap();
        }
        mSplashImageView.setImageBitmap(mBitmap);
    }

    public void resetAppPasswordAuthRunning() {
        bAppPasswordAuthRunning = false;
    }

    @Override
    public void displayLogin() {

        // Check network conditions
        if (ConnectivityUtil.isOnline()) {
            // Launches at most one login page until the flag is cleared.
            if (!bAppPasswordAuthRunning) {
                bAppPasswordAuthRunning = true;
                // For "Event" projects the login page gets the display_cancel_reset option; other
                // projects get hide_cancel and exit_on_back, so the user cannot skip login.
                if (App.data().getDefine("EP_PROJECT_TYPE")
                        .equals("Event")) {
                    NorbeRaLaunchFactory.LaunchEPWebActivity(this,
                            "urn:norbera:all:webview:link:login_login.html",
                            "",
                            "display_cancel_reset");
                } else {
                    // launch the password and username prompt
                    NorbeRaLaunchFactory.LaunchEPWebActivity(this,
                            "urn:norbera:all:webview:link:login_login.html",
                            "hide_cancel",
                            "exit_on_back");
                }
            }
        } else {
            Toast.makeText(this, EPLocal.getString(231),
                    Toast.LENGTH_LONG).show();

            // When offline, the flag is left unset and a TryAgain message is posted to arrive
            // after KRetryAuthDelay (5000 ms).
            Message msg = new Message();
            msg.what = KAppPasswordHandleTryAgain;
            GetAppPasswordHandler().sendMessageDelayed(msg, KRetryAuthDelay);
        }
    }

    @Override
    public boolean displayAuthenticate() {
        // Returns false only when offline with no check already running. It returns true when a
        // check is queued now or one is already running.
        boolean result = true;

        // Check network conditions
        if (!bAppPasswordAuthRunning) {
            // Is Online?
            if (ConnectivityUtil.isOnline()) {
                bAppPasswordAuthRunning = true;
                Message msg = new Message();
                // The password check runs after KAuthenticateDelay (2000 ms).
                msg.what = KAppPasswordHandleCheckAppPassword;
                GetAppPasswordHandler().sendMessageDelayed(msg,
                        KAuthenticateDelay);
            } else {
                Toast.makeText(this, EPLocal.getString(231),
                        Toast.LENGTH_LONG).show();

                Message msg = new Message();
                msg.what = KAppPasswordHandleTryAgain;
                GetAppPasswordHandler().sendMessageDelayed(msg, KRetryAuthDelay);

                // Result pending (user may try again)
                result = false;
            }
        }
        return result;
    }

    @Override
    public boolean delayLogo() {
        // Delay the logo if the manifest is not initialized
        return !App.getManifest().isInitialized();
    }

    @Override
    public void continueToNextActivity() {
        // Clears the auth flag and marks the splash as shown, which splashShown() reports to other
        // callers.
        bAppPasswordAuthRunning = false;
        bSplashShown = true;

        trackAppStartup();

        // Hide the loading indicator
        mLoadingIndicatorView.setVisibility(View.GONE);
        // Hide the sponsor image
        mSplashImageView.setVisibility(View.GONE);

        // The empty string stands in for null only in the log; the launch receives mUrn as it is,
        // even when null.
        String urnst = (mUrn == null) ? "" : mUrn;

        LogUtil.i(TAG, "Continuing to MainTabsActivity (forwarding URN: " + urnst + ")");
        NorbeRaLaunchFactory.LaunchMainTabsActivity(this, mUrn);
    }

    @Override
    public void alertNoWifiOnStart() {
    }

    public static boolean splashShown() {
        return bSplashShown;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child that returns 10 makes the app exit, and 10 is passed up to this activity's
        // caller before it finishes.
        if (resultCode == 10) {
            App.data().exit();
            setResult(10);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void errorLoadingDatabase() {
        LogUtil.e(TAG, "Error Loading Database!");
        ShowDialog("Error loading database");
    }

    private void trackAppStartup() {
        // Nothing is recorded on a soft restart, so a restart is not counted as a new startup.
        if (!bSoftRestart) {
            UserProfileHelper.trackAppStartup();
            EPUtility.notifyServerOfAppDownload();
            UserProfile up = App.data().getUserProfile();
            if (up.IsLoggedIn()) {
                // Keeps a per-user "app"/"count" launch counter for logged-in users: it adds 1 if
                // the item exists, otherwise creates it with the value "1".
                if (up.ItemExists("app", "count", "")) {
                    up.Increment("app", "count", "", up.GetUID(), "1");
                } else {
                    up.AddWithPerm("privt", "app", "count", "", up.GetUID(),
                            "store", "1");
                }
            }

        }
    }

    //
    // Message identifiers and delays for the app password handler.
    private static final int KAppPasswordHandleCheckAppPassword = 101;
    /**
     * Message ids (101, 103) for AppPasswordHandler, and their delays in milliseconds.
     */
    private static final int KAppPasswordHandleTryAgain = 103;
    private static final int KAuthenticateDelay = 2000;
    private static final int KRetryAuthDelay = 5000;

}
