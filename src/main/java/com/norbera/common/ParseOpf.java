/*
 * Reads an OPF package document with a SAX parser into one ParsedOpfDataSet: the text of its title
 * element, the href of each manifest item typed image/jpeg or image/png, and the idref of each
 * spine itemref, each list in document order. Parse streams the file through the three callbacks
 * below. Clear swaps in a fresh data set; without it, a later Parse adds to what earlier ones
 * collected.
 */
package com.norbera.common;

import com.norbera.common.Utils.LogUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * SAX parser of an xpub (EPUB package) OPF file: the title from the metadata, the jpg and png
 * images of the manifest in document order, and the chapters of the spine.
 */
public class ParseOpf extends DefaultHandler {
	private static final String TAG = "ParseOpf";

	private ParsedOpfDataSet opfData = new ParsedOpfDataSet();
	private boolean bInTitle = false;
	private StringBuilder titleText = new StringBuilder();

	public ParseOpf() {
	}

	public void Clear() {
		opfData = new ParsedOpfDataSet();
	}

	/**
	 * Returns false on any exception, such as an unreadable file or malformed XML, and whatever
	 * was collected before it stays in opfData.
	 */
	public boolean Parse(String opfPath) {
		try (InputStream is = new FileInputStream(opfPath)) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Do not resolve external entities in downloaded files
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.newSAXParser().parse(is, this);
			return true;
		} catch (Exception e) {
			LogUtil.e(TAG, "Parse(" + opfPath + "): " + e.getLocalizedMessage());
		}
		return false;
	}

	public int GetNumChapters() {
		return opfData.GetNumChapters();
	}

	public String GetTitle() {
		return opfData.GetTitle();
	}

	public ParsedOpfDataSet GetOpfData() {
		return opfData;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// The default factory is not namespace aware, so localName can be empty and the prefixed
		// qName is matched instead.
		String name = LocalName(qName);
		if (name.equals("title")) {
			bInTitle = true;
			titleText.setLength(0);
		} else if (name.equals("item")) {
			String mediaType = attributes.getValue("media-type");
			String href = attributes.getValue("href");
			if ("image/jpeg".equals(mediaType)) {
				opfData.AddJpgFile(href);
			} else if ("image/png".equals(mediaType)) {
				opfData.AddPngFile(href);
			}
		} else if (name.equals("itemref")) {
			opfData.AddChapter(attributes.getValue("idref"));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Runs at each closing title, so with several title elements the last one wins.
		if (bInTitle && LocalName(qName).equals("title")) {
			bInTitle = false;
			opfData.SetTitle(titleText.toString().trim());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (bInTitle) {
			// One text node can arrive in several chunks, so they are appended and read only at
			// the end tag.
			titleText.append(ch, start, length);
		}
	}

	// dc:title -> title
	private static String LocalName(String qName) {
		// A name without a colon gives indexOf -1 and so the whole name; "dc:title" gives index 2
		// and "title".
		return qName.substring(qName.indexOf(':') + 1);
	}
}
