/*
 * Configures a media table: a main table named by the constructor argument plus three metadata
 * index tables, with name-based search and position ordering. It restores metaid1 and metaid2
 * filters from the media section of the user profile. Its helpers build SQL text directly, quoting
 * values through quoteLiteralText, and pass it to the shared database object. Writes try
 * InsertItem keyed on the confid and mediaid pair and fall back to UpdateItem when the insert
 * fails. Tables are addressed by position in tableNameList, so index 0 must be the main table and
 * 1 to 3 the metadata1 to metadata3 index tables.
 */
package com.norbera.common.Table;

import com.norbera.common.App;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Manifest.NorbeRaDatabase;

import java.util.ArrayList;
import java.util.Map;

public class MediaTable extends EPTable
{
	// -------------------------------------------------------------------
	// Initializes a new instance of the MediaTable class.
	// -------------------------------------------------------------------
	protected MediaTable(NorbeRaDatabase db, String name)
	{
        super(db, name);
        precedingSearchChar.add("-");
        precedingSearchChar.add("[");
        precedingSearchChar.add("(");
        precedingSearchChar.add("/");
        precedingSearchChar.add(">");
        tablePrimaryKey = "mediaid";
        // Name drives quick and priority search, while the full search list also covers
        // description.
        tableQuickSearchFields.add("name");
        tablePrioritySearchFields.add("name");
        tableSearchFields.add("name");
        tableSearchFields.add("description");
        tableSearchField = "name";
        tableOrderField = "name";
        maxRowsToStore = 50;
        // Registration order fixes the tableNameList positions 0 to 3 that the query and
        // AddMetadata helpers rely on.
        AddTable(name);
        AddTable(name + "_metadata1_index");
        AddTable(name + "_metadata2_index");
        AddTable(name + "_metadata3_index");
        
        // Each primary data field lines up with the table registered at the same position. Only
        // the main table's entry carries an order-by field, position.
        tablePrimaryDataFieldList.add("mediaid");
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("position");
        tablePrimaryDataFieldList.add("metaid1");
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("");
        tablePrimaryDataFieldList.add("metaid2");
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("");
        tablePrimaryDataFieldList.add("metaid3");
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("");
        tableFilterableFieldList.add("metaid1");
        tableFilterableFieldList.add("metaid2");
        tableFilterableFieldList.add("metaid3");

        // create room for records
        for (int i = 0; i < maxRowsToStore; i++)
        {
            tableDataList.add(new MediaData());
        }
        for (int i = 0; i < searchMaxRowsToStore; i++)
        {
            searchTableDataList.add(new MediaData());
        }
        
        // setup meta1/meta2 filters
        UserProfileItem item = App.data().getUserProfile().GetItem("media", "filter", "metaid1", "0");
        if(item != null)
        {
            if(item.GetOper().equals("store"))
            {
                String sval = item.GetVal();
                if(!sval.equals(""))
                {
                	AddSelector("metaid1", sval);
                }
            }
        }
        item = App.data().getUserProfile().GetItem("media", "filter", "metaid2", "0");
        if(item != null)
        {
            if(item.GetOper().equals("store"))
            {
                String sval = item.GetVal();
                if(!sval.equals(""))
                {
                	AddSelector("metaid2", sval);
                }                
            }
        }
    }
	// ----------------------------------------------------------------------
	// Exclude ad items from search results
	// ----------------------------------------------------------------------
	@Override
	protected void ExcludeFromSearch(String[] queryStr)
	{
		// don't search for ad data
		queryStr[0] += " AND a.mediatype != 'ad' ";
	}
    // --------------------------------------------------------------
    // Look up mediaids whose field matches search, place them in provided list
    // --------------------------------------------------------------
	public boolean GetTableSearchId(String field, String search, ArrayList<String> idList)
	{
		// The result is false only when GetList reports failure, so a search that matches nothing
		// still returns true.
		boolean ret = true;
	    String query = "SELECT mediaid";
	    query += " FROM ";
	    query += mTableName;
	    query += " WHERE ";
	    // The field name is inserted as written, while the search value is quoted. For example,
	    // field name and search O'Neil give WHERE name = 'O''Neil'.
	    query += field;
	    query += " = '";
	    query += quoteLiteralText(search);
	    query += "'";
	    // tableOrderField is passed to GetList along with the query, and matches are placed in the
	    // caller's idList.
	    if ( ! epDatabase.GetList(query, tableOrderField, idList, false))
	    {
	    	ret = false;
	    }
	    return ret;
	}
	// ----------------------------------------------------------------------
	// Double single quotes so the value stays inside an SQL string literal
	// ----------------------------------------------------------------------
	private static String quoteLiteralText(String value)
	{
		// Doubling each apostrophe keeps the value inside a single-quoted literal, so it's becomes
		// it''s. A null value is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
	@Override
	public TableData createDataObject()
	{
		// Gives the base class a MediaData for each new row slot.
		return new MediaData();
	}
	@Override
	public String GetTitleFromData(TableData data)
	{
		// The cast requires data to be a MediaData, as the slots created by this class are; any
		// other TableData throws ClassCastException.
		MediaData entry = (MediaData) data;
		return entry.GetName();
	}
	// ----------------------------------------------------------------------
	// Query for distinct values of fieldName for provided ids list
	// ----------------------------------------------------------------------
	public int GetDistinctFieldMapFromIds(String fieldName, ArrayList<String> ids, Map<String, String> map)
	{
        // Builds SELECT DISTINCT field FROM the main table WHERE the primary key is IN a list. For
        // example, ids 7 and 9 give IN ('7','9'), with a comma only between items.
        String query = "SELECT DISTINCT ";
        query += fieldName;
        query += " FROM ";
        query += tableNameList.get(0);
        query += " WHERE ";
        query += tablePrimaryKey;
        query += " IN (";
        for (int i = 0; i < ids.size(); i++)
        {
        	query += "'";
            query += quoteLiteralText(ids.get(i));
            query += "'";
            if (i < ids.size() - 1)
            {
            	query += ",";
            }
        }
        query += ") ";        
		// Both the returned int and the contents of map come from GetMap.
		return epDatabase.GetMap(query, map);
	}
    // ----------------------------------------------------------------------
    // Returns subset of data for provided mediaid
	// Query: mediaid, name, endtime, mediaurl, metaid3
    // ----------------------------------------------------------------------
    public boolean GetTableDataOnlyNameAndMeta3(String uid, MediaData entry)
    {
    	boolean ret = false;
        // The LEFT OUTER JOIN keeps the media row even when it has no metaid3 rows. GROUP_CONCAT
        // DISTINCT folds several metaid3 values into one column, so each mediaid yields a single
        // row.
        String query = "SELECT a.mediaid, a.name, a.endtime, a.mediaurl";
	    query += ", GROUP_CONCAT(DISTINCT d.metaid3) AS metaid3 FROM ";
	    query += tableNameList.get(0);
	    query += " a LEFT OUTER JOIN ";
	    // The index table name is built from the main table's name rather than taken from position
	    // 3 of tableNameList.
	    query += tableNameList.get(0);
	    query += "_metadata3_index d ON a.mediaid = d.mediaid WHERE a.mediaid = '";
	    query += quoteLiteralText(uid);
	    query += "'";
	    query += " GROUP BY a.mediaid";
	    // Execute the query; primary key is unique, only expect one row
	    ArrayList<String> item1 = new ArrayList<String>();
	    ArrayList<String> item2 = new ArrayList<String>();
    	ArrayList<String> item3 = new ArrayList<String>();
    	ArrayList<String> item4 = new ArrayList<String>();
    	ArrayList<String> item5 = new ArrayList<String>();
        // Only a result of exactly one row fills entry. The five lists hold the columns in select
        // order, so Init receives mediaid, name, endtime, mediaurl and metaid3. Any other count
        // leaves entry untouched and returns false.
        if (epDatabase.GetFiveLists(query, item1, item2, item3, item4, item5) == 1)
	    {
        	entry.Init(item1.get(0), item2.get(0), item3.get(0), item4.get(0), item5.get(0));
        	ret = true;
	    }
    	return ret;
    }
    // ----------------------------------------------------------------------------------
    // Add metadata to the lookup table
    // ----------------------------------------------------------------------------------
    public boolean AddMetadata1(String confid, String uid, ArrayList<String> metadata)
    {
    	// An empty metadata list returns true, since the loop never runs.
    	boolean ret = true;
        // key on confid, mediaid pair
        ArrayList<String> keyField = new ArrayList<String>();
        keyField.add("confid");
        keyField.add("mediaid");
        ArrayList<String> keyVal = new ArrayList<String>();
        keyVal.add(confid);
        keyVal.add(uid);
        // Each value is written separately to the metadata1 index table at position 1, inserting
        // first and updating the row with the same confid and mediaid if the insert fails. The
        // first value whose update also fails stops the loop with false, so later values are not
        // written.
        for (int i = 0; i < metadata.size(); i++)
        {
	        ArrayList<String> insertField = new ArrayList<String>();
	        insertField.add("metaid1");
	        ArrayList<String> insertVal = new ArrayList<String>();
	        insertVal.add(metadata.get(i));
	        if (epDatabase.InsertItem(tableNameList.get(1), insertField, insertVal, keyField, keyVal) == false)
	        {
		        if (epDatabase.UpdateItem(tableNameList.get(1), insertField, insertVal, keyField, keyVal) == false)
		        {
		        	ret = false;
		        	break;
		        }
	        }
        }
    	return ret;
    }
    // ----------------------------------------------------------------------------------
    // Add metadata to the lookup table
    // ----------------------------------------------------------------------------------
    public boolean AddMetadata2(String confid, String uid, ArrayList<String> metadata)
    {
    	boolean ret = true;
        // key on confid, mediaid pair
        ArrayList<String> keyField = new ArrayList<String>();
        keyField.add("confid");
        keyField.add("mediaid");
        ArrayList<String> keyVal = new ArrayList<String>();
        keyVal.add(confid);
        keyVal.add(uid);
        // Same insert-then-update loop as AddMetadata1, writing metaid2 to the table at position
        // 2.
        for (int i = 0; i < metadata.size(); i++)
        {
        	ArrayList<String> insertField = new ArrayList<String>();
	        insertField.add("metaid2");
	        ArrayList<String> insertVal = new ArrayList<String>();
	        insertVal.add(metadata.get(i));
	        if (epDatabase.InsertItem(tableNameList.get(2), insertField, insertVal, keyField, keyVal) == false)
	        {
		        if (epDatabase.UpdateItem(tableNameList.get(2), insertField, insertVal, keyField, keyVal) == false)
		        {
		        	ret = false;
		        	break;
		        }
	        }
        }
    	return ret;
    }
    // ----------------------------------------------------------------------------------
    // Add metadata to the lookup table
    // ----------------------------------------------------------------------------------
    public boolean AddMetadata3(String confid, String uid, ArrayList<String> metadata)
    {
    	boolean ret = true;
        // key on confid, mediaid pair
        ArrayList<String> keyField = new ArrayList<String>();
        keyField.add("confid");
        keyField.add("mediaid");
        ArrayList<String> keyVal = new ArrayList<String>();
        keyVal.add(confid);
        keyVal.add(uid);
        // Same loop again, writing metaid3 to the table at position 3.
        for (int i = 0; i < metadata.size(); i++)
        {
        	ArrayList<String> insertField = new ArrayList<String>();
	        insertField.add("metaid3");
	        ArrayList<String> insertVal = new ArrayList<String>();
	        insertVal.add(metadata.get(i));
	        if (epDatabase.InsertItem(tableNameList.get(3), insertField, insertVal, keyField, keyVal) == false)
	        {
		        if (epDatabase.UpdateItem(tableNameList.get(3), insertField, insertVal, keyField, keyVal) == false)
		        {
		        	ret = false;
		        	break;
		        }
	        }
        }
    	return ret;
    }
    // ----------------------------------------------------------------------------------
    // Add/update this confid and uid values in this table
    // ----------------------------------------------------------------------------------
    public boolean AddItem(String confid, MediaData entry)
    {
    	boolean ret = false;
        // key on confid, mediaid pair
        ArrayList<String> keyField = new ArrayList<String>();
        keyField.add("confid");
        keyField.add("mediaid");
        ArrayList<String> keyVal = new ArrayList<String>();
        keyVal.add(confid);
        // entry.GetId supplies the mediaid half of the key.
        keyVal.add(entry.GetId());
        // insert may fail if already there - do `update` if this happens
        ArrayList<String> valueField = new ArrayList<String>();
        valueField.add("name");
        valueField.add("starttime");
        valueField.add("endtime");
        valueField.add("description");
        valueField.add("mediatype");
        valueField.add("mediaurl");
        valueField.add("mediaimg");
        valueField.add("mediaicon");
        valueField.add("position");
        valueField.add("active");
        valueField.add("color");
        valueField.add("height");
        valueField.add("width");
        valueField.add("edited");
        valueField.add("added");
        // Values line up one-to-one with valueField. The last six columns get fixed values instead
        // of data from entry.
        ArrayList<String> value = new ArrayList<String>();
        value.add(entry.GetName());
        value.add(entry.GetStart());
        value.add(entry.GetStop());
        value.add(entry.GetDesc());
        value.add(entry.GetType());
        value.add(entry.GetURL());
        value.add(entry.GetImg());
        value.add(entry.GetIcon());
        value.add(entry.GetPos());
        value.add("1");
        value.add("FFFFFF");
        value.add("80");
        value.add("320");
        value.add("0");
        value.add("0");
        // InsertItem takes the key columns before the value columns, while UpdateItem below takes
        // the values first and matches rows on the key.
        if (epDatabase.InsertItem(tableNameList.get(0), keyField, keyVal, valueField, value) == true)
        {
        	ret = true;
        }
        else
        {
	        // Reached only when the insert fails, for example when the confid and mediaid pair
	        // already exists. True is returned if either write succeeds.
	        if (epDatabase.UpdateItem(tableNameList.get(0), valueField, value, keyField, keyVal))
	        {
	        	ret = true;
	        }
        }
        return ret;
    }
}
