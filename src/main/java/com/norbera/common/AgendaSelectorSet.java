/*
 * Extends the selector set with the agenda modes "day" and "mae", which may each hold several
 * values, kept in a separate map as semicolon-joined strings. Add routes those two names into that
 * map and all other fields to the base set. Counting, lookup, removal and clearing consult both
 * stores, checking the extended map first. Num counts each extended mode once, however many values
 * it holds.
 */
package com.norbera.common;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AgendaSelectorSet extends SelectorSet {

    // Additional selector modes
    public static final String MODE_NOW = "now";
    public static final String MODE_FUTURE = "future";
    public static final String MODE_DAY = "day";
    public static final String MODE_TIME = "mae";

    /**
     * Time ranges put "##-##" between a start and an end time, e.g. morning runs from 00:00:00 to
     * 11:59:59.
     */
    public static final String TIME_MORNING = "00:00:00##-##11:59:59";
    public static final String TIME_AFTERNOON = "12:00:00##-##16:59:59";
    public static final String TIME_EVENING = "17:00:00##-##23:59:59";
    
    // Modes that will support multiple values
    private Map<String, String> mExtendedModes = new HashMap<String, String>();
    
    /************************************/
    /* Overrides from SelectorSet */
    @Override
    public SelectorSet Copy()
    {
        // New maps are built so the copy's entries can change without touching this set.
        AgendaSelectorSet tmp = new AgendaSelectorSet();
        tmp.mExtendedModes = new HashMap<String, String> (mExtendedModes);
        tmp.selectorMap  = new HashMap<> (selectorMap);
        return tmp;
    }

    @Override
    public boolean Remove(String field_name)
    {
        // A name found among the extended modes is removed only there; the base set is consulted
        // only when it is absent.
        return mExtendedModes.remove(field_name) != null ? true : super.Remove(field_name);
    }

    public int NumPrimary(){ return super.Num(); } // returns no. of items in primary set, not deep set

    @Override
    public int Num() { return mExtendedModes == null ? 0 : mExtendedModes.size()+super.Num(); }
    
    @Override
    public int Num(String excludeField) {
        if( excludeField != null && excludeField.length() > 0 ) {
            // Check to see if the field we are excluding is in the extended mode, if it is
            // then we will exclude it in the total length count below.
            String val = excludeField;
            // In a search, mae or day can be considered a starttime
            if( val.equals("start") ) {
                val = MODE_TIME;
            } else if( val.equals("date") ) {
                val = MODE_DAY;
            }
            // A search field "start" matches the "mae" mode and "date" matches "day", so excluding
            // either one drops that extended mode from the count.
            if( mExtendedModes.keySet().contains(val) ) {
                // calling super access the deep copy selectorSet
                return super.Num(excludeField) - 1; // The extended mode should not be included in the total
            }
        }
        return super.Num(excludeField);
    }
    
    @Override
    public int Num(Collection<String> excludeFields) {
        int i = 0;

        if( excludeFields != null && excludeFields.size() > 0 ) {
            i = Num();
            // Check each of the excludeFields 
            Iterator<?> itr = excludeFields.iterator();
            while( itr.hasNext() ) {
                String val = itr.next().toString();
                // Each excluded name subtracts once if the base set reports it and once more if it
                // is an extended mode; the start/date matching of the single-field version is not
                // applied here.
                if( IsSet(val) ) i--;
                
                // found in our list to exclude, don't count it
                if( mExtendedModes.containsKey(val) ) i--;
            }
        } else {
            i = Num();
        }
        
        return i;
    }

    public String getExtendedMode(String mode) {
        return mExtendedModes.get(mode);
    }
    
    public ArrayList<String> getExtendedModes() {
        return new ArrayList<String>(mExtendedModes.keySet());
    }
    
    @Override
    public boolean Add(String field_name, String field_val)
    {
        // Only "day" and "mae" go to the extended map; other fields are added to the base set with
        // an empty third argument.
        if(field_name.equals(MODE_DAY) || field_name.equals(MODE_TIME)) {
            return addExtendedMode(field_name, field_val);
        } else {
            return super.Add(field_name, field_val,"");
        }
    }
    
    @Override
    public boolean Empty()
    {
        return (selectorMap.size() == 0 && mExtendedModes.size() == 0);
    }
    
    /************************************/
    /* Custom functions for AgendaSelectorSet */
    
    public boolean addExtendedMode(String mode, String value)
    {
        // Values are appended with ";" and deduplicated: adding "a" then "b" stores "a;b", and
        // adding "a" again returns false with no change.
        String val = mExtendedModes.get(mode);

        if (val!=null){
            // check for duplicates value
            List<String> templist = Arrays.asList(val.split(";"));
            if (!templist.contains(value))
                val += (";"+value);
            else
                return false;
        } else {
            val = value;
        }

        mExtendedModes.put(mode, val);
        return true;
    }

    public void clearExtendedMode(String mode)
    {
        mExtendedModes.remove(mode);
    }
    
    public void removeExtendedMode(String mode, String value)
    {
        String list = mExtendedModes.get(mode);
        if (list != null) {
            // Removes the first matching value; when the last value goes, the mode itself is
            // removed so Num and Empty stop counting it, e.g. "a;b" minus "a" leaves "b".
            ArrayList<String> valList = new ArrayList<String>(Arrays.asList(list.split(";")));
            valList.remove(value);
            list = TextUtils.join(";", valList);
            if (list.equals(""))
                mExtendedModes.remove(mode);
            else
                mExtendedModes.put(mode, list);
        }
    }
    
    public void clearExtendedModes()
    {
        mExtendedModes.clear();
    }

    @Override
    public void Clear()
    {
        clearExtendedModes();
        super.Clear();
    }

    @Override
    public String GetValue(String field_name)
    {
        // An extended mode's joined string wins over a base value of the same name.
        String val = mExtendedModes.get(field_name);
        if (val == null) {
            val = super.GetValue(field_name);
        }
        return val;
    }
    
    @Override
    public String GetValueListAsString()
    {
        String ret = "";
        Iterator<Map.Entry<String, String>> it = mExtendedModes.entrySet().iterator();
        int cnt = 0;
        // Extended values are comma-joined in HashMap iteration order and appended straight after
        // the base string with no separator between the two.
        while (it.hasNext()) {
            Map.Entry<String, String> pairs = it.next();
            if (cnt > 0)
                ret += ",";
            ret += pairs.getValue();
            cnt++;
        }
        return super.GetValueListAsString() + ret;
    }

}
