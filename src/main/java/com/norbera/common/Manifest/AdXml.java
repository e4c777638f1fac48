package com.norbera.common.Manifest;

import java.util.Arrays;

public class AdXml extends NorbeRaXml
{
	//ad.xml - only one level
	//<Ads>
	//   <Ad id="ad1">
	//      <Img s="http://.../banner.png" />
	//      <URL s="urn:norbera:..." />
	//   </Ad>
	//</Ads>

	private static String elemNameArray = "Ad";

	public AdXml(String url, String name)
	{
		super(url, name, "Ads", Arrays.asList(elemNameArray.split(",")), false);
	}
}
