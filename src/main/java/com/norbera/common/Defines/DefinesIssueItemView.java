/*
 * Builds a list row for an issue, with its icon, title, article count and small accessory, note
 * and like markers, and later fills that row from stored state. The setters only record values in
 * fields. BuildView creates the empty view tree and gives the key child views fixed ids.
 * BuildViewFromTags then looks those ids up in a given view and pushes the stored values into it.
 * SetIconImage decides whether the image is already downloaded, which chooses between showing the
 * icon and a progress spinner. Download callbacks pass image updates to DefinesImageView and
 * forward those for the current url to an optional handler.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.ImageReceiver;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

public class DefinesIssueItemView extends DefinesView
	implements DownloadLibraryItem.DownloadLibraryHandler, ImageReceiver.ImageReceivedCallback
{
	/**
	 * Ids given to child views in BuildView (note and like are passed to AddAbsoluteBitmap) and
	 * searched with findViewById in BuildViewFromTags, so each must stay distinct within one row.
	 */
	private final static int ICON_IMG_VIEW = 101;
	private final static int TITLE_TEXT_VIEW = 102;
	private final static int ARTICLE_COUNT_TEXT_VIEW = 103;
	private final static int ICON_LIKE = 104;
	private final static int ICON_NOTE = 105;
	private final static int ICON_PROG_VIEW = 106;
	
	private String title = "";
	private boolean bShowAccessory = true;
	private ImageView iconIv = null;
	private TextView titleTv = null;
    private DownloadLibrary imageLibrary = null;
    /**
     * Drawable resource name used as the placeholder while the icon loads; when null or empty,
     * FillIconImage falls back to "default_slide_loading".
     */
    private String defaultIconImg = "ic_menu_refresh";
    /**
     * Image url last bound by FillIconImage; both download callbacks compare incoming urls against
     * it with equals, so it must stay non-null.
     */
    private String url = "";
    private String iconImg = "";
    /**
     * Receives forwarded download events only when non-null and the event url equals url exactly.
     */
    private DownloadLibraryItem.DownloadLibraryHandler handler = null;
    private String articleCount = "";
    private boolean bNote = false;
    private boolean bLike = false;
    private LinearLayout wrapper = null;
    /**
     * True only when SetIconImage found the image already stored locally; it picks icon versus
     * spinner in BuildViewFromTags.
     */
    private boolean bShowImage = false;
    
    
    /**
     * Finds an ImageView by tag and toggles VISIBLE or INVISIBLE, so a hidden marker keeps its
     * layout space, unlike the GONE used in BuildViewFromTags; nothing happens when no view
     * carries the tag.
     */
    public static void SetMiniIcon(View view, boolean bShow, String which)
    {
    	ImageView iv = (ImageView)view.findViewWithTag(which);

    	if(iv != null){
    		if(bShow){
    			iv.setVisibility(View.VISIBLE);
    		} else {
    			iv.setVisibility(View.INVISIBLE);
    		}
    	}
    }
    
    public void SetLike(boolean val) { bLike = val; }
    public void SetNote(boolean val) { bNote = val; }

    public void ShowAccessory(boolean val)
    {
    	bShowAccessory = val;
    }

    public void SetTitle(String text)
    {
    	// The title is stored trimmed, so leading and trailing spaces never reach the TextView; a
    	// null text throws here.
    	title = text.trim();
    }
    
    public void SetArticleCount(String count)
    {
    	articleCount = count;
    }
    
    /**
     * Resets bShowImage first so an earlier call's result never carries over, then sets it true
     * only for a non-empty url whose library item exists and reports GetLocal(). A null url is
     * stored as "", and for null or "" the imageLibrary field keeps whatever an earlier call set.
     */
    public void SetIconImage(String img)
    {
    	bShowImage = false;
    	if(img != null){
    	    if(!img.equals("")){
           	   // The library fetched here is the one the download callbacks later pass to
           	   // DefinesImageView.
           	   imageLibrary = App.data().getDownloadLibraryManager().getImageLibrary();
			   DownloadLibraryItem libItem = imageLibrary.GetItem(img);
			   if(libItem != null){
				   if(libItem.GetLocal()){
					   bShowImage = true;
				   }
			   } 	    	
    	    }
    	    iconImg = img;
    	} else {
    	   iconImg = "";
    	}
    }
    
    /**
     * Sizes the icon to 60 by 60 dp with 5 dp padding and fit-centre scaling, records img as the
     * current url, picks a placeholder resource and hands loading to
     * DefinesImageView.BuildImageView with this object as callback. A failed build is only logged
     * in debug mode, and the same view is returned either way.
     */
    private ImageView FillIconImage(Context context, ImageView iconIv, String img)
    {
    	int dp5 = EPUtility.DP(5.0F);

   		iconIv.setMinimumWidth(iconWidth());
   		iconIv.setMinimumHeight(iconHeight());

        iconIv.setLayoutParams(new LinearLayout.LayoutParams(iconWidth(), iconHeight()));
        iconIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconIv.setBackgroundColor(Color.TRANSPARENT);
        iconIv.setPadding(dp5, dp5, dp5, dp5);
        iconIv.setAdjustViewBounds(true);
    	
   		// Set before loading starts so that callbacks for this image match url.
   		url = img;

   		int resid = 0;
   		if(defaultIconImg == null || defaultIconImg.equals("")){
   			resid = FilesUtil.getDrawableResource("default_slide_loading");
   		} else {
   			resid = FilesUtil.getDrawableResource(defaultIconImg);
   		}

		DefinesImageView definesImageView = new DefinesImageView();
   		// BuildImageView reports success as true, hence the negation.
   		boolean bFailed = !definesImageView.BuildImageView(img, iconIv, true, resid, null, this, false);

   		if(bFailed){
			if(App.data().defines().EP_DEBUG){
				Log.e("DefinesStandardMedia", "BuildImageView Failed " + img);
			}
   		}
   		return iconIv;
    }

    private int iconHeight()
    {
      return EPUtility.DP(60.0F);
    }

    private int iconWidth()
    {
    	return EPUtility.DP(60.0F);
    }
	
    /**
     * Creates the row skeleton without content. A RelativeLayout holds an icon area, a text column
     * left-padded by the icon width, an empty horizontal strip, the article count and three small
     * bitmaps placed by the dp offsets passed. The RelativeLayout is wrapped in a LinearLayout
     * kept in wrapper. Text and visibility are applied later by BuildViewFromTags.
     */
    public View BuildView(Context context)
    {
    	int dp5 = EPUtility.DP(5.0F);
    	int dp6 = EPUtility.DP(6.0F);
    	int dp20 = EPUtility.DP(20.0F);
    	int dp35 = EPUtility.DP(35.0F);
    	int dp60 = EPUtility.DP(60.0F);
    	// Taken from iconHeight(); both are 60 dp, so the value is the same.
    	int iconWidth = iconHeight();
    	// Given in dp and converted with EPUtility.DP wherever it is used.
    	int rowHeight = 60;
    	int textColor = Color.parseColor(App.data().defines().EP_FOREGROUND_COLOR);

    	final RelativeLayout viewlayout = new RelativeLayout(context);
        viewlayout.setBackgroundColor(Color.TRANSPARENT);
        viewlayout.setGravity(Gravity.RIGHT);        
        // Raw pixels, since setMinimumWidth takes pixels.
        viewlayout.setMinimumWidth(45);

        
        TextView count = new TextView(context);
        count.setId(ARTICLE_COUNT_TEXT_VIEW);

        // setTextSize(float) uses scaled pixels, so this is 11 sp; the title below sets its unit
        // to dip explicitly.
        count.setTextSize(13 - 2);
        count.getHeight();
		count.setTextColor(Color.BLACK);
        count.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        count.setGravity(Gravity.RIGHT);
        count.setPadding(0, EPUtility.DP(3), dp6, 0);

        // The note and like calls also pass ICON_NOTE and ICON_LIKE, the ids BuildViewFromTags
        // searches for when toggling them.
        NorbeRaViewFactory.AddAbsoluteBitmap(context, viewlayout, "disclosurebutton@2x", "access", dp5, EPUtility.DP(20), true, dp20, dp20, 255, bShowAccessory);
        NorbeRaViewFactory.AddAbsoluteBitmap(context, viewlayout, "mini_note@2x", "note", dp35, EPUtility.DP(20), true, dp20, dp20, 90, bNote, ICON_NOTE);
        NorbeRaViewFactory.AddAbsoluteBitmap(context, viewlayout, "mini_star@2x", "like", dp60, EPUtility.DP(20), true, dp20, dp20, 90, bLike, ICON_LIKE);

        ProgressBar progView = new ProgressBar(context);
        progView.setId(ICON_PROG_VIEW);
        progView.setLayoutParams(new LinearLayout.LayoutParams(EPUtility.DP(40.0F), EPUtility.DP(40.0F)));
        progView.setBackgroundColor(Color.TRANSPARENT);
        progView.setPadding(dp5, dp5, dp5, dp5);
        progView.isIndeterminate();
        // The spinner starts GONE; BuildViewFromTags shows it while the image is not local.
        progView.setVisibility(View.GONE);

   		iconIv = new ImageView(context);  
   		iconIv.setId(ICON_IMG_VIEW);
   		// The icon stays hidden until BuildViewFromTags decides its visibility.
   		iconIv.setVisibility(View.GONE);

        LinearLayout subLayout = new LinearLayout(context);
        subLayout.setBackgroundColor(Color.TRANSPARENT);
        subLayout.setLayoutParams(new ViewGroup.LayoutParams(iconWidth, EPUtility.DP(rowHeight)));
        subLayout.setGravity(Gravity.CENTER);
        subLayout.addView(iconIv);
        subLayout.addView(progView);

        viewlayout.addView(subLayout);

        LinearLayout itemlabel = new LinearLayout(context);
        // RelativeLayout children without rules all sit at the top left, so padding by the icon
        // width keeps the title clear of the icon area.
        itemlabel.setPadding(iconWidth, 0, 0, 0);
        itemlabel.setBackgroundColor(Color.TRANSPARENT);
        itemlabel.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, EPUtility.DP(rowHeight)));
        itemlabel.setOrientation(LinearLayout.VERTICAL);
        itemlabel.setGravity(Gravity.CENTER_VERTICAL);

        titleTv = new TextView(context);       
    	titleTv.setGravity(Gravity.CENTER_VERTICAL);
    	titleTv.setPadding(dp5, dp5, dp5, 0);
        titleTv.setSingleLine();
        titleTv.setTextColor(textColor);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18 - 2);
        titleTv.setEllipsize(TextUtils.TruncateAt.END);
        titleTv.setId(TITLE_TEXT_VIEW);

        itemlabel.addView(titleTv);

        LinearLayout linear2 = new LinearLayout(context);
        linear2.setOrientation(LinearLayout.HORIZONTAL);
        // Width is 320 raw pixels, not dp.
        linear2.setLayoutParams(new ViewGroup.LayoutParams(320, LinearLayout.LayoutParams.FILL_PARENT));

        viewlayout.addView(itemlabel);
        viewlayout.addView(linear2);
        // Added last, so it draws above the earlier children; fill-parent size with right gravity
        // puts the text at the row's right edge.
        viewlayout.addView(count);
        
        wrapper = new LinearLayout(context);
        wrapper.setGravity(Gravity.LEFT);
        wrapper.addView(viewlayout);

    	return wrapper;	
    }
    
    /**
     * Applies stored state to a row built by BuildView, found by id. The spinner shows while the
     * image is not local. The icon is loaded and shown only when local, and like and note are
     * shown or GONE. Title and count text are then set. Missing child views are skipped, and
     * errors, including OutOfMemoryError, from the marker blocks are caught and logged only in
     * debug mode, so the text is still filled. Returns the same inview.
     */
    public View BuildViewFromTags(Context context, View inview)
    {
       	ProgressBar progView = (ProgressBar)inview.findViewById(ICON_PROG_VIEW);
       	if(progView != null){
       		if(!bShowImage){
       			progView.setVisibility(View.VISIBLE);
       		} else {
       			progView.setVisibility(View.GONE);
       		}
       	}

    	ImageView ivImage = (ImageView)inview.findViewById(ICON_IMG_VIEW);
	    if (ivImage != null){
			try
			{
		 	   // Runs whatever bShowImage says, so url is recorded and loading begins even while
		 	   // the spinner shows.
		 	   ivImage = FillIconImage(context, ivImage, iconImg);

		 	   if(bShowImage){
		 		   ivImage.setVisibility(View.VISIBLE);
		 	   } else {
		 		   ivImage.setVisibility(View.GONE);
		 	   }
			} catch (OutOfMemoryError e) {
				if(App.data().defines().EP_DEBUG){
			   	    Log.e("DefinesSpeakerView", "OutOfMemoryError: " + e.getLocalizedMessage());
			    }
			}
			catch (Exception e) {
				if(App.data().defines().EP_DEBUG){
			   	    Log.e("DefinesSpeakerView", "Exception: " + e.getLocalizedMessage());
			    }
			}
	    }

    	ImageView ivLike = (ImageView)inview.findViewById(ICON_LIKE);
	    if (ivLike != null){
			try
			{
	    	   if(bLike){
	    		  ivLike.setVisibility(View.VISIBLE);
	    	   } else {
	    		  ivLike.setVisibility(View.GONE);
	    	   }
			} catch (OutOfMemoryError e) {
				if(App.data().defines().EP_DEBUG){
			   	    Log.e("DefinesSpeakerView", "OutOfMemoryError: " + e.getLocalizedMessage());
			    }
			}
			catch (Exception e) {
				if(App.data().defines().EP_DEBUG){
			   	    Log.e("DefinesSpeakerView", "Exception: " + e.getLocalizedMessage());
			    }
			}
	    }

    	ImageView ivNote = (ImageView)inview.findViewById(ICON_NOTE);
	    if (ivNote != null){
			try
			{
	    	   if(bNote){
	    		  ivNote.setVisibility(View.VISIBLE);
	    	   } else {
	    		  ivNote.setVisibility(View.GONE);
	    	   }
			} catch (OutOfMemoryError e) {
				if(App.data().defines().EP_DEBUG){
			   	    Log.e("DefinesSpeakerView", "OutOfMemoryError: " + e.getLocalizedMessage());
			    }
			}
			catch (Exception e) {
				if(App.data().defines().EP_DEBUG){
			   	    Log.e("DefinesSpeakerView", "Exception: " + e.getLocalizedMessage());
			    }
			}
	    }

    	// Text is set outside the try blocks, so a failed icon load cannot stop it.
    	TextView titleView = (TextView)inview.findViewById(TITLE_TEXT_VIEW);
	    if (titleView != null){
	    	titleView.setText(this.title);
	    }

    	TextView countTv = (TextView)inview.findViewById(ARTICLE_COUNT_TEXT_VIEW);
	    if (countTv != null){
	    	countTv.setText(articleCount);
	    }

	    return inview;
    }    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////// DownloadLibrary Override /////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void DownloadLibraryUpdate(String urlUpdated)
    {
   	  // Every update goes to DefinesImageView together with the current url and icon view, which
   	  // are passed so the update can be checked against them; the handler hears only of an exact
   	  // url match.
   	  DefinesImageView.DownloadLibraryUpdate(url, urlUpdated, iconIv, imageLibrary, this);
   	  boolean bMatch = url.equals(urlUpdated);
   	  if(bMatch && handler != null){
   		 handler.DownloadLibraryUpdate(urlUpdated);
   	  }
    }

	@Override
	public void DownloadLibraryUpdatePercent(String path, int percent)
	{
		//not used
	}

	@Override
	public void DownloadLibraryAuthenticationError(String url)
	{
		//not used
	}

	@Override
	public void DownloadLibraryPermissionError(String url)
	{
		//not used
	}

    @Override
    public void DownloadLibraryUpdateFailed(String urlUpdated, boolean bNoSpace)
    {
      // Same path as the success callback for failures, with bNoSpace passed through to the
      // handler unchanged.
      DefinesImageView.DownloadLibraryUpdateFailed(url, urlUpdated, iconIv, 0, imageLibrary, this);
      boolean bMatch = url.equals(urlUpdated);
      if(bMatch && handler != null){
         handler.DownloadLibraryUpdateFailed(urlUpdated, bNoSpace);
      }
    }
}
