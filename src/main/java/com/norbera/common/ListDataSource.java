package com.norbera.common;

import android.util.Log;

import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Table.ExhibitorTable;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

// A ListDataSource holds a table's data.  It holds a list of the row data, and may also 
// present the information as a list with headings that show all items in each category.  
// The data can come from a table query or a search operation.
public class ListDataSource extends DataSource
{
	
	// bUseHeaders = true if the table list uses headers for categories
	protected boolean bUseHeaders = false;
	
	// ** Header Data **
		// Header name
	protected String headerFieldName;
	/**
	 * This is always the exhibitors table, whatever name the constructor receives.
	 */
	private final String tableName = "exhibitors";
	private final String catType = "categoryType";
		// Data about the sections (categories)
	protected ArrayList<TableData> sectionData;	// size is the number of sections (# of categories)
	private AlphaCompare2 alphaCompare2 = new AlphaCompare2();
	private NumCompare numCompare = new NumCompare();
		// List of the row IDs.  The size of the array is the number of sections.
		// Within each section is an array of row IDs
	protected ArrayList<ArrayList<String>> rowDataIDs;
	
	// ** Non-Header Data **
		// Data about the rows (exhibitors)
	protected ArrayList<String> rowDataIDsList = null;
	protected ArrayList<TableData> rowDataList = null;
	private ArrayList<ExhibitorListItem> rowDataByLocList = null;

	// ** Filled in as needed **
	protected ArrayList<ArrayList<TableData>> rowData;

	// Constructor
	public ListDataSource(String tableNameStr, String headerFieldNameStr, boolean bUseSelectorSetFlag)
	{
		super(tableNameStr, bUseSelectorSetFlag);

		headerFieldName = headerFieldNameStr;
		// An empty header field selects the flat list. Only that mode's lists are created, and the
		// others stay null.
		bUseHeaders = headerFieldName.length() > 0 ? true : false;
		
		if(bUseHeaders)
		{
			// Need an array of the row IDs and data (for headers)
			sectionData = new ArrayList<TableData>();
			rowDataIDs = new ArrayList<ArrayList<String>> ();
			rowData = new ArrayList<ArrayList<TableData>> ();
		}
		else
		{
			rowDataIDsList = new ArrayList<String> ();
			rowDataList = new ArrayList<TableData>();
			rowDataByLocList = new ArrayList<ExhibitorListItem>();
		}
	}
	
	//Convenience method to get exhibitor title from exhibitor id
	private String GetExhibitorTitle(String idStr)
	{
		ExhibitorTable exhibitorsTable = (ExhibitorTable)App.data().getTable(tableName);
		ExhibitorData ed = new ExhibitorData();
		return ((exhibitorsTable.GetTableDataMainOnly(idStr, ed)) ? ed.GetTitle() : "");
	}
	
	public void Update()
	{
		// Order matters here: the IDs are rebuilt before InitTableData sizes the placeholder lists
		// from them.
		ClearData();
		if (mSearching)
			UpdateFromSearch();
		else
			UpdateFromQuery();
		InitTableData();
	}
	
	public void ClearData()
	{
		// ** Header Data **
		if(bUseHeaders)
		{
			sectionData.clear();
			for(int i = 0; i < rowDataIDs.size(); i++)
				rowDataIDs.get(i).clear();
			rowDataIDs.clear();
		}
		else
		{
			rowDataIDsList.clear();
			rowDataByLocList.clear();
		}
		
		// ** Row Data
		ClearTableData();
	}

	//Number of sections = number of categories
	public int GetNumSections()
	{
		// The flat list counts as one section.
		return (bUseHeaders == false) ? 1 : sectionData.size();
	}
	
	public TableData GetSection(int section)
	{
		if(bUseHeaders && section >= 0 && section < sectionData.size())
			return sectionData.get(section);
		return null;
	}

	public int GetRowType(int section, int row)
	{
		if(bUseHeaders && section >= 0 && section < sectionData.size() )
		{
			// Categories of type "text" give row type 1, and all others give 0.
			if (sectionData.get(section).Get(catType).equals("text"))
				return 1;
		}	
		return 0;
	}
	
	//Number of rows per section = number of exhibitors/products in each category/
	public int GetNumRows(int section)
	{
		// In the flat list there is one row per exhibitor location, not one per exhibitor.
		return bUseHeaders ? ((rowDataIDs != null && section < rowDataIDs.size()) ? rowDataIDs.get(section).size() : 0) : rowDataByLocList.size();
	}
	
	public TableData GetRowData(int row, int section)
	{
		if(bUseHeaders)
		{
			// Rows start as null placeholders from InitTableData and are loaded and cached on
			// first access.
			if(section < 0 || section >= rowData.size() || row < 0 || row >= rowData.get(section).size())
				return null;
		
			else
			{
				//Item has not been populated
				if(rowData.get(section).get(row) == null)
				{
					rowData.get(section).set(row, GetItemData(rowDataIDs.get(section).get(row), section));
				}
		
				return rowData.get(section).get(row);
			}
		}
		else // !bUseHeaders
		{
			if (row < rowDataList.size())
			{
				if (rowDataList.get(row) == null)
				{
					rowDataList.set(row, GetItemDataByIndex(row));
				}
	
				return rowDataList.get(row);
			}
			return null;
		}
	}
	
	protected TableData GetItemData(String idStr, int section)
	{
		ExhibitorTable exhibitorsTable = (ExhibitorTable)App.data().getTable(tableName);
		// Get the indexed row
		ExhibitorData exhibitorData = new ExhibitorData();
		exhibitorsTable.GetTableDataMainOnly(idStr, exhibitorData);
		ArrayList<String> locList = new ArrayList<String> ();
		// Get locations
		exhibitorsTable.GetLocationsFromId(idStr, locList);
		exhibitorData.SetLoc(locList);

		// Each row carries its section's category type.
		exhibitorData.Set(catType, sectionData.get(section).Get(catType));
		
		if(UserProfileHelper.noteExists(tableName, idStr))
			exhibitorData.Set("Note", "1");

		if(UserProfileHelper.itemExists(tableName, "like", idStr))
			exhibitorData.Set("Like", "1");
		
		return exhibitorData;

	}

	//Non-Header, include location
	protected TableData GetItemDataByIndex(int index)
	{
		ExhibitorTable exhibitorsTable = (ExhibitorTable)App.data().getTable(tableName);
		ExhibitorData exhibitorData = new ExhibitorData();
		// The item holds a single location, so the row shows only that location.
		String idStr = rowDataByLocList.get(index).idStr;
		exhibitorsTable.GetTableDataMainOnly(idStr, exhibitorData);
		ArrayList<String> locList = new ArrayList<String> ();
		locList.add(rowDataByLocList.get(index).loc);
		exhibitorData.SetLoc(locList);

		// Flat rows are always typed "text".
		exhibitorData.Set(catType, "text");

		if(UserProfileHelper.noteExists(tableName, idStr))
			exhibitorData.Set("Note", "1");

		if(UserProfileHelper.itemExists(tableName, "like", idStr))
			exhibitorData.Set("Like", "1");
		
		return exhibitorData;
	}

	protected void UpdateFromQuery()
	{
		if(bUseHeaders == false)
		{
			UpdateList(false);
		}
		else
		{
			// Get the current table selector set
			rowDataIDs = new ArrayList<ArrayList<String>> ();
			ExhibitorTable exhibitorsTable = (ExhibitorTable)App.data().getTable(tableName);

			// Add the where in list
			if(whereInList != null)
				exhibitorsTable.setWhereIn(whereInList);
			else
				exhibitorsTable.clearWhereIn();
			
			if(bUseSelectorSet)
			{
				// Merge the paramter selector set with that of the table
				SelectorSet[] selectorSet = new SelectorSet[1];
				selectorSet[0] = curSelectorSet[0].Copy();
				selectorSet[0].Merge(exhibitorsTable.getCurrentSelectorSet());
				exhibitorsTable.SetOverrideSelectorSet(selectorSet);
			}
			
			// Get a list of the categories by position
			ArrayList<String> categoryList = new ArrayList<String>();
			int numCategories = exhibitorsTable.GetCategoriesByPosition(categoryList);

			for(int idx = 0; idx < numCategories; idx++)
			{
				// For each category, get the row IDs for the category sorted by name
				String category = categoryList.get(idx);
				// The type selector is cleared right after each query so it does not carry into
				// the next category.
				exhibitorsTable.AddSelector("type", category);
				ArrayList<String> tableIDList = exhibitorsTable.GetUpperIdList("title");
				exhibitorsTable.clearSelector("type");
				
				// If there are IDs in the list, append to the rowDataIDs array
				if(tableIDList.size() != 0)
				{
					ArrayList<String> array = new ArrayList<String> (tableIDList);
					Collections.copy(array, tableIDList);
					rowDataIDs.add(array);
					
					//Set Section data
					ExhibitorData sectionDataObj = new ExhibitorData();
					sectionDataObj.Set(headerFieldName, category);
					sectionDataObj.Set("ChildCount", "" + array.size());
					
					String categoryType = exhibitorsTable.GetCategoryType(category);
					sectionDataObj.Set(catType, categoryType);
					
					sectionData.add(sectionDataObj);
				}
			}
		}
	}

	protected void UpdateFromSearch()
	{
		if(bUseHeaders == false)
		{
			UpdateList(true);
		}
		else
		{
			// An empty search result leaves no sections.
			if(searchIdList.size() == 0)
			{
				return;
			}

			ExhibitorTable exhibitorsTable = (ExhibitorTable)App.data().getTable(tableName);

			// Get a list of the categories by position
			ArrayList<String> categoryList = new ArrayList<String>();
			int numCategories = exhibitorsTable.GetCategoriesByPosition(categoryList);

			for(int idx = 0; idx < numCategories; idx++)
			{
				// For each category, get the row IDs for the category sorted by name
				String category = categoryList.get(idx);
				
				exhibitorsTable.AddSelector("type", category);
				ArrayList<String> tableIDList = exhibitorsTable.GetUpperIdList("title");
				exhibitorsTable.clearSelector("type");
				int count = tableIDList.size();
				ArrayList<String> rowIDs = new ArrayList<String> ();
				for(int idx2 = 0; idx2 < count; idx2++)
				{
					if(IDInSearchResults(tableIDList.get(idx2)) == true)
					{
						rowIDs.add(tableIDList.get(idx2));
					}
				}
				if(rowIDs.size() > 0)
				{
					rowDataIDs.add(rowIDs);
				
					//Set Section data
					ExhibitorData sectionDataObj = new ExhibitorData();
					sectionDataObj.Set(headerFieldName, category);
					sectionDataObj.Set("ChildCount", "" + rowIDs.size());
					
					String categoryType = exhibitorsTable.GetCategoryType(category);
					sectionDataObj.Set(catType, categoryType);
					
					sectionData.add(sectionDataObj);
				}
			}
		}
	}

// Following is for Non-header list 
	private class AlphaCompare2 implements Comparator<ExhibitorListItem> 
	{
		/**
		 * If either location starts with a non-digit, locations are compared ignoring case, then
		 * titles break ties. Otherwise the leading numbers are compared first. Then the rest is
		 * compared ignoring case, with an empty rest counted as "0", and titles break ties. For
		 * example, "12B" comes before "102" because 12 < 102, and "12" comes before "12A" because
		 * "0" sorts before "A".
		 */
		public int compare(ExhibitorListItem eli1, ExhibitorListItem eli2)
		{
			int i;
			boolean bAlphaStart = false;

			for (i = 0; i < eli1.loc.length(); i++)
			{
				if (eli1.loc.charAt(i) < '0' ||
					eli1.loc.charAt(i) > '9')
				{
					if (i == 0) 
						bAlphaStart = true;
					break;
				}
			}
			// if eli1.loc doesn't begin with a number
			if (bAlphaStart)
			{
				i = eli1.loc.compareToIgnoreCase(eli2.loc);
				if (i == 0) 
				{
					String s1 = GetExhibitorTitle(eli1.idStr);
					String s2 = GetExhibitorTitle(eli2.idStr);
					i = s1.compareTo(s2);
				}
				return i;
			}
			int n1, n2, j;
			for (j = 0; j < eli2.loc.length(); j++)
			{
				if (eli2.loc.charAt(j) < '0' ||
					eli2.loc.charAt(j) > '9')
				{
					if (j == 0) 
						bAlphaStart = true;
					break;
				}
			}
			// if eli2.loc doesn't begin with a number
			if (bAlphaStart)
			{
				i = eli1.loc.compareToIgnoreCase(eli2.loc);
				if (i == 0) 
				{
					String s1 = GetExhibitorTitle(eli1.idStr);
					String s2 = GetExhibitorTitle(eli2.idStr);
					i = s1.compareTo(s2);
				}
				return i;
			}
			try
			{
				// i and j are the lengths of the leading digit runs. An empty location, or a digit
				// run too long for an int, throws here and both numbers become 0, so only the rest
				// strings decide.
				n1 = Integer.parseInt(eli1.loc.substring(0, i));
				n2 = Integer.parseInt(eli2.loc.substring(0, j));
			}
			catch(NumberFormatException nfe)
			{
				if(App.data().defines().EP_DEBUG)
					Log.e("Expo-ListDataSource", "NumberFormatException: " + nfe.getLocalizedMessage());
				n1 = 0;
				n2 = 0;
			}

			if (n1 == n2)
			{
				String s1 = eli1.loc.substring(i, eli1.loc.length());
				if (s1.length() == 0) 
					s1 = "0";
				String s2 = eli2.loc.substring(j, eli2.loc.length());
				if (s2.length() == 0) 
					s2 = "0";
				i = s1.compareToIgnoreCase(s2);
				if (i == 0) 
				{
					s1 = GetExhibitorTitle(eli1.idStr);
					s2 = GetExhibitorTitle(eli2.idStr);
					i = s1.compareTo(s2);
				}
				return i;
			}
			else if (n1 < n2) return -1;
			return 1;
		}
	}
	
	private class NumCompare implements Comparator<ExhibitorListItem> 
	{
		public int compare(ExhibitorListItem eli1, ExhibitorListItem eli2)
		{
			// Throws on any location that is not a plain integer. ArrangeByLocation picks this
			// comparator only when EPUtility.IsNumber accepted every location string it tested.
			int i1 = Integer.parseInt(eli1.loc);
			int i2 = Integer.parseInt(eli2.loc);
			if (i1 == i2) return 0;
			else if (i1 < i2) return -1;
			return 1;
		}
	}

	private class ExhibitorListItem {
		public ExhibitorListItem(String idString, String locString, String type)
		{ 
			idStr = idString;
			loc = locString;
		}
		public String loc;
		public String idStr;
	}
	
	protected void UpdateList(boolean bUseSearch)
	{
		// Get the current table selector set
		ExhibitorTable exhibitorsTable = (ExhibitorTable)App.data().getTable(tableName);

		if(bUseSelectorSet)
		{
			// Merge the paramter selector set with that of the table
			SelectorSet[] selectorSet = new SelectorSet[1];
			selectorSet[0] = curSelectorSet[0].Copy();
			selectorSet[0].Merge(exhibitorsTable.getCurrentSelectorSet());
			exhibitorsTable.SetOverrideSelectorSet(selectorSet);
		}
		
		ArrayList<String> ids = new ArrayList<String> ();
		ArrayList<String> locs = new ArrayList<String> ();
		ArrayList<String> catTypes = new ArrayList<String> ();
		exhibitorsTable.GetIdsLocationsCatTypes(ids, locs, catTypes, -1);
			// Sort
		ArrangeByLocation(ids, locs, catTypes, bUseSearch);
	}

	protected void ArrangeByLocation(ArrayList<String> ids, ArrayList<String> locs, ArrayList<String> catTypes, boolean bUseSearch)
	{
		int count = ids.size();
		boolean bAlphanumeric = false;
		for(int i = 0; i < count; i++)
		{
			if(bUseSearch == false || IDInSearchResults(ids.get(i)) == true)
			{
				// Create ExhibitorListItems and add to the list
				String location = locs.get(i);
				// An empty location still yields one row, so the exhibitor stays in the list.
				if (location.length() == 0)
				{
					ExhibitorListItem item = new ExhibitorListItem(ids.get(i), location, catTypes.get(i));
					rowDataByLocList.add(item);
				}
				else
				{
					// Each comma-separated location becomes its own row, untrimmed, so "1, 2"
					// yields "1" and " 2". An exhibitor with two locations is listed twice.
					String[] locArray = location.split(",");
					for (int j = 0; j < locArray.length; j++)
					{
						ExhibitorListItem item = new ExhibitorListItem(ids.get(i), locArray[j], catTypes.get(i));
						rowDataByLocList.add(item);
					}
				}
				// The full location string is tested here, not its split parts.
				if(!bAlphanumeric)
				{
					if(EPUtility.IsNumber(location) == false)
					{
						// there is at least one non-numeric character in the location
						bAlphanumeric = true;
					}
				}
			}
		}
		// sort by location
		if (bAlphanumeric)
			Collections.sort(rowDataByLocList, alphaCompare2);
		else
			Collections.sort(rowDataByLocList, numCompare);
	}

	protected void ClearTableData()
	{
		if(bUseHeaders)
		{
			// Clear the row data
			for(int j = 0; j < rowData.size(); j++)
			{
				rowData.get(j).clear();
			}
			rowData.clear();
		}
		else
		{
			rowDataList.clear();
		}
	}

	protected void InitTableData()
	{
		// The data is populated as needed.  It keeps a reference to all TableData that has already been retrieved.
		ClearTableData();
		
		if(bUseHeaders)
		{
			// One null is added per row ID, so rowData always has the same shape as rowDataIDs.
			rowData.ensureCapacity(rowDataIDs.size());
			for(int j = 0; j < rowDataIDs.size(); j++)
			{
				ArrayList<TableData> rowDataTemp = new ArrayList<TableData>(rowDataIDs.get(j).size());
				for(int k = 0; k < rowDataIDs.get(j).size(); k++)
					rowDataTemp.add(null);
				rowData.add(rowDataTemp);
			}
		}
		else
		{
			int totalCount = rowDataByLocList.size();
			rowDataList.ensureCapacity(totalCount);

			for(int n = 0; n < totalCount; n++)
					rowDataList.add(null);
		}
	}

}
