package com.norbera.common.Manifest;

import java.util.Arrays;

public class SpeakersXml extends NorbeRaXml {

    private static StringBuffer uidStr = new StringBuffer();

    // implementation of overrides
    @Override
    public boolean UsesIndex() {
        // Reports true so persons are looked up by key. The lookups below branch on the parent's
        // bUseIndex, not on this static field.
        return this.useIndex;
    }

    private static boolean useIndex = true;

    private static String elemNameArray = "Person";

    // Constructor with path and filename arguments
    // initialize parent with appropriate "Persons" top level and elemNameArray sub-item list
    public SpeakersXml(String url, String name) { // download from url
        super(url, name, "Persons", Arrays.asList(elemNameArray.split(",")), false);
    }

    // load from a file path (internal storage)
    protected SpeakersXml(String fileNamePath) {
        super(fileNamePath, "Persons", Arrays.asList(elemNameArray.split(",")), false);
    }

    // specific calls to get data for Speakers
    String GetSpeakerImage(String uid) {
        String ret = "";

        if (bUseIndex) {
            NorbeRaElement elem;
            elem = GetElement(uid);
            if (elem != null) {
                // the picture URL buried in xml col img element with uid index
                elem = elem.GetSubElement("Img");
                if (elem != null) {
                    ret = elem.GetAttribute("s");
                }
            }
        } else {
            // have to iterate over all items to find one with matching uid col attribute
            NorbeRaElement elem;
            // Linear scan on the "id" attribute. A matching person without Img does not stop the
            // scan, so a later person with the same id can still supply the image.
            int num = getNumSubItems(0);
            for (int idx = 0; idx < num; idx++) {
                elem = GetElement(0, idx);
                if (elem != null) {
                    if (elem.GetAttribute("id").equals(uid)) {
                        elem = elem.GetSubElement("Img");
                        if (elem != null) {
                            ret = elem.GetAttribute("s");
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }

    // This function will get the speaker from the data file.
    NorbeRaElement GetSpeaker(String id) {
        NorbeRaElement elem;

        if (bUseIndex) {
            elem = GetElement(id);
        } else {
            int num = getNumSubItems(0);
            for (int idx = 0; idx < num; idx++) {
                elem = GetElement(0, idx);
                if (elem != null) {
                    if (elem.GetAttribute("id").equals(id)) {
                        return elem;
                    }
                }
            }
            elem = null; // didn't find match
        }
        return elem;
    }

    /**
     * Returns -1 when no person matches. With the index on, the parent's GetElementIndex decides
     * the result.
     */
    int GetSpeakerIndex(String id) {
        int idx = -1;

        if (!bUseIndex) {
            int num = getNumSubItems(0);
            for (idx = 0; idx < num; idx++) {
                NorbeRaElement elem = GetElement(0, idx);
                if (elem != null) {
                    if (elem.GetAttribute("id").equals(id)) {
                        return idx;
                    }
                }
            }
            idx = -1; // didn't find match
        } else {
            idx = GetElementIndex(id);
        }
        return idx;
    }

    NorbeRaElement GetSpeakerElement(int idx) {
        NorbeRaElement element;
        if (bUseIndex) {
            // NOTE: only works if creation of data created related uid and index in start of sub item attribs
            // can get by uid or get index by uid and use index
            element = GetElement(idx);
        } else {
            element = GetElement(0, idx); // data with no index - use index always
        }
        return element;
    }

    // Note that without an index this function is slow, requiring a uid search and then a GetElement
    NorbeRaElement GetSpeakerElement(String uid) {
        NorbeRaElement element;
        if (bUseIndex) {
            element = GetElement(uid);
        } else {
            int idx = GetSpeakerIndex(uid);
            if (idx != -1) {
                element = GetSpeakerElement(idx);
            } else element = null;
        }
        return element;
    }

    /**
     * Same picture lookup as the uid version, but by position; "" when the element or its Img is
     * absent.
     */
    String GetSpeakerImage(int idx) // element index as input
    {
        String ret = "";
        if (bUseIndex) {
            NorbeRaElement elem = GetElement(idx);
            if (elem != null) {
                // the picture URL buried in xml col img element with uid index
                elem = elem.GetSubElement("Img");
                if (elem != null) {
                    ret = elem.GetAttribute("s");
                }
            }
        } else {
            NorbeRaElement elem = GetElement(0, idx);
            if (elem != null) {
                // the picture URL buried in xml col img element with uid index
                elem = elem.GetSubElement("Img");
                if (elem != null) {
                    ret = elem.GetAttribute("s");
                }
            }
        }
        return ret;
    }
}
