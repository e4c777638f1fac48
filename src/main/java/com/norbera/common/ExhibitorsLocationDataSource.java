/*
 * Specializes LocationDataSource for exhibitors, answering its location queries by delegating to
 * the table registered as "exhibitors" in App.data(). The constructor sets the location field name
 * to "location" and seeds searchTableData with a single ExhibitorData before any query runs.
 */
package com.norbera.common;

import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Table.ExhibitorTable;
import com.norbera.common.Utils.EPLocal;

import java.util.ArrayList;

public class ExhibitorsLocationDataSource extends LocationDataSource
{
	public ExhibitorsLocationDataSource(String tableNameStr, boolean bUseSelectorSetIDsFlag)
	{
		super(tableNameStr, bUseSelectorSetIDsFlag);
        locationFieldName = "location";
        // Initialize search table data
        for (int idx = 0; idx < 1; idx++)
        {
        	// The loop runs once, so exactly one empty ExhibitorData is added.
        	searchTableData.add(new ExhibitorData());
        }    
	}
	
	protected String CreateURNFromIdList(String idList)
	{
		// Commas in the id list become pipes after the prefix, so "12,34" yields
		// "urn:norbera:all:exhibitors:id:12|34".
		String linkURN = "urn:norbera:all:exhibitors:id:";
		idList = idList.replace(',', '|');
		linkURN += idList;
		return linkURN;
	}
	
	protected int GetLocationsFromIds(ArrayList<String> idList, ArrayList<String> locList)
	{
		ExhibitorTable exhibitorsTable = (ExhibitorTable) App.data().getTable("exhibitors");
		// Fills locList for the given ids through the exhibitors table and returns that table's
		// result unchanged.
		int retValue = exhibitorsTable.GetLocationsFromIds(idList, locList);
        return retValue;
	}
	
	protected String TableNameToFilterMapsBy()
	{
		// Maps are filtered by the table name passed to the constructor.
		return mTableName;
	}
	
	protected String MultipleLocationsTitleName()
	{
 		return EPLocal.getString(45);
	}

	protected boolean GetLocationsFromRegion(LocationRegion region, ArrayList<String> mapNameList, ArrayList<String> idList, ArrayList<String> locList)
	{
        boolean retValue = false;
        // Only the first map name is queried; with an empty list nothing is filled and false is
        // returned.
        if (mapNameList.size() > 0)
        {
			ExhibitorTable exhibitorsTable = (ExhibitorTable) App.data().getTable("exhibitors");
	       	exhibitorsTable.GetRegionItemsByCatPosition(region, mapNameList.get(0), idList, locList);
	       	retValue = true;
        }
		return retValue;
	}
	
	protected int GetLocationInfoFromRegionWhereIn(LocationRegion region, ArrayList<String> mapNameList, ArrayList<String> idWhereInList, ArrayList<String> idList, ArrayList<String> titleList, ArrayList<String> xList, ArrayList<String> yList, ArrayList<String> mapList, ArrayList<String> roomNameList)
	{
        int retValue = 0;
		ExhibitorTable exhibitorsTable = (ExhibitorTable) App.data().getTable("exhibitors");
       	retValue = exhibitorsTable.GetLocationInfoFromRegionWhereIn(region, mapNameList, idWhereInList, idList, titleList, xList, yList, mapList, roomNameList);
       	return retValue;
	}
}
