/*
 * Supplies the fixed constructor arguments for library downloads to the parent class.
 */
package com.norbera.common;

public class DefaultDownloadLibrary extends DownloadLibrary {
	public DefaultDownloadLibrary(String fileNameNoPath, String confid)	{	
		super("", true, fileNameNoPath, "lib", true, null, confid);
	}
}
