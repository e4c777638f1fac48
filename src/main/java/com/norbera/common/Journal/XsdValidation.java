package com.norbera.common.Journal;

import com.norbera.common.Utils.LogUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

// Checks a downloaded issue.xml against the issue schema before it is loaded into the database.
// Android has no W3C XML Schema validator, so the schema of IssueXml is checked here:
//<issue>
//   <category name="..">                      one or more
//      <item title=".." type=".." src="..">   one or more, src required
//         <author name=".."/> <tag name=".."/> <summary>..</summary>
//      </item>
//   </category>
//</issue>
public class XsdValidation {
	private static final String TAG = "XsdValidation";

	public static boolean ValidateIssue(String issueXmlPath) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities in downloaded files
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = factory.newDocumentBuilder().parse(new File(issueXmlPath));

			Element root = doc.getDocumentElement();
			if (!root.getTagName().equals("issue")) {
				LogUtil.e(TAG, "Root is not issue: " + root.getTagName());
				return false;
			}

			int numCategories = 0;
			for (Element category : ChildElements(root)) {
				if (!category.getTagName().equals("category") || category.getAttribute("name").length() == 0) {
					LogUtil.e(TAG, "Invalid category element: " + category.getTagName());
					return false;
				}
				int numItems = 0;
				for (Element item : ChildElements(category)) {
					if (!item.getTagName().equals("item") || item.getAttribute("src").length() == 0) {
						LogUtil.e(TAG, "Invalid item in category " + category.getAttribute("name"));
						return false;
					}
					for (Element sub : ChildElements(item)) {
						String name = sub.getTagName();
						if (!name.equals("author") && !name.equals("tag") && !name.equals("summary")) {
							LogUtil.e(TAG, "Unexpected element in item: " + name);
							return false;
						}
					}
					numItems++;
				}
				if (numItems == 0) {
					LogUtil.e(TAG, "Category without items: " + category.getAttribute("name"));
					return false;
				}
				numCategories++;
			}
			return numCategories > 0;
		} catch (Exception e) {
			LogUtil.e(TAG, "ValidateIssue(" + issueXmlPath + "): " + e.getLocalizedMessage());
		}
		return false;
	}

	private static java.util.List<Element> ChildElements(Element parent) {
		java.util.List<Element> elements = new java.util.ArrayList<Element>();
		NodeList children = parent.getChildNodes();
		for (int idx = 0; idx < children.getLength(); idx++) {
			if (children.item(idx).getNodeType() == Node.ELEMENT_NODE) {
				elements.add((Element) children.item(idx));
			}
		}
		return elements;
	}
}
