/*
 * Shows a banner whose visibility, text and color come from the handler, which must be non-null.
 * The banner is created once, on the first BuildView; SetHidden before that has no effect.
 * UpdatePrefilterBar refreshes visibility and, when shown, the text, and records the latest color.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;

import com.norbera.common.View.TrackBannerItemView;

public class DefinesPrefilterBarView extends DefinesView implements View.OnClickListener {
    public interface DefinesPrefilterBarViewHandler{
    	public boolean isPrefilterBarHidden();
    	public String getPrefilterBarColor();
    	public String getPrefilterBarText();
    }
    
    private String msg;
    TrackBannerItemView prefilterBarLayout;
    private String bannerColor="#555555";
    private DefinesPrefilterBarViewHandler handler;
    
    public DefinesPrefilterBarView(DefinesPrefilterBarViewHandler h){
    	handler=h;
    	SetHidden(handler.isPrefilterBarHidden());
    }

    public void SetHidden(boolean hide){
    	if(prefilterBarLayout!=null){
    		if(hide){
    			prefilterBarLayout.setVisibility(View.GONE);
    		} else {
    			prefilterBarLayout.setVisibility(View.VISIBLE);
    		}
    	}
    }
    
    public void UpdatePrefilterBar(){
    	boolean h=handler.isPrefilterBarHidden();
    	SetHidden(h);
    	if(!h){
    		if(prefilterBarLayout!=null){
    			prefilterBarLayout.setText(handler.getPrefilterBarText());
    			bannerColor=handler.getPrefilterBarColor();
	    	}
    	}
    }
    @Override
    public View BuildView(Context context) {
  		bannerColor=handler.getPrefilterBarColor();
    	// The color goes into the banner only here, at creation; later changes to bannerColor are
    	// not passed to an existing banner. The "Testing" text is replaced by the handler's text
    	// just below.
    	if(prefilterBarLayout==null)prefilterBarLayout= new TrackBannerItemView(context,"Testing",bannerColor,"#B3FFFFFF",false);

    	SetHidden(handler.isPrefilterBarHidden());
    	prefilterBarLayout.setText(handler.getPrefilterBarText());
    	
    	return prefilterBarLayout;
    }
    
    @Override
    public void onClick(View arg0) {
    	if(handler!=null){
    	}
    }
}
