/*
 * Holds one schedule entry, built either from an AgendaData record or from a "pschedule"
 * UserProfileItem row. For pschedule rows, date, start and stop come from the type, tid and idx
 * columns, and the value is read as a JSON array whose first object carries the text fields. If
 * that value doesn't parse, it is used as a plain title with fixed defaults. JsonString writes the
 * same one-element array form that the constructor reads back.
 */
package com.norbera.common;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Utils.EPUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateTimeItem 	{
	private String
			idStr,			//  For personal entries compiled from date+start+stop
			title,
			location,
			notes,
			subname,
			date,
			start,
			stop,
			personal = "false",       // true if created by user to pschedule table
			color, image;
			/**
			 * -1 means "not yet computed"; the int getters fill these on first call and reuse them
			 * after.
			 */
			private int startInt = -1,
					stopInt = -1;
	public DateTimeItem( AgendaData e ) {
		idStr = e.GetId();		
		date  = e.GetDate();
		start = e.GetStart();
		stop  = e.GetStop();
		title = e.GetTitle();
		location = e.GetCategory();
		// Color and image stay null here, and personal keeps its "false" default.
		notes = subname = "";
	}
	
	public DateTimeItem( UserProfileItem e ) {
		// For any other table, every field except personal stays null.
		if (e.GetTable().equals("pschedule")) {
			date  = e.GetType();
			start  = e.GetTid();
			stop  = e.GetIdx();
			JSONObject jobj = null;
			boolean isJson=true;
			try {
				JSONArray jsonArray = new JSONArray(e.GetVal());
				// A value that isn't an array, or an empty array, throws JSONException and falls
				// through to the plain-text branch.
				jobj = jsonArray.getJSONObject(0);
			} catch (JSONException e1) {
				isJson=false;  //  not json
			}
			
			if (isJson) {
			    title = GetStringFromJson(jobj, "title");
			    location = GetStringFromJson(jobj, "location");
			    notes = GetStringFromJson(jobj, "notes");
			    subname = GetStringFromJson(jobj, "subname");   
				color = GetStringFromJson(jobj, "color");
				image = GetStringFromJson(jobj, "image");
				// Missing keys come back as "" rather than null.
				personal = GetStringFromJson(jobj, "personal");
			}
			else {
				title = e.GetVal();
				location = "";
				notes = "";
				subname = "";
				color = "#" + App.data().getDefine("BANNER_COLOR");
				image = "mini_personal.png";
				personal = "true";
			}
			// The id is a plain concatenation with no separator, so date "d1", start "s1" and stop
			// "e1" give "PSCHED=d1s1e1".
			idStr = CreateIdStr(date, start, stop);
		}
	}
	
	public String GetId()    { return idStr;     } 
	public String GetTitle() { return title;     }  
	public String GetStart() { return start;     }  
	public int    GetStartInt() { 
				if (startInt==-1)
					startInt = EPUtility.TimeSinceMidnight(start);
				return startInt;     
	}  
	public String GetStop()  { return stop;      }  
	public int    GetStopInt()  { 
				if (stopInt==-1)
					stopInt = EPUtility.TimeSinceMidnight(stop);
				return stopInt;   
	}  
	public String GetDate()  { return date;      }  
    public String GetLocation() { return location; }
	public String GetNotes()    { return notes;    }
	public String GetSubName()  { return subname;  }
	public String GetPersonal() { return personal; }
	public String GetColor()    { return color;	   }
	
	
	public String GetStringFromJson(JSONObject jb, String name) {
		String rv = "";
		try {
			rv = jb.getString(name);
		} catch (JSONException e) {		
		}
		return rv;
	}
	
	/**
	 * A put failure is swallowed, and the array is still returned with whatever keys were stored.
	 */
	public static String JsonString(String title, String location, String notes, String subname, String color, String image, String personal)	{	
	
		String sjson = "";

    	JSONObject jobj = new JSONObject();
    	try {
    		jobj.put("title", title);
	    	jobj.put("location", location);
	    	jobj.put("notes", notes);
	    	jobj.put("subname", subname);
	    	jobj.put("color", color);
	    	jobj.put("image", image);
	    	jobj.put("personal", personal);
		} catch (JSONException e1) {
		} 
    	JSONArray jsonArray = new JSONArray();
    	jsonArray.put(jobj);
    		
		sjson = jsonArray.toString();
	
		return sjson;
	}
	
	
	
	public static String CreateIdStr(String date, String start, String stop) {
		String idStr = "PSCHED=" ;
		idStr += date;
		idStr += start;
		idStr += stop;
		return idStr;
	}
}
