package com.norbera.common;

import com.norbera.common.Manifest.NorbeRaElement;

public class DownloadLibraryFactory {

    /**
     * A null element gives null. library must not be null, because every branch reads it and
     * registers the item with it so its callbacks reach the library.
     */
    public static DownloadLibraryItem BuildDownloadLibraryItem( NorbeRaElement element, DownloadLibrary library) {
        // return a correct item type based on input
        // lib and xpub get their own subclass, anything else is a plain DownloadLibraryItem
        DownloadLibraryItem item = null;

        if(element != null) {
            String url = element.GetAttribute("url");
            // Only the exact text "true" counts as local.
            boolean local = element.GetAttribute("local").equals("true");
            String type = element.GetAttribute("type");
            // path falls back to attribute s
            String path = element.GetAttribute("path");
            if( path.length() == 0 ) {
                path = element.GetAttribute("s");
            }

            if( type.equals("lib") ) {
                // A nested library gets an empty confid, and path becomes its folder name under
                // the parent's base path.
                item = new DownloadLibrary( url, local, path, type, library.mExternal, library, "");
                item.Register(library);
            }
            else if( type.equals("xpub") ) {
                // An xpub item ignores the local and path attributes.
                item = new DownloadLibraryXpub( url, library.mExternal, library);
                item.Register(library);
            }
            else {
                item = new DownloadLibraryItem( url, local, path, library.GetBasePath(), "", library );
                item.Register(library);
            }
        }

        return( item );
    }

}
