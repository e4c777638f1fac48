/*
 * Manifest item for an index file. Opening it needs no work, and checking it is delegated to
 * NorbeRaXmlIndexer.Validate on the local path.
 */
package com.norbera.common.Manifest;

import com.norbera.common.NorbeRaXmlIndexer;

public class IndexFile extends ManifestItem
{
	public IndexFile(String url, String name)
	{
		super(url, name);
		// Drops the first two characters of the URL, so "./search_2.idx" gives "search_2.idx". A
		// URL shorter than two characters throws StringIndexOutOfBoundsException.
		filePath = url.substring(2);
		manifestType = ManifestType.ManifestTypeIdx;
	}

	@Override
	public boolean OpenFile() {
		return true;
	}
	//---------------------------------------------------------------------------------
	@Override
	protected boolean ValidateFile() {
		return NorbeRaXmlIndexer.Validate(filePath);
	}
	//---------------------------------------------------------------------------------

}
