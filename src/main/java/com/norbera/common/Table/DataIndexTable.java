/*
 * Searches and autocompletes records of several tables through a word index table, "dataindex",
 * where each row ties a word to a record id (tid), an optional associated record id (tid2), a
 * table code (eptable), a field index and a frequency. Keyword searches drop stopwords, then run
 * one query per keyword that unions primary-table matches on tid with associated-table matches on
 * tid2, passing each keyword's ids into the next query so the results intersect. Autocomplete runs
 * a prefix query ranked by summed frequency, can limit it to ids found for earlier keywords, and
 * falls back to single-edit variants of the word. Every index query goes to the autocomplete
 * database when one is set, otherwise to the inherited database.
 */
package com.norbera.common.Table;

import com.norbera.common.Data.DefinesData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class DataIndexTable extends EPTable
{
	/**
	 * Optional autocomplete database; while it is non-null, GetDataindexDb returns it instead of
	 * epDatabase for every index query.
	 */
	protected NorbeRaDatabase acDatabase;

	/**
	 * Table name to a JSON array of field names for that table as the primary table; null until
	 * SetupTableFieldsMaps runs, which GetAssociativeJSON triggers on its first call.
	 */
	protected HashMap<String, String> tableFieldsMap;

	/**
	 * Table name to a JSON array of field names for that table when it appears as an associated
	 * table; speakers and members list one field fewer here than in tableFieldsMap.
	 */
	protected HashMap<String, String> assocTableFieldsMap;

	/**
	 * Caches DataIndexExists results by table name; entries are never removed, so a table checked
	 * before its index was filled keeps reporting false.
	 */
	protected HashMap<String, Boolean> dataIndexExists;

	/**
	 * Codes stored in the eptable column; GetTableEnum maps table names to these values.
	 */
	protected final int AgendaTableEnum;
	protected final int SpeakersTableEnum;
	protected final int ExhibitorsTableEnum;
	protected final int MediaTableEnum;
	protected final int MembersTableEnum;

	DataIndexTable(NorbeRaDatabase database, String tableName)
	{
		super(database, tableName);

		acDatabase = null;

		this.tableFieldsMap = null;
		this.assocTableFieldsMap = null;
		this.dataIndexExists = new HashMap<String, Boolean>();

		AgendaTableEnum = 0;
		SpeakersTableEnum = 1;
		ExhibitorsTableEnum = 2;
		MediaTableEnum = 3;
		MembersTableEnum = 4;

		tablePrimaryKey = "";
	}

	public TableData createDataObject()
	{
		return new DefinesData();
	}

	public void SetAutoCompleteDatabase(NorbeRaDatabase acDB)
	{
		if (acDB != null)
		{
			this.acDatabase = acDB;

			acDatabase.Execute("PRAGMA case_sensitive_like=ON;");
		}
	}

	/**
	 * The first entry takes its fields from tableFieldsMap and the others from
	 * assocTableFieldsMap; for "agenda" the result holds agenda's four fields, then speakers with
	 * four, exhibitors with one and media with two.
	 */
	public String GetAssociativeJSON(String tableStr)
	{
		if (this.tableFieldsMap == null)
			this.SetupTableFieldsMaps();

		ArrayList<String> tables = new ArrayList<String>();

		GetAssociativeTables(tableStr, tables);

		String sJSON = "{";

		for (int idx = 0; idx < tables.size(); ++idx)
		{
			String tableFields;

			if (idx > 0)
			{
				tableFields = this.assocTableFieldsMap.get(tables.get(idx));
				sJSON += ", ";
			}
			else
				tableFields = this.tableFieldsMap.get(tables.get(idx));

			sJSON += "\"";
			sJSON += tables.get(idx);
			sJSON += "\"";
			sJSON += ":";
			sJSON += tableFields;
		}

		return sJSON + "}";
	}

	/**
	 * Probes for a single row carrying the table's code and caches the outcome.
	 */
	public boolean DataIndexExists(String tableStr)
	{
		boolean fExists;

		if (this.dataIndexExists.containsKey(tableStr))
			fExists = this.dataIndexExists.get(tableStr);
		else
		{
			String cmd = "SELECT * FROM dataindex WHERE eptable=" + GetTableEnum(tableStr) + " LIMIT 1 OFFSET 0";

			ArrayList<String> temp = new ArrayList<String>();

			GetDataindexDb().GetList(cmd, temp);

			if (temp.size() > 0)
				fExists = true;
			else
				fExists = false;

			this.dataIndexExists.put(tableStr, fExists);
		}

		return fExists;
	}

	/**
	 * Appends an exclusion condition to sql[0], the one-element array serving as an output string.
	 * For agenda it yields "tid NOT IN (SELECT DISTINCT tid ... eptable=0 AND word IN (...) GROUP
	 * BY tid) AND tid NOT IN (SELECT DISTINCT tid2 as tid ... WHERE word IN (...) AND (eptable=1
	 * OR eptable=2 OR eptable=3) GROUP by tid2)".
	 */
	protected void CreateExcludeQuery(ArrayList<String> exclude, ArrayList<String> tables, String[] sql)
	{
		// exclude words from matches
		String sWhereIn = EPUtility.CreateSeparatedString(exclude, ",", true);

		for (int idx = 0; idx < tables.size(); ++idx)
		{
			int tableEnum = GetTableEnum(tables.get(idx));

			if (idx == 0)
			{
				sql[0] += "tid NOT IN (SELECT DISTINCT tid FROM dataindex WHERE eptable=" + tableEnum;
				sql[0] += " AND word IN (";
				sql[0] += sWhereIn;
				sql[0] += ") GROUP BY tid)";
			}
			else
			{
				if (idx == 1)
				{
					sql[0] += " AND tid NOT IN (SELECT DISTINCT tid2 as tid FROM dataindex"
							+ " WHERE word IN (";
					sql[0] += sWhereIn;
					sql[0] += ") AND (eptable=" + tableEnum;
				}
				else
				{
					sql[0] += " OR eptable=" + tableEnum;
				}
			}
		}

		// The second subquery and its eptable group are opened only when an associated table
		// exists, so this close is needed only then to balance the parentheses.
		if (tables.size() > 1)
			sql[0] += ") GROUP by tid2)";
	}

	/**
	 * Writes into sql[0] a query selecting distinct tids that match one keyword: primary rows by
	 * tid, associated rows by tid2. A non-empty idList limits both branches to those ids, which is
	 * how ExactSearch intersects keywords.
	 */
	protected void CreateAssociativeQuery(String keyword, ArrayList<String> exclude, String tableStr,
			ArrayList<String> idList, String[] sql)
	{
		ArrayList<String> tables = new ArrayList<String>();

		GetAssociativeTables(tableStr, tables);

		String sWhereIn = EPUtility.CreateSeparatedString(idList, ",", true);

		sql[0] = "SELECT DISTINCT tid FROM (";

		for (int idx = 0; idx < tables.size(); ++idx)
		{
			if (idx > 0)
				sql[0] += " UNION ";

			String tableClause = "";

			// With an empty tableStr the table list is just [""], so only the primary branch is
			// built and rows of any table can match.
			if (tableStr != null && !tableStr.equals(""))
			{
				int tableEnum = GetTableEnum(tables.get(idx));

				tableClause += " eptable='";
				tableClause += tableEnum;
				tableClause += "' AND ";
			}

			if (idx == 0)
			{
				sql[0] += "SELECT DISTINCT tid FROM dataindex WHERE " + tableClause;

				sql[0] += " word='";
				String sKeyword = keyword.replace("'", "''");
				sql[0] += sKeyword;
				sql[0] += "'";

				if (idList.size() > 0)
				{
					sql[0] += " AND tid IN (";
					sql[0] += sWhereIn;
					sql[0] += ")";
				}

				sql[0] += " GROUP BY tid";
			}
			else
			{
				sql[0] += "SELECT DISTINCT tid2 as tid FROM dataindex WHERE " + tableClause;

				// not empty secondary table id
				sql[0] += " tid2 <> '' AND word='";
				String sKeyword = keyword.replace("'", "''");
				sql[0] += sKeyword;
				sql[0] += "'";

				// Limits associated matches to field indices below the count; speakers gives
				// "field=0 OR field=1 OR field=2 OR field=3", while a count of 0 adds no field
				// filter.
				int fieldCount = GetAssocTableFieldCount(tables.get(idx));

				if (fieldCount > 0)
				{
					sql[0] += " AND (";

					for (int idx2 = 0; idx2 < fieldCount; ++idx2)
					{
						if (idx2 > 0)
							sql[0] += " OR ";

						sql[0] += "field=";
						sql[0] += idx2;
					}

					sql[0] += ")";
				}

				if (idList.size() > 0)
				{
					sql[0] += " AND tid2 IN (";
					sql[0] += sWhereIn;
					sql[0] += ")";
				}

				sql[0] += " GROUP BY tid2";
			}
		}

		sql[0] += ") as tid";

		// The exclusion condition is attached to the outer select, after the union's alias.
		if (exclude.size() > 0)
		{
			sql[0] += " WHERE ";

			CreateExcludeQuery(exclude, tables, sql);
		}
	}

	//
	// idList comes in as an empty list and will be filled
	// with the ids that the search results in
	//
	public int ExactSearch(String tableStr, ArrayList<String> keywords, ArrayList<String> exclude,
			ArrayList<String> idList)
	{
		// check keywords against stopwords
		// and remove those from the list.
		ArrayList<String> keywords2 = new ArrayList<String>();
		// Works on a copy so the caller's list is not changed; stopwords are blanked rather than
		// removed, and the blank entries are skipped below.
		keywords2.addAll(keywords);

		if (keywords.size() > 0)
		{
			ArrayList<String> stopWords = new ArrayList<String>();
			String keywordsWhereIn = EPUtility.CreateSeparatedString(keywords, ",", true);
			String sql = "SELECT word FROM dataindex_stopwords WHERE word IN (";
			sql += keywordsWhereIn;
			sql += ") GROUP BY word";

			GetDataindexDb().GetList(sql, stopWords, false);

			for (int idx = 0; idx < stopWords.size(); ++idx)
				for (int idx2 = 0; idx2 < keywords2.size(); ++idx2)
					if (keywords2.get(idx2).equals(stopWords.get(idx)))
						keywords2.set(idx2, "");
		}

		// idList has to be defined outside this loop
		// so results can be carried across keywords
		// (intersection)
		boolean bSearched = false;

		for (int idx = 0; idx < keywords2.size(); ++idx)
		{
			if (keywords2.get(idx).length() == 0)
				continue;

			String[] sql = new String[1];
			CreateAssociativeQuery(keywords2.get(idx), exclude, tableStr, idList, sql);

			// Each query is built from the previous keyword's ids. Once a keyword returns nothing,
			// later keywords are not run, so the result stays empty, as an AND search requires.
			if (!bSearched || idList.size() > 0)
			{
				bSearched = true;
				idList.clear();

				GetDataindexDb().GetList(sql[0], idList, false);
			}
		}

		return idList.size();
	}

	//
	// query receives the last query that was run;
	// returns the number of ids found
	//
	public int ExactSearch2(String tableStr, ArrayList<String> keywords, ArrayList<String> exclude, String[] query)
	{
		// Holds the ids of the last keyword queried and feeds them into the next query's IN
		// filter. If every keyword is a stopword, nothing runs, 0 is returned and query[0] is left
		// as it was.
		ArrayList<String> tempIdList = new ArrayList<String>();

		// check keywords against stopwords
		// and remove those from the list.
		ArrayList<String> keywords2 = new ArrayList<String>();
		keywords2.addAll(keywords);

		if (keywords.size() > 0)
		{
			ArrayList<String> stopWords = new ArrayList<String>();
			String keywordsWhereIn = EPUtility.CreateSeparatedString(keywords, ",", true);
			String sql = "SELECT word FROM dataindex_stopwords WHERE word IN (";
			sql += keywordsWhereIn;
			sql += ") GROUP BY word";

			GetDataindexDb().GetList(sql, stopWords, false);

			for (int idx = 0; idx < stopWords.size(); ++idx)
				for (int idx2 = 0; idx2 < keywords2.size(); ++idx2)
					if (keywords2.get(idx2).equals(stopWords.get(idx)))
						keywords2.set(idx2, "");
		}

		// idList has to be defined outside this loop
		// so results can be carried across keywords
		// (intersection)

		for (int idx = 0; idx < keywords2.size(); ++idx)
		{
			if (keywords2.get(idx).length() == 0)
				continue;

			String[] sql = new String[1];
			CreateAssociativeQuery(keywords2.get(idx), exclude, tableStr, tempIdList, sql);

			// Clearing is safe here because the ids have already been written into the SQL string.
			tempIdList.clear();
			query[0] = sql[0];

			GetDataindexDb().GetList(sql[0], tempIdList, false);
			// Stops at the first keyword without matches, since no later keyword can widen the
			// intersection.
			if (tempIdList.isEmpty())
				break;
		}

		return tempIdList.size();
	}

	/**
	 * Appends candidate spellings with apostrophes doubled for SQL literals: deletions (n), n-1
	 * entries from the second loop, a-z substitutions (26n) and a-z insertions (26(n+1)). For
	 * "cat" that is 3+2+78+104 = 187 entries, duplicates included, since substituting a letter
	 * with itself gives "cat" again.
	 */
	protected void DisturbWord(String word, ArrayList<String> result)
	{
		String temp2;
		int i;

		for (i = 0; i < word.length(); i++)
		{
			temp2 = word.substring(0, i) + word.substring(i + 1);
			temp2 = temp2.replace("'", "''");
			result.add(temp2);
		}

		for (i = 0; i < word.length() - 1; i++)
		{
			temp2 = word.substring(0, i) + word.charAt(i + 1) + word.substring(i + 2);
			temp2 = temp2.replace("'", "''");
			result.add(temp2);
		}

		for (char j = 'a'; j <= 'z'; j++)
		{
			for (i = 0; i < word.length(); i++)
			{
				temp2 = word.substring(0, i) + j + word.substring(i + 1);
				temp2 = temp2.replace("'", "''");
				result.add(temp2);
			}

			for (i = 0; i < word.length() + 1; i++)
			{
				temp2 = word.substring(0, i) + j + word.substring(i);
				temp2 = temp2.replace("'", "''");
				result.add(temp2);
			}
		}
	}

	/**
	 * A single word becomes a prefix LIKE match; several words, such as DisturbWord's edits,
	 * become an exact IN list. Results are the five words with the highest summed freq.
	 */
	protected String BuildAutocompleteQuery(String tableStr, ArrayList<String> keywordList, ArrayList<String> keywords,
			ArrayList<String> idList)
	{
		int maxWords = 5;

		int tableEnum = GetTableEnum(tableStr);

		boolean bTableSpecified = false;

		if (tableStr != null && tableStr.isEmpty() == false)
			bTableSpecified = true;

		String[] cmd = new String[] { "SELECT DISTINCT word, SUM(freq) FROM dataindex" };

		// GetAssociativeFieldQueryStr already opens the WHERE clause, so only AND is appended
		// after it.
		if (tableStr.length() > 0)
		{
			cmd[0] += GetAssociativeFieldQueryStr(tableStr);
			cmd[0] += " AND ";
		}
		else
		{
			cmd[0] += " WHERE ";
		}

		if (keywordList.size() == 1)
		{
			cmd[0] += "word LIKE '";
			String sKeyword = keywordList.get(0).replace("'", "''");
			cmd[0] += sKeyword;
			cmd[0] += "%'";
		}
		else
		{
			String sWhereIn = EPUtility.CreateSeparatedString(keywordList, ",", true);

			cmd[0] += "word IN (";
			cmd[0] += sWhereIn;
			cmd[0] += ")";
		}

		// With agenda and ids this adds " AND ((tid IN (ids)  AND eptable=0) OR (tid2 IN (ids) AND
		// eptable<>0))": primary rows match by their own id, associated rows by the agenda id they
		// point to. With no table it is only "tid IN (ids)".
		if (idList.size() > 0)
		{
			String sWhereIn = EPUtility.CreateSeparatedString(idList, ",", true);

			cmd[0] += " AND ((tid IN (";
			cmd[0] += sWhereIn;
			cmd[0] += ") ";

			if (bTableSpecified)
			{
				cmd[0] += " AND eptable=" + tableEnum;
				cmd[0] += ") OR (tid2 IN (";
				cmd[0] += sWhereIn;
				cmd[0] += ")";
				cmd[0] += " AND eptable<>" + tableEnum;
			}

			cmd[0] += "))";
		}

		cmd[0] += " GROUP BY word ORDER BY SUM(freq) DESC LIMIT " + maxWords;
		cmd[0] += " OFFSET " + 0;

		return cmd[0];
	}

	/**
	 * Every keyword except the last is run through ExactSearch to collect ids that limit the
	 * suggestions for keyword. Returns the number of suggestions; on no result or a failed GetList
	 * it returns 0 and sets err[0].
	 */
	public int AutoComplete(String tableStr, String keyword, ArrayList<String> keywords, ArrayList<String> pIdList,
			ArrayList<String> wordList, String[] err)
	{
		ArrayList<String> idList = new ArrayList<String>();

		// get idList from previous words if available
		if (keywords.size() > 1)
		{
			ArrayList<String> noExclusion = new ArrayList<String>();
			ArrayList<String> keywords2 = new ArrayList<String>();

			for (int idx = 0; idx < keywords.size() - 1; ++idx)
				keywords2.add(keywords.get(idx));

			this.ExactSearch(tableStr, keywords2, noExclusion, idList);
		}

		ArrayList<String> keywordList = new ArrayList<String>();
		keywordList.add(keyword);
		String[] cmd = new String[] { BuildAutocompleteQuery(tableStr, keywordList, keywords, idList) };

		if (GetDataindexDb().GetList(cmd[0], wordList, true))
		{
			if (wordList.size() > 0)
				return wordList.size();

			// must be misspelled
			ArrayList<String> edits = new ArrayList<String>();

			// When the prefix query finds nothing, the word is treated as misspelled and its
			// single-edit variants are looked up as exact words.
			DisturbWord(keyword, edits);

			String[] cmd2 = new String[] { BuildAutocompleteQuery(tableStr, edits, keywords, idList) };

			if (GetDataindexDb().GetList(cmd2[0], wordList, true))
			{
				if (wordList.size() > 0)
					return wordList.size();

				err[0] = "GetList misspelled failed";
			}
			else
				err[0] = "GetList misspelled error";
		}
		else
			err[0] = "GetList autocomplete failed";

		return 0;
	}

	/**
	 * Unknown names give -1, which is written into the SQL unchanged.
	 */
	protected int GetTableEnum(String tableName)
	{
		if (tableName.equals("agenda"))
			return AgendaTableEnum;
		else if (tableName.equals("speakers"))
			return SpeakersTableEnum;
		else if (tableName.equals("exhibitors"))
			return ExhibitorsTableEnum;
		else if (tableName.equals("media"))
			return MediaTableEnum;
		else if (tableName.equals("members"))
			return MembersTableEnum;
		else
			return -1;
	}

	/**
	 * Number of indexed fields for a table as the primary table; null or unknown names give 0,
	 * which drops the field filter.
	 */
	protected int GetTableFieldCount(String tableName)
	{
		int count = 0;

		if (tableName != null)
		{
			if (tableName.equals("agenda"))
				count = 4;
			else if (tableName.equals("speakers"))
				count = 5;
			else if (tableName.equals("exhibitors"))
				count = 4;
			else if (tableName.equals("media"))
				count = 2;
			else if (tableName.equals("members"))
				count = 5;
		}

		return count;
	}

	/**
	 * Number of fields searched when the table is associated with agenda; agenda, members and null
	 * give 0.
	 */
	protected int GetAssocTableFieldCount(String tableName)
	{
		int count = 0;

		if (tableName == null || tableName.equals("agenda"))
			count = 0;
		else if (tableName.equals("speakers"))
			count = 4;
		else if (tableName.equals("exhibitors"))
			count = 1;
		else if (tableName.equals("media"))
			count = 1;

		return count;
	}

	/**
	 * The primary table always comes first, and callers treat index 0 as primary; only agenda has
	 * associated tables, added in the order speakers, exhibitors, media.
	 */
	protected void GetAssociativeTables(String tableStr, ArrayList<String> tables)
	{
		tables.add(tableStr); // primary

		if (tableStr.equals("agenda"))
		{
			// associative tables
			tables.add("speakers");
			tables.add("exhibitors");
			tables.add("media");
		}
	}

	/**
	 * For "speakers" this returns " WHERE ((eptable=1 AND (field=0 OR field=1 OR field=2 OR
	 * field=3 OR field=4)))"; agenda adds an " OR (epTable=n AND tid2 <> '' ...)" group per
	 * associated table before the final close.
	 */
	protected String GetAssociativeFieldQueryStr(String tableStr)
	{
		String queryStr = "";

		ArrayList<String> tables = new ArrayList<String>();

		GetAssociativeTables(tableStr, tables);

		for (int idx = 0; idx < tables.size(); ++idx)
		{
			int fieldCount;

			if (idx == 0)
			{
				fieldCount = GetTableFieldCount(tables.get(idx));
				queryStr += " WHERE ((eptable=" + GetTableEnum(tables.get(idx)); // primary field always
			}
			else
			{
				fieldCount = GetAssocTableFieldCount(tables.get(idx));
				queryStr += " OR (epTable=" + GetTableEnum(tables.get(idx));
				queryStr += " AND tid2 <> ''"; // not empty secondary table id
			}

			if (fieldCount > 0)
			{
				queryStr += " AND (";

				for (int idx2 = 0; idx2 < fieldCount; ++idx2)
				{
					if (idx2 > 0)
						queryStr += " OR ";

					queryStr += "field=" + idx2;
				}

				queryStr += ")";
			}

			queryStr += ")";
		}

		queryStr += ")";

		return queryStr;
	}

	/**
	 * Fills both maps; agenda is entered in both with the same four fields.
	 */
	protected void SetupTableFieldsMaps()
	{
		if (tableFieldsMap == null)
			tableFieldsMap = new HashMap<String, String>();
		if (assocTableFieldsMap == null)
			assocTableFieldsMap = new HashMap<String, String>();

		// agenda
		String tableFields = "[\"title\",\"description\",\"sessnum\",\"location\"]";
		tableFieldsMap.put("agenda", tableFields);
		assocTableFieldsMap.put("agenda", tableFields);

		// speakers/members
		tableFields = "[\"lastname\",\"firstname\",\"title\",\"org\",\"description\"]";
		tableFieldsMap.put("speakers", tableFields);
		tableFieldsMap.put("members", tableFields);

		// speakers/members assoc
		tableFields = "[\"lastname\",\"firstname\",\"title\",\"org\"]";
		assocTableFieldsMap.put("speakers", tableFields);
		assocTableFieldsMap.put("members", tableFields);

		// exhibitors
		tableFields = "[\"title\",\"type\",\"description\",\"location\"]";
		tableFieldsMap.put("exhibitors", tableFields);

		// exhibitors assoc
		tableFields = "[\"title\"]";
		assocTableFieldsMap.put("exhibitors", tableFields);

		// media
		tableFields = "[\"name\",\"description\"]";
		tableFieldsMap.put("media", tableFields);

		// media assoc
		assocTableFieldsMap.put("media", tableFields);
	}

	private NorbeRaDatabase GetDataindexDb()
	{
		return acDatabase != null ? acDatabase : epDatabase;
	}
}
