package com.norbera.common.XmlData;

import com.norbera.common.UrlFileStore;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

import java.io.InputStream;
import java.util.Observable;

/**
 * Base of the data fetched as a file into the conference directory (ads, alerts, projects, twitter).
 * The subclass is called back through UrlFileStoreHandler and reads the file with OpenFileInputStream.
 */
public abstract class XmlData extends Observable implements UrlFileStore.UrlFileStoreHandler {

	protected UrlFileStore urlFileStore = null;

	// Downloads url (a file of the event server) into the conference directory, under the last item of its path
	public boolean Request(String url) {
		if (urlFileStore == null) {
			urlFileStore = new UrlFileStore(FilesUtil.getDir(), false);
			urlFileStore.SetUsernamePassword(
					EPUtility.genAuthParam1(),
					EPUtility.genAuthParam2()
			);
		}
		return urlFileStore.loadData(url, this);
	}

	// The stored file of the conference directory, or null if there is none
	protected InputStream OpenFileInputStream(String name) {
		return FilesUtil.openFileInput(name);
	}
}
