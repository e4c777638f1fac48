/*
 * Resolves items of one data table to map locations and map images for a map view. Inherited
 * search and filter state (searchIdList, metafilterList, whereInList, mSearching) decides which
 * item ids are shown. GetMapFiles turns those ids into rooms, then map names, and finally MapInfo
 * entries with image paths. The region methods turn visible map rectangles into LocationInfo pins
 * by looking up room names in the maps table and in the item table named by mTableName. The
 * protected methods at the end return empty results here and supply the table-specific queries
 * that the public methods depend on.
 */
package com.norbera.common;

import com.norbera.common.Data.MapFilesData;
import com.norbera.common.Data.MapsData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Table.MapFilesTable;
import com.norbera.common.Table.MapsTable;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.Arrays;

public class LocationDataSource extends DataSource
{
	/**
	 * Buffer of 31 MapFilesData rows filled by MapFilesTable.GetMapFilesForMapNamesBasedOnTable.
	 * Only the first cnt entries it reports are read back, and every slot must hold a MapFilesData
	 * for the cast in UpdatePathInMapInfoList.
	 */
	protected ArrayList<TableData>	mapFilesDataList = new ArrayList<TableData>( );
	/**
	 * Scratch row for GetLocationInfoForRoomName, which reads and overwrites only element 0.
	 */
	protected	ArrayList<TableData>	searchTableData = new ArrayList<TableData>( );
	/**
	 * Column of the item table that GetLocationInfoForRoomName matches against a room name.
	 */
	protected String locationFieldName = "";

	private final int	mapInfoListSize = 31;
	/**
	 * Cap on how many items sharing one room are fetched, which also caps the count shown in a
	 * multi-item title.
	 */
	private final int MAX_SEARCH_LOCATION_RESULTS = 100;

public LocationDataSource( String tableNameStr, boolean bUseSelectorSetFlag )
{
   super( tableNameStr, bUseSelectorSetFlag );

   for(int idx = 0; idx < mapInfoListSize; ++idx)
         mapFilesDataList.add(new MapFilesData());
}

public void SetIsFiltering( boolean bFiltering )
{
   mFiltering = bFiltering;
}

public boolean ShouldShowEmptyToast( ) {
	return mSearching || mFiltering;
}

public boolean GetMapFiles( ArrayList<MapInfo> mapInfoList, String mapName )
{
	boolean		result = false;
	boolean		mFilteredValues;

   // Filtering counts as active when either id list is non-empty; mFiltering itself is not
   // consulted here.
   if ( ((whereInList != null && whereInList.size() > 0) || (metafilterList != null && metafilterList.size() > 0)) )
		mFilteredValues = true;
	else
	 	mFilteredValues = false;

	ArrayList<String>	idList = null;
	boolean		bGetAllMaps = true;
	// Search takes precedence over filters, and a metafilter list takes precedence over a where-in
	// list. For example, with 3 search ids and 5 metafilter ids only the 3 search ids are used.
	// With neither, every map is a candidate.
	if( mSearching )
	{
		if( searchIdList.size() == 0 )
			return result;			// if searching with no items then return empty list
		idList = searchIdList;
		bGetAllMaps = false;
	}
	else if( mFilteredValues )
	{
		if( metafilterList != null && metafilterList.size() > 0 )
			idList = metafilterList;
		else if( whereInList != null && whereInList.size() > 0 )
			idList = whereInList;
		else
			return result;
		bGetAllMaps = false;
	}

	ArrayList<String> locList = new ArrayList<String>( );

	if( !bGetAllMaps )
	{
		// Translate the chosen item ids into the rooms those items are held at.
		GetLocationsFromIds( idList, locList  );		// list of locations these items attend
		if( locList.size() == 0 )
			return result;								// none of these attend any locations
	}

	// get list of all maps that have the given mapName

   MapFilesTable mapFilesTable = (MapFilesTable)App.data().getTable( "mapfiles" );
	MapsTable mapsTable = (MapsTable)App.data().getTable( "maps" );

	ArrayList<String>	mapNames = new ArrayList<String>( );
	// A null mapName means all maps: every map name when nothing restricts the ids, otherwise only
	// the maps that contain the found locations.
	if( mapName == null )
	{
		if( bGetAllMaps )
			mapFilesTable.GetAllMapNames( mapNames );
		else
			mapsTable.GetMapNamesForLocations( locList, mapNames );
		if( mapNames.size() == 0 )
			return result;								// none of these attend any locations
	}
	else
		mapNames.add( mapName );

	// From here the result is true even when cnt is 0, so false means only that an early check
	// found nothing to show.
	int		cnt = mapFilesTable.GetMapFilesForMapNamesBasedOnTable( mapNames, TableNameToFilterMapsBy(), mapFilesDataList  );
	// Appends to mapInfoList rather than replacing its contents.
	UpdatePathInMapInfoList( mapFilesDataList, cnt, mapInfoList );

	return true;
}

public boolean GetViewablePins( LocationRegion region, ArrayList<String> mapNameList, ArrayList<LocationInfo> locationInfoList )
{
	// With a where-in filter, at most the first 30 ids become pins; for example, 45 ids yield pins
	// for ids 0 to 29. Without that filter, the user's liked items are shown instead.
	int maxPins = 30;
	boolean r = false;
	if ( whereInList != null && whereInList.size() > 0 )
	{	// we are filtering by user or tag
      int pinCount;
		if( whereInList.size() <= maxPins )
			pinCount = whereInList.size();
		else
			pinCount = maxPins;
		// Copy the sublist so the callee gets an independent list instead of a view backed by
		// whereInList.
		r = GetLocationsFromIdList( new ArrayList<>(whereInList.subList(0, pinCount)), null, region, mapNameList, locationInfoList );
	}
	else
	{
		// Its return value is ignored. Success is judged by whether the shared output list is
		// non-empty, which also counts entries the caller passed in.
		GetViewableStars( region, mapNameList, locationInfoList );
      if(locationInfoList.size() > 0)
      {
            r = true;
      }
   }
	return r;
}

public boolean GetViewableStars( LocationRegion region, ArrayList<String> mapNameList, ArrayList<LocationInfo> locationInfoList )
{
	ArrayList<String> starList = new ArrayList<String>( );
	ArrayList<String> tempList = new ArrayList<String>( );
	UserProfile up = App.data().getUserProfile();
	// Liked ids of this table come from the user profile, ordered by timestamp.
	up.GetDistinctFieldArrayFromTypeOrderedByTs( mTableName, "like", starList, tempList );

	boolean r;
	if( starList.size() > 0 )
		r = GetLocationsFromIdList( starList, null, region, mapNameList, locationInfoList );
	else
		r = false;

	return r;
}

public boolean GetSubRegionLocations( LocationRegion region, ArrayList<String> mapNameList, ArrayList<LocationInfo> locationInfoList, int xRegions, int yRegions, boolean divideCenter )
{
	// Cell sizes are kept as floats and truncated only when each cell is built, so rounding does
	// not accumulate. For example, xLen 100 with 3 columns gives cells at x, x+33 and x+66, each
	// 33 wide.
	float deltaX = (float)region.xLen / (float)xRegions;
	float deltaY = (float)region.yLen / (float)yRegions;

	for( int i = 0; i < xRegions; ++i )
	{
		for( int j = 0; j < yRegions; ++j )
		{
			LocationRegion subRegion = new LocationRegion( (int)(region.x + (i * deltaX)), (int)(region.y + (j * deltaY)), (int)deltaX, (int)deltaY );

			// Only the middle cell (index xRegions/2, yRegions/2, so cell 1 of 3 or cell 1 of 2)
			// is split again into 2 by 2. It is split with divideCenter false, which limits the
			// recursion to one level.
			if( divideCenter && i == ( xRegions / 2 ) && j == ( yRegions / 2 ) )
				GetSubRegionLocations( subRegion, mapNameList, locationInfoList, 2, 2, false );		// subdivide center region
			else
				GetViewableItem( subRegion, mapNameList, locationInfoList );
		}
	}

	// Reports whether the shared list has anything, including entries it held before the call.
	return locationInfoList.size() > 0;
}

public boolean GetViewableItem( LocationRegion region, ArrayList<String> mapNameList, ArrayList<LocationInfo> locationInfoList )
{
	boolean		result;

	ArrayList<String> idList = new ArrayList<String>( );

	ArrayList<String> locList = new ArrayList<String>( );
	// With this class's GetLocationsFromRegion, locList stays empty unless that method is
	// overridden.
	GetLocationsFromRegion( region, mapNameList, idList, locList  );
	if( locList.size() > 0 )
	{
		int	index;
		// Find the first room in the region that has no pin yet, so repeated calls over
		// neighbouring cells do not add the same room twice.
		for (index = 0; index < locList.size(); index++) {
			if (!RoomNameInLocList(locList.get(index), locationInfoList))
				break;
		}
		if( index >= locList.size() )
			return false;									// all of locations in region have been added

		LocationInfo locInfo = new LocationInfo( );
		// result becomes true even if this lookup fails and nothing is appended. False means only
		// that the region was empty or that all its rooms already had pins.
		if( GetLocationInfoForRoomName( locList.get(index), locInfo ) )		// first location not yet added
			locationInfoList.add( locInfo );
		result = true;
	}
	else
		result = false;

	return result;
}

public boolean GetLocationMapInfo( LocationRegion region, String mapName, MapsData mapsData )
{
	MapsTable mapsTable = (MapsTable)App.data().getTable( "maps" );

	ArrayList<String> locList = new ArrayList<String>( );
	// Candidate rooms come from the maps table's own region query, not from the item table.
	if( mapsTable.GetLocationsFromRegion( region, mapName, locList ) )
	{
	//we have a valid list
		if( locList.size() == 1 )
		{
			if( mapsTable.GetItemFromRoomname( locList.get(0), mapsData ) )
				return true;
		}
		else
		{   // there's more than one location here so pick the closest to center
			// Rooms farther than 1,000,000 units from the centre are never chosen, and on equal
			// distance the earlier room wins because the test is strict. For example, centre
			// (50,50) with rooms at (60,50) and (50,80) picks the first, at distance 10.
			float	curMinDist = 1000000;
			int	curMinDistIndex = -1;
			int centerX = region.x + (region.xLen/2);
			int centerY = region.y + (region.yLen/2);

			for( int idx = 0; idx < locList.size(); ++idx )
			{
				MapsData md = new MapsData();
				mapsTable.GetItemFromRoomname( locList.get(idx), md );

				float	xd = (float)(md.GetMapX( )-centerX),
						yd = (float)(md.GetMapY( )-centerY);
				float	dist = (float)Math.sqrt( xd*xd + yd*yd );
				if( dist < curMinDist )
				{
					curMinDist = (float)dist;
					curMinDistIndex = idx;
				}
			}
			if( curMinDistIndex != -1 )
			{
				if( mapsTable.GetItemFromRoomname( locList.get(curMinDistIndex), mapsData ) )
					return true;
			}
		}
	}
	return false;
}
public boolean GetLocationInfo( LocationRegion region, String mapName, LocationInfo locInfo )
{
	MapsData md = new MapsData( );
	// First try the item table for that room. For the exhibitors table, a room with no item still
	// yields a pin built from the map row alone, and x and y are left unchanged when the map row
	// has no position (-1).
	if( GetLocationMapInfo( region, mapName, md ) )
	{
		if( GetLocationInfoForRoomName( md.GetRoomName(), locInfo ) )
			return true;
		else
		{
			if( mTableName.equals( "exhibitors" ) )
			{
				locInfo.title = md.GetTitle( );
				locInfo.location = "";
				locInfo.link = "";
				locInfo.table = "maps";
				locInfo.tid = md.GetId( );
				locInfo.scheduled = false;
				locInfo.starred = false;
				locInfo.cme = false;
				locInfo.note = false;

				if( md.GetMapX() != -1 && md.GetMapY() != -1 )
				{
					locInfo.x = "" + (md.GetMapX( ));
					locInfo.y = "" + (md.GetMapY( ));
				}
				return true;
			}
		}
	}
	return false;
}
/**
 * mapName is an out parameter, so the array needs at least one slot. It is set only when the
 * locations lie on exactly one map; otherwise false is returned and the array is untouched.
 */
public boolean GetMapNameFromLocations( ArrayList<String> locationList, String[] mapName )
{
	MapsTable mapsTable = (MapsTable)App.data().getTable( "maps" );
	ArrayList<String>	mapNames = new ArrayList<String>( );
	mapsTable.GetMapNamesForLocations( locationList, mapNames );
	if( mapNames.size() == 1 )
	{
		mapName[0] = mapNames.get(0);
		return true;
	}
	return false;
}
public boolean UpdatePathInMapInfoList( ArrayList<TableData> mapFilesDataList, int cnt, ArrayList<MapInfo> mapInfoList  )
{
	// For each of the first cnt rows, build a MapInfo whose path is either a relative image path
	// or a full server URL.
	for( int idx = 0; idx < cnt; ++idx )
	{
		MapFilesData mfd = (MapFilesData)mapFilesDataList.get(idx);
		String path = mfd.GetMapPath();
		String proofVersion = mfd.GetProofVersion();
		// Proof version 0 outside an event build keeps a relative path; for example, map path
		// hall.png becomes event_images/hall.png.
		if( proofVersion.equals("0") && !App.data().defines().isEvent() )
		{
			String tmp = "event_images/";
			tmp += path;
			path = tmp;
		}
		else
		{
			{
				// Otherwise the path is an absolute URL; for example, proof version 3 and map path
				// hall.png give a URL ending in /event_images/hall.png?3.
				String rootDomain = App.data().getDefine( "ROOT_DOMAIN" );
				if( rootDomain.equals( "http://localhost:8888/" ) )
					rootDomain = "http://10.0.2.2:8888/";				// use 10.0.2.2 instead of localhost for emulator
				path = rootDomain;

			}

			path += "doc/clients/";				// then attach /clients/<org_name> /<project_name>/event_images
			path += App.data().getDefine( "EP_ORG_NAME" );
			path += "/";
			path += App.data().getDefine( "EP_PROJECT_NAME" );
			path += "/event_images/";
			path += mfd.GetMapPath();
			// The proof version is sent as the query string, so a new version gives a different
			// URL for the same file.
			path += "?";
			path += proofVersion;
		}
		mapInfoList.add( new MapInfo( mfd.GetMapName(), path, mfd.GetWidth(), mfd.GetHeight(), mfd.GetThumbnail() ) );				// save path
	}
	return true;
}
public boolean GetLocationInfoForRoomName( String roomName, LocationInfo locInfo )
{
	boolean ret = false;
	ArrayList<String> searchFields = new ArrayList<String>();
	searchFields.add( locationFieldName );

	ArrayList<String> searchTerms = new ArrayList<String>();
	// The room name is conditioned for the query before an exact match on locationFieldName, and
	// at most MAX_SEARCH_LOCATION_RESULTS ids come back.
	String sRoomName = EPUtility.ConditionSearchTermForQuery( roomName );
	searchTerms.add( sRoomName );

	ArrayList<String> resultsList = new ArrayList<String>();

	EPTable epTable = App.data().getTable( mTableName );
	int cnt = epTable.GetExactTableSearch( searchFields, searchTerms, resultsList, MAX_SEARCH_LOCATION_RESULTS, 0 );
	if ( cnt > 0 )
	{
		// With one item the pin shows that item; with several it stands for all of them.
		if ( cnt == 1 )
		{
			// The row is read into element 0 of searchTableData, which each call overwrites.
			if ( !epTable.GetTableData( resultsList.get( 0 ), searchTableData.get(0) ) ) return false;

			locInfo.tid = searchTableData.get(0).GetId();
			locInfo.title = searchTableData.get(0).GetTitle();
			locInfo.link = CreateURNFromIdList( locInfo.tid  );

			UserProfile up = App.data().getUserProfile();
			locInfo.note = up.ItemExists( mTableName, "note", searchTableData.get(0).GetId() );
			locInfo.starred = up.ItemExists( mTableName, "like", searchTableData.get(0).GetId() );

			MapsTable mapsTable = (MapsTable)App.data().getTable( "maps" );		// get map position and room name for the room
			MapsData md = new MapsData();
			mapsTable.GetItemFromRoomname( roomName, md );
			if( md.GetMapX() != -1 && md.GetMapY() != -1 )
			{
				locInfo.x = "" + (md.GetMapX( ));
				locInfo.y = "" + (md.GetMapY( ));
			}
			locInfo.location = md.GetRoomName( );
		}
		else
		{   // several items share this location
			// For example, three matches give a title of 3 followed by
			// MultipleLocationsTitleName(), which is empty in this class.
			locInfo.title = cnt + " " + MultipleLocationsTitleName();
			locInfo.location = roomName;

			MapsTable mapsTable = (MapsTable)App.data().getTable( "maps" );		// get map position for the room
			MapsData md = new MapsData();
			mapsTable.GetItemFromRoomname( roomName, md );
			if( md.GetMapX() != -1 && md.GetMapY() != -1 )
			{
				locInfo.x = "" + (md.GetMapX( ));
				locInfo.y = "" + (md.GetMapY( ));
			}

			locInfo.tid = resultsList.get(0);		// save first one as the main tid

			// concatenate all result ids into a list separated by |'s
			String  idListStr = "";
			// For example, ids a, b and c give a|b|c.
			for( int idx = 0; idx < cnt; ++idx )
			{
				if( idx > 0 )
					idListStr += "|";

				idListStr += resultsList.get(idx );
			}
         locInfo.link = CreateURNFromIdList( idListStr  );

			UserProfile up = App.data().getUserProfile();
			// Each flag is true if at least one of the items has a note or a like.
			locInfo.note = up.ItemExistsAtLeastOne( mTableName, "note", resultsList );
			locInfo.starred = up.ItemExistsAtLeastOne( mTableName, "like", resultsList );
		}
		ret = true;
	}
	return ret;
}


//------------------------------------------------------------------------------------------------------
//------------------------------------------------------------------------------------------------------
// HELPER FUNCTIONS
//------------------------------------------------------------------------------------------------------
//------------------------------------------------------------------------------------------------------



protected boolean GetLocationsFromIdList( ArrayList<String> idList, ArrayList<String> addIdList, LocationRegion region, ArrayList<String> mapNameList, ArrayList<LocationInfo> locationInfoList  )
{
	UserProfile up = App.data().getUserProfile();

	// get attending items and add to location list

	ArrayList<String>	locationIds = new ArrayList<String>( );
	ArrayList<String>	titleList = new ArrayList<String>( );
	ArrayList<String>	xList = new ArrayList<String>( );
	ArrayList<String>	yList = new ArrayList<String>( );
	ArrayList<String>	roomNameList = new ArrayList<String>( );

	// The query fills the five lists in parallel, one entry per location, and returns the entry
	// count. This class's version returns 0, so nothing is added unless it is overridden. The
	// instance's whereInList is passed along with idList.
	int cnt = GetLocationInfoFromRegionWhereIn( region, idList, whereInList, locationIds, titleList, xList, yList, mapNameList, roomNameList );

	for( int idx = 0; idx < cnt; ++idx )
	{
		// Each entry holds the comma-separated ids of the items at that location; limit -1 keeps
		// empty trailing fields.
		String[] array = locationIds.get(idx).split(",", -1);
		ArrayList<String> splitIdList = new ArrayList<String>(Arrays.asList(array));

		// Scheduled and CME flags are always false for these pins.
		boolean bScheduled = false;
		boolean bCme = false;

		boolean bNote = up.ItemExistsAtLeastOne( mTableName, "note", splitIdList );
		boolean bLike = up.ItemExistsAtLeastOne( mTableName, "like", splitIdList );

		// The link is built from the joined id string as it is, while the note and like checks use
		// the split ids.
		String urn = CreateURNFromIdList( locationIds.get(idx) );
		locationInfoList.add( new LocationInfo( titleList.get(idx), "", urn, roomNameList.get(idx), xList.get(idx), yList.get(idx),
															mTableName, locationIds.get(idx), bLike, bNote, bScheduled, bCme ) );
	}
	return cnt > 0;
}

protected boolean RoomNameInLocList( String roomName, ArrayList<LocationInfo> locationInfoList )
{
	// Linear scan for a pin whose location exactly equals the room name.
	for( int idx = 0; idx < locationInfoList.size( ); ++idx )
	{
		if( locationInfoList.get( idx ).location.equals( roomName ) )
			return true;
	}
	return false;
}


//------------------------------------------------------------------------------------------------------
//------------------------------------------------------------------------------------------------------
//	DATA SOURCE SPECIFIC VIRTUAL FUNCTIONS
//------------------------------------------------------------------------------------------------------
//------------------------------------------------------------------------------------------------------


protected int GetLocationInfoFromRegionWhereIn( LocationRegion region, ArrayList<String> idList, ArrayList<String> whereInIds, ArrayList<String> locationIds, ArrayList<String> titleList, ArrayList<String> xList, ArrayList<String> yList, ArrayList<String> mapNameList, ArrayList<String> roomNameList )
{
	// Reports no locations here; callers loop up to this count, so 0 leaves their output lists
	// untouched.
	return 0;
}
/**
 * Fills locList with the rooms the given items are at. GetMapFiles stops early when locList stays
 * empty, as it does with this version.
 */
protected int GetLocationsFromIds( ArrayList<String> idList, ArrayList<String> locList  )
{
	return 0;
}

protected String CreateURNFromIdList( String ids  )
{
	return "";
}
/**
 * Passed straight to the map files query in GetMapFiles; null in this class.
 */
protected String TableNameToFilterMapsBy( )
{
	return null;
}

protected String MultipleLocationsTitleName( )
{
	return "";
}


/**
 * Fills idList and locList with the items and rooms inside the region, for GetViewableItem. This
 * version fills neither and returns false.
 */
protected boolean GetLocationsFromRegion( LocationRegion region, ArrayList<String> mapNameList, ArrayList<String> idList, ArrayList<String> locList )
{
	return false;
}

}
