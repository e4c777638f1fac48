/*
 * Builds one horizontal row with an icon on the left and a single-line title beside it, cut with
 * an ellipsis at the end and coloured by the inherited fgColor and bgColor. The icon string is
 * treated as an asset path when it contains a slash and as a drawable resource name otherwise. A
 * missing image only shows a Toast, and the row is still built without a picture.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

public class DefinesIconWithTitle extends DefinesView {

	String title = "";
	String icon = "";
	/**
	 * -1 means the image opacity is left unchanged; only values from 0 to 255 are applied.
	 */
	int alpha = -1;
	/**
	 * Used as raw pixels for both sides of the square image and for its minimum width.
	 */
	int width = 30;

	public void SetTitle(String title_in){title = title_in;}
	public void SetIcon(String icon_in){icon = icon_in;}
	public void SetAlpha(int alpha_in){alpha = alpha_in;}
	public void SetWidth(int nWidth){width = nWidth;}

	@Override
	public View BuildView(Context context) 
	{

		//Create the LinearLayout
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		
		// The image
		ImageView imageView = new ImageView(context);
	
		imageView.setMinimumWidth(width);
		imageView.setPadding(10, 5, 10, 5);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(width,width));
		if(alpha>=0 && alpha<=255)
		{
			imageView.setAlpha(alpha);
		}
		// For example, "icons/star.png" is loaded from assets, while "star" is looked up among
		// drawable resources.
		if(icon.contains("/"))
		{						
			Bitmap bmp = EPUtility.CreateBitampFromAssets(icon);
			if(bmp!=null)
			{
				imageView.setImageBitmap(bmp);
			}
			else
			{
				Toast.makeText(context ,"Asset Error, unable to find asset: " + icon,Toast.LENGTH_SHORT).show();					
			}	
		}
		else
		{
			int resID = FilesUtil.getResourceByName(icon,"drawable",context);
			if(resID!=0)
			{						
				imageView.setImageResource(resID);
			}
			else
			{
				Toast.makeText(context ,"Resource Error, unable to find resource: " + icon,Toast.LENGTH_SHORT).show();					
			}	
		}

		layout.addView(imageView);
		
		TextView listLabel = new TextView(layout.getContext());
		// A right padding of 50dp is kept after the title text, on top of the ellipsis cut.
		listLabel.setPadding(5, 0, (EPUtility.DP(50)), 0);
		listLabel.setTextColor(fgColor);
		listLabel.setGravity(Gravity.CENTER_VERTICAL);
		listLabel.setText(title );
		listLabel.setLines(1);
		listLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		listLabel.setEllipsize(TextUtils.TruncateAt.END);
		
		
		layout.addView(listLabel);
		layout.setBackgroundColor(bgColor);
		
		return layout;
	}

}
