/*
 * Builds a list row with an 80 dp square icon, a single bold title, an optional accessory arrow
 * and a lock marker, and fixes all of its content when BuildView runs. The setters only store
 * state, so every one of them must be called before BuildView. The icon is created there and faded
 * when the item is not downloaded, and the lock takes the same fade and is shown from bAuth. The
 * icon's url and image library are saved as it is created, and the download callbacks use them to
 * refresh iconIv and to forward events for that url to handler.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.ImageReceiver;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

public class DefinesIntHtmlItemView2 extends DefinesView implements DownloadLibraryItem.DownloadLibraryHandler, ImageReceiver.ImageReceivedCallback {
    
	private boolean putBackgroundBack = false;
	private boolean bDownloaded = false;
	private boolean bAuth = false;
	private String title = "";
	/**
	 * Starts hidden, unlike DefinesIntHtmlItemView, so ShowAccessory(true) must come before
	 * BuildView for the arrow to appear.
	 */
	private boolean bShowAccessory = false;
	private String defaultIconImg = "icon_paper";
	private String bgImg = "";
	private ImageView bgIv = null;
	private ImageView iconIv = null;
	private TextView titleTv = null;
	private DownloadLibrary imageLibrary = null;
	private String url = "";
	private String iconImg = "";
	private DownloadLibraryItem.DownloadLibraryHandler handler = null;
	
	/**
	 * Same tag lookup as in DefinesIntHtmlItemView: INVISIBLE hides the icon but keeps its space,
	 * and no match does nothing.
	 */
	public static void SetMiniIcon(View v, boolean val, String name) {
	    ImageView iv = (ImageView) v.findViewWithTag(name);
	    if (iv != null) {
	        if (val == true) {
	            iv.setVisibility(View.VISIBLE);
	        } else {
	            iv.setVisibility(View.INVISIBLE);
	        }
	    }
	}
	
	public void ShowAccessory(boolean val) {
		bShowAccessory = val;
	}
	
	protected String GetCellBackground() {
		return bgImg;
	}
	
	public void SetBgImg(String bgImgName) {
	    bgImg = bgImgName;
	}
	
	/**
	 * Callers must pass non-null text, since trim on null throws NullPointerException.
	 */
	public void SetTitle(String str) {
		title = str.trim();
	}
	
	public void SetBackgroundBack() {
	    putBackgroundBack = true;
	}
	
	public void SetBackgroundFront() {
	    putBackgroundBack = false;
	}
	
	protected void SetDefaultIconImage(Context context, String img) {
	    defaultIconImg = img;
	}
	
	public void SetDownloaded(boolean downloaded) {
		bDownloaded = downloaded;
	}
	
	public void SetAuth(boolean auth) {
		bAuth = auth;
	}
	
	public void SetIconImage(String img) {
		if (img != null) {
			iconImg = img;
		} else {
			iconImg = "";
		}
	}
	/**
	 * Creates a new 80 by 80 dp icon cropped to fill its box, with a 5 dp right padding as a gap
	 * before the title, and starts its download through DefinesImageView with the default drawable
	 * as placeholder. The local iconIv shadows the field, and BuildView stores the returned view
	 * in the field so the download callbacks update the view that is shown.
	 */
	private ImageView CreateIconImage(Context context, String img, int alpha) {
		int pad5 = EPUtility.DP(5.0F);
	    ImageView iconIv = new ImageView(context);

	    iconIv.setMinimumWidth(iconWidth());
	    iconIv.setMinimumHeight(iconHeight());
	    iconIv.setLayoutParams(new LinearLayout.LayoutParams(iconWidth(), iconHeight()));
	    iconIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    iconIv.setBackgroundColor(Color.TRANSPARENT);
	    iconIv.setPadding(0, 0, pad5, 0);
	    iconIv.setAdjustViewBounds(true);
	    
	    // Saved for the download callbacks, which compare incoming urls with url.
	    imageLibrary = App.data().getDownloadLibraryManager().getImageLibrary();
	    url = img;
	    
	    int defaultImgRes = 0;
        if (defaultIconImg == null || defaultIconImg.equals("")) {
            defaultImgRes = FilesUtil.getDrawableResource("default_slide_loading");
        } else {
            defaultImgRes = FilesUtil.getDrawableResource(defaultIconImg);
        }
        DefinesImageView definesImageView = new DefinesImageView();
        if (!definesImageView.BuildImageView(img, iconIv, true, defaultImgRes, null, this, false)) {
            if (App.data().defines().EP_DEBUG)
                Log.e("DefinesStandardMedia", "BuildImageView Failed "+img);
        }
	    
	    iconIv.setAlpha(alpha);
	    
		return iconIv;
	}
	
	private int iconHeight() {
		return EPUtility.DP(80.0F);
	}
	private int iconWidth() {
		return EPUtility.DP(80.0F);
	}

	@Override
	public View BuildView(Context context) {
		int cellHeight = 82;
		
		int cellPixelHeight = EPUtility.DP(cellHeight);
		int pad10 = EPUtility.DP(10.0F);
		int pad20 = EPUtility.DP(20.0F);
		int textColor = Color.parseColor(App.data().defines().EP_FOREGROUND_COLOR);
		
		RelativeLayout relLayout = new RelativeLayout(context);
		relLayout.setBackgroundColor(Color.TRANSPARENT);
	     
		relLayout.setMinimumWidth(50);
		
		NorbeRaViewFactory.AddAbsoluteBitmap(context, relLayout, "disclosurebutton@2x", "access", pad10, EPUtility.DP(31), true, pad20, pad20, 255, bShowAccessory);

		// Icons of items not yet downloaded are shown faded
		int alpha = 255;
		if (bDownloaded == false) {
		    alpha = 100;
		}
        iconIv = CreateIconImage(context, iconImg, alpha);
		
		LinearLayout iconLayout = new LinearLayout(context);
		iconLayout.setBackgroundColor(Color.TRANSPARENT);
		// The column is exactly the icon's 80 dp width and the 82 dp cell height, so
		// CENTER_VERTICAL leaves 1 dp above and below the icon.
		iconLayout.setLayoutParams(new ViewGroup.LayoutParams(iconWidth(), cellPixelHeight));
		iconLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		iconLayout.addView(iconIv);
		
		// Adding the background first puts it behind the icon column; adding it after puts it in
		// front, since later RelativeLayout children draw on top.
		if (putBackgroundBack == true) {
		    if (!GetCellBackground().equals("")) {
                bgIv = new ImageView(context);
                bgIv.setImageBitmap(FilesUtil.getBitmap(GetCellBackground()));
                relLayout.addView(bgIv);
            }
		    relLayout.addView(iconLayout);
		} else {
		    relLayout.addView(iconLayout);
		    if (!GetCellBackground().equals("")) {
                bgIv = new ImageView(context);
                bgIv.setImageBitmap(FilesUtil.getBitmap(GetCellBackground()));
                relLayout.addView(bgIv);
            }
		}

		int lockSize = 20;
    	int pLock = EPUtility.DP(lockSize);
    	// Offsets of 80 minus 34, which is 46 dp, and 44 dp place the 20 dp lock. It is added
    	// after the icon column, so the lock draws on top wherever the two overlap.
    	int pwOffset = iconWidth()-EPUtility.DP(34);
    	int phOffset = EPUtility.DP(44);
    	NorbeRaViewFactory.AddAbsoluteBitmap(context, relLayout, "mini_lock", "like", pwOffset, phOffset, false, pLock, pLock, alpha, bAuth);
		
		LinearLayout verLayout = new LinearLayout(context);
		// A left padding equal to iconWidth() starts the title right after the icon column.
		verLayout.setPadding(iconWidth(), 0, 62, 0);
		verLayout.setBackgroundColor(Color.TRANSPARENT);
		verLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellPixelHeight));
		verLayout.setOrientation(LinearLayout.VERTICAL);
		verLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		titleTv = new TextView(context);
		titleTv.setGravity(Gravity.CENTER_VERTICAL);
		titleTv.setPadding(5, 5, 5, 5);
		titleTv.setLines(1);
		titleTv.setTextColor(textColor);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
		titleTv.setEllipsize(TextUtils.TruncateAt.END);
		titleTv.setTypeface(null, Typeface.BOLD);
		// The title is set only here, so a SetTitle call after BuildView does not reach a row that
		// is already built.
		titleTv.setText(title);
		verLayout.addView(titleTv);
		
		LinearLayout horLayout = new LinearLayout(context);
        horLayout.setOrientation(LinearLayout.HORIZONTAL);
        horLayout.setLayoutParams(new ViewGroup.LayoutParams(320, ViewGroup.LayoutParams.MATCH_PARENT));
        
        relLayout.addView(verLayout);
        relLayout.addView(horLayout);
        
        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setGravity(Gravity.LEFT);
        wrapper.addView(relLayout);

		return wrapper;
	}

	/**
	 * Content is bound only in BuildView, so new state needs a fresh BuildView call rather than a
	 * refill of v.
	 */
	public View BuildViewFromTags(Context context, View v) {
	    return null;
	}
	
	/**
	 * Passes both urls to DefinesImageView to update iconIv, then forwards the event to handler
	 * only when it concerns this row's url.
	 */
	@Override
	public void DownloadLibraryUpdate(String updatedUrl) {
		
        DefinesImageView.DownloadLibraryUpdate(url, updatedUrl, iconIv, imageLibrary, this);
        
		if (url.equals(updatedUrl) && handler != null) {
			handler.DownloadLibraryUpdate(updatedUrl);
		}
	}

	@Override
	public void DownloadLibraryUpdateFailed(String updatedUrl, boolean bNoSpace) {
		
	    DefinesImageView.DownloadLibraryUpdateFailed(url, updatedUrl, iconIv, 0, imageLibrary, this);
	    
		if (url.equals(updatedUrl) && handler != null) {
			handler.DownloadLibraryUpdateFailed(updatedUrl, bNoSpace);
		}
	}

	/**
	 * Progress, authentication and permission events are ignored here.
	 */
	@Override
	public void DownloadLibraryUpdatePercent(String url, int val) {
	    
	}

    @Override
    public void DownloadLibraryAuthenticationError(String url) {
        
    }
    
    @Override
    public void DownloadLibraryPermissionError(String url) {
        
    }

}
