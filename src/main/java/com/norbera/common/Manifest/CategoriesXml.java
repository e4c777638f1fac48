package com.norbera.common.Manifest;

import java.util.Arrays;

public class CategoriesXml extends NorbeRaXml {
	private static final String elemNameArray = "Category";

	CategoriesXml(String url, String name) {
		super(url, name, "Categories", Arrays.asList(elemNameArray.split(",")), false);
	}
	
	public String GetCategoryId(int index) {
		return (index < getNumSubItems(0)) ? GetElement(0, index).GetAttribute("id") : "";
	}

	public String GetCategoryPath(int index) {
		return (index < getNumSubItems(0)) ? GetElement(0, index).GetAttribute("path") : "";
	}
	
	/*
	 * Looks up the category id by matching the s attribute
	 */
	public String GetCategoryId(String string) {
		int size = getNumSubItems(0);
		for( int i = 0; i < size; ++i )
		{
			NorbeRaElement item = GetElement(i);
			if( string.equals(item.GetAttribute("s")))
				return item.GetAttribute("id");
		}
		return "";
	}
	public String GetCategoryName(String catId)
	{
		int size = getNumSubItems(0);
		for( int i = 0; i < size; ++i )
		{
			NorbeRaElement item = GetElement(i);
			if( catId.equals(item.GetAttribute("s")))
				return item.GetAttribute("s");
		}
		return "";
	}
	
	public String GetCategoryName(int i)
	{
		NorbeRaElement item = GetElement(i);
		return (item != null) ? item.GetAttribute("s") : "";
	}
	
	public String GetCategoryColor(String catId)
	{
		int size = getNumSubItems(0);
		for( int i = 0; i < size; ++i )
		{
			NorbeRaElement item = GetElement(i);
			if( (catId != null) && catId.equals(item.GetAttribute("s")))
				return item.GetAttribute("color");
		}
		return "";
	}
	
	public String GetCategoryColor(int i)
	{
		NorbeRaElement item = GetElement(i);
		return (item != null) ? item.GetAttribute("color") : "";
	}
}
