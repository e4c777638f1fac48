/*
 * Builds the map index page by loading an HTML template from the app assets and filling it with
 * one tile per map taken from the web view's location data source. Map paths that are http URLs
 * are looked up in the shared image download library: a local copy replaces the URL, otherwise a
 * download starts and this handler registers as its listener. When a download finishes,
 * DownloadLibraryUpdate finds the matching map and ReloadImage sets the tile's new background
 * through a JavaScript call. Resume and becoming visible register with the library, while Pause,
 * Destroy and becoming hidden unregister. With exactly one map the index is skipped and the map
 * view opens directly.
 */
package com.norbera.common.WebAction;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.view.View;

import com.norbera.common.App;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.EPWebView;
import com.norbera.common.LocationDataSource;
import com.norbera.common.MapInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class MapIndexWebAction extends EPWebActionHandler implements DownloadLibraryItem.DownloadLibraryHandler {
    /**
     * Set on each ReplaceInPage from the web view's user data with an unchecked cast, so that user
     * data must be a LocationDataSource.
     */
    protected LocationDataSource    locationDataSource = null;
    /**
     * Maps shown by the last ReplaceInPage; a tile's element id uses the list position, so
     * #map2_image belongs to index 2, and DownloadLibraryUpdate relies on this order.
     */
    protected ArrayList<MapInfo>    mapFilesList = new ArrayList<MapInfo> ();

    /**
     * Only error reaches the base handler; url is not kept.
     */
    MapIndexWebAction(String error,String url) {
        super(error);

    }
    @Override
    public void Destroy()
    {
        // Unregisters so the download library stops calling back into a page that is being torn
        // down.
        DownloadLibrary imgLib = App.data().getDownloadLibraryManager().getImageLibrary();
        imgLib.UnRegister(this);
    }
    @Override
    public void Pause()
    {
        // Paired with Resume, so download callbacks arrive only while the page is in front.
        DownloadLibrary imgLib = App.data().getDownloadLibraryManager().getImageLibrary();
        imgLib.UnRegister(this);
    }
    @Override
    public void Resume()
    {
        DownloadLibrary imgLib = App.data().getDownloadLibraryManager().getImageLibrary();
        imgLib.Register(this);
    }
    @Override
    public String          ReplaceInPage(EPWebView epWebView, String htmlPage)
    {
        // Kept for ReloadImage, which runs later from a download callback and needs this web view
        // to run script.
        this.epWebView = epWebView;

        ArrayList<String>                           valueList = new ArrayList<String>();
        locationDataSource = (LocationDataSource) epWebView.GetUserData();

        Context context = epWebView.activity;
        AssetManager assetManager = context.getAssets();
        try {
            // The incoming htmlPage is replaced by this asset's content; if opening throws, the
            // incoming page is returned unchanged.
            InputStream is = assetManager.open("html/ep_map_index.html");
            if( is != null ) {
                BufferedReader r = new BufferedReader(new InputStreamReader(is));
                StringBuilder total = new StringBuilder();
                String line;
                // Each line gets '\n' appended again, so the result ends with a newline even if
                // the asset does not.
                while ((line = r.readLine()) != null) {
                    total.append(line).append('\n');
                }
                htmlPage = total.toString();

                // Map Index CSS
                {
                    // Cleared before refilling so repeated calls do not stack duplicate tiles.
                    mapFilesList.clear();
                    locationDataSource.GetMapFiles(mapFilesList, null);
                    // Rewrites http paths to local file paths where a cached copy exists, so the
                    // CSS below points at local files when it can.
                    DownloadAndUpdatePath(mapFilesList);

                    // If we only have one item,just jump straight to viewing the map
                    if( mapFilesList.size() == 1 ) {
                        String  mapURN = "urn:norbera:all:webview:link:ep_map_view.html";
                        epWebView.LoadPage("", mapURN, "", mapFilesList.get(0).mapname);
                        // An empty page is returned because LoadPage has already navigated to the
                        // map view, passing the single map's name.
                        return "";
                    }
                    String cssStr = "";
                    for (int idx = 0; idx < mapFilesList.size(); idx++) {
                        // A tile with a thumbnail embeds it as a base64 JPEG data URL; otherwise
                        // its path is used, for example idx 2 gives a #map2_image rule with the
                        // path as the first background layer and the loading gif behind it.
                        if (mapFilesList.get(idx).thumbnail.length() > 0) {
                            cssStr += String.format("#map%d_image{background-image:url('data:image/jpg;base64,%s'),url('circle-loading-animation.gif');}\n", idx, mapFilesList.get(idx).thumbnail);
                        } else {
                            cssStr += String.format("#map%d_image{background-image:url('%s'),url('circle_loading_animation.gif');}\n", idx, mapFilesList.get(idx).path);
                        }
                    }
                    htmlPage = StringUtils.replace(htmlPage, "##MAP_INDEX_CSS##", cssStr);
                }

                // MapIndex Html
                {
                    String bodyStr = "";
                    for (int idx = 0; idx < mapFilesList.size(); idx++) {
                        // The name is escaped for JavaScript and then for HTML because it sits in
                        // a single-quoted script string inside an HTML attribute, so O'Hare
                        // becomes O\'Hare there; the visible description needs only HTML escaping.
                        bodyStr += String.format("<div id=\"map%d\" class=\"map_container\" onClick=\"javascript: setmapimage('%s'); retrieve('false');\"> <div id=\"map%d_image\" class=\"map\"></div> <div class=\"desc\">%s</div> </div>\n", idx, StringEscapeUtils.escapeHtml4(StringEscapeUtils.escapeEcmaScript(mapFilesList.get(idx).mapname)), idx, StringEscapeUtils.escapeHtml4(mapFilesList.get(idx).mapname));
                    }
                    htmlPage = StringUtils.replace(htmlPage, "##MAP_INDEX_BODY##", bodyStr);
                }
                String                      root_domain;
                List< String> orig = new ArrayList< String>();
                List< String> repl = new ArrayList< String>();

                root_domain = App.data().getDefine("ROOT_DOMAIN");
                // Inside the emulator localhost is the device itself, so the local development
                // root is swapped for the emulator's alias of the host machine.
                if( root_domain.equals("http://localhost:8888/") ) {
                    root_domain = "http://10.0.2.2:8888/";
                }
                orig.add("##EP_USERPROFILE_POWERED_BY##"); repl.add(App.data().getDefine("EP_USERPROFILE_POWERED_BY"));
                orig.add("##JQUERY_PATH##"); repl.add("file:///android_asset/jquery/");
                orig.add("##IMAGES_PATH##"); repl.add("file:///android_asset/images/");
                orig.add("##WWW_PATH##"); repl.add("file:///android_asset/html/");
                orig.add("##ROOT_DOMAIN##"); repl.add(root_domain);
                orig.add("##TRANSFORM_CSS##"); repl.add("transform: translate3d(0,0,0);-webkit-transform: translate3d(0,0,0);");

                String[] origArr = orig.toArray(new String[0]);
                String[] replArr = repl.toArray(new String[0]);
                // replaceEach handles every token in one pass, so text inserted for one token is
                // not scanned again for the others.
                htmlPage = StringUtils.replaceEach(htmlPage, origArr, replArr);
            }else {
                if(App.data().defines().EP_DEBUG) { Log.e("EPWebActivity", "open asset www/" + valueList.get(0) + " failed"); }
            }
        } catch (IOException e) {
            if(App.data().defines().EP_DEBUG) { Log.e("EPWebActivity", "Unable to get www/" + valueList.get(0) + " from assets"); }
        }
        return htmlPage.length() != 0 ? htmlPage : htmlPage;
    }

    @Override
    public boolean         ActionSubmitDict(JSONObject jsonObj, EPWebView epWebView) {
        this.epWebView = epWebView;
        return false;
    }
    @Override
    public void onWindowVisibilityChanged(int visibility) {
        // Any value other than VISIBLE, such as INVISIBLE or GONE, unregisters, mirroring Pause
        // and Resume.
        DownloadLibrary imgLib = App.data().getDownloadLibraryManager().getImageLibrary();
        if(visibility == View.VISIBLE)
            imgLib.Register(this);
        else
            imgLib.UnRegister(this);
    }
    /**
     * Builds a fresh map list instead of using mapFilesList, so the path reflects the library's
     * current local file; only the first map with a matching name is updated, and the path is used
     * even where a thumbnail was shown.
     */
    protected void ReloadImage( String mapName ) {
        LocationDataSource locationDataSource = (LocationDataSource) epWebView.GetUserData();
        ArrayList<MapInfo> mapInfoList = new ArrayList<MapInfo> ();
        locationDataSource.GetMapFiles(mapInfoList, null);
        DownloadAndUpdatePath(mapInfoList);
        for( int idx=0;idx<mapInfoList.size();idx++ ) {
            if( mapInfoList.get(idx).mapname.equals(mapName)) {
                {
                    // idx comes from the fresh list, so it matches the page's tile ids only while
                    // the data source returns maps in the same order as at page build.
                    String exec =  "$('#map" + idx + "_image').css('background-image', 'url(\"" + mapInfoList.get(idx).path + "\"), url(\"circle_loading_animation.gif\")');";
                    epWebView.loadUrl("javascript: " + exec);
                }
                break;
            }
        }
    }
    /**
     * Changes the path of the given MapInfo objects in place.
     */
    protected void DownloadAndUpdatePath( ArrayList<MapInfo> mapInfoList ) {
        // Check if any of the media-paths exist and start downloading them if they don't
        for (int idx = 0; idx < mapInfoList.size(); idx++) {
            // Only paths starting with http go through the library; other paths are left as they
            // are.
            if (mapInfoList.get(idx).path.startsWith("http")) {
                DownloadLibrary imgLib = App.data().getDownloadLibraryManager().getImageLibrary();
                DownloadLibraryItem item = imgLib.GetItem(mapInfoList.get(idx).path);
                if (item != null && item.GetLocal()) {
                    mapInfoList.get(idx).path = item.GetFilePath();
                } else {
                    // Registered before the download starts so that the completion callback
                    // reaches this handler.
                    imgLib.Register(this);
                    if (item != null) {
                        item.Download();
                    } else {
                        // When the library has no item yet, the path added is the one at the same
                        // index in mapFilesList, and only if that list is long enough, so the two
                        // lists must line up.
                        if (mapFilesList.size() > idx) {
                            imgLib.AddItem(mapFilesList.get(idx).path);
                        }
                    }
                }
            }
        }
    }
    @Override
    public void DownloadLibraryUpdate(String url)
    {
        // Compared against mapFilesList as it stands after DownloadAndUpdatePath, so only entries
        // still holding the remote URL can match; the first match wins.
        for (int idx = 0; idx < mapFilesList.size(); idx++) {
            if (mapFilesList.get(idx).path.equals(url)) {
                ReloadImage( mapFilesList.get(idx).mapname );
                break;
            }
        }
    }
    @Override
    public void DownloadLibraryUpdatePercent(String url, int val)
    {
        // Download progress is only logged.
        Log.i("temp", "log: " + val);
    }
    @Override
    public void DownloadLibraryUpdateFailed(String url, boolean bNoSpace) {}
    @Override
    public void DownloadLibraryAuthenticationError(String path){}
    @Override
    public void         DownloadLibraryPermissionError(String path){}
}
