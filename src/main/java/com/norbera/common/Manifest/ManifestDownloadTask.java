/*
 * Runs a single ManifestDownload on an AsyncTask background thread, then on the UI thread posts a
 * 100% ManifestDownloadEvent to the default EventBus whatever the result. On cancellation it shows
 * a toast if the app-wide insufficient-space flag is set; ManifestDownload sets that flag when
 * storage is short. The two size getters let callers estimate progress from the expected package
 * size and the bytes written so far.
 */
package com.norbera.common.Manifest;

import android.os.AsyncTask;
import android.widget.Toast;

import com.norbera.common.App;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

public class ManifestDownloadTask extends AsyncTask<URL, Void, Boolean> {

    private static final String TAG = "ManifestDownloadTask";

    private final String mConfid;
    private final ManifestDownload mManifestDownload;
    private final int mVersion;

    public ManifestDownloadTask(String confid, int version, String url) {

        mConfid = confid;
        mVersion = version;
        mManifestDownload = new ManifestDownload(confid, version, url);
    }

    @Override
    // Run on background thread
    protected Boolean doInBackground(URL... params) {
        // The URL arguments are ignored, because the download uses the URL given to the
        // constructor. If the task is already cancelled, it returns false without downloading.
        return isCancelled() ? false : mManifestDownload.download();
    }

    @Override
    // Run on UI thread after doInBackground thread finishes
    protected void onPostExecute(Boolean result) {
        // The result is ignored, so 100 is posted even after a failed download. During the run,
        // ManifestDownload caps progress at 99 until unpacking succeeds.
        EventBus.getDefault().post(new ManifestDownload.ManifestDownloadEvent(mConfid, 100));
    }

    @Override
    protected void onCancelled() {
        LogUtil.e(TAG, "Async task Cancelled");
        // The flag is only read here, never reset, so once it is set every later cancellation
        // shows the toast.
        if (App.data().bInsufficientSpace) {
            Toast.makeText(App.getAppContext(), "Insufficient space to download data update. Please increase space.", Toast.LENGTH_LONG).show();
        }
    }

    // used to estimate progress of download
    public long getPackageDownloadSize() { return mManifestDownload.getPackageDownloadSize(); }

    /**
     * Builds the same "package_<version>.zip" path as ManifestDownload, but from the constructor's
     * version, while download() replaces its own version with the remote one. File.length() gives
     * 0 when the file is missing.
     */
    public long getPackageFileSize() {

        String sPath = FilesUtil.getDir(mConfid);
        String sPackagePath = sPath + "/package_" + mVersion + ".zip";
        File fFile = new File(sPackagePath);
        return fFile.length();
    }
}
