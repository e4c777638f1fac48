/*
 * Defines the share handout button. The superclass receives the handler, the support flag, the
 * name "share", 0 and true. The icon getters return resource names, using the "_2x" variants when
 * EPUtility reports high density.
 */
package com.norbera.common.Defines;

import com.norbera.common.Utils.EPUtility;

public class DefinesShareHandout extends DefinesHandoutButton implements DefinesHandoutButton.DefinesHandoutButtonInterface {

	///////////////////////////////////////////////////////////////
	// Public interface 

	public DefinesShareHandout(DefinesHandoutButtonHandler in_handler, boolean in_support) {
		super( in_handler, in_support, "share", 0,true);
	}
	
	/**
	 * The index is ignored here, so every index gets the same name.
	 */
	@Override
	public String GetIconEnabledName(int index) {
		return EPUtility.useHighDensity()?"ep_sharethisxml_2x":"ep_sharethisxml";
	}

	@Override
	public String GetIconDisabledName(int index) {
		return EPUtility.useHighDensity()?"ep_sharethis_dis_2x":"ep_sharethis_dis";
	}
	
	@Override
	public String GetIconSelName(int index) {
		return EPUtility.useHighDensity()?"ep_sharethis_sel_2x":"ep_sharethis_sel";
	}

}
