/*
 * Loads one speaker's main data at construction by casting the named table to SpeakerTable and
 * filling speakerData for the given id, then serves its description.
 */
package com.norbera.common.Data;

import com.norbera.common.App;
import com.norbera.common.Table.SpeakerTable;

public class SpeakerDataMgr extends BaseDataMgr
{
    SpeakerData speakerData=new SpeakerData();

    SpeakerDataMgr(String table, String tid)
    {
        super(table,tid);

        SpeakerTable table2= (SpeakerTable)App.data().getTable(table);
		table2.GetTableDataMainOnly(tid,speakerData);
    }

    /**
     * Writes the description into slot 0 of the caller's array and always returns true, so the
     * array needs at least one element.
     */
    boolean EP_DATA_DESCRIPTION(String[] EP_DATA_DESCRIPTION)
    {
        EP_DATA_DESCRIPTION[0]=speakerData.GetDesc();
        return true;
    }

}
