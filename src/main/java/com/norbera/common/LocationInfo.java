package com.norbera.common;

// A pin on a map: what is at a location, where, and the user's marks on it
public class LocationInfo
{
	public String title = "";
	public String subtitle = "";
	public String link = "";		// urn opened when the pin is selected
	public String location = "";	// room name
	public String x = "";			// map position
	public String y = "";
	public String table = "";
	public String tid = "";
	public boolean starred = false;
	public boolean note = false;
	public boolean scheduled = false;
	public boolean cme = false;

	public LocationInfo( )
	{
	}

	public LocationInfo( String title, String subtitle, String link, String location, String x, String y,
						 String table, String tid, boolean starred, boolean note, boolean scheduled, boolean cme )
	{
		this.title = title;
		this.subtitle = subtitle;
		this.link = link;
		this.location = location;
		this.x = x;
		this.y = y;
		this.table = table;
		this.tid = tid;
		this.starred = starred;
		this.note = note;
		this.scheduled = scheduled;
		this.cme = cme;
	}
}
