/*
 * Wraps a DOM element, built either from an existing element or by parsing an XML stream into its
 * root element. It offers text rendering, case-insensitive search, and lookup of descendant or
 * child elements by tag name. When parsing fails elem stays null: the attribute and tag getters
 * then return an empty string, Search returns false, and the sub-element lookups return null or
 * the list unchanged.
 */
package com.norbera.common.Manifest;

import com.norbera.common.Utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class NorbeRaElement {
	private static final String TAG = "NorbeRaElement";

	public Element elem;
	protected Document doc;

	public NorbeRaElement(Element element)
	{
		this.elem = element;
	}

	public NorbeRaElement(InputStream is)
	{
		DocumentBuilder parser = null;
		try {
			parser = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		}

		Document doc = null;
		try {
			doc = parser.parse(is);
		} catch (DOMException e) {
			LogUtil.e(TAG, "DOMException: " + e.getLocalizedMessage());
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Parse errors are only logged or printed, leaving elem null rather than throwing.
		if (doc != null)
		{
			this.elem = doc.getDocumentElement();
		}
	}

	public String GetAttribute(String attr)
	{
		return this.elem == null ? "" : this.elem.getAttribute(attr);
	}
	
	public String GetTagName()
	{
		return this.elem == null ? "" : this.elem.getTagName();
	}
	
	/**
	 * Renders the children of root: text nodes as they are, br as a newline, ul as a newline
	 * followed by its rendered contents, and li as a bullet followed by its contents. Other
	 * elements are skipped together with their text, e.g. A, br, B, then a ul holding an li with x
	 * gives A, newline, B, newline, bullet, x.
	 */
	public String GetDescItem(Node root) 
	{
	    StringBuilder result = new StringBuilder();
	    NodeList nodes = root.getChildNodes();
	    int len = nodes.getLength();
	    for (int i = 0; i < len; i++) 
	    {
	        Node node = nodes.item(i);
	        if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
	        {
		        Element elem = (Element) nodes.item(i);
		        if( elem.getTagName().equals("br") )
		        	result.append("\n"); // add break
		        else if( elem.getTagName().equals("ul"))
		        {
		        	result.append("\n");
		        	result.append(GetDescItem(node)); // Recurse
		        }
		        else if( elem.getTagName().equals("li") )
		        {
		        	result.append("\u2022"); // List item	        	
		        	result.append(GetDescItem(node)); // Recurse
		        }
	        }
	        else if(nodes.item(i).getNodeType() == Node.TEXT_NODE) {
	            result.append(node.getNodeValue());
	        }
	    }
	    return result.toString();
	}	
	
	// Retrieve text, with br/ul/li rendered as line breaks and bullets
	public String GetText()
	{
		return GetDescItem(this.elem);
	}
	
	// Text search
	public boolean Search(String text)
	{
		if(this.elem == null)
			return false;

		String val = "";
		try {
			// On IOException val stays empty, so only an empty search text then matches.
			val = NorbeRaXml.getStringFromNode(this.elem);
		} catch (IOException e) {
			LogUtil.e(TAG, "Search: IOException: " + e.getLocalizedMessage());
		}

		// convert to lower case 
		val = val.toLowerCase();
		
		// Both sides are lowercased, making the match case-insensitive.
		return val.contains(text.toLowerCase()); 
	}
		
	// Retrieve a sub element 
	public NorbeRaElement GetSubElement(String name)
	{
		NorbeRaElement element = null;
        if(this.elem != null) {
			// getElementsByTagName searches all descendants in document order, so this returns the
			// first match at any depth, or null.
			NodeList list = this.elem.getElementsByTagName(name);
			if (list.getLength() > 0) {
				element = new NorbeRaElement((Element) list.item(0));
			}
		}
		return element;
	}
	
	// Retrieve all sub elements recursively
	public List<NorbeRaElement> GetSubElements(String name, List<NorbeRaElement> epList)
	{
        if(this.elem != null) {
			NodeList list = this.elem.getElementsByTagName(name);
			for (int i = 0; i < list.getLength(); ++i) {
				NorbeRaElement element = new NorbeRaElement((Element) list.item(i));
				// Appends to the caller's list and returns that same list, so results can
				// accumulate across calls.
				epList.add(element);
			}
		}
		return epList;
	}
	
	// Retrieve non-recursive sub elements 
	public List<NorbeRaElement> GetSubElementsNonRecursive(String name, List<NorbeRaElement> epList)
	{
        if(this.elem != null) {
			NodeList list = this.elem.getChildNodes();
			int length = list.getLength();

			for (int i = 0; i < length; ++i) {
				if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
					// Only direct children whose tag equals name exactly are taken, unlike
					// GetSubElements, which descends.
					if (((Element) list.item(i)).getTagName().equals(name)) {
						NorbeRaElement element = new NorbeRaElement((Element) list.item(i));
						epList.add(element);
					}
				}
			}
		}
		return epList;
	}
}
