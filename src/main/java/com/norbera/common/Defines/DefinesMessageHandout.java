/*
 * Supplies the message handout button's icon names, choosing the new-message icon when newMessages
 * is set and the _2x variant of each name when EPUtility reports high density.
 */
package com.norbera.common.Defines;

import com.norbera.common.Utils.EPUtility;

public class DefinesMessageHandout extends DefinesHandoutButton implements DefinesHandoutButton.DefinesHandoutButtonInterface
{
	boolean newMessages = false;
	public DefinesMessageHandout(DefinesHandoutButtonHandler handler, boolean bLandscape, boolean newMessages)
	{	
		super(handler, bLandscape, "message", 0, true);
		this.newMessages = newMessages;
	}
	
	/**
	 * The int argument is ignored; only newMessages and density decide the name.
	 */
	public String GetIconEnabledName(int dummy)
    {
		if (newMessages) {
			return EPUtility.useHighDensity()?"ep_newmessagexml_2x":"ep_newmessagexml";
		}
		else {
			return EPUtility.useHighDensity()?"ep_messagexml_2x":"ep_messagexml";
		}
    }

    public String GetIconDisabledName(int dummy)
    {
    	return EPUtility.useHighDensity()?"ep_message_dis_2x":"ep_message_dis";	
    }

	public String GetIconSelName(int dummy)
	{
		return EPUtility.useHighDensity()?"ep_message_sel_2x":"ep_message_sel";
	}
}
