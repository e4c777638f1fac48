/*
 * Holds one room-placement record read from a cursor by fixed position: a room name, x and y
 * coordinates, and the map file it sits on. Init succeeds only when the id column is non-empty,
 * and the coordinate getters turn missing values into -1.
 */
package com.norbera.common.Data;

import android.database.Cursor;

public class MapsData extends TableData
{
    private String idVal="";
    private String mapx="";
    private String mapy="";
    private String roomname="";
    private String mapname="";
    private String mappath="";

    public MapsData copy()
    {
        MapsData ret = new MapsData();
        ret.idVal=idVal;
        ret.mapx=mapx;
        ret.mapy=mapy;
        ret.roomname=roomname;
        ret.mapname=mapname;
        ret.mappath=mappath;
        return ret;
    }

    /**
     * Expects x at column 1, y at 2, room name at 3, map name at 4, map path at 5 and id at 6. A
     * null cursor returns false without touching the fields.
     */
    public boolean Init(Cursor cursor)
    {
    	boolean ret=false;
    	
    	if(cursor!=null)
    	{
        	mapx=cursor.getString(1);
        	mapy=cursor.getString(2);
        	roomname=cursor.getString(3);
        	mapname=cursor.getString(4);
        	mappath=cursor.getString(5);
        	idVal=cursor.getString(6);
        	
        	if(idVal!=null && !idVal.equals(""))
        		ret=true;
    	}

        return ret;

    }

    public String GetId()
    {
        return idVal;
    }

    public String GetTitle()
    {
        return GetRoomName();
    }

    public String GetDesc()
    {
        return "";
    }

    public int GetMapX()
    {
        // A null or empty value gives -1, so callers can tell an unplaced room. Example: "" gives
        // -1 and "120" gives 120, but non-numeric text still throws NumberFormatException.
        return mapx!=null && mapx.length()>0?Integer.parseInt(mapx):-1;
    }

    public int GetMapY()
    {
        return mapy!=null && mapy.length()>0?Integer.parseInt(mapy):-1;
    }

    public String GetRoomName()
    {
        return roomname;
    }

    public String GetMapName()
    {
        return mapname;
    }

    public String GetMapPath()
    {
        return mappath;
    }
}
