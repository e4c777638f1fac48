/*
 * Presents only the element children of a given element as a DOM NodeList, in document order;
 * which children it holds is fixed at construction.
 */
package com.norbera.common.Manifest;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ElementList implements NodeList 
{
	private ArrayList<Element> elementList = null;
	
	public ElementList(Element elem) {
		elementList = new ArrayList<Element>();
		NodeList list  = elem.getChildNodes();

		for(int i = 0; i < list.getLength(); ++i) {
			if( list.item(i).getNodeType() == Node.ELEMENT_NODE ) {
				elementList.add( (Element) list.item(i));
			}
		}
	}
	
	@Override
	public int getLength() {
		return elementList.size();
	}

	@Override
	public Node item(int index) {
		return elementList.get(index);
	}
}
