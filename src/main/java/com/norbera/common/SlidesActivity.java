/*
 * Shows the slides of an xpub from the shared download library: the selected slide large, a
 * gallery strip with one entry per slide, and buttons for a note on the current slide and for
 * sharing. onCreate builds the views, then looks up or adds the xpub. The strip is filled once the
 * xpub reports slides, either at once or from a library callback. The last slide selected for each
 * uid is kept in a static map, so reopening the same media returns to it.
 */
package com.norbera.common;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norbera.common.Defines.DefinesHandoutView;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

/* The slides of an xpub media item (extras url and uid): the xpub is loaded into the download
 * library, the current slide is shown above the strip of all slides, with my note on the
 * current slide and sharing. */
public class SlidesActivity extends SlideGalleryActivity implements DownloadLibraryItem.DownloadLibraryHandler, DefinesHandoutView.DefinesHandoutViewHandler {
	private static final String TAG = "SlidesActivity";

	// current slide (0 is the first) of each media id viewed
	private static HashMap<String, Integer> curIndexMap = new HashMap<String, Integer>();

	private String url = "";
	private String uid = "";
	private DownloadLibraryXpub xpub = null;
	private Gallery gallery = null;
	private ImageView slideView = null;
	private boolean bSlidesShown = false;

	/**
	 * Returns 0 for a media id not viewed yet while this class is loaded.
	 */
	public static int GetCurIndex(String mediaId) {
		Integer index = curIndexMap.get(mediaId);
		return index != null ? index : 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			url = extras.getString("url", "");
			uid = extras.getString("uid", "");
		}
		// The views must exist before DownloadOpfAndParse, because ShowSlides may fill the gallery
		// straight away.
		setContentView(BuildView());
		DownloadOpfAndParse();
	}

	private View BuildView() {
		LinearLayout verLayout = new LinearLayout(this);
		verLayout.setOrientation(LinearLayout.VERTICAL);
		verLayout.setBackgroundColor(Color.BLACK);

		slideView = new ImageView(this);
		slideView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		slideView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		verLayout.addView(slideView);

		gallery = new Gallery(this);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ShowSlide(position);
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		verLayout.addView(gallery);

		DefinesHandoutView handoutView = new DefinesHandoutView(this);
		handoutView.AddNotes(true, 0);
		handoutView.AddShare(true, 0);
		verLayout.addView(handoutView.BuildView(this));
		return verLayout;
	}

	// Loads the xpub (its opf, then the slide images) into the download library
	@Override
	protected void DownloadOpfAndParse() {
		DownloadLibrary library = App.data().getDownloadLibraryManager().getDownloadLibrary();
		DownloadLibraryItem item = library.GetItem(url);
		// An existing item of another kind leaves xpub null, so nothing is shown and only an error
		// is logged.
		if (item instanceof DownloadLibraryXpub) {
			xpub = (DownloadLibraryXpub) item;
		} else if (item == null) {
			xpub = library.AddXpubLibrary(url);
		}
		if (xpub == null) {
			LogUtil.e(TAG, "No xpub library for " + url);
			return;
		}
		// Registering before ShowSlides means slides that are not ready yet still reach ShowSlides
		// through DownloadLibraryUpdate.
		xpub.Register(this);
		ShowSlides();
	}

	// once the opf is parsed: one gallery item per slide
	private void ShowSlides() {
		// bSlidesShown sets the adapter only once, so later library updates do not reset the strip
		// or its selection.
		if (bSlidesShown || xpub == null || xpub.GetNumSlides() == 0)
			return;
		bSlidesShown = true;

		ArrayList<String> items = new ArrayList<String>();
		for (int idx = 0; idx < xpub.GetNumSlides(); idx++)
			items.add(url);
		gallery.setAdapter(new ImageAdapter(this, items));
		// The saved index is capped at the last slide: saved 7 with 5 slides selects 4.
		gallery.setSelection(Math.min(GetCurIndex(uid), items.size() - 1));
	}

	private void ShowSlide(int position) {
		// The saved position is what the notes button and the next visit use as the current slide.
		curIndexMap.put(uid, position);
		// Clearing first keeps the previous slide from showing while the new image loads; position
		// 0 loads slide1.png under the xpub's OEBPS/images.
		slideView.setImageBitmap(null);
		new ImageReceiver(url + "/OEBPS/images/slide" + (position + 1) + ".png", this, slideView);
	}

	@Override
	public int onHandoutButtonClick(String handout_name, int button_index, int item_index) {
		if (handout_name.equals("notes")) {
			// The note is keyed by the media uid and the current slide index as a string.
			NorbeRaLaunchFactory.LaunchNotesActivity(this, "media", "note", uid, String.valueOf(GetCurIndex(uid)));
		} else if (handout_name.equals("share")) {
			NorbeRaLaunchFactory.LaunchShareActivity(this, EPUtility.CreateURN("share", "xpub", uid));
		}
		// The button index is returned unchanged.
		return button_index;
	}

	@Override
	public void DownloadLibraryUpdate(String sUrl) {
		// Runs ShowSlides on the UI thread, whatever thread the library calls from, because it
		// touches the gallery. sUrl is not checked; the guards in ShowSlides make repeated calls
		// return at once.
		runOnUiThread(new Runnable() {
			public void run() {
				ShowSlides();
			}
		});
	}

	@Override
	public void DownloadLibraryUpdateFailed(String sUrl, boolean bNoSpace) {
		// Failures are only logged; the screen stays as it is.
		LogUtil.w(TAG, "Download failed: " + sUrl);
	}

	@Override
	public void DownloadLibraryUpdatePercent(String sUrl, int percent) {
	}

	@Override
	public void DownloadLibraryAuthenticationError(String sUrl) {
		LogUtil.w(TAG, "Authentication error: " + sUrl);
	}

	@Override
	public void DownloadLibraryPermissionError(String sUrl) {
		LogUtil.w(TAG, "Permission error: " + sUrl);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (xpub != null)
			xpub.UnRegister(this);
	}
}
