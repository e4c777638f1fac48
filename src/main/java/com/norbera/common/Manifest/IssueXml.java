package com.norbera.common.Manifest;

import java.util.Arrays;

public class IssueXml extends NorbeRaXml
{
	//issue xml - two levels, stored deep: the categories, each with its items
	//<issue>
	//   <category name="Articles">
	//      <item title=".." type=".." src=".." auth_expires=".." />
	//   </category>
	//</issue>

	private static String elemNameArray = "category,item";

	public IssueXml(String path)
	{
		super(path, "issue", Arrays.asList(elemNameArray.split(",")), true);
	}
}
