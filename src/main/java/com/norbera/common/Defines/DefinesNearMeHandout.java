/*
 * Handout button fixed to the "nearme" name, a token of 0 and a final flag of true. It supplies
 * the drawable names for the enabled, disabled and selected icons, each switching to its "_2x"
 * variant when EPUtility.useHighDensity() is true. The ms argument does not affect any name.
 */
package com.norbera.common.Defines;

import com.norbera.common.Utils.EPUtility;

public class DefinesNearMeHandout extends DefinesHandoutButton
										implements DefinesHandoutButton.DefinesHandoutButtonInterface {
	
	public DefinesNearMeHandout(DefinesHandoutButton.DefinesHandoutButtonHandler _h, boolean enabled){
		super(_h, enabled, "nearme", 0, true);
	}

	@Override
	public String GetIconEnabledName(int ms) {
		return(EPUtility.useHighDensity()?"ep_nearmexml_2x":"ep_nearmexml");
	}

	@Override
	public String GetIconDisabledName(int ms) {
		return(EPUtility.useHighDensity()?"ep_nearme_dis_2x":"ep_nearme_dis");
	}

	@Override
	public String GetIconSelName(int ms) {
		return(EPUtility.useHighDensity()?"ep_nearme_sel_2x":"ep_nearme_sel");
	}

}
