/*
 * Picks the data manager subclass by table name: agenda, speakers or members, and exhibitors.
 * Speakers and members share SpeakerDataMgr. Any other name is logged and null is returned, as is
 * a null name, so callers must check for null.
 */
package com.norbera.common.Data;

import com.norbera.common.Utils.LogUtil;

public class DataMgrFactory {
    private static final String TAG = "DataMgrFactory";
    /**
     * Private so the class is used only through its static method.
     */
    private DataMgrFactory() {
    }
    public static BaseDataMgr getMgr(String table, String tid) {
        BaseDataMgr baseDataMgr = null;

        if (table != null) {
            if (table.equals("agenda")) {
                baseDataMgr = new AgendaDataMgr(table, tid);
            } else if (table.equals("speakers")) {
                baseDataMgr = new SpeakerDataMgr(table, tid);
            } else if (table.equals("members")) {
                baseDataMgr = new SpeakerDataMgr(table, tid);
            } else if (table.equals("exhibitors")) {
                baseDataMgr = new ExhibitorDataMgr(table, tid);
            } else {
                LogUtil.i(TAG, "Invalid data mgr name, unable to create: " + table);
            }
        }

        return baseDataMgr;
    }
}
