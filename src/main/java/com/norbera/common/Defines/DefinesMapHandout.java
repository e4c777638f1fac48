/*
 * Defines a handout button for a map, which supplies icon resource names and picks the "_2x"
 * variants when EPUtility.useHighDensity() is true. The constructor passes the handler and the
 * panorama flag to the base class along with the fixed arguments "map", 0 and true.
 */
package com.norbera.common.Defines;

import com.norbera.common.Utils.EPUtility;

public class DefinesMapHandout extends DefinesHandoutButton implements DefinesHandoutButton.DefinesHandoutButtonInterface {
	
	public DefinesMapHandout(DefinesHandoutButton.DefinesHandoutButtonHandler val, boolean bPanoramaItem) {
		super(val, bPanoramaItem, "map", 0, true);
	}
	
	public String GetIconEnabledName(int pos) {
		return (EPUtility.useHighDensity() ? "ep_mapxml_2x" : "ep_mapxml");
	}
	public String GetIconDisabledName(int pos) {
		return (EPUtility.useHighDensity() ? "ep_map_dis_2x" : "ep_map_dis");
	}
	public String GetIconSelName(int pos) {
		return (EPUtility.useHighDensity() ? "ep_map_sel_2x" : "ep_map_dis");
	}
}
