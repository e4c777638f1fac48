/*
 * Merges an agenda location source and an exhibitors location source so callers can treat them as
 * one LocationDataSource. Map file and map name lookups go only to the agenda source.
 * Single-location lookups try the agenda source first and fall back to the exhibitors source. Pin
 * queries gather results from both into one list. Room-name lookup adds a third fallback that
 * reads the "maps" table and fills the LocationInfo itself.
 */
package com.norbera.common;

import com.norbera.common.Data.MapsData;
import com.norbera.common.Table.MapsTable;

import java.util.ArrayList;

public class CombinedLocationDataSource extends LocationDataSource {

    /**
     * Position matters: the methods below address the agenda source as index 0 and the exhibitors
     * source as index 1, so the order in which the constructor adds them fixes which one is
     * primary.
     */
    protected ArrayList<LocationDataSource> locationDataSourceArray = new ArrayList<LocationDataSource>();
    CombinedLocationDataSource(String tableNameStr, boolean bUseSelectorSetFlag) {
        super(tableNameStr, bUseSelectorSetFlag);

        // Both child sources get the same selector flag as this combined source.
        locationDataSourceArray.add(new AgendaLocationDataSource("agenda", bUseSelectorSetFlag));
        locationDataSourceArray.add(new ExhibitorsLocationDataSource("exhibitors", bUseSelectorSetFlag));

    }

    @Override
    public boolean GetMapFiles(ArrayList<MapInfo> mapFilesList, String mapName) {
        // Only the agenda source answers, and the exhibitors source is never consulted.
        return locationDataSourceArray.get(0).GetMapFiles(mapFilesList, mapName);
    }

    @Override
    public boolean GetMapNameFromLocations(ArrayList<String> locationList, String[] mapName) {
        return locationDataSourceArray.get(0).GetMapNameFromLocations(locationList, mapName);
    }

    @Override
    public boolean GetLocationInfo(LocationRegion region, String mapName, LocationInfo locInfo) {
        // The exhibitors source is queried only when the agenda source reports no match.
        if (!locationDataSourceArray.get(0).GetLocationInfo(region, mapName, locInfo)) {
            return locationDataSourceArray.get(1).GetLocationInfo(region, mapName, locInfo);
        } else {
            return true;
        }
    }

    @Override
    public boolean GetViewablePins(LocationRegion region, ArrayList<String> mapNameList, ArrayList<LocationInfo> locationInfoList) {
        locationDataSourceArray.get(0).GetViewablePins(region, mapNameList, locationInfoList);
        locationDataSourceArray.get(1).GetViewablePins(region, mapNameList, locationInfoList);
        // The list is not cleared here, so the result is true if either source added an entry or
        // if the caller passed in a list that already held entries.
        return locationInfoList.size() > 0;
    }
    @Override
    public boolean GetLocationInfoForRoomName(String roomName, LocationInfo locInfo) {
        if (!locationDataSourceArray.get(0).GetLocationInfoForRoomName(roomName, locInfo)) {
            if (!locationDataSourceArray.get(1).GetLocationInfoForRoomName(roomName, locInfo)) {
                // Search maps table
                MapsData md = new MapsData();

                MapsTable mapsTable = (MapsTable) App.data().getTable("maps");
                // Last resort after both sources fail. The maps row fills locInfo with every flag
                // false and its coordinates turned into strings, so an x of 120 becomes "120".
                if (mapsTable.GetItemFromRoomname(roomName, md)) {
                    locInfo.title = md.GetTitle();
                    locInfo.table = "maps";
                    locInfo.tid = md.GetId();
                    locInfo.scheduled = false;
                    locInfo.starred = false;
                    locInfo.cme = false;
                    locInfo.note = false;
                    locInfo.x = "" + md.GetMapX();
                    locInfo.y = "" + md.GetMapY();
                } else {
                    // Reached only when the agenda source, the exhibitors source and the maps
                    // table all fail to find the room.
                    return false;
                }
            }
        }
        return true;
    }

}
