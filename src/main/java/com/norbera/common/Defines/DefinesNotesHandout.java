/*
 * Handout button named "notes" that passes its message token and false to the base class. It
 * supplies drawable names for each state, with "_2x" variants under high density. Only the enabled
 * icon depends on ms. The disabled state always uses the compose image and the selected state
 * always uses the notes image.
 */
package com.norbera.common.Defines;

import com.norbera.common.Utils.EPUtility;

public class DefinesNotesHandout extends DefinesHandoutButton
										implements DefinesHandoutButton.DefinesHandoutButtonInterface {
		
	public DefinesNotesHandout(DefinesHandoutButton.DefinesHandoutButtonHandler _h,
										  boolean enabled,
										  int _msgToken){
		super(_h, enabled, "notes", _msgToken, false);
	}
	
	@Override
	public String GetIconEnabledName(int ms) {
	// Index 0 shows the compose icon, any other index the notes icon
		if (ms == 0) {
			return(EPUtility.useHighDensity()?"ep_composexml_2x":"ep_composexml");
		} else {
			return(EPUtility.useHighDensity()?"ep_notesxml_2x":"ep_notesxml");
		}
	}

	@Override
	public String GetIconDisabledName(int ms) {
		return(EPUtility.useHighDensity()?"ep_compose_dis_2x":"ep_compose_dis");
	}

	@Override
	public String GetIconSelName(int ms) {
		return(EPUtility.useHighDensity()?"ep_notes_sel_2x":"ep_notes_sel");
	}

}
