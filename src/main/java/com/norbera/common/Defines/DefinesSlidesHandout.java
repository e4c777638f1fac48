/*
 * Slides counterpart of the share handout button. It passes "slides", 0 and true to
 * DefinesHandoutButton and returns enabled, disabled and selected icon names, with "_2x" on
 * high-density screens; the index argument is ignored.
 */
package com.norbera.common.Defines;

import com.norbera.common.Utils.EPUtility;

public class DefinesSlidesHandout extends DefinesHandoutButton  implements DefinesHandoutButton.DefinesHandoutButtonInterface {
	
	public DefinesSlidesHandout(  DefinesHandoutButtonHandler in_handler,boolean in_support) {
		super( in_handler,in_support,"slides",0,true);
	}
	
	
	@Override
	public String GetIconEnabledName(int index) {
		return EPUtility.useHighDensity()?"ep_slidesxml_2x":"ep_slidesxml";
	}

	@Override
	public String GetIconDisabledName(int index) {
		return EPUtility.useHighDensity()?"ep_slides_dis_2x":"ep_slides_dis";
	}
	
	@Override
	public String GetIconSelName(int index) {
		return EPUtility.useHighDensity()?"ep_slides_sel_2x":"ep_slides_sel";
	}
}
