/*
 * Configures a person table on top of SpeakerTable: members keyed by personid, ordered and
 * searched by last name, with upid, media and two metadata index tables. It restores metaid1 and
 * metaid2 filters from the members section of the user profile. It also builds an alphabet indexer
 * from a sorted query over members, for fast scrolling.
 */
package com.norbera.common.Table;

import android.database.Cursor;
import android.widget.AlphabetIndexer;

import com.norbera.common.App;
import com.norbera.common.Data.MemberData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Manifest.NorbeRaDatabase;

public class MemberTable extends SpeakerTable
{
	// --------------------------------------------------------------
	// Constructor
	// --------------------------------------------------------------
	protected MemberTable(NorbeRaDatabase db, String name)
	{
        // SpeakerTable's constructor runs first. The assignments below replace the values it set,
        // while the add calls append to its lists.
        super(db, name);
        tablePrimaryKey = "personid";
        tableOrderField = "lastname";
        tableSearchField = "lastname";
        tableQuickSearchFields.add("lastname");
        tableQuickSearchFields.add("firstname");
        tablePrioritySearchFields.add("lastname");
        tablePrioritySearchFields.add("firstname");
        tableSearchFields.add("lastname");
        tableSearchFields.add("firstname");
        tableSearchFields.add("title");
        tableSearchFields.add("org");
        tableSearchFields.add("description");
        orderNoCase = true;
        tableFilterableFieldList.add("metaid1");
        tableFilterableFieldList.add("metaid2");

        // Five tables are registered, each paired by position with a primary data field added
        // below: personid, upid, mediaid, metaid1 and metaid2.
        AddTable("members");
        AddTable("members_upid_index");
        AddTable("members_media_index");
        AddTable("members_metadata1_index");
        AddTable("members_metadata2_index");
        tablePrimaryDataFieldList.add("personid");
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("");
        tablePrimaryDataFieldList.add("upid");
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("");
        tablePrimaryDataFieldList.add("mediaid");
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("");
        tablePrimaryDataFieldList.add("metaid1");
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("");
        tablePrimaryDataFieldList.add("metaid2");
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("");

        // create room for records
        for (int i = 0; i < maxRowsToStore; i++)
        {
            tableDataList.add(new MemberData());
        }
        for (int i = 0; i < searchMaxRowsToStore; i++)
        {
            searchTableDataList.add(new MemberData());
        }
        // setup meta1 filters
        UserProfileItem item = App.data().getUserProfile().GetItem("members", "filter", "metaid1", "0");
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
        // setup meta2 filters
        item = App.data().getUserProfile().GetItem("members", "filter", "metaid2", "0");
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
    // --------------------------------------------------------------
    // Get indexer object to use with alphabet display when scrolling
    // --------------------------------------------------------------
	@Override
    public AlphabetIndexer getAlphabetIndexer()
    {
        // Sorting by UPPER of last name and then first name gives the case-insensitive order that
        // AlphabetIndexer expects when it searches the cursor for section starts.
        String query = "SELECT lastname, firstname FROM members";
        query += " ORDER BY UPPER(lastname), UPPER(firstname) ASC";
        Cursor cursor = epDatabase.GetCursor(query);
        // The cursor is not closed here because the indexer keeps reading it. The alphabet string
        // begins with a space, which gives a section ahead of A.
        AlphabetIndexer alphaIndexer = new AlphabetIndexer(cursor, cursor.getColumnIndex("lastname"), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        return (alphaIndexer);
    }
}
