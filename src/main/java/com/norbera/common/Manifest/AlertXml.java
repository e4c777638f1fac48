/*
 * Reads the alerts file, a flat list of Alert elements under an Alerts root, through NorbeRaXml,
 * and exposes each alert's attributes by position. Every getter goes through GetAlertAttribute, so
 * an index with no element yields an empty string instead of failing.
 */
package com.norbera.common.Manifest;

import java.util.Arrays;

public class AlertXml extends NorbeRaXml
{
	//alert.xml - only one level
	//<Alerts>
	//   <Alert id="a1" name="Title" icon="" start="2017-02-15 09:00:00" stop="2017-02-15 10:00:00" url="">
	//      <Type s="alert" />
	//      <Desc>Text of the alert</Desc>
	//   </Alert>
	//</Alerts>

	private static String elemNameArray = "Alert";

	public AlertXml(String url, String name)
	{
		// Splitting the single name "Alert" on commas gives a one-entry element list; the final
		// false is passed on unchanged to NorbeRaXml.
		super(url, name, "Alerts", Arrays.asList(elemNameArray.split(",")), false);
	}
	//---------------------------------------------------------------------------------
	private String GetAlertAttribute(int index, String attr) {
		NorbeRaElement elem = GetElement(0, index);
		// When GetElement returns null for the index, "" is returned in place of an attribute
		// value rather than null.
		if (elem != null) {
			return elem.GetAttribute(attr);
		}
		return "";
	}
	//---------------------------------------------------------------------------------
	public String GetId(int index) {
		return GetAlertAttribute(index, "id");
	}
	//---------------------------------------------------------------------------------
	public String GetName(int index) {
		return GetAlertAttribute(index, "name");
	}
	//---------------------------------------------------------------------------------
	// the icon, or a "urn:norbera:all:location:..." boundary for location alerts
	public String GetIcon(int index) {
		return GetAlertAttribute(index, "icon");
	}
	//---------------------------------------------------------------------------------
	public String GetStart(int index) {
		return GetAlertAttribute(index, "start");
	}
	//---------------------------------------------------------------------------------
	public String GetStop(int index) {
		return GetAlertAttribute(index, "stop");
	}
	//---------------------------------------------------------------------------------
	public String GetURL(int index) {
		return GetAlertAttribute(index, "url");
	}
}
