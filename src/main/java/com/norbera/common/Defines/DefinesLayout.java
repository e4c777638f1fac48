/*
 * Holds the entries of a layout XML element as a list of child elements and answers index-based
 * queries about them and their nested children. The constructor copies only the element children
 * of the given node, and InsertLayoutItem appends a new "Tab" element created in a separate empty
 * DOM document. Top-level attribute lookups return "" for indices at or beyond the count.
 * GetLayoutType(int) and every sub-layout lookup need a valid index, because they use the found
 * element without a null check. Titles are swapped for localized text when EPLocal has a matching
 * entry.
 */
package com.norbera.common.Defines;

import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Manifest.NorbeRaXml;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DefinesLayout extends NorbeRaXml
{

    //Common Items
    private final static String TAG = "DefinesLayout";
    //Layout data
    private List<Element> list = new ArrayList<Element>();

    public DefinesLayout(NorbeRaElement elem) {
    	super(elem, "Tab");

        Element root = elem.elem;

          NodeList nl = root.getChildNodes();
          int size = nl.getLength();

          for(int i = 0; i < size; i++)
          {
              Node subnode = nl.item(i);
              // Only element nodes are kept, so whitespace text between tags never shifts indices:
              // "<Tab/>\n<Tab/>" gives two entries, not three.
              if (subnode.getNodeType() == Node.ELEMENT_NODE)
              {
                  list.add((Element) subnode);
              }
          }
    }

	public int GetNumLayoutItems(){
		return list.size();
	}
	
	/**
	 * Builds a detached "Tab" element carrying the five given attributes and appends it; the
	 * result is always true.
	 */
	public boolean InsertLayoutItem(String strName, String strTitle, String strImg, String strActivity, String strURL){
        DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = null;

        try {
                docBuilder = dbfac.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
                LogUtil.e(TAG, "Unable to create document");
        }
        
        Document doc = docBuilder.newDocument();
        //Document element
        Element insertElem = doc.createElement("Tab");
        insertElem.setAttribute("name", strName);
        insertElem.setAttribute("title", strTitle);
        insertElem.setAttribute("img", strImg);
        insertElem.setAttribute("activity", strActivity);
        insertElem.setAttribute("url", strURL);

        // Inserting at list.size() appends, so the new entry's index is GetNumLayoutItems() - 1.
        list.add(list.size(), insertElem);
        
    	return(true);
	}
	
    private Element GetLayout(int layoutIndex)
    {
    	// Only the upper bound is checked; a negative index reaches list.get and throws.
    	if(layoutIndex >= list.size()){
    		return null;
    	}
        return list.get((int) layoutIndex);
    }

    private String GetLayoutAttr(int layoutIndex, String val)
    {
    	if(layoutIndex < list.size()){
    		return list.get((int) layoutIndex).getAttribute(val);
    	}
        return "";
    }

    /**
     * Reads the "type" attribute of the wrapped element itself, unlike the int overload, which
     * returns an entry's tag name.
     */
    public String GetLayoutType()
    {
        return elem.getAttribute("type");
    }
    
    public String GetLayoutType(int layoutIndex)
    {
        Element subnode = GetLayout(layoutIndex);
        return subnode.getTagName();
    }    

    public String GetLayoutName(int layoutIndex)
    {
        return GetLayoutAttr(layoutIndex, "name");
    }

    /**
     * Treats the stored title as a possible key: it scans EPLocal indices 0 to 542 and compares
     * getString(idx, 0) with the title. On the first equal value it returns getString(idx); for
     * example, a match at idx 7 yields getString(7). With no match, the raw attribute is returned.
     */
    public String GetLayoutTitle(int layoutIndex)
    {
        String titleStr = GetLayoutAttr(layoutIndex, "title");
   	    for(int idx = 0; idx < 543; idx++){
   	    	String val = EPLocal.getString(idx, 0);
   	    	if(val != null){
   	   	       if(val.equals(titleStr)){
   	   	    	   titleStr = EPLocal.getString(idx);
   	   	           break;
   	   	       }
   	    	}
   	    }
        return titleStr;
    }    

    /**
     * Linear search for the first entry whose "activity" attribute equals activityStr, returning
     * its localized title or "" if none matches; activityStr must be non-null.
     */
    public String GetLayoutTitleFromActivityName(String activityStr)
    {
        String titleStr = "";

    	int total = GetNumLayoutItems();
    	for(int idx = 0; idx < total; idx++){
    		if( activityStr.equals(GetLayoutActivity(idx)) ){
    			return(GetLayoutTitle(idx));
    		}
    	}
        return titleStr;
    }    

    public String GetLayoutImg(int layoutIndex)
    {
        return GetLayoutAttr(layoutIndex, "img");
    }

    public String GetLayoutURL(int layoutIndex)
    {
        return GetLayoutAttr(layoutIndex, "url");
    }

    public String GetLayoutActivity(int layoutIndex)
    {
        return GetLayoutAttr(layoutIndex, "activity");
    }    

    /**
     * Counts only element children of the entry, the same way GetSubLayout indexes them.
     */
    public int GetNumSubLayout(int layoutIndex)
    {
    	int cnt = 0;
        Element subnode = GetLayout(layoutIndex);
        NodeList nl = subnode.getChildNodes();
        int size = nl.getLength();

        for(int i = 0; i < size; i++)
        {
            Node module = nl.item(i);
            if (module.getNodeType() == Node.ELEMENT_NODE)
            {
            	cnt++;
            }
        }

        return(cnt);
    }

    /**
     * Returns the index-th element child, skipping other node types: for children [text, A, text,
     * B], index 1 gives B. If there are fewer elements, it logs and returns null.
     */
    private Element GetSubLayout(int layoutIndex, int index)
    {
        Element subnode = GetLayout(layoutIndex);
        NodeList nl = subnode.getChildNodes();
        int size = nl.getLength();
    	int cnt = 0;

        for(int i = 0; i < size; i++)
        {
            Node module = nl.item(i);
            if (module.getNodeType() == Node.ELEMENT_NODE)
            {
            	if(cnt == index){
            		return (Element) module;
            	}
            	cnt++;
            }
        }
    	LogUtil.e(TAG, "GetSubLayout(" + layoutIndex + ", " + index + ") failed");
        return(null);
    }

    private String GetSubLayoutAttr(int layoutIndex, int index, String val)
    {
        Element subnode = GetSubLayout(layoutIndex, index);
        // There is no null check, so an out-of-range index throws here after GetSubLayout logs.
        return subnode.getAttribute(val);
    }

    public String GetSubLayoutType(int layoutIndex, int index)
    {
    	Element subnode = GetSubLayout(layoutIndex, index);
    	// For an element node, getNodeName is its tag name.
    	return subnode.getNodeName();
    }

    public String GetSubLayoutName(int layoutIndex, int index)
    {
    	return GetSubLayoutAttr(layoutIndex, index, "name");
    }

    public String GetSubLayoutTitle(int layoutIndex, int index)
    {
        return GetSubLayoutAttr(layoutIndex, index, "title");
    }

    public String GetSubLayoutImg(int layoutIndex, int index)
    {
        return GetSubLayoutAttr(layoutIndex, index, "img");
    }

    public String GetSubLayoutActivity(int layoutIndex, int index)
    {
        return GetSubLayoutAttr(layoutIndex, index, "activity");
    }
}
