/*
 * Configures a cached table named by the caller, keyed, searched and ordered by name. The
 * constructor pre-fills a 50-row cache and a search cache with empty DefinesData objects, and
 * GetDefine reads a single value by name.
 */
package com.norbera.common.Table;

import com.norbera.common.Data.DefinesData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;

import java.util.ArrayList;

public class DefinesTable extends EPTable
{
	DefinesTable(NorbeRaDatabase database, String tableName)
	{
		super(database, tableName);

		precedingSearchChar.add("-");
		precedingSearchChar.add("[");
		precedingSearchChar.add("(");
		precedingSearchChar.add("/");
		precedingSearchChar.add(">");

		tablePrimaryKey = "name";
		tableQuickSearchFields.add("name");
		tablePrioritySearchFields.add("name");
		tableSearchFields.add("name");

		tableSearchField = "name";
		tableOrderField = "name";

		maxRowsToStore = 50;

		AddTable(tableName);
		tablePrimaryDataFieldList.add("name");

		// populate the cache
		for (int i = 0; i < maxRowsToStore; i++)
		{
			DefinesData temp = new DefinesData();
			tableDataList.add(temp);
		}

		for (int i = 0; i < searchMaxRowsToStore; i++)
		{
			DefinesData temp = new DefinesData();
			searchTableDataList.add(temp);
		}
	}

	public TableData createDataObject()
	{
		return new DefinesData();
	}

	public boolean GetDefine(String name, String[] val)
	{
		boolean rc = false;
		ArrayList<String> valList = new ArrayList<String>();

		// This succeeds only when exactly one value is found for the name. Zero or several matches
		// leave val[0] unchanged and return false.
		if (GetValueListForId("value", name, valList) == true && valList.size() == 1)
		{
			val[0] = valList.get(0);
			rc = true;
		}

		return rc;
	}
}
