package com.norbera.common.Manifest;

import java.util.Arrays;

public class TwitterXml extends NorbeRaXml
{
	//twitter.xml - an Atom feed, one level
	//<feed>
	//   <entry>
	//      <published>..</published> <link href=".."/> <content>..</content>
	//      <author><name>..</name><uri>..</uri></author>
	//   </entry>
	//</feed>

	private static String elemNameArray = "entry";

	public TwitterXml(String url, String name)
	{
		super(url, name, "feed", Arrays.asList(elemNameArray.split(",")), false);
	}
}
