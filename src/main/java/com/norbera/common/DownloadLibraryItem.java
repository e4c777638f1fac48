/*
 * Tracks one downloadable file from a URL. It starts the load through a UrlFileStore, receives the
 * store's completion and failure callbacks, checks the saved file by its extension, and passes the
 * outcome to weakly held listeners. Calls must go in this order: construct, init, optional
 * credential or mode setters, then Download. UrlFileUpdate or UrlFileUpdateFailed later clears the
 * downloading flag. For two of the network failure codes, an Android Handler reissues the same
 * load after a delay; on success the item records its URL, file name and base path and marks
 * itself local.
 */
package com.norbera.common;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class DownloadLibraryItem implements UrlFileStore.UrlFileStoreHandler
{
	private final static String TAG = "DownloadLibraryItem";
	private String mUrl = "";
	protected String mBasePath = "";
	private String mFileNameNoPath = "";	
	private String mType = "";
	private boolean bLocal = false;
	/**
	 * Guards Download against starting a second load; it is set when a load starts and cleared by
	 * both store callbacks, by cancel, and by the authentication and permission notifiers.
	 */
	private boolean bDownloading = false; 
	protected String user;
	protected String pass;
	
	/**
	 * Read only by GetFilePath, which builds the path from the parent's base path rather than this
	 * item's own.
	 */
	protected DownloadLibraryItem mParentItem = null;
	protected boolean bPost = false;
	protected boolean bEncrypt = false;
	/**
	 * Created in init; Download, cancel, SetUsernamePassword, SetEncrypt and the retry handler all
	 * dereference it, so init must run first or they throw NullPointerException.
	 */
	protected UrlFileStore urlFileStore = null;
	protected NetworkFile.NetworkFileHandler networkFileHandler = null;

	// Restarts the download after a delayed retry message
	private Handler handler = new Handler() 
	{
		@Override		
        public void handleMessage(Message msg) 
        {
			// Reapplies the post, encrypt and network handler settings as Download does, but
			// without Download's bDownloading guard or its xpub check.
			bDownloading = true;
			urlFileStore.SetPost(bPost);
	        urlFileStore.SetEncrypt(bEncrypt);
			urlFileStore.SetNetworkFileHandler(networkFileHandler);
			urlFileStore.loadData(mUrl, DownloadLibraryItem.this);
			
            LogUtil.i(TAG, "Retry started: " + mUrl);
            
		}		
	};
	
	/**
	 * Listeners are held weakly, so one that is garbage-collected without calling UnRegister is
	 * pruned at the next notification instead of being kept alive.
	 */
	LinkedList<WeakReference<DownloadLibraryHandler>> handlerList;
	
	public DownloadLibraryItem(String url, boolean local, String fileNameNoPath, String basePath, String type, DownloadLibraryItem parent)
	{
		mUrl = url;
		bLocal = local;
		mFileNameNoPath = fileNameNoPath;
		mBasePath = basePath;
		mType = type;
		mParentItem = parent;
		handlerList = new LinkedList<WeakReference<DownloadLibraryHandler>>();
	}	
	
	public void cancel()
	{
		// Drops any pending retry posted with what 10 by UrlFileUpdateFailed, so a cancelled item
		// does not restart after the 15 s or 60 s delay.
		handler.removeMessages(10);
		urlFileStore.cancelLoad();
		bDownloading = false;
	}
	
	public boolean init()
	{
        urlFileStore = new UrlFileStore(mBasePath);

        // If this is one of our URLs, use the domain account
        if (mUrl.startsWith(App.data().getDefine("ROOT_DOMAIN"))) {
            urlFileStore.SetUsernamePassword(
                    EPUtility.genAuthParam1(),
                    EPUtility.genAuthParam2()
            );
        }

    	// Routes the store's completion and failure callbacks to UrlFileUpdate and
    	// UrlFileUpdateFailed.
    	urlFileStore.SetHandler(this);
    	
    	return true;
	}	

	public boolean isDownloading()
	{
		return bDownloading;
	}	

	public void SetDownloading(boolean val)
	{
		bDownloading = val;
	}
	
	public String GetType()
	{
		return mType;
	}

	public String GetURL()
	{
		return mUrl;
	}
	
	public boolean GetLocal()
	{
		return bLocal;
	}
	
	public void SetURL(String url)
	{
		mUrl = url;
	}
	
	public void SetNetworkFileHandler(NetworkFile.NetworkFileHandler handler)
	{
		networkFileHandler = handler;
	}
	
	/**
	 * Returns true only when a load actually started; it returns false if one is already running,
	 * if the type is xpub, or if the store refuses the load.
	 */
	public boolean Download()
	{
		if(!bDownloading) {
			bDownloading = true;
			LogUtil.i(TAG,"Load    : " + mUrl);
	        // Settings are copied into the store on every start, so SetPost or
	        // SetNetworkFileHandler calls made after init take effect on the next Download.
	        urlFileStore.SetPost(bPost);
	        urlFileStore.SetEncrypt(bEncrypt);
	        urlFileStore.SetNetworkFileHandler(networkFileHandler);

			if(!mType.equals("xpub")){
				if (urlFileStore.loadData(mUrl, this)) {
                    return true;
                } else {
			        // Resets the flag when loadData returns false, so a later Download call can
			        // try again.
			        bDownloading = false;
                }
			}
		}
		else
		{
			LogUtil.i(TAG, "Cannot start: " + mUrl);
		}

		return false;
	}	
	
	public boolean Local()
	{
		return bLocal;
	}
	
	public void SetLocal(boolean local)
	{
		bLocal = local;
	}

	public void SetUsernamePassword(String user, String pass)
	{
		this.user = user;
		this.pass = pass;
		// Replaces any domain credentials that init set for ROOT_DOMAIN URLs.
		urlFileStore.SetUsernamePassword(user, pass);
	}
	
	public void SetPost(boolean val)
	{
		bPost = val;
	}
	
	public void SetEncrypt(boolean val)
	{
		bEncrypt = val;
		urlFileStore.SetEncrypt(val);
	}
	
	public String GetBasePath()
	{
		return mBasePath;
	}

	public void SetBasePath(String basePath)
	{
		mBasePath = basePath;
	}

	/**
	 * Example: parent base path "/lib/images" and file name "a.png" give "/lib/images/a.png"; with
	 * no parent the result is "".
	 */
	public String GetFilePath()
	{
		String path = "";
		if(mParentItem != null){
			path = mParentItem.GetBasePath() + '/' + mFileNameNoPath;
		}	
		return path;
	}

	public String GetFileNameNoPath()
	{
		return mFileNameNoPath;
	}


	public void SetFileNameNoPath(String fileNameNoPath)
	{
		mFileNameNoPath = fileNameNoPath;
	}
	
	public boolean ParseOpf(String filePathName)
	{
		ParseOpf opf = new ParseOpf();
		opf.Clear();
		// A file counts as valid only if it parses and reports at least one chapter, so an OPF
		// with zero chapters is rejected.
		return (opf.Parse(filePathName) && (opf.GetNumChapters() > 0));
	}
	
	/**
	 * Checks only that the file parses as XML without throwing; the handler's collected data is
	 * not read, and any parse, IO or other exception yields false.
	 */
	public boolean ParseXml(String filePathName)
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
		     // Do not resolve external entities in downloaded files
		     factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		     factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		     SAXParser saxParser = factory.newSAXParser();
		     File file = new File(filePathName);
		     FileInputStream inputStream;
		     inputStream = new FileInputStream(file);
		     SAXHandler handler = new SAXHandler();
		     saxParser.parse(inputStream, handler);
		     return true;
		    	 	     
		} catch (IllegalArgumentException ex) {
			LogUtil.e(TAG, "ValidateFile: IllegalArgumentException: " + ex.getLocalizedMessage());
	    } catch (SAXException ex) {			    	 
	    	LogUtil.e(TAG, "ValidateFile: SAXException: " + ex.getLocalizedMessage());
	    } catch (IOException ex) {
	    	LogUtil.e(TAG, "ValidateFile: IOException: " + ex.getLocalizedMessage());
	    } catch (Exception ex) {
	    	LogUtil.e(TAG, "ValidateFile: Exception: " + ex.getLocalizedMessage());
	    }			
		
		return false;
	}
	
	@Override
	public void UrlFileUpdate(String url, String basePath, String fileNameNoPath)
	{	
		boolean bBadImage = false;
		LogUtil.i(TAG, "UrlFileUpdate(" + fileNameNoPath + "): " + url);
		
		// Validation is chosen by lower-cased extension, so "Cover.JPG" is decoded as an image;
		// files with other extensions skip validation and count as successful.
		if(fileNameNoPath.toLowerCase().endsWith(".png") || 
			fileNameNoPath.toLowerCase().endsWith(".jpg") ||
			fileNameNoPath.toLowerCase().endsWith(".gif")) {
			
	        BitmapFactory.Options opts = new BitmapFactory.Options();
	        // Decodes only the header to read dimensions without allocating pixels; BitmapFactory
	        // leaves outWidth at -1 when it cannot decode the file.
	        opts.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(basePath + fileNameNoPath, opts);
	        if(opts.outWidth == -1) { 
	        	bBadImage = true;
	        }	        	
		}
		else if(fileNameNoPath.toLowerCase().endsWith(".opf")){
			if(!ParseOpf(basePath + fileNameNoPath)) {
				LogUtil.i(TAG, "OpfValidate failed: " + url);
				bBadImage = true;
			}
		}
		else if(fileNameNoPath.toLowerCase().endsWith(".xml")){
			if(!ParseXml(basePath + fileNameNoPath)) {
				LogUtil.i(TAG, "XmlValidate failed: " + url);
				bBadImage = true;
			}
		}
		
        // Cleared before listeners are notified, so a listener can call Download again from inside
        // its callback.
        bDownloading = false;
        
		if(!bBadImage){			
			LogUtil.i(TAG, "UrlFileUpdate Success: " + url);
			// Records where the file was stored, so GetLocal and later path lookups see the
			// downloaded copy.
			SetLocal(true);
			SetURL(url);
			SetFileNameNoPath(fileNameNoPath);
			SetBasePath(basePath);
			NotifyDownloadLibraryUpdate(url);
		}
		else{
			LogUtil.e(TAG, "Failed to decode file: " + GetFilePath() + fileNameNoPath);
			NotifyDownloadLibraryUpdateFailed(url, false);
		}		
	}
	
	@Override
	public void UrlFileUpdateFailed(String url, int result)
	{	
		LogUtil.i(TAG, "UrlFileUpdateFailed(" + url + "): " + result);
        bDownloading = false;
		
		// -1 and -2 retry through the handler after 15 s and 60 s, yet listeners still get a
		// failure notice now; -3 and -8 stop without a retry, and only -8 sets the no-space flag.
		if(result == -1){
			Message msg = new Message();
            msg.what = 10;
            handler.sendMessageDelayed(msg, 15000);
			LogUtil.w(TAG, "NetworkFile Error Received, retrying in 15s: " + url);
			NotifyDownloadLibraryUpdateFailed(url, false);
		}			
		else if(result == -2){
			Message msg = new Message();
            msg.what = 10;
            handler.sendMessageDelayed(msg, 60000);
			LogUtil.w(TAG, "NetworkFile IOException Received, retrying in 60s " + url);
			NotifyDownloadLibraryUpdateFailed(url, false);
		}			
		else if(result == -3){
			LogUtil.w(TAG, "NetworkFile Does Not Exist Received, stopping");
			NotifyDownloadLibraryUpdateFailed(url, false);
		}			
		else if(result == 401){
			LogUtil.w(TAG, "NetworkFile Authentication Failure");
			NotifyDownloadLibraryAuthenticationError(url);
		}
		else if(result == 403){
			LogUtil.w(TAG, "NetworkFile Authentication Failure");
			NotifyDownloadLibraryPermissionError(url);
		}
		else if(result == -8) {
			LogUtil.w(TAG, "NetworkFile IOException: No space left on device");
			NotifyDownloadLibraryUpdateFailed(url, true);
		}
		else {
			// Any result code not matched above is reported to listeners as a successful update.
			NotifyDownloadLibraryUpdate(url);
		}			
	}		
	
	protected void NotifyDownloadLibraryAuthenticationError(String url)
	{
		bDownloading = false;
		
		// Iterates over a copy so that cleared references can be removed from handlerList, and
		// callbacks can Register or UnRegister, without a ConcurrentModificationException.
		Iterator<WeakReference<DownloadLibraryHandler>> itr = new LinkedList<WeakReference<DownloadLibraryHandler>>(handlerList).iterator();			
		while(itr.hasNext()) {
			WeakReference<DownloadLibraryHandler> wr = itr.next();
			DownloadLibraryHandler curHandler = wr.get();
			if(curHandler == null) {
				handlerList.remove(wr);
				continue;
			}			
			curHandler.DownloadLibraryAuthenticationError(url);
		}
	}
	
	protected void NotifyDownloadLibraryPermissionError(String url)
	{
		bDownloading = false;
		
		Iterator<WeakReference<DownloadLibraryHandler>> itr = new LinkedList<WeakReference<DownloadLibraryHandler>>(handlerList).iterator();			
		while(itr.hasNext()) {
			WeakReference<DownloadLibraryHandler> wr = itr.next();
			DownloadLibraryHandler curHandler = wr.get();
			if(curHandler == null) {
				handlerList.remove(wr);
				continue;
			}			
			curHandler.DownloadLibraryPermissionError(url);
		}
	}	
	
	/**
	 * Uses the same pruning loop as the error notifiers but leaves bDownloading alone, since both
	 * callers have already cleared it.
	 */
	protected void NotifyDownloadLibraryUpdate(String url)
	{		
		Iterator<WeakReference<DownloadLibraryHandler>> itr = new LinkedList<WeakReference<DownloadLibraryHandler>>(handlerList).iterator();			
		while(itr.hasNext()) {
			WeakReference<DownloadLibraryHandler> wr = itr.next();
			DownloadLibraryHandler curHandler = wr.get();
			if(curHandler == null) {
				handlerList.remove(wr);
				continue;
			}			
			curHandler.DownloadLibraryUpdate(url);
		}
	}
	
	protected void NotifyDownloadLibraryUpdateFailed(String url, boolean bNoSpace)
	{			
		Iterator<WeakReference<DownloadLibraryHandler>> itr = new LinkedList<WeakReference<DownloadLibraryHandler>>(handlerList).iterator();			
		while(itr.hasNext()) {
			WeakReference<DownloadLibraryHandler> wr = itr.next();
			DownloadLibraryHandler curHandler = wr.get();
			if(curHandler == null) {
				handlerList.remove(wr);
				continue;
			}			
			curHandler.DownloadLibraryUpdateFailed(url, bNoSpace);
		}
	}
	
	/**
	 * Rejects duplicates: returns false if an entry already refers to this listener, otherwise
	 * appends a new weak reference and returns true.
	 */
	public boolean Register(DownloadLibraryHandler handler)
	{
		int num = handlerList.size();
		int idx = 0;
		
		for(idx = 0; idx < num; idx++) {
			if(handlerList.get(idx) == handler){
				return false;
			}
			else if(handlerList.get(idx).get() == handler){
				return false;
			}			
		}
	
		WeakReference<DownloadLibraryHandler> wr = new WeakReference<DownloadLibraryHandler>(handler);
		handlerList.add(wr);

		return true;
	}
	
	/**
	 * Removes only the first entry that refers to the listener and returns true; returns false
	 * when no entry matches.
	 */
	public boolean UnRegister(DownloadLibraryHandler handler)
	{
		int num = handlerList.size();
		int idx = 0;
		
		for(idx = 0; idx < num; idx++) {
			if(handlerList.get(idx) == handler){
				handlerList.remove(idx);	
				return true;
			}	
			else if(handlerList.get(idx).get() == handler){
				handlerList.remove(idx);	
				return true;
			}
		}
		
		return false;
	}		
	
	/**
	 * Listener contract for item outcomes; bNoSpace is true only for the -8 failure result.
	 */
	public interface DownloadLibraryHandler
	{
		public void DownloadLibraryUpdate(String url);
		public void DownloadLibraryUpdateFailed(String url, boolean bNoSpace);
		public void DownloadLibraryUpdatePercent(String url, int percent);
		public void DownloadLibraryAuthenticationError(String url);
		public void DownloadLibraryPermissionError(String url);
	}
}
