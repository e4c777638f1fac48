package com.norbera.common;

import com.norbera.common.Manifest.Defines;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Maps each field name to one SelectorVal. A value may itself be a semicolon separated list.
 */
public class SelectorSet {

	private static final String TAG = "SelectorSet";

	// list of selector items that are set
	protected HashMap<String, SelectorVal> selectorMap = new HashMap<String, SelectorVal>();

	// constructor
	public SelectorSet() {
	}

	// copy constructor, this is pass by reference, not value
	public SelectorSet(SelectorSet set) {
		// Shares the same map object, so changes through either set show in both.
		selectorMap = set.selectorMap;
	}

	public SelectorSet Copy() {

		// Always returns an AgendaSelectorSet. Entries are new SelectorVal objects, so changing a
		// value in the copy leaves this set alone.
		SelectorSet tmp = new AgendaSelectorSet();
		tmp.selectorMap = new HashMap<String, SelectorVal>(this.selectorMap);
		for (Map.Entry<String, SelectorVal> entry : tmp.selectorMap.entrySet()) {
			SelectorVal src = entry.getValue();
			SelectorVal val = new SelectorVal();
			val.SetName(src.GetName());
			val.SetValue(src.GetValue());
			val.SetWrapper(src.GetWrapper());
			entry.setValue(val);
		}
		return tmp;
	}

	/**
	 * Fields already set here keep their value. New fields are added with an empty wrapper.
	 */
	public void Merge(SelectorSet set) {
		HashMap<String, SelectorVal> map = set.GetMap();

		Iterator<Map.Entry<String, SelectorVal>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, SelectorVal> pairs = (Map.Entry<String, SelectorVal>) it
					.next();

			// if not set yet then add it
			if (IsSet(pairs.getKey()) == false) {
				this.Add(pairs.getKey(), pairs.getValue().GetValue());
			}
		}
	}

	/**
	 * Clears the set first, so an empty or unparsable URN leaves it empty. Each entry has the form
	 * "name=v1;v2", and an entry without exactly one "=" is skipped. Returns true if at least one
	 * field was added. A null valid list accepts every field.
	 */
	public boolean initWithURN(String urn,
			ArrayList<String> validSelectorNamesList) {

		boolean result = false;
		Clear();

		if (urn.length() > 0) {

			String[] table = new String[1];
			String[] type = new String[1];

			ArrayList<String> fieldList = new ArrayList<String>();

			if (EPUtility.ParseURNForTypeAndActivity(urn, table, type,
					fieldList)) {

				for (int idx = 0; idx < fieldList.size(); idx++) {

					String[] partsList = fieldList.get(idx).split("=");
					if (partsList.length == 2) {

						String[] valList = partsList[1].split(";");
						if (valList.length > 0) {
							String field = partsList[0];
							String val = partsList[1];

							// Only add the entry if it is in the valid list,
							// when one is given
							if (validSelectorNamesList != null) {
								boolean bFound = false;
								for (int x = 0; x < validSelectorNamesList
										.size(); x++) {
									if (validSelectorNamesList.get(x).equals(
											field)) {
										bFound = true;
										break;
									}
								}
								if (bFound) {
									// Add it to the current set
									Add(field, val);
									result = true;
								}
							} else {

								// Add it to the current set
								Add(field, val);
								result = true;
							}

						}
					}
				}
			}
		}
		return result;
	}

	//create a string list of stuff from our selector map
	public String GetValueListAsString() {

		// Values are joined with commas in HashMap iteration order, not insertion order.
		String ret = "";
		LogUtil.i(TAG, "SelectorSet");
		Iterator<Map.Entry<String, SelectorVal>> it = selectorMap.entrySet()
				.iterator();
		int cnt = 0;
		while (it.hasNext()) {
			Map.Entry<String, SelectorVal> pairs = (Map.Entry<String, SelectorVal>) it
					.next();

			if (cnt > 0) {
				ret += ",";
			}
			ret += pairs.getValue().GetValue();
			cnt++;
		}
		return ret;
	}

	public void Print() {

		LogUtil.i(TAG, "SelectorSet");
		Iterator<Map.Entry<String, SelectorVal>> it = selectorMap.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<String, SelectorVal> pairs = (Map.Entry<String, SelectorVal>) it
					.next();
			if (Defines.EP_DEBUG)
			System.out.println(pairs.getKey() + " = " + pairs.getValue().GetValue());

		}
	}

	public boolean Empty() {
		return selectorMap.size() == 0;
	}

	public int Num() {
		return selectorMap == null ? 0 : selectorMap.size();
	}

	// will subtract if a field name is set to be excluded
	public int Num(String excludeField) {

		// Will return - 1 if there is a field listed in the exclude field
		if (excludeField != null && excludeField.length() > 0
				&& selectorMap.keySet().contains(excludeField)) {

			return Num() - 1;
		} else {
			return Num();
		}
	}

	//Subtract if in the exclude field list
	public int Num(Collection<String> excludeFields) {
		int i;
		if (excludeFields != null && excludeFields.size() > 0) {

			i = Num();

			// Subtract by the number of items set, do not include non-set ones
			Iterator<String> itr = excludeFields.iterator();

			while (itr.hasNext()) {
				String val = itr.next().toString();
				if (IsSet(val)) {
					i--;
				}
			}
		} else {
			i = Num();
		}

		return i;
	}

	// check whether a field has a value in our selector map
	public boolean IsSet(String field) {
		SelectorVal selectorVal = selectorMap.get(field);

		if (selectorVal != null) {
			return true;
		}

		return false;
	}

	public void SetMatchingFieldList(ArrayList<String> fieldListIn,
			ArrayList<String> fieldListOut) {

		for (int idx = 0; idx < fieldListIn.size(); idx++) {

			SelectorVal selectorVal = selectorMap.get(fieldListIn.get(idx));
			if (selectorVal != null) {
				fieldListOut.add(selectorVal.GetName());
			}
		}
	}

	// add the field names of the selector map to the list
	public void SetSelectorFieldList(ArrayList<String> fieldList) {
		for (Map.Entry<String, SelectorVal> entry : selectorMap.entrySet()) {
			String key = entry.getKey();
			fieldList.add(key);
		}
	}

	public ArrayList<String> GetKeys() {
		Set<String> keys = selectorMap.keySet();
		return new ArrayList<String>(keys);
	}

	/**
	 * Position follows HashMap iteration order, which can change when the map changes. An index
	 * out of range returns "".
	 */
	public String GetField(int idx) {
		int cnt = 0;
		Iterator<Map.Entry<String, SelectorVal>> it = selectorMap.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<String, SelectorVal> pairs = (Map.Entry<String, SelectorVal>) it
					.next();

			if (cnt == idx) {
				return pairs.getValue().GetName();
			}
			cnt++;
		}
		return "";
	}

	public HashMap<String, SelectorVal> GetMap() {
		return selectorMap;
	}

	public void Clear() { selectorMap.clear(); }

	/**
	 * An existing field is updated in place, otherwise a new entry is created. Always returns
	 * true.
	 */
	public boolean Add(String field_name, String field_val, String wrapper) {

		if (this.Set(field_name, field_val, wrapper) == false) {

			// Not set yet, so add it to the map
			SelectorVal selectorVal = new SelectorVal();
			selectorVal.SetName(field_name);
			selectorVal.SetValue(field_val);
			selectorVal.SetWrapper(wrapper);

			selectorMap.put(field_name, selectorVal);
		}
		return true;
	}
	
	//Add or Set a field value
	public boolean Add(String field_name, String field_val) {
		return Add(field_name, field_val, "");
	}

	//Get rid of field in the row
	public boolean Remove(String field_name){
		return selectorMap.remove(field_name) != null;
	}
	
	//Remove the field and the value
	public boolean Clear(String field_name)
	{
		return Remove(field_name);
	}
	
	/**
	 * An empty wrapper keeps the existing one. A missing field returns false and is not added.
	 */
	boolean Set(String field_name, String field_val, String wrapper) {

		SelectorVal selectorVal = selectorMap.get(field_name);
		if (selectorVal != null) {
			selectorVal.SetValue(field_val);
			if (!wrapper.equals("")) {
				selectorVal.SetWrapper(wrapper);
			}
			return true;
		}
		return false;
	}

	public boolean Set(String field_name, String field_val) {
		return Set(field_name, field_val, "");
	}

	/**
	 * A missing field and an empty value both return "".
	 */
	public String GetValue(String field_name) {
		SelectorVal selectorVal = selectorMap.get(field_name);
		return selectorVal != null ? selectorVal.GetValue() : "";
	}

	//get the wrapper of a selector field
	public String GetWrapper(String field_name) {
		SelectorVal selectorVal = selectorMap.get(field_name);
		return selectorVal != null ? selectorVal.GetWrapper() : "";
	}
}
