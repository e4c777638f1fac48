/*
 * Holds the manifest items for one event id, parsed from the local manifest or, when that fails,
 * from the bundled asset copy. Hands out the typed XML wrappers and the database, each found by
 * item name. Each typed getter is synchronized: it looks the item up in mManifestList, casts it,
 * opens its file and caches it. On failure the cached field is reset to null, so the next call
 * tries again. getCategoriesXml and getImagesXml also fill the shared imageMap, which getImageUrl
 * reads, so image lookups only succeed after one of those getters has run. Old versioned files are
 * deleted on a background task.
 */
package com.norbera.common.Manifest;

import android.os.AsyncTask;
import android.util.Pair;

import com.norbera.common.App;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseManifest {
	private static final String TAG = "BaseManifest";
	/**
	 * Selects the event directory and manifest; set by the public constructor or by setConfid.
	 */
	protected String mConfid = "";
	/**
	 * CleanupManifestFilesBG walks versions 0 up to one below this value; at 0 it deletes nothing.
	 */
	protected int mManifestVersion = 0;
	protected ActivityXml activityXml = null;
	protected CategoriesXml categoriesXml = null;
	protected NorbeRaDatabase epDatabase = null;
    protected DefinesXml definesXml = null;
    protected ExhCategoriesXml exhCategoriesXml = null;
    protected ImagesXml imagesXml = null;
    protected LayoutXml layoutXml = null;
    protected MapsXml mapsXml = null;

    /**
     * Maps image file names to their path or URL; filled only as a side effect of getImagesXml and
     * getCategoriesXml.
     */
    private Map<String, String> imageMap = new HashMap<String, String>();;

    protected List<ManifestItem> mManifestList = new ArrayList<ManifestItem>();
    protected ArrayList<Pair<String, String>> mAssetList = new ArrayList<Pair<String, String>>() {
        /**
         * Pair.create(assetFilePath, localFilePath)
         */
        {
            add(Pair.create("data/manifest.xml", "manifest.xml"));
            add(Pair.create("data/alert.xml", "alert.xml"));
            add(Pair.create("data/alert.jet", "alert.jet"));
            add(Pair.create("data/ad.xml", "ad.xml"));
            add(Pair.create("data/Downloads.zip", ""));
            add(Pair.create("data/Images.zip", ""));
            add(Pair.create("data/Journal.zip", ""));
        }
    };

    /**
     * Leaves mConfid empty and mManifestList unfilled until setConfid and parseManifest are
     * called.
     */
    protected BaseManifest() {
    }
    
    public BaseManifest(String confid) {
        mConfid = confid;
        // Only the local manifest is tried here, with no asset fallback unlike parseManifest, and
        // its return code is dropped.
        ManifestParser.parseManifestLocalForContent(confid, mManifestList);
    }

    private class CleanupTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the AsyncTask worker thread, off the caller's thread.
            CleanupManifestFilesBG();
            return null;
        }
    }

    /**
     * The asset copy is parsed only when the local parse returns -1, and the last parser's code is
     * returned, so -1 means both failed.
     */
    public int parseManifest() {
        int ret = ManifestParser.parseManifestLocalForContent(mConfid, mManifestList);
        if(ret == -1) {
            LogUtil.w(TAG, "parseManifestLocalForContent failed");
            ret = ManifestParser.parseManifestAssetForContent(mConfid, mManifestList);
            if (ret == -1)
                LogUtil.e(TAG, "ParseManifestResource failed");
        }
        return ret;
    }

    public void setConfid(String confid) {
        mConfid = confid;
    }

    public String getManifestVersion() {
        return String.valueOf(mManifestVersion);
    }

    public boolean manifestExists() {
        // Checks only the local manifest.xml in the event directory, not the bundled assets.
        return ManifestItemFactory.FileExistsLocal( "manifest.xml", mConfid);
    }

    public ManifestItem getItem(String item) {
        ManifestItem retVal = null;
        LogUtil.v(TAG,"GetItem: " + item + " manifestList.size= " + mManifestList.size());
        // Linear scan by exact name; returns the first match, or null when none matches.
        for (int i = 0; i < mManifestList.size(); i++) {
            if (mManifestList.get(i).GetName().equals(item)) {
                LogUtil.v(TAG,"GetItem: " + item);
                retVal = mManifestList.get(i);
                break;
            }
        }
        return retVal;
    }

    /**
     * Example: with mManifestVersion 2 and one Xml item named layout, it tries package_0.zip,
     * package_1.zip, layout_0.xml and layout_1.xml. It returns true when any non-null item was
     * seen, whether or not anything was deleted.
     */
    public boolean CleanupManifestFilesBG() {
        boolean bRet = false;
        boolean bDeleted = false;

        LogUtil.i(TAG, "Checking files for deletion");
        for (int i = 0; i < mManifestVersion; i++) {
            //  Cleanup zip files
            String sPath    = FilesUtil.getDir(mConfid);
            String sDeletePath = sPath + "/package_" + i + ".zip";
            File fFile = new File(sDeletePath);
            if(fFile.delete()) {
                LogUtil.d(TAG, "Removed file: " + sDeletePath);
            }
            else
                LogUtil.w(TAG, "Unable to cleanup file: " + sDeletePath);

            for (int fld = 0; fld < mManifestList.size(); fld++) {
                ManifestItem item = mManifestList.get(fld);

                if (item != null) {
                    bRet        = true;
                    String path = FilesUtil.getDir(mConfid);
                    // Types not covered by the switch keep the xml extension.
                    String ext  = "xml";
                    switch( item.GetType()) {
                        case ManifestTypeXml:
                            ext = "xml";
                            break;
                        case ManifestTypeIdx:
                            ext = "idx";
                            break;
                        case ManifestTypePng:
                            ext = "png";
                            break;
                        case ManifestTypeDb:
                            // Database items are stored with the jet extension.
                            ext = "jet";
                            break;
                    }

                    String deletePath = path + "/" + item.GetName() + "_" + i + "." + ext;

                    File file = new File(deletePath);
                    if (file.delete()) {
                        LogUtil.i(TAG, "Removed file: " + deletePath);
                        bDeleted = true;
                    }
                }
            }
        }
        if (bDeleted)
            LogUtil.i(TAG, "Old Manifest Files Deleted");
        return bRet;
    }

    public void cleanupManifestFiles() {
        // Returns at once; the deletion and its boolean result stay on the background task and are
        // not reported back.
        CleanupTask cleanupTask = new CleanupTask();
        cleanupTask.execute();
    }
    
    public synchronized ActivityXml getActivityXml() {
        if (activityXml == null) {
            // The cast expects the item named activity to be an ActivityXml; any other type throws
            // ClassCastException.
            activityXml = (ActivityXml) getItem("activity");
            if (activityXml != null) {
                boolean status = activityXml.OpenFile();
                if (status)
                    return activityXml;

                LogUtil.e(TAG, "Unable to open activity xml file");
                activityXml = null;
            }
            else {
                LogUtil.w(TAG, "Unable to retrieve ActivityXml from manifest.getItem");
            }
        }
        return activityXml;
    }

    public synchronized CategoriesXml getCategoriesXml() {
        if (categoriesXml == null) {
            categoriesXml = (CategoriesXml) getItem("categories");
            if (categoriesXml != null && categoriesXml.OpenFile()) {
                // Only sub-items of the first item, index 0, are read as categories.
                for (int i = 0; i < categoriesXml.getNumSubItems(0); i++) {
                    String tmpURL = categoriesXml.GetCategoryPath(i);
                    if (EPUtility.IsHTTP(tmpURL)) {
                            String imgName = "cat_bg_";
                            imgName += categoriesXml.GetCategoryId(i);
                            imgName += ".png";
                            imageMap.put(imgName, categoriesXml.GetCategoryPath(i));
                            imgName = "cat_bg_";
                            imgName += categoriesXml.GetCategoryId(i);
                            imgName += "@2x.png";
                            String path = categoriesXml.GetCategoryPath(i).replace(".png", "@2x.png");
                            imageMap.put(imgName, path);
                    }
                }
                // The map entries are added only on the first successful open, because later calls
                // return the cached wrapper directly.
                return categoriesXml;
            } else {
                LogUtil.e(TAG, "Unable to retrieve categories from manifest");
                categoriesXml = null;
                return null;
            }
        }

        return categoriesXml;
    }

    
    public synchronized NorbeRaDatabase getDatabase() {
        // Builds a new database whenever the cached one is missing or has been closed, so callers
        // get an open database or null.
        if ((epDatabase == null) || !(epDatabase.isOpen()))
            epDatabase = createDatabase();

        return epDatabase;
    }

    public NorbeRaDatabase createDatabase() {
        // Uses the app's current event id rather than mConfid. This method is not synchronized, so
        // calling it directly bypasses the cache and opens a separate database.
        FilesUtil.createEventDirectory(App.data().getCurrentConfid());
    	
        NorbeRaDatabase db = (NorbeRaDatabase)getItem("course");
        if (db != null)
        {
	        // A database that fails to open is dropped and null is returned.
	        if (!db.OpenFile())
	        	db = null;
        }
        
        return db;
    }
    
    public synchronized DefinesXml getDefinesXml() {
        if (definesXml == null) {
            definesXml = (DefinesXml)getItem("defines");
            if (definesXml != null) {
                boolean status = definesXml.OpenFile();
                if (status)
                    return definesXml;
                LogUtil.e(TAG, "Unable to open defines xml file");
                definesXml = null;
            }
            else {
                LogUtil.w(TAG, "Unable to retrieve definesXml from manifest.getItem");
            }
        }
        return definesXml;
    }
    
    public synchronized ExhCategoriesXml getExhCategoriesXml() {
        if (exhCategoriesXml == null) {
            exhCategoriesXml = (ExhCategoriesXml)getItem("exhcategories");
            // Unlike the activity, defines and layout getters, a missing or unopenable file here
            // is not logged.
            if (exhCategoriesXml != null && exhCategoriesXml.OpenFile())
                return exhCategoriesXml;
            exhCategoriesXml = null;
            
            return null;
        }
        return exhCategoriesXml;
    }    
    
    /**
     * Retrieve the images from manifest and create a hashmap to use them later on
     */
    public synchronized ImagesXml getImagesXml() {
        // Image entries and category entries share imageMap, so a repeated name keeps the value
        // from whichever getter ran last.
        if (imagesXml == null) {
            imagesXml = (ImagesXml)getItem("images");
            if (imagesXml != null && imagesXml.OpenFile()) {
                for (int i = 0; i < imagesXml.getNumSubItems(0); i++) {
                    imageMap.put(imagesXml.GetImageName(i), imagesXml.GetImagePath(i));
                }
                return imagesXml;
            } else {
                LogUtil.e(TAG, "Unable to retrieve images from manifest");
                imagesXml = null;
                return null;
            }
        }

        return imagesXml;
    }

    public String getImageUrl(String imagename) {
        // The lookup uses only the last path item, so a full path and a bare file name resolve
        // alike; the result is null for names not yet registered.
        return imageMap.get(EPUtility.GetLastPathItemFromString(imagename));
    }
    
    public synchronized LayoutXml getLayoutXml() {
        if (layoutXml == null) {
            layoutXml = (LayoutXml)getItem("layout");
            if (layoutXml != null) {
                boolean status = layoutXml.OpenFile();
                if (status)
                    return layoutXml;
                LogUtil.e(TAG, "Unable to open layout xml file");
                layoutXml = null;
            }
            else {
                LogUtil.e(TAG, "Unable to retrieve layoutXml from manifest.getItem");
            }
        }
        return layoutXml;
    }

    public synchronized MapsXml getMapsXml() {
        if (mapsXml == null) {
            mapsXml = (MapsXml)getItem("maps");
            if (mapsXml != null && mapsXml.OpenFile())
                return mapsXml;
            mapsXml = null;
            
            return null;
        }
        return mapsXml;
    }

    public Map<String, String> getImageMap() {
        // Returns the live map rather than a copy, so changes made by callers also affect
        // getImageUrl.
        return imageMap;
    }
}
