package com.norbera.common.Manifest;

import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapsXml extends NorbeRaXml {
	
	/**
	 * Split into the element names "Map" and "Loc".
	 */
	private static String elemNameArray = "Map,Loc";
	
	/**
	 * Creates a new maps xml root element
	 */
	protected MapsXml(String manifestFilesDirectory, String filename) {
		super(manifestFilesDirectory, filename, "Maps", Arrays.asList(elemNameArray.split(",")), true);
	}
	
	/**
	 * Using the unique map name, find the URL for implementation 
	 */
	public String GetMapPath(String mapname)
	{
		String map_name="";
		
		int num = this.GetNumItems();
		for (int idx=0; idx < num; idx++) {		
			// The name is the last path segment without its query, e.g. ".../maps/floor1.png?v=3"
			// gives "floor1.png". map_name keeps the previous item's value when this item yields
			// none.
			String[] list = this.GetElement(idx).GetAttribute("s").split("/");
			if(list.length>0) {
				String name= list[list.length-1];
				if (name.length()>0) {
					String[] nameList = name.split("\\?");
					if((nameList.length==1)||(nameList.length==2)) {
						map_name=nameList[0];
					}
				}
			}	
			if (map_name.equals(mapname)) {
				return this.GetElement(idx).GetAttribute("s");			
			}
		}
		return ("");
	}
	
	/**
	 * Find the name of the map that contains the specified location
	 * 
	 * @param locName
	 * @return a string containing the name of the map or "" if not found
	 */
	public String FindMapNameForLocation(String locName) {
		// Returns the map's "s" attribute; GetMapNameFromLocation returns its "name" attribute
		// instead.
		if (locName == null) 
			return "";
			
		/*
		 * Look for the location in each map
		 */
		for (int idx=0, num = this.GetNumItems(); idx<num; idx++) {
	    	// For each LOC element in the map:
	    	for (int idx2=0, num2=getNumSubItems(idx); idx2<num2; idx2++) {
	    		NorbeRaElement elem = this.GetSubElement("Loc",idx, idx2);
	    		if (elem != null) {
		    		String name = elem.GetAttribute("s");
		    		if (locName.equals(name)) {
		    			// Found the location, return the map name
		    			return GetElement(idx).GetAttribute("s");
		    		}
	    		}
   
    		}  	
	
		}
		
		return "";
	}
	
	/**
	 * Get the size of the map file image corresponding to the map name.
	 * @param mapName
	 * @param w width holder, returned value
	 * @param h height holder, returned value
	 * @return true if found
	 */
	public boolean GetMapSizeFromMapName(String mapName, Integer[] w, Integer[] h) {
		if(mapName == null)
			return false;
		
		for (int idx=0, num = this.GetNumItems(); idx<num; idx++) {
			// Matches the full "s" attribute, as returned by FindMapNameForLocation. A missing or
			// non-numeric width or height throws NumberFormatException.
			if((getElem(idx).getAttribute("s")).equals(mapName)) {
				w[0] = Integer.parseInt((getElem(idx).getAttribute("width")));
				h[0] = Integer.parseInt((getElem(idx).getAttribute("height")));
				return true;
			}
		}
		return false;
	}

	/**
	 * Get the size of the map file image which includes the location.
	 * @param locName
	 * @param w width holder, returned value
	 * @param h height holder, returned value
	 * @return true if found
	 */
	public boolean GetMapSizeFromLocation(String locName, Integer[] w, Integer[] h) {
		if(locName == null)
			return false;
		
		for (int idx=0, num = this.GetNumItems(); idx<num; idx++) {
	    	// For each LOC element in the map:
		   	for (int idx2=0, num2=getNumSubItems(idx); idx2<num2; idx2++) {
	    		NorbeRaElement elem = this.GetSubElement("Loc",idx, idx2);
	    		if (elem != null) {
		    		String name = elem.GetAttribute("s");
		    		if (locName.equals(name)) {
		    			// Found the location, return the map size
					    w[0] = Integer.parseInt(getElem(idx).getAttribute("width"));
					    h[0] = Integer.parseInt(getElem(idx).getAttribute("height"));
		    			return true;
		    		}
	    		}
   
    		}  			
		   	
		}
		
		return false;
	}

	/**
	 * Get the location corresponding to the input location name
	 * @param locName
	 * @param x location coordinate holder, returned value
	 * @param y location coordinate holder, returned value
	 * @return true if found
	 */
	public boolean GetMapLocation(String locName, Integer[] x, Integer[] y) {
		if(locName == null)
			return false;
		
		// The first matching Loc across all maps wins.
		for (int idx=0, num = this.GetNumItems(); idx<num; idx++) {
	    	// For each LOC element in the map:
	    	for (int idx2=0, num2=getNumSubItems(idx); idx2<num2; idx2++) {
	    		NorbeRaElement elem = this.GetSubElement("Loc",idx, idx2);
	    		if (elem != null) {
		    		String name = elem.GetAttribute("s");
		    		if (locName.equals(name)) {
		    			// Found the location, return its coordinates
		    			x[0] = Integer.parseInt(GetSubElement("Loc",idx, idx2).GetAttribute("x0"));
		    			y[0] = Integer.parseInt(GetSubElement("Loc",idx, idx2).GetAttribute("y0"));
		    			return true;
		    		}
	    		}
   
	    	}  			
	    	
	    }
	    
		return false;
	}
	
	/**
	 * Find map name which includes the location.
	 * @param locName
	 * @return the "name" attribute of the map or "" if not found
	 */
	public String GetMapNameFromLocation(String locName) {
		if(locName == null)
			return "";
		
		for (int idx=0, num = this.GetNumItems(); idx<num; idx++) {
	    	// For each LOC element in the map:
	    	for (int idx2=0, num2=getNumSubItems(idx); idx2<num2; idx2++) {
	    		NorbeRaElement elem = this.GetSubElement("Loc",idx, idx2);
	    		if (elem != null) {
		    		String name = elem.GetAttribute("s");
		    		if (locName.equals(name)) {
		    			// Found the location, return the map name
		    			return GetElement(idx).GetAttribute("name");
		    		}
	    		}
   
	    	}  			
	    	
	    }
		return "";
	}

	public String GetLocName(int map, int loc) {
		int num = this.GetNumItems();
    	// Returns "" when either index is past the end.
    	if (map < num) {
        	int num2 = getNumSubItems(map);
        	if (loc < num2) {
        		return GetSubElement("Loc", map, loc).GetAttribute("s");
        	}
    	}
    	return "";
	}
    /**
     * Find the locations on the same map in order of distance from the 
     * x0,y0 coordinates of the specified location
     * 
     * @param locName
     * @param mapIndex
     * @param locList
     * @return the number of locations found
     */
	public int GetLocationsNearby(String locName, Integer[] mapIndex, List<String> locList) {
		// Distances are squared, e.g. an offset of (3,4) gives 25. Locations at the same
		// coordinates as locName, including itself, are left out. When locName is not found,
		// mapIndex is untouched and 0 is returned.
		locList.clear();
		ArrayList<Integer> distList = new ArrayList<Integer>();
		/*
		 * Get x0,y0 for locName
		 */
		Integer[] x0  = new Integer[1];
		Integer[] y0  = new Integer[1];
		Integer x=0,y=0;
		Integer mapIdx = 0;
		if (GetMapLocation(locName, x0, y0)) {
	    	String mapName = FindMapNameForLocation(locName);	    	

			for (int idx=0, num = this.GetNumItems(); idx<num; idx++) {
		    	// For each LOC element in the map:
		    	for (int idx2=0, num2=getNumSubItems(idx); idx2<num2; idx2++) {
		    		// Is this map our chosen?
		    		if (mapName.equals(GetElement(idx).GetAttribute("s"))) {
		    			LogUtil.i("MapsXml", "Map found: "+mapName);
		    			mapIdx = idx;
		    			x = Integer.parseInt(GetSubElement("Loc",mapIdx, idx2).GetAttribute("x0"));
		    			y = Integer.parseInt(GetSubElement("Loc",mapIdx, idx2).GetAttribute("y0"));
		    			if((!x.equals(x0[0])) || (!y.equals(y0[0]))) {
			    			int distance = ((x-x0[0])*(x-x0[0])+(y-y0[0])*(y-y0[0]));
			    			if (distance < 0)
			    				distance = -distance;
			    			LogUtil.i("MapsXml", "Loc("+ GetLocName(mapIdx, idx2) +") distance: "+distance);
			    			// At this point we know the loc is on the map of interest
			    			// Insert it so the list stays sorted by distance
			    			boolean found = false;
			    			// Insertion keeps ascending order, and a tie goes before the existing
			    			// equal entry.
			    			for(int d=0; (d<distList.size()) && !found; d++) {
			    				if(distance<=distList.get(d)) {
			    					distList.add(d, distance);
			    					locList.add(d, GetLocName(mapIdx, idx2));
			    					found = true;
			    				}
			    			}
			    			if(!found) {
		    					distList.add(distList.size(), distance);
		    					locList.add(locList.size(), GetLocName(mapIdx, idx2));	
			    			}
		    			}
		    		}   
	    		}  			
	    		
		    }
		    mapIndex[0] = mapIdx;
	   
		}
		
		return distList.size();
	}
}
