/*
 * Describes a text label through setters and turns that description into an Android TextView when
 * BuildView is called. Most setters only store values in fields that BuildView reads, so they take
 * effect only if called before it. SetText and SetHidden also change a view that already exists.
 * The background color comes from the inherited bgColor. Gradient, keyboard and typeface options
 * are applied last, over the basic styling.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norbera.common.App;

public class DefinesTextView extends DefinesView
{
    private boolean bGradient = false;
    private String text = "";
    private int textSize = 22;
    private boolean bHidden = false;
    private int textColor = Color.WHITE;
	private int left = 10;
	private int top = 10;
	private int right = 10;
	private int bottom = 10;
	private int minWidth = 0;
	private int minHeight = 0;
	private boolean bBold = true;
	private boolean bSingleLine = false;
    private boolean bShowKeyboardImmediate = false;
	/**
	 * Null until BuildView runs; SetText and SetHidden check it to decide whether to update the
	 * live view or only the stored value.
	 */
	protected TextView tv = null;
    /**
     * When non-null, BuildView applies it after the bold setting, so it replaces
     * Typeface.DEFAULT_BOLD.
     */
    protected Typeface mTypeface;
    
    /**
     * Reads the default background and text colors from the app defines; Color.parseColor throws
     * if either string is not a valid color.
     */
    public DefinesTextView()
    {
    	bgColor = Color.parseColor(App.data().defines().EP_BACKGROUND_COLOR);
    	textColor = Color.parseColor(App.data().defines().EP_FOREGROUND_COLOR);
    }
    
    public void SetPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom)
    {
    	left = paddingLeft;
        top = paddingTop;
        right = paddingRight;
        bottom = paddingBottom;
    }
    
	public void SetBold(boolean bBold)
	{
		this.bBold = bBold;
	}
	
	public void SetSingleLine(boolean bSingleLine)
	{
		this.bSingleLine = bSingleLine;
	}
	
    public void SetTextSize(int textSize)
    {
    	this.textSize = textSize;
    }
    
    public void SetMinimumHeight(int minHeight)
    {
    	this.minHeight = minHeight;
    }
    
    public void SetMinimumWidth(int minWidth)
    {
    	this.minWidth = minWidth;
    }
    
    public void SetText(String text)
    {
        if (this.tv != null)
        {
            this.tv.setText(text);
            this.text = text;
        }
        else
        {
            this.text = text;
        }
    }
    
    public void SetGradient(boolean bGradient)
    {
    	this.bGradient = bGradient;
    }
  

    public void SetTextColor(int textColor)
    {
        this.textColor = textColor;
    }
    
    /**
     * With a built view only the visibility changes; otherwise the flag is kept for BuildView to
     * apply.
     */
    public void SetHidden(boolean bHidden)
    {
    	if (this.tv != null)
        {
            if (bHidden)
            	this.tv.setVisibility(View.INVISIBLE);
            else
            	this.tv.setVisibility(View.VISIBLE);
        }
        else
        {
            this.bHidden = bHidden;
        }

    }

	/**
	 * Creates a new TextView on each call and replaces the stored reference, so later SetText and
	 * SetHidden calls affect only the most recent view.
	 */
	@Override
	public View BuildView(Context context)
	{
		this.tv = new TextView(context);
		// setPadding takes raw pixels, so the default of 10 is not scaled by screen density.
		this.tv.setPadding(left, top, right, bottom);
		
		// A minimum of 0 means unset, so the platform default is kept.
		if (minWidth != 0)
			tv.setMinimumWidth(minWidth);
		
		if (minHeight != 0)
			tv.setMinimumHeight(minHeight);
		
		// The size is in density-independent pixels, so 22 keeps the same physical size across
		// screens.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		if (bBold)
			tv.setTypeface(Typeface.DEFAULT_BOLD);
		
		// Long text is cut to one line with an ellipsis at the end instead of wrapping.
		if (bSingleLine)
		{
			tv.setSingleLine();
			tv.setEllipsize(TextUtils.TruncateAt.END);
		}
		tv.setTextColor(textColor);
		tv.setBackgroundColor(bgColor);
		tv.setText(this.text);
		tv.setGravity(gravity);
		if (bHidden)
			tv.setVisibility(View.INVISIBLE);
		else
			tv.setVisibility(View.VISIBLE);

        if (bShowKeyboardImmediate)
        {
            tv.setInputType(InputType.TYPE_NULL);
            tv.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // The first touch switches the input type to plain text and passes the event
                    // on, so input is only enabled once the user touches the view.
                    tv.setInputType(InputType.TYPE_CLASS_TEXT);
                    tv.onTouchEvent(event);
                    return true;
                }
            });
        }

		// The drawable set here replaces the solid background color set above.
		if (this.bGradient)
		{
		    int[] colors = {this.bgColor, this.bgColor};
	        // The mask keeps the RGB bits and clears one alpha bit, for example 0xFF336699 becomes
	        // 0xDF336699, so the top of the gradient is a little more transparent.
	        colors[0] = this.bgColor&0xDFFFFFFF;
            colors[1] = this.bgColor;
            
	        GradientDrawable grd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
	        // 0xCC out of 255 makes the whole gradient about 80 percent opaque.
	        grd.setAlpha(0xCC);
	        grd.setShape(GradientDrawable.RECTANGLE);
	        this.tv.setBackgroundDrawable(grd);
		}
		
		if (this.mTypeface != null)
		{
			this.tv.setTypeface(this.mTypeface);
		}
		
		return (View)this.tv;
	}  

}
