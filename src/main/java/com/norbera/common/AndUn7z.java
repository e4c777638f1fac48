/*
 * Unpacks every entry of a 7z archive into an output directory, creating directories as needed,
 * and reports success as a boolean. Any I/O failure, including an entry that would land outside
 * the directory, is logged and returns false, leaving whatever was already written.
 */
package com.norbera.common;

import com.norbera.common.Utils.LogUtil;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

// Unpacks 7z archives (the role of the AndroidUn7zip library), with commons-compress
public class AndUn7z {
	private static final String TAG = "AndUn7z";
	private static final int IO_BUFFER_SIZE = 4 * 1024;

	public static boolean extract7z(String archivePath, String outDir) {
		File out = new File(outDir);
		out.mkdirs();
		try (SevenZFile sevenZFile = SevenZFile.builder().setFile(archivePath).get()) {
			// The trailing separator makes the prefix test reject a sibling such as outDir2 as
			// well as entries like "../x" that resolve above outDir.
			String outPath = out.getCanonicalPath() + File.separator;
			byte[] buffer = new byte[IO_BUFFER_SIZE];
			SevenZArchiveEntry entry;
			while ((entry = sevenZFile.getNextEntry()) != null) {
				File f = new File(out, entry.getName());
				if (!f.getCanonicalPath().startsWith(outPath)) {
					throw new IOException("Invalid 7z entry: " + entry.getName());
				}
				if (entry.isDirectory()) {
					f.mkdirs();
					continue;
				}
				// A file entry may arrive before any entry for its directory, so its parent is
				// created here.
				f.getParentFile().mkdirs();
				try (OutputStream os = new BufferedOutputStream(new FileOutputStream(f), IO_BUFFER_SIZE)) {
					int n;
					// read returns only the current entry's bytes and gives -1 at its end, so this
					// loop writes exactly one file.
					while ((n = sevenZFile.read(buffer)) != -1) {
						os.write(buffer, 0, n);
					}
				}
			}
			return true;
		} catch (IOException e) {
			LogUtil.e(TAG, "extract7z(" + archivePath + "): " + e.getLocalizedMessage());
			return false;
		}
	}
}
