package com.norbera.common.Manifest;

import java.util.Arrays;

/**
 * Reads a "TimeBlocks" document of <Block> entries; it is only built from a download url.
 */
public class TimeBlockXml extends NorbeRaXml {

    private static String elemNameArray = "Block";

    /**
     * Holds whichever element the most recent getter fetched; every getter overwrites it.
     */
    NorbeRaElement elem = null;

    // Constructor with path and filename arguments
    // initialize parent with appropriate "TimeBlocks" top level and elemNameArray sub-item list
    protected TimeBlockXml(String url, String name) { // download from url
        super(url, name, "TimeBlocks", Arrays.asList(elemNameArray.split(",")), false);
    }

    // collect the data from the xml
    // tsi- time start index
    public int GetStart(int index) {
        int ret = 0;
        // A missing block gives 0. A present block whose attribute is not numeric, including
        // empty, makes Integer.parseInt throw NumberFormatException.
        if (null != (elem = GetElement(0, index))) {
            String sts = elem.GetAttribute("tsi");
            ret = Integer.parseInt(sts);
            return ret;
        }
        return 0;
    }

    // tei- time end index
    public int GetEnd(int index) {
        int ret = 0;
        if (null != (elem = GetElement(0, index))) {
            String str = elem.GetAttribute("tei");
            ret = Integer.parseInt(str);
            return ret;
        }
        return 0;
    }

    // colpos- column position
    public int GetColPos(int index) {
        int ret = 0;
        if (null != (elem = GetElement(0, index))) {
            String str = elem.GetAttribute("colpos");
            ret = Integer.parseInt(str);
            return ret;
        }
        return 0;
    }

    // numcol- number of columns
    public int GetNumCol(int index) {
        int ret = 0;
        if (null != (elem = GetElement(0, index))) {
            String str = elem.GetAttribute("numcol");
            ret = Integer.parseInt(str);
            return ret;
        }
        return 0;
    }

    // id- id
    public String GetId(int index) {
        String ret = "";
        if (null != (elem = GetElement(0, index))) {
            ret = elem.GetAttribute("id");
            return ret;
        }
        return "";
    }

    // day- day of the time block
    public String GetDay(int index) {
        String ret = "";
        if (null != (elem = GetElement(0, index))) {
            ret = elem.GetAttribute("day");
            return ret;
        }
        return "";
    }

    /**
     * Counts the blocks under the first container only.
     */
    public int GetNumTimeBlocks() {
        return getNumSubItems(0);
    }

    public String GetName(int index) {
        String ret = "";
        if (null != (elem = GetElement(0, index))) {
            ret = elem.GetAttribute("name");
            return ret;
        }
        return "";
    }

    // type- type of the time block
    public String GetType(int index) {
        String ret = "";
        if (null != (elem = GetElement(0, index))) {
            ret = elem.GetAttribute("type");
            return ret;
        }
        return "";
    }

}
