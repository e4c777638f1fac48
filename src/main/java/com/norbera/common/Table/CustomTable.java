/*
 * Reuses MediaTable's setup but points it at the single table the caller names, creating its rows
 * as CustomData.
 */
package com.norbera.common.Table;

import com.norbera.common.Data.CustomData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;

public class CustomTable extends MediaTable
{
	protected CustomTable(NorbeRaDatabase database, String tableName)
	{
		super(database, tableName);

		tableNameList.clear();
		tableNameAliasList.clear();
		AddTable(tableName);

		tablePrimaryDataFieldList.clear();
		tableAlternateNameFieldList.clear();
		tableOrderByFieldList.clear();
		tablePrimaryDataFieldList.add("mediaid");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");

		// rebuild the list query
		BuildListQuery();
	}

	public TableData createDataObject()
	{
		return new CustomData();
	}
}
