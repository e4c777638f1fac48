/*
 * Agenda version of LocationDataSource: it reads locations from the "location" field and answers
 * each location lookup by delegating to the "agenda" table from the application data. It also
 * shapes id lists into agenda URNs and supplies the title used when several locations are shown.
 */
package com.norbera.common;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Utils.EPLocal;

import java.util.ArrayList;

public class AgendaLocationDataSource extends LocationDataSource {

    public AgendaLocationDataSource(
        String tableNameStr, boolean bUseSelectorSetFlag ) {
        
        super(tableNameStr, bUseSelectorSetFlag);

        locationFieldName = "location";
        
        int i = 0;
        // Registers exactly one AgendaData record as the search table data.
        for( i = 0; i < 1; i++ ) {
            searchTableData.add(new AgendaData());
        }
        
    }
    
    @Override
    protected String CreateURNFromIdList(String idList) {
        String linkURN = "urn:norbera:all:agenda:id:";
        
        // Commas become pipes, e.g. "12,34" yields urn:norbera:all:agenda:id:12|34.
        idList = idList.replace(',', '|');
        
        return linkURN += idList;
    }

    @Override
    protected int GetLocationsFromIds(
        ArrayList<String> idList, ArrayList<String> locList) {
        
        // The cast assumes the "agenda" table is an AgendaTable; any other type throws
        // ClassCastException.
        AgendaTable agendaTable =  ((AgendaTable)App.data().getTable(
                "agenda"));

        return agendaTable.GetLocationsFromIds(
            idList, locList);
        
    }

    @Override
    protected String MultipleLocationsTitleName() {
        return EPLocal.getString(107);
    }

    @Override
    protected boolean GetLocationsFromRegion(LocationRegion region,
        ArrayList<String> mapNameList, ArrayList<String> idList, ArrayList<String> locList)  {
        
        boolean retVal = false;
        
        // Only the first map name is searched; with no map names the output lists stay untouched
        // and false is returned.
        if( mapNameList.size() > 0 ) {
            
            AgendaTable agendaTable =  ((AgendaTable)App.data().getTable(
                    "agenda"));

            agendaTable.GetRegionItems(region, mapNameList.get(0),
                idList, locList);
            
            retVal = true;
            
        }
        
        return retVal;
        
    }

    @Override
    protected int GetLocationInfoFromRegionWhereIn(
        LocationRegion region,
        ArrayList<String> whereIn1,
        ArrayList<String> whereIn2,
        ArrayList<String> idList1,
        ArrayList<String> titleList,
        ArrayList<String> xList,
        ArrayList<String> yList,
        ArrayList<String> mapNameList,
        ArrayList<String> roomNameList) {
        
        AgendaTable agendaTable =  ((AgendaTable)App.data().getTable(
                "agenda"));

        return agendaTable.GetLocationInfoFromRegionWhereIn(
            region, whereIn1, whereIn2, idList1, titleList,
            xList, yList, mapNameList, roomNameList);
    }

}
