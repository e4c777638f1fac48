package com.norbera.common.Manifest;

import java.util.Arrays;

import org.w3c.dom.Element;

public class LibraryXml extends NorbeRaXml
{
	//library.xml - only one level, written by the download library
	//<Library>
	//   <Item type="png" local="true" pending="false" url="http://.../a.png" path="<md5 of the url>.png" />
	//</Library>

	private static String elemNameArray = "Item";

	public LibraryXml(String path)
	{
		super(path, "Library", Arrays.asList(elemNameArray.split(",")), false);
	}
	//---------------------------------------------------------------------------------
	// the file Save() writes to
	public void SetFilePath(String path)
	{
		fileNamePath = path;
	}
	//---------------------------------------------------------------------------------
	// Adds an item; a library without a file yet gets a new document
	public NorbeRaElement AddLibraryItem(String type, boolean local, boolean pending, String url, String path)
	{
		if (doc == null) {
			Create();
		}
		Element el = doc.createElement("Item");
		el.setAttribute("type", type);
		el.setAttribute("local", local ? "true" : "false");
		el.setAttribute("pending", pending ? "true" : "false");
		el.setAttribute("url", url);
		el.setAttribute("path", path);
		InsertElement(el);
		return new NorbeRaElement(el);
	}
	//---------------------------------------------------------------------------------
	// Updates the state and file name of the item for url
	public void SetLibraryItem(String url, String local, String pending, String fileName)
	{
		int num = getNumSubItems(0);
		for (int idx = 0; idx < num; idx++) {
			NorbeRaElement epElem = GetElement(0, idx);
			if (epElem.GetAttribute("url").equals(url)) {
				epElem.elem.setAttribute("local", local);
				epElem.elem.setAttribute("pending", pending);
				epElem.elem.setAttribute("path", fileName);
				break;
			}
		}
	}
}
