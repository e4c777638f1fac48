/*
 * Builds SQLite query text for a primary table joined to related tables, runs it through
 * epDatabase and caches some of the results. Tables are registered in order: index 0 is the
 * primary table with alias "a", later tables get b, c and so on, and tablePrimaryDataFieldList
 * gives, for each table, the field name that routes a column to it. Each helper appends one
 * fragment (SELECT, FROM, JOIN, WHERE, GROUP BY, ORDER BY, LIMIT) to a one-element String array
 * shared along the chain, so the order of calls is the order of the SQL. Filters come from the
 * current selector set (global, override or search), from where-in id lists and from search terms.
 * Value lists, counts and id lists are cached and reused while the new query text equals the last
 * one run.
 */
package com.norbera.common.Table;

import android.database.Cursor;

import com.norbera.common.AgendaSelectorSet;
import com.norbera.common.App;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.SelectorSet;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Query builders read tableNameList.get(0) and index tablePrimaryDataFieldList, tableNameAliasList
 * and tableAlternateNameFieldList by the same table position, so those lists must be filled in
 * step, and tablePrimaryKey set, before any query is built; the shown code never assigns
 * tablePrimaryKey or the field lists.
 */
public abstract class EPTable {
    private static final String TAG = "EPTable";

    protected String mTableName = "";

    /**
     * Held in one-element arrays so GetCachedTableData can move them in place: lower is the
     * absolute row index of the first row in tableDataList and upper is one past the last loaded
     * row; both 0 means no page is loaded yet.
     */
    int[] lower = new int[1];
    int[] upper = new int[1];
    ArrayList<TableData> tableDataList;

    /**
     * Chooses what SelectorQuery writes as its SELECT clause: distinct values of a field,
     * COUNT(*), or the primary key; Num_EPTable_SelectType matches none of its branches, so no
     * SELECT is written for it.
     */
    public enum EPTable_SelectType_e {
        EPTable_SelectType_Distinct,
        EPTable_SelectType_Count,
        EPTable_SelectType_Primary,
        Num_EPTable_SelectType
    };

    /**
     * Paging state for search results, used by GetSearchTableData in the same way lower, upper and
     * tableDataList are used for plain lists.
     */
    int[] searchLower = new int[1];
    int[] searchUpper = new int[1];
    ArrayList<TableData> searchTableDataList;

    ArrayList<String> tableFilterableFieldList;
    /**
     * Entry 0 is the primary table; a later entry may repeat the primary table's name, and the
     * alias, join and concat builders check for that case separately.
     */
    ArrayList<String> tableNameList;
    /**
     * One field per table, parallel to tableNameList; every field-to-table and field-to-alias
     * lookup scans this list for an exact match and falls back to the primary table.
     */
    ArrayList<String> tablePrimaryDataFieldList;
    /**
     * Per-table column used by OrderByOrderByFields to sort that table's values; an empty string
     * skips the table.
     */
    ArrayList<String> tableOrderByFieldList;
    /**
     * Per-table column alias for the GROUP_CONCAT output of SelectAllConcat; an empty string means
     * the table's data field name is used instead.
     */
    ArrayList<String> tableAlternateNameFieldList;
    ArrayList<String> tableNameAliasList;
	ArrayList<String> tableSearchFields;
    ArrayList<String> tableQuickSearchFields;
    ArrayList<String> tablePrioritySearchFields;

    /**
     * Key column shared by all tables: joins match on it, GROUP BY collapses on it and the
     * where-in lists filter it.
     */
    String tablePrimaryKey;
    String tableOrderField;
    String tableOrderField2;
    String tableSearchField;
    String tableSearchQuery;

    boolean orderNoCase;

    /**
     * Created on first use by getGlobalSelectorSet through createSelectorSet.
     */
    SelectorSet mSelectorSet;
    /**
     * When true, getCurrentSelectorSet works on the override list and fills it from the app's
     * search selector set if it is empty.
     */
    private boolean bUseSearchSelectorSet;

    /**
     * Query text whose results are in valueList; a new query with the same text returns valueList
     * without touching the database.
     */
    String valueListQuery;
    ArrayList<String> valueList;

    String[] distinctValueListQuery = new String[1];
    ArrayList<String> distinctValueList;

    /**
     * Shared query buffers: each Build method writes the whole query into one of these and returns
     * it, so the next call to a builder using the same buffer replaces the text.
     */
    String[] selectorQuery;
    String[] listQuery;

    /**
     * idList holds the ids read for lastIdQuery by getIdList.
     */
    ArrayList<String> idList;
    String[] idQuery;
    String lastIdQuery;
    String[] searchQuery;
	String[] countQuery;

    protected NorbeRaDatabase epDatabase = null;

    /**
     * Only a positive check is remembered; a negative result is looked up again on the next call.
     */
    protected boolean bDataIndexExists = false;

    /**
     * Page size for both paging caches; GetCachedTableData loads maxRowsToStore rows per database
     * read.
     */
    int maxRowsToStore, searchMaxRowsToStore;

    /**
     * whereInList restricts the primary key to given ids, addWhereInList adds a second id list
     * that is always ANDed on, and whereInQuery, when non-empty, is raw SQL placed inside IN (...)
     * in place of whereInList.
     */
    ArrayList<String> whereInList;
    ArrayList<String> addWhereInList;
    String whereInQuery;

    /**
     * Holds at most one selector set; while it is non-empty, that set replaces the global one for
     * every selector read and write.
     */
    ArrayList<SelectorSet> overrideSelectorSet;
    /**
     * queryCount is the result of lastCountQuery, reused by GetNumItems while the count query text
     * stays the same.
     */
    int queryCount;
    String lastCountQuery;
    String lastListQuery;
    String lastSelectorQuery;
    /**
     * Characters that may come just before a search term for it to count as a word start inside a
     * field.
     */
    ArrayList<String> precedingSearchChar;

    /**
     * Creates every list and buffer so builders can append without null checks; both page sizes
     * start at 50 and both page ranges start empty.
     */
    protected EPTable(NorbeRaDatabase _epDatabase, String tableName) {

        valueListQuery = "";
        valueList = new ArrayList<String>();
        precedingSearchChar = new ArrayList<>();
        orderNoCase = false;
        bUseSearchSelectorSet = false;
        tableSearchQuery = "";
        selectorQuery = new String[1];
        listQuery = new String[1];
        distinctValueList = new ArrayList<>();
        lastIdQuery = new String();
        idList = new ArrayList<>();
        idQuery = new String[1];
        searchQuery = new String[1];
        countQuery = new String[1];
        whereInList = new ArrayList<>();
        addWhereInList = new ArrayList<>();
        whereInQuery = "";
        overrideSelectorSet = new ArrayList<>();

        epDatabase = _epDatabase;
        mTableName = tableName;

        // The order of these entries is the order of the extra OR branches written for each find
        // term in WhereSearchFindExclude.
        precedingSearchChar.add(" ");
        precedingSearchChar.add("\n");

        tableDataList = new ArrayList<>();
        maxRowsToStore = 50;
        lower[0] = 0;
        upper[0] = 0;

        searchTableDataList = new ArrayList<>();
        searchMaxRowsToStore = 50;
        searchLower[0] = 0;
        searchUpper[0] = 0;

        tableFilterableFieldList = new ArrayList<>();
        tableNameList = new ArrayList<>();
        tablePrimaryDataFieldList = new ArrayList<>();
        tableOrderByFieldList = new ArrayList<>();
        tableAlternateNameFieldList = new ArrayList<>();
        tableNameAliasList = new ArrayList<>();

		tableSearchFields = new ArrayList<>();
        tableQuickSearchFields = new ArrayList<>();
        tablePrioritySearchFields = new ArrayList<>();
        distinctValueListQuery[0] = "";
    }

    /**
     * Only replaces the database; the caches keyed by query text (valueList, distinctValueList,
     * queryCount, idList) are kept, so a repeated query returns results read from the earlier
     * database.
     */
    public void Init(NorbeRaDatabase _epDatabase) {
        epDatabase = _epDatabase;
    }

    public abstract TableData createDataObject();

    /**
     * Empties the list held before, which may be a list the caller passed earlier, then keeps the
     * new list by reference, so later changes the caller makes to it show up in every query built
     * afterwards.
     */
    public void setAdditionalWhereIn(ArrayList<String> whereInArray) {
        addWhereInList.clear();
        addWhereInList = whereInArray;
    }

    public ArrayList<String> getAdditionalWhereIn() {
        return addWhereInList;
    }

    public void clearAdditionalWhereIn() {
        addWhereInList.clear();
    }

    public boolean isAdditionalWhereInSet() { return addWhereInList.size() > 0; }

    /**
     * Copies the given ids, so later changes to the caller's list do not affect queries.
     */
    public void setWhereIn(ArrayList<String> whereInArray) {
        whereInList = new ArrayList<>(whereInArray);
    }

    public void GetWhereIn(ArrayList<String> whereInArray) {
    }

    public ArrayList<String> getWhereIn() {
        return whereInList;
    }

    public boolean isWhereInSet() {
        return whereInList != null && whereInList.size() > 0;
    }

    public void clearWhereIn() {
        whereInList.clear();
    }

    /**
     * The text is inserted verbatim inside IN (...); while it is non-empty, the list-based WhereIn
     * overloads use it and ignore both their list argument and bUseOr.
     */
    public void SetWhereInQuery(String whereInQuery1) {
        whereInQuery = whereInQuery1;
    }

    public void ClearWhereInQuery() {
        whereInQuery = "";
    }

    public boolean UseSearchSelector() {
        return bUseSearchSelectorSet;
    }

	/**
	 * Unlike SelectorsEmpty this does not guard against a null selector set.
	 */
	boolean SelectorsNotSet() {
		return getCurrentSelectorSet().Empty();
	}

    public boolean SelectorsEmpty() {
        SelectorSet selectorSet = getCurrentSelectorSet();
        if (selectorSet != null) {
            return selectorSet.Empty();
        }
        return true;
    }

    /**
     * Empties the value and distinct-value caches and their query keys so the next lookup reads
     * the database again; the count and id caches are left untouched.
     */
    public boolean ClearCachedResults() {
        valueList.clear();
        valueListQuery = "";
        distinctValueList.clear();
        distinctValueListQuery[0] = "";
        return true;
    }

    public int GetNumSelectors() {
        return getCurrentSelectorSet().Num();
    }

    /**
     * Indexes past the selector count return "" instead of throwing.
     */
    public String GetSelectorFieldName(int idx) {
        if (idx < getCurrentSelectorSet().Num()) {
            return getCurrentSelectorSet().GetField(idx);
        } else {
            return "";
        }
    }

	public String getTableName() {
		return tableNameList.get(0);
	}

    /**
     * The alias letter is 'a' plus the table's position, so the third table added gets 'a' + 2 =
     * 'c'; past 26 tables the character runs beyond 'z', for example 'a' + 26 = '{'.
     */
    boolean AddTable(String tableName) {
        tableNameList.add(tableName);

        // Each added table gets the next letter as its alias: a, b, c, ...
        StringBuffer str = new StringBuffer();
        char val = 'a';
        val += tableNameList.size() - 1;
        str.append(val);
        tableNameAliasList.add(str.toString());
        return true;
    }

    public ArrayList<String> filterableFieldList() {
        return tableFilterableFieldList;
    }

    public boolean isOverrideSelectorSetSet() {
        return overrideSelectorSet.size() > 0;
    }

    /**
     * Only the first element of the array is kept; an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public void SetOverrideSelectorSet(SelectorSet[] overrideSelectorSetArray) {
        overrideSelectorSet.clear();
        overrideSelectorSet.add(overrideSelectorSetArray[0]);
    }

    public void clearOverrideSelectorSet() {
        overrideSelectorSet.clear();
    }

	public SelectorSet getGlobalSelectorSet() {
        if (mSelectorSet == null) {
            mSelectorSet = createSelectorSet();
        }

    	return mSelectorSet;
	}

    /**
     * Subclasses can override this to supply a different selector set for the global filter.
     */
    protected SelectorSet createSelectorSet() {
        return new AgendaSelectorSet();
    }

    /**
     * Priority: the override set if one is stored or search mode is on, otherwise the lazily
     * created global set.
     */
    public SelectorSet getCurrentSelectorSet() {
        SelectorSet selectorSet = null;

        if (overrideSelectorSet.size() > 0 || bUseSearchSelectorSet) {
            if (overrideSelectorSet == null) {
                overrideSelectorSet = new ArrayList<>();
            }

            if (overrideSelectorSet.size() == 0) {
                // In search mode with no override stored, the app's search selector set for this
                // table name is stored here; it stays until clearOverrideSelectorSet, so
                // isOverrideSelectorSetSet then reports true.
                overrideSelectorSet.add(App.data().getSearchSelectorSet(mTableName));
            }

            selectorSet = overrideSelectorSet.get(0);
        } else {
            selectorSet = getGlobalSelectorSet();
        }

        return selectorSet;
    }

	public boolean isSelectorSet(String sField) {
        return getCurrentSelectorSet().IsSet(sField);
    }

	/**
	 * The wrapper, when non-empty, is a SQL function name written around the column, as in
	 * UPPER(a.field), when selector conditions are built.
	 */
	boolean AddSelector(String name, String value, String wrapper) {
		return getCurrentSelectorSet().Add(name, value, wrapper);
	}

	public boolean AddSelector(String name, String value) {
		return AddSelector(name, value, "");
	}

	public boolean clearSelector(String name) {
		return getCurrentSelectorSet().Clear(name);
	}

    public String GetSelectorValue(String name) {
        return getCurrentSelectorSet().GetValue(name);
    }

    public boolean setSelectorValue(String name, String val) {
        return getCurrentSelectorSet().Set(name, val);
    }

	/**
	 * A null list counts as primary-only; a field that is no other table's data field maps to the
	 * primary table, so only fields that route to a differently named table make this false.
	 */
	boolean FieldsOfPrimaryTableOnly(ArrayList<String> fields) {
		if (fields != null) {
			for (int idx = 0; idx < fields.size(); idx++) {
				if (!tableNameList.get(0).equals(GetTableNameFromFieldName(fields.get(idx)))) {
					return false;
				}
			}

			return true;
		} else {
			return true;
		}
	}

	/**
	 * Decides, with the two checks around it, whether SelectorQuery can read from a single table
	 * without joins.
	 */
	boolean SelectorsOfPrimaryTableOnly() {
		SelectorSet selectorSet = getCurrentSelectorSet();

        for (int idx = 0; idx < selectorSet.Num(); idx++) {
			if (!tableNameList.get(0).equals(GetTableNameFromFieldName(selectorSet.GetField(idx)))) {
				return false;
			}
		}

		return true;
    }

	boolean FieldOfPrimaryTableOnly(String field) {
		if (field == null) {
			return true;
		} else {
			return (tableNameList.get(0).equals(GetTableNameFromFieldName(field)));
		}
	}

	String GetTableAliasFromFieldName(String fieldName) {
		return GetTableAliasFromFieldName(fieldName, false);
	}

	/**
	 * Returns the alias of the first table whose data field equals fieldName; with bAllowPrimary
	 * false, entries naming the primary table are skipped. Example: with data fields [k0, f1] and
	 * aliases [a, b], "f1" gives "b" and any unknown field gives "a".
	 */
	String GetTableAliasFromFieldName(String fieldName, boolean bAllowPrimary) {
		for (int idx = 0; idx < tableNameList.size(); idx++) {
			if (tablePrimaryDataFieldList.get(idx).equals(fieldName) && (bAllowPrimary || !tableNameList.get(idx).equals(tableNameList.get(0)))) {
				return tableNameAliasList.get(idx);
			}
		}

		return tableNameAliasList.get(0);
	}

	/**
	 * An index at or past the alias count throws IndexOutOfBoundsException.
	 */
	String GetTableAliasFromTableIndex(int tableIndex, boolean bAllowPrimary) {
		if (tableIndex < tableNameAliasList.size() && (bAllowPrimary || !tableNameList.get(tableIndex).equals(tableNameList.get(0)))) {
			return tableNameAliasList.get(tableIndex);
		}

		return tableNameAliasList.get(tableIndex);
	}

	/**
	 * Same matching rule as GetTableAliasFromFieldName, returning the table position, with 0 (the
	 * primary table) when nothing matches.
	 */
	int GetTableIndexFromFieldName(String fieldName, boolean bAllowPrimary) {
		for (int idx = 0; idx < tableNameList.size(); idx++) {
			if (tablePrimaryDataFieldList.get(idx).equals(fieldName) && (bAllowPrimary || !tableNameList.get(idx).equals(tableNameList.get(0)))) {
				return idx;
			}
		}

		return 0;
	}

	/**
	 * No primary-table skipping here, so the primary table's own data field at index 0 also
	 * matches; unknown fields map to the primary table.
	 */
	String GetTableNameFromFieldName(String fieldName) {
		for (int idx = 0; idx < tableNameList.size(); idx++) {
			if (tablePrimaryDataFieldList.get(idx).equals(fieldName)) {
				return tableNameList.get(idx);
			}
		}

		return tableNameList.get(0);
	}

	String GetTableNameFromTableIndex(int index) {
		if (index < tableNameList.size()) {
			return tableNameList.get(index);
		}

		return tableNameList.get(0);
	}

	/**
	 * Resets the buffer before writing, so it must be the first fragment of a query.
	 */
	String SelectCount(String[] query) {
		query[0] = "";
		query[0] += "SELECT COUNT(*) ";

		return query[0];
	}


	/**
	 * Appends without resetting; callers start from an empty buffer.
	 */
	String SelectId(String value, String[] query) {
		query[0] += "SELECT a.";
		query[0] += tablePrimaryKey;
		query[0] += " ";
		return query[0];
	}

	/**
	 * Resets the buffer and needs a non-null wrapper. Example: field "f1" routed to alias b with
	 * wrapper "UPPER" gives "SELECT DISTINCT UPPER(b.f1) ".
	 */
	String SelectDistinctFieldFromTable(String fieldName, String[] query, String wrapper) {
		query[0] = "";
		query[0] = "";
		query[0] += "SELECT DISTINCT ";

		if (wrapper.length() != 0) {
			query[0] += wrapper;
			query[0] += "(";
		}

		query[0] += GetTableAliasFromFieldName(fieldName);
		query[0] += ".";
		query[0] += fieldName;

		if (wrapper.length() != 0) {
			query[0] += ")";
		}

		query[0] += " ";
		return query[0];
	}

	/**
	 * Appends rather than resets and accepts a null wrapper, which is treated like an empty one.
	 */
	String SelectDistinctField(String fieldName, String[] query, String wrapper) {
		query[0] += "SELECT DISTINCT ";

		if (wrapper != null && wrapper.length() != 0) {
			query[0] += wrapper;
			query[0] += "(";
		}

		query[0] += GetTableAliasFromFieldName(fieldName);
		query[0] += ".";
		query[0] += fieldName;

		if (wrapper != null && wrapper.length() != 0) {
			query[0] += ")";
		}

		query[0] += " ";
		return query[0];
	}

	/**
	 * Selects every primary column and one column per later table, which is GROUP_CONCAT of its
	 * data field so several joined rows fold into one comma-separated value per primary row.
	 * Example with data fields [k0, x, y] and val "": "SELECT a.*, GROUP_CONCAT(DISTINCT b.x) AS x
	 * ,GROUP_CONCAT(DISTINCT c.y) AS y ".
	 */
	String SelectAllConcat(String[] query, String val) {
		query[0] = "";

		query[0] += "SELECT ";

		for (int idx = 0; idx < tableNameList.size(); idx++) {
			if (idx == 0) {
				if (tableNameList.size() > 1) {
					query[0] += "a.*, ";
				} else {
					query[0] += "a.* ";
				}
			} else {
				// When val names this table's data field the column is selected directly instead
				// of concatenated, which the field-value query builders use for the field they
				// filter on.
				if (val.length() > 0 && tablePrimaryDataFieldList.get(idx).equals(val)) {
					query[0] += " ";
					query[0] += tableNameAliasList.get(idx);
					query[0] += ".";
					query[0] += tablePrimaryDataFieldList.get(idx);
					query[0] = query[0] + "";
					query[0] += " AS ";
					query[0] += tablePrimaryDataFieldList.get(idx);
					query[0] += " ";
				} else {
					query[0] += "GROUP_CONCAT(DISTINCT ";
					query[0] += tableNameAliasList.get(idx);
					query[0] += ".";

					// A later entry that repeats the primary table's name concatenates the primary
					// data field read through that entry's alias.
					if (tableNameList.get(idx).equals(tableNameList.get(0))) {
						query[0] += tablePrimaryDataFieldList.get(0);
					} else {
						query[0] += tablePrimaryDataFieldList.get(idx);
					}

					query[0] += ")";

					query[0] += " AS ";

					if (tableAlternateNameFieldList.get(idx).length() > 0) {
						query[0] += tableAlternateNameFieldList.get(idx);
					} else {
						query[0] += tablePrimaryDataFieldList.get(idx);
					}

					query[0] += " ";
				}

				if (idx != tableNameList.size()-1) {
					query[0] += ",";
				}
			}
        }

		return query[0];
    }

	/**
	 * Collapses the rows produced by the outer joins to one row per primary key; the GROUP_CONCAT
	 * columns of SelectAllConcat depend on it.
	 */
	String GroupBy(String[] query) {
		query[0] += " GROUP BY a.";
		query[0] += tablePrimaryKey;
		query[0] += " ";
		return query[0];
	}

	/**
	 * SQLite accepts OFFSET only after a LIMIT clause, so callers add Limit before Offset.
	 */
	String Limit(String[] query, int maxRows) {
		query[0] += " LIMIT " + maxRows;
		return query[0];
	}

    String Offset(String[] query, int offset) {
        query[0] += " OFFSET " + offset;
        return query[0];
    }

	/**
	 * Writes the table that owns fieldName followed by its alias, for example "FROM T1 b ".
	 */
	String From(String fieldName, String[] query) {
		String alias = GetTableAliasFromFieldName(fieldName);

		query[0] += "FROM ";
		query[0] += GetTableNameFromFieldName(fieldName);
		query[0] += " ";
		query[0] += alias;
		query[0] += " ";

		return query[0];
	}

	/**
	 * Writes no alias; callers that need "a" append " a " themselves.
	 */
	String FromMain(String[] query) {
		query[0] += "FROM ";
		query[0] += tableNameList.get(0);
		query[0] += " ";

		return query[0];
	}

	String FromCorrespondingTable(String fieldName, String[] query) {
		query[0] += "FROM ";
		query[0] += GetTableNameFromFieldName(fieldName);
		query[0] += " ";
		query[0] += GetTableAliasFromFieldName(fieldName);
		query[0] += " ";

		return query[0];
	}


	/**
	 * An empty list returns "" and leaves the buffer unchanged; otherwise the first field's table
	 * becomes the FROM table and the rest are joined to it.
	 */
	String FromSpecifiedTables(ArrayList<String> fieldList, String[] query) {
		if (fieldList.size() == 0) {
			return "";
        }

		String field;
		field = fieldList.get(0);


		From(field, query);
		JoinSpecifiedTables(fieldList, query, false);

		return query[0];
    }


	String FromSelected(String[] query) {
		return FromSelected(query, true);
	}

	/**
	 * Putting tablePrimaryKey first makes the join start from alias "a" unless a later table's
	 * data field equals the key, so the key itself is skipped and only tables that own selector
	 * fields are joined.
	 */
	String FromSelected(String[] query, boolean bIncludePrimary) {
		if (bIncludePrimary) {
			From(tableNameList.get(0), query);
		}

		SelectorSet selectorSet = getCurrentSelectorSet();
		ArrayList<String> list = new ArrayList<>();
		list.add(tablePrimaryKey);

		if (selectorSet != null) {
			for (int idx = 0; idx < selectorSet.Num(); idx++) {
				list.add(selectorSet.GetField(idx));
			}
		}

		JoinSpecifiedTables(list, query, false);

		return query[0];
    }

	/**
	 * Joins every registered table; bAllowPrimary is true so entries repeating the primary table
	 * are also joined, on their own data field.
	 */
	String FromAll(String[] query) {
		query[0] += "FROM ";
		query[0] += tableNameList.get(0);

		query[0] += " a ";
		JoinSpecifiedTables(tablePrimaryDataFieldList, query, true);

		return query[0];
    }

	/**
	 * Adds one LEFT OUTER JOIN per table that owns a field in the list. Example: fields [k, x]
	 * with x the data field of T1 (alias b): the start alias is "a", the loop begins at x, and the
	 * text "LEFT OUTER JOIN T1 b ON a.k = b.k " is appended, where k is tablePrimaryKey.
	 */
	String JoinSpecifiedTables(List<String> fieldList, String[] query, boolean bAllowPrimary) {
		boolean bIsPrimary = true;
		int idx = 1;

		String startingAlias = GetTableAliasFromFieldName(fieldList.get(0));

		// When the first field does not belong to the primary table, every field needs a join
		if (!startingAlias.equals("a")) {
			bIsPrimary = false;
			idx = 0;
		}

		HashSet<String> tablesJoined = new HashSet<>();

		for (; idx < fieldList.size(); idx++) {
			// A field that is no table's data field resolves to index 0 and alias "a", which adds
			// no join unless bAllowPrimary is true.
			int tableIndex = GetTableIndexFromFieldName(fieldList.get(idx), bAllowPrimary);

			String table = GetTableNameFromTableIndex(tableIndex);
			String alias = GetTableAliasFromTableIndex(tableIndex, bAllowPrimary);

			String tmp = "LEFT OUTER JOIN ";
			tmp += table;
			tmp += " ";
			tmp += alias;

			boolean bPrimaryField = true;
			if (!alias.equals("a")) {
				bPrimaryField = false;
			}

			boolean bCondA = (bIsPrimary && (!bPrimaryField || bAllowPrimary));
			boolean bCondB = (!bIsPrimary && !startingAlias.equals(alias));
			// A join whose text is already in the query is not written again, so a FROM built by
			// FromSelected can be followed by another JoinSpecifiedTables call on overlapping
			// fields.
			boolean bCondC = (!query[0].contains(tmp));

			if ((bCondA || bCondB) && bCondC) {
				tablesJoined.add(alias);

				query[0] += "LEFT OUTER JOIN ";
				query[0] += table;
				query[0] += " ";
				query[0] += alias;

				query[0] += " ON ";
				query[0] += startingAlias;
				query[0] += ".";
				query[0] += tablePrimaryKey;
				query[0] += " = ";
				query[0] += alias;
				query[0] += ".";

				// For an entry that repeats the primary table the ON clause matches the key to
				// that entry's data field, as in "ON a.k = b.parent", instead of key to key.
				if (bAllowPrimary && tableNameList.get(0).equals(table)) {
					query[0] += tablePrimaryDataFieldList.get(tableIndex);
				} else {
					query[0] += tablePrimaryKey;
				}

				query[0] += " ";
			}
		}

		return query[0];
	}


	/**
	 * The leading space lets it follow any clause; the second sort column is added only when
	 * tableOrderField2 is non-null and non-empty.
	 */
	String OrderBy(String[] query) {
		query[0] += " ORDER BY ";
		query[0] += GetTableAliasFromFieldName(tableOrderField);
		query[0] += ".";
		query[0] += tableOrderField;

		if (tableOrderField2 != null && !tableOrderField2.equals("")) {
			query[0] += ", ";
			query[0] += GetTableAliasFromFieldName(tableOrderField);
			query[0] += ".";
			query[0] += tableOrderField2;
		}

		return query[0];
    }

	String WhereIn(String[] query, boolean bIncludeWhere) {
		return WhereIn(query, whereInList, bIncludeWhere, null);
    }

	String WhereIn(String[] query, List<String> whereInArray, boolean bIncludeWhere) {
		return WhereIn(query, whereInArray, bIncludeWhere, null);
	}

	String WhereIn(String[] query, List<String> whereInArray, boolean bIncludeWhere, String field) {
		return WhereIn(query, whereInArray, bIncludeWhere, field, false);
	}

	/**
	 * The list clause is prefixed with WHERE, OR or AND by bIncludeWhere and bUseOr, and
	 * addWhereInList follows with AND. Example: ids ["1", "o'x"], no WHERE or OR wanted, field
	 * null, addWhereInList ["9"] gives " AND a.k IN ('1','o''x')  AND a.k IN ('9') "; doubling
	 * single quotes keeps each id inside its literal.
	 */
	String WhereIn(String[] query, List<String> whereInArray, boolean bIncludeWhere, String field, boolean bUseOr) {
		if (whereInQuery.length() > 0) {
			return WhereIn(query, whereInQuery, bIncludeWhere, field);
		} else {
			boolean bWhereInUsed = false;

            if (whereInArray != null && whereInArray.size() > 0) {
                bWhereInUsed = true;

                if (bIncludeWhere) {
                    query[0] += " WHERE ";
                } else if (bUseOr) {
                    query[0] += " OR ";
                } else {
                    query[0] += " AND ";
                }

                if (field != null) {
                    query[0] += GetTableAliasFromFieldName(field);
                    query[0] += ".";
                } else {
                    query[0] += "a.";
                }

                query[0] += tablePrimaryKey;
                query[0] += " IN (";
                for (int idx = 0; idx < whereInArray.size(); idx++) {
                    if (idx != 0) {
                        query[0] += ",";
                    }

                    query[0] += "'";
                    query[0] += (whereInArray.get(idx).replaceAll("'", "''"));
                    query[0] += "'";
                }

                query[0] += ") ";
            }

            // The additional list is written even when the main list is empty, and then takes the
            // connector the main list would have taken.
            if (addWhereInList.size() > 0) {
                if (bWhereInUsed) {
                    query[0] += " AND ";
                } else if (bIncludeWhere) {
                    query[0] += " WHERE ";
                } else if (bUseOr) {
                    query[0] += " OR ";
                } else {
                    query[0] += " AND ";
                }

                if (field != null) {
                    query[0] += GetTableAliasFromFieldName(field);
                    query[0] += ".";
                } else {
                    query[0] += "a.";
                }

                query[0] += tablePrimaryKey;
                query[0] += " IN (";
                for (int idx = 0; idx < addWhereInList.size(); idx++) {
                    if (idx != 0) {
                        query[0] += ",";
                    }

                    query[0] += "'";
                    query[0] += (addWhereInList.get(idx).replaceAll("'", "''"));
                    query[0] += "'";
                }

                query[0] += ") ";
            }

			return query[0];
		}
    }

	/**
	 * The raw IN text is used verbatim, and the connector is only WHERE or AND; the additional id
	 * list is still ANDed on afterwards.
	 */
	String WhereIn(String[] query, String _whereIn, boolean bIncludeWhere, String field) {
		boolean bWhereInUsed = false;

        if (_whereIn.length() > 0) {
			bWhereInUsed = true;

			if (bIncludeWhere) {
				query[0] += " WHERE ";
			} else {
				query[0] += " AND ";
			}

			if (field != null) {
				query[0] += GetTableAliasFromFieldName(field);
				query[0] += ".";
			} else {
				query[0] += "a.";
			}

			query[0] += tablePrimaryKey;
			query[0] += " IN (";
			query[0] += _whereIn;
            query[0] += ") ";
        }

        if (addWhereInList.size() > 0) {
			if (bWhereInUsed) {
				query[0] += " AND ";
			} else {
				if (bIncludeWhere) {
					query[0] += " WHERE ";
				} else {
					query[0] += " AND ";
				}
			}

            if (field != null) {
                query[0] += GetTableAliasFromFieldName(field);
                query[0] += ".";
            } else {
                query[0] += "a.";
            }

            query[0] += tablePrimaryKey;
            query[0] += " IN (";
            for (int idx = 0; idx < addWhereInList.size(); idx++) {
                if (idx != 0) {
                    query[0] += ",";
                }

                query[0] += "'";
                query[0] += (addWhereInList.get(idx).replaceAll("'", "''"));
                query[0] += "'";
            }

            query[0] += ") ";
        }

		return query[0];
    }

    /**
     * Writes "field IN ('v1','v2') " with the column exactly as given and no leading WHERE or AND;
     * an empty list writes nothing.
     */
    String InSpecifiedField(String[] query, ArrayList<String> _InList, String field) {
        if (_InList.size() > 0) {
            query[0] += field;
            query[0] += " IN (";
            for (int idx = 0; idx < _InList.size(); idx++) {
                if (idx != 0) {
                    query[0] += ",";
                }

                query[0] += "'";
                query[0] += (_InList.get(idx));
                query[0] += "'";
            }

            query[0] += ") ";
        }

        return query[0];
    }

    /**
     * An empty list writes nothing; otherwise the key is filtered with NOT IN behind WHERE or AND
     * as bIncludeWhere chooses.
     */
    String WhereNotIn(String[] query, List<String> whereInArray, boolean bIncludeWhere, String field) {
        if (whereInArray.size() > 0) {
            if (bIncludeWhere) {
                query[0] += " WHERE ";
            } else {
                query[0] += " AND ";
            }

            if (field != null) {
                query[0] += GetTableAliasFromFieldName(field);
                query[0] += ".";
            } else {
                query[0] += "a.";
            }

            query[0] += tablePrimaryKey;
            query[0] += " NOT IN (";
            for (int idx = 0; idx < whereInArray.size(); idx++) {
                if (idx != 0) {
                    query[0] += ",";
                }

                query[0] += "'";
                query[0] += whereInArray.get(idx);
                query[0] += "'";
            }

            query[0] += ") ";
        }

        return query[0];
    }

    /**
     * Builds up to three kinds of groups, all ANDed behind one WHERE: one group for the find
     * terms, one per required term and one per excluded term. The number of groups is returned in
     * queryRestrictions[0], and 0 means no WHERE was written. Example: find ["jo"] on field a.name
     * matches 'jo%' or, after a space or newline, '% jo%' and '%' || x'0a' || 'jo%', each OR'ed
     * inside the field's parentheses.
     */
    String WhereSearchFindExclude(List<String> find, List<String> required, List<String> exclude, List<String> fieldList, boolean bUseOrOperator, Integer[] queryRestrictions, String[] query) {
		ArrayList<String> queryList = new ArrayList<>();

        String tmp = "";

		for (int idx = 0; idx < find.size(); idx++) {
			if (idx == 0) {
				tmp += " (";
			}

			for (int n = 0; n < fieldList.size(); n++) {
				if (n == 0) {
					tmp += " (";
				}

				tmp += " (";

				tmp += GetTableAliasFromFieldName(fieldList.get(n));
				tmp += ".";
				tmp += fieldList.get(n);
				tmp += " LIKE '";
				tmp += find.get(idx);
				tmp += "%'";

                // Also match the term at the start of a word inside the field
                for (int prefixIdx = 0; prefixIdx < precedingSearchChar.size(); prefixIdx++) {
                    tmp += " OR ";

                    tmp += GetTableAliasFromFieldName(fieldList.get(n));
                    tmp += ".";
                    tmp += fieldList.get(n);
                    if (precedingSearchChar.get(prefixIdx).equals("\n")) {
                        tmp += " LIKE '%' || x'0a' || '";
                    } else {
                        tmp += " LIKE '%";
                        tmp += precedingSearchChar.get(prefixIdx);
                    }
                    tmp += find.get(idx);
                    tmp += "%'";
                }

				tmp += ") ";

				if (n < fieldList.size()-1) {
					tmp += " OR ";
				} else if (n == fieldList.size()-1) {
					tmp += ") ";
				}
			}

			// Find terms are joined by OR when bUseOrOperator is set and by AND otherwise; within
			// one term any listed field may match.
			if (idx == find.size()-1) {
				tmp += ") ";
			} else if (bUseOrOperator) {
				tmp += " OR ";
			} else {
				tmp += " AND ";
			}
		}

		if (tmp.length() > 0) {
			queryList.add(tmp);
		}

		// Each required term becomes its own ANDed group, matching at the start of any field or
		// after a newline or a space in it.
		for (int idx = 0; idx < required.size(); idx++) {
			tmp = " (";
			for (int n = 0; n < fieldList.size(); n++) {
				tmp += GetTableAliasFromFieldName(fieldList.get(n));
				tmp += ".";
				tmp += fieldList.get(n);
				tmp += " LIKE '%' || x'0a' || '";
				tmp += required.get(idx);
				tmp += "%'";

				tmp += " OR ";

				tmp += GetTableAliasFromFieldName(fieldList.get(n));
				tmp += ".";
				tmp += fieldList.get(n);
				tmp += " LIKE '% ";
				tmp += required.get(idx);
				tmp += "%'";

				tmp += " OR ";

				tmp += GetTableAliasFromFieldName(fieldList.get(n));
				tmp += ".";
				tmp += fieldList.get(n);
				tmp += " LIKE '";
				tmp += required.get(idx);
				tmp += "%' ";

				if (n < fieldList.size()-1) {
					tmp += " OR ";
				} else {
					tmp += ") ";
				}
			}

			queryList.add(tmp);
		}

		// Each excluded term must be absent from every listed field; in SQL a NULL field makes NOT
		// LIKE yield NULL, so such rows fail the group.
		for (int idx = 0; idx < exclude.size(); idx++) {
			tmp = " (";
			for (int n = 0; n < fieldList.size(); n++) {
				tmp += GetTableAliasFromFieldName(fieldList.get(n));
				tmp += ".";
				tmp += fieldList.get(n);
				tmp += " NOT LIKE '%";
				tmp += exclude.get(idx);
				tmp += "%' ";

				if (n < fieldList.size()-1) {
					tmp += " AND ";
				} else {
					tmp += ") ";
				}
			}

			queryList.add(tmp);
		}

		// WHERE is written only if some group exists, so with no terms at all the buffer is left
		// unchanged.
		if (queryList.size() > 0) {
			query[0] += "WHERE ";

			for (int idx = 0; idx < queryList.size(); idx++) {
				query[0] += queryList.get(idx);

				if (idx < queryList.size() - 1) {
					query[0] += " AND ";
				}
			}
		}

		queryRestrictions[0] = queryList.size();
		return query[0];
	}


	/**
	 * fieldList and termList are read as pairs by position, each pair a substring LIKE joined by
	 * OR, so termList needs at least as many entries as fieldList.
	 */
	String WhereSearch(String[] fieldList, String[] termList, String[] query) {
		query[0] += "WHERE ";

		for (int idx = 0; idx < fieldList.length; idx++) {
			query[0] += GetTableAliasFromFieldName(fieldList[idx]);
			query[0] += ".";
			query[0] += fieldList[idx];
			query[0] += " LIKE '%";
			query[0] += termList[idx];
			query[0] += "%'";

			if (idx < fieldList.length-1) {
				query[0] += " OR ";
			}
        }

		return query[0];
	}

	/**
	 * Keeps rows whose start is at or after startTime and whose end is before endTime; values are
	 * compared as SQLite compares the stored values, character by character for text.
	 */
	String WhereTimeBetween(String startTimeField, String startTime, String endTimeField, String endTime, String[] query) {
		query[0] += "WHERE a.";
		query[0] += startTimeField;
		query[0] += " >= '";
		query[0] += startTime;
		query[0] += "' AND a.";
		query[0] += endTimeField;
		query[0] += " < '";
		query[0] += endTime;
		query[0] += "' ";

		return query[0];
	}

    /**
     * Keeps rows whose interval contains the given time: start at or before it and end strictly
     * after it.
     */
    String WhereInTime(String startTimeField, String endTimeField, String time, String[] query) {
        query[0] += "WHERE a.";
        query[0] += startTimeField;
        query[0] += " <= '";
        query[0] += time;
        query[0] += "' AND a.";
        query[0] += endTimeField;
        query[0] += " > '";
        query[0] += time;
        query[0] += "' ";

        return query[0];
    }

	/**
	 * Keeps rows overlapping the interval. Example: a row from 10:00 to 11:00 overlaps 10:30 to
	 * 12:00 since 10:00 < 12:00 and 11:00 > 10:30, while a row ending exactly at 10:30 does not.
	 */
	String WhereTimeConcurrent(String startTimeField, String startTime, String endTimeField, String endTime, String[] query) {
		query[0] += "WHERE a.";
		query[0] += startTimeField;
		query[0] += " < '";
		query[0] += endTime;
		query[0] += "' AND a.";
		query[0] += endTimeField;
		query[0] += " > '";
		query[0] += startTime;
		query[0] += "' ";

		return query[0];
	}

	/**
	 * A value containing a single quote is wrapped in double quotes instead; SQLite reads a
	 * double-quoted token as a column name when one matches and as a string otherwise.
	 */
	String WhereId(String value, String[] query) {
		query[0] += "WHERE  a.";
		query[0] += tablePrimaryKey;

		if (value.contains("'")) {
			query[0] += " =\"";
			query[0] += value;
			query[0] += "\" ";
		} else {
			query[0] += " ='";
			query[0] += value;
			query[0] += "' ";
		}

		return query[0];
    }

	String WhereId(String fieldName, String value, String[] query) {
		String alias = GetTableAliasFromFieldName(fieldName);

		query[0] += "WHERE ";
		query[0] += alias;
		query[0] += ".";
		query[0] += fieldName;
		query[0] += " ='";
		query[0] += value;
		query[0] += "' ";

		return query[0];
	}

	/**
	 * values is inserted as given inside IN (...), so the caller supplies the full list text, for
	 * example "'1','2'".
	 */
	String WhereIds(String fieldName, String values, String[] query) {
		String alias = GetTableAliasFromFieldName(fieldName);

		query[0] += "WHERE ";
		query[0] += alias;
		query[0] += ".";
		query[0] += fieldName;
		query[0] += " IN (";
		query[0] += values;
		query[0] += ") ";

		return query[0];
	}

	boolean WhereSelectors(String[] query, boolean useSelectors) {
		return WhereSelectors(query, useSelectors, null);
    }

	boolean WhereSelectors(String[] query, boolean useSelectors, ArrayList<String> fieldList) {
		return WhereSelectors(query, useSelectors, fieldList, false);
	}

	/**
	 * Returns whether WHERE was written; with useSelectors false no WHERE or AND is written first,
	 * so callers append " AND " before calling. The selector set fills list with the field names
	 * to use, through SetMatchingFieldList when fieldList is given.
	 */
	boolean WhereSelectors(String[] query, boolean useSelectors, ArrayList<String> fieldList, boolean bUseOr) {
		boolean bWhereAppended = false;

        SelectorSet selectorSet = getCurrentSelectorSet();
        ArrayList<String> list = new ArrayList<>();

		if (fieldList != null) {
			selectorSet.SetMatchingFieldList(fieldList, list);
		} else {
			selectorSet.SetSelectorFieldList(list);
		}

		if (list.size() > 0 && useSelectors) {
			query[0] += "WHERE ";
			bWhereAppended = true;
		}

		for (int idx = 0; idx < list.size(); idx++) {
			String wrapper = selectorSet.GetWrapper(list.get(idx));
			String key = list.get(idx);
			String val = selectorSet.GetValue(list.get(idx));

			if (val == null) {
				String tmp = "";
				val = tmp;
			}

			// Multiple selector values are separated by ';' and combined with OR
			String[] valArray = val.split(";");

			// split returns an empty array only for text made of ';' alone, such as ";;", and that
			// text is then compared whole; "" gives one empty value. Example: key k with value
			// "A;B" gives "( a.k = \"A\"  OR a.k = \"B\" ) ".
			if (valArray.length == 0) {
                if (!wrapper.equals("")) {
                    query[0] += wrapper;
                    query[0] += "(";
                }

				query[0] += GetTableAliasFromFieldName(key);
				query[0] += ".";
				query[0] += key;

                if (!wrapper.equals("")) {
                    query[0] += ")";
                }

				BuildEqOrRange(key, val, query);
			} else {
                if (valArray.length > 1) {
                    query[0] += "( ";
                }

				for (int n = 0; n < valArray.length; n++) {
                    if (!wrapper.equals("")) {
                        query[0] += wrapper;
                        query[0] += "(";
                    }

					query[0] += GetTableAliasFromFieldName(key);
					query[0] += ".";
					query[0] += key;

                    if (!wrapper.equals("")) {
                        query[0] += ")";
                    }

					BuildEqOrRange(key, valArray[n], query);

					if (n < valArray.length-1) {
						query[0] += " OR ";
					}
                }

                if (valArray.length > 1) {
                    query[0] += ") ";
                }
            }

			// Conditions for different selectors are joined by AND unless bUseOr asks for OR.
			if (idx != list.size()-1) {
				if (bUseOr) {
					query[0] += " OR ";
				} else {
					query[0] += " AND ";
				}
			}
		}

		return bWhereAppended;
	}

	public ArrayList<String> GetIdListBlankLast(String field1, String field2, String field3) {
		String query = BuildIdListQueryBlankLast(field1, field2, field3);
		ArrayList<String> list = new ArrayList<>();

		epDatabase.GetList(query, list, true);
		return list;
	}


	public ArrayList<String> GetUpperIdList(String field) {
		String query = BuildUpperIdListQuery(field);
		ArrayList<String> list = new ArrayList<>();

		epDatabase.GetList(query, list);
		return list;
	}

	public boolean GetIdList(String field, ArrayList<String> list) {
		String query = BuildIdListQuery(field);
		list.clear();

		return epDatabase.GetList(query, list);
	}

	public boolean GetIdListCollateUnicode(String field1, String field2, List<String> list) {
		list.clear();

		String query = BuildIdListQueryCollateUnicode(field1, field2);
		return epDatabase.GetList(query, list);
	}


	/**
	 * The count is read from the database only when the count query text differs from the last
	 * one; otherwise the stored queryCount is returned.
	 */
	public int GetNumItems() {
		String query = BuildCountQuery();

		if (query.equals(lastCountQuery)) {
			return queryCount;
		} else {
			LogUtil.sql(TAG, "GetNumCourses Query: " + query);

			lastCountQuery = query;
			queryCount = epDatabase.GetNumItems(query);
			return queryCount;
		}
	}

	public int GetNumItemsFromIdPrimaryTable(String fieldName, String value) {
		String query = BuildCountQueryForFieldValueFromPrimaryTable(fieldName, value);
		return epDatabase.GetNumItems(query);
	}

	public int GetListFromIds(String ids, ArrayList<TableData> list, boolean useSelectors) {
		String query = BuildQueryForFieldValues(tablePrimaryKey, ids, useSelectors);
		int cnt = epDatabase.GetItemList(query, tableOrderField, 0, list.size(), list);
		return cnt;
	}

	/**
	 * ids is a comma list used both inside IN (...) and in the CASE. Example: "7,3" adds " ORDER
	 * BY CASE a.k WHEN 7 THEN 0 WHEN 3 THEN 1 END", so row 7 comes first.
	 */
	public int GetListFromOrderedIds(String ids, ArrayList<TableData> list, boolean useSelectors) {
		String query = BuildQueryForFieldValues(tablePrimaryKey, ids, useSelectors);

		if (ids.length() > 0) {
			// Keep the rows in the order the ids were given
			query += " ORDER BY CASE a.";
			query += tablePrimaryKey;

            if (ids.length() > 0) {
                String[] tmp = ids.split(",");

                for (int idx = 0; idx < tmp.length; idx++) {
                    query += " WHEN ";
                    query += tmp[idx];
                    query += " THEN ";
                    query += idx;
                }

                query += " END";
            }
        } else {
			// With no ids the IN () clause is empty, which in SQLite matches no rows; the order
			// falls back to the primary key.
			query += " ORDER BY a.";
			query += tablePrimaryKey;
        }

		int cnt = epDatabase.GetItemList(query, "", 0, list.size(), list);
		return cnt;
	}

	public int GetItemFromId(int offset, int count, String fieldName, String value, ArrayList<TableData> list, String orderByField, String orderByField2, String orderByField3) {
		String query = BuildQueryForFieldValue(fieldName, value);
		int cnt = epDatabase.GetItemList(query, orderByField, orderByField2, orderByField3, offset, count, list);
		return cnt;
	}

	public int GetItemFromId(int offset, int count, String fieldName, String value, ArrayList<TableData> list) {
		String query = BuildQueryForFieldValue(fieldName, value);
		int cnt = epDatabase.GetItemList(query, tableOrderField, offset, count, list);

		return cnt;
	}

	public boolean GetItemFromId(String idValue, TableData data) {
		String query = BuildQueryForFieldValue(tablePrimaryKey, idValue);
		return epDatabase.GetItem(query, tableOrderField, 0, data);
	}

	/**
	 * Shared pattern of the id-list builders: select the key, join the tables needed by the
	 * selectors, write the selector conditions, then the where-in clause with AND if selectors
	 * wrote WHERE and with WHERE otherwise, then group by key.
	 */
	public String BuildIdListQuery(String field) {
		String[] query = { "SELECT a." };
		query[0] += tablePrimaryKey;
        query[0] += " ";

        FromSelected(query);

        if (!SelectorsEmpty()) {
            WhereSelectors(query, true);
            WhereIn(query, false);
        } else {
            WhereIn(query, true);
        }

        GroupBy(query);

        // A null or empty field leaves the ids in whatever order the query yields.
        if (field != null && !field.isEmpty()) {
            query[0] += " ORDER BY a.";
            query[0] += field;
            query[0] += " ";
        }

        return query[0];
	}

	String BuildIdListQuery(String field1, String field2, String field3) {
		String[] query = { "SELECT a." };
		query[0] += tablePrimaryKey;
		query[0] += " ";

		FromSelected(query);

		if (!SelectorsEmpty()) {
			WhereSelectors(query, true);
			WhereIn(query, false);
        } else {
			WhereIn(query, true);
		}

		GroupBy(query);

		query[0] += " ORDER BY a.";
		query[0] += field1;
		query[0] += ", a.";
		query[0] += field2;
		query[0] += ", a.";
		query[0] += field3;

		return query[0];
    }

	String BuildIdListQueryBlankLast(String field1, String field2, String field3) {
		String[] query = { "SELECT a." };
		query[0] += tablePrimaryKey;
		query[0] += " ";

		FromSelected(query);

		if (!SelectorsEmpty()) {
			WhereSelectors(query, true);
			WhereIn(query, false);
		} else {
			WhereIn(query, true);
		}

		GroupBy(query);

		// Rows with an empty second field are sorted after the others
		query[0] += " ORDER BY a.";
		query[0] += field1;
		query[0] += ", CASE WHEN a.";
		query[0] += field2;
		query[0] += " = '' THEN 1 ELSE 0 END";
		query[0] += ", a.";
		query[0] += field2;
		query[0] += ", a.";
		query[0] += field3;

		return query[0];
	}

	/**
	 * SQLite's built-in UPPER folds only ASCII letters, so other characters sort by their stored
	 * form.
	 */
	public String BuildIdListQueryCollateUnicode(String field1, String field2) {
		String[] query = { "SELECT a." };
		query[0] += tablePrimaryKey;
		query[0] += " ";

		FromSelected(query);

		if (!SelectorsEmpty()) {
			WhereSelectors(query, true);
			WhereIn(query, false);
		} else {
			WhereIn(query, true);
		}

		GroupBy(query);

		query[0] += " ORDER BY UPPER(a.";
		query[0] += field1;
        query[0] += "), UPPER(a.";
        query[0] += field2;
        query[0] += ")";

        return query[0];
    }

	String BuildUpperIdListQuery(String field) {
		String[] query = { "SELECT a." };
		query[0] += tablePrimaryKey;
		query[0] += " ";

		FromSelected(query);

		if (!SelectorsEmpty()) {
			WhereSelectors(query, true);
			WhereIn(query, false);
		} else {
			WhereIn(query, true);
		}

		GroupBy(query);

		query[0] += " ORDER BY UPPER(a.";
		query[0] += field;
		query[0] += ") ";

		return query[0];
	}

	/**
	 * Counts rows of the primary table alone with fieldName = value; no joins, selectors or
	 * where-in lists are applied.
	 */
	String BuildCountQueryForFieldValueFromPrimaryTable(String fieldName, String value) {
		String[] query = { "" };

		SelectCount(query);
		FromMain(query);
		query[0] += " a ";
		WhereId(fieldName, value, query);

		return query[0];
	}

	/**
	 * Counts over the full join without GROUP BY, so a primary row matching two rows of a joined
	 * table adds 2 to the count.
	 */
	String BuildCountQueryForFieldValue(String fieldName, String value) {
		String[] query = { "" };

		SelectCount(query);
        FromAll(query);
        WhereId(fieldName, value, query);

        if (!SelectorsEmpty()) {
            query[0] += " AND ";
            WhereSelectors(query, false);
        }

        return query[0];
    }

	/**
	 * Wraps the grouped id query in a sub-select so COUNT(*) counts distinct primary keys. With no
	 * selectors the inner query is the whole primary table, "SELECT a.k FROM T0 a ", and the
	 * where-in lists are applied only in the selector branch.
	 */
	String BuildCountQuery() {
        countQuery[0] = "";

		SelectCount(countQuery);

        countQuery[0] += " FROM (SELECT a.";

        countQuery[0] += tablePrimaryKey;
        countQuery[0] += " ";

        if (SelectorsNotSet()) {
            FromMain(countQuery);
            countQuery[0] += " a ";
        } else {
            FromSelected(countQuery);
            WhereSelectors(countQuery, true);
            WhereIn(countQuery, false);
            GroupBy(countQuery);
        }

        countQuery[0] += ") AS cnt ";

        return countQuery[0];
    }

	/**
	 * WhereTimeConcurrent opens with its own WHERE, so the selector conditions are ANDed after it;
	 * no GROUP BY is added.
	 */
	String BuildConcurrentTimeCountQuery(String startTimeField, String startTime, String endTimeField, String endTime) {
		countQuery[0] = "";

        SelectCount(countQuery);

        if (SelectorsEmpty()) {
            FromMain(countQuery);
            countQuery[0] += " a ";
			WhereTimeConcurrent(startTimeField, startTime, endTimeField, endTime, countQuery);
        } else {
            FromSelected(countQuery);
			WhereTimeConcurrent(startTimeField, startTime, endTimeField, endTime, countQuery);
            countQuery[0] += " AND ";
            WhereSelectors(countQuery, false);
        }

        LogUtil.sql(TAG, "BuildConcurrentTimeCountQuery: " + countQuery[0]);
        return countQuery[0];
    }

	/**
	 * Reads every column of one primary row without joins; the value goes through WhereId's quote
	 * handling.
	 */
	String BuildQueryForIdMainOnly(String value) {
		idQuery[0] = "";

		idQuery[0] += "SELECT * ";
		idQuery[0] += "FROM ";
		idQuery[0] += tableNameList.get(0);
		idQuery[0] += " a ";

		WhereId(value, idQuery);
		LogUtil.sql(TAG, "BuildQueryForIdMainOnly(" + value + ") " + idQuery[0]);

		return idQuery[0];
    }
	
	/**
	 * GROUP_CONCAT is an aggregate, so even without GROUP BY SQLite returns one row for the single
	 * id matched.
	 */
	String BuildQueryForId(String value) {
		idQuery[0] = "";

		SelectAllConcat(idQuery, value);
		FromAll(idQuery);
		WhereId(value, idQuery);

		return idQuery[0];
    }
	
	/**
	 * fieldName is passed to SelectAllConcat so the column it names is selected directly while
	 * other tables stay concatenated; selectors are applied only when useSelectors is true and
	 * some are set.
	 */
	String BuildQueryForFieldValue(String fieldName, String value, boolean useSelectors) {
        LogUtil.sql(TAG, "BuildQueryForFieldValue(" + fieldName + "," + value + ")");

        SelectAllConcat(idQuery, fieldName);
        FromAll(idQuery);
        WhereId(fieldName, value, idQuery);

        if (useSelectors) {
            if (!SelectorsEmpty()) {
                idQuery[0] += " AND ";
                WhereSelectors(idQuery, false);
            }
        }

        GroupBy(idQuery);
        return idQuery[0];
    }

	String BuildQueryForFieldValue(String fieldName, String value) {
		return BuildQueryForFieldValue(fieldName, value, false);
	}

	String BuildQueryForFieldValues(String fieldName, String values, boolean useSelectors) {
        LogUtil.sql("NorbeRaTable", "BuildQueryForFieldValue(" + fieldName + "," + values + ")");

        SelectAllConcat(idQuery, fieldName);
        FromAll(idQuery);
        WhereIds(fieldName, values, idQuery);

        if (useSelectors) {
            if (!SelectorsEmpty()) {
                idQuery[0] += " AND ";
                WhereSelectors(idQuery, false);
            }
        }

        GroupBy(idQuery);
        return idQuery[0];
    }

	/**
	 * bDataIndexEntry is false here, so the distinct values come straight from the table that owns
	 * fieldName, with no joins and no selector or where-in filter.
	 */
	String BuildDistinctFieldQuery(String fieldName, String wrapper) {
			boolean bDataIndexEntry = false;
			selectorQuery[0] = "";
            if (bDataIndexEntry) {
                SelectDistinctField(fieldName, selectorQuery, wrapper);
                FromAll(selectorQuery);
            } else {
                SelectDistinctFieldFromTable(fieldName, selectorQuery, wrapper);
                FromCorrespondingTable(fieldName, selectorQuery);
            }
        return selectorQuery[0];
    }

	/**
	 * Sorted case-insensitively by the bare field name, without an alias.
	 */
	String BuildDistinctFieldQueryAsc(String fieldName, String wrapper) {
			boolean bDataIndexEntry = false;
            if (bDataIndexEntry) {
                SelectDistinctField(fieldName, selectorQuery, wrapper);
                FromAll(selectorQuery);
            } else {
                SelectDistinctFieldFromTable(fieldName, selectorQuery, wrapper);
                FromCorrespondingTable(fieldName, selectorQuery);
            }
        selectorQuery[0] += " ORDER BY ";
        selectorQuery[0] += fieldName;
        selectorQuery[0] += " COLLATE NOCASE ASC";
        return selectorQuery[0];
    }

	// A value of the form "low##-##high" becomes a range check, anything else an equality check
	void BuildEqOrRange(String key, String value, String[] query) {
		boolean bInRange = value.contains("##-##");
		String[] list = null;

		if (bInRange) {
			list = value.split("##-##");

			// Example: "10##-##20" becomes " >= \"10\" AND a.k < \"20\" ", a half-open range;
			// "10##-##" splits to one part because split drops trailing empty strings, so it falls
			// back to equality with the whole text.
			if (list.length != 2) {
				bInRange = false;
			}
		}

		if (bInRange) {
			query[0] += " >= \"";
			query[0] += list[0];
			query[0] += "\" AND ";
			query[0] += GetTableAliasFromFieldName(key);
			query[0] += ".";
			query[0] += key;
			query[0] += " < \"";
			query[0] += list[1];
		} else {
			query[0] += " = \"";
			query[0] += value;
		}

        query[0] += "\" ";
    }

    /**
     * When the selectors, the field list and fieldName all route to the primary table, the query
     * reads the field's own table without joins and always writes the selector conditions;
     * otherwise it joins all tables (or those in fieldList), and selectors and where-in are
     * written only when bIncludeWhere is true.
     */
    String SelectorQuery(String[] query, String fieldName, String wrapper, ArrayList<String> fieldList, EPTable_SelectType_e type, boolean bIncludeWhere) {
        boolean bDataIndexEntry = SelectorsOfPrimaryTableOnly() && FieldsOfPrimaryTableOnly(fieldList) && FieldOfPrimaryTableOnly(fieldName);

        if (bDataIndexEntry) {
            if (type == EPTable_SelectType_e.EPTable_SelectType_Distinct) {
                SelectDistinctFieldFromTable(fieldName, query, wrapper);
            } else if (type == EPTable_SelectType_e.EPTable_SelectType_Count) {
                SelectCount(query);
            } else if (type == EPTable_SelectType_e.EPTable_SelectType_Primary) {
                query[0] += "SELECT ";
					query[0] += GetTableAliasFromFieldName(fieldName);
					query[0] += ".";
					query[0] += tablePrimaryKey;
                query[0] += " ";
            }

            FromCorrespondingTable(fieldName, query);
            WhereSelectors(query, true);

			if (bIncludeWhere) {
            	if (SelectorsEmpty()) {
                	WhereIn(query, whereInList, true, fieldName);
            	} else {
                	WhereIn(query, whereInList, false, fieldName);
            	}
			}
        } else {
            if (type == EPTable_SelectType_e.EPTable_SelectType_Distinct) {
                SelectDistinctField(fieldName, query, wrapper);
            } else if (type == EPTable_SelectType_e.EPTable_SelectType_Count) {
                SelectCount(query);
            } else if (type == EPTable_SelectType_e.EPTable_SelectType_Primary) {
                query[0] += "SELECT ";
					query[0] += GetTableAliasFromFieldName(fieldName);
					query[0] += ".";
					query[0] += tablePrimaryKey;
                query[0] += " ";
            }

            if (fieldList == null) {
                FromAll(query);
            } else {
                FromSpecifiedTables(fieldList, query);
            }

			if (bIncludeWhere) {
            	WhereSelectors(query, true, fieldList);

				boolean bHasWhere = false;
				// Whether a WHERE already exists is judged from the query text written so far.
				if (query[0].contains("WHERE")) {
					bHasWhere = true;
				}

            	WhereIn(query, whereInList, (bHasWhere ? false : true), fieldName);
			}
        }

        return query[0];
    }

	String BuildSelectorQuery(String fieldName, ArrayList<String> fieldList, boolean bIncludeWhere) {
        return BuildSelectorQuery(fieldName, "", fieldList, null, bIncludeWhere);
	}

	/**
	 * GROUP BY UPPER(column) folds values differing only in ASCII case into one row, so "Room" and
	 * "ROOM" yield a single entry.
	 */
	String BuildSelectorQuery(String fieldName, String wrapper, ArrayList<String> fieldList, String orderByField, boolean bIncludeWhere) {
		selectorQuery[0] = "";

        SelectorQuery(selectorQuery, fieldName, wrapper, fieldList, EPTable_SelectType_e.EPTable_SelectType_Distinct, bIncludeWhere);

        selectorQuery[0] += " GROUP BY ";
        selectorQuery[0] += "UPPER(";

            selectorQuery[0] += GetTableAliasFromFieldName(fieldName);
            selectorQuery[0] += ".";
            selectorQuery[0] += fieldName + ")";

		if (orderByField != null && orderByField.length() > 0) {
			selectorQuery[0] += " ORDER BY ";
			selectorQuery[0] += GetTableAliasFromFieldName(orderByField);
			selectorQuery[0] += ".";
			selectorQuery[0] += orderByField;
		}

        return selectorQuery[0];
    }


	/**
	 * Lists every row with concatenated related values, filtered by the current selectors only;
	 * the where-in lists are not applied.
	 */
	String BuildListQuery() {
		listQuery[0] = "";

		SelectAllConcat(listQuery, "");
		FromAll(listQuery);

		WhereSelectors(listQuery, true);

		GroupBy(listQuery);
		return listQuery[0];
	}

	/**
	 * Every field is compared with every value and all pairs are OR'ed. Example: fields [f, g] and
	 * values [1, 2] give f = '1' OR f = '2' OR g = '1' OR g = '2'. LIMIT and OFFSET are each
	 * written only when positive.
	 */
	String BuildExactTableSearchQuery(ArrayList<String> fieldName, ArrayList<String> value, int maxRows, int offset) {
		searchQuery[0] = "";
		searchQuery[0] += "SELECT a.";
		searchQuery[0] += tablePrimaryKey;
		searchQuery[0] += " ";

		FromSelected(searchQuery);

		ArrayList<String> tmp = new ArrayList<>();
		tmp.add(tablePrimaryKey);

		for (int idx = 0; idx < fieldName.size(); idx++) {
			tmp.add(fieldName.get(idx));
		}

		JoinSpecifiedTables(tmp, searchQuery, false);

		searchQuery[0] += " WHERE ";
		for (int idx = 0; idx < fieldName.size(); idx++) {
			for (int val = 0; val < value.size(); val++) {
				searchQuery[0] += GetTableAliasFromFieldName(fieldName.get(idx));
				searchQuery[0] += ".";
				searchQuery[0] += fieldName.get(idx);
				searchQuery[0] += " = '";
				searchQuery[0] += value.get(val);
				searchQuery[0] += "' ";

				if (val < value.size()-1 || idx < fieldName.size()-1) {
					searchQuery[0] += " OR ";
				}
        	}
		}

		GroupBy(searchQuery);
        OrderBy(searchQuery);

		if (maxRows > 0) {
			Limit(searchQuery, maxRows);
		}

        if (offset > 0) {
            Offset(searchQuery, offset);
        }

        return searchQuery[0];
    }

	/**
	 * Order of clauses: key select, joins for selectors and search fields, search groups, excluded
	 * ids, selectors, include lists or whereInQuery, the subclass hook, GROUP BY, optional ORDER
	 * BY, then LIMIT and OFFSET.
	 */
	String BuildSearchFindExcludeQuery(List<String> find, List<String> required, List<String> exclude, List<String> excludeIds, List<String> includeIds, List<String> includeIds2, List<String> fieldList, int maxRows, int offset, boolean bUseOrOperator, boolean bUseSelectors, boolean bUseOrderBy) {
		searchQuery[0] = "";
		searchQuery[0] += "SELECT a.";
		searchQuery[0] += tablePrimaryKey;
		searchQuery[0] += " ";

		FromSelected(searchQuery);

		JoinSpecifiedTables(fieldList, searchQuery, false);

        Integer[] queryCount = new Integer[1];

        WhereSearchFindExclude(find, required, exclude, fieldList, bUseOrOperator, queryCount, searchQuery);

        // queryCount[0] == 0 means the search wrote no WHERE, so the NOT IN clause opens it; an
        // empty excludeIds list writes nothing.
        if (queryCount[0] > 0 || excludeIds.size() > 0) {
            WhereNotIn(searchQuery, excludeIds, queryCount[0] == 0, tablePrimaryKey);
        }

		if (bUseSelectors) {
			if (searchQuery[0].contains("WHERE")) {
				searchQuery[0] += " AND ";
			} else {
				searchQuery[0] += " WHERE ";
			}

			WhereSelectors(searchQuery, false);
		}

		if (includeIds != null) {
			// A non-null but empty include list writes IN (), which matches no rows, so the result
			// is empty rather than unfiltered.
			if (includeIds.size() == 0) {
                if (searchQuery[0].contains("WHERE")) {
                    searchQuery[0] += " AND a." + tablePrimaryKey + " IN () ";
                } else {
                    searchQuery[0] += " WHERE a." + tablePrimaryKey + " IN () ";
                }
                } else {
                    if (searchQuery[0].contains("WHERE")) {
                        // While whereInQuery is set, these WhereIn calls use it in place of
                        // includeIds and includeIds2.
                        WhereIn(searchQuery, includeIds, false);
                    } else {
                        WhereIn(searchQuery, includeIds, true);
                    }
                }
        }

        if (includeIds2 != null) {
            if (searchQuery[0].contains("WHERE")) {
                WhereIn(searchQuery, includeIds2, false);
            } else {
                WhereIn(searchQuery, includeIds2, true);
            }
        }

        // whereInQuery is added here only when neither include list was given, since otherwise the
        // calls above already used it.
        if (includeIds == null && includeIds2 == null) {
            if (whereInQuery.length() > 0) {
                if (searchQuery[0].contains("WHERE")) {
                    WhereIn(searchQuery, whereInQuery, false, null);
                } else {
                    WhereIn(searchQuery, whereInQuery, true, null);
                }
            }
        }

        ExcludeFromSearch(searchQuery);

		GroupBy(searchQuery);

        if (bUseOrderBy) {
            OrderBy(searchQuery);
        }

		// maxRows of -1 means no limit; any other value writes LIMIT and then OFFSET, even an
		// offset of 0.
		if (maxRows != -1) {
			Limit(searchQuery, maxRows);
            Offset(searchQuery,  offset);
		}

		return searchQuery[0];
	}

	/**
	 * The log line reads fieldName[0] and value[0], so both arrays need at least one element.
	 */
	String BuildSearchQuery(String[] fieldName, String[] value) {
        LogUtil.sql(TAG, "BuildSearchQuery(" + fieldName[0] + "," + value[0] + "...)\n");
        searchQuery[0] = "";


		SelectAllConcat(searchQuery, "");
		FromAll(searchQuery);
		WhereSearch(fieldName, value, searchQuery);

		GroupBy(searchQuery);

        return searchQuery[0];
    }

	/**
	 * Combines the time range, date equality and optional selectors, then the where-in lists with
	 * AND since WHERE is already written.
	 */
	String BuildDateTimeSearchQueryForIds(String dateField, String date, String startTimeField, String startTime, String endTimeField, String endTime, boolean useSelectors) {
        LogUtil.sql(TAG, "BuildDateTimeSearchQuery(" + date  + "," + startTimeField + "," + startTime + "," + endTimeField + "," + endTime +")");


        searchQuery[0] = "SELECT a.";
        searchQuery[0] += tablePrimaryKey;
        searchQuery[0] += " ";

        FromSelected(searchQuery);

		WhereTimeBetween(startTimeField, startTime, endTimeField, endTime, searchQuery);
		searchQuery[0] += " AND ";
		searchQuery[0] += GetTableAliasFromFieldName(dateField);
		searchQuery[0] += ".";
		searchQuery[0] += dateField;
		searchQuery[0] += "=";
		searchQuery[0] += "'";
		searchQuery[0] += date;
		searchQuery[0] += "' ";

        if (useSelectors && !SelectorsEmpty()) {
			searchQuery[0] += " AND ";
            WhereSelectors(searchQuery, false);
        }

        WhereIn(searchQuery, false);
        GroupBy(searchQuery);

        return searchQuery[0];
    }

	String BuildTimeSearchQueryForIds(String dateField, String date, String startTimeField, String startTime, String endTimeField, String endTime, boolean useSelectors) {
        LogUtil.sql(TAG, "BuildTimeSearchQuery(" + startTimeField + "," + startTime + "," + endTimeField + "," + endTime +")");

        searchQuery[0] = "SELECT a.";
        searchQuery[0] += tablePrimaryKey;
        searchQuery[0] += " ";

        FromSelected(searchQuery);

        WhereTimeBetween(startTimeField, startTime, endTimeField, endTime, searchQuery);

        if (useSelectors && !SelectorsEmpty()) {
            searchQuery[0] += " AND ";
            WhereSelectors(searchQuery, false);
        }

        searchQuery[0] += " AND ";
        searchQuery[0] += GetTableAliasFromFieldName(dateField);
        searchQuery[0] += ".";
        searchQuery[0] += dateField;
        searchQuery[0] += "=";
        searchQuery[0] += "'";
        searchQuery[0] += date;
        searchQuery[0] += "'";

        WhereIn(searchQuery, false);

        GroupBy(searchQuery);

        return searchQuery[0];
    }

    String BuildTimeSearchQueryForIds(String startTimeField, String startTime, String endTimeField, String endTime, boolean useSelectors) {
        LogUtil.sql(TAG, "BuildTimeSearchQuery(" + startTimeField + "," + startTime + "," + endTimeField + "," + endTime +")");

        searchQuery[0] = "SELECT a.";
        searchQuery[0] += tablePrimaryKey;
        searchQuery[0] += " ";

        FromSelected(searchQuery);

        WhereTimeBetween(startTimeField, startTime, endTimeField, endTime, searchQuery);

        if (useSelectors && !SelectorsEmpty()) {
            searchQuery[0] += " AND ";
            WhereSelectors(searchQuery, false);
        }

        WhereIn(searchQuery, false);

        GroupBy(searchQuery);

        return searchQuery[0];
    }

    String BuildInTimeSearchQueryForIds(String startTimeField, String endTimeField, String time, boolean useSelectors) {
        LogUtil.sql(TAG, "BuildTimeSearchQuery(" + startTimeField + "," + endTimeField + "," + time +")");

        searchQuery[0] = "SELECT a.";
        searchQuery[0] += tablePrimaryKey;
        searchQuery[0] += " ";

        FromSelected(searchQuery);

        WhereInTime(startTimeField, endTimeField, time, searchQuery);

        if (useSelectors && !SelectorsEmpty()) {
            searchQuery[0] += " AND ";
            WhereSelectors(searchQuery, false);
        }

        WhereIn(searchQuery, false);

        GroupBy(searchQuery);

        return searchQuery[0];
    }

    /**
     * WhereTimeBetween writes the WHERE, so every later condition, including the where-in lists,
     * is joined with AND.
     */
    String BuildTimeSearchQuery(String dateField, String date, String startTimeField, String startTime, String endTimeField, String endTime, boolean useSelectors) {
        LogUtil.sql(TAG, "BuildTimeSearchQuery(" + startTimeField + "," + startTime + "," + endTimeField + "," + endTime +")");

        SelectAllConcat(searchQuery, "");
        FromAll(searchQuery);
		WhereTimeBetween(startTimeField, startTime, endTimeField, endTime, searchQuery);
        searchQuery[0] += " AND ";
        searchQuery[0] += GetTableAliasFromFieldName(dateField);
        searchQuery[0] += ".";
        searchQuery[0] += dateField;
        searchQuery[0] += "=";
        searchQuery[0] += "'";
        searchQuery[0] += date;
        searchQuery[0] += "'";

        if (useSelectors && !SelectorsEmpty()) {
            searchQuery[0] += " AND ";
            WhereSelectors(searchQuery, false);

            if (SelectorsEmpty()) {
                WhereIn(searchQuery, true);
            } else {
                WhereIn(searchQuery, false);
            }
        } else {
            WhereIn(searchQuery, false);
        }

        GroupBy(searchQuery);

        return searchQuery[0];
    }


	String BuildTimeConcurrentQuery(String dateField, String date, String startTimeField, String startTime, String endTimeField, String endTime, boolean useSelectors) {
        LogUtil.sql(TAG, "BuildTimeConcurrentQuery(" + startTimeField + "," + startTime + "," + endTimeField + "," + endTime +")");

        SelectAllConcat(searchQuery, "");
        FromAll(searchQuery);
		WhereTimeConcurrent(startTimeField, startTime, endTimeField, endTime, searchQuery);
        searchQuery[0] += " AND ";
        searchQuery[0] += GetTableAliasFromFieldName(dateField);
        searchQuery[0] += ".";
        searchQuery[0] += dateField;
        searchQuery[0] += "=";
        searchQuery[0] += "'";
        searchQuery[0] += date;
        searchQuery[0] += "'";

        if (useSelectors && !SelectorsEmpty()) {
            searchQuery[0] += " AND ";
            WhereSelectors(searchQuery, false);

            if (SelectorsEmpty()) {
                WhereIn(searchQuery, true);
            } else {
                WhereIn(searchQuery, false);
            }
        } else {
            WhereIn(searchQuery, false);
        }

        GroupBy(searchQuery);

        LogUtil.sql(TAG, "BuildTimeConcurrentQuery( " + searchQuery[0] + " )");
        return searchQuery[0];
    }


    /**
     * Reads a status value; only "1" marks the index as present, and that result is cached for the
     * object's lifetime.
     */
    public boolean DataIndexExists() {
        if (bDataIndexExists) {
            return true;
        }

        String query = "SELECT status FROM dataindex_status";
        String val = epDatabase.GetValue(query);
        if (val.equals("1")) {
            bDataIndexExists = true;
        } else {
            return false;
        }

        return true;
    }


    /**
     * True only when the index status is present, every selector routes to the primary table and
     * there is at least one find term.
     */
    public boolean WillRunDataIndexSearch(ArrayList<String> find, ArrayList<String> required, ArrayList<String> exclude) {
        boolean bDataIndexEntry = DataIndexExists() && SelectorsOfPrimaryTableOnly() && find.size() > 0;
        return bDataIndexEntry;
    }


    public int GetTableSearch(List<String> find, List<String> required, List<String> exclude, List<String> excludeIds, List<String> includeIds, List<String> includeIds2, List<String> fieldList, int maxRows, int offset, boolean bUseOrOperator, boolean bUseSelectors, boolean bUseOrderBy) {
        tableSearchQuery = BuildSearchFindExcludeQuery(find, required, exclude, excludeIds, includeIds, includeIds2, fieldList, maxRows, offset, bUseOrOperator, bUseSelectors, bUseOrderBy);
        // Found ids are written into excludeIds, the same list whose contents formed the NOT IN
        // clause, and the return value is that list's size afterwards.
        epDatabase.GetList(tableSearchQuery, excludeIds, false);
        LogUtil.sql(TAG, "GetTableSearch (Found " + excludeIds.size() + "): " + tableSearchQuery);
        return excludeIds.size();
    }

    /**
     * The caller's value array is conditioned in place, so it holds the processed terms after the
     * call.
     */
    public int GetTableSearch(String[] field, String[] value, String orderByField, ArrayList<TableData> list) {
        for (int idx = 0; idx < value.length; idx++) {
            value[idx] = EPUtility.ConditionSearchTermForQuery(value[idx]);
        }
        String query = BuildSearchQuery(field, value);
        return epDatabase.GetItemList(query, orderByField, 0, list.size(), list);
    }

    public String GetTableSearchQuery() {
        return tableSearchQuery;
    }

    /**
     * Counts primary keys matching the current filters plus key = value, using BuildEqOrRange so
     * "low##-##high" values count a range; " WHERE " with spaces is looked for to choose between
     * AND and WHERE.
     */
    public int GetNumItemIdsFromSelector(String key, String value, ArrayList<String> fieldList) {
        String[] query = { "" };

        SelectCount(query);
            query[0] += " FROM (";

            SelectorQuery(query, key, "", fieldList, EPTable_SelectType_e.EPTable_SelectType_Primary, true);

            if (query[0].contains(" WHERE ")) {
                query[0] += " AND ";
            } else {
                query[0] += " WHERE ";
            }
                query[0] += GetTableAliasFromFieldName(key);
                query[0] += ".";
                query[0] += key;

                BuildEqOrRange(key, value, query);
            query[0] += ") AS cnt ";

        return epDatabase.GetNumItems(query[0]);
    }

    /**
     * The field condition is OR'ed on, and WhereIn is called with bUseOr, so the count covers rows
     * matching the selectors (ANDed among themselves), or the where-in ids, or fieldName = value.
     */
    public int getCountForField(String fieldName, String value) {
        String[] query = {""};

        SelectDistinctField(tablePrimaryKey, query, null);
        FromAll(query);

        if (WhereSelectors(query, true, null)) {
            WhereIn(query, whereInList, false, null, true);
        } else {
            WhereIn(query, whereInList, true, null, true);
        }

        if (query[0].contains(" WHERE ")) {
            query[0] += " OR ";
        } else {
            query[0] += " WHERE ";
        }
            query[0] += GetTableAliasFromFieldName(fieldName);
            query[0] += ".";
            query[0] += fieldName;

            BuildEqOrRange(fieldName, value, query);

        String countQuery = "SELECT COUNT(*) FROM (" + query[0] + ") AS cnt";
        return epDatabase.GetNumItems(countQuery);
    }

	/**
	 * An empty search value returns 0 before any query; otherwise each listed field is matched as
	 * a substring and the matches are OR'ed, then selectors and where-in lists are ANDed on.
	 */
	public int GetItemIdsFromSearch(String searchValue, ArrayList<String> fieldList, ArrayList<String> list) {
		if (searchValue.equals("")) {
			return 0;
		}

		searchValue = EPUtility.ConditionSearchTermForQuery(searchValue);

		String[] query = { "" };
		SelectId(tablePrimaryKey, query);

		FromSelected(query);

		query[0] += " WHERE (";

		for (int idx = 0; idx < fieldList.size(); idx++) {
			if (idx != 0) {
				query[0] += " OR ";
			}

			query[0] += GetTableAliasFromFieldName(fieldList.get(idx));
			query[0] += ".";
			query[0] += fieldList.get(idx);
			query[0] += " like '%";
			query[0] += searchValue;
			query[0] += "%'";
		}

		query[0] += ") ";

		if (!SelectorsEmpty()) {
			query[0] += " AND ";
			WhereSelectors(query, false);
		}

		WhereIn(query, false);
		OrderBy(query);

		LogUtil.sql(TAG, "" + query[0]);
		epDatabase.GetList(query[0], list);
		return list.size();
	}

	// Rows are loaded in pages of maxRowsToStore into tableDataList; lower/upper hold the loaded index range
	TableData GetCachedTableData(String query, String orderByField, ArrayList<TableData> dataList, int idx, int[] lower, int[] upper, int max) {
		// The index arithmetic assumes dataList holds only the current page, starting at absolute
		// row lower. Example with pages of 50: idx 0 loads rows 0 to 49 and sets upper 50; idx 120
		// sets lower 100 and reloads from offset 100; idx 30 afterwards sets lower 0 and reloads
		// the first page.
		TableData data = null;

		// On the first read lower is 0, so idx is used directly as the list position.
		if (upper[0] == lower[0] && upper[0] == 0) {
			int cnt = epDatabase.GetItemList(query, orderByField, upper[0], maxRowsToStore, dataList);
			upper[0] += cnt;

			data = dataList.get(idx);
		} else if (idx < upper[0] && idx >= lower[0]) {
			data = dataList.get(idx-lower[0]);
		} else if (idx >= upper[0]) {
			int n = idx / maxRowsToStore;
			lower[0] = maxRowsToStore * n;

			int cnt = epDatabase.GetItemList(query, orderByField, lower[0], maxRowsToStore, dataList);

			upper[0] = lower[0] + cnt;

			data = dataList.get(idx-lower[0]);
		} else if (idx < lower[0]) {
			int n = idx / maxRowsToStore;
			lower[0] = maxRowsToStore * n;

			int cnt;

			if (idx >= 0) {
				cnt = epDatabase.GetItemList(query, orderByField, lower[0], maxRowsToStore, dataList);
			} else {
				lower[0] = 0;
				cnt = epDatabase.GetItemList(query, orderByField, lower[0], maxRowsToStore, dataList);
			}

			upper[0] = lower[0] + cnt;

			data = dataList.get(idx-lower[0]);
		}

		return data;
	}

	/**
	 * Rebuilds the search query on each call and pages through searchTableDataList with the search
	 * range pair.
	 */
	TableData GetSearchTableData(int idx, String[] fieldName, String[] value, String orderByField) {
        String query = BuildSearchQuery(fieldName, value);
        LogUtil.sql(TAG, "GetSearchTableData(" + idx + ") Query: " + query);

		return GetCachedTableData(query, orderByField, searchTableDataList, idx, searchLower, searchUpper, searchMaxRowsToStore);
	}

    public int GetExactTableSearch(ArrayList<String> fieldName, ArrayList<String> value, ArrayList<String> list, int maxExactRows, int offset) {
        String query = BuildExactTableSearchQuery(fieldName, value, maxExactRows, offset);
		epDatabase.GetList(query, list, false);
		return list.size();
    }

    /**
     * A null id or no database returns false without a query.
     */
    public boolean GetTableDataMainOnly(String idVal, TableData tableData) {
        boolean bSuccess = false;

        if (idVal != null && epDatabase != null) {
            String query = BuildQueryForIdMainOnly(idVal);
            bSuccess = epDatabase.GetItem(query, tableData);
        }

        return bSuccess;
    }

	public boolean GetTableData(String idVal, TableData tableData) {
		return GetTableData(idVal, tableData, false);
	}

	/**
	 * With bOrderIndexData the concatenated related values are read again in each table's order
	 * field and replace the GROUP_CONCAT value, since SQLite does not define the order of
	 * GROUP_CONCAT elements.
	 */
	public boolean GetTableData(String idVal, TableData tableData, boolean bOrderIndexData) {
        boolean bSuccess = false;

        if (idVal != null && epDatabase != null) {
            String query = BuildQueryForId(idVal);

            bSuccess = epDatabase.GetItem(query,tableData);
            if (bSuccess) {
                if (bOrderIndexData) {
                    if (!OrderByOrderByFields(idVal, tableData)) {
                        return false;
                    }
                }
            }
        }

		return bSuccess;
    }

	/**
	 * For each table with an order field it runs, for example, "SELECT a.x FROM T1 a WHERE
	 * a.k0='id' GROUP BY a.x ORDER BY a.o", joins the values with commas and sets them on
	 * tableData; a failed read leaves the field as it was, a failed Set returns false.
	 */
	boolean OrderByOrderByFields(String idVal, TableData tableData) {
		for (int idx = 0; idx < tableOrderByFieldList.size(); idx++) {
			if (!tableOrderByFieldList.get(idx).equals("")) {
				String query = "";
				query += "SELECT ";
					query += "a." + tablePrimaryDataFieldList.get(idx);
				query += " FROM ";
					query += tableNameList.get(idx);
					query += " a";
				query += " WHERE ";
					query += "a." + tablePrimaryDataFieldList.get(0);
					query += "='";
						query += idVal;
					query += "' GROUP BY ";
					query += "a." + tablePrimaryDataFieldList.get(idx);
				query += " ORDER BY ";
					query += "a." + tableOrderByFieldList.get(idx);

				ArrayList<String> list = new ArrayList<>();

				if (epDatabase.GetList(query, list)) {
					String val = "";

					for (String v : list) {
						if (val != "") {
							val += ",";
						}

						val += v;
					}

					if (!tableData.Set(tablePrimaryDataFieldList.get(idx), val)) {
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * The base version returns the value unchanged; subclasses can map a field value to a display
	 * name.
	 */
	public String GetFullNameFromFieldItem(String fieldName, String value) {
		return value;
    }

	/**
	 * Resets only the page range, so the next GetCachedTableData call reloads from row 0;
	 * tableDataList's contents are left as they are.
	 */
	public boolean clearTableData() {
        lower[0] = 0;
        upper[0] = 0;
		return true;
	}

	boolean ClearTableSearchData() {
		searchLower[0] = 0;
		searchUpper[0] = 0;
		return true;
	}

	/**
	 * With bIncludeWhere false the where-in lists are not applied, and on the joined path the
	 * selectors are not applied either.
	 */
	public ArrayList<String> GetValueList(String field) {
        return getValueListFromCurrentSelectors(field, null, false);
    }

	public ArrayList<String> getValueListFromCurrentSelectors(String field) {
        return getValueListFromCurrentSelectors(field, null, true);
    }

	public ArrayList<String> getValueListFromCurrentSelectors(String field, ArrayList<String> fieldList) {
        return getValueListFromCurrentSelectors(field, fieldList, true);
    }

	/**
	 * The cache key is updated before the read, so a failed read is not retried for the same query
	 * and the older valueList contents are returned.
	 */
	public ArrayList<String> getValueListFromCurrentSelectors(String field, ArrayList<String> fieldList, boolean bIncludeWhere) {
        String query = BuildSelectorQuery(field, fieldList, bIncludeWhere);

        if (!valueListQuery.equals(query)) {
            valueListQuery = query;
            if (epDatabase.GetList(query, valueList)) {
                return valueList;
            }
        }

        return valueList;
    }

    /**
     * Same caching as the overload above, with a wrapper around the grouped column and an optional
     * ORDER BY.
     */
    public ArrayList<String> getValueListFromCurrentSelectors(String field, String wrapper, ArrayList<String> fieldList, String orderByField) {
        String query = BuildSelectorQuery(field, wrapper, fieldList, orderByField, true);

        if (!valueListQuery.equals(query)) {
            epDatabase.GetList(query, valueList);
            valueListQuery = query;
        }

        return valueList;
    }

	/**
	 * The cache key is stored only after a successful read, so a failed read is retried; this and
	 * the Asc variant share distinctValueList and its key, so alternating between them reads the
	 * database each time.
	 */
	ArrayList<String> GetDistinctValueList(String fieldName, String wrapper) {
		String query = BuildDistinctFieldQuery(fieldName, wrapper);

		if (!(distinctValueListQuery[0].equals(query))) {
			if (epDatabase.GetList(query, distinctValueList)) {
				distinctValueListQuery[0] = query;
			}
		}

		return distinctValueList;
    }

	ArrayList<String> GetDistinctValueListAsc(String fieldName, String wrapper) {
		String query = BuildDistinctFieldQueryAsc(fieldName, wrapper);

		if (!(distinctValueListQuery[0].equals(query))) {
			if (epDatabase.GetList(query, distinctValueList)) {
				distinctValueListQuery[0] = query;
			}
		}

		return distinctValueList;
	}

	/**
	 * Columns are unqualified and the table is the one that owns field; id is compared as a quoted
	 * string with tablePrimaryKey.
	 */
	public boolean GetValueListForId(String field, String id, ArrayList<String> list) {
		String query = "";
		query += "SELECT ";
		query += field;
			query += " FROM ";
        	query += GetTableNameFromFieldName(field);
			query += " WHERE ";
				query += tablePrimaryKey;
				query += " = '";
					query += id;
				query += "' ";

		return epDatabase.GetList(query, list);
	}

	/**
	 * Returns the shared cached list object, which later distinct-value calls refill.
	 */
	public ArrayList<String> GetDistinctValueList(String fieldName) {
		ArrayList<String> distinctValueList = GetDistinctValueList(fieldName, "");
		return distinctValueList;
    }

	public ArrayList<String> GetDistinctValueListAsc(String fieldName) {
		ArrayList<String> distinctValueList = GetDistinctValueListAsc(fieldName, "");
		return distinctValueList;
	}

	public ArrayList<String> GetTableSearchFields() {
	    return tableSearchFields;
	}

    public ArrayList<String> GetTableQuickSearchFields() {
        return tableQuickSearchFields;
    }

    public ArrayList<String> GetTablePrioritySearchFields() {
        return tablePrioritySearchFields;
    }

	public String GetTitleFromData(TableData prof) {
		return "";
	}

	/**
	 * Hook run in BuildSearchFindExcludeQuery after all WHERE parts and before GROUP BY; the base
	 * version adds nothing.
	 */
	protected void ExcludeFromSearch(String[] query) {}

    /**
     * Reads the first column of each row into a new list whenever the query text changes, so a
     * list returned earlier is never changed; a null cursor gives an empty list and the query is
     * still cached, so it is not retried. The elapsed time is logged in milliseconds.
     */
    public List<String> getIdList(String queryString) {
        if (!lastIdQuery.equals(queryString)) {
            long mStartTime = System.nanoTime();

            idList = new ArrayList<String>();
            Cursor cur = epDatabase.GetCursor(queryString);

            if (cur != null) {
                    while (cur.moveToNext()) {
                    String id = cur.getString(0);
                    idList.add(id);
                }

                cur.close();
            }

            long mStopTime = System.nanoTime();
            long diff = (mStopTime - mStartTime) / 1000000;

            LogUtil.sql(TAG, "getIdList(" + diff + "ms): " + queryString);

            lastIdQuery = queryString;
        }

        return idList;
    }
}
