package com.norbera.common.Data;

import android.database.Cursor;

import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

///////////////////////////////////////////////////////////////////////////////
// TableData - base class for table data types
///////////////////////////////////////////////////////////////////////////////
public abstract class TableData
{
	/**
	 * Plain values keyed by column name, with list-valued columns held separately in tableListMap.
	 */
	protected Map<String,String> tableMap=new HashMap<String,String>();
	protected Map<String,TableDataListItem> tableListMap=new HashMap<String,TableDataListItem>();

	/**
	 * -2 means the version check has not run yet.
	 */
	private static int appVersionGreaterThanOrEqualTo800=-2;
	private static boolean bAppVersionGreaterThanOrEqualTo800=false;

	// Reads the named columns that exist in the cursor into the value and list maps

	protected void InitHelper(Cursor cursor,String vals[],String listVals[])
	{
		for(String val : vals)
		{
			// Only columns present in the cursor are stored. Keys already in the maps keep their
			// old values when their column is missing.
			if(cursor.getColumnIndex(val)!=-1)
			{
				tableMap.put(val,cursor.getString(cursor.getColumnIndex(val)));
			}
		}

		for(String val : listVals)
		{
			if(cursor.getColumnIndex(val)!=-1)
			{
				tableListMap.put(val,new TableDataListItem(cursor.getString(cursor.getColumnIndex(val))));
			}
		}
	}

	// Copies the named values and list values into the given object

	protected void CopyHelper(TableData td, String vals[],String listVals[])
	{
		// Every named key is set on the target, so a missing source value arrives as a key present
		// with a null value.
		for(String val : vals)
		{
			td.Set(val,tableMap.get(val));
		}

		for(String val : listVals)
		{
			// The same TableDataListItem objects are put in both maps, so the copy shares them
			// with this object.
			td.tableListMap.put(val,tableListMap.get(val));
		}
	}

	/////////////////////////////////////////////////////////////////////////////
	// Set - set the given key to the given value
	/////////////////////////////////////////////////////////////////////////////
	public boolean Set(String key, String val)
	{
		// Returns true only when the key already existed. A new key is still stored, but only in
		// tableMap.
		boolean ret=false;

		if(tableMap.containsKey(key))
		{
			tableMap.put(key,val);
			ret=true;
		}
		else if(tableListMap.containsKey(key))
		{
			tableListMap.put(key,new TableDataListItem(val));
			ret=true;
		}
		else
		{
			tableMap.put(key,val);
		}

		return(ret);
	}

	/////////////////////////////////////////////////////////////////////////////
	// Get - get the value for the given key
	/////////////////////////////////////////////////////////////////////////////
	public String Get(String key)
	{
		return tableMap.get(key);
	}

	/////////////////////////////////////////////////////////////////////////////
	// GetListItem - get the list item for the given key
	/////////////////////////////////////////////////////////////////////////////
	public TableDataListItem GetListItem(String key)
	{
		return tableListMap.get(key);
	}

	/////////////////////////////////////////////////////////////////////////////
	// Init - initialize the object from the given cursor
	/////////////////////////////////////////////////////////////////////////////
	public abstract boolean Init(Cursor cursor);
	public ArrayList<String> GetFieldList(){return null;}
	public ArrayList<String> GetValList(){return null;}

	/////////////////////////////////////////////////////////////////////////////
	// GetId - Get the table primary key id
	/////////////////////////////////////////////////////////////////////////////
	public abstract String GetId();
	public String GetTitle(){return "";}
	public abstract String GetDesc();

	/**
	 * reference and lookup are parallel lists, and the entry at the same index is output for every
	 * match. separator is a regular expression, as with String.split.
	 */
	void TableLookup(String val, String separator, ArrayList<String> reference, ArrayList<String> lookup, ArrayList<String> output)
	{
		// Splits val by separator and adds the lookup entry for every token found in reference

		if(val==null)
		{
			// A null value yields one empty entry instead of none.
			output.add("");
			return;
		}

		String tokens[]=val.split(separator);

		// Happens when val holds only separators, for example ",,".
		if(tokens.length==0)return;

		for(int i=0;i<tokens.length;i++)
		{
			for(int j=0;j<reference.size();j++)
			{
				if(tokens[i].equals(reference.get(j)))
				{
					output.add(lookup.get(j));
				}
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////////
	// TimeSinceMidnight - return the full passed time fields since midnight in minutes
	/////////////////////////////////////////////////////////////////////////////
	public int TimeSinceMidnight(String field)
	{
		// Hours and minutes only; seconds are ignored, so "09:30:45" gives 9*60+30 = 570. Anything
		// other than three colon fields gives 0, and non-numeric parts throw
		// NumberFormatException.
		int ret=0;

		if(field!=null)
		{
			String[] tokens=field.split(" ");
			if(tokens.length==1)
			{
				// Just time
				tokens=tokens[0].split(":");
				if(tokens.length==3)
				{
					ret=(Integer.parseInt(tokens[0])*60 + Integer.parseInt(tokens[1]));
				}
			}
			else if(tokens.length==2)
			{
				// Date and time
				tokens=tokens[1].split(":");
				// A date part before the space is ignored, and only the time after it is used.
				if(tokens.length==3)
				{
					ret=(Integer.parseInt(tokens[0])*60 + Integer.parseInt(tokens[1]));
				}
			}
		}

		return ret;
	}

	static boolean AppVersionGreaterThanOrEqualTo800()
	{
		// The result is cached only when the comparison succeeds. A failed comparison returns
		// false and is retried on the next call.
		if(TableData.appVersionGreaterThanOrEqualTo800==-2)
		{
			int[] compareResult=new int[1];

			if(EPUtility.CompareAppVersions("8.0.1","8.0.0",compareResult)==true)
			{
				TableData.appVersionGreaterThanOrEqualTo800=compareResult[0];

				if(TableData.appVersionGreaterThanOrEqualTo800>=0)
					TableData.bAppVersionGreaterThanOrEqualTo800=true;
				else
					TableData.bAppVersionGreaterThanOrEqualTo800=false;

				return TableData.bAppVersionGreaterThanOrEqualTo800;

			}
			else
				return false;
		}
		else
			return TableData.bAppVersionGreaterThanOrEqualTo800;
	}
}
