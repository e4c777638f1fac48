/*
 * Loads one exhibitor by id at construction and supplies its description to BaseDataMgr's template
 * replacement. The constructor casts the looked-up table to ExhibitorTable, so it must be created
 * with an exhibitor table name.
 */
package com.norbera.common.Data;

import com.norbera.common.App;
import com.norbera.common.Table.ExhibitorTable;

public class ExhibitorDataMgr extends BaseDataMgr {
    ExhibitorData exhibitorData;

    ExhibitorDataMgr(String table, String id) {
        super(table, id);
        exhibitorData = new ExhibitorData();
        final ExhibitorTable exhibitorTable = (ExhibitorTable) App.data().getTable(table);
        exhibitorTable.GetTableDataMainOnly(tid, exhibitorData);
    }

    @Override
    boolean EP_DATA_DESCRIPTION(String[] EP_DATA_DESCRIPTION) {
        EP_DATA_DESCRIPTION[0] = exhibitorData.GetDesc();
        return true;
    }
}
