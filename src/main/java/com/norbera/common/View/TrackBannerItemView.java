/*
 * Makes a one-line, end-ellipsized text banner whose background and text colours are parsed from
 * strings, with white as the fallback for either one, and an optional top-to-bottom gradient
 * background.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

public class TrackBannerItemView extends TextView {
	private final String TAG = "TrackBannerItemView";
	
	public TrackBannerItemView(Context context, String text, String bgColorStr, String textColorStr,
			boolean bGradient) {
		super(context);
		
		int nBgColor = parseColor(bgColorStr, Color.WHITE);
		this.setBackgroundColor(nBgColor);
		
		int nTextColor = parseColor(textColorStr, Color.WHITE);
		this.setTextColor(nTextColor);
		
		// Padding
		int hPad = EPUtility.DP(5);
		int vPad = EPUtility.DP(4);
		// Left and bottom get the 5 dp value, top gets the 4 dp value, and the right side gets
		// none.
		this.setPadding(hPad, vPad, 0, hPad);
		
		this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		this.setSingleLine();
		this.setEllipsize(TextUtils.TruncateAt.END);
		this.setText(text);
		this.setGravity(Gravity.LEFT);

		if (bGradient) {
			// Slightly transparent background colour fading into the opaque one
			int colors[] = {0xdfffffff & nBgColor, nBgColor}; // colour values for the gradient
			GradientDrawable grd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
			grd.setAlpha(204); // Set to 80%
			grd.setShape(GradientDrawable.RECTANGLE);
			this.setBackground(grd);		
		}
	}
	
	/**
	 * Never throws: a parse failure is logged and the given default is returned.
	 */
	private int parseColor(String colorStr, int defaultColor) {
		int color = defaultColor;
		
		try {
			color = Color.parseColor(colorStr);
		} catch (IllegalArgumentException iex) {
			LogUtil.e(TAG, "IllegalArgumentException: " + iex.getLocalizedMessage());
		} catch (Exception ex) {
			LogUtil.e(TAG, "Exception: " + ex.getLocalizedMessage());
		}
		
		return color;
	}
}
