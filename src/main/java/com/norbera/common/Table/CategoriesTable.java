/*
 * Configures a cached table over the categories data and counts its rows. The constructor sets the
 * inherited key, search and filter fields to name and the order field to position, and registers
 * the categories table. It then pre-fills the 30-row main cache and the search cache with empty
 * CategoriesData objects. GetNumCategories runs its own COUNT query instead of reading the cache.
 */
package com.norbera.common.Table;

import com.norbera.common.Data.CategoriesData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;

import java.util.ArrayList;

public class CategoriesTable extends EPTable
{
	/**
	 * Assigned only in the constructor: a CategoriesData that has been initialised with
	 * Init(null).
	 */
	private CategoriesData nullData;

	protected CategoriesTable(NorbeRaDatabase database, String tableName)
	{
		super(database, tableName);

		tablePrimaryKey = "name";
		tableSearchField = "name";
		tableSearchFields.add("name");
		tableQuickSearchFields.add("name");
		tablePrioritySearchFields.add("name");
		tableFilterableFieldList.add("name");

		tableOrderField = "position";

		maxRowsToStore = 30;
		nullData = new CategoriesData();
		nullData.Init(null);

		AddTable("categories");

		// Adds one entry to each per-table field list: categoryid as the primary data field, with
		// empty alternate-name and order-by values.
		tablePrimaryDataFieldList.add("categoryid");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");

		// populate the cache
		for (int i = 0; i < maxRowsToStore; i++)
		{
			CategoriesData temp = new CategoriesData();
			tableDataList.add(temp);
		}

		for (int i = 0; i < searchMaxRowsToStore; i++)
		{
			CategoriesData temp = new CategoriesData();
			searchTableDataList.add(temp);
		}
	}

	public TableData createDataObject()
	{
		return new CategoriesData();
	}

	public int GetNumCategories()
	{
		ArrayList<String> cntList = new ArrayList<String>();

		String query = "SELECT COUNT(*) as cnt FROM categories";

		epDatabase.GetList(query, cntList, false);
		// An empty result gives 0. Otherwise the first returned value, the cnt column, is parsed
		// as an int.
		return cntList.size() > 0 ? Integer.parseInt(cntList.get(0)) : 0;
	}
}
