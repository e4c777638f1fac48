/*
 * Loads a single agenda session by id when constructed and serves it to the template replacement
 * in BaseDataMgr, which calls EP_DATA_DESCRIPTION to get the session's description. It also builds
 * a localized title for a filter URN.
 */
package com.norbera.common.Data;

import com.norbera.common.AgendaSelectorSet;
import com.norbera.common.App;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.CategoriesTable;
import com.norbera.common.Utils.EPLocal;

public class AgendaDataMgr extends BaseDataMgr {

    AgendaData agendaData;

    AgendaDataMgr(String table, String id) {
        super(table, id);
        agendaData = new AgendaData();

        final AgendaTable agendaTable = (AgendaTable) App.data().getTable(table);
        // The row is loaded once here, using the tid set by the base constructor, so every later
        // call reads this row.
        agendaTable.GetTableDataMainOnly(tid, agendaData);
    }

    boolean EP_DATA_CATEGORIES(String[] pOutput) {
        CategoriesTable categoriesTable = (CategoriesTable) App.data().getTable("categories");
        categoriesTable.GetNumCategories();
        return true;
    }

    @Override
    boolean EP_DATA_DESCRIPTION(String[] EP_DATA_DESCRIPTION) {

        EP_DATA_DESCRIPTION[0] = agendaData.GetDesc();
        return true;
    }

    /**
     * Returns false and leaves pTitle untouched when the URN does not initialise the selector set;
     * otherwise writes the localized string with id 540, then ": ", then the selector values
     * joined into one string.
     */
    public boolean GetFilterTitle( String urn, String[] pTitle )
    {
        boolean bRet = false;

        AgendaSelectorSet tmpAgendaSelectorSet  = new AgendaSelectorSet();
        if ( tmpAgendaSelectorSet.initWithURN( urn, null ) )
        {
            pTitle[0] = EPLocal.getString(540)+": ";

            String tmpStr = tmpAgendaSelectorSet.GetValueListAsString();

            pTitle[0] += tmpStr;

            bRet = true;
        }
        return( bRet );
    }
}
