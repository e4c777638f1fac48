/*
 * Keeps a directory of downloaded items together with a library.xml index that records each item's
 * url, type, local flag and pending flag. The constructor picks the base directory: either nested
 * under a parent library, or resolved from confid. init() reopens library.xml, rebuilds one child
 * item per element through DownloadLibraryFactory, and marks missing "lib" children for
 * re-download. Items are added by URL, written to the xml and started. Every child is registered
 * with this library, so the DownloadLibraryUpdate callbacks record each result in the xml and
 * forward it to this library's own listeners. On success they also start the next pending item.
 * mXml and libraryItemList are shared by every method, and each add appends to both so they stay
 * in step.
 */
package com.norbera.common;

import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Manifest.LibraryXml;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.util.ArrayList;

// Download multiple items into a directory and generate an xml file that
// defines meta information about each
public class DownloadLibrary extends DownloadLibraryItem implements com.norbera.common.DownloadLibraryItem.DownloadLibraryHandler, UrlFileStore.UrlFileStoreHandler {
    private static final String TAG = "DownloadLibrary";

    /**
     * Index file for this library. The constructor points it at mBasePath/library.xml, and init()
     * repoints it at the download store's path before opening it.
     */
    LibraryXml mXml;
    /**
     * Passed by DownloadLibraryFactory to every child it builds. When true, the constructor also
     * creates a .nomedia file in the base directory.
     */
    boolean    mExternal;
    /**
     * Children in the order they were added. GetItem(int), GetUrlIndex and AddNextToDownload all
     * rely on this order.
     */
    ArrayList<DownloadLibraryItem> libraryItemList;

    /**
     * With a parent, the base directory is parentBase + "/" + fileNameNoPath, and nothing is
     * created on disk. Without a parent, the path comes from FilesUtil.getFile(confid,
     * fileNameNoPath) and is created with mkdirs if missing. A failed mkdirs is only logged, so
     * mBasePath is assigned in every case.
     */
    public DownloadLibrary(String url, boolean bLocal, String fileNameNoPath, String type, boolean bExternal, DownloadLibraryItem parent, String confid) {
        // The base path handed to the superclass is empty; mBasePath is overwritten further down
        // once the real directory is known.
        super(url, bLocal, fileNameNoPath, "", type, parent);

        mXml = null;
        mExternal = false;

        mExternal = bExternal;
        String newPath = null;
        if( parent != null) {
            newPath = parent.GetBasePath() + "/" + fileNameNoPath;
        }
        else {
            if (mExternal) {
                newPath = FilesUtil.getFile(confid, fileNameNoPath);
                File path = new File(newPath);
                if (path.exists()) {
                    LogUtil.i(TAG, "External library path exists: " + newPath);
                } else {
                    if (path.mkdirs() == false) {
                        LogUtil.d(TAG, "Unable to create path using internal memory: " + newPath);
                        newPath = FilesUtil.getFile(confid, fileNameNoPath);
                    } else {
                        if (path.exists() == false) {
                            LogUtil.i(TAG, "SDCard unavailable using internal memory");
                            newPath = FilesUtil.getFile(confid, fileNameNoPath);
                        }
                    }
                }
            } else {
                newPath = FilesUtil.getFile(confid, fileNameNoPath);
                File path = new File(newPath);
                if (path.exists() == false) {
                    if (path.mkdirs() == false) {
                        LogUtil.d(TAG, "Unable to create path using internal memory: " + newPath);
                    }
                    else {
                        if (path.exists() == false) {
                            LogUtil.i(TAG, "Path using internal memory does not exist: " + newPath);
                        }
                    }
                }
            }
        }
        mBasePath = newPath;
        if( mExternal) {
            // create .nomedia
            FilesUtil.createNoMedia(mBasePath);
        }

        // Only the xml path is set here. The file is read later, in init().
        mXml = new LibraryXml(mBasePath + "/library.xml");
        libraryItemList = new ArrayList<DownloadLibraryItem>();
    }

    /**
     * Cancels every child first, then this library's own load. urlFileStore is inherited and is
     * cancelled only when it is set.
     */
    public void Close() {
        cancel();
        if( (urlFileStore != null)) {
            urlFileStore.cancelLoad();
        }
    }

    public static boolean RenameLibrary(String temp, String filePath) {
        // rename the library at temp to filePath
        boolean bOK = false;
        File f = new File(temp);
        if (f.exists() == true) {
            File g = new File(filePath);
            bOK = f.renameTo(g);
        }
        return (bOK);
    }

    /**
     * Starts at most one item: the first, in list order, that is neither local nor already
     * downloading. Before starting it, the library's credentials, post flag and encrypt flag are
     * copied onto it. For items [local, downloading, pending], index 2 is started. Returns that
     * Download() result, or false when no item qualifies.
     */
    public boolean  AddNextToDownload() {
        boolean bOK = false;
        int nTotal = GetNumItems();
        for( int i=0; i<nTotal; i++) {
            if( !GetItem(i).GetLocal()  && !GetItem(i).isDownloading()) {
                // Credentials are copied only for a non-null, non-empty user name.
                if( (user != null ) && (user.length() > 0)) {
                    GetItem(i).SetUsernamePassword(user, pass);
                }
                // The post flag is only ever set here, never cleared on the item.
                if( bPost)
                {
                    GetItem(i).SetPost(true);
                }
                GetItem(i).SetEncrypt(bEncrypt);
                bOK = GetItem(i).Download();
                break;
            }
        }
        return( bOK );
    }

    @Override
    public void cancel() {
        // cancel the download of every item
        int nTotal = GetNumItems();
        for( int i=0; i<nTotal; i++) {
            GetItem(i).cancel();
        }
    }

    /**
     * Returns false, leaving the list empty, when the directory cannot be made or library.xml
     * fails to open.
     */
    @Override
    public boolean init() {
        boolean ok = false;

        super.init();  // should call DownloadLibraryItem

        // set the path
        mXml.SetFilePath( urlFileStore.GetPath() + "library.xml");

        File thePath = new File("", urlFileStore.GetPath());
        if( thePath.isDirectory()) {
            ok = true;
        }
        // the directory might not exist, create it
        else if( thePath.mkdirs() == true) {
            ok = true;
        }

        if( (ok == true) && mXml.OpenFile( thePath.getAbsolutePath() + "/library.xml")) {

            // append list of EP elements to the library info list
            int nItems = mXml.getNumSubItems(0);
            for( int i=0; i<nItems; i++) {
                // One child is built per element under the root. Each one is initialised before it
                // joins the list, so later checks can read its file path and local flag.
                DownloadLibraryItem item = DownloadLibraryFactory.BuildDownloadLibraryItem(mXml.GetElement(i), this);
                item.init();
                this.libraryItemList.add(item);

            }

            // make sure each file does exist for local content which exists in the library
            int nLibrarySize = libraryItemList.size();
            // Only "lib" children are checked. One whose file is gone, or that is not flagged
            // local, is reset: not local, empty file name, and marked in the xml as local "false",
            // pending "true".
            for( int i=0; i<nLibrarySize; i++) {
                DownloadLibraryItem li = GetItem(i);
                if( li != null) {
                    File f = new File( li.GetFilePath());
                    if (li.GetType().equals("lib")) {
                        // mark item for re-download
                        if ((f.exists() == false) || (li.Local() == false)) {
                            li.SetLocal(false);
                            li.SetFileNameNoPath("");
                            mXml.SetLibraryItem(li.GetURL(), "false", "true", "");
                            LogUtil.i(TAG, "Re-loading file for URL: " + li.GetURL());
                        }
                    }
                }
            }
            // The xml is saved even when no child was changed.
            mXml.Save();
            ok = true;
        }
        return( ok );
    }

    public int GetNumItems() {
        return( libraryItemList.size() );
    }

    public DownloadLibraryItem GetItem(int i) {
        return( libraryItemList.get(i) );
    }

    /**
     * Linear scan returning the first index whose URL matches exactly, or -1 when there is none.
     */
    public int GetUrlIndex(String url) {
        // returns the index of the URL in the library
        int nTotal = libraryItemList.size();
        for( int i=0; i<nTotal; i++) {
            if( libraryItemList.get(i).GetURL().equals(url)) {
                return( i );
            }
        }
        return( -1 );
    }

    /**
     * Does nothing and returns false while the item is downloading. Otherwise it deletes the
     * item's file, marks it pending and restarts its download. The xml change is only held in
     * memory until a later Save, such as the one in DownloadLibraryUpdate.
     */
    public boolean ResetItem( String url) {
        boolean bOK = false;
        DownloadLibraryItem li = GetItem(url);
        if( !li.isDownloading()) {
            File f = new File(li.GetFilePath());
            f.delete();
            li.SetLocal(false);
            li.SetFileNameNoPath("");
            mXml.SetLibraryItem(li.GetURL(), "false", "true", "");
            LogUtil.i(TAG, "Resetting file for URL: " + li.GetURL());
            li.Download();
            // Registration routes this item's completion and failure callbacks back to this
            // library.
            li.Register(this);
            bOK = true;
        }

        return( bOK);
    }

    /**
     * Returns the first item whose URL matches exactly, or null when none does.
     */
    public DownloadLibraryItem GetItem(String url) {
        // return the library item with same url
        int nTotal = libraryItemList.size();
        for( int i=0; i<nTotal; i++) {
            if( libraryItemList.get(i).GetURL().equals(url)) {
                return( libraryItemList.get(i) );
            }
        }
        return( null );
    }

    public boolean ItemExistsInLibrary(String url) {
        // return true if the URL exists for an item in the library
        DownloadLibraryItem li = GetItem(url);
        if(li != null) {
            return( true );
        }
        return( false );
    }

    /**
     * Adds an element of type "xpub" (not local, pending), saves, and starts its download straight
     * away. The factory builds a DownloadLibraryXpub for that type, which is what the cast relies
     * on. Returns null when the URL is already present.
     */
    public DownloadLibrary AddLibrary(String url) {
        DownloadLibraryXpub xpub = null;
        if(ItemExistsInLibrary( url ) == false) {
            NorbeRaElement elem = mXml.AddLibraryItem("xpub",false, true, url, "");
            DownloadLibraryItem item = DownloadLibraryFactory.BuildDownloadLibraryItem( elem, this);
            item.init();
            this.libraryItemList.add(item);
            mXml.Save();

            // download this file, immediately
            item.Download();
            xpub = (DownloadLibraryXpub)item;
        }
        return( xpub );
    }

    public DownloadLibraryXpub AddXpubLibrary(String url) {
        // add the url only if it doesn't exist and then immediately download
        DownloadLibraryXpub xpub = null;
        if(ItemExistsInLibrary( url ) == false) {
            NorbeRaElement elem = mXml.AddLibraryItem("xpub",false, true, url, "");
            DownloadLibraryItem item = DownloadLibraryFactory.BuildDownloadLibraryItem( elem, this);
            item.init();
            this.libraryItemList.add(item);
            mXml.Save();

            // download this file, immediately
            item.Download();
            xpub = (DownloadLibraryXpub)item;
        }
        return( xpub );
    }


    /**
     * No duplicate check is made here. Each item's type is the last path item of its URL. Items
     * are built and initialised but not started. The xml is saved once at the end; an empty list
     * returns false without saving.
     */
    public boolean AddItemList(ArrayList<String> itemList) {
        // Add each URL of the list to the library
        boolean bOK = false;
        int nItems = itemList.size();
        for( int i=0; i<nItems; i++) {
            String type = EPUtility.GetLastPathItemFromString( itemList.get(i));
            NorbeRaElement elem = mXml.AddLibraryItem( type, false, true, itemList.get(i), "");
            DownloadLibraryItem newItem = DownloadLibraryFactory.BuildDownloadLibraryItem( elem, this);
            newItem.init();
            this.libraryItemList.add(newItem);
            bOK = true;
        }
        if( bOK ) {
            bOK = mXml.Save();
        }
        return( bOK );
    }

    // add this URL to the library
    public boolean AddItem(String url) {
        return( AddItem( url, "", "", false, false));
    }
    public boolean AddItem(String url, boolean bEncrypt) {
        return( AddItem( url, "", "", false, bEncrypt));
    }

    public boolean AddItem(String url, String user, String pass) {
        return( AddItem( url, user, pass, false, false));
    }

    public boolean AddItem(String url, String user, String pass, boolean bPost) {
        return( AddItem( url, user, pass, bPost, false));
    }

    /**
     * Accepts only URLs that EPUtility.IsHTTP approves. Duplicates are detected by scanning the
     * xml elements' url attributes rather than the list. The item type is the URL's path
     * extension. Returns the Save() result, or false for a non-HTTP or already-present URL.
     */
    public boolean AddItem(String url, String user, String pass, boolean bPost, boolean bEncrypt) {
        boolean bOK = false;
        if( EPUtility.IsHTTP(url)) {
            // add the item only if it doesn't already exist
            boolean bExists = false;
            int nRoot = mXml.getNumSubItems(0);
            for( int i=0; i<nRoot; i++) {
                NorbeRaElement elem = mXml.GetElement(0,i);
                String url_attr = elem.GetAttribute("url");
                if( url_attr.equals(url)) {
                    bExists = true;
                    break;
                }
            }

            if( bExists == false) {
                String type = EPUtility.GetURLPathExtension(url);
                NorbeRaElement elem = mXml.AddLibraryItem(type, false, true, url, "");
                DownloadLibraryItem item = DownloadLibraryFactory.BuildDownloadLibraryItem(elem, this);
                item.init();
                this.libraryItemList.add(item);
                // user must be non-null; the shorter overloads pass "". The post flag is applied
                // only together with credentials.
                if( user.length() > 0) {
                    item.SetUsernamePassword(user, pass);
                    item.SetPost(bPost);
                }
                item.SetEncrypt( bEncrypt);  // defaults to false
                bOK = mXml.Save();  // update the library xml

                // if not downloading, download
                if( !item.isDownloading()) {
                    // The library's network handler is attached before starting, and the library
                    // itself is flagged as downloading.
                    item.SetNetworkFileHandler(networkFileHandler);  // attach
                    item.Download();
                    SetDownloading(true);
                }
            }
        }

        return( bOK);
    }

    /**
     * Counts the items whose local flag is set; returns 0 for an empty library.
     */
    public int GetNumItemLocal() {
        // returns the number of library items which are local already
        int nLocal = 0;
        int nTotal = GetNumItems();
        for( int i=0; i<nTotal; i++) {
            if( GetItem(i).GetLocal() == true) {
                nLocal++;
            }
        }
        return( nLocal );
    }

    /**
     * Stops at the first non-local item. An empty library counts as all local.
     */
    public boolean AllLocal() {
        boolean val = true;
        int nLength = GetNumItems();
        for( int i=0; i<nLength; i++) {
            if( GetItem(i).GetLocal() == false) {
                val = false;
                break;
            }
        }
        return( val );
    }

    /**
     * Success callback from a child. It marks the URL local "true", pending "false" with the
     * item's file name, saves, notifies this library's listeners, and then starts the next pending
     * item. Each completion thus pulls in one more download.
     */
    public void DownloadLibraryUpdate(String url) {
        // record the download in the library xml file
        SetDownloading(false);

        DownloadLibraryItem li = GetItem(url);
        if( li != null ) {
            mXml.SetLibraryItem(url, "true", "false", li.GetFileNameNoPath());
            mXml.Save();
        }

        else {
            // An unknown URL is only logged. Listeners are still notified and the next item is
            // still started.
            LogUtil.e(TAG, "DownloadLibraryUpdate no item: " + url );
        }

        NotifyDownloadLibraryUpdate(url);

        AddNextToDownload();
    }

    /**
     * Progress reports from children are ignored.
     */
    public void DownloadLibraryUpdatePercent(String url, int percent) {
    }

    /**
     * Marks the URL as not local and pending again, keeping its current file name. Unlike success,
     * it starts no next item, so the chain stops here until another download is started.
     */
    public void DownloadLibraryUpdateFailed(String url, boolean bNoSpace) {
        SetDownloading(false);
        DownloadLibraryItem li = GetItem(url);

        if( li != null ) {
            // mark the item as not local and pending download
            mXml.SetLibraryItem(url, "false", "true", li.GetFileNameNoPath());
            mXml.Save();
        }
        else {
            LogUtil.e(TAG, "DownloadLibraryUpdateFailed no item: " + url );
        }

        NotifyDownloadLibraryUpdateFailed(url, bNoSpace);
    }

    /**
     * Authentication and permission errors leave the xml untouched. They only clear the
     * downloading flag and forward the error.
     */
    public void DownloadLibraryAuthenticationError(String url) {
        SetDownloading(false);
        NotifyDownloadLibraryAuthenticationError(url);
    }

    public void DownloadLibraryPermissionError(String url) {
        SetDownloading(false);
        NotifyDownloadLibraryPermissionError(url);
    }

}
