/*
 * Builds a header bar with a coloured background, a centred bold title, an optional title image,
 * up to one left and two right buttons, and a thin grey progress strip. The Set* methods store
 * each button's image name, caption and tag in fields. BuildView reads those fields to decide
 * which button views to create, so buttons must be configured before BuildView to appear. After
 * BuildView the same setters update only the views that were actually created. Every button sends
 * clicks to the one handler given to the constructor, and the view tag tells them apart.
 * updateHeaderBar turns a percentage into a pixel width and posts mRunInUI to the UI thread to
 * resize the strip.
 */
package com.norbera.common.Defines;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.Manifest.Defines;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

public class DefinesTitleButtonHeaderView extends DefinesView
{
	/**
	 * Log tag used when SetImgEnabled finds no view to change.
	 */
	private static final String TAG = "DefinesTitleButtonHeaderView";
	
	/**
	 * Button identifiers accepted by the Set* methods; any other value matches no branch and
	 * changes nothing.
	 */
	public static int BUTTON_RIGHT_1 = 1;
	public static int BUTTON_RIGHT_2 = 2;
	public static int BUTTON_LEFT_1 = 11;
	/**
	 * Text size in dp for the captions made by CreateTextButton.
	 */
	private static int TEXT_SIZE = 18;
	
	/**
	 * Chooses highlight or banner colour for the right captions; stored so BuildView can pass it
	 * to CreateTextButton.
	 */
	private boolean buttonActiveR1 = false;
	private boolean buttonActiveR2 = false;
	private String title = "";
	
	/**
	 * A non-empty tag is required before BuildView creates a button, and SetTitleWidth counts
	 * non-empty tags as buttons.
	 */
	private String tagNameL1 = "";
	private String tagNameR1 = "";
	private String tagNameR2 = "";
	/**
	 * BuildView creates an image view when the name is non-empty and a text view when the caption
	 * is non-empty, so one button can get both.
	 */
	private String buttonImgL1 = "";
	private String buttonTxtL1 = "";
	private String buttonImgR1 = "";
	private String buttonTxtR1 = "";
	private String buttonImgR2 = "";
	private String buttonTxtR2 = "";
	
	/**
	 * Stay null until BuildView runs, and stay null for any button not configured by then, which
	 * is why the setters check for null.
	 */
	private ImageView imgButtonL1 = null;
	private TextView txtButtonL1 = null;
	private ImageView imgButtonR1 = null;
	private TextView txtButtonR1 = null;
    private ImageView imgButtonR2 = null;
    private TextView txtButtonR2 = null;
    /**
     * Root returned by BuildView; GetView returns the inner relLayout instead.
     */
    private LinearLayout overallLayout = null;
    private RelativeLayout relLayout = null;
    /**
     * Strip whose pixel width shows progress; it is 2 px high and starts at zero width.
     */
    private View progressView = null;
    
	private String titleImgName = "";
	private ImageView titleImg = null;
	private View.OnClickListener handler = null;
	/**
	 * When false, BuildView replaces any left button with the home button.
	 */
	private boolean bHideHome = false;
	private LinearLayout verLayout = null;
	/**
	 * Title view; null until BuildView, so SetTitle and SetTitleWidth only store values or do
	 * nothing before then.
	 */
	private TextView tv = null;
	
	/**
	 * Only stores the handler and the home flag; no views exist until BuildView.
	 */
	public DefinesTitleButtonHeaderView(View.OnClickListener clickHandler, boolean bHideHome)
	{
		this.bHideHome = bHideHome;
		handler = clickHandler;
	}
	
	/**
	 * Records the image for the chosen button and, if its views exist, shows the image and hides
	 * the caption, so image and text replace each other on screen.
	 */
	public void SetImg(String img, int buttonID)
	{
		if(buttonID == BUTTON_LEFT_1){
			buttonImgL1 = img;
			if(imgButtonL1 != null){
			    int resID = FilesUtil.getDrawableResource(buttonImgL1);
				imgButtonL1.setVisibility(View.VISIBLE);
	            imgButtonL1.setImageResource(resID);
			}
			if(txtButtonL1 != null){
				txtButtonL1.setVisibility(View.GONE);
            }
        } else if(buttonID == BUTTON_RIGHT_1){
            buttonImgR1 = img;
			if(imgButtonR1 != null){
                int resID = FilesUtil.getDrawableResource(buttonImgR1);
                imgButtonR1.setVisibility(View.VISIBLE);
                imgButtonR1.setImageResource(resID);
            }
			if(txtButtonR1 != null){
				txtButtonR1.setVisibility(View.GONE);
            }
		} else if(buttonID == BUTTON_RIGHT_2){
			buttonImgR2 = img;
            if(imgButtonR2 != null){
                int resID = FilesUtil.getDrawableResource(buttonImgR2);
                imgButtonR2.setVisibility(View.VISIBLE);
                imgButtonR2.setImageResource(resID);
            }
			if(txtButtonR2 != null){
				txtButtonR2.setVisibility(View.GONE);
            }
		}
	}
	
	/**
	 * Expects the right image view to exist already; the left button is not handled here.
	 */
	public void SetImgSelected(int buttonID, boolean bSel) {
		if (buttonID == BUTTON_RIGHT_1) {
			imgButtonR1.setSelected(bSel);
		} else if (buttonID == BUTTON_RIGHT_2) {
			imgButtonR2.setSelected(bSel);
		}
	}

	/**
	 * Logs instead of failing when the image view was never built.
	 */
	public void SetImgEnabled(int buttonID, boolean bEnabled){
		if(buttonID == BUTTON_RIGHT_1){
			if(imgButtonR1 != null) {
				imgButtonR1.setEnabled(bEnabled);
			} else {
				LogUtil.e(TAG, "imgButtonR1 is null, cannot be enabled");
			}
		} else if(buttonID == BUTTON_RIGHT_2){
			if(imgButtonR2 != null) {
				imgButtonR2.setEnabled(bEnabled);
			} else {
				LogUtil.e(TAG, "imgButtonR2 is null, cannot be enabled");
			}
		}
	}

    /**
     * Shows the caption and hides the image for the chosen button. For right buttons it also
     * recolours the caption (SetTextColor ignores null) and stores the active flag for BuildView;
     * the left caption is always built with the inactive colour.
     */
    public void SetText(String text, int buttonID, boolean active)
    {
        if(buttonID == BUTTON_LEFT_1){
        	if(imgButtonL1 != null){
	            imgButtonL1.setVisibility(View.GONE);
	        }
        	if(txtButtonL1 != null){
        		txtButtonL1.setVisibility(View.VISIBLE);
        		txtButtonL1.setText(text);
            }
        	buttonTxtL1 = text;
        } else if(buttonID == BUTTON_RIGHT_1){
            if(imgButtonR1 != null){
                imgButtonR1.setVisibility(View.GONE);
            }
            if(txtButtonR1 != null){
            	txtButtonR1.setVisibility(View.VISIBLE);
            	txtButtonR1.setText(text);
            	txtButtonR1.setText(text);
            }
            SetTextColor(txtButtonR1, active);
            buttonActiveR1 = active;
            buttonTxtR1 = text;
        } else if(buttonID == BUTTON_RIGHT_2){
            if(imgButtonR2 != null){
                imgButtonR2.setVisibility(View.GONE);
            }
            if(txtButtonR2 != null){
            	txtButtonR2.setVisibility(View.VISIBLE);
            	txtButtonR2.setText(text);
            }
            SetTextColor(txtButtonR2, active);
            buttonActiveR2 = active;
            buttonTxtR2 = text;
        }
	}
	
	/**
	 * Stores the tag and updates only the image view's tag, then recomputes the title width
	 * because the number of tagged buttons may have changed.
	 */
	public void SetTag(String tagName, int buttonID)
	{
		if(buttonID == BUTTON_LEFT_1){
			tagNameL1 = tagName;
			if(imgButtonL1 != null)
				imgButtonL1.setTag(tagNameL1);
		} else if(buttonID == BUTTON_RIGHT_1){
			tagNameR1 = tagName;
			if(imgButtonR1 != null)
				imgButtonR1.setTag(tagNameR1);
		} else if(buttonID == BUTTON_RIGHT_2){
			tagNameR2 = tagName;
			if(imgButtonR2 != null)
				imgButtonR2.setTag(tagNameR2);
		}
		SetTitleWidth();
	}
	
	/**
	 * An empty name keeps whatever image is already shown.
	 */
	public void SetTitleImage(String titleImgName1)
	{
		titleImgName = titleImgName1;
		if(titleImg != null && !titleImgName.equals(""))
            titleImg.setImageBitmap(FilesUtil.getBitmap(titleImgName));
	}
	
	/**
	 * Always returns an ImageView, left empty when no name is set, so BuildView can add it without
	 * a check.
	 */
	public ImageView CreateTitleImage(Context context)
	{
		ImageView image = new ImageView(context); 
		if(!titleImgName.equals(""))
		{
			image.setImageBitmap(FilesUtil.getBitmap(titleImgName));
			image.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		    image.setPadding(EPUtility.DP(10), 0, 0, 0);
		}
		return image;
	}
	
	/**
	 * Content is set before the tag, so the SetTitleWidth call inside SetTag sees the final state.
	 */
	public void SetButtonImg(String tagName, String img, int buttonID)
	{
		SetImg(img, buttonID);
		SetTag(tagName, buttonID);
	}
	
	public void SetButtonTxt(String tagName, String text, int buttonID, boolean active)
	{
		SetText(text, buttonID, active);
		SetTag(tagName, buttonID);
	}
	
	/**
	 * Before BuildView only the field changes; BuildView later applies it through SetTitle(title).
	 */
	public void SetTitle(String val){
		title = val;
		if(tv != null){
			tv.setText(val);
			SetTitleWidth();
		}
	}

	/**
	 * Sets width of title
	 * based on the number of buttons
	 *
	 */
	private void SetTitleWidth(){
		if(tv != null) {
			int numButtonsLeft = 0;
			int numButtonsRight = 0;
			
			if(!tagNameL1.equals("")) 
				++numButtonsLeft;
			if(!tagNameR1.equals(""))
				++numButtonsRight;
			if(!tagNameR2.equals(""))
				++numButtonsRight;
			
			// Uses the system display metrics, not those of the view's context.
			DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
			int width = dm.widthPixels;
			int wButton = EPUtility.DP(48);

			// base width on button count
			int numButtons = Math.max(numButtonsLeft, numButtonsRight);
			int newWidth = (numButtons * wButton) * 2;
			newWidth = width - newWidth - 10;
			tv.setMaxWidth(newWidth);
		}
	}
	
	public int GetHeight()
	{
		// Height of the background and button rows built by BuildView.
		return EPUtility.DP(50);
	}
	
	public View GetView()
	{
		// Null until BuildView has run.
		return relLayout;
	}
		
	/**
	 * The child layouts of relLayout have no positioning rules, so they overlap at its top-left,
	 * and views added later draw on top of earlier ones.
	 */
	public View BuildView(Context context)
	{
		final int height = GetHeight();
		App.data().defines();
		// Color.parseColor throws IllegalArgumentException if the header colour string is not a
		// recognised format.
		final int backgroundColor = Color.parseColor(Defines.HEADER_COLOR);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		final int width = dm.widthPixels;

		//create overall Layout
		overallLayout = new LinearLayout(context);
		overallLayout.setOrientation(LinearLayout.VERTICAL);
		overallLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		overallLayout.setGravity(Gravity.BOTTOM);

		//create relativeLayout for everything else
		relLayout = new RelativeLayout(context);
		final LinearLayout.LayoutParams relParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		relLayout.setLayoutParams(relParams);
        overallLayout.addView(relLayout);

		
		// Full-width background layer; the title is centred in it regardless of how many buttons
		// overlay it.
		verLayout = new LinearLayout(context);
		verLayout.setOrientation(LinearLayout.VERTICAL);
		verLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
		verLayout.setGravity(Gravity.CENTER);
		verLayout.setHorizontalFadingEdgeEnabled(true);
		verLayout.setBackgroundColor(backgroundColor);
		relLayout.addView(verLayout);
		
		// Wrap-content row holding the left button followed by the title image.
		LinearLayout horLayoutLeft = new LinearLayout(context);
		horLayoutLeft.setOrientation(LinearLayout.HORIZONTAL); 
		horLayoutLeft.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height));
		horLayoutLeft.setGravity(Gravity.LEFT);
		relLayout.addView(horLayoutLeft);
		
		// Full-width row with right gravity; R1 is added before R2, so R2 ends up at the far
		// right.
		LinearLayout horLayoutRight = new LinearLayout(context);
		horLayoutRight.setOrientation(LinearLayout.HORIZONTAL);
		horLayoutRight.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
		horLayoutRight.setGravity(Gravity.RIGHT);
		relLayout.addView(horLayoutRight);

		//IF HOME BUTTON
		if(!bHideHome)
		{
            // Overrides any left button configured before BuildView.
            tagNameL1 = "HomeButton";
            buttonImgL1 = "menuab_home_b_xml";
        }
		
		//LEFT BUTTON
		if(!tagNameL1.equals("") && (!buttonImgL1.equals("") || !buttonTxtL1.equals("")))
		{
			LinearLayout buttonLayoutLeft = ButtonLayout(context, 60, 48, Gravity.LEFT);
		    horLayoutLeft.addView(buttonLayoutLeft);
			if(!buttonImgL1.equals(""))
            {
	    		imgButtonL1 = CreateImgButton(context, buttonImgL1, tagNameL1);
            	buttonLayoutLeft.addView(imgButtonL1);        
            }
			if(!buttonTxtL1.equals(""))
            {
	    		txtButtonL1 = CreateTextButton(context, buttonTxtL1, tagNameL1, false);
            	buttonLayoutLeft.addView(txtButtonL1);        
            }
		}
        
        //RIGHT BUTTON 1
        if(!tagNameR1.equals("") && (!buttonImgR1.equals("") || !buttonTxtR1.equals("")))
        {
			LinearLayout buttonLayoutRight1 = ButtonLayout(context, 60, 48, Gravity.RIGHT);
		    horLayoutRight.addView(buttonLayoutRight1);
            if(!buttonImgR1.equals(""))
            {
                imgButtonR1 = CreateImgButton(context, buttonImgR1, tagNameR1);
            	buttonLayoutRight1.addView(imgButtonR1);        
            }
            if(!buttonTxtR1.equals(""))
            {
            	txtButtonR1 = CreateTextButton(context, buttonTxtR1, tagNameR1, buttonActiveR1);
            	buttonLayoutRight1.addView(txtButtonR1);        
            }
        }
        
        //RIGHT BUTTON 2
        if(!tagNameR2.equals("") && (!buttonImgR2.equals("") || !buttonTxtR2.equals("")))
        {
			LinearLayout buttonLayoutRight2 = ButtonLayout(context, 60, 48, Gravity.RIGHT);
		    horLayoutRight.addView(buttonLayoutRight2);
	    	if(!buttonImgR2.equals(""))
            {
		    	imgButtonR2 = CreateImgButton(context, buttonImgR2, tagNameR2);
	        	buttonLayoutRight2.addView(imgButtonR2);        
            }
	    	if(!buttonTxtR2.equals(""))
            {
	    		txtButtonR2 = CreateTextButton(context, buttonTxtR2, tagNameR2, buttonActiveR2);
	        	buttonLayoutRight2.addView(txtButtonR2);        
            }
        }

        // Added after the button rows so it draws over them at the top-left corner.
        progressView = new View(context);
        progressView.setBackgroundColor(Color.GRAY);
		progressView.setLayoutParams(new RelativeLayout.LayoutParams(0, 2));

        relLayout.addView(progressView);


        
        //IMAGE
		titleImg = CreateTitleImage(context);
        horLayoutLeft.addView(titleImg);
        
        //TITLE
        tv = new TextView(context);
        // Initial limit; the SetTitle call below replaces it with the button-based width from
        // SetTitleWidth.
        tv.setMaxWidth(width-EPUtility.DP(60));
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setPadding(5, 2, 5, 2);
        tv.setLines(1);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        // Now that tv exists, this applies the stored title and runs SetTitleWidth.
        SetTitle(title);
        // Black or white text is chosen to contrast with the header colour.
        if (EPUtility.ColorIsLight(backgroundColor))
        {
            tv.setTextColor(Color.BLACK);
        }
        else
        {
            tv.setTextColor(Color.WHITE);        
        }
        verLayout.addView(tv);
        return overallLayout;
	}
	
	/**
	 * Full-height horizontal wrapper whose content ends up centred vertically; the second
	 * setGravity replaces the first.
	 */
	private LinearLayout ButtonLayout(Context context, int height, int width, int gravityLeftRight) 
	{
		LinearLayout hLayout = new LinearLayout(context);
	    hLayout.setOrientation(LinearLayout.HORIZONTAL);
	    hLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
	    hLayout.setGravity(gravityLeftRight);
	    hLayout.setGravity(Gravity.CENTER_VERTICAL);
		return hLayout;
	}
	
	/**
	 * Resolves the drawable by name. When the id is 0, no image is set but the view is still
	 * created, tagged and clickable. Its minimum size comes from the drawable.
	 */
	private ImageView CreateImgButton(Context context, String imgResource, String tagName) 
    {
        int resID = FilesUtil.getDrawableResource(imgResource);
        Resources res = context.getResources();
        Drawable drawable = null;
        if (resID != 0) drawable = res.getDrawable(resID);
		ImageView imgButton = new ImageView(context);
		imgButton.setLayoutParams(new LinearLayout.LayoutParams(EPUtility.DP(48), EPUtility.DP(60)));
		if(drawable != null){
			imgButton.setImageDrawable(drawable);
			imgButton.setMinimumHeight(EPUtility.PixelHeight(drawable));
			imgButton.setMinimumWidth(EPUtility.PixelWidth(drawable));
		}
		imgButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imgButton.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		imgButton.setTag(tagName);
		imgButton.setOnClickListener(handler);
		return imgButton;
	}
	
	private TextView CreateTextButton(Context context, String text, String tagName, boolean enabled)
	{ 
        int pad = EPUtility.DP(6);
        TextView txtButton = new TextView(context);
        txtButton.setText(text);
        txtButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE);
        txtButton.setTag(tagName);
        txtButton.setPadding(pad, pad, pad, pad);
        txtButton.setOnClickListener(handler);
        SetTextColor(txtButton, enabled);
		return txtButton;
	}
	
	/**
	 * The normal colour is the banner colour, or a fixed highlight when enabled. The pressed state
	 * uses the same RGB at alpha 100 of 255, about 39% opaque.
	 */
	private void SetTextColor(TextView txtButton, boolean enabled){
		if(txtButton != null) {
		    int buttonForgroundColor = App.data().defines().BANNER_COLOR;
	        if(enabled) buttonForgroundColor = Color.parseColor("#f5b01d");
			int buttonForgroundColorInactive = Color.argb(100, Color.red(buttonForgroundColor), Color.green(buttonForgroundColor), Color.blue(buttonForgroundColor));
			ColorStateList csl = new ColorStateList(
						new int[][]{
								new int[]{-android.R.attr.state_pressed},
								new int[]{android.R.attr.state_pressed}
						},
						new int[]{
								buttonForgroundColor, 
								buttonForgroundColorInactive
						});
	        txtButton.setTextColor(csl);		
		}
	}

	/**
	 * Touches the view directly, so it needs BuildView to have run and must be called on the UI
	 * thread.
	 */
	public void ClearProgressIndicator(){
            //reset progress
			progressView.setLayoutParams(new RelativeLayout.LayoutParams(0, 2));
			progressView.invalidate();

	}

	/**
	 * Reads manifestDownloadProg when it runs, not when it is posted, so a newer value written
	 * before it runs wins.
	 */
	final Runnable mRunInUI = new Runnable() {
		public void run() {
			progressView.setLayoutParams(new RelativeLayout.LayoutParams(manifestDownloadProg, 2));
			progressView.invalidate();
		}
	};

	/**
	 * Written by updateHeaderBar on the caller's thread and read on the UI thread by mRunInUI.
	 */
	int manifestDownloadProg = 0;
	/**
	 * i is a percentage, and 100 means done, so the strip goes back to zero width. Example: a 1080
	 * px screen and i = 25 give 1080 * 0.25 = 270 px.
	 */
	public void updateHeaderBar(Activity activity, final int i){
		if(i == 100){
			manifestDownloadProg = 0;
			activity.runOnUiThread(mRunInUI);
		}else {

			int width = activity.getBaseContext().getResources().getDisplayMetrics().widthPixels;
			final int newLeft = (int) (width * ((float) i / 100f));
			manifestDownloadProg = newLeft;
			activity.runOnUiThread(mRunInUI);
		}
	}
}
