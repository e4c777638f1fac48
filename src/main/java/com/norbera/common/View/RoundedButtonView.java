/*
 * Draws a rounded button in two layers. The outer LinearLayout has a rounded drawable that uses
 * the border color for both gradient stops, and the inner Button has a top-to-bottom gradient from
 * colorStart to colorStop. Both constructors go through CreateButton, the short one with a dark
 * gray border and a 100 by 40 dip size, so downloadButton exists before setText, SetTextColor or
 * setTag run.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbera.common.Utils.EPUtility;

public class RoundedButtonView extends RelativeLayout {
	
	LinearLayout buttonBG = null;
	Button downloadButton = null;
	int textColor = Color.WHITE;

	public RoundedButtonView(Context context, View.OnClickListener listener, int colorStart, int colorStop) {
		super(context);
		
		CreateButton(context, listener, colorStart, colorStop, Color.rgb(34, 34, 34), 100, 40);
	}
	
	public RoundedButtonView(Context context, View.OnClickListener listener, 
			   int colorStart, int colorStop, int borderColor, int nWidthInDips, int nHeightInDips) {
		super(context);
		
		CreateButton(context, listener, colorStart, colorStop, borderColor, nWidthInDips, nHeightInDips);
		
	}
	
	private void CreateButton(Context context, View.OnClickListener listener, 
							  int colorStart, int colorStop, int borderColor, 
							  int nWidthInDips, int nHeightInDips) {
		
		// With the default 100 by 40 dips, the outer layer is at least 100 by 40 dp and the button
		// is 98 by 38 dp. A thin band of the border drawable therefore shows around the button,
		// with a 5 dp corner radius against the button's 4 dp.
		int nBorder = EPUtility.DP(1.0F);
		
		setMinimumWidth(EPUtility.DP(nWidthInDips));
		setMinimumHeight(EPUtility.DP(nHeightInDips));
			
		setGravity(Gravity.CENTER);
		
		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		int colors[] = new int[] {0, 0};
		colors[0] = borderColor;
		colors[1] = borderColor;
		
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		// An alpha of 204 out of 255 makes this layer partly transparent; gradient2 uses the same
		// value.
		gradient.setAlpha(204);
		gradient.setShape(GradientDrawable.RECTANGLE);
		gradient.setCornerRadius(EPUtility.DP(5.0F));
		
		buttonBG = new LinearLayout(context);
		buttonBG.setGravity(Gravity.CENTER);
		
		buttonBG.setMinimumWidth(EPUtility.DP(nWidthInDips));
		buttonBG.setMinimumHeight(EPUtility.DP(nHeightInDips));
		
		buttonBG.setPadding(nBorder, nBorder, 0, 0);
		buttonBG.setBackgroundColor(Color.BLACK);
		buttonBG.setBackgroundDrawable(gradient);
		
		int colors2[] = new int[] {0, 0};
		colors2[0] = colorStart;
		colors2[1] = colorStop;
		
		GradientDrawable gradient2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors2);
		gradient2.setAlpha(204);
		gradient2.setShape(GradientDrawable.RECTANGLE);
		gradient2.setCornerRadius(EPUtility.DP(4.0F));
		
		int width = EPUtility.DP(nWidthInDips - 2);
		int height = EPUtility.DP(nHeightInDips - 2);
		
		downloadButton = new Button(context);
		downloadButton.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		
		downloadButton.setMinimumWidth(width);
		downloadButton.setMinimumHeight(height);
		
		downloadButton.setTextColor(textColor);
		downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		downloadButton.setGravity(Gravity.CENTER);
		downloadButton.setOnClickListener(listener);
		downloadButton.setBackgroundDrawable(gradient2);
		
		buttonBG.addView(downloadButton);
		
		addView(buttonBG);
	}
	
	/**
	 * Reapplies the 13 sp text size each time the text is set.
	 */
	public void setText(String text) {
		
		downloadButton.setText(text);
		downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		
	}
	
	public void SetTextColor(int color) {
		if(downloadButton != null)
			downloadButton.setTextColor(color);
		
		textColor = color;
	}
	
	/**
	 * Overloads View.setTag(Object) instead of overriding it. Only calls whose argument is
	 * statically typed String tag the inner button; all other calls still tag this outer layout.
	 */
	public void setTag(String tag) {
		
		downloadButton.setTag(tag);

	}


}
