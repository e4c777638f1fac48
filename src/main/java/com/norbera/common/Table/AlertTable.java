/*
 * AlertTable sets up an EPTable for alert rows keyed by mediaid and builds SQL query strings
 * against them. The constructor sets search fields and row limits, registers the table, then fills
 * the in-memory and search lists with empty MediaData slots. Each query method builds its SELECT
 * in a one-element String array so inherited helpers can append FROM and WHERE clauses in place,
 * then hands the text to the database to fill a list of ids ordered by position. String values
 * this class inlines itself pass through EscapeSql first.
 */
package com.norbera.common.Table;

import android.util.Log;

import com.norbera.common.Data.AlertData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;

import java.util.ArrayList;

public class AlertTable extends EPTable
{
	public AlertTable(NorbeRaDatabase epDatabase, String clientId)
	{
		super(epDatabase, clientId);
		precedingSearchChar.add("-");
		precedingSearchChar.add("[");
		precedingSearchChar.add("(");
		precedingSearchChar.add("/");
		precedingSearchChar.add(">");
		
		tablePrimaryKey = "mediaid";
		
		tableQuickSearchFields.add("name");
		tablePrioritySearchFields.add("name");
		tableSearchFields.add("name");
		tableSearchFields.add("description");
		
		tableSearchField = "name";
		tableOrderField  = "name";
		
		// Set maximum number of rows in memory
		maxRowsToStore = 50;
		AddTable(clientId);
		
		tablePrimaryDataFieldList.add("mediaid");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
		
		// Both loops rely on maxRowsToStore being set above; searchMaxRowsToStore comes from the
		// base class, so the search list's size is not fixed here.
		for(int i=0;i<maxRowsToStore;i++)
		{
			tableDataList.add(new MediaData());
		}
		
		for(int i=0;i<searchMaxRowsToStore;i++)
		{
			searchTableDataList.add(new MediaData());
		}
	}

	public TableData createDataObject()
	{
		return new AlertData();
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String EscapeSql(String value)
	{
		if(value == null)
			return null;
		return value.replace("'", "''");
	}

	boolean SearchTime(String time_ucom, ArrayList<String> mediaIdList)
	{
		boolean result = false;
		
		if(epDatabase != null)
		{
			// A one-element array lets FromCorrespondingTable and WhereInTime append to the same
			// string, so the steps must run in SELECT, FROM, WHERE, ORDER BY order.
			String[] cmd = new String[1];
			cmd[0] =  "SELECT a.";
			cmd[0] += tablePrimaryKey;
			cmd[0] +=" ";
			FromCorrespondingTable(tablePrimaryKey, cmd);
				
			WhereInTime("starttime", "endtime", time_ucom, cmd);
				
			cmd[0] += " ORDER BY a.position";
				
			result = epDatabase.GetList(cmd[0], mediaIdList, true);
		}
		
		return result;
	}
	
	public boolean SearchTimeAndType(String time_ucom, String type, ArrayList<String> mediaIdList)
	{
		boolean result = false;
		
		if(epDatabase != null)
		{
			String[] cmd = new String[1];		
			cmd[0] =  "SELECT a."; 
			cmd[0] += tablePrimaryKey;
			cmd[0] +=" ";
			FromCorrespondingTable(tablePrimaryKey, cmd);
				
			WhereInTime("starttime", "endtime", time_ucom, cmd);
				
			// A null type adds no type filter, so ids of every media type in the time window are
			// returned.
			if(type != null)
			{
				cmd[0] +=" AND a.mediatype='";
				cmd[0] += EscapeSql(type);
				cmd[0] +="' ";
			}
									
			cmd[0] += " ORDER BY a.position";
				
			result = epDatabase.GetList(cmd[0], mediaIdList, true);			
		}		
		
		return result;
	}

	public boolean SearchTimeAndTypeFuture(String time_ucom, String type, ArrayList<String> mediaIdList)
	{
		boolean result = false;
		
		if(epDatabase != null)
		{
			String[] cmd = new String[1];		
			cmd[0] =  "SELECT a."; 
			cmd[0] += tablePrimaryKey;
			cmd[0] +=" ";
			FromCorrespondingTable(tablePrimaryKey, cmd);
				
			// The comparison is strict, so an alert whose starttime equals time_ucom is not
			// counted as future.
			cmd[0] +=" WHERE a.starttime > '";
			cmd[0] += EscapeSql(time_ucom);
			cmd[0] +="'";
				
			if(type != null)
			{
				cmd[0] +=" AND a.mediatype='";
				cmd[0] += EscapeSql(type);
				cmd[0] +="' ";
			}
									
			cmd[0] += " ORDER BY a.position";
				
			result = epDatabase.GetList(cmd[0], mediaIdList, true);			
		}		
		
		return result;
	}

	public boolean AlertWithImgURLExists(String url)
	{
		boolean result = true;
		if(epDatabase != null)
		{
			String[] cmd = new String[1];
			cmd[0] = "SELECT COUNT(a.";
			cmd[0] += tablePrimaryKey;
			cmd[0] += ") cnt ";
			FromMain(cmd);
			cmd[0] += " a ";
			cmd[0] += " WHERE a.mediaimg";
			cmd[0] += " = '";
			cmd[0] += EscapeSql(url);
			cmd[0] += "'";
			
			
			// A count such as "3" returns true and "0" returns false; a null or non-numeric value
			// makes parseInt throw, and the empty catch lets it fall through to false.
			String val = epDatabase.GetValue(cmd[0]);
			try
			{
				int cnt = Integer.parseInt(val);
				
				if(cnt > 0)
					return true;
				
				return false;
			}
			catch(Exception e)
			{
				
			}
		}
		
		return false;
	}

	public boolean GetAll(ArrayList<String> mediaIdList) 
	{
		boolean result = false;
		
		if(epDatabase != null)
		{
			String[] cmd = new String[1];		
			cmd[0] =  "SELECT a."; 
			cmd[0] +=  tablePrimaryKey;
			cmd[0] +=" ";
			// From is used instead of FromCorrespondingTable, and no WHERE clause is added before
			// the ordering.
			From(tablePrimaryKey, cmd);
				
			cmd[0] += " ORDER BY a.position";
				
			result = epDatabase.GetList(cmd[0], mediaIdList, true);
		}
		
		return result;
	}

	/**
	 * Only version[0] is written, and only on success; on failure it keeps its old value, the raw
	 * text is logged and false is returned.
	 */
	public boolean GetVersion(int[] version)
	{
		boolean result = false;
		
		if(epDatabase != null)
		{			
			String query = "";
			String cmd = "SELECT version FROM alert_version";
			
			try 
			{			
				query = epDatabase.GetValue(cmd);				
				version[0] = Integer.parseInt(query);				
				result = true;
			} 
			catch (Exception e) 
			{
				Log.e("AlertTable", "Parse of value: " + query + " to integer failed");				
			}
		}
		
		return result;
	}	
}
