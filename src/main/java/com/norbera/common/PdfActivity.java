/*
 * Takes a PDF address from the launching intent and has the shared download library fetch it,
 * showing a spinner meanwhile. It then hands the local file to whatever app views application/pdf
 * and finishes. BeforeActivityCreated picks the address and BuildActivityAfterViewsCreated starts
 * InitiateDownload. The library's callbacks, filtered by that address, either open the viewer or
 * end the activity with a message. The activity registers with the library on its first download
 * and unregisters in onDestroy.
 */
package com.norbera.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.util.ArrayList;

/* A PDF (extra url, or the value of a pdf URN in extra urn): downloaded into the download library,
 * then opened in the device's PDF viewer. IntPdfActivity opens it in the internal viewer instead. */
public class PdfActivity extends NorbeRaDefinesActivity implements DownloadLibraryItem.DownloadLibraryHandler, DefinesBasicView.DefinesBasicViewHandler {
	private static final String TAG = "PdfActivity";
	private static final String PDF_IDENTIFIER = "urn:norbera:udent:pdf";

	/**
	 * The address every library callback is compared against; callbacks for any other address are
	 * ignored.
	 */
	protected String url = "";
	/**
	 * Passed to the library with each new or restarted download; nothing in this class sets it
	 * true.
	 */
	protected boolean bEncrypt = false;
	protected DownloadLibrary downloadLibrary = null;
	private boolean bPost = false;

	// called at start of onCreate()
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			bPost = extras.getBoolean("bPost");
			// A url extra takes precedence; the urn is used only when there is no url, and then
			// only its first value.
			String extraUrl = extras.getString("url");
			String urn = extras.getString("urn");
			if (extraUrl != null) {
				url = extraUrl;
			} else if (urn != null) {
				String[] activity = new String[1];
				String[] type = new String[1];
				ArrayList<String> valueList = new ArrayList<String>();
				if (EPUtility.ParseURNForTypeAndActivity(urn, activity, type, valueList) && valueList.size() > 0)
					url = valueList.get(0);
			}
		}
		// Also rejects the case where neither extra was given, since url starts empty; the toast
		// is shown and false returned.
		if (!EPUtility.IsHTTP(url)) {
			LogUtil.e(TAG, "No PDF url: " + url);
			Toast.makeText(this, EPLocal.getString(468) + " " + EPLocal.getString(204), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		InitiateDownload();
		return true;
	}

	@Override
	protected boolean HasHandler() {
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		DefinesLinearView verLayout = new DefinesLinearView(false);
		verLayout.SetWidthWrap(false);
		verLayout.SetHeightWrap(false);
		verLayout.SetBackgroundColor(Color.WHITE);

		mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
		mDefinesTitleButtonHeaderView.SetTitle(mTitle);
		verLayout.AddDefinesView(mDefinesTitleButtonHeaderView);

		DefinesBasicView progressView = new DefinesBasicView();
		progressView.SetHandler(this);
		verLayout.AddDefinesView(progressView);
		return verLayout;
	}

	// the download progress shown until the PDF is opened
	@Override
	public View DefinesBasicViewItemView() {
		LinearLayout linLayout = new LinearLayout(this);
		linLayout.setOrientation(LinearLayout.VERTICAL);
		linLayout.setGravity(Gravity.CENTER);
		linLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		linLayout.addView(new ProgressBar(this));
		TextView textView = new TextView(this);
		textView.setTextColor(Color.BLACK);
		textView.setText(EPLocal.getString(181) + " ..."); // Downloading
		linLayout.addView(textView);
		return linLayout;
	}

	// Adds the PDF to the download library, or opens it if it is already local
	protected void InitiateDownload() {
		// The null check registers this handler only once, however often InitiateDownload runs.
		if (downloadLibrary == null) {
			downloadLibrary = App.data().getDownloadLibraryManager().getDownloadLibrary();
			downloadLibrary.Register(this);
		}

		DownloadLibraryItem item = downloadLibrary.GetItem(url);
		// There are three cases: unknown to the library, already local, or present but not local.
		if (item == null) {
			String user = App.data().getUsername(PDF_IDENTIFIER);
			String pass = App.data().getPassword(PDF_IDENTIFIER);
			// The stored credentials of the PDF identifier are sent; a null password becomes
			// empty, while a null username is passed as is.
			if (!downloadLibrary.AddItem(url, user, pass == null ? "" : pass, bPost, bEncrypt)) {
				LogUtil.e(TAG, "Unable to download " + url);
				DownloadFailed();
			}
		} else if (item.Local()) {
			// Already on the device, so the viewer opens at once without waiting for a callback.
			DownloadLibraryUpdate(this, url);
		} else if (!item.isDownloading()) {
			item.SetEncrypt(bEncrypt);
			item.Download();
		}
	}

	// called when the PDF at sUrl is local
	public void DownloadLibraryUpdate(Context context, String sUrl) {
		if (url.equals(sUrl)) {
			OpenPDFViewer(sUrl);
		}
	}

	// opens the local copy of sPDF in the device's PDF viewer
	public void OpenPDFViewer(String sPDF) {
		DownloadLibraryItem item = downloadLibrary.GetItem(sPDF);
		// Nothing happens if the file is not local yet, and the activity stays open.
		if (item == null || !item.Local())
			return;

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(item.GetFilePath())), "application/pdf");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LogUtil.e(TAG, "No PDF viewer: " + e.getLocalizedMessage());
			Toast.makeText(this, EPLocal.getString(468) + " " + EPLocal.getString(204), Toast.LENGTH_SHORT).show();
		}
		// Finishes whether or not a viewer was found, so this screen does not remain behind the
		// viewer.
		finish();
	}

	private void DownloadFailed() {
		Toast.makeText(this, EPLocal.getString(187), Toast.LENGTH_SHORT).show(); // Download failed
		finish();
	}

	@Override
	public void DownloadLibraryUpdate(String sUrl) {
		if (url.equals(sUrl)) {
			DownloadLibraryUpdate(this, sUrl);
		}
	}

	@Override
	public void DownloadLibraryUpdateFailed(String sUrl, boolean bNoSpace) {
		if (url.equals(sUrl)) {
			DownloadFailed();
		}
	}

	/**
	 * Progress is not shown; the default ProgressBar in DefinesBasicViewItemView is an
	 * indeterminate spinner.
	 */
	@Override
	public void DownloadLibraryUpdatePercent(String sUrl, int percent) {
	}

	@Override
	public void DownloadLibraryAuthenticationError(String sUrl) {
		if (url.equals(sUrl)) {
			Toast.makeText(this, EPLocal.getString(450) + ": " + EPLocal.getString(87), Toast.LENGTH_LONG).show(); // PDF Authentication: Invalid username or password.
			finish();
		}
	}

	@Override
	public void DownloadLibraryPermissionError(String sUrl) {
		// A permission error gets the same address check, message and finish as an authentication
		// error.
		DownloadLibraryAuthenticationError(sUrl);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (downloadLibrary != null) {
			downloadLibrary.UnRegister(this);
		}
	}
}
