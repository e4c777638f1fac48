/*
 * Turns a manifest entry's file name into the matching ManifestItem subclass, and offers two
 * existence checks: one against bundled assets under "data/" and one against the local conf
 * directory. The public CreateManifestItem builds the file name from name, version and extension,
 * then records the version on the item it creates. An unknown extension or XML prefix yields null.
 */
package com.norbera.common.Manifest;

import android.content.res.AssetManager;

import com.norbera.common.App;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;

public class ManifestItemFactory {

    private static final String TAG = "ManifestItemFactory";

    public static ManifestItem CreateManifestItem(String itemName, int itemVers, String ext, String url) {
        // ("speakers", 4, "xml") gives "speakers_4.xml", and SetBuildVersion(4) is applied only
        // when an item was created.
        ManifestItem manifest = CreateManifestItem(itemName + "_" + itemVers + "." + ext, url);
        if (manifest != null) {
            manifest.SetBuildVersion(itemVers);
        }
        return manifest;
    }

    /**
     * XML prefixes are tested in this order and the first hit wins. The tests are loose prefix
     * matches, so any name starting with "ad" that no earlier prefix catches becomes an AdXml.
     */
    private static ManifestItem CreateManifestItem(String fileName, String url) {
        ManifestItem manifest = null;

        // Factory method to create a manifest item object based on file name
        if (fileName.endsWith(".xml"))
        {
            if (fileName.startsWith("agenda")) {
                manifest = new AgendaXml(url, "agenda");
            } else if (fileName.startsWith("speakers")) {
                manifest = new SpeakersXml(url, "speakers");
            } else if (fileName.startsWith("exhibitors")) {
                manifest = new ExhibitorsXml(url, "exhibitors");
            } else if (fileName.startsWith("categories")) {
                manifest = new CategoriesXml(url, "categories");
            } else if (fileName.startsWith("images")) {
                manifest = new ImagesXml(url, "images");
            } else if (fileName.startsWith("exhcategories")) {
                manifest = new ExhCategoriesXml(url, "exhcategories");
            } else if (fileName.startsWith("members")) {
                manifest = new MembersXml(url, "members");
            } else if (fileName.startsWith("maps")) {
                manifest = new MapsXml(url, "maps");
            } else if (fileName.startsWith("media")) {
                manifest = new MediaXml(url, "media");
            } else if (fileName.startsWith("timeblock")) {
                manifest = new TimeBlockXml(url, "timeblock");
            } else if (fileName.startsWith("ad")) {
                manifest = new AdXml(url, "ad");
            } else if (fileName.startsWith("defines")) {
                manifest = new DefinesXml(url, "defines");
            } else if (fileName.startsWith("layout")) {
                manifest = new LayoutXml(url, "layout");
            } else {
                LogUtil.e(TAG, "Unknown item found: " + fileName);
            }
            if (manifest != null) {
                // Only XML items get the versioned file name as filePath here; an IndexFile, for
                // example, derives its own path from its URL.
                manifest.filePath = fileName;
            }
        }
        else if (fileName.endsWith(".idx")) {

            // The item's name is the text before the first underscore, so "search_3.idx" gives
            // "search".
            String[] arr = fileName.split("_");
            if (arr.length > 0) {
                manifest = new IndexFile(url, arr[0]);
            }
        }
        else if (fileName.endsWith(".jet")) {

            String[] arr = fileName.split("_");
            if (arr.length > 0) {
                manifest = new NorbeRaDatabase(url, arr[0], true);
            }
        }
        else if (fileName.endsWith(".png")) {

            String[] arr = fileName.split("_");
            if (arr.length > 0) {
                manifest = new PngFile(url, arr[0]);
            }
        }
        // Null for an extension other than xml, idx, jet or png, or for an unknown XML prefix.
        return manifest;
    }

    /**
     * @brief Check if file by name exists in resource folder and can be opened as an input stream
     * @param resourceName, file name to check for, e.g. support.xml
     * @return true if it successfully find file
     */
    public static boolean FileExistsResources(String resourceName) {

        LogUtil.v(TAG, "FileExistsResources = " + resourceName);
        AssetManager asset = App.getAppContext().getAssets();
        try {
            InputStream is = asset.open("data/" + resourceName);
            if (is != null) {
                is.close();
                return true;
            }
        } catch (IOException e1) {
            LogUtil.e(TAG, "FileExistsResources failed: Unable to get: " + resourceName);
        }
        return false;
    }

    /**
     * @brief Check if file by name exists locally
     * @param name, file name to check for, e.g. support.xml
     * @return true if it successfully find file
     */
    public static boolean FileExistsLocal(String name, String confid) {

        // Resolves the name inside the conf directory for confid. ManifestDownload and
        // OpenInputStream use this check to decide whether a local copy exists.
        String path1 = FilesUtil.getFile(confid, name);
        return FilesUtil.fileExists(path1);
    }
}
