/*
 * Map files table keyed by mapname and ordered by position, holding up to 50 rows. It lists every
 * map name in position order and fetches map file rows for a set of names, optionally limited to
 * one eptable value.
 */
package com.norbera.common.Table;

import com.norbera.common.Data.MapFilesData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;

import java.util.ArrayList;

public class MapFilesTable extends EPTable
{
	private MapFilesData nullData;
	
	protected MapFilesTable(NorbeRaDatabase db,String name)
	{
		super(db,name);
		
		tablePrimaryKey = "mapname";
		tableSearchField = "mapname";
		tableOrderField = "position";

        tableQuickSearchFields.add("mapname");
        tablePrioritySearchFields.add("mapname");
        tableSearchFields.add("mapname");

		tableFilterableFieldList.add("maps");
		
		// Set before the preallocation loops below, so 50 normal rows are created instead of the
		// inherited count.
		maxRowsToStore = 50;
		
		nullData = new MapFilesData();
		nullData.Init(null);
		
		AddTable(EPTableFactory.MAPFILES);
		
		tablePrimaryDataFieldList.add("mapname");
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("");
        
		tablePrimaryDataFieldList.add("mapid");
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("");
        
		for(int a = 0; a < maxRowsToStore; a++)
			tableDataList.add(new MapFilesData());
		
        for(int a = 0; a < searchMaxRowsToStore; a++)
            searchTableDataList.add(new MapFilesData());

	}
	
	public TableData createDataObject()
	{
		return(new MapFilesData());
	}
	
	public int GetAllMapNames(ArrayList<String> names)
	{
		String query = "SELECT mapname FROM " + EPTableFactory.MAPFILES + " ORDER by position ASC";
		
		epDatabase.GetList(query,names,false);
		
		return(names.size());
	}

	// Find map data for list of names
	public int GetMapFilesForMapNamesBasedOnTable(ArrayList<String> names, String tableName, ArrayList<TableData> mfdList)
	{
        // The names become the where-in list that WhereIn appends. A null tableName skips the
        // eptable test, and OrderBy then sorts by the position order field.
        setWhereIn(names);
        String[] sqlCommand = { "SELECT * FROM " + EPTableFactory.MAPFILES + " a" };
        WhereIn(sqlCommand, true);
        if (tableName != null)
        {
            sqlCommand[0] += " AND a.eptable='";
            sqlCommand[0] += tableName;
            sqlCommand[0] += "' ";
        }
        OrderBy(sqlCommand);
		return(epDatabase.GetItemList(sqlCommand[0],"",0,mfdList.size(),mfdList));
	}
}
