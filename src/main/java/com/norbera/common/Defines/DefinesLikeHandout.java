/*
 * Supplies the "like" handout button's icon resource names, choosing the "_2x" names when
 * EPUtility.useHighDensity() is true.
 */
package com.norbera.common.Defines;

import com.norbera.common.Utils.EPUtility;

public class DefinesLikeHandout extends DefinesHandoutButton implements DefinesHandoutButton.DefinesHandoutButtonInterface
{

	public DefinesLikeHandout(DefinesHandoutButton.DefinesHandoutButtonHandler handler, boolean enabled, int index)
	{
		super(handler, enabled, "like", index, false);
	}

	@Override
	public String GetIconEnabledName(int segmentIndex)
	{
		// Segment 0 gets its own enabled icon and every other segment the "on" icon; the disabled
		// and selected names ignore the segment.
		if(segmentIndex == 0){
		   return(EPUtility.useHighDensity() ? "ep_likexml_2x" : "ep_likexml");
		}

		return(EPUtility.useHighDensity() ? "ep_likeon_2x" : "ep_likeon");
	}

	@Override
	public String GetIconDisabledName(int segmentIndex)
	{
		return(EPUtility.useHighDensity() ? "ep_like_dis_2x" : "ep_like_dis");
	}

	@Override
	public String GetIconSelName(int segmentIndex)
	{
		return(EPUtility.useHighDensity() ? "ep_like_sel_2x" : "ep_like_sel");
	}

}
