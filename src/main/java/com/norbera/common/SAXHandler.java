package com.norbera.common;

import org.xml.sax.helpers.DefaultHandler;

// SAX handler that only lets a document be parsed, to check that it is well-formed XML
public class SAXHandler extends DefaultHandler {
}
