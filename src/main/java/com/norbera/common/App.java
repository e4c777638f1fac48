/*
 * Abstract application base that holds process-wide singletons: the application instance and
 * context, plus the lazily created ApplicationData and ManifestManager. It also loads the native
 * sqliteX library when the class loads. startup_bg sets up localisation, runs startup for
 * LeakCanary, the Facebook SDK and Crashlytics, creates the background manager, opens the defines
 * XML and loads the manifest, in that order. Subclasses supply the identifiers that
 * EPBaseInfoInterface requires.
 */
package com.norbera.common;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.norbera.common.Manifest.DefinesXml;
import com.norbera.common.Manifest.EPManifest;
import com.norbera.common.Manifest.ManifestManager;
import com.norbera.common.Utils.BuildInfoHelper;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.facebook.FacebookSdk;
import com.squareup.leakcanary.LeakCanary;

import io.fabric.sdk.android.Fabric;

public abstract class App extends Application implements EPBaseInfoInterface {
    
    @SuppressWarnings("unused")
    private static final String TAG = "App";
    
    static {
        // Loaded in a static block so the native library is present before any App code runs.
        System.loadLibrary("sqliteX");
    }
    
    private static App mApplication;
    private static Context mContext;

    private static ApplicationData mApplicationData;
    private static ManifestManager mManifestManager;
    
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        mApplication = this;
        // Set here, before onCreate, so the static accessors work for code run during attach;
        // onCreate later swaps in the application context.
        mContext = this;
    }

    @Override
    public void onCreate() {
                
        super.onCreate();    
        mApplication = this;
        mContext = getApplicationContext();
        
    }    
    
    public static void startup_bg() {
            
        int localInt = EPUtility.GetLocalForAtivLocal();
        
        EPLocal.SetLanguage(localInt);
        EPLocal.init();

        // startup writes Crashlytics variables, which call data() and so create ApplicationData
        // before the next line asks it for the background manager.
        App.getApp().startup();
        App.data().getBackgroundMgr(); // instantiate the background manager
        
        // Load the defines
        DefinesXml definesXml = new DefinesXml("./defines_0.xml", "defines");
        definesXml.Open();

        // Make sure the manifest is in memory
        getManifest();
    }
    
    public void startup() {

        LeakCanary.install(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        
        startCrashlytics(mContext);
    }
    
    public static Context getAppContext() {
        return mContext;
    }
        
    public static App getApp() {
        return mApplication;
    }
    
    /**
     * Synchronized lazy creation so concurrent first calls share one ManifestManager.
     */
    public static synchronized ManifestManager getManifestManager() {
        
        if( mManifestManager == null ) {
            
            mManifestManager = new ManifestManager();
            
        }
        
        return mManifestManager;
        
    }
    
    public static EPManifest getManifest() {
        
        return getManifestManager().getManifest();
        
    }
    
    public static synchronized ApplicationData data() {
        
        if( mApplicationData == null ) {
            
            // Built with getAppContext, so the first call must come after attachBaseContext has
            // set the context.
            mApplicationData = new ApplicationData(getAppContext());
            
        }
        
        return mApplicationData;
        
    }
    
    public static void resetData() {
        // Drops both singletons; the next data() or getManifestManager() call builds fresh ones.
        mApplicationData = null;
        mManifestManager = null;
    }

    private void startCrashlytics(Context context) {
        
        String mIdentifier =
                getCrashlyticsIdentifier();
        
        Crashlytics crModule = new Crashlytics();
        
        Fabric mFabric = new Fabric.Builder(context)
            .kits(crModule)
            .appIdentifier(mIdentifier)
            .build();

        Fabric.with(mFabric);
        
        // Runs after Fabric.with so Crashlytics is set up before values are written to it.
        getApp().setCrashlyticsVariables();
        
    }

    private void setCrashlyticsVariables() {
        
        Bundle buildInfo = BuildInfoHelper.getInfo();
        String revNum = buildInfo.getString("revision_number");
        
        Crashlytics.setString("Package", getApplicationContext().getPackageName());
        Crashlytics.setString("Revision", revNum );
        Crashlytics.setString("App Version", buildInfo.getString("app_version"));
        Crashlytics.setString("Manifest", buildInfo.getString("getManifest"));
        Crashlytics.setString("Release", buildInfo.getString("release"));
        Crashlytics.setString("Build Date", buildInfo.getString("build_date"));
        Crashlytics.setString("Timestamp", buildInfo.getString("timestamp"));
        Crashlytics.setString("ABI 1", android.os.Build.CPU_ABI);
        Crashlytics.setString("ABI 2", android.os.Build.CPU_ABI2);
        
        String confid = App.data().getCurrentConfid();
        Crashlytics.setString("Confid", confid );

        // Set the user id in Crashlytics
        if( !data().getUserProfile().GetMyId().equals("") ) {
            Crashlytics.setUserIdentifier(data().getUserProfile().GetMyId());            
        }
        
    }
    
    private String getCrashlyticsIdentifier() {
        
        return "com.norbera.common";
        
    }
    
}
