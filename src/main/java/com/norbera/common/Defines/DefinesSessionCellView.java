/*
 * Builds and updates one session list cell. The root is a RelativeLayout tagged "cellbg" that
 * holds an accessory carrot and a row. The row holds a sub-banner image, a category image and a
 * text block: title with mini icons, then a time range with date, then location. SetParameters,
 * SetImgPath and SetImgPathSub only fill fields that BuildView reads once, so they must run before
 * it. The static setters find children by the string tags BuildView assigns and change them in
 * place, so a built cell can be refreshed without being rebuilt.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.Utils.EPUtility;

public class DefinesSessionCellView extends DefinesView implements View.OnClickListener {

	/**
	 * Plain values copied in by SetParameters; only BuildView reads them, so changing them after
	 * the view is built does not alter that view.
	 */
	private String title = null;
	private String date = null;
	private String timeStart = null;
	private String timeEnd = null;
	private String img = null;
	/**
	 * When non-empty, imgPath and imgPathSub are file paths loaded instead of the asset names held
	 * in img and imgSub.
	 */
	private String imgPath = null;
	private String imgSub= null;
	private String imgPathSub = null;
	private String location = null;
	/**
	 * Only emptiness matters here: a null or empty subBanner hides the sub-banner image in
	 * BuildView.
	 */
	private String subBanner = null;
	
	/**
	 * Initial visibility of the four mini icons (credit, schedule, like, note) handed to
	 * AddMiniIcon.
	 */
	private boolean credit = false;
	private boolean schedule = false;
	private boolean note = false;
	private boolean like = false;
	
	/**
	 * The clickable row; each BuildView call replaces it, so it refers to the most recently built
	 * cell.
	 */
	LinearLayout linLayout = null;

	/**
	 * True picks an opaque light grey (248,248,248) background; false picks white.
	 */
	private boolean bDarkBg = false;

	/**
	 * Stays null with the no-argument constructor; then the row gets no click listener and onClick
	 * does nothing.
	 */
	private DefinesCellViewHandler	handler = null;
	
	public DefinesSessionCellView(DefinesCellViewHandler in_handler) {
		
		super();
		
		handler = in_handler;	
	}
	
	public DefinesSessionCellView() {
		super();
	}

	/**
	 * Stores every argument as given, nulls included; title must be non-null before BuildView,
	 * which trims it.
	 */
	public void SetParameters(	String in_title,
									String in_date,
									String in_location,
									String in_timeStart,
									String in_timeEnd,
									String in_img,
									String in_imgSub,
									String in_subBanner,
									boolean in_credit,
									boolean in_schedule,
									boolean in_note,
									boolean in_like,
									boolean in_bDarkBg) {
		
		title = in_title;
		date = in_date;
		location = in_location;
		timeStart = in_timeStart;
		timeEnd = in_timeEnd;
		img = in_img;
		imgSub = in_imgSub;
		subBanner = in_subBanner;
		credit = in_credit;
		schedule = in_schedule;
		note = in_note;
		like = in_like;
		bDarkBg = in_bDarkBg;
	}

	
	public void SetImgPath(String in_imgPath) {
		imgPath = in_imgPath;
	}

	public void SetImgPathSub(String in_imgPath) {
		imgPathSub = in_imgPath;
	}

	/**
	 * findViewWithTag also matches the view it is called on, so both a cell root and its parent
	 * work; with no "cellbg" match nothing changes.
	 */
	public static void SetDarkBg(View v,boolean bDarkBg) {
		RelativeLayout rel = (RelativeLayout)v.findViewWithTag("cellbg"); 
		if(rel != null)
		{
			if(bDarkBg)
				rel.setBackgroundColor(Color.argb(255, 248, 248, 248));
			else
				rel.setBackgroundColor(Color.WHITE);
		}		
	}

	/**
	 * INVISIBLE keeps the icon's space, so hiding one mini icon does not shift the others.
	 */
	public static void SetMiniIcon(View v,boolean val,String tag) {
		ImageView iv = (ImageView)v.findViewWithTag(tag); 
		if(iv != null)
		{
			if(val)
				iv.setVisibility(View.VISIBLE);
			else
				iv.setVisibility(View.INVISIBLE);
		}	
	}

	public static void SetTitle(View v,String titleIn) {
		TextView title = (TextView)v.findViewWithTag("title"); 
		if(title != null)
			title.setText(titleIn);
	}

	public static void SetLocation(View v,String locationIn) {
		TextView loc = (TextView)v.findViewWithTag("location"); 
		if(loc != null)
			loc.setText(locationIn);
	}
	
	/**
	 * Same format as BuildView, for example start "9:00", end "10:00", date "Mon" gives
	 * "9:00-10:00  Mon"; nulls show as the text "null".
	 */
	public static void SetDate(View v,String date,String time_start,String time_end) {
		TextView tv = (TextView)v.findViewWithTag("date"); 
		if(tv != null)
		{
			tv.setText(time_start +"-"+time_end+"  "+date);
		}		
	}

	/**
	 * GONE removes the image's width from the row, so the category image moves left; this differs
	 * from the mini icons, which keep their space.
	 */
	public static void SetSubsessionShow(View v,boolean value) {
		ImageView ivSub = (ImageView) v.findViewWithTag("subsession");
			
		if(ivSub != null)
			if(value)
				ivSub.setVisibility(View.VISIBLE);
			else
				ivSub.setVisibility(View.GONE);
	}

	/**
	 * A non-empty imgPath is loaded as a file; otherwise the asset named img is decoded, and only
	 * that branch caps the size. Both branches set a minimum of 23 by 70 dp. When no "category"
	 * view is found, the method only logs, and only with EP_DEBUG on.
	 */
	public static void SetImagePath(View v,String imgPath,String img) {

		ImageView iv = (ImageView)v.findViewWithTag("category");
		
		int h = EPUtility.DP(70);
		int w = EPUtility.DP(23);
		
		if(iv != null)
		{
			BitmapDrawable drawable = null;
			
			if(imgPath != null && !imgPath.equals(""))
			{
				 drawable = new BitmapDrawable(imgPath);
			}
			else
			{
				Resources res = App.getAppContext().getResources();
				
				Bitmap iconImg = EPUtility.CreateBitampFromAssets(img);
				
				iv.setMaxHeight(h);
				iv.setMaxWidth(w);
				
				drawable = new BitmapDrawable(res,iconImg);				
			}
			
			iv.setMinimumHeight(h);
			iv.setMinimumWidth(w);
			
			iv.setImageDrawable(drawable);
			
			
		}
		else if (App.data().defines().EP_DEBUG)
		{
			Log.e("DefineSessionCellView", "Unable to retrieve category image view");
		}
			
	}		
	
	/**
	 * Mirrors SetImagePath for the view tagged "subsession", taking the file path from imgPathSub
	 * and the asset name from img.
	 */
	public static void SetImagePathSub(View v,String imgPathSub,String img) {

		ImageView iv = (ImageView)v.findViewWithTag("subsession");
		
		int h = EPUtility.DP(70);
		int w = EPUtility.DP(23);
		
		if(iv != null)
		{
			BitmapDrawable drawable = null;
			
			if(imgPathSub != null && !imgPathSub.equals(""))
			{
				 drawable = new BitmapDrawable(imgPathSub);
			}
			else
			{
				Resources res = App.getAppContext().getResources();
				
				Bitmap iconImg = EPUtility.CreateBitampFromAssets(img);
								
				iv.setMaxHeight(h);
				iv.setMaxWidth(w);
				
				drawable = new BitmapDrawable(res,iconImg);
				
			}
			
			iv.setMinimumHeight(h);
			iv.setMinimumWidth(w);
			
			iv.setImageDrawable(drawable);
		}
		else if (App.data().defines().EP_DEBUG)
		{
			Log.e("DefineSessionCellView", "Unable to retrieve subsession image view");
		}
			
	}	
	
	@Override
	public View BuildView(Context context) {

		// Density-independent spacing converted to pixels once and reused for padding below.
		int p5 = EPUtility.DP(5);
		int p10 = EPUtility.DP(10);
		
		RelativeLayout relLayout = new RelativeLayout(context);
		relLayout.setTag("cellbg");
		
		// Works directly on relLayout because its own tag was set on the line above and
		// findViewWithTag matches the view itself.
		SetDarkBg(relLayout,bDarkBg);
		
		linLayout = new LinearLayout(context);

		linLayout.setTag("session");

		linLayout.setGravity(Gravity.LEFT);
		
		// check to see if event listener has been attached:
		if(handler != null)
			linLayout.setOnClickListener(this);

		// set layout parameters
		android.view.ViewGroup.LayoutParams params = linLayout.getLayoutParams();
		
		// A freshly created LinearLayout has no layout params yet, so normally the else branch
		// runs: width fills the parent, height wraps content.
		if (params != null) {
			params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			params.width  = LinearLayout.LayoutParams.FILL_PARENT;
			linLayout.setLayoutParams(params);
		}
		else
			linLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
			

		// AddCarrotIv takes relLayout as the parent and returns the accessory image, which here is
		// always visible.
		ImageView iv_access = NorbeRaViewFactory.AddCarrotIv(context,relLayout);
		
		iv_access.setTag("access");

		iv_access.setVisibility(View.VISIBLE);

		// Weight 1 lets the title take the width left over in horLayout1, which keeps the
		// wrap-content iconLayout at the right edge.
		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setGravity(Gravity.TOP | Gravity.LEFT);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
														LinearLayout.LayoutParams.WRAP_CONTENT,1f));		
		
		LinearLayout iconLayout = new LinearLayout(context);
		iconLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
		iconLayout.setOrientation(LinearLayout.HORIZONTAL);
		iconLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
														LinearLayout.LayoutParams.WRAP_CONTENT));
		
		LinearLayout subLayout = new LinearLayout(context);
		subLayout.setGravity(Gravity.TOP | Gravity.LEFT);
		subLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout locLayout = new LinearLayout(context);
		locLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
		locLayout.setPadding(0, 0, 0, 0);
		locLayout.setOrientation(LinearLayout.HORIZONTAL);
		locLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		
		LinearLayout horLayout1 = new LinearLayout(context);
		// Top padding on the first text row and bottom padding on the second together frame the
		// text block by 5 dp.
		horLayout1.setPadding(0, p5, 0, 0);
		horLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT,1f));
		horLayout1.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout horLayout2 = new LinearLayout(context);
		horLayout2.setPadding(0, 0, 0, p5);
		horLayout2.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		horLayout2.setOrientation(LinearLayout.HORIZONTAL);
		horLayout2.setWeightSum(1);

		ImageView ivSub = new ImageView(context);
		
		int h = EPUtility.DP(70);
		int w = EPUtility.DP(14);
		int tempW = EPUtility.DP(23);
		
		// The sub-banner box is 14 dp wide and 70 dp tall, and MATRIX scale type draws the image
		// only through its image matrix.
		ivSub.setLayoutParams(new ViewGroup.LayoutParams(w, h));
		
		ivSub.setTag("subsession");
		
		ivSub.setScaleType(ImageView.ScaleType.MATRIX);

		Resources res = context.getResources();
		{
		
			if(imgPathSub != null && !imgPathSub.equals(""))
			{
				// The file branch sets no matrix, so the image is drawn unscaled from the top-left
				// of its box.
				BitmapDrawable drawable = new BitmapDrawable(imgPathSub);
				
				ivSub.setMinimumHeight(h);
				ivSub.setMinimumWidth(w);
				
				ivSub.setImageDrawable(drawable);
				
			}
			else
			{
				BitmapDrawable drawable = null;
				
				Bitmap iconImg = EPUtility.CreateBitampFromAssets(imgSub);
				
				drawable = new BitmapDrawable(res,iconImg);
				
				ivSub.setMinimumHeight(h);
				ivSub.setMaxHeight(h);
				ivSub.setMinimumWidth(w);
				ivSub.setMaxWidth(w);
				
				ivSub.setImageDrawable(drawable);
				
				// scale the asset image to the fixed banner size through the image matrix
				Matrix mat = new Matrix();
				// The x scale is tempW over the asset width and the y scale is h over its height.
				// For example, tempW 46 px, h 140 px and a 23 by 70 px asset give 2.0 by 2.0. The
				// width uses tempW (23 dp), not the 14 dp box width w.
				mat.setScale((float) tempW / (float)drawable.getIntrinsicWidth(), (float) h / (float)drawable.getIntrinsicHeight());
				ivSub.setImageMatrix(mat);	
			}
		}
		
		// The image is still built and added while hidden, so SetSubsessionShow can reveal it
		// later.
		if(subBanner == null || subBanner.length() == 0)
			ivSub.setVisibility(View.GONE);
						
		linLayout.addView(ivSub);
		
		ImageView iv = new ImageView(context);
		
		h = EPUtility.DP(70);
		// h keeps its 70 dp value and w widens from 14 to 23 dp for the category image;
		// CENTER_CROP fills that box and crops the overflow.
		w = EPUtility.DP(23);
		
		iv.setLayoutParams(new ViewGroup.LayoutParams(w, h));

		iv.setTag("category");

		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		Resources res2 = context.getResources();
		{
						
			if(imgPath != null && !imgPath.equals(""))
			{
				BitmapDrawable drawable = new BitmapDrawable(imgPath);

				iv.setMinimumHeight(h);
				iv.setMinimumWidth(w);
				
				iv.setImageDrawable(drawable);
			}
			else
			{
				BitmapDrawable drawable = null;
				
				Bitmap iconImg = EPUtility.CreateBitampFromAssets(img);
								
				drawable = new BitmapDrawable(res2,iconImg);

				iv.setMinimumHeight(h);
				iv.setMaxHeight(h);
				iv.setMinimumWidth(w);
				iv.setMaxWidth(w);
				
				iv.setImageDrawable(drawable);
			}
		}
		
		
		linLayout.addView(iv);				

		TextView titleText = new TextView(context);
		
		titleText.setTag("title");
		
		titleText.setBackgroundColor(Color.TRANSPARENT);
		
		titleText.setText(title.trim());
		
		titleText.setTypeface(Typeface.DEFAULT_BOLD);
		
		// EP_FOREGROUND_COLOR must be a string Color.parseColor accepts, such as "#RRGGBB";
		// otherwise parseColor throws.
		titleText.setTextColor(Color.parseColor(App.data().defines().EP_FOREGROUND_COLOR));
		
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		
		// Long titles wrap to at most two lines and end with an ellipsis.
		titleText.setMaxLines(2);
		
		titleText.setTextSize(TypedValue. COMPLEX_UNIT_DIP,14);
		
		titleText.setPadding(3, 0, p10, 0);
		
		TextView dateText = new TextView(context);
		
		dateText.setTag("date");
		
		// Built with the same format as SetDate, so a later SetDate call replaces the text without
		// a visible change in layout.
		dateText.setText(timeStart +"-"+timeEnd+"  "+date);
		
		dateText.setTextColor(Color.GRAY);
		
		dateText.setGravity(Gravity.LEFT);
		
		dateText.setPadding(3, 0, p10, 0);
		
		dateText.setSingleLine();
		
		dateText.setTextSize(TypedValue. COMPLEX_UNIT_DIP,12);
		
		TextView locationText = new TextView(context);
		
		locationText.setTag("location");
		
		locationText.setText(location);
		
		locationText.setTextColor(Color.GRAY);
		
		locationText.setGravity(Gravity.RIGHT);
		
		locationText.setPadding(p5,0, p5, 0);
		
		locationText.setSingleLine();
		
		locationText.setEllipsize(TextUtils.TruncateAt.END);
		
		locationText.setTextSize(TypedValue. COMPLEX_UNIT_DIP,12);
		
		locationText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		
		LinearLayout verLayout = new LinearLayout(context);
		verLayout.setOrientation(LinearLayout.VERTICAL);
		verLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		
		// session title
		titleLayout.addView(titleText);
		

		// Icons are added in the order credit, schedule, like, note, each with its flag from
		// SetParameters.
		NorbeRaViewFactory.AddMiniIcon(context,iconLayout, "mini_credit@2x", "credit", credit );
		NorbeRaViewFactory.AddMiniIcon(context,iconLayout, "mini_schedule@2x", "schedule", schedule );
		NorbeRaViewFactory.AddMiniIcon(context,iconLayout, "mini_star@2x", "like", like );
		NorbeRaViewFactory.AddMiniIcon(context,iconLayout, "mini_note@2x", "note", note );

		subLayout.addView(dateText);
		locLayout.addView(locationText);
		
		// horLayout1 holds the title row and the mini icons; horLayout2 holds the date on the left
		// and the location on the right.
		horLayout1.addView(titleLayout);
		horLayout1.addView(iconLayout);
		
		horLayout2.addView(subLayout);
		horLayout2.addView(locLayout);
		
		verLayout.addView(horLayout1);
		verLayout.addView(horLayout2);

		// The text block goes after both images, so it sits to their right in the horizontal row.
		linLayout.addView(verLayout);
		
		relLayout.addView(linLayout);
		
		return relLayout;
	}

	@Override
	public void onClick(View v) {
		
		// The clicked view is not passed on, so the handler cannot tell which cell fired; one
		// handler per cell instance is what links them.
		if(handler != null)
			handler.OnCellViewClick();
	}

}
