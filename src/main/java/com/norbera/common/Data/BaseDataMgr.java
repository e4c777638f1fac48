/*
 * Base for per-table data managers that fill an HTML page template for one record. HashCodeReplace
 * appends placeholder tokens and their replacement text to two parallel lists; the filter block
 * comes from EP_DATA_FILTER, which wraps the HTML built by EP_DATA_METADATA, and the description
 * comes from the subclass's EP_DATA_DESCRIPTION after the tokens inside it are substituted.
 * Subclass constructors load their record using tid, so this constructor must run first.
 */
package com.norbera.common.Data;

import android.os.Build;

import com.norbera.common.App;
import com.norbera.common.EPPopoverView;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseDataMgr {


    /**
     * Table name used for filter lookups and inside the generated filter links.
     */
    protected String table;
    /**
     * Id of the record whose data is rendered.
     */
    protected String tid;

    BaseDataMgr(String table, String id) {
        this.table = table;
        this.tid = id;
    }

    /**
     * Builds HTML listing, for each configured filter field, the values this record has. Returns
     * true only when filtering is enabled and a filter URN exists and parses; pMetaData[0] is set
     * in every case and stays empty otherwise.
     */
    boolean EP_DATA_METADATA(String[] pMetaData) {
        pMetaData[0] = "";

        if (EPPopoverView.FILTERING_ENABLED(table)) {
            EPTable pEpTable = App.data().getTable(table);
            String sessionDetailsFilters;
            ArrayList<String> valList = new ArrayList<>();
            String[] tmpFilterURN = new String[1];
            boolean bFilterURN = EPPopoverView.FILTER_URN(table, tmpFilterURN);
            if (bFilterURN) {
                if (EPUtility.ParseURN(tmpFilterURN[0], "selections", table, valList)) {
                    // Parsed selections come in triples: entry ix is the shown name and entry ix+1
                    // the field name used for the lookup and the link, while ix+2 is not read
                    // here. Six entries give two filters; a count that is not a multiple of 3
                    // produces no HTML, yet the method still returns true.
                    if ((valList.size() % 3) == 0) {
                        for (int ix = 0; ix < valList.size(); ix += 3) {
                            ArrayList<String> fieldValList = new ArrayList<>();
                            if (pEpTable.GetValueListForId(valList.get(ix + 1), tid, fieldValList)) {
                                // A field with no values for this record produces no block at all.
                                if (fieldValList.size() > 0) {
                                    sessionDetailsFilters = "<div class='filter' data-name='" + valList.get(ix)
                                            + "'><div class='filter_name'>" + valList.get(ix) + "</div>";
                                    pMetaData[0] += sessionDetailsFilters;
                                    for (int iy = 0; iy < fieldValList.size(); ++iy) {
                                        // Each value becomes a clickable div whose link is a
                                        // filter URN, e.g. table agenda, field track and value
                                        // Design give urn:norbera:all:agenda:filter:track=Design.
                                        sessionDetailsFilters = "<div class='filter_value' data-name='" + fieldValList.get(iy)
                                                + "' onclick=\"window.location.href='urn:norbera:all:" + table + ":filter:" + valList.get(ix + 1)
                                                + "=" + fieldValList.get(iy) + "'\">" + fieldValList.get(iy) + "</div>";
                                        pMetaData[0] += sessionDetailsFilters;
                                    }
                                    sessionDetailsFilters = "</div>";
                                    pMetaData[0] += sessionDetailsFilters;
                                }
                            }
                        }
                    }
                    return (true);
                }
            }
        }

        return (false);
    }


    boolean EP_DATA_FILTER(String[] EP_DATA_FILTER) {
        // general case
        EP_DATA_FILTER[0] = "<div class='filters'>";
        String[] pMetaData = new String[1];
        EP_DATA_METADATA(pMetaData);
        EP_DATA_FILTER[0] += pMetaData[0];
        EP_DATA_FILTER[0] += "</div>";
        return (true);
    }

    /**
     * A key present in pReplaceHash decides which placeholders are produced; tokens and
     * replacements are appended at matching positions, so both lists must stay the same length and
     * index-aligned. Always returns true.
     */
    public boolean HashCodeReplace(HashMap<String, String> pReplaceHash, ArrayList<String> tmpArrayStr, ArrayList<String> tmpArrayReplace) {
        // replace templated data section for filters

        String tmpReplaceStr = pReplaceHash.get("EP_DATA_FILTER");
        if ((tmpReplaceStr != null) && (tmpReplaceStr.length() > 0)) {
            String[] EP_DATA_FILTER = new String[1];
            if (EP_DATA_FILTER(EP_DATA_FILTER)) {
                tmpArrayStr.add("##EP_DATA_FILTER##");
                tmpArrayReplace.add(EP_DATA_FILTER[0]);
            } else {
                // no filter
                tmpArrayStr.add("##EP_DATA_FILTER##");
                tmpArrayReplace.add("");
            }
        }


        // replace any templated keywords that might be present in the data field
        tmpReplaceStr = pReplaceHash.get("EP_DATA_DESCRIPTION");
        if ((tmpReplaceStr != null) && (tmpReplaceStr.length() > 0)) {

            String[] EP_DATA_DESCRIPTION = new String[1];
            if (EP_DATA_DESCRIPTION(EP_DATA_DESCRIPTION)) {
                // The description's own tokens are replaced using every pair in the lists so far,
                // including any EP_DATA_FILTER pair added above and the CONFID, USERNAME,
                // CURRENTID, PLATFORM, OS_VERSION and MODEL pairs added here.
                String registeredUserName = App.data().getUsername("urn:norbera:udent:userprofile");
                String constantStr = App.data().getCurrentConfid();
                tmpArrayStr.add("##CONFID##");
                tmpArrayReplace.add(constantStr);
                tmpArrayStr.add("##USERNAME##");
                tmpArrayReplace.add(registeredUserName);
                tmpArrayStr.add("##CURRENTID##");
                tmpArrayReplace.add(tid);
                constantStr = "Android"; // logical platform name
                tmpArrayStr.add("##PLATFORM##");
                tmpArrayReplace.add(constantStr);
                constantStr = String.valueOf(Build.VERSION.SDK_INT);
                tmpArrayStr.add("##OS_VERSION##");
                tmpArrayReplace.add(constantStr);
                constantStr = Build.MODEL;
                tmpArrayStr.add("##MODEL##");
                tmpArrayReplace.add(constantStr);
                // StringUtils.replaceEach throws IllegalArgumentException when the two arrays
                // differ in length, which is why the lists must stay aligned; a null description
                // comes back null.
                String[] tmpStr1 = tmpArrayStr.toArray(new String[0]);
                String[] tmpStr2 = tmpArrayReplace.toArray(new String[0]);

                // For example "Running on ##PLATFORM## ##OS_VERSION##" on API level 30 becomes
                // "Running on Android 30".
                EP_DATA_DESCRIPTION[0] = StringUtils.replaceEach(EP_DATA_DESCRIPTION[0], tmpStr1, tmpStr2);

                // Appended only after substitution, so the template's ##EP_DATA_DESCRIPTION##
                // token receives the already expanded description.
                tmpArrayStr.add("##EP_DATA_DESCRIPTION##");
                tmpArrayReplace.add(EP_DATA_DESCRIPTION[0]);
            } else {
                tmpArrayStr.add("##EP_DATA_DESCRIPTION##");
                tmpArrayReplace.add("");
            }
        }

        return (true);
    }

    /**
     * Subclasses write their record's description into slot 0 and return whether one was supplied.
     */
    abstract boolean EP_DATA_DESCRIPTION(String[] EP_DATA_DESCRIPTION);
}
