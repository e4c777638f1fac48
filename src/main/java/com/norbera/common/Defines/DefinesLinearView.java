/*
 * Records layout options through setters, and BuildView turns them into a LinearLayout. It sets
 * orientation from the XML "orientation" attribute when built from an element, and otherwise from
 * horiz along with gravity. It then applies sizing, background, tag, click listener and padding,
 * and builds each child DefinesView in the order it was added.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbera.common.Manifest.NorbeRaElement;

public class DefinesLinearView extends DefinesView
{
	boolean widthWrap = true;
	boolean heightWrap = true;
	float weight = 0;
	boolean horiz = false;
	boolean alignBottom = false;
	String tag = "";
	Drawable drawable = null;
	View.OnClickListener onClickListener = null;
	
	int left = 0;
	int top = 0;
	int right = 0;
	int bottom = 0;

	public DefinesLinearView(boolean bHoriz) {
		horiz = bHoriz;
	}
	
	public DefinesLinearView(NorbeRaElement elem) {
		super(elem);
	}

	/**
	 * Null views are ignored and reported as false; others are appended and later built in this
	 * order.
	 */
	public boolean AddDefinesView(DefinesView definesView){
		boolean bValid = false;
		
		if(definesView != null){
			list.add(definesView);
			bValid = true;
		}
		
		return(bValid);
	}
	
	public void SetBgDrawable(Drawable drawable)
	{
		this.drawable = drawable;
	}
	
	public void SetPadding(int left, int top, int right, int bottom){
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
	
	public void SetWidthWrap(boolean val){
		widthWrap = val;
	}

	public void SetHeightWrap(boolean val){
		heightWrap = val;
	}

	public void SetAlignBottom(boolean val){
		alignBottom = val;
	}

	public void SetWeight(float weight){
		this.weight = weight;
	}
	
	public void SetTag(String tag){
		this.tag = tag;
	}
	
	public void SetOnClickListener(View.OnClickListener listener){
		onClickListener = listener;
	}
	
	public View BuildView(Context context)
	{
		view = (View)new LinearLayout(context);

		if(elem != null){
			String orientation = elem.getAttribute("orientation");
			// An empty attribute leaves LinearLayout's default orientation; any value other than
			// "vertical" gives horizontal.
			if(orientation.length() > 0){
				if(orientation.equals("vertical")){
				   ((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);
				} else {
				   ((LinearLayout) view).setOrientation(LinearLayout.HORIZONTAL);
				}
			}
	    } else {
	    	((LinearLayout) view).setGravity(gravity);
	    	if(horiz){
	    	   ((LinearLayout) view).setOrientation(LinearLayout.HORIZONTAL);
	    	} else {
	    	   ((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);	    		
	    	}
	    }

		// Both wrap flags default to true, so an unconfigured view is WRAP_CONTENT in both
		// directions.
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		int height = ViewGroup.LayoutParams.MATCH_PARENT;

		if(widthWrap){
			width = ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		if(heightWrap){
			height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height, weight);

		view.setLayoutParams(layoutParams);
		
		// Replaces the LinearLayout params entirely, so the wrap flags and weight are dropped; the
		// rule takes effect only under a RelativeLayout parent.
		if(alignBottom){
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			view.setLayoutParams(params);			
		}

		view.setBackgroundColor(bgColor);
			
		int size = list.size();
		for(int idx = 0; idx < size; idx++){
			((LinearLayout)view).addView(list.get(idx).BuildView(context));
		}
		
        // Applied after bgColor, so a drawable replaces the plain colour.
        if(drawable != null){
           view.setBackgroundDrawable(drawable);
        }
        
	    if(!tag.equals("")){
	       view.setTag(tag);
        }
	    
	    if(onClickListener != null){
	    	view.setOnClickListener(onClickListener);
	    }
	    
	    // Padding is applied last and defaults to 0 on every side.
	    view.setPadding(left, top, right, bottom);
	    
		return view;
	}
}
