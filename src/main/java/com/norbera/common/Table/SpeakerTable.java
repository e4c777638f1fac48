/*
 * Configures a generic table for speaker records and searches them by name and organisation. When
 * the table name is exactly "speakers", the constructor sets the key, ordering, search and filter
 * fields, registers the speaker and index tables, and pre-fills reusable SpeakerData buffers. It
 * then turns stored metaid1/metaid2 profile filters into selectors. Name search writes ids into
 * the caller's list, and organisation matches are appended to the same list. The class also joins
 * a session's speaker names, builds an alphabet indexer over last names, and builds the id-list
 * query.
 */
package com.norbera.common.Table;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.widget.AlphabetIndexer;

import com.norbera.common.App;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;

public class SpeakerTable extends EPTable
{
	private static final String TAG = "SpeakerTable";
	/**
	 * Size of the reusable buffer in GetSpeakersStringForSession, so at most 20 names are read for
	 * one session.
	 */
	private int mSpeakerListSize = 20;
	private ArrayList<TableData> mSpeakerDataList;
	
	protected SpeakerTable(NorbeRaDatabase epDatabase, String tableName)
	{
		super(epDatabase, tableName);
		mSpeakerDataList = new ArrayList<TableData>();

		// Any other table name leaves all of this unset and mSpeakerDataList empty, so
		// GetSpeakersStringForSession would ask for zero rows.
		if(tableName.equals("speakers")) {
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
			tableOrderField = "lastname";
			orderNoCase = true;
			
			tableFilterableFieldList.add("metaid1");
			tableFilterableFieldList.add("metaid2");
			
			AddTable("speakers");
			AddTable("speakers_upid_index");
			AddTable("speakers_media_index");
			AddTable("speakers_metadata1_index");
			AddTable("speakers_metadata2_index");
	
			// Each of the three lists gets one entry per AddTable call above, in the same order.
			tablePrimaryDataFieldList.add("personid");
			tableAlternateNameFieldList.add("");
			tableOrderByFieldList.add("");
			
			tablePrimaryDataFieldList.add("upid");
			tableAlternateNameFieldList.add("");
			tableOrderByFieldList.add("position");
			
			tablePrimaryDataFieldList.add("mediaid");
			tableAlternateNameFieldList.add("");
			tableOrderByFieldList.add("position");
			
			tablePrimaryDataFieldList.add("metaid1");
			tableAlternateNameFieldList.add("");
			tableOrderByFieldList.add("");
			
			tablePrimaryDataFieldList.add("metaid2");
			tableAlternateNameFieldList.add("");
			tableOrderByFieldList.add("");

			int idx;
			// Buffers are filled once with SpeakerData objects so later reads can reuse them;
			// their sizes come from the base class limits.
			for(idx=0;idx<maxRowsToStore;idx++) {
				tableDataList.add(new SpeakerData());
			}
			
			for(idx=0;idx<searchMaxRowsToStore;idx++) {
				searchTableDataList.add(new SpeakerData());
			}
			
			for(idx=0;idx<mSpeakerListSize;idx++) {
				mSpeakerDataList.add(new SpeakerData());
			}

			// A stored filter becomes a selector only when its operation is "store" and its value
			// is not empty.
			UserProfileItem userProfileItem = App.data().getUserProfile().GetItem("speakers", "filter", "metaid1", "0");
			if(userProfileItem != null) {
				if(userProfileItem.GetOper().equals("store")) {
					String metaId = userProfileItem.GetVal();
					if (!metaId.equals(""))
						AddSelector("metaid1", metaId);
				}
			}
		
			userProfileItem = App.data().getUserProfile().GetItem("speakers", "filter", "metaid2", "0");
			if(userProfileItem != null) {
				if(userProfileItem.GetOper().equals("store")) {
					String metaId = userProfileItem.GetVal();
					if (!metaId.equals(""))
						AddSelector("metaid2", metaId);
				}
			}
		}
	}
	
	@Override
	public String GetTitleFromData(TableData tableData) {
		// The cast assumes the row came from this table; any other TableData type throws
		// ClassCastException.
		SpeakerData speakerData = (SpeakerData) tableData;
		return speakerData.GetName();
	}
	
	@Override
	public TableData createDataObject() {
		return new SpeakerData();
	}

	@Override
	public int GetItemIdsFromSearch(String search, ArrayList<String> selectorList, ArrayList<String> idsList)
	{
		String sqlStatement;
		// quotes are doubled so the term stays inside the SQL literal
		String safeSearch = (search != null) ? search.replace("'", "''") : search;
		
		// On API 11 and above, the "_fts" table gets a prefix match, so "smi" becomes MATCH
		// 'smi*'. Older versions use LIKE on "firstname lastname" at the start or after a space,
		// so "smi" finds "John Smith" through '% smi%'. Both return at most 50 rows.
		if(Build.VERSION.SDK_INT >= 11) {
			sqlStatement = "SELECT ";
			sqlStatement += "personid";
			sqlStatement += " FROM ";
			sqlStatement += this.getTableName();
			sqlStatement += "_fts ";
			sqlStatement += "WHERE fullname MATCH ";
			sqlStatement += "'";
			sqlStatement += safeSearch;
			sqlStatement += "*'";
			sqlStatement += " ORDER BY UPPER(";
			sqlStatement += "lastname";
			sqlStatement += "), UPPER(";
			sqlStatement += "firstname";
			sqlStatement += ")";
	        sqlStatement += " ASC" + " LIMIT 50 OFFSET 0 ";

		} else {
			sqlStatement = "SELECT personid, firstname || ' ' || lastname AS fullname FROM ";
			sqlStatement += this.getTableName();
			sqlStatement += " WHERE ";		
			sqlStatement += "(fullname LIKE '% " + safeSearch + "%'";
			sqlStatement += " OR fullname LIKE '" + safeSearch + "%' ) ";
			sqlStatement += "ORDER BY UPPER(lastname)";
			sqlStatement += ", UPPER(firstname)";
	        sqlStatement += " ASC" + " LIMIT 50 OFFSET 0";		
		}		
	
		epDatabase.GetList(sqlStatement, idsList, true);
		
		// also include speakers whose organisation matches
		GetItemIdsFromOrg(search, idsList);
		
		// The count covers every id in idsList, including any that were already there before the
		// call.
		return idsList.size();
	}
	
	int GetItemIdsFromOrg(String search, ArrayList<String> idsList)
	{
		int count = 0;
		
		// A null or empty search returns 0 and leaves idsList untouched.
		if(search != null && !search.equals(""))
		{
			String cleanSearch = EPUtility.ConditionSearchTermForQuery(search);
			String[] sqlStatement = new String[1];
			
			if(Build.VERSION.SDK_INT >= 11) {

				sqlStatement[0] = "";
				// A one-element array acts as a mutable string, so SelectId and later steps can
				// add to the same query.
				SelectId(tablePrimaryKey, sqlStatement);
				
				sqlStatement[0] += " FROM ";
				sqlStatement[0] += this.getTableName();
				sqlStatement[0] += "_fts ";
				
				sqlStatement[0] += " a WHERE a.org MATCH ";
				
				sqlStatement[0] += "'";
				sqlStatement[0] += cleanSearch;
				sqlStatement[0] += "*'";
				sqlStatement[0] += " ORDER BY a.";
				sqlStatement[0] += "org";
				sqlStatement[0] += " LIMIT 30 OFFSET 0";		
			} else {
				sqlStatement[0] = "";
				SelectId(tablePrimaryKey, sqlStatement);
				
				sqlStatement[0] += " FROM ";
				sqlStatement[0] += this.getTableName();
				
				sqlStatement[0] += " a WHERE a.org LIKE ";
				
				sqlStatement[0] += "'";
				sqlStatement[0] += cleanSearch;
				sqlStatement[0] += "%'";
				sqlStatement[0] += " ORDER BY a.";
				sqlStatement[0] += "org";
				sqlStatement[0] += " LIMIT 30 OFFSET 0"; 
			}
				
			// The query runs only when the conditioned term is longer than two characters, so "ab"
			// adds nothing. The returned count is still the current list size.
			if(cleanSearch.length() > 2)
				epDatabase.GetList(sqlStatement[0], idsList, false);
			
			count = idsList.size();
		}
		return count;
	}

	public String GetSpeakersStringForSession(AgendaData ad)
	{
		String ret = "";
		
		int idx;
		// The outer join keeps the session's index order, and the session id is quoted by
		// sqlStatement escaping.
		String sqlStatement = "SELECT b.* FROM agenda_speaker_index a LEFT OUTER JOIN speakers b ON a.personid=b.personid WHERE a.sessionid=";
		sqlStatement += DatabaseUtils.sqlEscapeString(String.valueOf(ad.GetId()));
		sqlStatement += " ORDER BY a.position";
		
		// Rows are read into the reused buffers, up to the buffer size. The returned count decides
		// how many names are joined.
		int numSpeakers = epDatabase.GetItemList(sqlStatement, "", 0, mSpeakerDataList.size(), mSpeakerDataList);
		for(idx=0;idx<numSpeakers;idx++) {
			// Names are separated by commas, giving for example "Ann Lee, Bo Park".
			if(idx > 0) {
				ret += ", ";
			}
			SpeakerData speaker = (SpeakerData) mSpeakerDataList.get(idx);
			ret += speaker.GetName();

		}
		return ret;
	}

	public AlphabetIndexer getAlphabetIndexer()
	{
		String query = "SELECT lastname, firstname FROM speakers ORDER BY UPPER(lastname), UPPER(firstname) ASC";
		
		Cursor cur = epDatabase.GetCursor(query);
		// The cursor stays with the returned indexer, which reads the lastname column. The leading
		// space in the alphabet gives a section for names sorted ahead of 'A'.
		AlphabetIndexer alphaIndexer = new AlphabetIndexer(cur, cur.getColumnIndex("lastname"), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		return alphaIndexer;
	}
	
	@Override
    public String BuildIdListQuery(String orderByField)
    {
			String[] idListQuery = new String[1];
			
			idListQuery[0] = "SELECT a.";
			idListQuery[0] += tablePrimaryKey;
			idListQuery[0] += " ";

			FromSelected(idListQuery);
			// The true flag goes to whichever helper runs first: WhereSelectors when selectors
			// exist, otherwise WhereIn.
			if(!SelectorsEmpty()) {
				WhereSelectors(idListQuery, true);
				WhereIn(idListQuery, false);
			} else {
				WhereIn(idListQuery, true);
			}
			
			GroupBy(idListQuery);

	        // Sorting ignores case on the given field, with firstname breaking ties. No direction
	        // is given, so SQL sorts in ascending order.
	        idListQuery[0] += " ORDER BY UPPER(a.";
	        idListQuery[0] += orderByField;
	        idListQuery[0] += ")";
	        idListQuery[0] += ", UPPER(a.firstname) ";
	        
	        return idListQuery[0];
    }
}
