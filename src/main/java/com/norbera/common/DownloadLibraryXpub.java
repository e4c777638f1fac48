/*
 * Downloads an xpub package: it first fetches the OPF file at OEBPS/default.opf under the base
 * URL, parses it, then queues one jpg and one png per chapter. init either parses an OPF already
 * on disk or queues it for download. When the OPF download later finishes, DownloadLibraryUpdate
 * runs the same parse. After that, each finished image either starts the next download or, once
 * every item is local, notifies listeners with this library's own URL. The parsed opf field backs
 * GetNumSlides and GetTitle, which return 0 and "" until a parse has run.
 */
package com.norbera.common;

import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.util.ArrayList;

public class DownloadLibraryXpub extends DownloadLibrary implements DownloadLibraryItem.DownloadLibraryHandler{
	
	String baseURL = "";
	String opfURL = "";
	ParseOpf opf = null;
	
	public DownloadLibraryXpub(String url, boolean external, DownloadLibraryItem parent) {
		// The local file name is the MD5 of the URL plus ".xpub", so each URL gets its own stable
		// name.
		super(url,false,EPUtility.md5(url) + ".xpub","xpub",external,parent,"");
		baseURL = url;
	}
	public boolean init()
	{
		super.init();
		opfURL = baseURL + "/OEBPS/default.opf";
		// A cached, already local OPF is parsed straight away; otherwise the OPF is queued and its
		// completion callback does the parsing.
		DownloadLibraryItem item = GetItem(baseURL + "/OEBPS/default.opf");
		if (item != null && item.Local())
		{
			if (ParseOpf(item) == true)
			{
				Download();
			}
			else
			{
				LogUtil.e("DownloadLibraryXpub","ParseOpf Failed");
				ResetItem(item.GetURL());
			}
		}
		else
		{
			AddItem(opfURL);
			Download();
		}
		return(true);
	}
	
	public boolean Download() {
		return(AddNextToDownload());
	}
	private boolean ParseOpf(DownloadLibraryItem item)
	{
		boolean bRet = false;
		ArrayList <String> urlList = new ArrayList<String>();
		opf = new ParseOpf();
		opf.Clear();
		// If Parse succeeds but reports zero chapters, bRet stays false and the file is kept on
		// disk.
		if (opf.Parse(item.GetFilePath()) == true)
		{
			// No chapters means the file may be corrupt
			if (opf.GetNumChapters() != 0)
			{
				ParsedOpfDataSet opfData = opf.GetOpfData();
				int num = opfData.GetNumChapters();
				for(int idx = 0; idx < num; idx++)
				{
					String jpgURL = baseURL + "/OEBPS/" + opfData.GetJpgFile(idx);
					DownloadLibraryItem jpgImageItem = GetItem(jpgURL);
					// Only URLs that GetItem does not know yet are queued, so parsing the same OPF
					// again adds no duplicates.
					if ( jpgImageItem == null ) {
						urlList.add(jpgURL);  
					}
					
					String pngURL = baseURL + "/OEBPS/" + opfData.GetPngFile(idx);
					DownloadLibraryItem pngImageItem = GetItem(pngURL);
					if ( pngImageItem == null ) {
						urlList.add(pngURL);  
					}
					
				}
				AddItemList(urlList);
				NotifyDownloadLibraryUpdate(item.GetURL());
				Download();
				bRet = true;
			}
		}
		else
		{
			// A file that fails to parse is deleted from disk.
			File file = new File(item.GetFilePath());
			file.delete();
		}
		return(bRet);
	}
	public int GetNumSlides()
	{
		return(opf != null ? opf.GetNumChapters(): 0);
	}
	public String GetTitle()
	{
		return(opf != null ? opf.GetTitle(): "");
	}
	@Override
	public void DownloadLibraryAuthenticationError(String url) {
		super.DownloadLibraryAuthenticationError(url);
		LogUtil.i("DownloadLibraryXpub", "DownloadLibraryAuthenticationError: " + url);
	}
	@Override
	public void DownloadLibraryUpdate(String url) {
		super.DownloadLibraryUpdate(url);
		LogUtil.i("DownloadLibraryXpub", "DownloadLibraryUpdate: " + EPUtility.GetLastPathItemFromString(url));
		// Only the OPF completion triggers parsing; any other URL is treated as a finished image.
		if (url.equals(opfURL)) 
		{
			DownloadLibraryItem item = GetItem(url);
			if (item.Local())
			{
				if (ParseOpf(item) == false)
				{
					LogUtil.e("XpubDownloadLibrary","ParseOpf Failed");
				}
			}
			else
			{
				LogUtil.i("DownloadLibraryXpub", "Opf File not local");
			}
		}
		else 
		{
			// Once everything is local, listeners get the package URL rather than the single image
			// URL.
			if (AllLocal()) {
				NotifyDownloadLibraryUpdate(GetURL());
            } else Download();
		}
	}
	@Override
	public void SetUsernamePassword(String user1, String pass1) {
		user = user1;
		pass = pass1;
	}
	@Override
	public void DownloadLibraryUpdatePercent(String url, int val) {
	}
	@Override
	public void DownloadLibraryUpdateFailed(String url, boolean bNoSpace) {
		super.DownloadLibraryUpdateFailed(url, bNoSpace);
	}
}
