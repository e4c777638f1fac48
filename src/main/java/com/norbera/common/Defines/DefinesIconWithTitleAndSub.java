/*
 * Builds a list-style entry: a 1-pixel black divider line stacked above a row that holds a 65 by
 * 65 pixel icon and a column with a bold white title over a lighter subtitle. Icon lookup follows
 * the same rule as the single-title view: a string containing a slash is loaded from assets,
 * anything else is looked up as a drawable name, and a failure shows a Toast and leaves the image
 * empty. bgColor is applied to the row only, so the divider stays black.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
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

public class DefinesIconWithTitleAndSub extends DefinesView {

	String title = "";
	String subtitle = "";
	String icon = "";

	public void SetTitle(String title_in){title = title_in;}
	public void SetSubTitle(String sub_in){subtitle = sub_in;}
	public void SetIcon(String icon_in){icon = icon_in;}
	

	@Override
	public View BuildView(Context context) 
	{

		LinearLayout verLayout =  new LinearLayout(context);
		verLayout.setOrientation(LinearLayout.VERTICAL);
		// Full width so that the divider line below spans the whole entry.
		verLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		View lineImage = new View(context);
		lineImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1));
		lineImage.setBackgroundColor(Color.BLACK);
		verLayout.addView(lineImage);
		
		//Create the LinearLayout
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		
		// The image
		ImageView imageView = new ImageView(context);
		
		imageView.setPadding(10,10,10,10);
		// Fixed pixel size, not converted through DP, so the icon's size on screen varies with
		// screen density.
		imageView.setLayoutParams(new ViewGroup.LayoutParams(65,65));
		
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
		
		// A vertical column puts the subtitle directly under the title, with both to the right of
		// the icon.
		LinearLayout textLayout =  new LinearLayout(context);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		
		TextView listLabel = new TextView(layout.getContext());
		listLabel.setTextColor(Color.WHITE);
		listLabel.setPadding(5, 0, 0, 0);
		listLabel.setGravity(Gravity.CENTER_VERTICAL);
		listLabel.setText(title );
		listLabel.setLines(1);
		listLabel.setTypeface(Typeface.DEFAULT_BOLD);
		listLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		listLabel.setEllipsize(TextUtils.TruncateAt.END);
		textLayout.addView(listLabel);
		
		TextView subLabel = new TextView(layout.getContext());
		// Like the title, the subtitle is forced to one line and cut with an ellipsis at the end
		// when it is too long.
		subLabel.setTextColor(Color.parseColor("#EEEEEE"));
		subLabel.setPadding(5, 0, 0, 0);
		subLabel.setGravity(Gravity.CENTER_VERTICAL);
		subLabel.setText(subtitle );
		subLabel.setLines(1);
		subLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		subLabel.setEllipsize(TextUtils.TruncateAt.END);
		textLayout.addView(subLabel);
		
		layout.addView(textLayout);
		layout.setBackgroundColor(bgColor);
		verLayout.addView(layout);
		
		return verLayout;
	}

}
