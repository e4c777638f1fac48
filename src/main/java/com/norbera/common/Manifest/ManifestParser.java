/*
 * Reads manifest.xml from three sources: the network through NetworkStream with generated auth
 * parameters, a per-confid file in local storage, or the bundled asset data/manifest.xml. Every
 * stream goes through an XmlPullParser loop that reacts only to start tags named Manifest and
 * Item. The version readers take the build number, app_version and rate from Manifest and count
 * Item tags, passing the extra values back through single-element arrays. parseManifestAllLocal
 * checks that each Item's file exists locally, and for jet items that it is a valid database.
 * parseManifestForContent turns the Items into a ManifestItem list. The version-returning methods
 * give -1 when no build number could be read.
 */
package com.norbera.common.Manifest;

import android.content.res.AssetManager;

import com.norbera.common.App;
import com.norbera.common.NetworkStream;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * ManifestParser parses manifest.xml files read from the network,
 * from local storage or from assets/data.
 */
public class ManifestParser {
	
    private ManifestParser() {}    

    private static final String TAG = "ManifestParser";

    /**
     * Parses a manifest.xml stream for its build version, app version, request rate
     * and number of items.
     */
    private static int parseManifest(InputStream stream, String[] vers, int [] rate, int [] numFiles) {

    	// -1 is the result when there is no Manifest tag or its build cannot be parsed; numFiles
    	// is reset, but vers and rate keep the caller's values if no Manifest tag appears.
    	int iManifestVersion = -1;
    	numFiles[0] = 0;

    	try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			// A null encoding lets the parser work out the encoding from the stream itself.
			xpp.setInput(stream, null);
			int eventType = xpp.getEventType();
			// Events other than START_TAG fall through the switch unchanged, so text, end tags and
			// attributes of other elements are skipped.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String sTag = xpp.getName();
						if (sTag.compareTo("Manifest") == 0) {
							String sVal = xpp.getAttributeValue(null,"build");
							// getAttributeValue returns null for an absent attribute, so vers[0]
							// can come back null.
							vers[0] = xpp.getAttributeValue(null,"app_version");
							// Falls back to the default rate when missing or invalid
							String sSameRate = xpp.getAttributeValue(null, "rate" );
							try {
                                // A missing attribute makes trim throw, and a non-numeric one
                                // makes parseInt throw; both end in the default rate. For example,
                                // rate=" 15 " gives 15, and rate="fast" gives the default.
                                rate[0] = Integer.parseInt( sSameRate.trim() );
                            }
                            catch ( Exception e ) {
								rate[0] = App.getManifestManager().DEFAULT_REQUEST_RATE;
                            }
							try {
								// A bad build value only logs; vers and rate are already set by
								// this point, while the return value stays -1.
								iManifestVersion = Integer.parseInt(sVal.trim());
							}
							catch ( Exception e ) {
								LogUtil.e(TAG, "parseManifest: Manifest Integer.parse exception");
							}
						}
						else if (sTag.compareTo("Item") == 0)
							numFiles[0]++;
						break;
				}
				eventType = xpp.next();
			}
		}
		catch (XmlPullParserException e) {
			// On a parse error, whatever was read before the failure stands: a Manifest tag
			// followed by broken XML returns its build number with a partial Item count.
			LogUtil.e(TAG, "parseManifest: XmlPullParserException: "+e.getLocalizedMessage());
		}
		catch(IOException e) {
			LogUtil.e(TAG, "parseManifest: IOException: "+e.getLocalizedMessage());
		}

		return iManifestVersion;
    }

    /**
     * Retrieves a remote manifest.xml file from server for version.
     */
    public static int parseManifestRemoteForVersion(String url)
    {
    	// These arrays only satisfy the full overload; their values are discarded.
    	String[] vers = new String[1];
    	int[] rate = new int[1];
    	int[] files = new int[1];
    	return parseManifestRemoteForVersion(url, vers, rate, files);
    }

    /**
     * Retrieves a remote manifest.xml file from server for version.
     */
    public static int parseManifestRemoteForVersion(String url, String[] vers, int[] rate, int[] files) 
	{

		int iManifestVersion = -1;
    	
		NetworkStream netStream = new NetworkStream();
		InputStream[] stream_ = new InputStream[1];
		
		String authParam_1 = EPUtility.genAuthParam1();
		String authParam_2 = EPUtility.genAuthParam2();
		// Credentials must be set before ReadStreamFromNetwork, which uses them for the request.
		netStream.SetAuthentication(authParam_1, authParam_2);
		
		// A zero return means success, with the stream placed in stream_[0]; any other code is
		// logged and the result stays -1.
		int iResponse = netStream.ReadStreamFromNetwork(url, stream_);
		if (iResponse != 0) {
			LogUtil.e(TAG, "parseManifestRemoteForVersion(" + url + ") network failure. responseCode= "+iResponse);
		}
		else if (stream_[0] == null) {
			LogUtil.e(TAG, "parseManifestRemoteForVersion(" + url + ") InputStream == null");
		}
		else {
			iManifestVersion = parseManifest(stream_[0],vers,rate,files);
			try {
				// A failure to close is only a warning; the version already parsed is still
				// returned.
				stream_[0].close();
			} catch (IOException e) {
                LogUtil.w(TAG, "parseManifestRemoteForVersion: IOException: " + e.getLocalizedMessage());
			}
			stream_[0] = null;
		}

		return iManifestVersion;
    }

    /**
     * Retrieves a local manifest.xml file from file system for version.
     */
    public static int parseManifestLocalForVersion(String confid)
    {
    	// The out-values are dropped here, as in the remote overload.
    	String[] vers = new String[1];
    	int[] rate = new int[1];
    	int[] files = new int[1];
    	return parseManifestLocalForVersion(confid, vers, rate, files);
    }

    /**
     * Retrieves a local manifest.xml file from file system for version.
     */
    public static int parseManifestLocalForVersion(String confid,String[] vers, int[] rate, int[] files) 
    {
    	int iManifestVersion = -1;
    	
    	try {
    		FileInputStream fis = FilesUtil.openFileInput(confid, "manifest.xml");
    		if (fis == null)
    		{
    			// A null stream returns -1 without logging, unlike the exception paths below.
    			return -1;
    		}
    		iManifestVersion = parseManifest( fis, vers, rate, files );
    		// Closed only after a successful parse path; if parseManifest hits a problem it logs
    		// it itself and still returns normally.
    		fis.close();
    	}
    	catch( FileNotFoundException e ) {
            LogUtil.e(TAG, "parseManifestLocalForVersion: FileNotFoundException: " + e.getLocalizedMessage());
    	}
    	catch( IOException e ) {
            LogUtil.e(TAG, "parseManifestLocalForVersion: IOException: " + e.getLocalizedMessage());
    	}

		return iManifestVersion;
    }

    /**
     * Retrieves the initial manifest.xml file specified in assets/data.
     */
    public static int parseManifestAssetForVersion()
    {
    	String[] vers = new String[1];
    	int[] rate = new int[1];
    	int[] files = new int[1];
    	return parseManifestAssetForVersion(vers, rate, files);
    }

    /**
     * Retrieves the initial manifest.xml file specified in assets/data.
     */
    public static int parseManifestAssetForVersion(String[] vers, int [] rate, int [] files) 
    {
    	int iManifestVersion = -1;
    	
        AssetManager assetMgr = App.getAppContext().getAssets();
        try {
			// Reads the manifest bundled with the app, used as the starting manifest before any
			// download.
			InputStream is = assetMgr.open("data/" + "manifest.xml");

			iManifestVersion = parseManifest(is,vers,rate,files);
		}
        catch( IOException e ) {
            LogUtil.e(TAG, "parseManifestAssetForVersion: IOException: " + e.getLocalizedMessage());
        }
        
		return iManifestVersion;    
    }
 
    /**
     * Check local files for validity
     * do not compare timestamps
     * @param confid
     * @param stream
     * @param manifestVersion output parameter, from manifest file in local storage
     * @return boolean, true if all local items exist and database items are valid
     */
    public static boolean parseManifestAllLocal(String confid, InputStream stream, int[] manifestVersion)
    {   
        // Starts true, so a manifest with no Item tags counts as valid; only a missing item, a bad
        // database or a parse failure turns it false.
        boolean localFilesValid = true;
        // Reset up front so a caller gets -1 whenever no Manifest build is read, including on a
        // null stream.
        manifestVersion[0] = -1;

        if (stream == null)
        {
            LogUtil.e(TAG, "parseManifestAllLocal: Invalid is to parse getManifest for local files");
            localFilesValid = false;
        }
        else
        {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xpp;
                xpp = factory.newPullParser();
                xpp.setInput(stream, null);
                int eventType = xpp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            String sTag = xpp.getName();
                            if (sTag.compareTo("Manifest") == 0) {
                                {
                                    try {
                                        String sVal = xpp.getAttributeValue(null, "build");
                                        // A missing or bad build only logs and leaves -1;
                                        // validation of the Items still continues.
                                        manifestVersion[0] = Integer.parseInt(sVal.trim());
                                        String sValMajor = xpp.getAttributeValue(null, "major");
                                        String sValMinor = xpp.getAttributeValue(null, "minor");
                                        LogUtil.v(TAG, "parseManifestAllLocal: Manifest found: "+sValMajor + "."+sValMinor+"."+sVal);
                                    }
                                    catch (Exception e) {
                                        LogUtil.e(TAG,"parseManifestAllLocal: Manifest Integer.parse exception: ");
                                    }
                                }
                            }
                            else if (sTag.compareTo("Item") == 0) {
                                // Check for local file
                                String sVers = xpp.getAttributeValue(null, "vers");
                                // No trim here; a missing or non-numeric vers throws and is caught
                                // by the general catch below, giving false.
                                int iVersion = Integer.parseInt(sVers);
                                String sName = xpp.getAttributeValue(null, "s");
                                String sType = xpp.getAttributeValue(null, "type");
                                // The local file name is name_version.type; for example s="map",
                                // vers="3", type="jet" looks for map_3.jet under confid.
                                String fPath = FilesUtil.getFile(confid, sName+"_"+iVersion + "." + sType);
                                if (!FilesUtil.fileExists(fPath))
                                {
                                    LogUtil.e(TAG,"parseManifestAllLocal: Manifest Item does not exist: "+confid+": "+sName+"_"+iVersion + "." + sType);
                                    // Returns at the first missing item without reading further;
                                    // manifestVersion already holds the build if the Manifest tag
                                    // came earlier.
                                    return false;
                                }
                                else if (sType.equals("jet")) 
                                {
                                    // check that it's a valid database
                                    if (!NorbeRaDatabase.checkDatabaseWithPath(fPath))
                                    {
                                        // a local database file exists, but isn't a valid database
                                        LogUtil.e(TAG,"parseManifestAllLocal: Manifest contains an invalid database item: "+confid+": "+sName+"_"+iVersion + "." + sType);          
                                        // The file exists but fails the database check, which
                                        // counts as invalid too.
                                        return false;                            
                                    }
                                }
                            }
                            break;
                    }
                    eventType = xpp.next();
                }
           } catch (XmlPullParserException e) {
                LogUtil.e(TAG, "parseManifestAllLocal: XmlPullParserException" + e.getLocalizedMessage());
                localFilesValid = false;
            }
            catch(IOException e) {
                LogUtil.e(TAG, "parseManifestAllLocal: IOException" + e.getLocalizedMessage());
                localFilesValid = false;
            } catch(Exception e) {
                // Catches runtime errors from the Item parsing above, such as a bad vers value.
                LogUtil.e(TAG, "parseManifestAllLocal: Exception" + e.getLocalizedMessage());
                localFilesValid = false;
            }
        }
        return localFilesValid;
    }
    
    /**
     * Parses the local manifest.xml file for content.
     */
    public static int parseManifestLocalForContent(String confid, List<ManifestItem> items) {

    	// Stays -1 when the file cannot be opened or yields a null stream.
    	int iManifestVersion = -1;
    	
    	try {
    		FileInputStream fis = FilesUtil.openFileInput(confid, "manifest.xml");
    		if (fis == null) {
    			LogUtil.w(TAG, "FileInputStream is null for manifest.xml");
    		}
    		else {
    			// items is cleared and refilled inside parseManifestForContent, so the caller's
    			// list reflects only this manifest.
    			iManifestVersion = parseManifestForContent(confid, fis, items);
    			fis.close();
    		}
    	}
    	catch( FileNotFoundException e ) {
            LogUtil.e(TAG, "parseManifestLocalForContent: FileNotFoundException: " + e.getLocalizedMessage());
    	}
    	catch( IOException e ) {
            LogUtil.e(TAG, "parseManifestLocalForContent: IOException: " + e.getLocalizedMessage());
    	}

		return iManifestVersion;
    }
 
    /**
     * Parses the app manifest.xml file for content.
     */
    public static int parseManifestAssetForContent(String conf_id, List<ManifestItem> items) {

    	int iManifestVersion = -1;
    	
        AssetManager assetMgr = App.getAppContext().getAssets();
        try {
			InputStream is = assetMgr.open("data/" + "manifest.xml");

			// Items are checked against confid even though the manifest comes from the bundled
			// assets.
			iManifestVersion = parseManifestForContent(conf_id, is, items);
		} catch (IOException e) {
            LogUtil.e(TAG, "parseManifestAssetForVersion: IOException: " + e.getLocalizedMessage());
		}
        
		return iManifestVersion;    
    }
 
    public static int parseManifestForContent(String confid, InputStream stream, List<ManifestItem> items) {

    	int iManifestVersion = -1;
    	// Cleared first so a reused list never mixes entries from an earlier manifest; on a later
    	// error the items added before the failure remain.
    	items.clear();
    	
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();            
            xpp.setInput(stream, null);            
            
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
	            switch (eventType) {
	            case XmlPullParser.START_DOCUMENT:
	                break;
	            case XmlPullParser.START_TAG:
	                String sTag = xpp.getName();
	                if (sTag.compareTo("Manifest") == 0) {
                		{
                           try {
	                			String sVal = xpp.getAttributeValue(null,"build");
	                			// A bad build value only logs; Items are still collected and the
	                			// result stays -1.
	                			iManifestVersion = Integer.parseInt(sVal.trim());
	                			String sValMajor = xpp.getAttributeValue(null,"major");
	                			String sValMinor = xpp.getAttributeValue(null,"minor");
			                    LogUtil.v(TAG, "Manifest found: "+sValMajor + "."+sValMinor+"."+sVal);
                			}
                			catch (Exception e) {
	                			LogUtil.e(TAG,"Integer.parse exception");
                			}
                		}
	                }
	                else if (sTag.compareTo("Item") == 0) {
                           String sVers = xpp.getAttributeValue(null,"vers");
                           // A missing or non-numeric vers throws and is caught by the final
                           // catch, which stops parsing with the items gathered so far.
                           int iVersion = Integer.parseInt(sVers);
                           String sName = xpp.getAttributeValue(null,"s");
                           String sType = xpp.getAttributeValue(null, "type");
                           // url of the item
                           String sUrl = xpp.getAttributeValue(null, "url");
                           // A local copy wins over a bundled resource of the same
                           // name_version.type; for example, if map_3.jet exists under confid, the
                           // resource check is never made.
                           if (ManifestItemFactory.FileExistsLocal(sName+"_"+iVersion+"."+sType, confid) ) {
                        	   LogUtil.v(TAG, "========== Local: " + sName);
                        	   createAndAddManifestItem(items, sName, iVersion, sType, sUrl, confid);
                           }
                           else if (ManifestItemFactory.FileExistsResources(sName+"_"+iVersion+"."+sType)) {
                        	   LogUtil.v(TAG, "========== Resource: " + sName);
                        	   createAndAddManifestItem(items, sName, iVersion, sType, sUrl, confid);
                           }
                           else {
                        	   // It should never get here...
                        	   LogUtil.v(TAG, "ERROR ERROR ERROR ERROR: Retrieving " + sName + "from raw/ version=0");
                        	   LogUtil.v(TAG, "========== Resource(0): " + sName);
                        	   // Registers the item with version 0 instead of the manifest's
                        	   // version, so a later lookup uses name_0.type.
                        	   createAndAddManifestItem(items, sName, 0, sType, sUrl, confid);
                           }
	                }
	                break;
	            }
	            eventType = xpp.next();
            }
       } catch (XmlPullParserException e) {
            LogUtil.e(TAG, "parseManifestForContent: XmlPullParserException: " + e.getLocalizedMessage());
       }
       catch(IOException e) {
            LogUtil.e(TAG, "parseManifestForContent: IOException: " + e.getLocalizedMessage());
       } catch(Exception e) {
            LogUtil.e(TAG, "parseManifestForContent: Exception: " + e.getLocalizedMessage());
       }
        
		// The build is returned even if a later Item caused an error, as long as the Manifest tag
		// was read first.
		return iManifestVersion;
    }
 
    private static ManifestItem createAndAddManifestItem(List<ManifestItem> items, String s, int iVersion, String sType, String sUrl, String confid) {

    	// The factory can return null, for example for a type it does not build; such items are
    	// skipped and null is returned. Callers in this file ignore the return value.
    	ManifestItem item = ManifestItemFactory.CreateManifestItem(s, iVersion, sType, sUrl);
    	if ( item != null )
    	{
    		// The confid is set before the item is added, so every item in the list already
    		// carries its confid.
    		item.SetConfid(confid);
    		items.add(item);
    	}
    	
		return item;
    }
}
