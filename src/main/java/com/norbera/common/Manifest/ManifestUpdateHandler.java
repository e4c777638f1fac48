package com.norbera.common.Manifest;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.norbera.common.App;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.Manager.AlertDataMgr;
import com.norbera.common.UrlFileStore;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * This class is to be used to make requests regarding the download of a
 * manifest. This class will run on its own thread.
 *
 */
public class ManifestUpdateHandler extends Handler {
    private static final String TAG = "ManifestUpdateHandler";

    public static class ManifestUpdateEvent {
        ManifestUpdateEvent() {
        }
    }

    public static class ManifestAuxUpdateEvent {
        public final int percent;

        ManifestAuxUpdateEvent(int percent) {
            this.percent = percent;
        }
    }

    public static class ManifestDownloadMsgEvent {
        public final String message;

        public ManifestDownloadMsgEvent(String message) {
            this.message = message;
        }
    }

    public static class ManifestContentDownloadEvent {
        public final String confid;
        public final int progress;
        public final int max;

        ManifestContentDownloadEvent(String confid, int progress, int max) {
            this.confid = confid;
            this.progress = progress;
            this.max = max;
        }
    }

    public static class CellDataPromptEvent {

    }

    /*
     * Delay before the first update check and the default interval between checks.
     */
    private static final int UPDATE_CHECK_INITIAL_INTERVAL = 15000; // ~15s
    private static final int UPDATE_CHECK_INTERVAL = 300000;

    private static final int MSG_ATTEMPT_UPDATE = 1;
    private static final int MSG_DOWNLOAD_MANIFEST = 2;
    private static final int MSG_POPULATE_DL_LIBS = 3;
    private static final int MSG_DOWNLOAD_AUX_FILES = 4;

    private static final long AUX_DOWNLOAD_DELAY = 2000;
    private static final int AUX_MAX_DOWNLOAD_ATTEMPTS = 20;

    private static HandlerThread mHandlerThread;
    private static boolean bDownloading = false;
    private int manifestRequestRate = UPDATE_CHECK_INTERVAL;
    private int mRemoteVersionDownloading = 0;
    private boolean bManifestUpdateError = false;
    private int currentUpdateVersion = -1;
    private int mAuxAttempts;
    private String mConfid;
    private String mUrl;

    public boolean downloading() {
        return bDownloading;
    }

    private ManifestUpdateHandler(String confid, String url, Looper looper) {
        super(looper);

        mConfid = confid;
        FilesUtil.createEventDirectory(mConfid);
        mUrl = url;
    }

    public static ManifestUpdateHandler create(String confid, String url) {
        mHandlerThread = new HandlerThread("ManifestUpdateHandler");
        mHandlerThread.start();

        return new ManifestUpdateHandler(confid, url, mHandlerThread.getLooper());
    }

    public void start() {
        sendEmptyMessageDelayed(MSG_ATTEMPT_UPDATE, UPDATE_CHECK_INITIAL_INTERVAL);
    }

    public void startDownload() {
        sendEmptyMessage(MSG_DOWNLOAD_MANIFEST);
    }

    public void forceCrash() {
        throw new RuntimeException("This is a crash");
    }

    @Override
    public void handleMessage(Message msg) {
        removeCallbacksAndMessages(null);
        switch (msg.what) {
            case MSG_ATTEMPT_UPDATE:
                if (manifestUpdateAvailable()) {
                    sendEmptyMessage(ManifestUpdateHandler.MSG_DOWNLOAD_MANIFEST);
                } else {
                    sendEmptyMessageDelayed(MSG_ATTEMPT_UPDATE, manifestRequestRate);
                }
                break;
            case MSG_DOWNLOAD_MANIFEST:
                // Don't attempt it on cellular data unless updating over it is allowed
                if (ConnectivityUtil.onCellData() && !updateOnCell()) {
                    return;
                }
                if (!bDownloading) {
                    bDownloading = true;
                    ManifestDownload manifestDownload = new ManifestDownload(mConfid, mRemoteVersionDownloading, mUrl);
                    if (manifestDownload.download()) {
                        currentUpdateVersion = mRemoteVersionDownloading;
                        sendEmptyMessage(ManifestUpdateHandler.MSG_POPULATE_DL_LIBS);
                    } else {
                        if (manifestDownload.downloadSuccess()) {
                            if (!manifestDownload.unpackSuccess()) {
                                /*
                                 * The manifest was downloaded but could not be unpacked. Raise the minimum
                                 * version so this one is not downloaded again, and flag the error.
                                 */
                                SettingsHelper.setMinimumManifestForUpdate(manifestDownload.getVersion() + 1);
                                bManifestUpdateError = true;
                            }
                        }
                    }
                    sendEmptyMessageDelayed(MSG_ATTEMPT_UPDATE, manifestRequestRate);
                    bDownloading = false;
                }
                break;
            case MSG_POPULATE_DL_LIBS:
                downloadManifestContent(mConfid);
                sendEmptyMessage(MSG_DOWNLOAD_AUX_FILES);

                break;
            case MSG_DOWNLOAD_AUX_FILES:
                if (allManifestAuxFilesLocal()) {
                    if (App.getManifestManager().getNotified()) {
                        sendEmptyMessageDelayed(MSG_ATTEMPT_UPDATE, manifestRequestRate);
                    } else {
                        App.getManifestManager().setRequiresNotification();
                    }
                    EventBus.getDefault().post(new ManifestUpdateEvent());
                } else {
                    sendEmptyMessageDelayed(MSG_DOWNLOAD_AUX_FILES, AUX_DOWNLOAD_DELAY);
                }
                break;
        }
    }

    /**
     * Check to see if a new manifest is available
     *
     * @return true if a new manifest is available
     */
    private boolean manifestUpdateAvailable() {
        boolean updateAvailable = false;

        // Store off the remote app version ready for consumption elsewhere.
        String[] remoteAppVersion = new String[1];

        // Get the version as well as the manifest refresh rate
        int[] remoteRate = new int[1];
        int[] numRemoteFiles = new int[1];
        int remoteVersion = ManifestParser.parseManifestRemoteForVersion(mUrl, remoteAppVersion, remoteRate, numRemoteFiles);
        App.data().lastRemoteAppVersion = remoteAppVersion[0];
        if (remoteVersion == -1) {
            LogUtil.w(TAG, "Unable to parse remote app version: url=" + mUrl + ", version=" + remoteAppVersion[0]);
            return false;
        }
        manifestRequestRate = remoteRate[0] * 1000;

        /*
         * If the min manifest is in this range then we don't want to bother re-downloading
         */
        if (remoteVersion < SettingsHelper.getMinimumManifestForUpdate()) {
            LogUtil.w(
                    TAG,
                    "Remote version is not higher than the minimum required to prevent unnecessary re-downloads."
            );
            return false;
        }

        // See if we're running an app version which requires an update, that is, if we're running a version
        // which is less than the remote app version that's in the manifest.
        // If so, notify the user and don't check the remote manifest version.
        int[] result = new int[1];
        if (!EPUtility.CompareAppVersions("8.0.1", remoteAppVersion[0], result)) {
            LogUtil.e(TAG, "Unable to compare app versions: local=8.0.1, remote=" + remoteAppVersion[0]);
            return false;
        }
        if (result[0] < 0) {
            // The current app version is less than the remote version:
            //   the app needs to be upgraded!
            appRequiresUpdate();
            return false;
        }

        // See if we're dealing with a new version
        int localVersion = ManifestParser.parseManifestLocalForVersion(mConfid);
        if (localVersion == -1) {
            localVersion = ManifestParser.parseManifestAssetForVersion();
        }
        if (remoteVersion <= localVersion) {
            LogUtil.v(TAG, "**********************************************************");
            LogUtil.v(TAG, "remoteVersion(" + remoteVersion
                    + ") <= localVersion(" + localVersion + ")");
            LogUtil.v(TAG, "**********************************************************");
        } else {
            LogUtil.v(TAG, "**********************************************************");
            LogUtil.v(TAG, "remoteVersion(" + remoteVersion + ") > localVersion("
                    + localVersion + ")");
            LogUtil.v(TAG, "**********************************************************");
            mRemoteVersionDownloading = remoteVersion;
            updateAvailable = true;
        }

        return updateAvailable;
    }

    private void appRequiresUpdate() {
        // Show a message unless we've already notified the user
        // about this state in this session
        if (!App.getManifestManager().bAppRequiresUpdateShown) {
            App.getManifestManager().bAppRequiresUpdateShown = true;
            EventBus.getDefault().post(new ManifestDownloadMsgEvent(
                    "Your app appears to be out of date." +
                            " Please go to the app store to update your app.")
            );
        }
    }

    public static void downloadManifestContent(String confid) {
        DownloadLibrary imageLib = App.data().getDownloadLibraryManager().getImageLibrary(confid);
        DownloadLibrary eventImageLib = App.data().getDownloadLibraryManager().getEventImageLibrary(confid);
        DownloadLibrary staticImageLib = App.data().getDownloadLibraryManager().getStaticImageLibrary(confid);
        AlertDataMgr alertDataMgr = App.data().getBackgroundMgr().getAlertDataManager();
        if (alertDataMgr.getAlertDbData().Setup(confid)) {
            alertDataMgr.getAlertDbData().GetAlertBannersAsHtmlFragment(
                    imageLib); // add all the banner ad urls in Alert DB
        }
        BaseManifest manifest = new BaseManifest(confid);
        manifest.parseManifest();
        MapsXml tmpMapsXml = (MapsXml) manifest.getItem("maps");
        if (tmpMapsXml != null && tmpMapsXml.OpenFile()) {
            int num = tmpMapsXml.GetNumItems();
            String url;
            for (int idx = 0; idx < num; idx++) {
                EventBus.getDefault().post(new ManifestContentDownloadEvent(confid, idx, num));
                url = tmpMapsXml.GetElement(idx).GetAttribute("s");
                // Only remote map files are added to the download library
                if (EPUtility.IsHTTP(url)) {
                    if (eventImageLib.AddItem(url)) {
                        LogUtil.i(TAG, "AddItem Success: " + url);
                    } else {
                        LogUtil.e(TAG, "AddItem Failed: " + url);
                    }
                }
            }
        }

        /*
         * Add the category images (and their @2x variants) to the download library.
         */
        CategoriesXml tmpCategoriesXml = (CategoriesXml) manifest.getItem("categories");
        if (tmpCategoriesXml != null && tmpCategoriesXml.OpenFile()) {
            int num = tmpCategoriesXml.getNumSubItems(0);
            String url;
            for (int idx = 0; idx < num; idx++) {
                url = tmpCategoriesXml.GetCategoryPath(idx);
                if (!EPUtility.IsHTTP(url)) {
                    continue;
                }
                // All Image AddItems
                if (eventImageLib.AddItem(url)) {
                    LogUtil.i(TAG, "AddItem Success: " + url);
                } else {
                    LogUtil.e(TAG, "AddItem Failed: " + url);
                }

                // Add an entry for the @2x png's
                if (eventImageLib.AddItem(url.replace(".png", "@2x.png"))) {
                    LogUtil.i(TAG, "AddItem Success: " + url);
                } else {
                    LogUtil.e(TAG, "AddItem Failed: " + url);
                }
            }
        }

        /*
         * The alert file is fetched directly rather than through a download library
         */
        String ROOT_DOMAIN = App.data().getDefine("ROOT_DOMAIN");
        if (ROOT_DOMAIN.equals("http://localhost:8888/")) {
            ROOT_DOMAIN = "http://10.0.2.2:8888/";
        }

        DefinesXml definesXml = manifest.getDefinesXml();
        String ALERT_URL = ROOT_DOMAIN;
        ALERT_URL += definesXml.getDefine("ALERT_URL");
        ALERT_URL = ALERT_URL.replace("alert.xml", "alert.zip");
        UrlFileStore urlFileStore = new UrlFileStore(FilesUtil.getFile(confid, ""), false);
        urlFileStore.SetUsernamePassword(
                EPUtility.genAuthParam1(),
                EPUtility.genAuthParam2()
        );
        urlFileStore.loadData(ALERT_URL, null);

        /*
         * The same applies for the AD_DB
         */
        String AD_URL = ROOT_DOMAIN;
        AD_URL += definesXml.getDefine("AD_URL");
        UrlFileStore urlFileStore2 = new UrlFileStore(FilesUtil.getFile(confid, ""), false);
        urlFileStore2.SetUsernamePassword(
                EPUtility.genAuthParam1(),
                EPUtility.genAuthParam2()
        );
        urlFileStore2.loadData(AD_URL, null);

        /*
         * Finally add any images in the images section to the static image library.
         */
        ImagesXml tmpImagesXml = (ImagesXml) manifest.getItem("images");
        if (tmpImagesXml != null && tmpImagesXml.OpenFile()) {
            int num = tmpImagesXml.getNumSubItems(0);
            String url;
            for (int idx = 0; idx < num; idx++) {
                url = tmpImagesXml.GetImagePath(idx);
                if (!EPUtility.IsHTTP(url)) {
                    continue;
                }
                // All Image AddItems
                if (staticImageLib.AddItem(url)) {
                    LogUtil.i(TAG, "AddItem Success: " + url);
                } else {
                    LogUtil.e(TAG, "AddItem Failed: " + url);
                }
            }
        }
    }

    public int getVersion() {
        return currentUpdateVersion;
    }

    public boolean manifestUpdateError() {
        return bManifestUpdateError;
    }

    /**
     * Check all of the download libraries and see if any files
     * still need to be downloaded
     *
     * @return true if all files in all libraries have been downloaded or the attempt
     * limit has been exceeded, false otherwise
     */
    private boolean allManifestAuxFilesLocal() {
        int local = App.data().getDownloadLibraryManager().totalLocalFiles(mConfid);
        int total = App.data().getDownloadLibraryManager().totalFiles(mConfid);
        int percent = (int) (100 * ((float) (local / (float) total)));

        EventBus.getDefault().post(new ManifestAuxUpdateEvent(percent));

        boolean allLocal = false;
        if (App.data().getDownloadLibraryManager().allLibrariesLocal(mConfid)
                || mAuxAttempts > AUX_MAX_DOWNLOAD_ATTEMPTS) {
            // reset count
            mAuxAttempts = 0;
            allLocal = true;
        } else {
            mAuxAttempts++;
        }

        return allLocal;
    }

    /**
     * Check if the manifest may be updated over cellular data.
     * If the user still has to be asked, a prompt event is posted. When not allowed, the next check is scheduled.
     *
     * @return true if allowed to update, false otherwise
     */
    public boolean updateOnCell() {
        boolean allowed = true;

        //If on Cellular we should update depending on preferences
        if (App.data().getDefine("CELL_DATA_UPDATE_PROMPT").equals("true")) {
            if (SettingsHelper.getPromptedForCellData()) {
                if (!SettingsHelper.getUpdateOverCellData()) {
                    allowed = false;
                }
            } else {
                allowed = false;
                EventBus.getDefault().post(new CellDataPromptEvent());
            }
        } else {
            allowed = SettingsHelper.getUpdateOverCellData();
        }

        if (!allowed)
            sendEmptyMessageDelayed(MSG_ATTEMPT_UPDATE, UPDATE_CHECK_INTERVAL);
        return allowed;
    }
}
