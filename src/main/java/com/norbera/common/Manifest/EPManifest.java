/*
 * Sets up a project's local manifest: the constructor resolves the project id (confid) and its
 * directory, then parses the manifest. When no local manifest.xml exists, it copies the bundled
 * assets into local storage and parses again. The state becomes INITIALIZED only when the final
 * parse returns a version other than -1, and isInitialized reports this. The defines, activity and
 * layout getters open their XML files lazily under a lock, and the defines getter is already used
 * during construction. checkDatabase delegates to the object from the inherited getDatabase.
 */
package com.norbera.common.Manifest;

import android.util.Log;

import com.norbera.common.App;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;

import java.io.File;

public class EPManifest extends BaseManifest {

    private static final String TAG = "EPManifest";

    private enum State{
        NOT_INITIALIZED,
        INITIALIZE_FAILED,
        INITIALIZED,
    }

    /**
     * Starts NOT_INITIALIZED; only the constructor changes it, and only to INITIALIZED.
     */
    private State mState = State.NOT_INITIALIZED;

    public EPManifest()
    {
        mState = State.NOT_INITIALIZED;
        // The confid must be resolved first because assetCopyRequired and copyAssetToLocal both
        // build paths from mConfid.
        mConfid = getConfidAndCreateDirectory();
        mManifestVersion = parseManifest();
        // When the local manifest.xml is absent, assets are copied and parseManifest runs again,
        // replacing the first version result.
        if(assetCopyRequired(mConfid)) {
            copyAssetToLocal();
            mManifestVersion = parseManifest();
        }
        // A version of -1 leaves the state NOT_INITIALIZED, so isInitialized returns false.
        if (mManifestVersion != -1) mState = State.INITIALIZED;
    }

    public boolean isInitialized() {
        return mState.equals(State.INITIALIZED) ? true : (mState.equals(State.NOT_INITIALIZED) ? false : false);
    }

    private String getConfidAndCreateDirectory() {
        String confid;

        // A stored non-empty confid wins; otherwise the EP_PROJECT_NAME define is used, and its
        // directory under the app files dir is created if absent.
        confid = SettingsHelper.getMainSettingString("confid");
        if( confid == null || confid.equals("") ) {

            // Get the project name for the directory
            DefinesXml definesXml = getDefinesXml();
            confid = definesXml.getDefine("EP_PROJECT_NAME");
            // Check if directory already exists
            String path = App.getAppContext().getFilesDir().getAbsolutePath() + "/" + confid;
            File  subdirectory = new File(path, "");
            if(subdirectory.isDirectory()){
                LogUtil.i(TAG,"Directory already exists: "+path);
            }
            else {
                // A mkdirs failure is only logged; the confid is still stored and returned.
                if( subdirectory.mkdirs() ) {
                    LogUtil.i(TAG, "Created directory: " + path);
                }
                else
                {
                    LogUtil.e(TAG, "Unable to create directory: " + path);
                }
            }
        }
        else
        {
            LogUtil.i(TAG, "*********************************************************");
            LogUtil.i(TAG,"*              EP Startup: "+confid+"                    ");
            LogUtil.i(TAG, "*********************************************************");
        }
        // Written back on both paths, so later starts take the stored branch and skip directory
        // creation.
        SettingsHelper.setMainSettingString("confid", confid);
        return confid;
    }

    private boolean assetCopyRequired(String confid)
    {
        // Check if the manifest file exists locally.  If not, copy is required.
        String filePath = FilesUtil.getFile(confid, "manifest.xml");
        File  manifestFile = new File(filePath);
        // A copy is needed only when no file exists at the path FilesUtil.getFile builds for this
        // confid and manifest.xml.
        return manifestFile.exists() ? false : true;
    }

    private boolean copyAssetToLocal()
    {
        // Stays true unless some copy or unzip fails; a failure does not stop the loops, so every
        // remaining item is still attempted.
        boolean retVal = true;

        // Create the project directory
        FilesUtil.createEventDirectory(mConfid);

        // Load manifest items
        int size = mManifestList.size();
        // With an empty manifest list neither loop runs, including the mAssetList one, and true is
        // returned.
        if (size > 0) {
            for (int i = 0; i < size; ++i)
            {
                ManifestItem item = mManifestList.get(i);
                String resourceFile = "data/" + item.GetFileName();
                // Database items are first unzipped and, if that fails, copied as plain assets;
                // other types are only copied. Each source is read from data/ plus the item's file
                // name.
                if (item.GetType() == ManifestItem.ManifestType.ManifestTypeDb) {
                    long start = System.nanoTime();

                    if(FilesUtil.unzipAssetToFile(mConfid, resourceFile, item.GetFileName())) {
                        LogUtil.i(TAG, "Successfully unzipped: " + item.GetFileName());
                    } else if (EPUtility.copyAssetToFile(resourceFile, item.GetFileName())) {
                        LogUtil.i(TAG, "Successfully copied: " + item.GetFileName());
                    } else {
                        LogUtil.e(TAG, "CopyAssetToLocal failed: " + resourceFile + " " + item.GetFileName());
                        retVal = false;
                    }

                    long end = System.nanoTime();
                    // Nanoseconds become milliseconds by integer division, e.g. 2,750,000 ns
                    // becomes 2 ms.
                    long time = (end - start) / 1000000;
                    Log.i(TAG, "unzipAssetToFile or copyAssetToFile took " + time + "ms");
                }
                else {
                    long start = System.nanoTime();

                    if (EPUtility.copyAssetToFile(resourceFile, item.GetFileName())) {
                        LogUtil.i(TAG, "Successfully copied: " + item.GetFileName());
                    } else {
                        LogUtil.e(TAG, "CopyAssetToLocal failed: " + resourceFile + " " + item.GetFileName());
                        retVal = false;
                    }

                    long end = System.nanoTime();
                    long time = (end - start) / 1000000;
                    Log.i(TAG, "copyAssetToFile took " + time + "ms");
                }
            }

            // Load special case files (zip, etc)
            for(int i = 0; i < mAssetList.size(); ++i)
            {
                String fromFile = mAssetList.get(i).first;
                String toFile = mAssetList.get(i).second;
                // Each pair is source then destination; a .zip source is unzipped, anything else
                // is copied.
                if( mAssetList.get(i).first.endsWith(".zip") )
                {
                    if(!FilesUtil.unzipAssetToFile(mConfid, fromFile, toFile, true))
                    {
                        LogUtil.w(TAG, "UnzipResourceToLocal failed: "+toFile);
                        retVal = false;
                    }
                }
                else
                {
                    if (!EPUtility.copyAssetToFile(fromFile, toFile))
                    {
                        LogUtil.e(TAG, "CopyResourceToLocal failed: "+toFile);
                        retVal = false;
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Returns false when getDatabase yields null, otherwise the database's own checkDatabase
     * result.
     */
    public boolean checkDatabase() {
        LogUtil.e(TAG, "Requesting database");
        NorbeRaDatabase norbeRaDatabase = getDatabase();
        if( norbeRaDatabase == null ) {
            LogUtil.e(TAG,"Error: NorbeRaDatabase is null");
            return false;
        }
        LogUtil.e(TAG,"Checking database");
        return norbeRaDatabase.checkDatabase();
    }

    @Override
    public synchronized ActivityXml getActivityXml() {
        if (super.getActivityXml() == null) {
            // Read from the file
            activityXml = new ActivityXml("./activity_0.xml", "activity");
            activityXml.Open();
        }
        return this.activityXml;
    }

    @Override
    public synchronized DefinesXml getDefinesXml() {
        // Reached from the constructor through getConfidAndCreateDirectory when no confid is
        // stored, so it must work before mConfid is set.
        if(super.getDefinesXml() == null) {
            LogUtil.w(TAG,"Retrieving definesXml from raw");
            definesXml = new DefinesXml("./defines_0.xml", "defines");
            definesXml.Open();
        }
        return definesXml;
    }

    @Override
    public synchronized LayoutXml getLayoutXml() {
        // Same lazy, locked open as the other getters, here from layout_0.xml.
        if(super.getLayoutXml() == null) {
            layoutXml = new LayoutXml("./layout_0.xml", "layout");
            layoutXml.Open();
        }
        return layoutXml;
    }
}
