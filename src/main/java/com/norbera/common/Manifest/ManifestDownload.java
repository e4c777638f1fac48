package com.norbera.common.Manifest;

import android.os.Environment;

import com.norbera.common.App;
import com.norbera.common.NetworkFile;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

/**
 * Downloads a versioned package zip, unpacks it and verifies it. Only then does it replace
 * manifest.xml, posting progress through EventBus.
 */
public class ManifestDownload implements NetworkFile.NetworkFileHandler {

    private static final String TAG = "ManifestDownload";

    // input params
    protected String mConfid;
    protected String mUrl;
    private int mVersion;

    // output results
    private boolean bDownloadSuccess = false;
    private boolean bUnpackSuccess = false;
    private boolean bDownloadAndUnpackSuccess = false;

    // used to determine if there is enough space to write new zip file to temp location
    private long mPackageContentLength = 0L;

    /*
      Create manifest download instance.

      @param confid of the manifest being downloaded
      @param version of the manifest being updated to
      @param remote url to the manifest being downloaded
      @return instance object
    */
    public ManifestDownload(String confid, int version, String url) {

        mConfid = confid;
        mVersion = version;
        mUrl = url;
    }

    /*
      Download zip package for a manifest update version
      @return true if successful completely, otherwise false
     */
    public boolean download() {

        // If the new version package downloads and unpacks successfully, write it to the
        // useable manifest.xml and return true, otherwise return false and
        // retain the current manifest

        // get manifest remote version
        mVersion = ManifestParser.parseManifestRemoteForVersion(mUrl);
        // The version passed to the constructor is replaced by the remote one. -1 means it could
        // not be read, and nothing is touched.
        if (mVersion == -1) {
            LogUtil.e(TAG, "Unable to retrieve remote version");
            return false;
        }

        // determine full path up to /assets
        String path = FilesUtil.getDir(mConfid);

        // build url and file paths for download
        String filePath = path + "/package_" + mVersion + ".zip";
        // replaceFirst takes a regex, so the '.' in "manifest.xml" matches any character. For
        // version 7 the package url is the base plus "/package_7.zip".
        String baseUrl = mUrl.replaceFirst("manifest.xml", ""); // get baseurl
        String packageUrl = baseUrl + "/package_" + mVersion + ".zip"; // add full path

        // try up to 5 times to get the package size, then check there is space for it
        int j;
        // Only a 0 result is retried. -1 from an unknown content length also ends the loop.
        for (j = 0; mPackageContentLength == 0 && j < 5; ++j) {
            mPackageContentLength = getRemoteFileSize(packageUrl);
        }
        // The space check uses the length as fetched, before the 100 MB fallback is applied.
        if (insufficientSpace(mPackageContentLength)) {
            return false;
        } else if (j==5) {
            // no length after 5 tries, assume 100 MB
            mPackageContentLength = 100000000;
            LogUtil.e(TAG, "Invalid package content length: setting to: " + mPackageContentLength);
        }

        // create network file object with packageurl and assets path to download to
        NetworkFile netFile = new NetworkFile();
        String param1 = EPUtility.genAuthParam1();
        String param2 = EPUtility.genAuthParam2();
        netFile.setAuthentication(param1, param2, false);

        // download version package
        int val = netFile.readFileFromNetwork(packageUrl, filePath, false, this);

        // Any nonzero result is failure. Passing this as the handler routes progress to
        // NetworkFileProgressUpdate.
        if (val != 0) {
            LogUtil.e(TAG, "Failed to download: " + mUrl);
            return false;
        }
        LogUtil.v(TAG, "readFileFromNetwork Success");

        // verify that manifest download package exists locally

        if (ManifestItemFactory.FileExistsLocal("package_" + mVersion + ".zip", mConfid) == false) {
            LogUtil.e(TAG, "File does not exist: " + filePath);
            return false;
        }
        // Set only once the zip is confirmed on disk under the confid directory.
        bDownloadSuccess = true;
        LogUtil.v(TAG, "Local manifest file exists: package_" + mVersion + ".zip");

        // unzip local manifest package
        if (FilesUtil.unzip_universal(path, "/package_" + mVersion + ".zip") == false)
        {
            LogUtil.e(TAG, "Unable to unzip package: " + filePath);
            return false;
        }
        LogUtil.v(TAG, "Manifest unzip successful: package_" + mVersion + ".zip");

        // check if new downloaded manifest (new version data) parses and all files are local
        InputStream manifestDownloadedIs;
        try {
			// The package must contain manifest_tmp.xml. It replaces manifest.xml only after every
			// referenced file is found locally, so a bad package leaves the current manifest in
			// use.
			File fUnzippedManifest = new File(path + "/manifest_tmp.xml");
            manifestDownloadedIs = new FileInputStream(fUnzippedManifest);

            // One-element array used as an out-parameter for the parsed version. It is not read
            // afterwards.
            int manifestVersion[] = new int[1];
            if (ManifestParser.parseManifestAllLocal(mConfid, manifestDownloadedIs, manifestVersion) == false) {
                LogUtil.i(TAG, "Manifest check of all files local failed: " + path + "/manifest.xml");
                return false;
            }
            LogUtil.i(TAG, "Manifest check of all files local succeeded: " + path + "/manifest.xml");

            // move manifest_tmp over to manifest.xml
            if (FilesUtil.copyFileToFile(path + "/manifest_tmp.xml", path + "/manifest.xml") == false)
                return false;
            bUnpackSuccess = true;

            // Once set, progress may report above 99.
            bDownloadAndUnpackSuccess = true;

        } catch (FileNotFoundException e) {
            LogUtil.e(TAG, "FileNotFoundException failed: " + path);
            return false;
        }
        catch (Exception e) {
            LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
            return false;
        }

        return true;
    }

    /**
     * Holds the remote version after download() has run, -1 if that fetch failed, otherwise the
     * constructor value.
     */
    public int getVersion() { return mVersion; }

    /* Determine the size of a file on the internet
     * @param urlStr with full path to the file
     * @return the size in bytes.
     */
    protected long getRemoteFileSize(String urlStr) {

        // Stays 0 on any I/O failure. getContentLength returns an int, -1 when the length is
        // unknown.
        long contentLen = 0;
        try {

            URL url = new URL(urlStr);
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            contentLen = (long)urlConnection.getContentLength();
            urlConnection.disconnect();

        } catch (java.io.FileNotFoundException fe) {

            LogUtil.e(TAG, "Unable to get content-length: FileNotFoundException: " + fe.getLocalizedMessage());

        } catch (java.io.IOException e) {

            LogUtil.e(TAG, "Unable to get content-length: IOException: " + e.getLocalizedMessage());
        }
        return contentLen;
    }

    /**
     * @brief NetworkFileHandler implementation for updating manifest download progress
     * @param url is of file currently being downloaded
     * @param percent completed
     */
    @Override
    public void NetworkFileProgressUpdate(String url, int percent) {
        // limit percent to max 99 until successful unpacked
        if (percent > 99 && bDownloadAndUnpackSuccess == false) {
            // Capped at 99 until unpacking succeeds. ManifestDownloadTask posts 100 when the task
            // finishes.
            percent = 99;
        }
        EventBus.getDefault().post(new ManifestDownloadEvent(mConfid, percent));
    }

    public static class ManifestDownloadEvent {
        public final String confid;
        // valid percent range [0-100]
        public final int percent;
        public ManifestDownloadEvent(String confid, int percent) {
            this.confid = confid;
            this.percent = percent;
        }
    }

    /**
     * Returns true when space is short. Equal sizes count as short, so 0 needed with 0 usable
     * fails. Sets the App flag that ManifestDownloadTask.onCancelled reads.
     */
    private boolean insufficientSpace(long minimumSpaceBytes) {
        boolean bGotSpace = true;
        long availableSpaceBytes = Environment.getExternalStorageDirectory().getUsableSpace();
        if (minimumSpaceBytes >= availableSpaceBytes) {
            LogUtil.e(TAG, "Error: Insufficient space to download getManifest update");
            App.data().bInsufficientSpace = true;
            bGotSpace = false;
        }
        return (bGotSpace == false);
    }

    // used to estimate progress of download
    public long getPackageDownloadSize() { return mPackageContentLength; }

    public boolean downloadSuccess() { return bDownloadSuccess; }

    public boolean unpackSuccess() { return bUnpackSuccess; }
}
