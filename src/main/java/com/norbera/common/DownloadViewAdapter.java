/*
 * Provides helpers for building list row views: a 100x70 dp icon and small 18 dp indicator icons
 * whose visibility can be toggled. Each icon made by CreateIconImage is recorded in urlMap under
 * its image name, so other code can later find the view for that image. The ID constants give row
 * child views fixed IDs.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.View.EPImageView;

import java.util.HashMap;

public class DownloadViewAdapter extends ViewAdapter {

	// Constants
	private static final String TAG = "DownloadViewAdapter";

	// IDs
	protected static final int ICON_IMG_VIEW = 100;
	protected static final int TITLE_VIEW = 101;
	protected static final int SUB_VIEW = 102;
	protected static final int ACCESSORY_VIEW = 103;
	protected static final int MINI_LIKE_VIEW = 104;
	protected static final int MINI_NOTE_VIEW = 105;

	// Variables
	protected HashMap<String, ImageView> urlMap = new HashMap<String, ImageView>();
	protected DownloadLibrary imageLibrary;

	/**
	 * Scales the image with FILL_CENTER and gives it the ICON_IMG_VIEW ID so the row can look it
	 * up.
	 */
	protected EPImageView CreateIconImage(Context context, String img) {
		int w = EPUtility.DP(100);
		int h = EPUtility.DP(70);
		EPImageView iconIv = new EPImageView(context, "default_expo", null);
		iconIv.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		iconIv.setCustomScaleType(EPImageView.CustomScaleType.FILL_CENTER);
		iconIv.setBackgroundColor(Color.TRANSPARENT);
		iconIv.setId(ICON_IMG_VIEW);
		// put replaces an earlier entry, so only the last icon created for a given image name
		// stays in the map.
		urlMap.put(img, iconIv);
		return iconIv;
	}
	
	public ImageView AddMiniIcon(Context context, LinearLayout horLayout, String imageName, String name) {
		ImageView iv = new ImageView(context);
		iv.setTag(name);
		int p3 = EPUtility.DP(3);
		int p18 = EPUtility.DP(18);
		iv.setLayoutParams(new LinearLayout.LayoutParams(p18,p18));
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iv.setBackgroundColor(Color.TRANSPARENT);
		// The 3 dp right padding spaces neighbouring mini icons in the horizontal layout.
		iv.setPadding(0, 0, p3, 0);
		iv.setImageBitmap(FilesUtil.getBitmap(imageName));
		horLayout.addView(iv);
		return(iv);
	}
	
	/**
	 * INVISIBLE keeps the icon's space in the layout, so hiding one does not shift the icons
	 * beside it.
	 */
	public void SetMiniIcon(ImageView iv, boolean bVisible) {
		if(bVisible == true)
			iv.setVisibility(View.VISIBLE);
		else
			iv.setVisibility(View.INVISIBLE);
	}
}
