/*
 * Static helpers that place files in per-configuration folders under the app's storage, look up
 * resources and asset images by name, and unpack zip or 7z archives into those folders. Most paths
 * come from getDir, which maps a configuration id to a directory ending in '/'. getFile,
 * openFileInput, openFileOutput, createEventDirectory and unzipAssetToFile all build on it. Failed
 * lookups return null or 0 and show a short toast when warning messages are enabled in the app
 * defines. unzip_universal tries the zip reader first and falls back to the 7z route, and the
 * static bDecompressing flag makes an overlapping 7z call return without extracting.
 */
package com.norbera.common.Utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.norbera.common.AndUn7z;
import com.norbera.common.App;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FilesUtil {
	private static final String TAG = "FilesUtil";
	/**
	 * Set while unpack7Zip2 is extracting; a call that finds it set returns true at once without
	 * extracting anything.
	 */
	static boolean bDecompressing;
	
	private FilesUtil()
	{
		// Prevent instantiation
	}
	
	/**
	 * Resolves the folder of the configuration currently selected in the app data.
	 */
	public static String getDir()
	{
		return getDir( App.data().getCurrentConfid() );
	}
	
	/**
	 * Returns an absolute path ending in '/' and creates the folder if needed; a null or empty
	 * confid falls back to the current configuration. For confid "c1" and an external files dir of
	 * /storage/x/files, the result is /storage/x/files/c1/.
	 */
	public static String getDir(String confid)
	{
		boolean bSuccess = false;
		
		if ( confid == null || confid.equals("") ) {
			// use default event
			confid = App.data().getCurrentConfid();
		}
			
		// External app storage is preferred; getExternalFilesDir returns null when that storage is
		// unavailable, which leaves bSuccess false.
		File file = App.getAppContext().getExternalFilesDir(null);
		if (file != null)
		{
			String path = file.getAbsolutePath()+"/"+confid+"/";
			file = new File(path);
			if (!file.exists()) {
				file.mkdirs();	// make sure the directory exists
			}
			if (file.exists()) {
				bSuccess = true;
			}
		}
		
		// Falls back to internal app storage, under the same confid subfolder, when the external
		// folder is unavailable or could not be created.
		if (!bSuccess) {
			file = App.getAppContext().getFilesDir();
			String path = file.getAbsolutePath()+"/"+confid+"/";
			file = new File(path);
			if (!file.exists()) {
				file.mkdirs();	// make sure the directory exists
			}
		}
		
		// The trailing '/' lets callers such as getFile append a bare file name.
		return file.getAbsolutePath()+"/";
	}
	
	public static String getFile(String confid, String filename)
	{
		return getDir(confid) + filename;
	}
	
	/**
	 * Uses the platform database location for the name, so unlike getDir it does not depend on any
	 * configuration id.
	 */
	public static String getDatabaseFile(String dbFilename)
	{
	    return App.getAppContext().getDatabasePath(dbFilename).getAbsolutePath();
	}
	
	/**
	 * Opens a file in the configuration's folder and returns null, after a warning log, when it
	 * cannot be opened; the caller owns any non-null stream and must close it.
	 */
	public static FileInputStream openFileInput(String confid, String filename) {
		
		String absPath = getFile(confid, filename);
		FileInputStream fis = null;
		File f = new File(absPath);
		try {
			fis = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			LogUtil.w(TAG, "openFileInput("+confid+") failed: "+absPath);
		}
		return fis;
	}
	
	/**
	 * The empty confid makes getDir use the current configuration.
	 */
	public static FileInputStream openFileInput(String filename) {
		return openFileInput("", filename);
	}
	
	/**
	 * Creates the named file in the current configuration's folder, or truncates it if it exists.
	 * Returns null when the file cannot be opened or access is denied, so callers must check
	 * before writing.
	 */
	public static FileOutputStream openFileOutput(String filename)
	{
		FileOutputStream fos = null;
		try {
			String filepath = getFile("", filename);
			fos = new FileOutputStream(filepath);
		} catch (java.io.FileNotFoundException e) {
			LogUtil.e(TAG, "OpenFileOutput failed: "+filename+": "+e.getLocalizedMessage());
		} catch (SecurityException e) {
			LogUtil.e(TAG, "OpenFileOutput SecurityException: "+filename+": "+e.getLocalizedMessage());
		}
		return fos;
	}
	
	/**
	 * Finds a resource id by name and type folder, such as "drawable", using the package name
	 * stored in the app data; getIdentifier gives 0 when nothing matches.
	 */
	public static int getResourceByName(String name, String folder, Context context) {
		int resID = context.getResources().getIdentifier(name, folder, App.data().getPackageName());
		return resID;
	}
	
	/**
	 * Builds a fully qualified name like "pkg:layout/main", so getIdentifier needs no separate
	 * type or package. A result of 0 shows a toast and is returned unchanged.
	 */
	public static int getLayoutResource(String name, Context context) 
	{	
		String tmp = context.getPackageName() + ":layout/";
		tmp += name;
		int resID;	
		resID = context.getResources().getIdentifier(tmp, null, null);	
		if (resID == 0) {
			Toast.makeText(context, "Resource Error, unable to find resource layout: " + name, Toast.LENGTH_SHORT).show();
			resID = 0;
		}	
		return resID;	
	}
	
	/**
	 * Decodes an image from an absolute file path and returns null when decoding fails; the toast
	 * appears only when warning messages are enabled.
	 */
	public static Bitmap getBitmapFromPath(String path)
	{
		Bitmap foo = BitmapFactory.decodeFile(path);
		if (foo == null) {
			if (App.data().defines().bWarningMessagesEnabled) {
				Toast.makeText(App.getAppContext(), "Assets Error, unable to find image: " + path, Toast.LENGTH_SHORT).show();
			}
		}
		
		return foo;
	}
	
	/**
	 * Loads images/<name>.png from the assets, so "logo" reads images/logo.png; a failure while
	 * showing the warning toast is logged rather than thrown.
	 */
	public static Bitmap getBitmap(String name)
	{
		Bitmap foo = EPUtility.CreateBitampFromAssets( "images/" + name + ".png" );
		if (foo == null) {
			if (App.data().defines().bWarningMessagesEnabled) {
				try {
					Toast.makeText(App.getAppContext(), "Assets Error, unable to find image: " + "images/" + name + ".png", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					LogUtil.e(TAG, "Toast Exception: "+e.getLocalizedMessage());				

				}
			}
		}
		
		return foo;
	}
	
	/**
	 * Unlike getBitmap, no folder is prepended: name is the whole asset path minus the .png
	 * extension.
	 */
	public static Bitmap getBitmapFromAssetImages(String name) {
		Bitmap foo = EPUtility.CreateBitampFromAssets( name + ".png" );
		if (foo == null) {
			if (App.data().defines().bWarningMessagesEnabled) {
				Toast.makeText(App.getAppContext(), "Assets Error, unable to find image: " + name + ".png", Toast.LENGTH_SHORT).show();
			}
		}
		
		return foo;
	}
	
	/**
	 * Loads event_static_images/<name>.png from the assets, returning null when it is absent.
	 */
	public static Bitmap getStaticEventBitmap(String name)
	{
		Bitmap foo = EPUtility.CreateBitampFromAssets( "event_static_images/" + name + ".png" );
		if (foo == null) {
			if (App.data().defines().bWarningMessagesEnabled) {
				Toast.makeText(App.getAppContext(), "Assets Error, unable to find image: " + "event_static_images/" + name + "_sta_p.png", Toast.LENGTH_SHORT).show();
			}
		}
		
		return foo;
	}
	
	public static int getDrawableResource(String name)
	{
		return getDrawableResourceWithOptions(name,false);
	}
	/**
	 * Resolves a drawable id in the app data's package; bSilent suppresses the warning toast, and
	 * a missing drawable still returns 0.
	 */
	public static int getDrawableResourceWithOptions(String name, boolean bSilent)
	{	
		String tmp = App.data().getPackageName() + ":drawable/";
		tmp += name;
		int resID;
		resID = App.getAppContext().getResources().getIdentifier(tmp, null, null);
		if (resID == 0) {
			if (App.data().defines().bWarningMessagesEnabled && !bSilent) {
				Toast.makeText(App.getAppContext(), "Resource Error, unable to find resource: " + name, Toast.LENGTH_SHORT).show();
			}
			resID = 0;
		}
		return resID;
	}
	
	/**
	 * Returns false only when the folder neither exists nor can be created; getDir already tries
	 * to create it, so the already-exists branch is the usual outcome.
	 */
	public static boolean createEventDirectory(String confid)
	{	
		String ExternalStorageDirectory = getDir(confid);
		File subdirectory = new File(ExternalStorageDirectory, ""); 
		boolean success = true;
		
		if (subdirectory.isDirectory())
		{
			LogUtil.i(TAG, "Directory already exists: "+ExternalStorageDirectory);
		}
		else 
		{
			if (!subdirectory.mkdirs()) {
				LogUtil.e(TAG, "Unable to create directory: "+ExternalStorageDirectory);			
				success = false;
			}
		}
		
		return success;
	}
	
	// check any file
	public static boolean fileExists(String path) {
		
		// The found case goes through LogUtil.v, which logs nothing, so only missing files reach
		// the log.
		File f = new File(path);
		boolean bFileExists = f.exists();
		String logMsg;
		if (bFileExists) {
			logMsg = "FileExistsLocal: File exists: ";
			LogUtil.v(TAG, logMsg +path);
		} else {
			logMsg = "FileExistsLocal: File does not exist: ";
			LogUtil.w(TAG, logMsg +path);
		}

		return bFileExists;
	}
	
	/**
	 * Buffer size used by copyFileToFile; the unzip routines use their own 1024-byte buffers.
	 */
	private static final int IO_BUFFER_SIZE = 4 * 1024; //4k
	/**
	 * With bUnzipDir, output is a folder and each entry goes to its own relative path inside it.
	 * Otherwise every entry is written to the single file output, so a later entry overwrites an
	 * earlier one. Returns true only when at least one file entry was written, and false for an
	 * empty archive, a folder that cannot be created, or any I/O error.
	 */
	public static boolean unzip(InputStream is, String output, boolean bUnzipDir) {
		int cnt = 0;
		try {
			 ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));  
			 ZipEntry ze;  
			 
			 while((ze = zis.getNextEntry()) != null) { 
				 	FileOutputStream fout;	       
				   	if (bUnzipDir) {
				       String outputPath = output + File.separatorChar + ze.getName();
				       // Both separator styles are normalised, so entry names written with either
				       // '/' or '\' resolve to real subpaths.
				       outputPath = outputPath.replace('/', File.separatorChar);
				       outputPath = outputPath.replace('\\', File.separatorChar);
				       File f = new File(outputPath);
				       // An entry whose canonical path leaves the output folder, such as "../x",
				       // throws here, and the catch below turns that into a false result.
				       if (!isInsideDir(new File(output), f)) {
				           throw new IOException("Invalid zip entry: " + ze.getName());
				       }
				       
				       if (ze.isDirectory()) {
				           if (!f.isDirectory() && !f.mkdirs())
				               return false;
				           // Directory entries skip the cnt increment, so an archive holding only
				           // folders still returns false.
				           continue;
				       }
				       // Parent folders are created here because an archive may list a file before
				       // its directory entry, or without one.
				       f.getParentFile().mkdirs();
				       fout = new FileOutputStream(outputPath);
				   	}
				   	else {
				   		fout = new FileOutputStream(output);
				   	}
				   	
			       BufferedOutputStream out  = new BufferedOutputStream(fout);
			      
			       int n;
			       byte b[] = new byte[1024];
			       // read returns -1 at the end of the current entry, not of the whole archive, so
			       // this loop ends before getNextEntry moves on.
			       while ((n = zis.read(b, 0, 1024)) >= 0)
			           out.write(b, 0, n);
			       out.close();
			       zis.closeEntry();
			       
			       cnt++;
			 }  
			 zis.close();  	
		}catch(IOException e) {  
			LogUtil.e(TAG, "Unzip: " + e.getLocalizedMessage()); 
			return false;
		}  
		return (cnt == 0) ? false : true;
	}  
	
	/**
	 * Canonical paths resolve ".." and symbolic links. The appended separator stops a sibling like
	 * /data/appx from matching the base /data/app.
	 */
	private static boolean isInsideDir(File base, File f) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = f.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}
	
	
	// universal unzip: tries zip first, then falls back to 7zip
	public static boolean unzip_universal(String path, String zipname) {
		// The zip reader returns false both on error and for an archive with no entries, and
		// either case sends the file to the 7z extractor.
		if (!unzip(path, zipname)){
			return unpack7Zip2(path, zipname);
		}
		return true;
	}
	
	/**
	 * Extracts path+zipname flat into path, so path must end with a separator; an entry named
	 * manifest.xml is saved as manifest_tmp.xml. Returns true when at least one entry was written
	 * and no I/O error occurred.
	 */
	public static boolean unzip(String path, String zipname) {
		boolean bSuccess = false;
	
		try {
			InputStream is = new FileInputStream(path+zipname);
			 
			 ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));  
			 ZipEntry ze;  
			 
			 while((ze = zis.getNextEntry()) != null) { 
			       ByteArrayOutputStream baos = new ByteArrayOutputStream();  
			       byte[] buffer = new byte[1024];  
			       int count; 
			       String filename = ze.getName();
				   if (filename.equals("manifest.xml")) {
					   filename = "manifest_tmp.xml";
				   }
				   if (!isInsideDir(new File(path), new File(path + filename))) {
					   throw new IOException("Invalid zip entry: " + ze.getName());
				   }
			       FileOutputStream fout= new FileOutputStream(path + filename);
			      
				   // Each chunk passes through baos and is written out at once; reset keeps the
				   // next chunk from resending earlier bytes.
				   while ((count = zis.read(buffer)) != -1) {
			         baos.write(buffer, 0, count);      
			         byte[] bytes = baos.toByteArray();
			         fout.write(bytes); 
			         baos.reset();       
			        }   
			      fout.close();
			      zis.closeEntry();
			      bSuccess = true;
			 }  
			 zis.close();  
		}catch(IOException e) {  
		         e.printStackTrace();  
		         bSuccess = false;
		}  
		
		return bSuccess;
	}  
	
	
	/**
	 * Extracts to a single file, the same as the four-argument form with bUnzipDir false.
	 */
	public static boolean unzipAssetToFile(String confid, String assetPath, String fileName) {
		return unzipAssetToFile(confid, assetPath, fileName, false);
	}
	
	/**
	 * Opens assetPath from the app assets and extracts it to fileName inside the configuration's
	 * folder. With bUnzipDir that path is a folder, otherwise it is the output file; for confid
	 * "c1" and fileName "data.db" the target is <dir>/c1/data.db. Returns false when the asset
	 * cannot be opened or unzip fails.
	 */
	public static boolean unzipAssetToFile(String confid, String assetPath, String fileName, boolean bUnzipDir) {
		boolean bSuccess = false;
		
		AssetManager asset = App.getAppContext().getAssets();
		InputStream is = null;
		try {
			is = asset.open(assetPath);
		} catch (IOException e) {
			LogUtil.e(TAG, "IOException: "+fileName+": "+e.getLocalizedMessage());
		}
		
		if (is != null) {
			String path = FilesUtil.getFile(confid, fileName);
			
			// Makes sure the configuration folder exists before unzip creates files in it.
			FilesUtil.createEventDirectory(confid);
			bSuccess = FilesUtil.unzip(is, path, bUnzipDir);	
		} else {
			LogUtil.e(TAG, "Invalid asset stream: "+assetPath);
		}
		
		return bSuccess;
	}	
	
	/**
	 * Extracts path+zipname into path+"tmp/" with AndUn7z, then moves each top-level item up into
	 * path, saving manifest.xml as manifest_tmp.xml just as the zip route does. Returns true when
	 * extraction succeeded and the tmp folder held at least one item.
	 */
	public static boolean unpack7Zip2(String path, String zipname) {
		
		boolean result = false;
		boolean ret = true;
		if (!bDecompressing) {				
			bDecompressing = true;	
			try {
				if (AndUn7z.extract7z(path + zipname, path + "tmp/")) {
				    File tmpk = new File(path + "tmp/");
				    
				    if (tmpk != null) {
					    File[] filenames = tmpk.listFiles();
					    for (File tmpf : filenames) {
				    	    if (tmpf.getName().equals("manifest.xml")) {
				    	    	File to = new File( path + "manifest_tmp.xml");
				    	    	if(tmpf.renameTo(to))
				    	    	{
				    	    	}
				    	    }
				    	    else {
				    	    	File to = new File( path + tmpf.getName());
				    	    	// File rename
				    	    	if(tmpf.renameTo(to))
				    	    	{
				    	    	}
				    	    }
				    	    result = true;
					    }
				    }
				}
			} catch(Exception e) {
				bDecompressing = false;
				Log.e("FilesUtil", "AndUn7z.extract7z exception: "+e.getMessage());
			}
			// Cleared on every way out of the guarded block, so the next call can extract again.
			bDecompressing = false;
			ret = result;		
		}
		
		return ret;   
	  }  
	
	
	/**
	 * Copies a file byte for byte, replacing any existing target and creating its parent folders.
	 * Returns false when the source cannot be opened or any write fails, and true otherwise.
	 */
	public static boolean copyFileToFile(String inFilePath, String outFilePath) {
		boolean bSuccess = false;
		
		File inFile = new File(inFilePath);
		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream(inFile);
		} catch (FileNotFoundException e) {
			LogUtil.e(TAG, "Exception: "+e.getLocalizedMessage());
			return bSuccess;
		}
		
		if (fis != null) {
			// write the inputStream to a FileOutputStream
			File outFile = new File(outFilePath);
			outFile.delete();	// make sure it's not there already
			
			// make sure the directory exists
			outFile.getParentFile().mkdirs();
			
			try {
				outFile.createNewFile();
			    FileOutputStream fos = new FileOutputStream(outFile);

			    BufferedInputStream in = new BufferedInputStream(fis, IO_BUFFER_SIZE);
		    	BufferedOutputStream out = new BufferedOutputStream(fos, IO_BUFFER_SIZE);
		    	// Both streams use IO_BUFFER_SIZE buffers; EPUtility.copy does the transfer, and
		    	// closing out flushes its last buffered bytes.
		    	EPUtility.copy(in, out);
		    	in.close();
		    	out.close();
			} catch (FileNotFoundException e) {
				LogUtil.e(TAG, "FileNotFoundException: "+e.getLocalizedMessage());
				return bSuccess;
			} catch (IOException e) {
				LogUtil.e(TAG, "IOException: "+e.getLocalizedMessage());
				return bSuccess;
			}
		}
		
		return true;
	}

	
	/**
	 * Creates an empty .nomedia marker in path, which tells the Android media scanner to skip that
	 * folder; an existing marker is left alone and failures are only logged.
	 */
	public static void createNoMedia(String path)
	{
		File file = new File(path,".nomedia");
		try {
			if (file.exists()) {
				LogUtil.i(TAG,".nomedia file already exists: "+path);
			} else {
				if (file.createNewFile()) {
					LogUtil.i(TAG,".nomedia file created: "+path);
				} else {
					LogUtil.w(TAG,".nomedia could not be created: "+path);
				}
			}
		} catch (IOException e) {
			LogUtil.e(TAG,".nomedia creation failed: "+path+": "+e.getLocalizedMessage());
		}
		
	}
	
	/**
	 * Creates the folders above the file, taking everything before the last '/', so the path must
	 * contain one. Returns true only when the folders were just created, and false both when they
	 * already existed and when mkdirs failed.
	 */
	public static boolean createDirsIfNecessary(String fullfilePath){    
	    
		String dirPath = fullfilePath.substring(0,fullfilePath.lastIndexOf("/"));
	    File dirs = new File(dirPath);    
	    if(!dirs.exists()) {    
	        return dirs.mkdirs();    
	    }
	    
	    return false;    
	}
	
	
}
