/*
 * Loads alert definitions from a stored alert.xml, or from the copy bundled in the app's assets
 * when no stored stream opens. It parses them into a lazily created AlertXml and notifies
 * observers after each parse. When the URL file store reports a finished download, the stored file
 * is reparsed; when it reports a failure, the normal stored-then-bundled read runs instead.
 * GetAlertItemsAsHtmlFragment walks the parsed items, emits markup for each alert whose date and
 * minute window contains the current local time, and records every alert it renders as viewed in
 * the user profile.
 */
package com.norbera.common.XmlData;

import android.content.res.AssetManager;

import com.norbera.common.App;
import com.norbera.common.Manifest.AlertXml;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.UrlFileStore;
import com.norbera.common.UserProfile;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Utils.EPBoundary;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;

public class AlertXmlData extends XmlData implements UrlFileStore.UrlFileStoreHandler {

    private static final String TAG = "AlertXmlData";

    /**
     * Parsed alert document, null until GetAlertXml first runs; every read and update path calls
     * GetAlertXml before parsing into it.
     */
    private AlertXml alertXml = null;

    public AlertXmlData() {
    }

    /**
     * Lazily creates the document with no parent and root tag "alert", so repeated calls return
     * the one instance that later parses fill.
     */
    public AlertXml GetAlertXml() {
        if (alertXml==null)
            alertXml = new AlertXml(null, "alert");
        return alertXml;
    }

    /**
     * Reads the field directly rather than through GetAlertXml, so a read or update must already
     * have created the document.
     */
    public int GetNumItems() {
        return alertXml.GetNumItems();
    }

    /*======================================================================================================================
     * Read the stored alert.xml. If there is no stored copy, fall back to the one bundled in the assets.
     *=====================================================================================================================*/
    public boolean ReadAlertData() {
        boolean bRetVal = true;

        alertXml = GetAlertXml();

        InputStream is;
        is = OpenFileInputStream("alert.xml");
        // A non-null stream means a stored copy exists; it takes precedence, and the bundled asset
        // is then not consulted at all.
        if (is != null) {
            LogUtil.d(TAG, "ReadAlertData - attempting to retrieve stored alert.xml");
            alertXml.parseXmlFile(is, true);
            // Observers are notified after the parse whatever its outcome, since parseXmlFile's
            // result is not checked here.
            NotifyObservers();
            LogUtil.d(TAG, "ReadAlertData - notified observers");
        }
        else {
            AssetManager am = App.getAppContext().getAssets();
            InputStream inputStream;
            try {
                // AssetManager.open throws IOException when the asset is missing, so that case
                // ends in the catch and returns false.
                inputStream = am.open("data/alert.xml");
                if (inputStream != null) {
                    LogUtil.d(TAG, "ReadAlertData - attempting to retrieve stored alert.xml");
                    alertXml.parseXmlFile(inputStream, true);
                    NotifyObservers();
                }else {
                    LogUtil.d(TAG, "ReadAlertData - no stored alert.xml");
                    LogUtil.d(TAG, "AlertData Update Failed");
                    bRetVal = false;
                }
            } catch (IOException e) {
                LogUtil.e(TAG, "Unable to get alert.xml from assets");
                bRetVal = false;
            }
        }

        return bRetVal;
    }

    /**
     * Builds one outer alerts div holding an inner div per displayable alert, or an empty outer
     * div when none qualify. Current minute-of-day and yyyy-MM-dd date come from the configured
     * local time, and each item's start and stop strings are split into the same two forms for
     * comparison.
     */
    String GetAlertItemsAsHtmlFragment() {
        int curMin = 0, startMin = 0, stopMin = 0;
        String curDate = null, startDate = null, stopDate = null;
        String start = null, stop = null;
        int num;
        int count = 0;
        String html = "";

        // get current time and date
        curMin = EPTime.GetMinuteOfDay(EPTime.LOC_CONF);
        curDate = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);

        AlertXml alertXml = GetAlertXml();
        if (alertXml != null) {
            html += "<div class='alerts'>";
            num = alertXml.getNumSubItems(0);
            for (int idx=0; idx<num; idx++) {
                boolean bLocationAlert = false; // is this alert targeted at a location?

                start = alertXml.GetStart(idx);
                stop = alertXml.GetStop(idx);
                // Yikes - we got an alert with no start & stop times
                if (start.equals("") || stop.equals("")) {
                    LogUtil.d(TAG, "Alert " + idx + " missing start/stop time");
                } else {
                    startMin = EPUtility.GetTimeInMinutesFromDateTime(start);
                    stopMin = EPUtility.GetTimeInMinutesFromDateTime(stop);

                    startDate = EPUtility.GetDateFromDateTime(start);
                    stopDate = EPUtility.GetDateFromDateTime(stop);

                    // Treating the comparison's sign as the current date relative to the other
                    // date, the check below keeps items whose start date is today or earlier and
                    // whose stop date is today or later.
                    int compareToStartDate = EPUtility.CompareDate2(curDate, startDate);
                    int compareToStopDate = EPUtility.CompareDate2(curDate, stopDate);
                    if (compareToStartDate>=0 && compareToStopDate<=0) {
                        // check whether this alert is targeted at a location boundary
                        String location = alertXml.GetIcon(idx);
                        // The icon field carries the location target; trimming lets surrounding
                        // whitespace in the XML still match the prefix.
                        location = location.trim();
                        bLocationAlert = false;
                        EPBoundary epBoundary = null;
                        if (location.startsWith("urn:norbera:all:location:")) {
                            bLocationAlert = true;
                            epBoundary = new EPBoundary(location, alertXml.GetId(idx));
                        }

                        // Skip location alerts whose boundary is not active.
                        if (!bLocationAlert || (bLocationAlert && epBoundary != null && epBoundary.isActive())) {

                            // Minute limits apply only on the boundary days. For example, with a
                            // start of 540 (09:00) and a current minute of 510 on the start date,
                            // the alert is skipped; on any later date the minute is ignored.
                            if (compareToStartDate!=0 || curMin>=startMin) {
                                if (compareToStopDate!=0 || curMin<=stopMin) {
                                    // make sure this is an "alert" not some other librarian item we don't support
                                    NorbeRaElement epElem = alertXml.GetElement(0, idx);
                                    // Every item reaching this point must have a Type sub-element
                                    // with an s attribute, because the chain dereferences both
                                    // without checks.
                                    NorbeRaElement epSubElem = epElem.GetSubElement("Type");
                                    String typeName = epSubElem.GetAttribute("s");
                                    if(typeName.equals("alert")) {

                                        String title = alertXml.GetName(idx);
                                        String desc = alertXml.GetElement(idx).GetSubElement("Desc").GetText();
                                        String urn = alertXml.GetURL(idx);
                                        Boolean insertLink = false;


                                        // The div carries the alert id; when a URL is present, the
                                        // link wraps only the title, and the description sits
                                        // outside it.
                                        html += "<div class='alert' data-id='";
                                        html += alertXml.GetId(idx);
                                        html += "'>";
                                        if (urn != null && !urn.equals("")) {
                                            html += "<a href='";
                                            html += urn;
                                            html += "'>";
                                            insertLink = true;
                                        }
                                        html += "<div class='alert_title'>";
                                        html += title;
                                        html += "</div>";

                                        if (insertLink) {
                                            html += "</a>";
                                        }

                                        html += "<div class='alert_desc'>";
                                        html += desc;
                                        html += "</div>";

                                        html += "</div>";

                                        count++;

                                        // mark the alert id is seen for this user
                                        UserProfile up = App.data().getUserProfile();
                                        // Rendering counts as viewing, so each call that renders
                                        // an alert increments its viewed counter under the "privt"
                                        // and "alert" keys once more.
                                        UserProfileHelper.incrementViewed(up, "privt", "alert", alertXml.GetId(idx));
                                    }
                                }
                            }
                        }
                    }
                }
            }

            html += "</div>";

        } // if alertXml==null, problem getting file

        if (count == 0) {
            LogUtil.i(TAG, "No alert items found");
        }

        return html;
    }

    /**
     * The url, path and filename arguments are ignored; the fixed stored name is reopened and
     * parsed into the same document.
     */
    @Override
    public void UrlFileUpdate(String url, String path, String filename) {
        alertXml = GetAlertXml();

        InputStream is = OpenFileInputStream("alert.xml");
        alertXml.parseXmlFile(is, true);
        NotifyObservers();
    }

    @Override
    public void UrlFileUpdateFailed(String url, int failCode) {
        // On a failed download, falls back to the stored or bundled copy, so observers are still
        // notified when either of those parses.
        ReadAlertData();
    }
    
    /*============================================================================================================*
     * Implement the observable pattern for the alert data.
     *============================================================================================================*/
    public void NotifyObservers() {
        // The object is marked changed before notifying, following the Observable pattern, in
        // which notification is sent only after that flag is set.
        setChanged();
        notifyObservers();
    }
}
