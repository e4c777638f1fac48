package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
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
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.View.EPRotatedTextView;

/** *********************************************************
 * DefinesEventView class - The DefinesView for displaying event item.
 ************************************************************ */
public class DefinesEventView extends DefinesImageView implements DownloadLibraryItem.DownloadLibraryHandler {
    /**
     * Tag used in log messages from this class.
     */
    private final static String TAG = "DefinesEventView";
    
    
    ////////////////////////////////////////
    // Cell view Tags - start
    // DO NOT CHANGE THESE - use findViewByID in cell builder method 
    private final static int BG_IMG_VIEW = 100;
    /**
     * BuildView assigns these IDs and BuildViewFromTags looks them up on recycled rows. The two
     * must stay in step, or recycled cells lose their contents.
     */
    private final static int ICON_IMG_VIEW = 101;
    private final static int TITLE_TEXT_VIEW = 103;
    private final static int ORG_TEXT_VIEW = 104;
    private final static int SIDE_BANNER_VIEW = 105;  // side banner
    // Cell view Tags - end
    ////////////////////////////////////////
    
    boolean showAccessory = true;
    
    // Cell contents
    String title = "";
    String subTitle = "";
    String sideBannerColor = "";
    String sideBannerStr = "";
    String sideBannerTxtColor = "";
    
    // layouts and views
    ImageView bgIv = null;
    ImageView iconIv = null;
    LinearLayout horLayout = null;
    String iconImg = "";
    TextView titleTv = null;
    TextView subtitleTv = null;
    
     // Download Image libAry
    DownloadLibrary imageLibrary = null;
    
    /**
     * This is the icon path most recently requested. Download callbacks compare against it, so
     * results for an earlier image are not passed to the handler.
     */
    String url = "";
    
    int defaultEventImgRes = 0;
    String defaultEventImgStr = "";
    
    public static interface DefinesEventViewHandler {
        public void OnDefinesEventViewUpdate(final String url); // let handler display image
        public void OnDefinesEventViewUpdateFailed(final String url); // let handler display default image
    }
    
    DefinesEventViewHandler handler = null;
    
    boolean bHighDensity = false;
    Bitmap defaultEventImg;
    

    /**
     * Constructor
     */
    public DefinesEventView(DefinesEventViewHandler eventHandler) {
        this.bHighDensity = false;
        handler = eventHandler;
        imageLibrary = App.data().getDownloadLibraryManager().getImageLibrary();

        {
            // The "_w" loading image is used unless the background color is exactly white.
            // EP_BACKGROUND_COLOR must be a value that Color.parseColor accepts.
            defaultEventImgStr = "default_slide_loading_w";
            if (Color.parseColor(App.data().defines().EP_BACKGROUND_COLOR) == Color.WHITE) {
                defaultEventImgStr = "default_slide_loading"; 
            }
            defaultEventImg =  FilesUtil.getBitmap(defaultEventImgStr);
        }
    }
    
    /**
     * Constructor - also set the high density flag
     */
    public DefinesEventView(DefinesEventViewHandler eventHandler, boolean bHighDensity) {
        this.bHighDensity = bHighDensity;
        handler = eventHandler;
        imageLibrary = App.data().getDownloadLibraryManager().getImageLibrary();

        {
            defaultEventImgStr = "default_slide_loading_w";
            if (Color.parseColor(App.data().defines().EP_BACKGROUND_COLOR) == Color.WHITE) {
                defaultEventImgStr = "default_slide_loading"; 
            }
            defaultEventImg =  FilesUtil.getBitmap(defaultEventImgStr);
        }
    }
    
    
    /**
     * Set the parameters of the cell view
     * 
     * @param title
     * @param subTitle
     * @param sideBannerStr
     * @param sideBannerColor
     * @param sideBannerTxtColor
     * @param showAccessory
     */
    public void SetParameters(String title, String subTitle,
                    String sideBannerStr, String sideBannerColor, String sideBannerTxtColor,
                    boolean showAccessory) {
        
        this.showAccessory = showAccessory;
        
        // None of these strings may be null, because each setter calls trim on it.
        SetTitle(title);
        SetSubTitle(subTitle);
        SetSideBanner(sideBannerColor, sideBannerStr, sideBannerTxtColor);
    }
    
    /**
     * Get the background resource name for the cell view
     * Default implementation - return empty string - no background
     * Can override this
     * 
     * @return background resource 
     */
    protected String GetCellBackground() {
        return "";
    }
    
    /**
     * Set the title
     * @param title
     */
    public void SetTitle(String title) {
        // A null title throws here because of trim.
        this.title = title.trim();
    }
    
 
    /**
     * Set the subtitle
     * @param subTitle
     */
    public void SetSubTitle(String subTitle) {
        this.subTitle = subTitle.trim();
    }

    /**
     * Set the side banner options
     * @param sideBannerColor
     * @param sideBannerStr
     * @param sideBannerTxtColor
     */
    public void SetSideBanner(String sideBannerColor, String sideBannerStr, String sideBannerTxtColor) {
        // The parameter order is color, text, text color, which differs from SetParameters (text,
        // color, text color).
        this.sideBannerStr = sideBannerStr.trim();
        this.sideBannerColor = sideBannerColor.trim();
        this.sideBannerTxtColor = sideBannerTxtColor.trim(); 
    }
    
    
    /**
     * Set the icon image path
     * @param iconImg
     */
    public void SetIconImage(String iconImg) {
      this.iconImg = iconImg;
    }
    
    protected ImageView BuildIconImageView(ImageView iconIv, String iconImg) {
        // The url is recorded before the load starts, so download callbacks that arrive during the
        // load can be matched to it.
        this.url = iconImg;

        // zero background
        iconIv.setBackgroundColor(0);  // transparent
        defaultEventImgRes = FilesUtil.getDrawableResource(defaultEventImgStr);

        DefinesImageView definesImageView = new DefinesImageView();
                
        // A failure is only logged. The icon keeps whatever it already shows, such as the default
        // image set in BuildViewFromTags.
        if (!definesImageView.BuildImageView(iconImg,  iconIv, storeImages, defaultEventImgRes, null, this, true)) {
            LogUtil.e("DefinesEventView", "BuildIconImageView:BuildImageView Failed " + iconImg);
        }
       
        return iconIv;
    }
    
    protected ImageView CreateIconImage(final Context context, final String iconImg) {
        final ImageView iconIv = new ImageView(context);
        iconIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        BuildIconImageView(iconIv, iconImg);
        return iconIv;
    }
    
    /**
     * Build view from tags of any existing items.   This supports faster re-rendering
     * as the list items will just need to have their tags set by the underlying adapter.
     *  
     * If tags are not set by the adapter, they will be set when this method is called 
     * and new views are created.
     * 
     * @param context  current context
     * @param view   tag view from which to build cell view
     * @return view with all the views having their correct values 
     */
    public View BuildViewFromTags(Context context, View view) {
        // Create the background image
        ImageView bgView = (ImageView) view.findViewById(BG_IMG_VIEW);
        if (bgView != null) {
            int resID = FilesUtil.getDrawableResource(GetCellBackground());
            bgView.setImageResource(resID);
        }
        
        
        // create the side banner
        EPRotatedTextView sideBannerView = (EPRotatedTextView) view.findViewById(SIDE_BANNER_VIEW);
        if (sideBannerView != null) {
            // The banner is shown only when it has text. INVISIBLE still keeps its width, so rows
            // stay aligned. Empty colors fall back to a white background and black text, and any
            // non-empty color must be parseable.
            if (!sideBannerStr.equals("")) {
                sideBannerView.setVisibility(View.VISIBLE);
            }
            else {
                sideBannerView.setVisibility(View.INVISIBLE);
            }

            if (!sideBannerColor.equals("")) {
                sideBannerView.setBackgroundColor(Color.parseColor(sideBannerColor));
            }
            else {
                sideBannerView.setBackgroundColor(Color.WHITE);
            }

            if (!sideBannerTxtColor.equals("")) {
                sideBannerView.setTextColor(Color.parseColor(sideBannerTxtColor));
            }
            else {
                sideBannerView.setTextColor(Color.BLACK);
            }

            sideBannerView.setText( sideBannerStr );

            sideBannerView.setId( SIDE_BANNER_VIEW );
        }
        
        
        // Create the icon image
        ImageView iconView = (ImageView) view.findViewById(ICON_IMG_VIEW);
        if (iconView != null) {
            try {
                // show the default image first
                if (defaultEventImgRes == 0) {
                    defaultEventImgRes = FilesUtil.getDrawableResource(defaultEventImgStr);
                }
                iconView.setImageResource(defaultEventImgRes);
                
                // Pointing iconIv at the recycled view lets download callbacks update the image
                // that is actually on screen.
                iconIv = iconView;
                BuildIconImageView(iconView, iconImg);
                
            } catch(OutOfMemoryError e) {
                LogUtil.e(TAG, "OutOfMemoryError: " + e.getLocalizedMessage());
            } catch(Exception e) {
                LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
            }
            
        }
        
        // Create the main text
        TextView titleView = (TextView) view.findViewById(TITLE_TEXT_VIEW);
        if (titleView != null) {
            titleView.setText(title);
        }
        
        // Create the subtitle
        TextView subtitleView = (TextView) view.findViewById(ORG_TEXT_VIEW);
        if (subtitleView != null) {
            subtitleView.setText(subTitle);
        }

        return view;   
    }

    
    /**
     * Build the views for this event cell item
     * 
     * @param context  context in which to create views 
     * @return view holding the cell
     */
    @Override
    public View BuildView(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        
        // Create the top level layout
        RelativeLayout relLayout = new RelativeLayout(context); 
        relLayout.setBackgroundColor(0);            // transparent
        
        // Create the top items layout
        LinearLayout topLayout = new LinearLayout(context);
        topLayout.setGravity(Gravity.CENTER_VERTICAL);
        topLayout.setBackgroundColor(0);     // clear background color        
        topLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        // Create the background image
        if (!GetCellBackground().equals("")) {
          bgIv = new ImageView(context);
          bgIv.setId(BG_IMG_VIEW);
        }
        
        // create the side banner
        EPRotatedTextView rotatedTextView = new EPRotatedTextView(context);
        // -2 and -1 are WRAP_CONTENT and MATCH_PARENT. The banner is as wide as its text and as
        // tall as the row.
        rotatedTextView.setLayoutParams( new ViewGroup.LayoutParams(-2, -1));
        rotatedTextView.setVisibility(View.INVISIBLE);
        rotatedTextView.setId(SIDE_BANNER_VIEW);
        rotatedTextView.setTextColor(Color.WHITE);
        // Here the banner needs both text and a color to appear. BuildViewFromTags shows it with
        // text alone and uses white as the default color.
        if (!sideBannerStr.equals("") && !sideBannerColor.equals("")) {
            rotatedTextView.setBackgroundColor(Color.parseColor(sideBannerColor));
            rotatedTextView.setText( sideBannerStr );
            rotatedTextView.setVisibility(View.VISIBLE);
        }
        topLayout.addView(rotatedTextView);
        
        // add icon image into a relativelayout so can be centered
        final int iconHeight = EPUtility.DP(80);
        
        RelativeLayout iconLayout = new RelativeLayout(context);
        // The icon box is a fixed square of 80dp, so rows line up whatever the image size.
        iconLayout.setLayoutParams(new ViewGroup.LayoutParams(iconHeight, iconHeight));        // constant size
        iconLayout.setBackgroundColor(0x00000000);     // clear background color
        iconLayout.setGravity(Gravity.CENTER);
        
        iconIv = new ImageView(context);
        iconIv.setId(ICON_IMG_VIEW);
        iconIv.setMinimumHeight(iconHeight);
        iconIv.setMinimumWidth(iconHeight);
        iconIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        final int smallpadding = EPUtility.DP(5);
        final int mediumpadding = EPUtility.DP(10);
        iconIv.setPadding(smallpadding, smallpadding, smallpadding, smallpadding);
        iconLayout.addView(iconIv);
        topLayout.addView(iconLayout);
        
        // Set the background image
        if (!GetCellBackground().equals("")) {
            topLayout.addView(bgIv);
        }
   
        // Create the main layout
        horLayout = new LinearLayout(context);
        horLayout.setLayoutParams( new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) );
        horLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Tagging the row with this object lets an adapter get the DefinesEventView back from the
        // view.
        horLayout.setTag(this);
        horLayout.setOrientation(LinearLayout.HORIZONTAL);
        horLayout.setKeepScreenOn(true);         
        
        // Create the text layout
        LinearLayout textLayout = new LinearLayout(context);
        // A weight of 1 lets the text take the width left over beside the icon.
        textLayout.setLayoutParams(  new LinearLayout.LayoutParams(-2, -2, 1f)  );
        textLayout.setOrientation(LinearLayout.VERTICAL);
        
        // Create the title textview
        titleTv = new TextView(context);        
        titleTv.setPadding(smallpadding, smallpadding, mediumpadding, 0);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  17.0f);
        titleTv.setTypeface(null, Typeface.BOLD);
        titleTv.setTextColor(Color.BLACK);
        titleTv.setText(title);
        titleTv.setId(TITLE_TEXT_VIEW);
        titleTv.setLayoutParams(  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)  );
        
        // create subtitle textview
        subtitleTv = new TextView(context);       
        subtitleTv.setPadding(mediumpadding, mediumpadding, mediumpadding, 0);
        subtitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        subtitleTv.setTextColor(Color.GRAY);
        subtitleTv.setText(subTitle);
        subtitleTv.setId(ORG_TEXT_VIEW);
        subtitleTv.setLayoutParams(  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)  );
        
        // Add view to main layout
        textLayout.addView(titleTv);
        textLayout.addView(subtitleTv);
        
        horLayout.addView(topLayout);
        horLayout.addView(textLayout);
        
        if (showAccessory) {
            // create the accessory image view
            ImageView iv_access = new ImageView(context);
            iv_access.setBackgroundColor(0);            // transparent background
            // The accessory is positioned with raw pixel padding, not dp. On a screen 1080px wide,
            // it starts 1060px from the left and 29px from the top.
            iv_access.setPadding(screenWidth-20, 29, 0, 0);
            iv_access.setImageBitmap(FilesUtil.getBitmap("detaildisclosurebutton@2x"));
            relLayout.addView(iv_access);
        }
            
        // horLayout is added last, so in the RelativeLayout it is drawn above the accessory image.
        relLayout.addView(horLayout);

        return relLayout;
    }
    
    /** 
     * Reuse the current view by updating it without rebuilding.
     * @return reused view
     */
    public View ReuseView() {
        // BuildView must have run first and Destroy must not have run; otherwise these fields are
        // null. The value returned is the top-level layout built by BuildView.
        BuildIconImageView(iconIv, iconImg);
        titleTv.setText(title);
        subtitleTv.setText(subTitle);
        return (View) horLayout.getParent();
    }
    
    
    /** 
     * DownloadLibraryUpdate - image has been downloaded
     * 
     * @param originalUrl url of the downloaded image
     */
    @Override
    public void DownloadLibraryUpdate(final String originalUrl) {
        // The static helper always receives the update, but the handler is told only when it
        // matches the current icon url.
        DefinesImageView.DownloadLibraryUpdate(url, originalUrl, iconIv, imageLibrary, this); 
        if (url.equals(originalUrl)) {
            if (handler != null) {
                handler.OnDefinesEventViewUpdate(originalUrl);
            }
        }
    }
    
    public void DownloadLibraryUpdatePercent(final String originalUrl, int percentage) {
    }
    

    public void DownloadLibraryUpdateFailed(final String originalUrl, boolean bNoSpace) {
        // The default loading resource is passed so the helper can show it when a download fails.
        DefinesImageView.DownloadLibraryUpdateFailed(url, originalUrl, iconIv, defaultEventImgRes, imageLibrary, this); 
        if (url.equals(originalUrl)) {
            if (handler != null) {
                handler.OnDefinesEventViewUpdateFailed(originalUrl);
            }
        }
    }
    
    /**
     * Drops the references to the views, library and bitmap. Because these fields become null,
     * ReuseView must not be called afterwards.
     */
    public void Destroy() {
        bgIv = null;
        iconIv = null;
        horLayout = null;
        titleTv = null;
        subtitleTv = null;
        imageLibrary = null;
        defaultEventImg = null;
    }
}
