package com.norbera.common.Manifest;

import com.norbera.common.Data.UserProfileItem;

import java.util.Arrays;

import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads and writes a "ScheduleSync" document whose <Item> entries carry oper, ts and id
 * attributes.
 */
public class ScheduleSyncXml extends NorbeRaXml {
    private static String elemNameArray = "Item";

    // constructor
    public ScheduleSyncXml(String operfilenamePath) {
        super(operfilenamePath, "ScheduleSync", Arrays.asList(elemNameArray.split(",")), false);
    }

    // header functions
    // set the header attributes
    public boolean SetHeader(String confid, String ts, String lastTs) {
        // Overwrites the root element's attributes in place and always returns true.
        doc.getDocumentElement().setAttribute("confid", (confid));
        doc.getDocumentElement().setAttribute("ts", (ts));
        doc.getDocumentElement().setAttribute("lastTs", (lastTs));
        return true;
    }

    // get the comments from the header
    public String GetComment() {
        String ret = "";
        // get the text from the first node
        // test that the node is the type to make sure that
        // the text exists (not just white space)
        Node nd = doc.getFirstChild();
        // Only a comment that is the very first child of the document counts; any other first node
        // gives "".
        if (nd.getNodeType() == Node.COMMENT_NODE) {
            ret = ((Comment) nd).getData();
        }
        return ret;
    }

    public String GetConfid() {
        String ret = "";
        // There should only be one tag with the name "ScheduleSync"
        NodeList nlist = doc.getElementsByTagName(top);
        // Only one "ScheduleSync" tag should exist in the XML document
        int size = nlist.getLength();
        // The header getters return "" unless exactly one element named top exists in the
        // document. With zero or duplicates nothing is read.
        if (size == 1) {
            Element elem = (Element) nlist.item(0);
            ret = elem.getAttribute("confid");
        }
        return ret;
    }

    public String GetTs() {
        String ret = "";
        // There should only be one tag with the name "ScheduleSync"
        NodeList nlist = doc.getElementsByTagName(top);
        // Only one "ScheduleSync" tag should exist in the XML document
        int size = nlist.getLength();
        if (size == 1) {
            Element elem = (Element) nlist.item(0);
            ret = elem.getAttribute("ts");
        }
        return ret;
    }

    public String GetError() {
        String ret = "";
        // There should only be one tag with the name "ScheduleSync"
        NodeList nlist = doc.getElementsByTagName(top);
        // Only one "ScheduleSync" tag should exist in the XML document
        int size = nlist.getLength();
        if (size == 1) {
            Element elem = (Element) nlist.item(0);
            ret = elem.getAttribute("err");
        }
        return ret;
    }

    // The lastTS is the last TS in the file so when this is downloaded,
    // it can be compared to the last TS from the Oper data item
    // to see if the file is a duplicate and doesn't need to be processed.
    public String GetLastTS() {
        String ret = "";
        // There should only be one tag with the name "ScheduleSync"
        NodeList nlist = doc.getElementsByTagName(top);
        // Only one "ScheduleSync" tag should exist in the XML document
        int size = nlist.getLength();
        if (size == 1) {
            Element elem = (Element) nlist.item(0);
            ret = elem.getAttribute("lastTs");
        }
        return ret;
    }

    // parsing functions
    public String GetItemId(int index) {
        // An index with no element gives "".
        Element elem = getElem(index);
        String ret = "";
        if (elem != null) {
            String str = elem.getAttribute("id");
            if (str != null) ret = str;
        }
        return ret;
    }

    public String GetItemOper(int index) {
        Element elem = getElem(index);
        String ret = "";
        if (elem != null) {
            String str = elem.getAttribute("oper");
            if (str != null) ret = str;
        }
        return ret;
    }

    public String GetItemTs(int index) {
        Element elem = getElem(index);
        String ret = "";
        if (elem != null) {
            String str = elem.getAttribute("ts");
            if (str != null) ret = str;
        }
        return ret;
    }

    public boolean AddItem(String ts, String oper, String id) {
        Element el = doc.createElement("Item");
        el.setAttribute("oper", oper);
        el.setAttribute("ts", ts);
        el.setAttribute("id", id);
        // These attribute names must match what the item getters and GetItem read back.
        return (InsertElement(el));
    }

    public UserProfileItem GetItem(int index) {
        UserProfileItem ret = null;
        Element elem = getElem(index);
        UserProfileItem item = new UserProfileItem();
        // Maps a sync entry onto a profile item with user "", perm "privt", table "agenda", type
        // "schedule" and idx "0". The id fills both tid and val.
        item.Init("", "", "privt", "agenda", "schedule", elem.getAttribute("id"), "0", elem.getAttribute("ts"),
                elem.getAttribute("oper"), elem.getAttribute("id"));
        ret = item;
        return ret;
    }
}
