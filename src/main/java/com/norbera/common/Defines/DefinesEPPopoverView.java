package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;

import com.norbera.common.EPPopoverView;
import com.norbera.common.PopoverView;

import java.util.ArrayList;

/**
 * DefinesEPPopoverView class - Wraps the EP popover view
 */
public class DefinesEPPopoverView extends DefinesView implements PopoverView.PopoverViewHandler {

    protected EPPopoverView popoverView = null;
    
    protected PopoverView.PopoverViewHandler handler = null;
    
    /** 
     * Popover button pressed
     * @param name name of button
     * @param yn selected or unselected
     * @return true if successful
     */
    @Override
    public boolean PopoverButtonPress(final String name, final boolean yn) {
        // handler must not be null; every button press is forwarded straight to it.
        return handler.PopoverButtonPress(name, yn);
    }

    public DefinesEPPopoverView(final Context context, final ArrayList<String> filterNameList,
            final ArrayList<String> filterTextList, final ArrayList<String> filterIconList, final ArrayList<Boolean> filterStateList,
            final int primaryFilterCount, final int filterCount, final int rightPadding, final String sortKey, final boolean bStoreSettings, final PopoverView.PopoverViewHandler handler) {

        // The handler is stored before the popover is built, because the popover receives this
        // object and forwards presses through it.
        this.handler = handler;

        if (popoverView == null) {
            popoverView = new EPPopoverView(context, filterNameList, filterTextList, filterIconList, filterStateList,
                    primaryFilterCount, filterCount, rightPadding, sortKey, this);
        }
        // Applied on every construction, after the popover exists.
        popoverView.SetStoreSettings(bStoreSettings);
    }

    public EPPopoverView GetPopover() {
        return popoverView;
    }
    
    @Override
    public View BuildView(final Context context) {
        // The same popover instance is returned on every call, whatever the context.
        return popoverView;
    }

    public boolean IsPrimaryFilter(final String filterName) {
        return popoverView.IsPrimaryFilter(filterName);
    }

    public String GetCurrentFilterString(final String filterName) {
        return popoverView.GetCurrentFilterString(filterName);
    }

    /**
     * Get the metafilter associated with the current list of filters
     * 
     * @return metafilter string.
     */
    public String GetCurrentMetafilterString() {
        return popoverView.GetCurrentMetafilterString();
    }
    
    /**
     * Clear all filters
     */
    public void ClearAllFilters() {
        
        popoverView.ClearAllFilters();
        
    }
    
    /**
     * Update the list's filter state from the popoverview.
     * Overridden by those implementations that actually have
     * a stored filterstate.
     */
    public void UpdateFilterState() {
        popoverView.UpdateFilterState();
        
    }

}
