/*
 * Collects views in one LinearLayout created on first use and finds them again by the id given
 * when they were added.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class DefinesScrollView extends DefinesView
{
	private int width = 0;
	private int height = 0;
	private HorizontalScrollView sv = null;
	private LinearLayout linLayout = null;
	
	public void SetWidth(int newWidth)
	{
		width = newWidth;
	}
	
	public void SetHeight(int newHeight)
	{
		height = newHeight;
	}
	
	/**
	 * posX and posY are not used. index becomes the view's id so GetView can find it, and with
	 * duplicate indexes findViewById returns the first match.
	 */
	public void AddView(Context context, int posX, int posY, int index, View view)
	{
		linLayout = GetLinearLayout(context);
		
		view.setId(index);
		linLayout.addView(view);
	}
	
	public View GetView(Context context, int index)
	{
		linLayout = GetLinearLayout(context);
		// An unknown index makes findViewById return null, and the invalidate call then throws
		// NullPointerException.
		View view = linLayout.findViewById(index);		
		view.invalidate();
		
		return view;
	}
	
	public LinearLayout GetLinearLayout(Context context)
	{
		if(linLayout == null)
		{
			linLayout = new LinearLayout(context);
		}
		return linLayout;
	}

	@Override
	public View BuildView(Context context)
	{
		return sv;
	}
}
