/*
 * A media cell for slide publications that shows an accessory, uses the slides cell background,
 * and takes its icon from the publication's first slide image.
 */
package com.norbera.common.Defines;

import com.norbera.common.DownloadLibraryItem;

public class DefinesXpubView extends DefinesStandardMediaView
{
	public DefinesXpubView()
	{
		ShowAccessory(true);
	}
	public DefinesXpubView(DownloadLibraryItem.DownloadLibraryHandler handler)
	{
		this();
		this.handler = handler;
	}
	
	/* descendant interface */
	protected String GetCellBackground() { return "bg_cell_slides"; }
	
	/* xpub interface */
	public void SetXpubURL(String url)
	{
		// The URL is treated as the package root, so a base of x/pub yields the icon path
		// x/pub/OEBPS/images/slide1.jpg.
		url += "/OEBPS/images/slide1.jpg";
		SetIconImage(url);
	}
}
