/*
 * Holds app-wide state: it lazily creates and caches the managers other code asks for (downloads,
 * background work, journal, user profile, manifest updates, tables) and stores the confid and
 * per-confid credentials. After construction, init() must run. It reads the current confid, loads
 * and checks the manifest, and only when the database check passes does it start the user-profile
 * timer and the manifest update handler. Credentials live in a SharedPreferences file named after
 * the current confid, so a confid change switches to another set of stored credentials. Most lazy
 * getters are synchronized on this object, so racing first calls build one instance.
 */
package com.norbera.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;

import com.norbera.common.Journal.JournalManager;
import com.norbera.common.Manager.BackgroundManager;
import com.norbera.common.Manager.DataIndexMgr;
import com.norbera.common.Manifest.Defines;
import com.norbera.common.Manifest.DefinesValues;
import com.norbera.common.Manifest.DefinesXml;
import com.norbera.common.Manifest.EPManifest;
import com.norbera.common.Manifest.ManifestUpdateHandler;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Table.EPTableFactory;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SecureTimeUtil;
import com.norbera.common.Utils.SettingsHelper;
import com.norbera.common.XmlData.XmlData;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

public class ApplicationData {
    /**
     * Bounds that getQueryRate clamps every rate into, whether the rate comes from the user
     * profile or the manifest manager.
     */
    public static final int APPPLICATION_MIN_QUERY_RATE = 20;
    public static final int APPPLICATION_MAX_QUERY_RATE = 4000;

    public final String EP_MANIFEST_UPDATE_INTENT = "ativ.software.custom.intent.action.MANIFEST_UPDATE";
    public final String MANIFEST_UPDATE = EP_MANIFEST_UPDATE_INTENT;

    public final String  EVENT_PILOT_VERSION="8.0.1";
    /**
     * Created in the constructor and never replaced; getSecureTimeMs reads time through it.
     */
    private SecureTimeUtil mStu = null;
    public String lastRemoteAppVersion;

    private UserProfile mUserProfile;
    private JournalManager mJournalManager;
    private String mCurrentConfid = "";
    private String mPrimaryConfid = "";
    private String mPackageName = "";
    private DownloadLibraryManager mDownloadLibraryManager;
    private BackgroundManager mBackgroundMgr;
    private ManifestUpdateHandler mManifestUpdateHandler;
    private DataIndexMgr mDataIndexMgr;

    // Map of data tables that can be searched and their current selections for search.
    private HashMap<String, SelectorSet> searchSelectorMap = new HashMap<String, SelectorSet>();
    private static final String TAG = "ApplicationData";

    /*
     *  Exit flag, set by SetApplicationExit.
     */
    public boolean bExitApplication = false;

    /**
     * Used to indicate if space has been exhausted
     */
    public boolean bInsufficientSpace = false;

    /**
     * Binds the secure time service with a fresh connection before creating the SecureTimeUtil, so
     * the helper has a service binding to use.
     */
    public ApplicationData(Context appContext) {
        setPackageName(appContext.getPackageName());

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 8;

        SecureTimeUtil.SecureTimeServiceConnection conn = new SecureTimeUtil.SecureTimeServiceConnection();
        SecureTimeUtil.bindHelper(appContext, conn);
        mStu = new SecureTimeUtil();
    }

    /**
     * Returns true only when the manifest loads and its database check passes. Download-library
     * downloads start once the manifest exists, even if checkDatabase later fails.
     */
    public boolean init() {
        boolean result = false;
        // Retrieve the confid first.
        getCurrentConfid();
        long startTime = System.nanoTime();
        EPManifest tmp = App.getManifestManager().getManifest();
        if (tmp == null) {
            LogUtil.e(TAG, "Unable to get manifest");
        } else {
            LogUtil.i(TAG, " getManifest(" + (System.nanoTime() - startTime) / (long) 1e6 + "ms): ");
            startTime = System.nanoTime();
            tmp.cleanupManifestFiles();
            LogUtil.i(TAG, " cleanupManifestFiles(" + (System.nanoTime() - startTime) / (long) 1e6 + "ms): ");

            // Also creates the download library manager here on first use.
            getDownloadLibraryManager().startDownloadLibraryDownloads();
            startTime = System.nanoTime();
            result = tmp.checkDatabase();
            if (result) {
                LogUtil.i(TAG, " checkDatabase(" + (System.nanoTime() - startTime) / (long) 1e6 + "ms): ");
                getUserProfile().TimerUpdate();
                // Only this successful path creates and starts the update handler, which the
                // unguarded start methods below rely on.
                getManifestUpdateHandler();
            }
        }
        return result;
    }

    public void SetApplicationExit() {
        // Nothing shown resets this flag, so once set it stays true for this object's lifetime.
        bExitApplication = true;
    }

    public boolean GetApplicationExit() {
        return bExitApplication;
    }

    public void exit() {
        App.getManifestManager().shutdown();
        getUserProfile().Shutdown();
        if (mManifestUpdateHandler != null) {
            // A null token removes every pending callback and message on the handler, so no
            // manifest update work runs after exit.
            mManifestUpdateHandler.removeCallbacksAndMessages(null);
        }
    }

    // Download Library
    public synchronized DownloadLibraryManager getDownloadLibraryManager() {
        if (mDownloadLibraryManager == null) {
            mDownloadLibraryManager = new DownloadLibraryManager(App.getManifestManager());
        }
        return mDownloadLibraryManager;
    }

    public synchronized BackgroundManager getBackgroundMgr() {
        if (mBackgroundMgr == null) {
            mBackgroundMgr = new BackgroundManager();
            // run() is called once, at creation, so later callers get the already running manager.
            mBackgroundMgr.run();
        }
        return mBackgroundMgr;
    }

    public DataIndexMgr getDataIndexMgr() {
        if (mDataIndexMgr == null) {
            mDataIndexMgr = new DataIndexMgr();
        }

        return mDataIndexMgr;
    }

    // Provide a method to get a secure time.
    public long getSecureTimeMs() { return mStu.getTimeMs(); }

    public String getDefine(String name){
        return App.getManifest().getDefinesXml().getDefine(name);
    }

    public Defines defines() {
        return App.getManifest().getDefinesXml().getDefines();
    }

    private DefinesXml getDefinesXml() {
        return App.getManifest().getDefinesXml();
    }

    private synchronized ManifestUpdateHandler getManifestUpdateHandler() {
        if (mManifestUpdateHandler == null) {
            // The handler is bound to the confid current at creation. A later setCurrentConfid
            // does not rebuild it.
            mManifestUpdateHandler = ManifestUpdateHandler.create(getCurrentConfid(), defines().getManifestUrl());
            mManifestUpdateHandler.start();
        }

        return mManifestUpdateHandler;
    }

    public int getManifestUpdateVersion() {
        // Yields -1 until init or manifestUpdateError has created the handler.
        return mManifestUpdateHandler == null ?
                -1 : mManifestUpdateHandler.getVersion();
    }

    public void startManifestUpdateDownload() {
        // Requires the handler to exist already, which means a successful init.
        mManifestUpdateHandler.startDownload();
    }

    public void startManifestUpdates() {
        mManifestUpdateHandler.start();
    }

    public boolean manifestUpdateError() {
        // Unlike the start methods, this creates and starts the handler if none exists yet.
        return getManifestUpdateHandler().manifestUpdateError();
    }

    public synchronized UserProfile getUserProfile() {
        if (mUserProfile == null) {
            mUserProfile = new UserProfile();
        }
        return mUserProfile;
    }

    public synchronized JournalManager getJournalManager(
            JournalManager.JournalManagerHandler handler) {
        if (mJournalManager == null) {
            // Only the first call builds the manager and runs OnStartup. Later calls just swap in
            // the new handler, so the last caller's handler receives events.
            mJournalManager = new JournalManager("mediaext");
            mJournalManager.SetHandler(handler);
            mJournalManager.OnStartup();
        } else {
            mJournalManager.SetHandler(handler);
        }
        return mJournalManager;
    }

    // Returns the confid related to the main activity of this application.
    public synchronized String getPrimaryConfid() {
        // check to see if we've already retrieved the PrimaryConfid.
        // if so, return it.
        if  (mPrimaryConfid == null || mPrimaryConfid.equals("")) {
            // Reads the confid from the bundled defines asset rather than from settings, so it
            // stays fixed however the current confid changes. If EP_PROJECT_NAME is absent or the
            // asset can't be opened, the value stays empty and the next call tries again.
            AssetManager assetManager = App.getAppContext().getAssets();

            InputStream is = null;
            DefinesXml mDefinesXml = null;
            try {
                is = assetManager.open("data/defines_0.xml");
                if (is != null) {
                    mDefinesXml = new DefinesXml("./defines_0.xml", "defines");
                    if (mDefinesXml != null) {
                        mDefinesXml.parseXmlFile(is, true); // Parse the bundled defines_0.xml file
                        DefinesValues definesValues = mDefinesXml.getValues();
                        if (definesValues != null) {
                            int itemCount = definesValues.getNumValuesItems();
                            for (int i = 0; i < itemCount; i++) {
                                String key = definesValues.getValuesName(i);
                                // The first EP_PROJECT_NAME entry wins; the loop stops there.
                                if (key.equals("EP_PROJECT_NAME")) {
                                    mPrimaryConfid = definesValues.getValuesValue(i);
                                    break; // Successfully retrieved.
                                }
                            }
                        } else
                            LogUtil.e(TAG, "Unable to retrieve definesValues");
                    }
                }
            } catch (IOException e1) {
                LogUtil.e(TAG, "Unable to open asset");
            }
        }

        return mPrimaryConfid;
    }

    // Returns the confid related to the currently selected confid.
    // Not synchronized: the manifest reads it while loading under ManifestManager's lock, and getBackgroundMgr
    // asks for the manifest under this object's lock; taking both in turn deadlocked the splash.
    public String getCurrentConfid() {
        // An empty value counts as unset, so settings are read again on each call until a
        // non-empty confid is stored.
        if  (mCurrentConfid == null || mCurrentConfid.equals("")) {
            mCurrentConfid = SettingsHelper.getMainSettingString("confid");
        }

        return mCurrentConfid;
    }

    public void setCurrentConfid(String confid) {
        // Updates memory and persisted settings together, so a restart sees the same confid.
        mCurrentConfid = confid;
        SettingsHelper.setMainSettingString("confid", mCurrentConfid);
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public synchronized SelectorSet getSearchSelectorSet(String tableName) {
        // Entries are made on first request: "agenda" gets an AgendaSelectorSet, any other name a
        // plain SelectorSet.
        if (!searchSelectorMap.containsKey(tableName)) {
            if (tableName.equals("agenda"))
                searchSelectorMap.put(tableName, new AgendaSelectorSet());
            else
                searchSelectorMap.put(tableName, new SelectorSet());
        }

        return searchSelectorMap.get(tableName);
    }

    public synchronized void setSearchSelectorSet(String tableName, SelectorSet selectorSet) {
        // Only allow preset tableNames to be changed.
        if (searchSelectorMap.containsKey(tableName))
            searchSelectorMap.put(tableName, selectorSet);
    }

    public String getUsername(String identifier) {
        String curId = identifier; 

        // The key is "<identifier>:user" in the current confid's preferences file; a missing key
        // returns "".
        if (getDefinesXml().getDefine("EP_ONE_SIGN_ON_ENABLED").equals("true")) {
            // With one sign-on, every identifier except twitter shares the oso credentials.
            if (!identifier.equals("urn:norbera:udent:twitter")) {
                // For example, with one sign-on enabled any identifier other than the twitter one
                // reads the key "urn:norbera:udent:oso:user".
                curId = "urn:norbera:udent:oso";
            }
        }
        SharedPreferences settings = App.getAppContext().getSharedPreferences(getCurrentConfid(), Context.MODE_PRIVATE);
        String username = settings.getString(curId + ":user", "");
        return username;
    }

    // Gets the stored password from the sharedPreferences of the app.
    public String getPassword(String identifier) {
        String curId = identifier;
        // Stays null only if reading preferences throws; a missing key gives "".
        String password = null;

        if (getDefinesXml().getDefine("EP_ONE_SIGN_ON_ENABLED").equals("true")) {
            // With one sign-on, every identifier except twitter shares the oso credentials.
            if (!identifier.equals("urn:norbera:udent:twitter")) {
                curId = "urn:norbera:udent:oso";
            }
        }
        try{
            SharedPreferences settings = App.getAppContext().getSharedPreferences(getCurrentConfid(), Context.MODE_PRIVATE);
            password = settings.getString(curId + ":pass", "");
        } catch (Exception e) {
            LogUtil.e(TAG, "Error: " + e.getLocalizedMessage());
        }

        return password;
    }

    public boolean setUsername(String identifier, String username) {
        String curId = identifier;

        if (getDefinesXml().getDefine("EP_ONE_SIGN_ON_ENABLED").equals("true")) {
            // With one sign-on, every identifier except twitter shares the oso credentials.
            if (!identifier.equals("urn:norbera:udent:twitter")) {
                curId = "urn:norbera:udent:oso";
            }
        }

        SharedPreferences settings = App.getAppContext().getSharedPreferences(getCurrentConfid(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(curId + ":user", username);
        // commit writes synchronously and reports whether the write succeeded.
        return editor.commit();
    }

    public boolean setPassword(String identifier, String password) {
        String curId = identifier;

        if (getDefinesXml().getDefine("EP_ONE_SIGN_ON_ENABLED").equals("true")) {
            // With one sign-on, every identifier except twitter shares the oso credentials.
            if (!identifier.equals("urn:norbera:udent:twitter")) {
                curId = "urn:norbera:udent:oso";
            }
        }

        SharedPreferences settings = App.getAppContext().getSharedPreferences(getCurrentConfid(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(curId + ":pass", password);
        // The password is stored under "<identifier>:pass", mapped to the oso identifier the same
        // way as the username.
        return editor.commit();
    }

    public SecretKeySpec encryptionKey() {

        // Interleave the SHA1 hashes of two seeds and take the first 16 bytes as the AES key.
        String keyString = "";
        String encrypt_str1 = "<ENCRYPTION_SEED_1>";
        encrypt_str1 = EPUtility.SHA1(encrypt_str1);
        String encrypt_str2 = "<ENCRYPTION_SEED_2>";
        encrypt_str2 = EPUtility.SHA1(encrypt_str2);

        // Builds a string twice the first hash's length by alternating one character from each
        // hash: first-hash char 0, second-hash char 0, first-hash char 1, and so on.
        for (int i = 0; i < encrypt_str1.length(); i++) {
            keyString = keyString.concat(String.valueOf(encrypt_str1.charAt(i)));
            keyString = keyString.concat(String.valueOf(encrypt_str2.charAt(i)));
        }

        byte[] keyBytes = new byte[16];
        for (int l = 0; l < keyBytes.length; l++) {
            // Uses the platform default charset for the conversion and keeps only bytes 0–15,
            // giving a 128-bit AES key.
            keyBytes[l] = keyString.getBytes()[l];
        }

        return new SecretKeySpec(keyBytes,"AES");
    }

    public int GetDialogTheme() {
        return R.style.MyAlertDialogStyle;
    }

    public int getQueryRate() {
        int tempQueryRate;
        // For example, a rate of 5 becomes 20 and a rate of 5000 becomes 4000. Values from 20 to
        // 4000 pass through unchanged.
        if (getUserProfile().IsLoggedIn()) {
            tempQueryRate = getUserProfile().GetQueryRate();
            if (tempQueryRate < ApplicationData.APPPLICATION_MIN_QUERY_RATE) {
                tempQueryRate = ApplicationData.APPPLICATION_MIN_QUERY_RATE;
            } else if (tempQueryRate > ApplicationData.APPPLICATION_MAX_QUERY_RATE) {
                tempQueryRate = ApplicationData.APPPLICATION_MAX_QUERY_RATE;
            }
        }
        else {
            // When no user is logged in, the manifest manager's request rate is used, clamped the
            // same way.
            tempQueryRate = App.getManifestManager().manifestRequestRate;
            if (tempQueryRate < ApplicationData.APPPLICATION_MIN_QUERY_RATE) {
                tempQueryRate = ApplicationData.APPPLICATION_MIN_QUERY_RATE;
            } else if (tempQueryRate > ApplicationData.APPPLICATION_MAX_QUERY_RATE) {
                tempQueryRate = ApplicationData.APPPLICATION_MAX_QUERY_RATE;
            }
        }

        return tempQueryRate;
    }



    private Map<String, XmlData> dataMap = new HashMap<String, XmlData>();
    private Map<String, EPTable> tableMap = new HashMap<String, EPTable>();
    private Map<String, String> descMap = new HashMap<String, String>();

    public synchronized EPTable getTable(String tableName) {
        // A name mapped to null is treated as missing, so a failed factory lookup is retried on
        // the next call.
        if (!tableMap.containsKey(tableName)
                || tableMap.get(tableName) == null) {
            tableMap.put(tableName, EPTableFactory.getTable(tableName));
        }

        return tableMap.get(tableName);
    }

    public synchronized void setDesc(String id, String str) {
        // The first non-null description for an id wins. Later calls with the same id are ignored.
        if (!descMap.containsKey(id) || descMap.get(id) == null)
            descMap.put(id, str);
    }

    public synchronized String getDesc(String id) {
        // Gives null for an id never set.
        return descMap.get(id);
    }

}
