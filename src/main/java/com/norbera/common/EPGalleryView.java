package com.norbera.common;

import android.content.Context;
import android.widget.Gallery;

// The horizontal image strip of DefinesGalleryView
public class EPGalleryView extends Gallery {

	/**
	 * Only a code constructor; inflating from layout XML needs a (Context, AttributeSet) one.
	 */
	public EPGalleryView(Context context) {
		super(context);
	}
}
