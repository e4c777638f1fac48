/*
 * Wraps a RelativeLayout that holds child DefinesView objects. AddDefinesView only queues children
 * in the inherited list. BuildView creates a new layout, sizes it from the wrap flags and builds
 * each queued child into it in order. AddView, RemoveViews and GetLayout work on the layout from
 * the last BuildView, so BuildView must run first.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norbera.common.Manifest.NorbeRaElement;

public class DefinesRelativeView extends DefinesView
{
	/**
	 * true means WRAP_CONTENT and false means MATCH_PARENT; BuildView is the only reader.
	 */
	boolean widthWrap = true;
	boolean heightWrap = true;
	
	public void SetWidthWrap(boolean val)
	{
		widthWrap = val;
	}
	
	public void SetHeightWrap(boolean val)
	{
		heightWrap = val;
	}

	public DefinesRelativeView()
	{

	}

	public DefinesRelativeView(NorbeRaElement element)
	{
		super(element);
	}
	
	public void AddView(View newView, ViewGroup.LayoutParams params)
	{
		if(params != null)
		{
			((RelativeLayout)view).addView(newView, params);
		}
		else
		{
			((RelativeLayout)view).addView(newView);
		}
	}
	
	public void RemoveViews()
	{
		((RelativeLayout)view).removeAllViews();
	}
	
	public View GetLayout()
	{
		return view;
	}
	
	/**
	 * Returns false and adds nothing for null, and the context is not used. Children added after
	 * BuildView appear only on the next build.
	 */
	public boolean AddDefinesView(DefinesView definesView, Context context)
	{
		boolean result = false;
	
		if(definesView != null)
		{
			list.add(definesView);
			result = true;
		}
		
		return result;
	}
	
	@Override
	public View BuildView(Context context)
	{
		// Each call replaces view with a new layout, so views added earlier through AddView are
		// not carried over.
		view = new RelativeLayout(context);
		((RelativeLayout)view).setBackgroundColor(bgColor);
		
		int wWrap = ViewGroup.LayoutParams.MATCH_PARENT;
		int hWrap = ViewGroup.LayoutParams.MATCH_PARENT;
		if(widthWrap) wWrap = ViewGroup.LayoutParams.WRAP_CONTENT;
		if(heightWrap) hWrap = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		((RelativeLayout)view).setLayoutParams(new RelativeLayout.LayoutParams(wWrap, hWrap));
		
		// No layout rules are set, so every child sits at the top left, and later children draw
		// over earlier ones.
		int num = list.size();
		for(int idx = 0; idx < num; ++idx)
		{
			DefinesView definesView = list.get(idx);
			((RelativeLayout)view).addView(definesView.BuildView(context));
		}
				
		return view;
	}
}
