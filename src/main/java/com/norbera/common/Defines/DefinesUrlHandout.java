package com.norbera.common.Defines;

import com.norbera.common.Utils.EPUtility;

public class DefinesUrlHandout extends DefinesHandoutButton implements
		DefinesHandoutButton.DefinesHandoutButtonInterface {

	/**
	 * DefinesUrlHandout
	 * 
	 * @param handler
	 * @param enabled
	 */
	public DefinesUrlHandout(DefinesHandoutButtonHandler handler, boolean enabled) {
		super(handler, enabled, "url", 0, true );
	}

	/**
	 * @return the disabled icon name
	 */
	public String GetIconDisabledName(int type) {
		// Each getter returns the _2x name when useHighDensity() is true, whatever type is passed.
		return EPUtility.useHighDensity() ? "ep_www_dis_2x" : "ep_www_dis";		
	}

	/**
	 * @return the pressed icon name
	 */
	public String GetIconSelName(int type) {
		return EPUtility.useHighDensity() ? "ep_www_sel_2x" : "ep_www_sel";		
	}

	/**
	 * @return the normal icon name
	 */
	public String GetIconEnabledName(int type) {
		return EPUtility.useHighDensity() ? "ep_wwwxml_2x" : "ep_wwwxml";
	}
}
