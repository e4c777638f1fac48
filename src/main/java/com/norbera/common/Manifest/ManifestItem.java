/*
 * Base class for a manifest entry. It holds the entry's URL, name, file path, conf id and type,
 * and opens its content from a local copy or from bundled assets. OpenInputStream prefers the
 * local file and falls back to assets. DownloadFile fetches the entry, runs the subclass's
 * ValidateFile and deletes the file if validation fails. Subclasses must implement OpenFile; the
 * default UsesIndex and ValidateFile log an error and return false.
 */
package com.norbera.common.Manifest;

import android.content.Context;
import android.content.res.AssetManager;

import com.norbera.common.App;
import com.norbera.common.NetworkFile;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class ManifestItem {

    /**
     * 4 KiB buffer for each BufferedInputStream opened on a local file.
     */
    private static final int IO_BUFFER_SIZE = 4 * 1024;

    private static final String TAG = "ManifestItem";
    protected Context mContext;
    public enum ManifestType
    {
        ManifestTypeUnknown,
        ManifestTypeXml,
        ManifestTypePng,
        ManifestTypeIdx,
        ManifestTypeDb,
        /**
         * A count of the real types, not a type of its own.
         */
        NumManifestType
    }

    protected ManifestType manifestType = ManifestType.ManifestTypeUnknown;

    /**
     * filePath stays null here; a subclass or the factory has to set it before any open or delete.
     */
    public ManifestItem(String url, String name)
    {
        this.name = name;
        this.url = url;
    }

    private int buildVersion = 0;
    public void SetBuildVersion(int ver) { buildVersion = ver; }

    /**
     * Set true only after a download passes ValidateFile.
     */
    protected boolean bLocal = false;
    /**
     * Empty until SetConfid. It chooses the conf directory that FilesUtil resolves bare file names
     * against.
     */
    private String confid = "";
    private String url;

    // relative path and filename
    protected String filePath;

    protected String name = "";
    private String baseUrl;

    protected boolean UsesIndex()
    {
        LogUtil.e(TAG, "HasIndex must be overriden by derived classes");
        return false;
    }

    /**
     * Without an override this logs the type and returns false, so DownloadFile deletes every file
     * it downloads for such a subclass.
     */
    protected boolean ValidateFile() {
        LogUtil.e(TAG, "ValidateFile must be overriden by derived classes");

        switch (manifestType) {
            case ManifestTypeUnknown:
                LogUtil.e(TAG, "Unknown Manifest Type");
                break;
            case ManifestTypeXml:
                LogUtil.e(TAG, "Xml Manifest Type");
                break;
            case ManifestTypePng:
                LogUtil.e(TAG, "Png Manifest Type");
                break;
            case ManifestTypeIdx:
                LogUtil.e(TAG, "Idx Manifest Type");
                break;
            default:
                break;
        }
        return false;
    }

    public abstract boolean OpenFile();

    /**
     * First tries asset "data/" plus the URL minus its first two characters, so "./speakers_3.xml"
     * gives "data/speakers_3.xml". AssetManager.open signals a missing asset by throwing
     * IOException, so the real fallback to "data/" + filePath happens in the catch. Returns null
     * when both fail.
     */
    public InputStream OpenResourceInputStream() {

        InputStream inputStream = null;

        AssetManager asset = App.getAppContext().getAssets();
        try {
            inputStream = asset.open("data/" + url.substring(2));
            if (inputStream == null)
                inputStream = asset.open("images/" + url.substring(2));
            if (inputStream == null)
                inputStream = asset.open("data/" + filePath);
        } catch (IOException e) {
            LogUtil.e(TAG, "OpenResourceInputStream failed: Unable to get: " + url);
            // trying fallback by filename
            try {
                if (inputStream == null)
                    inputStream = asset.open("data/" + filePath);
            } catch (IOException e1) {
                LogUtil.e(TAG, "OpenResourceInputStream failed: Unable to get by path: data/" + filePath);
            }
        }
        return inputStream;
    }

    // handle full path separately
    public InputStream OpenFileInputStream() {

        InputStream inputStream = null;

        try {

            // A slash marks filePath as a full path that is opened directly; a bare name is
            // resolved inside the conf directory. Returns null if the file is not found.
            if (filePath.contains("/")) {
                File infile = new File(filePath);
                FileInputStream in1 = new FileInputStream(infile);
                return inputStream = new BufferedInputStream(in1, IO_BUFFER_SIZE);
            }
            else {
                String path = FilesUtil.getFile(confid, filePath);
                LogUtil.i(TAG, "OpenFileInputStream: " + path);
                FileInputStream in1 = new FileInputStream(path);
                return inputStream = new BufferedInputStream(in1, IO_BUFFER_SIZE);
            }
        }
        catch(java.io.FileNotFoundException fe) {
            LogUtil.e(TAG, "OpenFileInputStream: FileNotFound: " + fe.getLocalizedMessage());
        }

        return inputStream;
    }

    /**
     * Opens the given path only when it names an existing regular file; otherwise, or on any
     * exception, it returns null.
     */
    public InputStream OpenFileInputStream(String fileName) {

        InputStream inputStream = null;
        String path = fileName;

        File file = new File(path);
        if (file.isFile()) {

            try {
                LogUtil.i(TAG, "OpenFileInputStream: " + path);
                FileInputStream in1 = new FileInputStream(path);
                return inputStream = new BufferedInputStream(in1, IO_BUFFER_SIZE);
            }
            catch(java.io.FileNotFoundException fe) {
                LogUtil.e(TAG, "FileNotFoundException: " + fe.getLocalizedMessage());
            }
            catch(IllegalArgumentException ex) {
                LogUtil.e(TAG, "IllegalArgumentException: " + ex.getLocalizedMessage());
            }
            catch(Exception e) {
                LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
            }
        }

        return null;
    }

    public InputStream OpenInputStream() {
        // if abc_x_y.ext file is present, and current version then use
        // else, if abc_ext is present in Assets, then use (internet will attempt to update if possible)
        InputStream inputStream = null;
        // Reads the local copy when FileExistsLocal finds filePath in the conf directory;
        // otherwise, including when filePath is null, it reads from assets.
        if (filePath != null && ManifestItemFactory.FileExistsLocal(filePath, confid)) {
            LogUtil.i(TAG, "OpenInputStream: " + filePath);
            inputStream = OpenFileInputStream();
        } else {
            inputStream = OpenResourceInputStream();
        }
        return inputStream;
    }

    public ManifestItem.ManifestType GetType() { return manifestType; }
    public void SetConfid(String confid) { this.confid = confid; }
    public String GetName() { return name; }
    public String GetFileName() { return filePath; }
    public String GetURL() {return url; }

    protected boolean DeleteFile() {

        // Uses the same slash rule as OpenFileInputStream, so the delete targets the file that
        // opening would read.
        String path = filePath.contains("/") ? filePath : FilesUtil.getFile(confid, filePath);

        File file = new File(path);
        return file.delete();
    }

    /**
     * path replaces filePath before the download, so later opens, ValidateFile and DeleteFile all
     * use the downloaded file. The fields set here must be in place before ValidateFile runs.
     */
    public boolean DownloadFile(String path, String baseUrl, Context context) {
        LogUtil.i(TAG, "ManifestItem(" + filePath + "," + baseUrl + "...");
        // handle case for readFileFromNetwork.  path needs to point to the file.
        filePath = path;
        this.baseUrl = baseUrl;
        mContext =  context;
        boolean bRetval = false;

        String urlFile = "";
        // A relative URL is appended to baseUrl after dropping "./": with baseUrl "B",
        // "./maps_2.xml" gives "Bmaps_2.xml". A URL starting with "http" is used as is, and
        // anything else fails without network access.
        if (url.startsWith("./")) {
            urlFile = baseUrl + url.substring(2);
        } else if (url.startsWith("http")) {
            urlFile = url;
        } else {
            LogUtil.e(TAG, "Invalid url to store");
            return bRetval;
        }

        NetworkFile netFile = new NetworkFile();
        String param1 = EPUtility.genAuthParam1();
        String param2 = EPUtility.genAuthParam2();
        netFile.setAuthentication(param1, param2, false);

        // download this resource
        int val = netFile.readFileFromNetwork(urlFile, filePath);
        // Zero from readFileFromNetwork means success. A non-zero result returns false and deletes
        // nothing.
        if (val == 0) {
            // do some verification here.
            if (ValidateFile()) {
                LogUtil.i(TAG, "DownloadFile: ValidateFile success");
                this.bLocal = true;
                bRetval = true;
            } else {
                LogUtil.e(TAG, "DownloadFile: ValidateFile failure, deleting file: " + filePath);
                // delete file, at end of download
                this.DeleteFile();
                bRetval = false;
            }
        }

        return bRetval;
    }
}
