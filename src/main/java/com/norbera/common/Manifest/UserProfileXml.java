package com.norbera.common.Manifest;

import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Utils.EPUtility;

import java.util.Arrays;

import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Reads and writes a "UserProfile" document of <Item> entries, each with attributes and a text
 * value.
 */
public class UserProfileXml extends NorbeRaXml {
    private static String elemNameArray = "Item";

    // constructor
    public UserProfileXml(String operfilenamePath) {
        super(operfilenamePath, "UserProfile", Arrays.asList(elemNameArray.split(",")), false);
    }

    // header functions
    // set the header attributes (confid, ts (current time stamp), lastTs, rate and queue)
    public boolean SetHeader(String confid, String queue, String ts, String lastTs, String rate) {
        // Overwrites the root element's attributes in place and always returns true. GetRate and
        // GetQueue read rate and queue back.
        doc.getDocumentElement().setAttribute("confid", (confid));
        doc.getDocumentElement().setAttribute("ts", (ts));
        doc.getDocumentElement().setAttribute("lastTs", (lastTs));
        // rate is to return to client tell it to wait
        doc.getDocumentElement().setAttribute("rate", (rate));
        doc.getDocumentElement().setAttribute("queue", (queue));
        return true;
    }

    //
    // parsing functions
    // add the info in the oper item stuct
    //
    public boolean AddItem(String userid, String perm, String table, String type, String tid,
                           String idx, String ts, String oper, String val) {
        // add the elements to the oper XML file
        Element el = doc.createElement("Item");
        // These attribute names must match the ones GetItem reads back.
        el.setAttribute("user", userid);
        // this is a binary string of permission flags it needs to be the protected or private flags
        // for the user or admin respectively
        el.setAttribute("perm", perm);
        // table object (table hex value from event and the id are are used to get table name)
        el.setAttribute("table", table);
        el.setAttribute("type", type);
        el.setAttribute("tid", tid);
        el.setAttribute("idx", idx);
        el.setAttribute("ts", ts);
        el.setAttribute("oper", oper);
        // set the val element
        Text txt = doc.createTextNode(EPUtility.ReplaceXmlText(val));
        el.appendChild(txt);
        return (InsertElement(el));
    }

    // get the header content
    public String GetUser() {
        String ret = "";
        // There should only be one tag with the name "UserProfile"
        NodeList nlist = doc.getElementsByTagName(top);
        // Only one "UserProfile" tag should exist in the XML document
        int size = nlist.getLength();
        // The header getters return "" unless exactly one element named top exists in the
        // document.
        if (size == 1) {
            Element elem = (Element) nlist.item(0);
            ret = elem.getAttribute("user");
        }
        return ret;
    }

    public String GetLog() {
        String ret = "";
        // There should only be one tag with the name "UserProfile"
        NodeList nlist = doc.getElementsByTagName(top);
        // Only one "UserProfile" tag should exist in the XML document
        int size = nlist.getLength();
        if (size == 1) {
            // get the text from the first node
            // test that the node is the type to make sure that
            // the text exists (not just white space)
            Node nd = doc.getFirstChild();
            if (nd.getNodeType() == Node.COMMENT_NODE)
            {
                ret = ((Comment) nd).getData();
            }
        }
        return ret;
    }

    public String GetErr() {
        String ret = "";
        // There should only be one tag with the name "UserProfile"
        NodeList nlist = doc.getElementsByTagName(top);
        // Only one "UserProfile" tag should exist in the XML document
        int size = nlist.getLength();
        if (size == 1) {
            Element elem = (Element) nlist.item(0);
            ret = elem.getAttribute("err");
        }
        return ret;
    }

    // get the header content
    public String GetRate() {
        String ret = "";
        // There should only be one tag with the name "UserProfile"
        NodeList nlist = doc.getElementsByTagName(top);
        // Only one "UserProfile" tag should exist in the XML document
        int size = nlist.getLength();
        if (size == 1) {
            Element elem = (Element) nlist.item(0);
            ret = elem.getAttribute("rate");
        }
        return ret;
    }

    public String GetQueue() {
        String ret = "";
        // There should only be one tag with the name "UserProfile"
        NodeList nlist = doc.getElementsByTagName(top);
        // Only one "UserProfile" tag should exist in the XML document
        int size = nlist.getLength();
        if (size == 1) {
            Element elem = (Element) nlist.item(0);
            ret = elem.getAttribute("queue");
        }
        return ret;
    }

    // The lastTS is the last TS in the file so when this is downloaded,
    // it can be compared to the last TS from the Oper data item
    // to see if the file is a duplicate and doesn't need to be processed.
    public String GetLastTS() {
        String ret = "";
        // There should only be one tag with the name "UserProfile"
        NodeList nlist = doc.getElementsByTagName(top);
        // Only one "UserProfile" tag should exist in the XML document
        int size = nlist.getLength();
        if (size == 1) {
            Element elem = (Element) nlist.item(0);
            ret = elem.getAttribute("lastTs");
        }
        return ret;
    }

    /**
     * Returns null for an index with no element.
     */
    public UserProfileItem GetItem(int index) {
        UserProfileItem ret = null;
        Element elem = getElem(index);
        if (elem != null) {
            UserProfileItem item = new UserProfileItem();
            // The value comes only from a first child of text type. Any other first child, or
            // none, gives val "" while the attributes are still filled.
            Node nd = elem.getFirstChild();
            if (nd != null) {
                String str = "";
                if (nd.getNodeType() == Node.TEXT_NODE) {
                    str = ((Text) nd).getData();
                }
                // Argument order is an empty first field, then user, perm, table, type, tid, idx,
                // ts, oper and val.
                item.Init("", elem.getAttribute("user"), elem.getAttribute("perm"), elem.getAttribute("table"),
                        elem.getAttribute("type"), elem.getAttribute("tid"),
                        elem.getAttribute("idx"), elem.getAttribute("ts"), elem.getAttribute("oper"), str.trim());
            } else {
                item.Init("", elem.getAttribute("user"), elem.getAttribute("perm"), elem.getAttribute("table"),
                        elem.getAttribute("type"), elem.getAttribute("tid"),
                        elem.getAttribute("idx"), elem.getAttribute("ts"), elem.getAttribute("oper"), "");
            }
            ret = item;
        }
        return ret;
    }
}
