/*
 * Sets up a media table bound to the fixed mediaext table set instead of the name-derived tables
 * its parent registers. It restores up to three metadata filters from the user profile under the
 * given name, builds the list query, and then shortens mediaid values longer than 20 characters.
 * All of this runs once in the constructor, in that order, so the selectors exist before
 * BuildListQuery reads them.
 */
package com.norbera.common.Table;

import com.norbera.common.App;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Utils.LogUtil;

public class MediaExtTable extends MediaTable
{
    private static final String TAG = "MediaExtTable";
    // --------------------------------------------------------------
    // Initializes a new instance of the MediaExtTable class
    // --------------------------------------------------------------
	protected MediaExtTable(NorbeRaDatabase db, String name)
	{
        super(db, name);
        tablePrimaryKey = "mediaid";
        tableSearchField = "name";
        tableOrderField = "name";
        maxRowsToStore = 50;
        
        // The parent constructor has already registered name-based tables. Clearing the list puts
        // mediaext and its three index tables at positions 0 to 3, which the parent's helpers such
        // as AddMetadata1 to AddMetadata3 address by position.
        tableNameList.clear();
        AddTable("mediaext");
        AddTable("mediaext_metadata1_index");
        AddTable("mediaext_metadata2_index");
        AddTable("mediaext_metadata3_index");

        // Primary data fields are reset so there is one entry per registered table, in the same
        // order: mediaid for the main table, then metaid1 to metaid3.
        tablePrimaryDataFieldList.clear();
        tableAlternateNameFieldList.clear();
        tablePrimaryDataFieldList.add("mediaid");
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("");
        tablePrimaryDataFieldList.add("metaid1");
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("");
        tablePrimaryDataFieldList.add("metaid2");
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("");
        tablePrimaryDataFieldList.add("metaid3");
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("");

        // create room for records
        for (int i = 0; i < maxRowsToStore; i++)
        {
            tableDataList.add(new MediaData());
        }
        for (int i = 0; i < searchMaxRowsToStore; i++)
        {
            searchTableDataList.add(new MediaData());
        }
        
        // setup meta1/meta2/meta3 filters
        UserProfileItem item = App.data().getUserProfile().GetItem(name, "filter", "metaid1");
        if (item != null)
        {
            if (item.GetOper().equals("store"))
            {
            	AddSelector("metaid1", item.GetVal());
            }
        }
        item = App.data().getUserProfile().GetItem(name, "filter", "metaid2");
        if (item != null)
        {
            if (item.GetOper().equals("store"))
            {
            	AddSelector("metaid2", item.GetVal());
            }
        }
        item = App.data().getUserProfile().GetItem(name, "filter", "metaid3");
        if (item != null)
        {
            if (item.GetOper().equals("store"))
            {
            	AddSelector("metaid3", item.GetVal());
            }
        }
        // build list query to gather entries from db
        BuildListQuery();
        
        // truncate mediaid values longer than 20 characters in all media ext tables
        String query = "SELECT count(mediaid) FROM mediaext WHERE length(mediaid) > 20";
        try
        {
	        // A null or non-numeric result makes parseInt throw NumberFormatException, which is
	        // caught below, so truncation is skipped and the constructor still completes.
	        int count = Integer.parseInt(db.GetValue(query));
	        if (count > 0)
	        {
            	// Every table holding mediaid is shortened by the same rule, so joins on mediaid
            	// between mediaext and its index tables still match afterwards.
            	truncateIdFieldTo20(db, "mediaext_metadata1_index", "mediaid");
            	truncateIdFieldTo20(db, "mediaext_metadata2_index", "mediaid");
            	truncateIdFieldTo20(db, "mediaext_metadata3_index", "mediaid");
            	truncateIdFieldTo20(db, "mediaext", "mediaid");
	        }
        }
        catch(NumberFormatException e)
        {
        	String msg = e.getMessage();
        }
	}
    // --------------------------------------------------------------
    // Truncate id field to 20 characters
    // --------------------------------------------------------------
	private void truncateIdFieldTo20(NorbeRaDatabase db, String table, String idField)
	{
        // The update touches every row, but substr returns values of 20 characters or fewer
        // unchanged. Under SQLite's substr, start 0 with length 21 keeps characters 1 through 20,
        // so a 25-character id becomes its first 20.
        String query = "UPDATE ";
        query = query + table;
        query = query + " SET ";
        query = query + idField;
        query = query + " = substr(";
        query = query + idField;
        query = query + ", 0, 21)";
        // The outcome is only logged, and the caller cannot tell whether the update succeeded.
        if (db.Execute(query))
        {
            LogUtil.i(TAG, "UserProfile: resize of " + table + "/" + idField + " field successfull");           
        }
        else
        {
            LogUtil.i(TAG, "UserProfile: resize of " + table + "/" + idField + " field failed");            
        }
	}
}
