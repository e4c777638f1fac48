/*
 * Wraps the exhibitor list, whose root tag is "Orgs" and whose only element kind is "Org", and
 * finds an exhibitor by its trimmed Name text, by id or by position, or returns its image file
 * name. Every lookup by position goes through GetElement(0, index), so group 0 is treated as the
 * only group.
 */
package com.norbera.common.Manifest;

import java.util.Arrays;

public class ExhibitorsXml extends NorbeRaXml
{
	//exhibitors.xml - only one level. no "ExhCategoryList" tag.
	//Org elements, each with sub-elements such as Name and Img
		static protected boolean useIndex = true;
		private static String elemNameArray = "Org";
		@Override protected boolean UsesIndex() {
			return useIndex;
		}

		ExhibitorsXml(String url, String name) {
			// Splitting "Org" on commas gives a one-item list, ["Org"].
			super(url, name, "Orgs", Arrays.asList(elemNameArray.split(",")), false);
		}
		//---------------------------------------------------------------------------------
		int GetExhibitorIndexFromName(String name) {
			// Linear scan in document order that returns the position of the first exhibitor whose
			// trimmed Name text equals the argument exactly (case-sensitive). The argument itself
			// is not trimmed, and -1 means no match.
			int nExhibitors = getNumSubItems(0);

			for (int idxExh=0; idxExh < nExhibitors; idxExh++) {
				NorbeRaElement epElem = GetElement(0, idxExh);
				if (epElem != null) {
					NorbeRaElement epName = epElem.GetSubElement("Name");
					String s_name = epName.GetText();
					s_name = s_name.trim();
					if (name.equals(s_name)) {
						return idxExh;
					}
				}
			}
			return -1;
		}
		//---------------------------------------------------------------------------------
		int GetExhibitorIndex(String id) {
			return GetElementIndex(id);
		}
		//---------------------------------------------------------------------------------
		NorbeRaElement GetExhibitorElement(String id) {
			return GetElement(id);
		}
		//---------------------------------------------------------------------------------
		NorbeRaElement GetExhibitorElement(int index) {
			return GetElement(0, index);
		}
		//---------------------------------------------------------------------------------
		String GetExhibitorImage(int index) {
			// Returns the "s" attribute of the exhibitor's Img child, or "" when either the
			// exhibitor or its Img child is missing.
			NorbeRaElement exhElement = GetElement(0, index);

			if (exhElement != null) {
				NorbeRaElement imgElement = exhElement.GetSubElement("Img");

				if (imgElement != null) 
					return imgElement.GetAttribute("s");
			}
			return "";
		}
	}
