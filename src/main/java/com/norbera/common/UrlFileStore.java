package com.norbera.common;

import android.os.Handler;
import android.os.Looper;

import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

/**
 * Asynchronous store of a URL into a file of its directory, through NetworkFile on a background
 * thread. The handler is called back on the main thread with the directory (ending in "/") and the
 * file name, or with the NetworkFile failure code (-1, -2, -3, -8, 401, 403).
 */
public class UrlFileStore {
	private static final String TAG = "UrlFileStore";
	private static final int IO_BUFFER_SIZE = 4 * 1024;

	public interface UrlFileStoreHandler {
		public void UrlFileUpdate(String url, String path, String fileName);
		public void UrlFileUpdateFailed(String url, int failCode);
	}

	private String mPath;
	private boolean bUniqueName;
	private UrlFileStoreHandler mHandler = null;
	private NetworkFile.NetworkFileHandler mNetworkFileHandler = null;
	private String user = "";
	private String pass = "";
	private boolean bPost = false;
	private boolean bEncrypt = false;
	private NetworkFile mNetworkFile = null; // the download in progress
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	// Library directories: many URLs in one directory, each file found again through the library's record
	public UrlFileStore(String basePath) {
		this(basePath, true);
	}

	/**
	 * @param bUniqueName name the file after the md5 of the URL (keeping its extension) instead of
	 *                    the last item of the URL path, which readers open by name
	 */
	public UrlFileStore(String basePath, boolean bUniqueName) {
		mPath = basePath.endsWith("/") ? basePath : basePath + "/";
		this.bUniqueName = bUniqueName;
	}

	// Stores into the current conference directory
	public UrlFileStore(UrlFileStoreHandler handler, boolean bUniqueName) {
		this(FilesUtil.getDir(), bUniqueName);
		mHandler = handler;
	}

	public String GetPath() {
		return mPath;
	}

	public void SetHandler(UrlFileStoreHandler handler) {
		mHandler = handler;
	}

	public void SetNetworkFileHandler(NetworkFile.NetworkFileHandler handler) {
		mNetworkFileHandler = handler;
	}

	public void SetUsernamePassword(String user, String pass) {
		this.user = user;
		this.pass = pass;
	}

	// POST instead of GET
	public void SetPost(boolean val) {
		bPost = val;
	}

	// Store the file AES-encrypted with the app key (IntPdfActivity decrypts it when opening)
	public void SetEncrypt(boolean val) {
		bEncrypt = val;
	}

	/**
	 * Starts the download of url; handler (or the one set before, when null) is called back when done.
	 * @return false if a download of this store is still in progress
	 */
	public synchronized boolean loadData(final String url, UrlFileStoreHandler handler) {
		if (mNetworkFile != null) {
			LogUtil.w(TAG, "Download in progress, cannot start: " + url);
			return false;
		}
		final UrlFileStoreHandler callback = (handler != null) ? handler : mHandler;
		final NetworkFile netFile = new NetworkFile();
		netFile.setAuthentication(user, pass, bPost);
		mNetworkFile = netFile;

		final String path = mPath;
		final String fileName = FileNameForUrl(url);
		final boolean encrypt = bEncrypt;
		final boolean post = bPost;
		final NetworkFile.NetworkFileHandler progressHandler = mNetworkFileHandler;

		new Thread(new Runnable() {
			public void run() {
				final int code = Store(netFile, url, path, fileName, post, encrypt, progressHandler);
				mMainHandler.post(new Runnable() {
					public void run() {
						synchronized (UrlFileStore.this) {
							if (mNetworkFile != netFile) {
								return; // cancelled
							}
							mNetworkFile = null;
						}
						if (callback == null) {
							return;
						}
						if (code == 0) {
							callback.UrlFileUpdate(url, path, fileName);
						} else {
							callback.UrlFileUpdateFailed(url, code);
						}
					}
				});
			}
		}, TAG).start();

		return true;
	}

	public synchronized void cancelLoad() {
		if (mNetworkFile != null) {
			mNetworkFile.cancel();
			mNetworkFile = null;
		}
	}

	// Downloads into a temporary file, so a failed download leaves any earlier copy in place
	private static int Store(NetworkFile netFile, String url, String path, String fileName, boolean post,
							 boolean encrypt, NetworkFile.NetworkFileHandler progressHandler) {
		File tmp = null;
		int result;
		try {
			tmp = File.createTempFile("download", ".tmp", new File(path));
			result = netFile.readFileFromNetwork(url, tmp.getAbsolutePath(), post, progressHandler);
			if (result == 0) {
				File dest = new File(path + fileName);
				if (encrypt) {
					Encrypt(tmp, dest);
				} else if (!tmp.renameTo(dest)) {
					throw new IOException("Unable to rename " + tmp + " to " + dest);
				}
			}
		} catch (IOException e) {
			result = NetworkFile.ResultForException(e);
			LogUtil.e(TAG, "Store(" + url + "): " + result + ": " + e.getLocalizedMessage());
		} finally {
			if (tmp != null) {
				tmp.delete();
			}
		}
		return result;
	}

	private static void Encrypt(File in, File out) throws IOException {
		try {
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, App.data().encryptionKey());
			try (InputStream is = new BufferedInputStream(new FileInputStream(in), IO_BUFFER_SIZE);
				 OutputStream os = new CipherOutputStream(new BufferedOutputStream(new FileOutputStream(out), IO_BUFFER_SIZE), cipher)) {
				byte[] buffer = new byte[IO_BUFFER_SIZE];
				int n;
				while ((n = is.read(buffer)) != -1) {
					os.write(buffer, 0, n);
				}
			}
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException("Encryption failed: " + e.getLocalizedMessage());
		}
	}

	private String FileNameForUrl(String url) {
		String name = url;
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		name = name.substring(name.lastIndexOf('/') + 1);
		if (bUniqueName) {
			int dot = name.lastIndexOf('.');
			name = EPUtility.md5(url) + (dot >= 0 ? name.substring(dot) : "");
		}
		return name;
	}
}
