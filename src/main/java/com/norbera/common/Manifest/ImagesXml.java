/*
 * Wraps the images document (root "Images", element kind "Image") and reads each image's "name"
 * and "path" attributes by position. It can be built from a URL and name, or, from subclasses,
 * from a path alone. Every lookup branches on bUseIndex, a flag this class reads but never sets.
 */
package com.norbera.common.Manifest;

import java.util.Arrays;

public class ImagesXml extends NorbeRaXml
{
	//images.xml - only one level
	//<Images>
	//   <Image name="Image5244" s="Image5244_120x80.png">
	//      <Image5244_120x80.png path="_Image5244_120x80.png" />		
	//      <Image5244_131x77.png path="_Image5244_131x77.png" />	
	//   </Image>
	//</Images>
	
	private static boolean useIndex = false;
	/**
	 * Static and false, so UsesIndex reports no index for every instance.
	 */
	private static String elemNameArray = "Image";
	
	public ImagesXml(String url, String name)
	{
		super(url, name, "Images", Arrays.asList(elemNameArray.split(",")), false);
	}
	//---------------------------------------------------------------------------------
	protected ImagesXml(String path)
	{
		super(path, "Images", Arrays.asList(elemNameArray.split(",")), false);
	}
	//---------------------------------------------------------------------------------
	@Override public boolean UsesIndex() {
		return useIndex;
	}
	//---------------------------------------------------------------------------------
	NorbeRaElement GetImageElement(int index) {
		// Uses the one-argument GetElement when bUseIndex is set, and otherwise looks in group 0
		// by position.
		return bUseIndex ? GetElement(index) : GetElement(0, index);
	}
	//---------------------------------------------------------------------------------
	public String GetImageName(int index) {
		// Reads only when bUseIndex is false. It returns "" in indexed mode and when no element
		// exists at that position.
		if (!bUseIndex) {
			//<Image name="1kEoltTallComputers" s="1kEoltTallComputers_64x64.png" />
			NorbeRaElement epElem = GetElement(index);
			if (epElem != null) {
				return epElem.GetAttribute("name");
			}
		}
		return "";
	}
	//---------------------------------------------------------------------------------
	public String GetImagePath(int index) {
		// Follows the same rule as GetImageName: "" in indexed mode or when the element is absent,
		// otherwise its "path" attribute.
		if (!bUseIndex) {
			NorbeRaElement epElem = GetElement(index);
			if (epElem != null) {
				return epElem.GetAttribute("path");
			}
		}
		return "";
	}
}
