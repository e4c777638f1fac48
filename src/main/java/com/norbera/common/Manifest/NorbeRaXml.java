package com.norbera.common.Manifest;

import com.norbera.common.NorbeRaXmlIndexer;
import com.norbera.common.SAXHandler;
import com.norbera.common.Utils.LogUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class can store data from an XML file and retrieve it as individual elements.
 * An XML file must be broken into individual elements through this class for use by an application.
 */
public abstract class NorbeRaXml extends ManifestItem implements NorbeRaXmlIndexer.NorbeRaXmlIndexerHandler
{
	private boolean bStoreDeep = false;	// when set, itemList holds the third level lists under each second level element
	protected Document doc;				// the current document
	protected boolean bUseIndex = false;
	private NorbeRaXmlIndexer indexer = null;
	protected Element elem = null;		// current element
	private DocumentBuilderFactory factory; 	// the document builder factory associated with the doc
	private String path = ""; 			// this is the current path to follow down the tree of elements
	protected String fileNamePath = ""; // this is the full path on disk of the associated file
	private NodeList topList; 			// optimized list of 'second level' elements
	private List<String> midArray; 		// list of immediate names to add to Document upon creation.
	private List<NodeList> itemList;	// list of immediate sub elements, either element count or data count
	protected String top; 				// top element of xml file
	private static final String TAG = "NorbeRaXml"; // used for logging
	private static final int IO_BUFFER_SIZE = 4096;
	
	private boolean verifyWithDOM = false; // set to true to verify file contents using DOM
    private boolean verifyWithSAX = true;  // set to true to verify file contents using SAX
    private boolean verifyWithXSD = false; // set to true to verify file contents using XSD
	

	
	/**
	 * Used to access data of an XML element with any number of sub elements.
	 * The object is populated from the children of the given element.
	 */
	public NorbeRaXml(NorbeRaElement epElem) {
		super(null,null);
		midArray = new ArrayList<String>();
		itemList = new ArrayList<NodeList>();
		if (epElem != null) {
			elem = epElem.elem;
			// The boolean result is dropped; on success itemList holds exactly one list, at slot
			// 0.
			PopulateItemListFromElement();
		}
	}
	
	/**
	 * Used to access data of an XML element with any number of sub elements.
	 * Using this method, items will be indexed only by second-tier elements (elements with particular name)
	 */
	public NorbeRaXml(NorbeRaElement epElem, String name) {
		super(null,null);
		midArray = new ArrayList<String>();
		itemList = new ArrayList<NodeList>();
		if (epElem != null) {
			elem = epElem.elem;
			PopulateItemListFromElement(name);
		}
	}
	
	/**
	 * Used to access data of an XML file with any number of sub elements.
	 * Use this method to create a new xml file at [fileName].  
	 * Required to call Create() and later save document with Save().
	 */
	public NorbeRaXml(String fileName, String name, String mid) {
		super(null,null);
		fileNamePath = fileName;
		top = name;
		itemList = new ArrayList<NodeList>();
		midArray = new ArrayList<String>();
		// Only one name is kept, so PopulateItemListFromXml fills only itemList slot 0.
		midArray.add(mid);
	}
	
	/**
	 * Used to access data of an XML file with any number of sub elements.
	 * Use Open() to populate the object.
	 */
	public NorbeRaXml(String url, String fName, String name, List<String> mids, boolean bDeep) {
		super(url,fName);
		top = name;
		midArray = mids;
		itemList = new ArrayList<NodeList>();
		// With bDeep, parseXmlFile puts the second-level elements in topList and, in itemList slot
		// i, the children named by the second mid name under topList item i, so mids needs at
		// least two names.
		bStoreDeep = bDeep;
	}
	
	/**
	 * Used to access data of an XML file with any number of sub elements.
	 * Use this method to create a new xml file at [fileName].  
	 * Required to call Create() and later save document with Save().
	 */
	public NorbeRaXml(String fileName, String name, List<String> mids, boolean bDeep) {
		super(null,null);
		top = name;
		midArray = mids;
		itemList = new ArrayList<NodeList>();
		bStoreDeep = bDeep;
		fileNamePath = fileName;
	}
	
	/**
	 * Use this constructor to load XML data from a top level element.
	 * @param e Top level element of this xml 
	 * @param name Name of sub-elements to add to collection
	 */
	public NorbeRaXml(Element e, String name) {
		super(null,null);
		midArray = new ArrayList<String>();
		itemList = new ArrayList<NodeList>();
		if (e != null) {
			elem = e;
			PopulateItemListFromElement(name);
		}
	}
	
	@Override
	protected boolean UsesIndex() {
		return false;  // set to true in derived class to use index method stored on disk
	}
	
	/**
	 * Builds the index for the items of the single element level in midArray.
	 * Associates a unique value for each item according to the derived CreateUID method.
	 */
	public boolean Index() 
	{
		boolean ok = true;
		if (UsesIndex()) 
		{
			if (indexer == null) 
			{
				// Only a single element level can be indexed; the index is named after the last
				// URL path segment, so "a/b/cats.xml" gives "cats.xml".
				if (midArray.size() == 1) 
				{ 
					// this section only indexes one level into the data
					String url = GetURL();
					String[] urlA = url.split("/");
					String indexName = urlA[urlA.length-1];
					// This object is passed as the handler, so the indexer calls back into
					// CreateUID.
					indexer = new NorbeRaXmlIndexer(indexName, top, midArray.get(0), "", this);
					if (indexer != null && indexer.Index()) {
						ok = true;
					} else {
						LogUtil.e(TAG, "GetIndex: Index failed");
						ok = false;
					}
				} else {
					LogUtil.e(TAG, "GetIndex: Invalid number of element levels");
					ok = false;
				}
			} else {
				LogUtil.e(TAG, "GetIndex: indexer already allocated");
				ok = false;
			}
		} else {
			LogUtil.e(TAG, "GetIndex: XML File not capable of supporting indexes, override UsesIndex()");
			ok = false;
		}
		return ok;
	}
	
	/**
	 * Returns the indexer if UsesIndex() and the index file already exists on disk, otherwise null.
	 */
	public NorbeRaXmlIndexer GetIndex() 
	{
		NorbeRaXmlIndexer retIndexer = null;
		if (!UsesIndex()) 
		{ 
			LogUtil.e(TAG, "GetIndex: XML File not capable of supporting indexes, override UsesIndex()");
		} else if (indexer != null) 
		{
			retIndexer = indexer;
		} else {
			// check if index file already exists
			String url = GetURL();
			if (url != null) {
				String[] urlA = url.split("/");
				String indexName = urlA[urlA.length-1];
				if (NorbeRaXmlIndexer.IndexExists(indexName)) {
					if (midArray.size() == 1) 
					{
						if (indexer == null) {
							// bUseIndex turns on only here, once the index file exists and there
							// is one level; after that, counts and lookups go through the indexer
							// instead of itemList.
							bUseIndex = true;
							indexer = new NorbeRaXmlIndexer(indexName, top, midArray.get(0), "", this);
							retIndexer = indexer;
						}
					} else {
						LogUtil.e(TAG, "GetIndex: Invalid XML for index, contains too many element levels");
					}
				}
				else {
					LogUtil.e(TAG, "GetIndex: Index file does not exist: " + indexName);
				}
			}
			// Any failure turns index mode off, so lookups fall back to itemList.
			if (retIndexer == null) {
				bUseIndex = false;
			}
		}
		return retIndexer;
	}
	
	/**
     * Verifies that the file at filePath parses as XML.
     */
    @Override
    public boolean ValidateFile() 
    {
    	LogUtil.i(TAG, "ValidateFile");
    	boolean bValid = false;
    	// Only the first enabled check runs, DOM before SAX; with both off the result is false.
    	if (verifyWithDOM) {
    		// parse by DOM
    		DocumentBuilder db;
    		try 
    		{
    			// get the factory
    		    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    	        //Using factory get an instance of document builder
    	        db = dbf.newDocumentBuilder();
    	        Document aDoc = db.parse(new File(filePath));
    	        if (aDoc != null) {
    	        	bValid = true;
    	        	LogUtil.i(TAG, "ValidateFile: parse valid for: " + filePath);
    	        }
    		} catch (ParserConfigurationException e) {
    			LogUtil.e(TAG, "ValidateFile: ParserConfigurationException: " + e.getLocalizedMessage());
    		} catch (FactoryConfigurationError e) {
    			LogUtil.e(TAG, "ValidateFile: FactoryConfigurationError: " + e.getLocalizedMessage());
    		} catch (SAXException e) {
    			LogUtil.e(TAG, "ValidateFile: SAXException: " + e.getLocalizedMessage());
    		} catch (IOException e) {
    			LogUtil.e(TAG, "ValidateFile: IOException: " + e.getLocalizedMessage());
    		} catch (Exception e) {
    			LogUtil.e(TAG, "ValidateFile: Exception: " + e.getLocalizedMessage());
    		}
    	}
    	else if (verifyWithSAX) {
    		// parse by SAX
    		SAXParserFactory spf = SAXParserFactory.newInstance();
    		try {
    		SAXParser sp = spf.newSAXParser();
    		File f = new File(filePath);
            FileInputStream fis = new FileInputStream(f);
            SAXHandler sh = new SAXHandler();
            sp.parse(fis, sh);
            // Reached only when the parse completes without throwing.
            bValid = true;
    		} catch (IllegalArgumentException e) {
    			LogUtil.e(TAG, "ValidateFile: IllegalArgumentException: " + e.getLocalizedMessage());
    		} catch (SAXException e) {
    			LogUtil.e(TAG, "ValidateFile: SAXException: " + e.getLocalizedMessage());
    		} catch (IOException e) {
    			LogUtil.e(TAG, "ValidateFile: IOException: " + e.getLocalizedMessage());
    		} catch (Exception e) {
    			LogUtil.e(TAG, "ValidateFile: Exception: " + e.getLocalizedMessage());
    		}
    	}
    	return bValid;
    }
	
	/**
	 * Populates itemList with the sub elements of "name" below the current element.
	 */
	protected boolean PopulateItemListFromElement(String name) 
	{
		boolean foundAll = true;
		// getElementsByTagName matches descendants at any depth, not only direct children.
		NodeList tmpList = elem.getElementsByTagName(name);
		itemList.add(tmpList);
		// The emptiness test reads slot 0, which is the list just added only when itemList started
		// empty, as it does in the constructors.
		if (itemList.get(0).getLength() <= 0) {
			foundAll = false;
		}
		return foundAll;
	}
	
	/**
	 * Populates itemList with the second level elements.  Count of elements may or may not be known.
	 */
	protected boolean PopulateItemListFromElement() 
	{
		boolean result = true;
		if (elem == null) {
			LogUtil.e(TAG, "PopulateItemListFromElement(elem==null): " + name);
			result = false;
		} else {
			ElementList tmpList = new ElementList(elem);
			itemList.add(tmpList);
			if (itemList.get(0).getLength() <= 0) {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Populates itemList with all the sub elements of "midArray".
	 * Returns false if any of the lists is empty.
	 */
	protected boolean PopulateItemListFromXml() 
	{
		boolean foundAll = true;
		elem = doc.getDocumentElement();
		NodeList topList = doc.getElementsByTagName(top);
		// Needs exactly one top element; otherwise itemList is left as it was and the result stays
		// true.
		if (topList.getLength() == 1)
		{
			itemList.clear();
			for (int idx = 0; idx < midArray.size(); ++idx) {
				Element e0 = (Element)topList.item(0);
				// Slot idx of itemList always corresponds to midArray entry idx.
				NodeList tmpList = e0.getElementsByTagName(midArray.get(idx));
				itemList.add(tmpList);
				if (itemList.get(idx).getLength() <= 0) {
					foundAll = false;
				}
			}
		}
		return foundAll;
	}
	
	/**
	 * Populates itemList with all the sub elements of "midArray".
	 * Returns true if the single top element was found, regardless of the list sizes.
	 */
	protected boolean PopulateItemListFromXml2() 
	{
		boolean result = false;
		elem = doc.getDocumentElement();
		NodeList topList = doc.getElementsByTagName(top);
		// Unlike PopulateItemListFromXml, empty lists do not make the result false; only finding a
		// single top element matters.
		if (topList.getLength() == 1) 
		{
			itemList.clear();
			result = true;
			for (int idx = 0; idx < midArray.size(); ++idx) {
				Element e0 = (Element)topList.item(0);
				NodeList tmpList = e0.getElementsByTagName(midArray.get(idx));
				itemList.add(tmpList);
			}
		}
		return result;
	}
	
	/**
	 * Appends new element to itemList.  Must contain only one specifier element below root for this to work.
	 */
	public boolean InsertElement(Element newNode) 
	{
		if (doc != null) 
		{
			Element e1 = null;
			// A document with no children gets a fresh top element first, so the first insert
			// works on an empty document.
			if (doc.getChildNodes().getLength() == 0) 
			{
				e1 = doc.createElement(top);
				doc.appendChild(e1);
			} else {
				NodeList topList = doc.getElementsByTagName(top);
				if (topList.getLength() == 1) 
				{ 
					e1 = (Element)topList.item(0);
				}
			}
			// With zero or several top elements nothing is inserted.
			if (e1 != null) 
			{
				try {
					// The DOM requires newNode to come from the same document; otherwise a
					// DOMException is thrown and only logged.
					e1.appendChild(newNode);
				} catch (DOMException e) {
					LogUtil.e(TAG, "DOMException: " + e.getLocalizedMessage());
				} catch (Exception e) {
					LogUtil.e(TAG, e.getLocalizedMessage());
				}
				// itemList is rebuilt even when the append failed.
				PopulateItemListFromXml();  // re-index
			} else {
				LogUtil.e(TAG, "Could not create element");
			}
		} else {
			LogUtil.e(TAG, "Has not been initialized");
		}
		// Always true; failures show only in the log.
		return true;
	}

	/**
	 * Removes element from document and rebuilds itemList.  Must contain only one specifier element below root.
	 */
	public boolean RemoveElement(Element oldNode) 
	{
		if (doc != null) 
		{
			Element e1 = null;
			if (doc.getChildNodes().getLength() == 0) 
			{
				e1 = doc.createElement(top);
				doc.appendChild(e1);
			} else {
				NodeList topList = doc.getElementsByTagName(top);
				if (topList.getLength() == 1) 
				{ 
					e1 = (Element)topList.item(0);
				}
			}
			if (e1 != null) 
			{
				try {
					// oldNode must be a direct child of the top element, or the DOM throws and the
					// error is only logged.
					e1.removeChild(oldNode);
				} catch (DOMException e) {
					LogUtil.e(TAG, "DOMException: ");
				} catch (Exception e) {
					LogUtil.e(TAG, e.getLocalizedMessage());
				}
				PopulateItemListFromXml();  // re-index
			} else {
				LogUtil.e(TAG, "Could not create element");
			}
		} else {
			LogUtil.e(TAG, "Has not been initialized");
		}
		// Always true; failures show only in the log.
		return true;
	}
	
	/**
	 * Non-deep copy parser.
	 * Returns true if the single top element was found, regardless of the list sizes.
	 * Assumed is that the input stream contains a list of top elements.
	 */
	public boolean parseXmlFileValid(InputStream in_s) 
	{
		boolean bOk = false; 
		try
        {
		     // get the factory
		     factory = DocumentBuilderFactory.newInstance();
		     //Using factory get an instance of document builder
		     DocumentBuilder db = factory.newDocumentBuilder();
		     //parse using document builder
		     doc = db.parse(in_s);
		     in_s.close();
	        if (doc != null) 
	        {
				elem = doc.getDocumentElement();
				NodeList topList = doc.getElementsByTagName(top);
				// The result depends only on finding a single top element; empty lists still give
				// true.
				if (topList.getLength() == 1) 
				{
					itemList.clear(); // populate midArray into itemList here
					bOk = true;
					for (int idx = 0; idx < midArray.size(); ++idx) {
						Element e0 = (Element)topList.item(0);
						NodeList tmpList = e0.getElementsByTagName(midArray.get(idx));
						itemList.add(tmpList);
					}
				}
	        } else {
	        	LogUtil.e(TAG, "Unable to parse input file");
	        	bOk = false;
	        }
        } catch (OutOfMemoryError e) {
        	LogUtil.e(TAG, "parseXmlFile: OutOfMemoryError: " + e.getLocalizedMessage());
        	bOk = false;
		} catch (Exception e) {
        	LogUtil.e(TAG, "parseXmlFile: Exception: " + e.getLocalizedMessage());
        	bOk = false;
		}
		return bOk;
	}
	
	/**
	 * Parses the input stream, using the index instead if UsesIndex() and it is available.
	 * With bStoreDeep the second level elements are kept in topList and their sub elements in itemList,
	 * otherwise PopulateItemListFromXml() is called.
	 * Assumed is that the input stream contains a list of top elements.
	 * @param in_s
	 * @return false if the stream is null or could not be parsed
	 */
	public boolean parseXmlFile(InputStream in_s, boolean bStore2OnDemand) 
	{
		boolean bOk = false;  
		if (in_s == null) {
			LogUtil.e(TAG, "Input stream cannot be null");
		} else {
			// When the index is available no parse happens and doc keeps its previous value.
			if (UsesIndex()) { // use index version
				if (GetIndex() != null) {
					bOk = true;
				} else {
					LogUtil.e(TAG, "parseXmlFile: Unable to retrieve index, opening file normally");
				}
			}
			if (!bOk) {
		        try
		        {
					// Set up front; each branch below overrides it on failure.
					bOk = true;
					 // get the factory
				     factory = DocumentBuilderFactory.newInstance();
			        //Using factory get an instance of document builder
			        DocumentBuilder db = factory.newDocumentBuilder();
			        // Every external entity resolves to empty content, so DOCTYPE and DTD
			        // references are never fetched from files or the network.
			        db.setEntityResolver(new EntityResolver() {
			        	public InputSource resolveEntity(String publicId, String systemId) {
			        		return new InputSource(new StringReader(""));
			        	}
			        });
			        //parse using document builder
				     doc = db.parse(in_s);
			        in_s.close();
					elem = doc.getDocumentElement();
					if (bStoreDeep)
					{
						NodeList docTopList = doc.getElementsByTagName(top);
						if (docTopList.getLength() == 1) 
						{
							if (bStoreDeep)
							{ 
								if (midArray.size() > 0)
								{
									Element e0 = (Element)docTopList.item(0);
									// Assigns the field, not a local, because getElem and
									// GetElement(int) read it in deep mode.
									topList = e0.getElementsByTagName(midArray.get(0));
									
									Element e1 = null;
									int topCount = topList.getLength();
									
									itemList.clear();
									for (int idx = 0; idx < topCount; ++idx) {
										e1 = (Element)topList.item(idx);
										// Needs a second mid name; with only one, get(1) throws,
										// the catch below logs it and the result is false.
										NodeList subList = e1.getElementsByTagName(midArray.get(1));
										itemList.add(subList);
									}
									bOk = true;
								}
							}
						} else {
							LogUtil.e(TAG, "no " + top + " element found!");
							bOk = false;
						}
					} else {
						// In this mode the result is false when any mid list is empty.
						bOk = PopulateItemListFromXml(); // load 1st level data
					}
		        } catch (OutOfMemoryError e) {
		        	bOk = false;
                	LogUtil.e(TAG, "parseXmlFile: OutOfMemoryError: " + e.getLocalizedMessage());
		        } catch (Exception e) {
		        	bOk = false;
                	LogUtil.e(TAG, "parseXmlFile: Exception: " + e.getLocalizedMessage());
		        }
	        }
		}
		return bOk;
	}
	
    /**
     * Saves the document to the given path.
     */
    public boolean saveXmlFile(String fname) 
    {
		boolean bSaved = false;
		int len2 = 0;
		NodeList docList = doc.getChildNodes();
		len2 = docList.getLength();
		String printXml = "";
		// Writes only when the document has exactly one child node; a top-level comment or doctype
		// makes the count 2 and nothing is saved.
		if (len2 == 1) {
			try {
				// false overwrites any existing file instead of appending.
				FileWriter fstream = new FileWriter(fname, false);
				BufferedWriter out = new BufferedWriter(fstream, IO_BUFFER_SIZE);
				// Serializing from the Document node adds the XML declaration.
				printXml = getStringFromNode(doc);
				out.write(printXml);
				out.close();
				bSaved = true;
			} catch (IOException ioe) {
				LogUtil.i(TAG, "Error! file open error: " + ioe.getLocalizedMessage());
				bSaved = false;
			}
		}
		return bSaved;
	}
    
	/**
	 * Returns element  
	 * @param  index is the index to the second level element
	 */
	public Element getElem(int index) 
	{
		Element element = null;
		// The index means an entry of topList in deep mode and of itemList slot 0 otherwise; an
		// out-of-range index gives null.
		if (bStoreDeep) {
			element = (Element)topList.item(index);
		} else {
			element = (Element)itemList.get(0).item(index);
		}
		return element;
	}
	
	/**
	 * Number of items in xml list
	 */
	public int GetNumItems() {
		int num = 0;
		if (bUseIndex) {
			// In index mode this is the number of indexed entries.
			num = indexer.GetNumIndices();
		} else {
			// Counts lists, not elements: one per mid name, or one per second-level element in
			// deep mode.
			num = itemList.size();
		}
		return num;
	}
	
	/**
	 * Number of sub items in the list at idx
	 */
	public int getNumSubItems(int idx) 
	{
		int num = 0;
		if (bUseIndex) {
			// In index mode idx is ignored.
			num = indexer.GetNumIndices();
		} else if(idx < itemList.size()){ 
			num = itemList.get(idx).getLength();
		} else {
			// An idx past the end of itemList gives 0.
			return num; 
		}		
		return num;
	}
	
	/**
	 * Returns index of the element whose "id" attribute matches theId, if it exists.
	 * Returns -1 if index could not be found.
	 */
	protected int GetElementIndex(String theId) 
	{
		int retIdx = -1;
		if (!bUseIndex) 
		{
			int num = getNumSubItems(0);
			for (int idx = 0; idx < num; ++idx) 
			{
				// The first match wins, so for duplicate ids later elements are never returned.
				if (GetElement(0,idx).GetAttribute("id").equals(theId)) {
					retIdx = idx;
					break;
				}
			}
		} else {
			retIdx = indexer.GetElementIndex(theId);
		}
		return retIdx;
	}
	
	/**
	 * Returns the element whose "id" attribute matches theId, if it exists.
	 * Returns null if not found.
	 */
	public NorbeRaElement GetElement(String theId) 
	{
		NorbeRaElement retElem = null;
		if (!bUseIndex) 
		{
			int num = getNumSubItems(0);
			for (int idx = 0; idx < num; ++idx) 
			{
				NorbeRaElement epElem = GetElement(0,idx);
				if (epElem.GetAttribute("id").equals(theId)) {
					retElem = epElem;
					break;
				}
			}
		} else {
			retElem = indexer.GetElement(theId);
		}
		return retElem;
	}
	
	/**
	 * Returns the second level element
	 * @param subIdx is the index to the element within
	 */
	public NorbeRaElement GetElement(int subIdx) 
	{
		NorbeRaElement epElem = null;
		// Lookup order is indexer, then topList in deep mode, then itemList slot 0.
		if (bUseIndex) {
			epElem = indexer.GetElement(subIdx);
		} else if (bStoreDeep){  
			epElem = new NorbeRaElement((Element)topList.item(subIdx));
		} else {
			epElem = new NorbeRaElement((Element)itemList.get(0).item(subIdx));
		}
		return epElem;
	}
	
	/**
	 * Gets an element
	 * @param idxList points to an element in midArray (names a sub element within the [top] element in the xml doc)
	 * @param subIdx is the index to the second element within
	 */
	public NorbeRaElement GetElement(int idxList, int subIdx) 
	{
		NorbeRaElement epElem = null;
		if (bUseIndex) {
			// In index mode idxList is ignored and subIdx goes straight to the indexer.
			epElem = indexer.GetElement(subIdx);
		} else {
			// An out-of-range list index returns null.
			if (idxList < itemList.size() && idxList >= 0) 
			{
				epElem = new NorbeRaElement((Element)itemList.get(idxList).item(subIdx));
			}
		}
		return epElem;
	}
	
	/**
	 * Function gets a sub element of type [name] given an index to a first sub item and second sub item.
	 * sequence must match that of midArray when constructed.
	 * @return The desired element.
	 */
	public NorbeRaElement GetSubElement(String name, int idxList, int subIdx) 
	{
		NorbeRaElement epElem = null, tmpElem = null;
		if (bUseIndex) 
		{
			tmpElem = indexer.GetElement(subIdx);
			if (tmpElem != null) {
				Element baseElem = tmpElem.elem;
				if (baseElem != null) {
					NodeList nodes = baseElem.getElementsByTagName(name);
					// Exactly one match is required; zero or several give null.
					if (nodes.getLength() == 1) {
						epElem = new NorbeRaElement((Element)nodes.item(0));
					}
				}
			}
		}
		// Also runs when index mode found nothing, falling back to itemList.
		if(epElem == null && idxList < itemList.size())
		{
			Element baseElem = (Element)itemList.get(idxList).item(subIdx);
			if (baseElem != null) { 
				String baseName = baseElem.getNodeName();
				// The base element itself is returned when it already carries the requested name.
				if (baseName.equals(name)) {
					epElem = new NorbeRaElement(baseElem);
				} else {
					NodeList nodes = baseElem.getElementsByTagName(name);
					if (nodes.getLength() == 1) {
						epElem = new NorbeRaElement((Element)nodes.item(0));
					}
				}
			}
		}
		return epElem;
	}
	
	/**
	 * Function gets the sub elements of type [name] given an index to a first sub item and second sub item.
	 * sequence must match that of midArray when constructed.
	 * @return The desired elements.
	 */
	public List<NorbeRaElement> GetSubElements(String name, int idxList, int subIdx, List<NorbeRaElement> entries) 
	{
		List<NorbeRaElement> epList = null;
		if (bUseIndex) 
		{
			NorbeRaElement tmpElem = indexer.GetElement(subIdx);
			if (tmpElem != null) {
				Element baseElem = tmpElem.elem;
				if (baseElem != null) 
				{
					NorbeRaElement epElem = new NorbeRaElement(baseElem);
					if(epElem != null) {
						// Returns the index result directly, skipping the itemList path.
						return epElem.GetSubElements(name, entries);
					}
				}
			}
		}
		// Returns null when idxList is out of range or the item does not exist.
		if(idxList < itemList.size())
		{
			Element baseElem = (Element)itemList.get(idxList).item(subIdx);
			if (baseElem != null) { 
				NorbeRaElement epElem = new NorbeRaElement(baseElem);
				if(epElem != null) {
					epList = epElem.GetSubElements(name, entries);
				}
			}
		}
		return epList;
	}
	
	/**
	 * Returns attribute value of current element
	 * @param name is the name string of the attribute to be retrieved
	 * @return String value of attribute, if it is found within the current element
	 */
	public String GetAttr(String name) 
	{
		String val = "";
		if (elem != null) 
		{
			val = elem.getAttribute(name);
		} else {
			LogUtil.i(TAG, "GetAttr, no elem");
		}
		return val;
	}
	
	/**
	 * Opens file and parses the contents
	 * @return true, if file opened without error
	 */
	public boolean Open () 
	{
		boolean ok = false;
		// bUseIndex is set only by GetIndex, so on a fresh object this is skipped and parseXmlFile
		// checks UsesIndex itself.
		if (bUseIndex) { // use index version
			if (GetIndex() != null) {
				ok = true;
			} else {
				LogUtil.e(TAG, "parseXmlFile: Unable to retrieve index, opening file normally");
				ok = false;
			}
		}
		if (!ok) {
			InputStream is = OpenInputStream();
			// A null stream makes parseXmlFile return false.
			ok = parseXmlFile(is,true);
		}
		return ok;
	}
	
	/**
	 * Saves current contents
	 * @return true, if file saved without error
	 */
	public boolean Save (String fullPath) 
	{
		return saveXmlFile(fullPath);
	}
	
	/**
	 * Saves current contents
	 * @return true, if file saved without error
	 */
	public boolean Save () 
	{
		boolean ret = false;
		// Objects built from a URL have an empty fileNamePath, so nothing is written and the
		// result is false.
		if (!fileNamePath.equals("")) 
		{
			ret = Save(fileNamePath);
		}
		return ret;
	}

	/**
	 * Opens file from Manifest and parses the contents
	 * @return true, if file opened without error
	 */
	@Override
	public boolean OpenFile()
	{
		boolean ok = false;
		if (bUseIndex) { // use index version
			if (GetIndex() != null) {
				ok = true;
			} else {
				LogUtil.e(TAG, "OpenFile: Unable to retrieve index, opening file normally");
				ok = false;
			}
		}
		if (!ok) {
			InputStream is = OpenInputStream();
			ok = parseXmlFile(is,true);
		}
		return ok;
	}
	
	/**
	 * Opens file from a nominally external source
	 * @return true, if file opened without error
	 */
	public boolean OpenFile(String strFileName) 
	{
		boolean ok = false;
		if (bUseIndex) { // use index version
			if (GetIndex() != null) {
				ok = true;
			} else {
				LogUtil.e(TAG, "OpenFile: Unable to retrieve index, opening file normally");
				ok = false;
			}
		} 
		if (!ok) {		
			InputStream is = OpenFileInputStream(strFileName);
			if(is != null) {
				ok = parseXmlFile(is,true);
			} else {
				LogUtil.e(TAG, "OpenFile failed: " + strFileName);
				ok = false;
			}
		}
		return ok;
	}
	
	/**
	 * Initializes XML API to operate on a new document.
	 * @return true, if successful
	 */
	public boolean Create()
	{
		boolean bOk = true;
		try {
			factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = factory.newDocumentBuilder();
			doc = db.newDocument();
			// The document gets exactly one child, the top element, which saveXmlFile,
			// GetXmlAsString and Print require.
			elem = doc.createElement(top);
			doc.appendChild(elem);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			bOk = false;
		}
		return bOk;
	}
	
	/**
     * Returns a {@link String} containing the entire contents of the specified XML document.
     *
     * @param root the node to begin from
     * @return A {@link String} containing the XML document contents.
     * @throws java.io.IOException
     */
	public static String getStringFromNode(Node root) throws IOException 
	{
		return getStringFromNode(root, 0);
	}
	
	/**
     * Returns a {@link String} containing the entire contents of the specified XML document.
     *
     * @param root the node to begin from
     * @param depth the recursion depth
     * @return A {@link String} containing the XML document contents.
     * @throws java.io.IOException
     */
	public static String getStringFromNode(Node root, int depth) throws IOException
	{
		++depth;
		// depth is only logged; recursion is not limited.
		if (depth > 5) {
			LogUtil.i(TAG, "getStringFromNode depth: " + depth);
		}
		
		StringBuilder result = new StringBuilder();
        // "&" is replaced before "<"; the other order would turn the "&lt;" just produced into
        // "&amp;lt;".
        if (root.getNodeType() == Node.TEXT_NODE)
           result.append(root.getNodeValue().replace("&", "&amp;").replace("<", "&lt;"));
        else if (root.getNodeType() == Node.COMMENT_NODE)
           result.append("<!--").append(root.getNodeValue()).append("-->\n");
        else
        {
            if(root.getNodeType() != Node.DOCUMENT_NODE) 
            {
                StringBuffer attrs = new StringBuffer();
                NamedNodeMap attrMap = root.getAttributes();
                if (attrMap!=null)
                {
                    for (int i = 0; i < attrMap.getLength(); i++)
                    {
                    	// Quotes are escaped too because values are written inside double quotes.
                    	attrs.append(" ").append(root.getAttributes().item(i).getNodeName())
                        .append("=\"").append(root.getAttributes().item(i).getNodeValue().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"))
                        .append("\" ");
                    }
                }
                // The output carries extra spaces: an attribute s="x" on Category gives <Category
                // s="x" >.
                result.append("<").append(root.getNodeName()).append(" ")
                .append(attrs).append(">\n");
            } else {
                result.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); 
            }
            
            NodeList nodes = root.getChildNodes();
            int total = nodes.getLength();
            for(int i = 0 ; i < total ; i++)
            {
                Node node = nodes.item(i);
                result.append(getStringFromNode(node, depth));
            }

            // Elements are always written as open and close pairs, never self-closed.
            if(root.getNodeType() != Node.DOCUMENT_NODE) 
            {
                result.append("</").append(root.getNodeName()).append(">\n"); 
            }
        }
        return result.toString();
    }

	/**
	 * Returns the contents of the current document as a string
	 */
	public String GetXmlAsString() 
	{
		String retStr = "";
		NodeList docList = doc.getChildNodes();
		int len2 = docList.getLength();
		// Starts at the root element, not the document, so unlike saveXmlFile no XML declaration
		// is written.
		if (len2 == 1) {
			try {
					retStr += getStringFromNode(docList.item(0));
			} catch (IOException e) {
				LogUtil.e(TAG, "GetXmlAsString Error: " + e.getLocalizedMessage());
			}
		}
		return retStr;
	}
	
	/**
	 * This function recursively dumps out the contents of the current document to the log
	 */
	public void Print() 
	{
		LogUtil.i(TAG, "Print: " + fileNamePath);
		NodeList docList = doc.getChildNodes();
		int len2 = docList.getLength();
		String printXml = "";
		if (len2 == 1) {
			try {
				printXml = getStringFromNode(docList.item(0));
				LogUtil.i(TAG, printXml);
			} catch (IOException e) {
				LogUtil.e(TAG, "Print Error: " + e.getLocalizedMessage());
			}
		}
	}
	
	@Override
	public String CreateUID(String tidStr, ArrayList<String> regionUids, ArrayList<String> catUids, int itemCount) 
	{
		// Uses the first category uid, or "end" when no category list is given.
		return catUids != null ? catUids.get(0): "end";
	}
}
