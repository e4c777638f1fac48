/*
 * Configures the timeblock table and answers queries for time blocks in a conference. The
 * constructor sets the key and the start-time order, adds the timeblock and category index tables
 * with matching field entries, and preallocates 50 reusable rows. The queries then return ids, the
 * earliest start time for a date, or a single row limited to one conference.
 */
package com.norbera.common.Table;

import android.database.DatabaseUtils;

import com.norbera.common.App;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.TimeBlockData;
import com.norbera.common.Manifest.NorbeRaDatabase;

import java.util.ArrayList;

public class TimeBlockTable extends EPTable
{
	TimeBlockTable(NorbeRaDatabase epDatabase, String tableName)
	{
		super(epDatabase, tableName);

		tablePrimaryKey = "timeblockid";
		tableOrderField = "starttime";
		
		// This is set before the loop below, so exactly 50 TimeBlockData slots are created.
		maxRowsToStore = 50;

		AddTable("timeblock");
		AddTable("timeblock_category_index");
		
		tablePrimaryDataFieldList.add("timeblockid");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
		
		tablePrimaryDataFieldList.add("category");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
		
		int idx;
		for(idx=0;idx<maxRowsToStore;idx++) {
			tableDataList.add(new TimeBlockData());
		}
		
		for(idx=0;idx<searchMaxRowsToStore;idx++) {
			searchTableDataList.add(new TimeBlockData());
		}
	}
	
	@Override
	public TableData createDataObject() {
		return new TimeBlockData();
	}
	
	/**
	 * Results are always limited to the current conference. An empty date returns blocks from
	 * every date, and any other date returns only that date. Returns the size of the list.
	 */
	public int GetIdsWithDate(String date, ArrayList<String> idsList)
	{
		String[] sqlStatement = new String[1];
		
		sqlStatement[0] = "";
		
    	SelectId(tablePrimaryKey, sqlStatement);
		FromSelected(sqlStatement);
		sqlStatement[0] += " WHERE a.confid=";
		sqlStatement[0] += DatabaseUtils.sqlEscapeString(String.valueOf(App.data().getCurrentConfid()));
		sqlStatement[0] += " ";
		
		if(!date.equals("")) {
			sqlStatement[0] += "AND ";
			sqlStatement[0] += "a.date=";
			sqlStatement[0] += DatabaseUtils.sqlEscapeString(date);
			sqlStatement[0] += " ";
		}
		
		OrderBy(sqlStatement);
		
		epDatabase.GetList(sqlStatement[0], idsList);
		return idsList.size();	
	}

	/**
	 * Ascending order with LIMIT 1 gives the earliest start time on that date in the current
	 * conference.
	 */
	public String GetFirstStartTime(String date) {
		String sqlStatement = "";
		
		sqlStatement += "SELECT a.starttime ";
		sqlStatement += "FROM timeblock a ";
		sqlStatement += "WHERE a.confid=" + DatabaseUtils.sqlEscapeString(String.valueOf(App.data().getCurrentConfid())) + " AND a.date=" + DatabaseUtils.sqlEscapeString(String.valueOf(date)) + " ";
		sqlStatement += "ORDER BY a.starttime ASC ";
		sqlStatement += "LIMIT 1";
		
		return epDatabase.GetValue(sqlStatement);
	}

	/**
	 * A null id or database returns false without running a query. The conference test is appended
	 * with AND, so the main-only query must already end in a WHERE clause.
	 */
	boolean GetTableDataMainOnly(String confid, String idstr, TableData tableData)
	{
		boolean result = false;
		
		if(idstr == null || epDatabase == null)
			return result;

		String sqlStatement = BuildQueryForIdMainOnly(idstr);
		sqlStatement += " AND a.confid = ";
		sqlStatement += DatabaseUtils.sqlEscapeString(String.valueOf(confid));
		
		result = epDatabase.GetItem(sqlStatement, tableData);
		
		return result;
	}

	public int GetIds(ArrayList<String> idsList)
	{
		return 0;
	}
}
