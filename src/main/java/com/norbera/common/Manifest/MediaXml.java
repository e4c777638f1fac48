package com.norbera.common.Manifest;

import java.util.Arrays;

public class MediaXml extends NorbeRaXml
{
	//media.xml - only one level
	//<Media>
	//   <Item id="m1" />
	//</Media>

	private static String elemNameArray = "Item";

	public MediaXml(String url, String name)
	{
		super(url, name, "Media", Arrays.asList(elemNameArray.split(",")), false);
	}
}
