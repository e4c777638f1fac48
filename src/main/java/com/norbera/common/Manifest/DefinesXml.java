package com.norbera.common.Manifest;

import com.norbera.common.Utils.LogUtil;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;

/*
 * The event's settings, defines_N.xml (bundled: data/defines_0.xml):
 *
 * <Defines>
 *     <Define name="EP_PROJECT_NAME" value="attd17"/>
 *     ...
 * </Defines>
 */
public class DefinesXml extends NorbeRaXml
{
	private static final String TAG = "DefinesXml";
	private static final String elemNameArray = "Define";

	private HashMap<String, String> defineMap = new HashMap<String, String>();
	private Defines defines = null;

	public DefinesXml(String url, String name)
	{
		super(url, name, "Defines", Arrays.asList(elemNameArray.split(",")), false);
	}

	// Open(), OpenFile() and OpenFile(path) all end here: (re)load the name/value map.
	@Override
	public synchronized boolean parseXmlFile(InputStream in_s, boolean bStore2OnDemand)
	{
		boolean bOk = super.parseXmlFile(in_s, bStore2OnDemand);

		defineMap.clear();
		defines = null;
		DefinesValues values = getValues();
		if (bOk && values != null) {
			int num = values.getNumValuesItems();
			for (int i = 0; i < num; i++) {
				String name = values.getValuesName(i);
				if (!defineMap.containsKey(name)) {
					defineMap.put(name, values.getValuesValue(i));
				}
			}
		} else {
			LogUtil.e(TAG, "Unable to parse defines: " + GetURL());
		}
		return bOk;
	}

	/*
	 * The value of a define, "" when it is not set.
	 */
	public synchronized String getDefine(String name)
	{
		String value = defineMap.get(name);
		return (value != null) ? value : "";
	}

	/*
	 * The typed view of these defines.
	 */
	public synchronized Defines getDefines()
	{
		if (defines == null) {
			defines = new Defines(this);
		}
		return defines;
	}

	/*
	 * The defines in file order, or null when no file has been parsed.
	 */
	public DefinesValues getValues()
	{
		return (elem != null) ? new DefinesValues(new NorbeRaElement(elem)) : null;
	}
}
