/*
 * Toolbar button that shows a highlight icon in place of its enabled icon whenever its handler
 * reports it highlighted, looked up by the button's name.
 */
package com.norbera.common.Defines;

public class DefinesHighlightToolbarButton extends DefinesToolbarButton {

	public DefinesHighlightToolbarButton(DefinesHandoutView.DefinesHighlightHandoutButtonHandler handlerIn,boolean show,String buttonName,
			                             String icon_normal, String icon_highlight,String icon_selected,String icon_disabled) 
	{
		super(handlerIn, show, buttonName, icon_normal, icon_selected,icon_disabled);
		this.icon_highlight = icon_highlight;
		handler = handlerIn;
	}

	private String icon_highlight;
	/**
	 * The same object passed to the parent, kept here in the narrower type so the highlight state
	 * can be queried.
	 */
	private DefinesHandoutView.DefinesHighlightHandoutButtonHandler handler;


	@Override
	public String GetIconEnabledName(int index)
	{
		if(handler.IsHandoutButtonHighlighted(GetName()))
		{
			return icon_highlight;
		}
		else
		{
			return icon;
		}
		
	}

	/**
	 * Reapplies the image so that a change in highlight state shows without rebuilding the view.
	 */
	public void Refresh()
	{
		SetImage(button);
	}


}
