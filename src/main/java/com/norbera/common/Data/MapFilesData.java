/*
 * Holds one map-file record read from a database cursor by column position and kept as strings. It
 * serves that record through the TableData accessors, with the map name used as both id and title.
 * Init fills the fields and reports success only when a map name was read. copy builds a new
 * object holding the same string references. Width and height stay as text and are parsed on every
 * request.
 */
package com.norbera.common.Data;

import android.database.Cursor;

public class MapFilesData extends TableData
{
    private String mapname="";
    private String mappath="";
    private String width="";
    private String height="";
    private String version="";
    private String position="";
    private String proof_version="";
    private String scale="";
    private String thumbnail="";

    public MapFilesData copy()
    {
        MapFilesData ret = new MapFilesData();
        ret.mapname=mapname;
        ret.mappath=mappath;
        ret.width=width;
        ret.height=height;
        ret.version=version;
        ret.position=position;
        ret.proof_version=proof_version;
        ret.scale=scale;
        ret.thumbnail=thumbnail;
        return ret;
    }

    /**
     * Columns are read by index, not by name, so the query must put map name at 1 through proof
     * version at 7, scale at 15 and thumbnail at 16. A null cursor leaves every field unchanged
     * and returns false.
     */
    public boolean Init(Cursor cursor)
    {
    	boolean ret=false;
    	
    	if(cursor!=null)
    	{
        	mapname=cursor.getString(1);
        	mappath=cursor.getString(2);
        	width=cursor.getString(3);
        	height=cursor.getString(4);
        	version=cursor.getString(5);
        	position=cursor.getString(6);
        	proof_version=cursor.getString(7);
        	scale=cursor.getString(15);
        	thumbnail=cursor.getString(16);
        	
        	if(mapname!=null && !mapname.equals(""))
        		ret=true;
    	}

        return ret;
    }

    public String GetId()
    {
        return GetMapName();
    }

    public String GetDesc()
    {
        return "";
    }

    public String GetTitle()
    {
        return GetMapName();
    }

    /**
     * Parses on each call with no caching or guard: a null, empty or non-numeric width string
     * throws NumberFormatException. GetHeight below behaves the same way.
     */
    public int GetWidth()
    {
        return Integer.parseInt(width);
    }

    public int GetHeight()
    {
        return Integer.parseInt(height);
    }

    public String GetMapName()
    {
        return mapname;
    }

    public String GetMapPath()
    {
        return mappath;
    }

    public String GetVersion()
    {
        return version;
    }

    public String GetPosition()
    {
        return position;
    }

    public String GetProofVersion()
    {
        return proof_version;
    }
    
    public String GetScale()
    {
    	return scale;
    }
    
    public String GetThumbnail()
    {
    	return thumbnail;
    }
}
