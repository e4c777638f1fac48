/*
 * Reads the Category children of a Categories root through the base class's first item list, and
 * looks up each child's attributes by its position.
 */
package com.norbera.common.Manifest;

import java.util.Arrays;

/**
 * Corresponds to the Category elements within the Categories node.
 */
public class ExhCategoriesXml extends NorbeRaXml
{
	private static String elemNameArray = "Category";

	ExhCategoriesXml(String url, String storeName)
	{
		// Splitting the single name on commas gives a one-entry list, so every lookup here uses
		// item list 0, and deep storage stays off.
		super(url,storeName,"Categories", Arrays.asList(elemNameArray.split(",")), false);
	}
	
	public int GetNumCategories() 
	{
		return getNumSubItems(0);
	}
	
	/**
	 * Returns name at Categories::Category[catIdx].s
	 */
	public String GetTypeName (int catIdx) {
		return GetElement(0,catIdx).GetAttribute("s");
	}
	
	String GetId (int catIdx) {
		return GetElement(0,catIdx).GetAttribute("type");
	}
	
	/**
	 * Returns type at Categories::Category[catIdx].type
	 */
	public String GetType (int catIdx) {
		return GetElement(0,catIdx).GetAttribute("type");
	}

	boolean HasType (String type) {
		boolean ret = false;
		int cnt = GetNumCategories();
		for (int i = 0; i < cnt; ++i) {
			if (GetType(i).equals(type)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
}
