/*
 * Wraps a PopoverView built at construction from the given lists, counting entries by the size of
 * n. The wrapper registers itself as the popover's handler and forwards each PopoverButtonPress to
 * the handler it was given. That handler is called without a null check. BuildView returns the
 * same popover each time.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;

import com.norbera.common.PopoverView;

import java.util.ArrayList;

public class DefinesPopoverView extends DefinesView implements PopoverView.PopoverViewHandler {
	private PopoverView popover=null;
	private PopoverView.PopoverViewHandler handler=null;
	
	public DefinesPopoverView(Context c, 
							  ArrayList<String> n,
							  ArrayList<String> l,
							  ArrayList<String> g,
							  ArrayList<Boolean> s,
							  String titleLabel,
							  int num_main,
							  int offsetY,
							  PopoverView.PopoverViewHandler h){
		super();
		handler=h;
		popover=new PopoverView(c,n,l,g,s,titleLabel,num_main,n.size(),offsetY,this);
	}
    public PopoverView GetPopover() { return popover; }
    
	@Override
	public View BuildView(Context context) {
		return popover;
	}
	
	@Override
	public boolean PopoverButtonPress(String name, boolean select){
		return handler.PopoverButtonPress(name, select); 
	}
}
