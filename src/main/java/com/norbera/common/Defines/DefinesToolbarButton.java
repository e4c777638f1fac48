/*
 * A handout button for a toolbar whose three icon names (normal, selected and disabled) are fixed
 * in the constructor and returned whatever the requested type is.
 */
package com.norbera.common.Defines;

public class DefinesToolbarButton extends DefinesHandoutButton {

	String icon_sel = "";
	String icon = "";
	String icon_dis = "";

	public DefinesToolbarButton(DefinesHandoutButtonHandler handler, boolean enabled, String name, String icon, String icon_sel, String icon_dis) {
		super(handler, enabled, name, 0, false);
		this.icon = icon;
		this.icon_sel = icon_sel;
		this.icon_dis = icon_dis;
	}

	@Override
	public String GetIconEnabledName(int type) {
		return icon;
	}

	@Override
	public String GetIconDisabledName(int type) {
		return icon_dis;
	}

	@Override
	public String GetIconSelName(int type) {
		return icon_sel;
	}
	
}
