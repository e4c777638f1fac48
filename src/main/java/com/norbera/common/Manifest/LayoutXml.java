/*
 * Wraps the layout document (root "Layout", element kind "Tab") and looks up tab titles by
 * activity or URL. It also builds one DefinesLayout from the root element on first request and
 * caches it.
 */
package com.norbera.common.Manifest;

import com.norbera.common.Defines.DefinesLayout;

import java.util.Arrays;

public class LayoutXml extends NorbeRaXml
{
	private static final String elemNameArray="Tab";
	private DefinesLayout definesLayout=null;
	
	LayoutXml(String url, String name)
	{
		super(url, name, "Layout", Arrays.asList(elemNameArray.split(",")), false);
	}
	//---------------------------------------------------------------------------------
	public synchronized DefinesLayout GetLayout() {
		
		if (definesLayout == null)
		{
			definesLayout = new DefinesLayout(new NorbeRaElement(elem));
		}
		return definesLayout;
	}
	/**
	 * Returns the title of the first tab whose "activity" equals the argument, or whose activity
	 * is "LaunchURN" and whose "url" equals the argument. && binds tighter than ||, so either case
	 * matches. Returns "" when no tab matches.
	 */
	public String getLayoutTitle(String s_activityOrUrl)
	{
		String title = "";
		for (int i =0; i < getNumSubItems(0); i++)
		{
			if (getElem(i) != null)
			{
				if (getElem(i).getAttribute("activity").equals(s_activityOrUrl) ||
					getElem(i).getAttribute("activity").equals("LaunchURN") && getElem(i).getAttribute("url").equals(s_activityOrUrl))
				{
					title = getElem(i).getAttribute("title");
					break;
				}
			}
		}		
		
		return title;
	}
	/**
	 * s_title must have at least one slot, and slot 0 is always written. The favorites URN tab's
	 * title wins; otherwise the EmailNotes tab's title is used. Returns false only when that
	 * fallback title is "" too.
	 */
	public boolean getFavoritesTitle(String[] s_title)
	{
		//look for urn favorites
		boolean b_return = true;
		for (int i =0; i < getNumSubItems(0); i++)
		{
			if (getElem(i) != null)
			{
				if (getElem(i).getAttribute("activity").equals("LaunchURN") && getElem(i).getAttribute("url").equals("urn:norbera:all:favorites::"))
				{
					s_title[0] = getElem(i).getAttribute("title");
					return b_return;
					
				}
			}
		}
		//if not, look for EmailNotes
		s_title[0] = getLayoutTitle("EmailNotes");
		//if still not there, return false
		if (s_title[0].equals(""))
		{
			b_return = false;
		}
		
		return b_return;
	}
}
