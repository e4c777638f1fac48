/*
 * Maps table of rooms keyed by roomname, where each row places a room at mapx and mapy on a named
 * map. It looks up one room, lists distinct map names narrowed by any active selectors, finds the
 * maps that hold given locations, and lists the rooms inside a rectangular region of one map.
 */
package com.norbera.common.Table;

import com.norbera.common.Data.MapsData;
import com.norbera.common.Data.TableData;
import com.norbera.common.LocationRegion;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;

public class MapsTable extends EPTable
{
	private MapsData nullData;
	
	protected MapsTable(NorbeRaDatabase db,String name)
	{
		super(db,name);
		
		tablePrimaryKey = "roomname";
		tableSearchField = "roomname";

        tableSearchFields.add("roomname");
        tableQuickSearchFields.add("roomname");
        tablePrioritySearchFields.add("roomname");

		tableFilterableFieldList.add("maps");

		tableOrderField = "position";
		// As in MapFilesTable, the 50-row limit is set before the row objects are preallocated.
		maxRowsToStore = 50;

		nullData = new MapsData();
		nullData.Init(null);
		
		AddTable(EPTableFactory.MAPS);
		
		tablePrimaryDataFieldList.add("mapname");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");

		for(int a = 0; a < maxRowsToStore; a++)
			tableDataList.add(new MapsData());
		
        for(int a = 0; a < searchMaxRowsToStore; a++)
            searchTableDataList.add(new MapsData());

	}
	
	public TableData createDataObject()
	{
		return(new MapsData());
	}
	
	public boolean GetItemFromRoomname(String roomname,MapsData msd)
	{
        String command = "SELECT * FROM " + EPTableFactory.MAPS + " WHERE roomname=\"";
		command += roomname;
		command += "\"";

		// Fills msd from the matching row; the result is GetItem's boolean.
		return(epDatabase.GetItem(command,msd));
	}
	
	public boolean GetAllMapNames(ArrayList<String> names)
	{
        String[] sqlCommand = {"SELECT DISTINCT mapname FROM " + EPTableFactory.MAPS + " a "};

        // With no active selectors, every distinct map name is returned.
        if (!SelectorsEmpty())
            WhereSelectors(sqlCommand, true);

        return epDatabase.GetList(sqlCommand[0], names, false);
    }
	
	public boolean GetMapNamesForLocations(ArrayList<String> locations,ArrayList<String> names)
	{
        ArrayList<String> where = new ArrayList<String>();

        // Each location goes through EPUtility.ConditionSearchTermForQuery before it joins the IN
        // list on a.roomname.
        for(int i = 0; i < locations.size(); i++)
        	where.add(EPUtility.ConditionSearchTermForQuery(locations.get(i)));

        setWhereIn(where);

        String[] sqlCommand = {"SELECT DISTINCT mapname FROM " + EPTableFactory.MAPS + " a WHERE "};

        InSpecifiedField(sqlCommand, where, "a.roomname");

        return epDatabase.GetList(sqlCommand[0], names, false);
	}

	public boolean GetLocationsFromRegion(LocationRegion region,String mapName,ArrayList<String> names)
	{
		String query = "SELECT a.roomname FROM " + EPTableFactory.MAPS + " a WHERE "
					   + "a.mapName = \"";
		query += mapName;
		query += "\" AND ";
		query += "a.mapx >= ";
		query += region.x;
		query += " AND a.mapx <= ";
		query += region.x + region.xLen;
		query += " AND ";
		query += "a.mapy >= ";
		query += region.y;
		query += " AND a.mapy <= ";
		query += region.y + region.yLen;

		// Returns true only when the read succeeds and at least one room falls inside the region.
		// The bounds are inclusive on both ends: y = 20 and yLen = 10 accept mapy from 20 to 30.
		return(epDatabase.GetList(query,names,true) && names.size() > 0);
	}
}
