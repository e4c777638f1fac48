/*
 * Builds a fixed 80dp list row showing an icon image, a one-line title and a two-line message,
 * both parsed as HTML and ellipsized at the end. Subclasses change the row through
 * GetCellBackground, which names the icon bitmap, and DetailButton, whose view is pinned to the
 * right edge. Title and message are read only inside BuildView, so SetTitle and SetMessage must be
 * called first.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

public class DefinesMessageCellView extends DefinesView {

	String title = "";
	String msgStr = "";
	ImageView iv = null;
	TextView titleTv = null;
	TextView tv = null;
	LinearLayout detailLayout = null;
	ImageView detailIv = null;
	
	/**
	 * Trims surrounding whitespace before storing; a null title throws at trim.
	 */
	public void SetTitle(String newTitle)
	{
		title = newTitle.trim();
	}
	
	
	/**
	 * Name of the bitmap FilesUtil loads for the row's icon; override to change it.
	 */
	protected String GetCellBackground()
	{
		return "bg_cell_info";
	}
	
	
	public void SetMessage(String message)
	{
		msgStr = message.trim();
	}
	
	/**
	 * Hook for a view shown at the right of the row; null here means no detail view is added.
	 */
	public ImageView DetailButton(Context context)
	{
		return null;
	}
	
	/**
	 * Width paired with DetailButton; zero matches the absent detail view.
	 */
	public int DetailButtonWidth()
	{
		return 0;
	}
	
	public View BuildView(Context context)
	{
		int textColor = Color.parseColor(App.data().defines().EP_FOREGROUND_COLOR);
		Color.parseColor(App.data().defines().EP_BACKGROUND_COLOR);

		RelativeLayout relLayout = new RelativeLayout(context);
		// AbsListView parameters because the row is returned as a list item.
		relLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, EPUtility.DP(80.0f)));
		
		LinearLayout wrapper = new LinearLayout(context);
		wrapper.setBackgroundColor(Color.TRANSPARENT);
		wrapper.setGravity(Gravity.LEFT);
		relLayout.addView(wrapper);
		
		LinearLayout horWrapper = new LinearLayout(context);
		horWrapper.setOrientation(LinearLayout.HORIZONTAL);
		horWrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		wrapper.addView(horWrapper);
		
		
		iv = new ImageView(context);
		iv.setPadding(EPUtility.DP(10.0f), EPUtility.DP(10.0f), EPUtility.DP(10.0f), EPUtility.DP(10.0f)); 
		Bitmap bmp = FilesUtil.getBitmap(GetCellBackground());
		iv.setImageBitmap(bmp);
		horWrapper.addView(iv);
		

				
		LinearLayout verText = new LinearLayout(context);
		verText.setOrientation(LinearLayout.VERTICAL);
		horWrapper.addView(verText);

		
		titleTv = new TextView(context);
		titleTv.setGravity(Gravity.CENTER_VERTICAL);
		titleTv.setLines(1);
		titleTv.setBackgroundColor(Color.TRANSPARENT);
		titleTv.setTextColor(textColor);
		titleTv.setTextSize(16);
		titleTv.setPadding(EPUtility.DP(2.0f), EPUtility.DP(10.0f), EPUtility.DP(10.0f), 0);
		titleTv.setEllipsize(TextUtils.TruncateAt.END);
		titleTv.setText(Html.fromHtml(title));

		verText.addView(titleTv);
		
		tv = new TextView(context);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setBackgroundColor(Color.TRANSPARENT);
		tv.setLines(2);
		tv.setPadding(0, EPUtility.DP(5.0f), EPUtility.DP(10.0f), EPUtility.DP(5.0f));
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setText(Html.fromHtml(msgStr));

		verText.addView(tv);

		// detailLayout fills the RelativeLayout on top of the content, and its right gravity pins
		// any detail view to the right edge, vertically centred.
		detailLayout = new LinearLayout(context);
		detailLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		detailLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		relLayout.addView(detailLayout);
		
		detailIv = DetailButton(context);
		if (detailIv != null) {
			detailLayout.addView(detailIv);
			// The content gets 10dp of right padding only when a detail view exists, leaving space
			// beside it.
			horWrapper.setPadding(0, 0, EPUtility.DP(10.0f), 0);
		}
		
		return relLayout;
	}
	
	
	
}
