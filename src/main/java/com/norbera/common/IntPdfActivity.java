/*
 * Shows a library item that is stored locally in an embedded PDF reader inside this activity. When
 * the download library reports this activity's own URL, OpenPDFViewer finds the local file,
 * initializes the PDF library and passes the path to OpenPDFDoc. OpenPDFDoc checks the first five
 * bytes for the PDF signature; if they differ, it reads the whole file and decrypts it in memory
 * with the app's key before opening. A failed open releases the reader, the document and the
 * library's temporary files, shows a notice and starts a fresh download. onDestroy does the same
 * release, and bInitialized records whether Global.RemoveTmp is still owed.
 */
package com.norbera.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.norbera.common.Utils.EPLocal;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFReader;
import com.radaee.view.PDFVPage;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;

// Derivative class of the PdfActivity class.  Provides for internal pdf viewing
public class IntPdfActivity extends PdfActivity implements PDFReader.PDFReaderListener
{
	private Document pdfDoc = null;
	private PDFReader pdfViewer = null;
	/**
	 * True between Global.Init and the matching Global.RemoveTmp, so the cleanup in OpenPDFDoc's
	 * failure path and in onDestroy removes the temporary files at most once per init.
	 */
	private boolean bInitialized = false;
	
	// called at start of onCreate()
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		//Stored PDFs may be encrypted; they are decrypted when opened
		bEncrypt = true;
		
		super.BeforeActivityCreated(savedInstanceState);

		return true;
	}

	public void DownloadLibraryUpdate(Context context, String sUrl )
	{
		// Updates for other items are ignored; only the URL this activity was opened for brings up
		// the viewer.
		if(url.equals(sUrl))
		{
			OpenPDFViewer(sUrl);
		}
		
		return;
	}
	
	// called indirectly via DownloadLibraryUpdate
	public void OpenPDFViewer(String sPDF)
	{	
		DownloadLibraryItem item = downloadLibrary.GetItem(sPDF);
		// Returns silently unless the item exists and is already stored on the device.
		if(item == null || item.Local() == false)
			return;
		
		if(App.data().defines().EP_DEBUG)
			Log.i("PdfActivity", "Launching PDF Viewer: " + sPDF);
		
		File file = new File(item.GetFilePath());
		
		Uri path = Uri.fromFile(file);
		
		try
		{
            // Global.Init runs before any Document or PDFReader is created, and it is marked done
            // at once so later cleanup still removes its temporary files if a following step
            // fails.
            Global.Init(this);
            bInitialized = true;
            
			pdfViewer = new PDFReader(this, null);
			
			if(App.data().defines().EP_DEBUG)
				Log.i("IntPdfActivity", "Launching internal pdf viewer: " + path);
			
			// The reader is bound to the document and made the content view only on a successful
			// open; on failure OpenPDFDoc has already cleaned up and started a re-download.
			if(OpenPDFDoc(path.toString()))
			{
				pdfViewer.PDFOpen(pdfDoc, true, this);
				setContentView(pdfViewer);
			}
		}
		catch(UnsatisfiedLinkError ule)
		{
			// A missing native library leaves the activity without a viewer; the user sees only a
			// short notice.
			if(App.data().defines().EP_DEBUG)
				Log.e("IntPdfActivity", "Failed to load linked library " + ule.getLocalizedMessage());
			Toast.makeText(this, EPLocal.getString(204), Toast.LENGTH_SHORT).show(); // cannot open
		}
	}
	
	
	private boolean OpenPDFDoc(String sPath)
	{
		// A repeat call closes the previous viewer and document first, so only one document is
		// open at a time.
		if(pdfDoc != null)
		{
			pdfViewer.PDFClose();
			pdfDoc.Close();
			pdfDoc = null;
		}
		
		pdfDoc = new Document();
		
		int ret;
		
		final String trimPath = sPath.replace("file://", "");
		
		byte[] byteDec = null;
		// Stays true unless the prefix check finds a mismatch, so with encryption off, or if
		// reading the header throws first, the file is opened straight from disk.
		boolean bNotEncrypted = true;
		
		if(bEncrypt)
		{
			try
			{
				RandomAccessFile file = new RandomAccessFile(trimPath, "r");
				// A plain PDF begins with the five ASCII bytes %PDF-; any byte that differs marks
				// the file as encrypted.
				byte[] bytePrefix = new byte[5];
				file.read(bytePrefix);
				file.close();
				
				final byte[] bytePDF = "%PDF-".getBytes();
				
				for(int i = 0; i < bytePrefix.length; i++)
				{
					if(bytePrefix[i] != bytePDF[i])
					{
						bNotEncrypted = false;
						break;
					}
				}

				if (bNotEncrypted) 
				{
					if (App.data().defines().EP_DEBUG)
						Log.i("IntPdfActivity", "PDF is not encrypted. Opening normally.");
				} 
				else 
				{
					//Open the file, and read it to a byte array
					file = new RandomAccessFile(trimPath, "r");

					// The whole file is buffered in memory; the int cast limits this path to files
					// under 2 GB.
					byte[] byteRead = new byte[(int) file.length()];
					file.readFully(byteRead);
					file.close();
					
					//Open a ByteArrayInputStream with a cipher to decrypt
					ByteArrayInputStream in = new ByteArrayInputStream(byteRead);
				    
					Cipher cipher = Cipher.getInstance("AES");
				    cipher.init(Cipher.DECRYPT_MODE, App.data().encryptionKey());
				    
				    CipherInputStream cis = new CipherInputStream(in, cipher);
					// Each read may return only part of the plaintext, so the loop below keeps
					// reading at offset n until read returns no more bytes; the plaintext is never
					// longer than byteRead, so byteDec is large enough.
					DataInputStream dis = new DataInputStream(cis);
					
					//Instantiate the byte return array
					byteDec = new byte[byteRead.length];
					
					//Read the data into the byte array (a read returns one cipher buffer at most)
					for (int n = 0, r; (r = dis.read(byteDec, n, byteDec.length - n)) > 0; n += r);
					
					//Close the closables
					cis.close();
					dis.close();
					in.close();
				}
			}
			catch(FileNotFoundException fnfe)
			{
				if(App.data().defines().EP_DEBUG)
					Log.e("IntPdfActivity", "Unable to find file:" + trimPath);
			}
			catch(IOException ioe)
			{
				if(App.data().defines().EP_DEBUG)
					Log.e("IntPdfActivity", "Unable to read file:" + trimPath);
			}
			catch (NoSuchAlgorithmException nsae)
			{
				if(App.data().defines().EP_DEBUG)
					Log.e("IntPdfActivity", "No such algorithm");
			}
			catch (NoSuchPaddingException nspe)
			{
				if(App.data().defines().EP_DEBUG)
					Log.e("IntPdfActivity", "No such padding");
			}
			catch (InvalidKeyException ike)
			{
				if(App.data().defines().EP_DEBUG)
					Log.e("IntPdfActivity", "Invalid key");
			}
		}

		if(bNotEncrypted)
			ret = pdfDoc.Open(trimPath, null);
		else
			ret = pdfDoc.OpenMem(byteDec, null);
		
		// 0 means success; each negative code only chooses the log message, and every failure then
		// goes through the same recovery below.
		switch(ret)
		{
			case 0: // opened successfully
				if(App.data().defines().EP_DEBUG)
					Log.i("IntPdfActivity", "Openning PDF:" + trimPath);
				return true;
			case -1: // need password
				Log.e("IntPdfActivity", "Need input password. Cannot open PDF:" + trimPath);
				break;
			case -2: // unknown encryption
				Log.e("IntPdfActivity", "Unknown encryption. Cannot open PDF:" + trimPath);
				break;
			case -3: // damaged or invalid format
				Log.e("IntPdfActivity", "Damaged or invalid format. Cannot open PDF:" + trimPath);
				break;
			case -10: // access denied or invalid file path
				Log.e("IntPdfActivity", "Access denied or invalid file path. Cannot open PDF:" + trimPath);
				break;
			default:
				Log.e("IntPdfActivity", "Unknown error. Cannot open PDF:" + trimPath);
				break;
		}

		if(ret != 0)
		{
			// Resetting the item lets InitiateDownload fetch it again; the method still returns
			// false, so the caller shows no viewer.
			downloadLibrary.ResetItem(url);
			
			if(pdfViewer != null)
			{
				pdfViewer.PDFClose();
				pdfViewer = null;
			}
			
			if(pdfDoc != null)
			{
				pdfDoc.Close();
				pdfDoc = null;
			}
			
			//Remove init'd copied library when done
			if(bInitialized)
			{
				Global.RemoveTmp();
				bInitialized = false;
			}
			
			//Notify
			String sMessage = EPLocal.getString(275) + " " + EPLocal.getString(468) + " " + EPLocal.getString(204);
			Toast.makeText(this, sMessage, Toast.LENGTH_SHORT).show();
			
			if(App.data().defines().EP_DEBUG)
				Log.i("IntPdfActivity", "Re-downloading corrupt or damaged file:" + url);
			
			//Re-download the file
			InitiateDownload();
		}
		
		return false;
	}
	
	// Called before the activity is destroyed
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Releases the viewer before the document it displays, then the library's temporary files,
		// the same order as the failure path.
		if(pdfViewer != null)
		{
			pdfViewer.PDFClose();
			pdfViewer = null;
		}
		
		if(pdfDoc != null)
		{
			pdfDoc.Close();
			pdfDoc = null;
		}
		
		//Remove init'd copied library when done
		if(bInitialized)
		{
			Global.RemoveTmp();
			bInitialized = false;
		}
	}

	/**
	 * The remaining reader callbacks need no handling here and are left empty.
	 */
	public void OnPageModified(int pageno) {}
	public void OnPageChanged(int pageno) {}
	public void OnOpenURI(String uri) {}
	public void OnOpenMovie(String path) {}
	public void OnOpenSound(int[] paras, String path) {}
	public void OnOpenAttachment(String path) {}
	public void OnOpen3D(String path) {}

	@Override
	public void OnAnnotClicked(PDFVPage vpage, Page.Annotation annot)
	{
		if(annot != null)
		{
			//Do we need to sanitize/validate the URI
			String sUri = annot.GetURI();
			
			if(sUri != null)
			{
				// Link annotations open through ACTION_VIEW; clearing the component and selector
				// leaves the choice of app to the system's browsable handlers.
				Intent msg = new Intent(Intent.ACTION_VIEW, Uri.parse(sUri));
				msg.addCategory(Intent.CATEGORY_BROWSABLE);
				msg.setComponent(null);
				msg.setSelector(null);
				startActivity(msg);
			}
		}
	}

	public void OnSelectEnd(String text) {}

}
