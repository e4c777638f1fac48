package com.norbera.common.Table;

import com.norbera.common.AgendaSelectorSet;
import com.norbera.common.App;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.LocationRegion;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.SelectorSet;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

public class AgendaTable extends EPTable {
	private static final String TAG = "AgendaTable";

	/*
	* Sets up the agenda tables, fields and the filters stored in the user profile.
	*/
	protected AgendaTable(NorbeRaDatabase epDatabase, String sPrimaryTableName)
	{
		super(epDatabase, sPrimaryTableName);

		{
			precedingSearchChar.add("-");
			precedingSearchChar.add("[");
			precedingSearchChar.add("(");
			precedingSearchChar.add("/");
			precedingSearchChar.add(">");
		}

		/*
		* The primary key is the key field for this type of item.
		*/
		this.tablePrimaryKey = "sessionid";

		{
			/*
			* The searchField is the primary field that is searched.
			*/
			this.tableSearchField = "title";

			this.tableOrderField = "date";
			this.tableOrderField2 = "start";

			this.tableQuickSearchFields.add("title");

			this.tablePrioritySearchFields.add("title");

			this.tableSearchFields.add("title");

			this.tableSearchFields.add("description");
			this.tableSearchFields.add("sessnum");

			this.tableSearchFields.add("location"); // Enable search on location

			this.tableFilterableFieldList.add("date");
			this.tableFilterableFieldList.add("parent");
			this.tableFilterableFieldList.add("categoryid");
			this.tableFilterableFieldList.add("metaid1");
			this.tableFilterableFieldList.add("metaid2");
			this.tableFilterableFieldList.add("metaid3");

		}

		/* The primary table name is first, followed by the index tables. */
		AddTable( "agenda");
		// Entry i of tableNameList, tablePrimaryDataFieldList, tableAlternateNameFieldList and
		// tableOrderByFieldList describe the same table, so add, remove or reorder entries in all
		// four together.
		AddTable( "agenda_category_index");
		AddTable("agenda_exhibitor_index");
		AddTable( "agenda_media_index");
		AddTable( "agenda_speaker_index");
		AddTable( "agenda_metadata1_index");
		AddTable( "agenda_metadata2_index");
		AddTable( "agenda_metadata3_index");

		/* The agenda table again, for the parent field */
		AddTable( "agenda");

		/* The fields, one per table above, with their alternate names and ordering fields */
		tablePrimaryDataFieldList.add("sessionid");
		this.tableAlternateNameFieldList.add("");
		this.tableOrderByFieldList.add("");

		tablePrimaryDataFieldList.add("categoryid");
		this.tableAlternateNameFieldList.add("");
		this.tableOrderByFieldList.add("");

		tablePrimaryDataFieldList.add("orgid");
		this.tableAlternateNameFieldList.add("");
		// Rows from the exhibitor, media and speaker index tables are ordered by their position
		// column.
		this.tableOrderByFieldList.add("position");

		tablePrimaryDataFieldList.add("mediaid");
		this.tableAlternateNameFieldList.add("");
		this.tableOrderByFieldList.add("position");

		tablePrimaryDataFieldList.add("personid");
		this.tableAlternateNameFieldList.add("");
		this.tableOrderByFieldList.add("position");

		tablePrimaryDataFieldList.add("metaid1");
		this.tableAlternateNameFieldList.add("");
		this.tableOrderByFieldList.add("");

		tablePrimaryDataFieldList.add("metaid2");
		this.tableAlternateNameFieldList.add("");
		this.tableOrderByFieldList.add("");

		tablePrimaryDataFieldList.add("metaid3");
		this.tableAlternateNameFieldList.add("");
		this.tableOrderByFieldList.add("");

		// Parent session id.
		tablePrimaryDataFieldList.add("parent");
		// The second agenda entry serves the parent field, under the alternate name children.
		this.tableAlternateNameFieldList.add("children");
		this.tableOrderByFieldList.add("");

		// Row objects are created up front, one per row that can be stored.
		for( int i = 0; i < maxRowsToStore; i++ )
		{
			tableDataList.add(new AgendaData());
		}

		for( int i = 0; i < searchMaxRowsToStore; i++ )
		{
			searchTableDataList.add(new AgendaData());
		}

		// Restore the filters stored in the user profile as selectors
		UserProfileItem item = App.data().getUserProfile().GetItem("agenda", "filter", "metaid1", "0");
		// A filter is restored only when it was stored with oper "store" and a non-empty value.
		if ( item != null && item.GetOper().equals("store"))
		{
			String val = item.GetVal();
			if ( ! val.equals("") )
			{
				AddSelector("metaid1",val);
			}
		}
		item = App.data().getUserProfile().GetItem("agenda", "filter", "metaid2", "0");
		if ( item != null && item.GetOper().equals("store"))
		{
			String val = item.GetVal();
			if ( ! val.equals("") )
			{
				AddSelector("metaid2",val);
			}
		}
		item = App.data().getUserProfile().GetItem("agenda", "filter", "categoryid", "0");
		if ( item != null && item.GetOper().equals("store"))
		{
			String val = item.GetVal();
			if ( ! val.equals("") )
			{
				AddSelector("categoryid",val);
			}
		}

		// Only top-level sessions (no parent) by default
		AddSelector("parent","");
	}


	@Override
	public TableData createDataObject() {return new AgendaData();}



	@Override
	public ArrayList<String> GetIdListBlankLast(String orderByField1, String orderByField2,
										 String orderByField3)
	{
		/*
		* Builds up a query which selects the primary keys of the matching records.
		* Buildup : SELECT a.<primary_key> FROM main_table_name ... ORDER BY orderByFields
		*/

		String []idListQuery = {"SELECT a."};

		idListQuery[0] += tablePrimaryKey;
		idListQuery[0] += " ";

		// This is the from table
		From(tableNameList.get(0), idListQuery);

		SelectorSet ss = this.getCurrentSelectorSet();
		ArrayList<String> selectableFields = new ArrayList<String>();
		selectableFields.add(this.tablePrimaryKey); 


		boolean bJoinedAgendaCategoryIndex = false;
		// Have to add the selector fields..
		for ( int i=0; i < ss.Num(); i++ ) {
			String sField = ss.GetField(i);
			selectableFields.add(sField); 

			if ( sField.equals("categoryid")) {
				bJoinedAgendaCategoryIndex = true;
			}
		}

		// The category index is always needed for ordering
		if ( !bJoinedAgendaCategoryIndex ) {
			// Added even without a category selector, so the category index is joined for the
			// ORDER BY on its position below.
			selectableFields.add("categoryid");
		}

		JoinSpecifiedTables(selectableFields, idListQuery, false);

		final boolean bNeedWhere = true;
		// With no selectors nothing has written WHERE yet, so WhereIn is told to write it.
		if ( !SelectorsEmpty())
		{
			WhereSelectors(idListQuery, bNeedWhere);
			// Add the where in constraint, always comes last
			WhereIn(idListQuery, false);
		}
		else
		{
			// Add the where in constraint, always comes last
			WhereIn(idListQuery,true);
		}

		/*
		* Add a GROUP BY clause, to insure that all records returned are different
		*/
		GroupBy(idListQuery);

		// Adds order by fields, and index table name
		idListQuery[0] += " ORDER BY ";
		// Sort order: the first field, then category position, the second and third fields, and
		// finally parent.
		idListQuery[0] += GetTableAliasFromFieldName(orderByField1) +  "." + orderByField1 ;
		idListQuery[0] += "," + GetTableAliasFromFieldName("categoryid") +  ".position" ;

		idListQuery[0] += "," + GetTableAliasFromFieldName(orderByField2) +  "." + orderByField2;
		idListQuery[0] += "," + GetTableAliasFromFieldName(orderByField3) +  "." + orderByField3 ;
		idListQuery[0] += "," + GetTableAliasFromFieldName("parent") +  ".parent" ;

		// Reuse the cached list when the query hasn't changed.
		if( idListQuery[0].equals(lastIdQuery))
			return idList;

		// Save the current search string to check against last time.
		lastIdQuery = idListQuery[0];


		// Reached only when the query text changed. An identical query returns the previous idList
		// without reading the database, even if the data has changed since.
		idList.clear();
		epDatabase.GetList(idListQuery[0], idList, true);

		return idList;
	}

	/*
*
* Get the number of different days
*
*/
	public int GetNumDays()
	{
		// get the list...
		ArrayList<String> itemDataList = GetDistinctValueList("date");

		return itemDataList.size();
	}

	/*
*
*  Get the list of agenda days, using the current selection rules
*
*/
	public ArrayList<String> GetDays()
	{
		return GetDistinctValueList("date");
	}

	public String GetDayDate(int i)
	{
		String dateReturned;

		// get the list...
		ArrayList<String> itemDataList = GetDistinctValueListAsc("date");

		dateReturned = "";

		if (itemDataList == null)
			return dateReturned;

		// i must not be negative; only the upper bound is checked. An index past the last day
		// returns "".
		if (i >= itemDataList.size())
			return dateReturned;

		if ( itemDataList.size() > 0 )
			dateReturned  = itemDataList.get(i);

		return dateReturned;
	}

	/*
	* Get the sub session list.
	*/
	public int GetSubSessionList(String uid, String secondaryOrdering, ArrayList<TableData> objectDataList, boolean bUseSelectors)
	{
		int numTotal = 0;

		if( epDatabase == null )
			return numTotal;

		String []returnQueryStr = new String[1];

		returnQueryStr[0] = "";
		SelectAllConcat(returnQueryStr, "sessionid");

		FromAll(returnQueryStr);

		// Add a 'parent = uid' condition in...
		returnQueryStr[0] += "WHERE a.parent = '" + escapeLiteral(uid, '\'') + "' ";

		// bUseSelectors gates only the where-in list; selector conditions are added whenever
		// selectors exist.
		if ( ! SelectorsEmpty() )
		{
			returnQueryStr[0] += " AND ";
			WhereSelectors(returnQueryStr,false);
			if ( bUseSelectors)
			{
				WhereIn(returnQueryStr,false);
			}
		}
		else
		{
			if ( bUseSelectors)
			{
				WhereIn(returnQueryStr,false);
			}
		}

		/*
* Add a GROUP BY clause, to insure that all records returned are different
*/
		GroupBy(returnQueryStr);

		/* Do the ORDER BY clause, empty secondary values last */
		returnQueryStr[0] += " ORDER BY a.start, CASE WHEN ";
		// Within one start time, rows with an empty secondary value sort after the rest, because
		// the CASE yields 1 for '' and 0 otherwise.
		returnQueryStr[0] += GetTableAliasFromFieldName(secondaryOrdering) +  "." + secondaryOrdering ;
		returnQueryStr[0] += " = '' THEN 1 ELSE 0 END, ";

		returnQueryStr[0] += GetTableAliasFromFieldName(secondaryOrdering) +  "." + secondaryOrdering ;

		// At most objectDataList.size() rows are read, so the length of the list is the cap.
		numTotal = epDatabase.GetItemList(returnQueryStr[0],"",0,objectDataList.size(),objectDataList);

		return numTotal;
	}


	/*
* 
*  This returns the events found on a certain date that overlap a certain time range.
*
*/
	public int SearchConcurrentTime(String date,String time1, String time2,
									ArrayList<TableData> objectDataList, boolean bUseSelector )
	{
		int numTotal = 0;
		String query;

		if( epDatabase == null )
			return 0;

		query = BuildTimeConcurrentQuery("date",date, "start" , time1,"stop",time2, bUseSelector);


		numTotal = epDatabase.GetItemList(query,
				"start",0, objectDataList.size(),objectDataList);
		return numTotal;
	}




	/*
 *
 *  This returns the ids of the events on a certain date that start in a certain time range.
 *
*/
	public boolean SearchTimeIds(String date,String time1, String time2, String orderByField1,
								 String orderByField2, String orderByField3, ArrayList<String> idList, boolean bUseSelector)
	{
		boolean ret = false;
		String query;

		if( epDatabase == null )
			return ret;

		// Adds a date selector to the current set and leaves it there after returning.
		AddSelector("date", date);
		query = BuildTimeSearchQueryForIds("start", time1,"start",time2, bUseSelector);

		ret = epDatabase.GetList(query, orderByField1, orderByField2, orderByField3, idList,true);

		return ret;
	}


	//-------------------------------------------------------------------------------------
//
//  This returns the ids of the events on a certain date that are running at a certain time.
//
//-------------------------------------------------------------------------------------
	public boolean SearchInTimeIds(String date,String time, String orderByField1,
								   String orderByField2, String orderByField3, ArrayList<String> idList, boolean bUseSelector)
	{
		boolean bReturned = false;
		String query;

		if( epDatabase == null )
			return bReturned;

		// Adds a date selector to the current set and leaves it there after returning.
		AddSelector("date", date);
		query = BuildInTimeSearchQueryForIds("start", "stop", time , bUseSelector);

		bReturned = epDatabase.GetList(query, orderByField1, orderByField2, orderByField3, idList,true);

		return bReturned;
	}


	//-------------------------------------------------------------------------------------
//
//  This returns the number of events on a certain date that overlap a certain time range.
//
//-------------------------------------------------------------------------------------
	public int SearchConcurrentTimeCount(String date,String time1, String time2 )
	{
		return SearchConcurrentTimeCount(date, time1,time2, false);
	}



	/*
 *
 *  This returns the number of events on a certain date that overlap a certain time range.
 *
*/
	public int SearchConcurrentTimeCount(String date,String time1, String time2, boolean bUseSelectors )
	{
		int numTotal = 0;
		String query;

		if( epDatabase == null )
			return numTotal;

		// Adds a date selector to the current set and leaves it there after returning.
		AddSelector("date", date);

		query = BuildConcurrentTimeCountQuery("start", time1, "stop", time2);

		numTotal = epDatabase.GetNumItems(query);

		return numTotal;
	}




	//-------------------------------------------------------------------------------------
//
//  Retrieves the distinct values of a field from its index table for one session
//
//-------------------------------------------------------------------------------------
	public boolean GetIndexList(String uid, String field,ArrayList<String> valList )
	{
		String key;

		key = "";
		key += "SELECT DISTINCT a.";
		key += field;
		key += " FROM ";
		// The field selects its index table, and the session is matched on the primary key.
		key += GetTableNameFromFieldName(field);
		key += " a WHERE a.";
		key += tablePrimaryKey;
		key += " = '";
		key += escapeLiteral(uid, '\'');
		key += "'";

		return epDatabase.GetList(key,valList);	
	}


	public int GetLocationsFromIds(ArrayList<String>uidList,ArrayList<String>locationList)
	{
		String query[] = new String[1];

		// Sets the where-in ids from uidList; WhereIn(query, true) then writes the WHERE itself.
		// There is no ORDER BY, so locations come in database order.
		setWhereIn(uidList);

		query[0] = "SELECT a.location FROM agenda a";

		WhereIn(query, true);

		epDatabase.GetList(query[0],locationList,false);

		return locationList.size();
	}

	public int GetRegionItems(LocationRegion mapRegion, String mapName,
							  ArrayList<String>uidList,ArrayList<String>locationList)
	{
		String key;

		key = "SELECT a.sessionid,a.location FROM agenda a ";
		key += "LEFT OUTER JOIN maps b ON a.location=b.roomname ";
		key += " WHERE ";
		// Bounds are inclusive: x=100 and xLen=50 keep mapx from 100 to 150. The conditions on b
		// drop sessions without a matching map row, despite the outer join.
		key += "b.mapx >= ";
		key += mapRegion.x;
		key += " AND b.mapx <= ";
		key += mapRegion.x + mapRegion.xLen;
		key += " AND ";
		key += "b.mapy >= ";
		key += mapRegion.y;
		key += " AND b.mapy <= ";
		key += mapRegion.y + mapRegion.yLen;
		// mapName sits in double quotes, so double quotes are the ones doubled.
		key += " AND b.mapname = \"";
		key += escapeLiteral(mapName, '"');
		key += "\" ORDER BY a.title";

		epDatabase.GetTwoLists(key,uidList,locationList);

		return locationList.size();
	}



	public int GetLocationInfoFromRegionWhereIn( LocationRegion region, ArrayList<String> whereInPreferred, ArrayList<String> whereInMustGo,
												 ArrayList<String> idList, ArrayList<String> titleList, ArrayList<String> mapXList, ArrayList<String> mapYList,
												 ArrayList<String> mapNameList, ArrayList<String> locationList)
	{
		String[] queryStr = new String[1];
		queryStr[0] = "SELECT ";

		queryStr[0] += "GROUP_CONCAT(DISTINCT a.sessionid), a.title, i.mapx, i.mapy, i.roomname, i.mapname ";
		FromAll(queryStr);

		queryStr[0] += " LEFT OUTER JOIN maps i ON i.roomname = a.location ";

		queryStr[0] += " WHERE ";

		queryStr[0] += "i.mapx >= ";
		queryStr[0] += region.x;
		queryStr[0] += " AND i.mapx <= ";
		queryStr[0] += region.x + region.xLen;
		queryStr[0] += " AND ";
		queryStr[0] += "i.mapy >= ";
		queryStr[0] += region.y;
		queryStr[0] += " AND i.mapy <= ";
		queryStr[0] += region.y + region.yLen;

		// whereInPreferred must not be null; whereInMustGo may be. Both lists are ANDed, so a
		// session must appear in each.
		if(whereInPreferred.size() > 0) {
			queryStr[0] += " AND ";
			InSpecifiedField(queryStr, whereInPreferred, "a.sessionid");
		}

		if(whereInMustGo != null && whereInMustGo.size() > 0) {
			queryStr[0] += " AND ";
			InSpecifiedField(queryStr, whereInMustGo, "a.sessionid");
		}

		if ( ! SelectorsEmpty() )  // Generic selectors
		{
			queryStr[0] += " AND ";
			WhereSelectors(queryStr, false);
		}

		// Map names form one OR group, e.g. two names give AND ( i.mapname = 'A' OR i.mapname =
		// 'B' ). mapNameList is only read here as a filter.
		for (int ii = 0; ii < mapNameList.size(); ii++){
			queryStr[0] += (ii == 0) ? " AND ( " : " OR ";
			queryStr[0] += " i.mapname = '";
			queryStr[0] += escapeLiteral(mapNameList.get(ii), '\'');
			queryStr[0] += "' ";
		}

		if (mapNameList.size() > 0)
			queryStr[0] += ") ";
		// One row per room, with its session ids joined by GROUP_CONCAT, and at most 20 rooms.
		queryStr[0] += " GROUP BY i.roomname LIMIT 20";
		return epDatabase.GetFiveLists(queryStr[0],idList,titleList,mapXList, mapYList,locationList);
	}


	public int SearchTimeFromIdsExcludeSubMatchingParentStart(String date, String timeStart, String timeStop, boolean bSearchSubSessions, boolean bSubSessionOrderingByTitle,
															  ArrayList<String> idList, boolean bUseSelectors)
	{
		String queryStr[] = new String[1];

		queryStr[0] = "SELECT a.sessionid FROM agenda a ";

		if ( bUseSelectors) {
			FromSelected(queryStr,false);
		}

		// Join the parent session and the categories
    	queryStr[0] += "LEFT OUTER JOIN agenda z ON a.parent = z.sessionid ";
		// z is the parent session, used at the end to drop sub sessions that start with their
		// parent.
		queryStr[0] += "LEFT OUTER join agenda_category_index b ON a.sessionid = b.sessionid ";
		queryStr[0] += "LEFT OUTER join categories c on b.categoryid = c.name ";

		// Now we add date and time
		queryStr[0] += "WHERE a.start >= '" + escapeLiteral(timeStart, '\'') + "' AND a.start < '" + escapeLiteral(timeStop, '\'') + "' AND a.date='" + escapeLiteral(date, '\'') + "' ";

		// The start range is half-open: timeStart is included and timeStop is not.
		if( !bSearchSubSessions )
			queryStr[0] += " AND a.parent='' ";

		// Add in a where with the selectors...
		if ( bUseSelectors ) {
			if ( ! SelectorsEmpty() ) {
				queryStr[0] += " AND ";
				WhereSelectors(queryStr,false);
			}
			WhereIn(queryStr,false);
		}

		// Exclude sub sessions starting with their parent, then order by start and category position.
		queryStr[0] += " AND (a.parent='' OR a.start <> z.start) GROUP BY a.sessionid ORDER BY a.start, c.position";



		if ( bSubSessionOrderingByTitle )
			queryStr[0] += ", a.title";
		else
			queryStr[0] += ", a.sessnum";  // numeric ordering of sub sessions

		epDatabase.GetList(queryStr[0], idList,false);

		return idList.size();
	}


	public void getAgendaDayValueList( ArrayList<String> dayValueList)
	{
		dayValueList.clear();
		int numDays = GetNumDays();
		// With no days the list stays empty, without the morning and afternoon entries.
		if (numDays == 0)
			return;

		// Morning
		String morningRangeStart = "00:00";
		String morningRangeEnd = "11:59:59";
		// Two fixed entries lead the list, the whole morning and the whole afternoon, with bounds
		// joined by "##-##". Dates follow from index 2. getAgendaDayDisplayList puts its two
		// labels at the same positions.
		dayValueList.add(morningRangeStart + "##-##" + morningRangeEnd);

		// Afternoon
		String afternoonRangeStart = "12:00";
		String afternoonRangeEnd = "23:59:59";
		dayValueList.add(afternoonRangeStart + "##-##" + afternoonRangeEnd);

		// Dates
		for (int ii=0; ii< GetNumDays(); ++ii)
		{
			String dayDate = GetDayDate(ii);
			dayValueList.add(dayDate);
		}
	}

	public void getAgendaDayDisplayList(ArrayList<String> dayNameList)
	{
		dayNameList.clear();
		ArrayList<String> dayValueList = GetDays();
		if (dayValueList.size() == 0)
			return;

		// Morning
		dayNameList.add(EPLocal.getString(505));

		// Afternoon
		dayNameList.add(EPLocal.getString(506));

		// Dates
		for (int ii=0; ii< dayValueList.size(); ++ii) {
			String dayDate = dayValueList.get(ii);
			String dayOfWeek = EPUtility.ConvertDateToDayOfWeekPlusShortDate(dayDate);
			dayNameList.add(dayOfWeek);
		}
	}

	/*
	 * The agenda uses an AgendaSelectorSet, which also supports "extended modes".
	 */
	@Override
	protected AgendaSelectorSet createSelectorSet()
	{
		// WhereSelectors casts the current set to AgendaSelectorSet, so this must keep returning
		// that type.
		return new AgendaSelectorSet();
	}


	/*
	 * Adds the where conditions for the extended modes ("now", "future", "day", "mae"),
	 * then lets EPTable add the conditions of the other selectors.
	 */
	@Override
	boolean WhereSelectors(String queryStr[], boolean bNeedWhere, ArrayList<String> extraWhereValues, boolean bUseOr){
		// A query without " WHERE " needs WHERE before its first condition, and later ones are
		// joined with AND. The check only matches the word in all upper or all lower case with a
		// space on each side.
		boolean bJustAddedWhere = false;
		if (!containsWhere(queryStr[0]))
			bJustAddedWhere = true;

		/*
		 * This flag indicates that extended mode conditions were added to the query.
		 */
		boolean bModifiedQuery = false;

		/*
		 * This flag is used to indicate that the current AddWhere function didn't write a where clause.
		 */
		boolean bDidntUseWhere = false;

		/*
		 * Process Extended Modes...
		 */
		AgendaSelectorSet ss = (AgendaSelectorSet) this.getCurrentSelectorSet();
		// The cast holds because createSelectorSet returns an AgendaSelectorSet. When bNeedWhere
		// is false, the first mode condition gets no keyword, since the caller has already written
		// WHERE or AND; bDidntUseWhere then makes each later mode condition add one.
		ArrayList<String> extModeNameList = ss.getExtendedModes();
		for (int i = 0; i < extModeNameList.size(); i++) {
			String extModeName = extModeNameList.get(i);

			if (extModeName.equals("now") || extModeName.equals("future")) {
				String confDateTime = ss.getExtendedMode(extModeName);
				// The mode value must be a date and a time separated by one space. Any other shape
				// adds no condition for this mode.
				String[] confDateTimeArray = confDateTime.split(" ");
				if (confDateTimeArray.length == 2) {
					String confDate = escapeLiteral(confDateTimeArray[0], '\'');
					String confTime = escapeLiteral(confDateTimeArray[1], '\'');

					/*
					 * Build where clause.
					 */
					if (bDidntUseWhere == true || bNeedWhere == true) {
						if (bJustAddedWhere == true) {
							queryStr[0] += "WHERE ";
						} else {
							queryStr[0] += "AND ";
						}
						bJustAddedWhere = false;
					} else if (bDidntUseWhere != true && bNeedWhere != true) {
						bDidntUseWhere = true;
					}

					// Running now means the same date, started at or before the time, and not yet
					// stopped. Dates and times are compared as quoted text, so they must share one
					// zero-padded format.
					if (extModeName.equals("now")) {
						queryStr[0] += "a.date='";
						queryStr[0] += confDate;
						queryStr[0] += "' ";
						queryStr[0] += "AND a.start<='";
						queryStr[0] += confTime;
						queryStr[0] += "' AND a.stop>'";
						queryStr[0] += confTime;
						queryStr[0] += "' ";
						bModifiedQuery = true;
					} else if (extModeName.equals("future")) {
						// Future means later on the same date, or any later date.
						queryStr[0] += "((a.date='";
						queryStr[0] += confDate;
						queryStr[0] += "' ";
						queryStr[0] += "AND a.start>'";
						queryStr[0] += confTime;
						queryStr[0] += "') OR (a.date>'";
						queryStr[0] += confDate;
						queryStr[0] += "')) ";
						bModifiedQuery = true;
					}
				}
			} else if (extModeName.equals("day")) {
				String dayValue = ss.getExtendedMode(extModeName);
				if (dayValue.length() > 0) {
					/*
					 * Build where clause.
					 */
					if ((bDidntUseWhere == true) || (bNeedWhere == true)) {
						if (bJustAddedWhere == true) {
							queryStr[0] += "WHERE ";
						} else {
							queryStr[0] += "AND ";
						}
						bJustAddedWhere = false;
					} else if (bDidntUseWhere != true
							&& bNeedWhere != true) {
						bDidntUseWhere = true;
					}

					// Several days are separated by ';' and joined with OR inside parentheses,
					// e.g. "D1;D2" gives ( a.date... OR a.date... ). split drops trailing empty
					// parts, so "D1;" counts as one day.
					String[] dayValueArray = dayValue.split(";");
					if (dayValueArray.length > 1)
						queryStr[0] += "( ";

					for (int ii=0;ii<dayValueArray.length;++ii) {
						queryStr[0] += "a.date";
						BuildEqOrRange("date", dayValueArray[ii], queryStr);
						if (ii < dayValueArray.length - 1) {
							queryStr[0] += " OR ";
						}
					}
					if (dayValueArray.length > 1)
						queryStr[0] += ") ";

					bModifiedQuery = true;
				}
			} else if (extModeName.equals("mae")) {
				String maeValue = ss.getExtendedMode(extModeName);
				if (maeValue.length() > 0) {
					/*
					 * Build where clause.
					 */
					if ((bDidntUseWhere == true) || (bNeedWhere == true)) {
						if (bJustAddedWhere == true) {
							queryStr[0] += "WHERE ";
						} else {
							queryStr[0] += "AND ";
						}
						bJustAddedWhere = false;
					} else if (bDidntUseWhere != true
							&& bNeedWhere != true) {
						bDidntUseWhere = true;
					}

					// Same as the day mode, applied to the start time.
					String[] maeValueArray = maeValue.split(";");
					if (maeValueArray.length > 1)
						queryStr[0] += "( ";

					for (int ii=0;ii<maeValueArray.length;++ii) {
						queryStr[0] += "a.start";
						BuildEqOrRange("start", maeValueArray[ii], queryStr);
						if (ii < maeValueArray.length - 1) {
							queryStr[0] += " OR ";
						}
					}
					if (maeValueArray.length > 1)
						queryStr[0] += ") ";

					bModifiedQuery = true;
				}
			} else
				LogUtil.e(TAG, "AgendaTable::WhereSelectors - " +
						"invalid extended mode type");
		}

		// Mode conditions were written and primary selectors follow, so they are joined with AND,
		// and the superclass is told not to write another WHERE.
		if (bModifiedQuery == true) {
			if (ss.NumPrimary() > 0) {
				queryStr[0] += "AND ";
				bNeedWhere = false;
			}
		}

		/*
		 * Call implementation in the EPTable super class, to handle all other table search types...
		 */
		return super.WhereSelectors(queryStr, bNeedWhere, extraWhereValues, bUseOr);
	}



	/**
	 * Doubles each quote character, e.g. O'Hara becomes O''Hara inside single quotes. A null value
	 * returns null, which string concatenation writes as the text null.
	 */
	private static String escapeLiteral(String value, char quote) {
		if (value == null)
			return null;
		String q = String.valueOf(quote);
		return value.replace(q, q + q);
	}

	protected boolean containsWhere(String query) {
		if (query.contains(" WHERE ")||query.contains(" where ")) {
			return true;
		}

		return false;

	}

}
