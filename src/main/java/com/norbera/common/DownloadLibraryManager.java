/*
 * Creates the app's DownloadLibrary instances lazily, caches them, and initialises each from a
 * file name and a confid on first request. Two sets are kept: default libraries tied to the
 * current or empty confid, and a per-confid set that serves one confid at a time and is closed and
 * rebuilt when another confid is requested. Path lookups resolve an image name to a URL through
 * the manifest and return the item's file path only once it is local. The remaining methods queue
 * downloads and sum completion state across the libraries.
 */
package com.norbera.common;

import com.norbera.common.Manifest.ManifestManager;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

public class DownloadLibraryManager {
	private static final String TAG = "DownloadLibraryManager";
	
	// ===================================================================================
	
	private ManifestManager mManifestManager;

	// Normal downloads go here
	private DownloadLibrary imageLibrary = null; 	
	private DownloadLibrary downloadLibrary = null;  
	private DownloadLibrary eventStaticImageLibrary = null;  
	private DownloadLibrary eventImageLibrary = null;    
	
	// Single Event downloads goes here
	private DownloadLibrary confidImageLibrary = null; 	
	private DownloadLibrary confidDownloadLibrary = null;
	private DownloadLibrary confidEventStaticImageLibrary = null;
	private DownloadLibrary confidEventImageLibrary = null;
	/**
	 * Confid that the four confid-prefixed libraries currently serve; it starts empty, and
	 * useEventLibraries is only reached with a non-empty confid.
	 */
	private String eventLibrariesConfid = "";

	public DownloadLibraryManager(ManifestManager manifestManager) {
		super();
		
		mManifestManager = manifestManager;
	}
	
	// used for current config.
	public DownloadLibrary getImageLibrary() {
		// Shares the imageLibrary field with getImageLibrary(""), which builds it with an empty
		// confid, so whichever runs first decides the confid of the cached library.
		if (imageLibrary == null) {
			
			String confid = App.data().getCurrentConfid();

			imageLibrary = new DefaultDownloadLibrary("Images.lib", confid);
			imageLibrary.init();
			
		}

		return imageLibrary;
	}
	
	public DownloadLibrary getImageLibrary(String confid) {
		if (confid.equals("")) {
			if (imageLibrary == null) {
				imageLibrary = new DefaultDownloadLibrary("Images.lib", "");
				imageLibrary.init();
			}
			
			return imageLibrary;
		} else {
			// Switching confid, for example from "A" to "B", closes all four per-confid libraries,
			// so this one is rebuilt for "B".
			useEventLibraries(confid);
			if(confidImageLibrary == null) {
			confidImageLibrary = new DefaultDownloadLibrary("Images.lib", confid);
			confidImageLibrary.init();
			}
			
			return confidImageLibrary;
		}
	}

	public DownloadLibrary getDownloadLibrary() {
		if (downloadLibrary == null) {
			
			String confid = App.data().getCurrentConfid();
			
			String oldPath = FilesUtil.getFile(confid, "DownloadLibrary.lib");
	        String newPath = FilesUtil.getFile(confid, "Downloads.lib");
	        
	        // Convert old library name to new general naming
			if (DownloadLibrary.RenameLibrary(oldPath, newPath)) {
	            LogUtil.i(TAG, "Renamed library "+oldPath+" to "+newPath);
			}
	        
			// Opened after the rename attempt, so an existing file under the old name is now found
			// as Downloads.lib.
			downloadLibrary = new DefaultDownloadLibrary("Downloads.lib", confid);
			downloadLibrary.init();
		}

		return downloadLibrary;
	}

	// static image library without a confid
	public DownloadLibrary getStaticImageLibrary() { 
		if (eventStaticImageLibrary == null) {
			eventStaticImageLibrary = new DefaultDownloadLibrary(
					"event_static_image", "");

			eventStaticImageLibrary.init();
		}
		return eventStaticImageLibrary;
	}
	
	//using for static image album for some event,which overlaps with current config
	public DownloadLibrary getStaticImageLibrary(String confid) { 
		if (confid.equals("")) {
			// Here an empty confid builds with the current confid, while getStaticImageLibrary()
			// builds with an empty one; both share one cached field.
			if (eventStaticImageLibrary == null) {	
				
				String currentId = App.data().getCurrentConfid();
				eventStaticImageLibrary = new DefaultDownloadLibrary(
						"event_static_image", currentId);
				
				eventStaticImageLibrary.init();
			}

			return eventStaticImageLibrary;
		} else {
			useEventLibraries(confid);
			if(confidEventStaticImageLibrary == null) {
				confidEventStaticImageLibrary = new DefaultDownloadLibrary(
						"event_static_image", confid);
			
				confidEventStaticImageLibrary.init();
			}
			
			return confidEventStaticImageLibrary;
		}
	}
	
	// event image library without a confid
	public DownloadLibrary getEventImageLibrary() { 
		if (eventImageLibrary == null) {
			eventImageLibrary = new DefaultDownloadLibrary("event_image", "");
			eventImageLibrary.init();
		}

		return eventImageLibrary;
	}

	public DownloadLibrary getEventImageLibrary(String confid) { 
		
		if (confid.equals("")) {
			if (eventImageLibrary == null) {
				String currentId = App.data().getCurrentConfid();
				eventImageLibrary = new DefaultDownloadLibrary("event_image",currentId);
				eventImageLibrary.init();
			}
			
			return eventImageLibrary;
		} else {
			useEventLibraries(confid);
			if(confidEventImageLibrary == null) {
			confidEventImageLibrary = new DefaultDownloadLibrary("event_image",confid);
			confidEventImageLibrary.init();
			}
			
			return confidEventImageLibrary;
		}
	}
	
	public String getEventStaticImagePath(String imageName) {
		mManifestManager.getManifest().getImagesXml();
		String static_image_path = "";
		
		// Looks the name up directly in the manifest's image map; only URLs that EPUtility.IsHTTP
		// accepts resolve, and a missing or non-local item yields "" without queuing a download.
		String imageURL = (String) mManifestManager.getManifest().getImageMap().get(imageName);
		if (imageURL != null && !imageURL.equals("") && EPUtility.IsHTTP(imageURL)) {
			DownloadLibrary eventStaticImageLibrary = getStaticImageLibrary("");
			DownloadLibraryItem item = eventStaticImageLibrary.GetItem(imageURL);
			if (item != null) {
				if (item.GetLocal()) {
					if (!item.GetFileNameNoPath().equals("")) {
						static_image_path = item.GetFilePath();
					} else {
						LogUtil.i(TAG, "Item has no file path: " + item.GetURL());
					}
				}
			}
		}

		LogUtil.i(TAG, static_image_path);
		return static_image_path;
	}

	public String getEventImagePath(String imageName)
	{
		mManifestManager.getManifest().getImagesXml();
		String static_image_path = "";
		
		// Keys on the last path segment of imageName. A known but non-local item triggers
		// AddNextToDownload and an unknown URL is added, but the caller gets "" until the file is
		// local.
		String imageURL = mManifestManager.getManifest().getImageUrl(EPUtility.GetLastPathItemFromString(imageName));		
		if (imageURL != null && !imageURL.equals("") && EPUtility.IsHTTP(imageURL)) {
			DownloadLibrary eventImageLibrary = getEventImageLibrary("");
			DownloadLibraryItem item = eventImageLibrary.GetItem(imageURL);
			if (item != null) {
				if (item.GetLocal()) {
					if (!item.GetFileNameNoPath().equals("")) {
						static_image_path = item.GetFilePath();
					} else {
						LogUtil.i(TAG, "Item has no file path: " + item.GetURL());
					}
				} else {
					LogUtil.e(TAG, "Image not local " + imageURL);
					eventImageLibrary.AddNextToDownload();
				}
			} else {
				LogUtil.e(TAG, "No image in library to get, adding: " + imageURL);
				eventImageLibrary.AddItem(imageURL);
			}
		}

		LogUtil.i(TAG, static_image_path);
		return static_image_path;
	}
	
	public void startDownloadLibraryDownloads() {
		// Uses the no-argument getters, so only the default libraries get their next download
		// queued here.
		getEventImageLibrary().AddNextToDownload();
		getStaticImageLibrary().AddNextToDownload();
		getDownloadLibrary().AddNextToDownload();
		getImageLibrary().AddNextToDownload();
	}
	
	// the single event libraries belong to one confid at a time
	private void useEventLibraries(String confid) {
		if (!confid.equals(eventLibrariesConfid)) {
			closeEventLibraries();
			eventLibrariesConfid = confid;
		}
	}

	/**
	 * Skips nulls, so repeated calls or calls before any library exists do nothing; the next
	 * getter rebuilds on demand.
	 */
	public void closeEventLibraries() {
		
		if (confidImageLibrary != null) {
			confidImageLibrary.Close();
			confidImageLibrary = null;
		}
		
		if (confidDownloadLibrary != null) {
			confidDownloadLibrary.Close();
			confidDownloadLibrary = null;
		}
		
		if (confidEventStaticImageLibrary != null) {
			confidEventStaticImageLibrary.Close();
			confidEventStaticImageLibrary = null;
		}
		
		if (confidEventImageLibrary != null) {
			confidEventImageLibrary.Close();
			confidEventImageLibrary = null;
		}
	}
	
	/**
	 * Checks event, static and image libraries in that order, logs the first that is not fully
	 * local and stops there; the download library is not checked.
	 */
	public boolean allLibrariesLocal(String confid) {
		boolean result = false;
		if(!getEventImageLibrary(confid).AllLocal()) {
			LogUtil.i(TAG, "Event images not local: confid: " + confid);
		}
		else if(!getStaticImageLibrary(confid).AllLocal()) {
			LogUtil.i(TAG, "Event static images not local: confid: " + confid);
		}
		else if(!getImageLibrary(confid).AllLocal()) {
			LogUtil.i(TAG, "Images not local: confid: " + confid);
		}
		else {
			result = true;
		}		
		return result;
	}
	
	/**
	 * Same as allLibrariesLocal without the event image library.
	 */
	public boolean allEventLibrariesLocal(String confid) {
		boolean result = false;
		
		if(!getStaticImageLibrary(confid).AllLocal()) {
			LogUtil.i(TAG, "Event static images not local: confid: " + confid);
		}
		else if(!getImageLibrary(confid).AllLocal()) {
			LogUtil.i(TAG, "Images not local: confid: " + confid);
		}
		else {
			result = true;
		}		
		return result;
	}
	
	/**
	 * Sums item counts; for example 4 event images, 2 static images and 10 images give 14. All
	 * three getters get the same confid, so none closes another between calls.
	 */
	public int totalFiles(String confid) {
		int numFiles = 0;
		numFiles += getEventImageLibrary(confid).GetNumItems();
		numFiles += getStaticImageLibrary(confid).GetNumItems();
		numFiles += getImageLibrary(confid).GetNumItems();
		
		return numFiles;
	}
	
	public int totalLocalFiles(String confid) {
		int numFiles = 0;
		numFiles += getEventImageLibrary(confid).GetNumItemLocal();
		numFiles += getStaticImageLibrary(confid).GetNumItemLocal();
		numFiles += getImageLibrary(confid).GetNumItemLocal();
		
		return numFiles;
	}
	
	/**
	 * Leaves out the event image library, matching allEventLibrariesLocal.
	 */
	public int totalEventFiles(String confid) {
		int numFiles = 0;
		numFiles += getStaticImageLibrary(confid).GetNumItems();
		numFiles += getImageLibrary(confid).GetNumItems();
		
		return numFiles;
	}
	
	public int totalLocalEventFiles(String confid) {
		int numFiles = 0;
		numFiles += getStaticImageLibrary(confid).GetNumItemLocal();
		numFiles += getImageLibrary(confid).GetNumItemLocal();
		
		return numFiles;
	}
	
}
