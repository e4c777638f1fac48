package com.norbera.common.Manifest;

/*
 * The name/value list of a defines file: every child element of <Defines>,
 * <Define name="EP_PROJECT_NAME" value="attd17"/>, in file order.
 */
public class DefinesValues extends NorbeRaXml
{
	public DefinesValues(NorbeRaElement elem)
	{
		super(elem);
	}

	public int getNumValuesItems()
	{
		return getNumSubItems(0);
	}

	public String getValuesName(int index)
	{
		return GetElement(index).GetAttribute("name");
	}

	public String getValuesValue(int index)
	{
		return GetElement(index).GetAttribute("value");
	}
}
