/*
 * Exhibitor table. The constructor sets the key, search, order and filter fields, registers the
 * exhibitors table with its seven index tables, preallocates row objects and restores metaid
 * filters saved in the user profile as selectors. The query methods build SQL text, often in a
 * one-element String array so that inherited helpers such as FromSelected, WhereSelectors, WhereIn
 * and Limit can append clauses in place. They then pass it to epDatabase readers that fill the
 * caller's lists. Several queries read inherited state, the active selectors and the where-in
 * list, so what was set before a call shapes its result.
 */
package com.norbera.common.Table;

import com.norbera.common.App;
import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.LocationRegion;
import com.norbera.common.Manifest.NorbeRaDatabase;

import java.util.ArrayList;

public class ExhibitorTable extends EPTable
{
	protected ExhibitorTable(NorbeRaDatabase db,String name)
    {
		super(db,name);
        precedingSearchChar.add("-");
        precedingSearchChar.add("[");
        precedingSearchChar.add("(");
        precedingSearchChar.add("/");
        precedingSearchChar.add(">");
        precedingSearchChar.add("-");
        tablePrimaryKey = "orgid";
        tableSearchField = "title";
        tableQuickSearchFields.add("title");
        tablePrioritySearchFields.add("title");
        tableSearchFields.add("title");
        tableSearchFields.add("type");
        tableSearchFields.add("description");
		tableSearchFields.add("location");
        tableOrderField = "title";

		// These four metaid fields are the ones whose saved filters are restored as selectors at
		// the end of the constructor.
		tableFilterableFieldList.add("metaid1");
		tableFilterableFieldList.add("metaid2");
		tableFilterableFieldList.add("metaid3");
		tableFilterableFieldList.add("metaid4");

        AddTable(EPTableFactory.EXHIBITOR);
        AddTable(EPTableFactory.EXHIBITOR + "_category_index");
        AddTable(EPTableFactory.EXHIBITOR + "_media_index");
        AddTable(EPTableFactory.EXHIBITOR + "_location_index");
        AddTable(EPTableFactory.EXHIBITOR + "_metadata1_index");
        AddTable(EPTableFactory.EXHIBITOR + "_metadata2_index");
        AddTable(EPTableFactory.EXHIBITOR + "_metadata3_index");
        AddTable(EPTableFactory.EXHIBITOR + "_metadata4_index");

        // The three lists below get one entry per AddTable call above, in the same order. Index i
        // of each list therefore describes the i-th table: orgid for exhibitors, category for the
        // category index, mediaid ordered by position for the media index, and so on. Adding a
        // table needs one entry in each list at the matching position.
        tablePrimaryDataFieldList.add("orgid");
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("");

        tablePrimaryDataFieldList.add("category");
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("");

        tablePrimaryDataFieldList.add("mediaid");
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("position");

        tablePrimaryDataFieldList.add("location");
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

        tablePrimaryDataFieldList.add("metaid4");
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("");

        // Row objects are created up front: maxRowsToStore for normal results and
        // searchMaxRowsToStore for search results, using the limits inherited from EPTable.
        for(int a = 0; a < maxRowsToStore; a++)
            tableDataList.add(new ExhibitorData());

        for(int a = 0; a < searchMaxRowsToStore; a++)
            searchTableDataList.add(new ExhibitorData());

        String metaData = "";

        // A saved filter is restored only when the profile item exists, its operation is "store"
        // and its value is not empty. The same check repeats for metaid2 to metaid4.
        UserProfileItem  item = App.data().getUserProfile().GetItem(EPTableFactory.EXHIBITOR, "filter", "metaid1", "0");

        if(item != null && item.GetOper().equals("store"))
        {
            metaData = item.GetVal();
            if (!metaData.equals("")) {
                AddSelector("metaid1",metaData);
            }
        }


        item = App.data().getUserProfile().GetItem(EPTableFactory.EXHIBITOR, "filter", "metaid2", "0");

        if(item != null && item.GetOper().equals("store"))
        {
            metaData = item.GetVal();
            if (!metaData.equals("")) {
                AddSelector("metaid2",metaData);
            }
        }

        item = App.data().getUserProfile().GetItem(EPTableFactory.EXHIBITOR, "filter", "metaid3", "0");

        if(item != null && item.GetOper().equals("store"))
        {
            metaData = item.GetVal();
            if (!metaData.equals("")) {
                AddSelector("metaid3",metaData);
            }
        }

        item = App.data().getUserProfile().GetItem(EPTableFactory.EXHIBITOR, "filter", "metaid4", "0");

        if(item != null && item.GetOper().equals("store"))
        {
            metaData = item.GetVal();
            if (!metaData.equals("")) {
                AddSelector("metaid4",metaData);
            }
        }

    }
	public TableData createDataObject()
	{
		return (new ExhibitorData());
	}
	
	public String GetTitleFromData(TableData td)
	{
		// td must be an ExhibitorData; otherwise the cast throws ClassCastException.
		return(((ExhibitorData) td).GetTitle());
	}
	
	/**
	 * Appends up to 15 locations of one exhibitor to ll, sorted by location text. The returned
	 * size also counts anything ll held before the call.
	 */
	public int GetLocationsFromId(String orgId,ArrayList<String> ll)
	{
		String[] locQuery = {	"SELECT a.location FROM " + EPTableFactory.EXHIBITOR + "_location_index a WHERE " +
							 	"orgid='" };

		locQuery[0] = locQuery[0] + orgId;
		locQuery[0] = locQuery[0] + "' ORDER BY a.location LIMIT 15 OFFSET 0";
		epDatabase.GetList(locQuery[0],ll,false);

		return(ll.size());
	}

	public int GetLocationsFromIds(ArrayList<String> idList,ArrayList<String> ll)
	{
		// WhereIn is called without a list here, so the ids must be set through setWhereIn before
		// the clause is appended.
		setWhereIn(idList);
		String[] locQuery = { "SELECT location FROM " + EPTableFactory.EXHIBITOR + "_location_index a" };

		WhereIn(locQuery,true);
		epDatabase.GetList(locQuery[0],ll,false);

		return(ll.size());
	}
	
	/**
	 * Works like GetLocationsFromId but reads media ids, ordered by their stored position rather
	 * than by value.
	 */
	public int GetMediaFromId(String orgId,ArrayList<String> ml)
	{
		String[] mediaQuery = { "SELECT a.mediaid FROM " + EPTableFactory.EXHIBITOR + "_media_index a WHERE " + 
							    "orgid='" };

		mediaQuery[0] = mediaQuery[0] + orgId;
		mediaQuery[0] = mediaQuery[0] + "' ORDER BY a.position LIMIT 15 OFFSET 0";

		epDatabase.GetList(mediaQuery[0],ml,false);

		return(ml.size());
	}

    int GetItemIdsFromLocation(String search_keyword, ArrayList<String> list)
    {
        int rv = 0;

        // A null or empty keyword skips the query and returns 0 without touching list.
        if (search_keyword != null && !search_keyword.equals(""))
        {
            String[] command = {""};
            SelectId(tablePrimaryKey, command);
            command[0] += " FROM ";
            command[0] += "exhibitors";
            // The match is exact and case-insensitive, because both the stored location and the
            // keyword are lowercased.
            command[0] += "_location_index a WHERE LOWER(a.location) = \"";
            // double any quotes so the search term stays inside the literal
            command[0] += search_keyword.toLowerCase().replace("\"", "\"\"");
            command[0] += "\" ORDER BY a.location LIMIT 15 OFFSET 0";

            epDatabase.GetList(command[0], list, false);

            // The count includes entries that list held before the call, such as the ids appended
            // by the base search in GetItemIdsFromSearch.
            rv = list.size();
        }

        return rv;
    }

    // Adds exhibitors whose location matches the search term to the regular search results
    public int GetItemIdsFromSearch(String search_keyword, ArrayList<String> index_fields, ArrayList<String> list)
    {
        // The base search fills list first and location matches are appended after it, so the
        // returned size covers both.
        super.GetItemIdsFromSearch(search_keyword, index_fields, list);
        GetItemIdsFromLocation(search_keyword, list);
        return list.size();
    }

    /**
     * Looks up the type stored for a category in the category type index, with the category
     * written inside double quotes.
     */
    public String GetCategoryType(String category)
    {
        // find the type associated with this category
        String command = "SELECT type FROM exhibitors_category_type_index WHERE category=\"";
        command += category;
        command += "\"";

        return epDatabase.GetValue(command);
    }

    public int GetIdsLocationsCatTypes(ArrayList<String> idlist, ArrayList<String> loclist, ArrayList<String> cattypelist, int limit)
    {
        String fields = "SELECT a.orgid,a.location,c.type FROM exhibitors_location_index a";
        // Each location row is joined to its exhibitor and then, through the exhibitor's type, to
        // the category type index. The LEFT joins keep rows whose type has no entry, giving them a
        // null type.
        fields += " LEFT OUTER JOIN exhibitors b on a.orgid = b.orgid LEFT OUTER JOIN exhibitors_category_type_index c ON b.type = c.category ";

        String[] sqlCommand = {fields};

        FromSelected(sqlCommand, false);

        // The true argument goes to whichever helper appends first: the selectors when any are
        // active, otherwise the where-in clause alone.
        if (!SelectorsEmpty())
        {
            WhereSelectors(sqlCommand, true);
            WhereIn(sqlCommand, false);
        }
        else
            WhereIn(sqlCommand, true);

        // A limit of zero or less leaves the query unbounded.
        if (limit > 0)
            Limit(sqlCommand, limit);

        int count = epDatabase.GetThreeLists(sqlCommand[0], idlist, loclist, cattypelist);

        return count;
    }

    public boolean GetCurrentIdsWithLocations(ArrayList<String> idlist)
    {
        String[] sqlCommand = {"SELECT a.orgid FROM "};

        sqlCommand[0] += "exhibitors";
        sqlCommand[0] += "_location_index a ";

        // Uses the same selector and where-in handling as GetIdsLocationsCatTypes, but reads only
        // ids and returns GetList's boolean rather than a count.
        FromSelected(sqlCommand, false);

        if (!SelectorsEmpty())
        {
            WhereSelectors(sqlCommand, true);
            WhereIn(sqlCommand, false);
        }
        else
            WhereIn(sqlCommand, true);

        return epDatabase.GetList(sqlCommand[0], idlist);
    }

    // Get ids and locations of exhibitors in this region of this map, ordered by category position
    public int GetRegionItemsByCatPosition(LocationRegion region, String mapName, ArrayList<String> idList, ArrayList<String> locList)
    {
        String command = "SELECT a.orgid,b.location FROM ";
        command += "exhibitors a ";
        command += "LEFT OUTER JOIN exhibitors_location_index b ON a.orgid=b.orgid ";
        command += "LEFT OUTER JOIN maps c ON b.location=c.roomname ";
        command += "LEFT OUTER JOIN exhibitors_category_type_index d ON a.type=d.category WHERE ";
        // Region bounds are inclusive on both ends: with region.x = 100 and xLen = 50, a room
        // matches when its mapx lies from 100 to 150. Because these conditions test columns of the
        // maps join, exhibitors without a location or map entry are dropped despite the LEFT
        // joins.
        command += "c.mapx >= ";
        command += region.x;
        command += " AND c.mapx <= ";
        command += region.x + region.xLen;
        command += " AND ";
        command += "c.mapy >= ";
        command += region.y;
        command += " AND c.mapy <= ";
        command += region.y + region.yLen;
        command += " AND c.mapname = \"";
        command += mapName;
        command += "\" ORDER BY d.position";

        return epDatabase.GetTwoLists(command, idList, locList);
    }


    /**
     * Returns all categories for the given ids
     * @param catList List that receives the categories
     * @param ownerIds Where-In list of owners.
     * @return Number of categories in the list
     */
    public int GetCategoriesFromIds(ArrayList<String> catList,ArrayList<String> ownerIds)
    {
        String[] sqlCommand = { "SELECT DISTINCT(category) FROM " + EPTableFactory.EXHIBITOR + "_category_index a" };
		WhereIn(sqlCommand, ownerIds, true);
        epDatabase.GetList(sqlCommand[0], catList,false);

        return catList.size();
    }

    public int GetCategoriesByPosition(ArrayList<String> categories)
    {
        String command = "SELECT category FROM exhibitors_category_type_index ORDER BY position";

        epDatabase.GetList(command, categories);

        return categories.size();
    }


    /**
     * Get category from Id
     * @param idStr Id of exhibitor
     * @return category string
     */
    public String GetCategoryById(String idStr)
    {
        String category;

        String command = "SELECT category FROM " + EPTableFactory.EXHIBITOR + "_category_index WHERE " +
                                    "orgid='";

        command += idStr;
        command += "'";

        category = epDatabase.GetValue(command);

        return category;

    }

    public int GetLocationInfoFromRegionWhereIn(LocationRegion region,ArrayList<String> whereList1,ArrayList<String> whereList2,
                                                ArrayList<String> idList,ArrayList<String> fx,ArrayList<String> xLocs,ArrayList<String> yLocs,
                                                ArrayList<String> mapNameList,ArrayList<String> roomNameList)
    {
        // GROUP_CONCAT together with GROUP BY roomname gives one row per room. Its first column
        // lists every matching exhibitor id in that room, comma separated, beside one title and
        // the room's map position.
        String[] sqlCommand = { "SELECT GROUP_CONCAT(DISTINCT a.orgid), a.title, i.mapx, i.mapy, i.mapname, i.roomname " };
        ArrayList<String> fields = new ArrayList<String>();

        // join the tables for the id, the active selectors and the location
        fields.add("orgid");
        // The field list runs orgid, then each active selector key, then location.
        // FromSpecifiedTables builds the FROM part from it, and the maps join below addresses the
        // location column as d.location.
        ArrayList<String> keys = getCurrentSelectorSet().GetKeys();
        for (int k = 0; k < keys.size(); k++)
            fields.add(keys.get(k));
        fields.add("location");

        FromSpecifiedTables(fields, sqlCommand);

        sqlCommand[0] += " LEFT OUTER JOIN maps i ON i.roomname = d.location ";

        sqlCommand[0] += " WHERE ";
        sqlCommand[0] += "i.mapx >= ";
        sqlCommand[0] += region.x;
        sqlCommand[0] += " AND i.mapx <= ";
        sqlCommand[0] += (region.x + region.xLen);
        sqlCommand[0] += " AND ";
        sqlCommand[0] += "i.mapy >= ";
        sqlCommand[0] += region.y;
        sqlCommand[0] += " AND i.mapy <= ";
        sqlCommand[0] += (region.y + region.yLen);

        // whereList1 must not be null, since its size is read directly, while whereList2 may be
        // null. Each non-empty list adds its own IN test on a.orgid, so an id must appear in both
        // to pass.
        if(whereList1.size() > 0)
        {
            sqlCommand[0] += " AND ";
            InSpecifiedField(sqlCommand, whereList1, "a.orgid");
        }

        if(whereList2 != null && whereList2.size() > 0)
        {
            sqlCommand[0] += " AND ";
            InSpecifiedField(sqlCommand, whereList2, "a.orgid");
        }

        if(!SelectorsEmpty())
        {
            sqlCommand[0] += " AND ";
            WhereSelectors(sqlCommand, false);
        }


        // Map names form one OR group. For ["Hall", "Annex"] the text becomes roughly AND (
        // i.mapname = "Hall" OR i.mapname = "Annex" ). An empty list adds no map restriction.
        for (int i = 0; i < mapNameList.size(); i++)
        {
            sqlCommand[0] += (i == 0) ? " AND ( " : " OR ";
            sqlCommand[0] += " i.mapname = \"";
            sqlCommand[0] += mapNameList.get(i);
            sqlCommand[0] += "\" ";
        }
        if (mapNameList.size() > 0)
            sqlCommand[0] += ") ";

        sqlCommand[0] += " GROUP BY i.roomname";
        // At most 31 rooms are returned.
        sqlCommand[0] += " LIMIT 31";

        // The fifth column, the map name, is read into this local list and then discarded; fx
        // receives the titles.
        ArrayList<String> pngList = new ArrayList<String>();

        return(epDatabase.GetSixLists(sqlCommand[0], idList, fx, xLocs, yLocs, pngList, roomNameList));
    }
}
