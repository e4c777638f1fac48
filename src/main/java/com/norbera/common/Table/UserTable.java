/*
 * Configures the user table for attendee lists and searches within a conference. The constructor
 * sets the search and order fields on last and first names and preallocates 50 reusable UserData
 * rows. The searches and the id-list query always filter to one conference and drop users whose
 * state is 'hide'. The id-list query also leaves out the id given to SetMyId, so that call should
 * come before the list is built.
 */
package com.norbera.common.Table;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.widget.AlphabetIndexer;

import com.norbera.common.App;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserData;
import com.norbera.common.Manifest.NorbeRaDatabase;

import java.util.ArrayList;
import java.util.List;

public class UserTable extends EPTable
{
	/**
	 * This id is excluded by buildUserIdListQuery; until SetMyId is called it is the empty string.
	 */
	private String myid = "";
	public UserTable(NorbeRaDatabase epDatabase, String tableName)
	{
		super(epDatabase, tableName);
		
		tablePrimaryKey = "userid";
		tableOrderField = "last";
		tableSearchField = "last";
		
		tableSearchFields.add("first");
		tableSearchFields.add("last");

		tableQuickSearchFields.add("last");
		tableQuickSearchFields.add("first");

		tablePrioritySearchFields.add("last");
		tablePrioritySearchFields.add("first");

		maxRowsToStore = 50;
		
		AddTable("user");
		
		tablePrimaryDataFieldList.add("userid");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
		
		int idx;
		for(idx=0;idx<maxRowsToStore;idx++) {
			tableDataList.add(new UserData());
		}
		
		for(idx=0;idx<searchMaxRowsToStore;idx++) {
			searchTableDataList.add(new UserData());
		}
	}

	public void SetMyId(String id) {
		myid = id;
	}
	
	public AlphabetIndexer GetAlphabetIndexer(String confid)
	{
		// Filters to one conference and sorts by upper-cased last name and then first name, which
		// matches the last column the indexer reads.
		String query = "SELECT last, first FROM user WHERE confid=" + DatabaseUtils.sqlEscapeString(String.valueOf(confid)) + " ORDER BY UPPER(last), UPPER(first) ASC";
		
		Cursor cur = epDatabase.GetCursor(query);
		AlphabetIndexer alphaIndexer = new AlphabetIndexer(cur, cur.getColumnIndex("last"), " ABCDEFGHIJKLMNO\ufffd\ufffd\ufffdPQRSTU\ufffd\ufffd\ufffdVWXYZ");
		return alphaIndexer;
	}
	
	@Override
	public TableData createDataObject() {
		return new UserData();
	}
	
	@Override
	public String GetTitleFromData(TableData tableData) {
		UserData userData = (UserData) tableData;
		return userData.GetName();
	}
	
	public boolean GetTableDataMainOnly(String confid, String idstr, TableData tableData)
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

	@Override
	public int GetItemIdsFromSearch(String search, ArrayList<String> selectorList, ArrayList<String> idsList)
	{
		// Quotes are doubled in both the conference id and the search term, because both go
		// straight into string literals.
		String confid = String.valueOf(App.data().getCurrentConfid()).replace("'", "''");
		String sqlStatement;
		// quotes are doubled so the term stays inside the SQL literal
		String safeSearch = search.replace("'", "''");
		
		String []comp = safeSearch.split(" ");

		// A two-word search matches either word order: "Ann Lee" becomes '%Ann%Lee%' or
		// '%Lee%Ann%'. Any other word count, including a double space that splits into three
		// parts, matches the whole term as a substring. Returns at most 15 ids, sorted by name.
		if (comp.length == 2)
		{
			String term1 = comp[0];
			term1 += "%";
			term1 += comp[1];
			
			String term2 = comp[1];
			term2 += "%";
			term2 += comp[0];
			
			sqlStatement = "SELECT userid, name FROM ";
			sqlStatement += tableNameList.get(0);
			sqlStatement += " WHERE (";
			sqlStatement += "name LIKE ";
			sqlStatement += "'%";
			sqlStatement += term1;
			sqlStatement += "%'";
			
			sqlStatement += " OR "; 

			sqlStatement += "name LIKE ";
			sqlStatement += "'%";
			sqlStatement += term2;
			sqlStatement += "%')";
			
			sqlStatement += " AND state != 'hide' AND confid = '" + confid + "' ORDER BY UPPER(name)";
	        sqlStatement += " ASC" + " LIMIT 15 OFFSET 0 ";		
	
			
			epDatabase.GetList(sqlStatement, idsList);
		} else {
			sqlStatement = "SELECT userid, name FROM ";
			sqlStatement += tableNameList.get(0);
			sqlStatement += " WHERE ";
			sqlStatement += "name LIKE ";
			sqlStatement += "'%";
			sqlStatement += safeSearch;
			sqlStatement += "%'";
			sqlStatement += " AND state != 'hide' AND confid = '" + confid + "' ORDER BY UPPER(name)";
	        sqlStatement += " ASC" + " LIMIT 15 OFFSET 0 ";
			epDatabase.GetList(sqlStatement, idsList);
		}
		return idsList.size();
	}
	
	public boolean getUserIdList(String confid, String orderByFieldList, List<String> idList) {
        String query = buildUserIdListQuery(confid, orderByFieldList);
		return epDatabase.GetList(query, idList);
	}
	
	public String buildUserIdListQuery(String confid, String orderByFieldList) {
		String[] idListQuery = new String[1];
		idListQuery[0] = "SELECT a.";
		idListQuery[0] += tablePrimaryKey;
		idListQuery[0] += " ";

		FromSelected(idListQuery);
		if(!SelectorsEmpty()) {
			WhereSelectors(idListQuery, true);
			WhereIn(idListQuery, false);
		} else {
			WhereIn(idListQuery, true);
		}

		// WHERE is added only if none of the helpers above already wrote one.
		if(idListQuery[0].contains("WHERE"))
			idListQuery[0] += " AND ";
		else
			idListQuery[0] += " WHERE ";

		// Drops the caller's own id, users with an empty name, hidden users and users from other
		// conferences.
		idListQuery[0] += "userid != " + DatabaseUtils.sqlEscapeString(String.valueOf(myid)) + " ";
		idListQuery[0] += " AND a.name != '' ";
		idListQuery[0] += " AND a.state != 'hide' ";
		idListQuery[0] += " AND a.confid = " + DatabaseUtils.sqlEscapeString(String.valueOf(confid)) + " ";

		GroupBy(idListQuery);
        // Sorts case-insensitively on the single field given.
        idListQuery[0] += "ORDER BY ";
        idListQuery[0] += " UPPER(a." ;
        idListQuery[0] += orderByFieldList;
        idListQuery[0] += ")";
        return idListQuery[0];
	}
}
