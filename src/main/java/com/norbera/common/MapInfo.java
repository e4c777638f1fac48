package com.norbera.common;

// A map image: its name, where to load it from (url or local file) and its size
public class MapInfo
{
	public String mapname;
	public String path;
	public int width;
	public int height;
	public String thumbnail;

	public MapInfo( String mapname, String path, int width, int height, String thumbnail )
	{
		this.mapname = mapname;
		this.path = path;
		this.width = width;
		this.height = height;
		this.thumbnail = thumbnail;
	}
}
