/*
 * Schedule version of the handout button: it passes the type "schedule" to DefinesHandoutButton
 * and supplies the icon names, picking the _2x drawable when EPUtility.useHighDensity is true.
 */
package com.norbera.common.Defines;

import com.norbera.common.Utils.EPUtility;

public class DefinesScheduleHandout extends DefinesHandoutButton implements DefinesHandoutButton.DefinesHandoutButtonInterface
{
	public DefinesScheduleHandout(DefinesHandoutButton.DefinesHandoutButtonHandler handler, boolean enabled, int index)
	{
		super(handler, enabled, "schedule", index, false);
	}

	@Override
	public String GetIconEnabledName(int variant)
	{
		// Variant 0 gives the add icon and any other value gives the remove icon. The disabled and
		// selected icons ignore the variant.
		return variant == 0 ? EPUtility.useHighDensity() ? "ep_addtoschedulexml_2x" : "ep_addtoschedulexml" 
				: EPUtility.useHighDensity() ? "ep_removefromschedulexml_2x" : "ep_removefromschedulexml";
	}
	
	@Override
	public String GetIconDisabledName(int variant)
	{
		return EPUtility.useHighDensity() ? "ep_addtoschedule_dis_2x" : "ep_addtoschedule_dis";
	}
	
	@Override
	public String GetIconSelName(int variant)
	{
		return EPUtility.useHighDensity() ? "ep_addtoschedule_sel_2x" : "ep_addtoschedule_sel";
	}
}
