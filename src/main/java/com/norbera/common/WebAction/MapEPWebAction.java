/*
 * Map view handler. ReplaceInPage fills the ep_map_view.html template with one map file and an
 * initial action taken from the page URL. The page then calls back through ActionSubmitDict with
 * JSON carrying a urn, and that work is handed to the UI thread. There EPViewRedraw asks the
 * LocationDataSource held as the web view's user data for pins in a resize region, at a click
 * region or for a list of pin locations. It encodes them as JSON for the page's SendData function.
 * The last resize JSON is kept so EPViewReload can redraw it, and ReloadImage sends the updated
 * path of a downloaded map.
 */
package com.norbera.common.WebAction;

import android.content.Context;
import android.util.Log;

import com.norbera.common.App;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.EPWebView;
import com.norbera.common.LocationDataSource;
import com.norbera.common.LocationInfo;
import com.norbera.common.LocationRegion;
import com.norbera.common.Manifest.Defines;
import com.norbera.common.MapInfo;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MapEPWebAction extends MapIndexWebAction implements DownloadLibraryItem.DownloadLibraryHandler {
    protected LocationDataSource    locationDataSource = null;                  ///< Class that handles finding the locations for the map
    /**
     * Written by ActionSubmitDict and read later by mRunInUI on the UI thread.
     */
    protected String                urn = null;                                 ///< Current URN when the action function was called
    private ArrayList<LocationInfo> locationInfoList = new ArrayList<LocationInfo>(); ///< Pins for the map
    /**
     * Holds the JSON of the last resize, so EPViewReload has something to replay; cleared whenever
     * a page is rebuilt.
     */
    protected JSONObject            jsonObj = null;                             ///< json for initial webpage
    /**
     * Shares the submitted JSON with mRunInUI; a second submit before the runnable runs replaces
     * it.
     */
    protected JSONObject            threadJsonObj = null;                       ///< json for runnable block on UI thread
    private String                  url;
    
    /**
     * Both flags reset once their condition clears, so each toast can appear again the next time
     * its condition arises.
     */
    protected boolean               bDidToastZoomIn;    ///< The toast message popped when there are too many pins and user should zoom in for clarity.
    protected boolean               bDidToastNoItems;   ///< The toast message popped when there are no items on the map
    
    MapEPWebAction(String errorText, String pageUrl) {
        super(errorText, pageUrl);
        // Kept so ReplaceInPage can parse it and mRunInUI can reload it.
        url = pageUrl;
    }

    // *****************************************************************************************************************
    // *****************************************************************************************************************
    // P U B L I C   M E T H O D S   U S E D   B Y   W E B   V I E W
    // *****************************************************************************************************************
    // *****************************************************************************************************************
    
    @Override
    public String ReplaceInPage(EPWebView epWebView, String htmlPage) {
        // Clears the saved resize so EPViewReload cannot replay a previous page's region before
        // the new page reports its own.
        jsonObj = null;
        Context context = epWebView.activity;
        String template = ReadHtml(context, "ep_map_view.html");
        // The web view's user data must be a LocationDataSource or this cast throws.
        locationDataSource = (LocationDataSource) epWebView.GetUserData();
        this.epWebView = epWebView;
        
        // One-element array so GetMapNameFromLocations can write the resolved map name back; it
        // starts as the web view's option string.
        String[] mapName = new String[]{ epWebView.opt };
        String init_action = "";
        String init_urn = "";
        String pin_locations = "";
        String map_index_str = "";
        // error comes from the constructor text or SetError; the index icon is added only when the
        // data source lists more than one map.
        if ("showIndex".equals(error)) {     // Show an index icon when there is more than one map
            ArrayList<MapInfo> mapList = new ArrayList<MapInfo>();
            locationDataSource.GetMapFiles(mapList, null);
            if (mapList.size() > 1) {
                map_index_str = "<div id='mapIndex' onClick='BackToIndex()'></div>";
            }
        }
        String typeStr[] = new String[1];
        String activityStr[] = new String[1];
        ArrayList<String> valueList = new ArrayList<String>();
        
        //  Parse the url and see what we should display if anything on the map.
        if (EPUtility.ParseURNForTypeAndActivity(url, activityStr, typeStr, valueList)) {
            if (typeStr[0].equals("map")) {         // Just show the map - when the webview loads the image a callback is done to plot the pins
                // A "map" URL must carry at least one value, the map name, or get(0) throws.
                mapName[0] = valueList.get(0);
                init_action = "resize";
                init_urn = "urn:norbera:all:webview:action:map_resize";
                pin_locations = "";
            }
            else if (typeStr[0].equals("location")) {   // Show the pins based on the location identifiers
                // For location URLs the map name is resolved from the identifiers, the index icon
                // is dropped and the identifiers are joined with "|", e.g. ["A","B"] gives "A|B",
                // which EPViewRedraw splits again for pindrop.
                if (locationDataSource.GetMapNameFromLocations(valueList, mapName)) {
                    init_action = "pindrop";
                    init_urn = "urn:norbera:all:webview:action:map_pindrop";
                    map_index_str = "";
                    for (int i=0; i<valueList.size(); i++) {
                        if (i > 0)
                            pin_locations += "|";
                        pin_locations += valueList.get(i);
                    }
                }
            }
            else if (typeStr[0].contains("location")) {     // Other location types are handled the same way
                if (locationDataSource.GetMapNameFromLocations(valueList, mapName)) {
                    init_action = "pindrop";
                    init_urn = "urn:norbera:all:webview:action:map_pindrop";
                    map_index_str = "";
                    for (int i=0; i<valueList.size(); i++) {
                        if (i > 0)
                            pin_locations += "|";
                        pin_locations += valueList.get(i);
                    }
                }
            }
            else if (typeStr[0].length() > 0) {
                init_action = "resize";
                init_urn = "urn:norbera:all:webview:action:map_resize";
                pin_locations = "";
            }
        }
        
        // An empty map name gives an empty page.
        if (mapName[0].length() > 0) {
            mapFilesList.clear();
            // Exactly one map file must match the name; none or several give an empty page.
            if (!locationDataSource.GetMapFiles(mapFilesList, mapName[0])) {
                return "";
            }
            else if (mapFilesList.size() != 1) {
                return "";
            }
 
            // Runs before the template is filled because MAP_SOURCE is read from
            // mapFilesList.get(0).path below.
            DownloadAndUpdatePath(mapFilesList);
            List<String> orig = new ArrayList<String>();
            List<String> repl = new ArrayList<String>();
            String root_domain = App.data().getDefine("ROOT_DOMAIN");
            // A localhost root domain is swapped for another host address before it is put into
            // the page.
            if (root_domain.equals("http://localhost:8888/")) {
                root_domain = "http://10.0.2.2:8888/";
            }
            
            orig.add("##TITLE##");
            repl.add(mapName[0]);
            orig.add("##EP_USERPROFILE_POWERED_BY##");
            repl.add(App.data().getDefine("EP_USERPROFILE_POWERED_BY"));
            orig.add("##JQUERY_PATH##");
            repl.add("file:///android_asset/jquery/");
            orig.add("##IMAGES_PATH##");
            repl.add("file:///android_asset/images/");
            orig.add("##WWW_PATH##");
            repl.add("file:///android_asset/html/");
            orig.add("##ROOT_DOMAIN##");
            repl.add(root_domain);
            orig.add("##MAP_SOURCE##");     // The path of the map file on disk being displayed
            repl.add(mapFilesList.get(0).path);
            orig.add("##INIT_ACTION##");
            repl.add(init_action);
            orig.add("##INIT_URN##");
            repl.add(init_urn);
            orig.add("##INDEX_ICON##");
            repl.add(map_index_str);
            orig.add("##SHOULDSTARTLOAD##");
            repl.add("false");
            orig.add("##PIN_LOC##");
            repl.add(pin_locations);
            orig.add("##TRANSFORM_CSS##");      
            repl.add("-webkit-transform: translate(0,0,0);transform: translate(0,0,0);- android:hardwareAccelerated='true';");
            orig.add("##IS_NATIVE##");
            repl.add("true");
            
            // replaceEach swaps all placeholders in one pass, and replacement text is not scanned
            // again for further placeholders.
            return StringUtils.replaceEach(template, orig.toArray(new String[0]), repl.toArray(new String[0]));
        }
        
        return "";
    }

    @Override
    public boolean ActionSubmitDict(JSONObject jsonDict, EPWebView webView) {
        epWebView = webView;
        threadJsonObj = jsonDict;
        // urn is reset so a submit without a "urn" key makes mRunInUI do nothing.
        urn = null;
        
        try {
            urn = jsonDict.getString("urn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // runOnUiThread runs the block at once if already on the UI thread, otherwise it posts it;
        // either way this method returns false.
        epWebView.activity.runOnUiThread(mRunInUI);
        return false;
    }
    
    /**
     * Dispatches on the stored urn: a link urn reloads the page, and the three action urns redraw
     * with the matching action name.
     */
    final Runnable mRunInUI =  new Runnable() {
        @Override
        public void run() {
            if (urn != null) {
                if (urn.equals("urn:norbera:all:webview:link:ep_map_view.html")) {
                    String map_image = null;
                    try {
                        map_image = threadJsonObj.getString("map_image");
                    } catch (JSONException e) {
                        App.data().defines();
                        if (Defines.EP_DEBUG)
                            Log.e("EPWebActionHandler", "JSONException: " + e.getLocalizedMessage());
                    }
                    // Reloads the page URL with error "showIndex" and the map_image value as
                    // option; a missing map_image passes null.
                    epWebView.LoadURN(url, "showIndex", map_image);
                }
                else if (urn.equals("urn:norbera:all:webview:action:map_click")) {
                    if (threadJsonObj != null)
                        EPViewRedraw("click", threadJsonObj, epWebView);
                }
                else if (urn.equals("urn:norbera:all:webview:action:map_resize")) {
                    if (threadJsonObj != null)
                        EPViewRedraw("resize", threadJsonObj, epWebView);
                }
                else if (urn.equals("urn:norbera:all:webview:action:map_pindrop")) {
                    if (threadJsonObj != null)
                        EPViewRedraw("pindrop", threadJsonObj, epWebView);
                }
            }
        }
    };
    
    @Override
    public void EPViewReload() {
        // Only redraws once a resize has been saved; a click or pindrop alone never sets jsonObj.
        if (jsonObj != null) {
            EPViewRedraw("resize", jsonObj, epWebView);
        }
    }
    
    public void EPViewRedraw(String action, JSONObject jsonObj, EPWebView webView) {
        // Reads the data source straight from the web view, shadowing the field set by
        // ReplaceInPage.
        LocationDataSource locationDataSource = (LocationDataSource) webView.userData;
        String          JSON[] = new String[1];
        LocationRegion region;
        LocationInfo    pin;
        int             minX = 0, minY = 0, xLen = 0, yLen = 0;
        ArrayList<String>  mapNameList = new ArrayList<String>();
        String          mapName = "";
        
        // The shared pin list is cleared on every call, so each redraw sends only its own pins.
        locationInfoList.clear();
        if (action.equals("resize")) {
            try {
                minX = jsonObj.getJSONObject("region").getInt("minX");
                minY = jsonObj.getJSONObject("region").getInt("minY");
                xLen = jsonObj.getJSONObject("region").getInt("xLen");
                yLen = jsonObj.getJSONObject("region").getInt("yLen");
        
                //  If the xLen or yLen is 0 then we want to display all pins on the
                //  map.  This unfortunately can come across as negative values
                //  when rendered on a small screen in landscape with the
                //  results column displayed.
                if (minX < -100000) {
                    // E.g. minX -200000 becomes 0, while -50000 is kept.
                    minX = 0;
                }
                if (minY < -100000) {
                    minY = 0;
                }
                // If either length is zero both become 5000, e.g. (0, 800) becomes (5000, 5000).
                if (xLen == 0 || yLen == 0) {
                    xLen = yLen = 5000;
                }
        
                mapName = jsonObj.getString("mapName");
                mapNameList.add(jsonObj.getString("mapName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            region = new LocationRegion(minX, minY, xLen, yLen);
            locationDataSource.GetViewablePins(region, mapNameList, locationInfoList);
        
            // Saved after every resize, even one whose JSON failed to parse.
            this.jsonObj = jsonObj;     // save the jsonObj for reloads (i.e. returning from a model)
        
            //  Test for the no results toast message
            if (locationInfoList.size() == 0) {
                // The empty-map toast fires at most once until a resize returns at least one pin.
                if (!bDidToastNoItems) {
                    //  Only issue the message when the data source says it should be shown.
                    if (locationDataSource.ShouldShowEmptyToast()) {
                        epWebView.DisplayToast(EPLocal.getString(235));
                        bDidToastNoItems = true;
                    }
                }
            }
            else {
                bDidToastNoItems = false;
            }
        
            //  Test for the too many results toast message
            if (locationInfoList.size() > 30) {
                if (!bDidToastZoomIn) {
                    epWebView.DisplayToast("Zoom in to see more results");
                    bDidToastZoomIn = true;
                }
            }
            else {
                bDidToastZoomIn = false;
            }
        }
        else if (action.equals("click")){
            try {
                minX = jsonObj.getJSONObject("region").getInt("minX");
                minY = jsonObj.getJSONObject("region").getInt("minY");
                xLen = jsonObj.getJSONObject("region").getInt("xLen");
                yLen = jsonObj.getJSONObject("region").getInt("yLen");
                mapName = jsonObj.getString("mapName");
                mapNameList.add(jsonObj.getString("mapName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            region = new LocationRegion(minX, minY, xLen, yLen);
            pin = new LocationInfo();
            // A click yields at most one pin: the location the data source finds in the region on
            // that map.
            if (locationDataSource.GetLocationInfo(region, mapName, pin)) {
                locationInfoList.add(pin);
            }
        }
        else if (action.equals("pindrop")) {
            try {
                String pinLocations = jsonObj.getString("pinLoc");
                // The pipe is escaped because split takes a regex; this matches the "|" join in
                // ReplaceInPage.
                String[] valueList = pinLocations.split("\\|");
                for (int idx=0; idx<valueList.length; idx++) {
                    pin = new LocationInfo();
                    if (locationDataSource.GetLocationInfoForRoomName(valueList[idx], pin)) {
                        // A pin is kept only when both its x and y are non-empty.
                        if (pin.x != null && pin.x.length() > 0 && pin.y != null && pin.y.length() > 0) {
                            locationInfoList.add(pin);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The result is written into JSON[0]; the returned flag is ignored.
        ParseListIntoJSON(action, locationInfoList, JSON);
        
        //  Hand the JSON built by ParseListIntoJSON to the page's SendData function.
        webView.loadUrl("javascript: SendData('" + JSON[0].replace("%", "%25") + "')");         
    }


    // *****************************************************************************************************************
    // *****************************************************************************************************************
    // P R I V A T E   M E T H O D S   U S E D   B Y   W E B   V I E W
    // *****************************************************************************************************************
    // *****************************************************************************************************************
    
    private boolean ParseListIntoJSON(String action, ArrayList<LocationInfo> locationInfoList, String JSON[])
    {
        // Builds an object keyed by the action with entries keyed by list index. For "click" with
        // one pin it gives {"click": {"0":{"title":"...",...,"cme":"false"}}}, and an empty list
        // gives {"click": {}}. All values, including the four flags, are sent as strings.
        JSON[0] = "{\"" + action + "\": {";
        for (int i=0; i < locationInfoList.size(); i++) {
            String start = (locationInfoList.get(i).starred ? "true" : "false");
            String note = (locationInfoList.get(i).note ? "true" : "false");
            String sched = (locationInfoList.get(i).scheduled ? "true" : "false");
            String cme = (locationInfoList.get(i).cme ? "true" : "false");
            if (i != 0)
                JSON[0] = JSON[0] + ",";
            
            //  Each entry is keyed by its index in the list.
            JSON[0] = JSON[0] + "\"" + i + "\":{";
            JSON[0] = JSON[0] + "\"title\":\"" + locationInfoList.get(i).title + "\",";
            JSON[0] = JSON[0] + "\"subtitle\":\"" + locationInfoList.get(i).subtitle + "\",";
            JSON[0] = JSON[0] + "\"link\":\"" + locationInfoList.get(i).link + "\",";
            JSON[0] = JSON[0] + "\"location\":\"" + locationInfoList.get(i).location + "\",";
            JSON[0] = JSON[0] + "\"x\":\"" + locationInfoList.get(i).x + "\",";
            JSON[0] = JSON[0] + "\"y\":\"" + locationInfoList.get(i).y + "\",";
            JSON[0] = JSON[0] + "\"id\":\"" + locationInfoList.get(i).tid + "\",";
            JSON[0] = JSON[0] + "\"starred\":\"" + start + "\",";
            JSON[0] = JSON[0] + "\"noted\":\"" + note + "\",";
            JSON[0] = JSON[0] + "\"scheduled\":\"" + sched + "\",";
            JSON[0] = JSON[0] + "\"cme\":\"" + cme + "\"}";
        }

        JSON[0] = JSON[0] + "}}";
        
        //  Escape characters that would break the javascript string literal it is passed in.
        JSON[0] = JSON[0].replace("\\", "\\\\");
        JSON[0] = JSON[0].replace("'", "\\'");
        // Newlines become spaces because the result is put inside a single-line script string.
        JSON[0] = JSON[0].replace("\n", " ");
        
        // Always returns false.
        return false;
    }

    @Override
    protected void ReloadImage(String mapName) {
        // Takes the data source from the web view stored by an earlier ReplaceInPage or
        // ActionSubmitDict call.
        LocationDataSource locationDataSource = (LocationDataSource) epWebView.GetUserData();
    	ArrayList<MapInfo> mapInfoList = new ArrayList<MapInfo>();
        locationDataSource.GetMapFiles(mapInfoList, null);
        DownloadAndUpdatePath(mapInfoList);
        // Sends the path of the first map whose name matches as a "mapdownloaded" message; if no
        // name matches, nothing is sent.
        for (int idx=0; idx < mapInfoList.size(); idx++) {
            if (mapInfoList.get(idx).mapname.equals(mapName)) {
                String JSON = "{\"mapdownloaded\":{\"path\":\"" + mapInfoList.get(idx).path + "\"}}";
                epWebView.loadUrl("javascript: SendData('" + JSON + "')");
                break;
            }
        }
    }
}
