/*
 * Builds and fills a list row showing an icon, a two-line title and a one-line gray subtitle,
 * along with an accessory arrow and small note, like and lock markers. BuildView creates an empty
 * row skeleton whose icon and text views carry the fixed ids declared below. BuildViewFromTags
 * then looks those ids up in a given row and applies the state stored by the setters, so each
 * setter must run before the build step that reads it. Loading the icon records its url and the
 * image library, which the download callbacks later use to refresh iconIv and to pass matching
 * events on to handler.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.ImageReceiver;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

public class DefinesIntHtmlItemView extends DefinesView implements DownloadLibraryItem.DownloadLibraryHandler, ImageReceiver.ImageReceivedCallback {
    private static final String TAG = "DefinesIntHtmlItemView";
	private boolean bDownloaded = false;
	/**
	 * When true, BuildViewFromTags shows the lock marker; when false the marker is made invisible
	 * but keeps its place.
	 */
	private boolean bAuth = false;
	private String title = "";
	private String subtitle = "";
	/**
	 * Subtitle right padding in pixels; SetSubRightPad converts its dp argument before storing it
	 * here.
	 */
	private int subRightPad = 5;
	private boolean bShowAccessory = true;
	private ImageView iconIv = null;
	private TextView titleTv = null;
	private TextView subtitleTv = null;
	/**
	 * FillIconImage sets these to the image library and the icon url being loaded, and the
	 * download callbacks compare incoming urls against url to tell whether an event belongs to
	 * this row.
	 */
	private DownloadLibrary imageLibrary = null;
	private String url = "";
	/**
	 * Drawable name shown while the icon loads; a null or empty value falls back to
	 * default_slide_loading.
	 */
	private String defaultIconImg = "icon_paper";
	private String iconImg = "";
	private DownloadLibraryItem.DownloadLibraryHandler handler = null;
	private boolean bNote = false;
	private boolean bLike = false;
	/**
	 * Decides child order in the RelativeLayout, where later children draw on top: true adds the
	 * background before the icon column so it sits behind the icon, and false adds it after so it
	 * covers the icon.
	 */
	private boolean putBackgroundBack = false;
	private String bgImg = "";
	private ImageView bgIv = null;
	/**
	 * Ids given to the row's child views so BuildViewFromTags can find them again with
	 * findViewById; BuildView passes the mini-icon values by number to the view factory.
	 */
	static final int ICON_NOTE = 100;
	static final int ICON_LIKE = 101;
	static final int ICON_LOCK = 102;
	static final int ICON_IMAGE_VIEW = 103;
	static final int TEXTVIEW_TITLE = 104;
	static final int TEXTVIEW_SUBTITLE = 105;
	
	/**
	 * Shows or hides the first view under v whose tag equals name, such as note, like or access
	 * from BuildView. INVISIBLE keeps the icon's space, and nothing happens when no view has that
	 * tag.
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
	
	public void SetLike(boolean val) {
	    bLike = val;
	}
	
	public void SetNote(boolean val) {
	    bNote = val;
	}
	
	public void ShowAccessory(boolean val) {
		bShowAccessory = val;
	}
	
	/**
	 * A null argument keeps the previous title, which starts as empty.
	 */
	public void SetTitle(String str) {
	    if (str != null) {
	        title = str.trim();
	    }
	}
	
	public void SetSubtitle(String str) {
	    if (str != null) {
	        subtitle = str.trim();
	    }
	}
	
	protected String GetCellBackground() {
		return bgImg;
	}
	
	public void SetBgImg(String bgImgName) {
	    bgImg = bgImgName;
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
	
	public void SetSubRightPad(int rightPad) {
	    // Converted once here, so SetSubRightPad(10) stores ten dp as pixels and both build steps
	    // use the stored value as is.
	    subRightPad = EPUtility.DP(rightPad);
	}
	
	/**
	 * Null becomes empty, so iconImg is never null.
	 */
	public void SetIconImage(String img) {
		if (img != null) {
			iconImg = img;
		} else {
			iconImg = "";
		}
	}
	/**
	 * Sizes an existing ImageView to the 70 by 80 dp icon box with 5 dp padding, starts loading
	 * img through DefinesImageView with the default drawable as placeholder, and applies alpha
	 * last. A failed BuildImageView is only logged in debug builds, and the view is still returned
	 * with its layout set.
	 */
	private ImageView FillIconImage(Context context, ImageView iv, String img, int alpha) {
		int pad5 = EPUtility.DP(5.0F);
	
	    iv.setMinimumWidth(iconWidth());
	    iv.setMinimumHeight(iconHeight());
	    iv.setLayoutParams(new LinearLayout.LayoutParams(iconWidth(), iconHeight()));
	    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    iv.setBackgroundColor(Color.TRANSPARENT);
	    iv.setPadding(pad5, pad5, pad5, pad5);
	    iv.setAdjustViewBounds(true);
	    
	    // Saved so that DownloadLibraryUpdate can later match events for this icon.
	    imageLibrary = App.data().getDownloadLibraryManager().getImageLibrary();
	    url = img;
	    
	    int defaultImgRes = 0;
        if (defaultIconImg == null || defaultIconImg.equals("")) {
            defaultImgRes = FilesUtil.getDrawableResource("default_slide_loading");
        } else {
            defaultImgRes = FilesUtil.getDrawableResource(defaultIconImg);
        }
        DefinesImageView definesImageView = new DefinesImageView();
        if (!definesImageView.BuildImageView(img, iv, true, defaultImgRes, null, this, false)) {
            if (App.data().defines().EP_DEBUG)
                Log.e(TAG, "BuildImageView Failed "+img);
        }
	    
	    iv.setAlpha(alpha);
	    
		return iv;
	}
	
	private int iconHeight() {
		return EPUtility.DP(80.0F);
	}
	private int iconWidth() {
		return EPUtility.DP(70.0F);
	}

	@Override
	public View BuildView(Context context) {
		int pad5 = EPUtility.DP(5.0F);
		int pad10 = EPUtility.DP(10.0F);
		int pad20 = EPUtility.DP(20.0F);
		int pad32 = EPUtility.DP(32.0F);
		// The icon column is as wide as the icon is tall, 80 dp, and its CENTER gravity leaves 5
		// dp on each side of the 70 dp icon.
		int imgWidth = iconHeight();
		int cellPixelHeight = EPUtility.DP(90.0F);
		// EP_FOREGROUND_COLOR must be a string Color.parseColor accepts, or this throws
		// IllegalArgumentException.
		int textColor = Color.parseColor( App.data().defines().EP_FOREGROUND_COLOR );
		
		RelativeLayout relLayout = new RelativeLayout(context);
		relLayout.setBackgroundColor(Color.TRANSPARENT);
	     
		relLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellPixelHeight));
		relLayout.setGravity(Gravity.RIGHT);
		
		// The accessory's visibility is fixed here from bShowAccessory, so ShowAccessory must be
		// called before BuildView.
		NorbeRaViewFactory.AddAbsoluteBitmap(context, relLayout, "disclosurebutton@2x", "access", pad10, EPUtility.DP(35), true, pad20, pad20, 255, bShowAccessory);
		// Note and like markers start hidden. The trailing 100 and 101 equal ICON_NOTE and
		// ICON_LIKE, the ids BuildViewFromTags looks up to show them.
		NorbeRaViewFactory.AddAbsoluteBitmap(context, relLayout, "mini_note@2x", "note", pad10, pad10, true, pad20, pad20, 255, false, 100);
	    NorbeRaViewFactory.AddAbsoluteBitmap(context, relLayout, "mini_star@2x", "like", pad32, pad10, true, pad20, pad20, 255, false, 101);
	    
	    int alpha = 255;
	    int lockSize = 14;
        int pwLock = EPUtility.DP(lockSize);
        int phLock = EPUtility.DP(lockSize);
        int pwOffset = EPUtility.DP((int) (40));
        int phOffset = EPUtility.DP((int) (68));
        // The trailing 102 equals ICON_LOCK, which lets BuildViewFromTags set the lock's alpha and
        // visibility later.
        NorbeRaViewFactory.AddAbsoluteBitmap(context, relLayout, "mini_lock", "like", pwOffset, phOffset, false, pwLock, phLock, alpha, false, 102);
		
		iconIv = new ImageView(context);
		// Only the id is set here; FillIconImage gives it a size and an image during
		// BuildViewFromTags.
		iconIv.setId(ICON_IMAGE_VIEW);
		
		LinearLayout iconLayout = new LinearLayout(context);
		iconLayout.setBackgroundColor(Color.TRANSPARENT);
		iconLayout.setLayoutParams(new ViewGroup.LayoutParams((int) imgWidth, cellPixelHeight));
		iconLayout.setGravity(Gravity.CENTER);
		iconLayout.addView(iconIv);
		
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
		
        LinearLayout verLayout = new LinearLayout(context);
        // A left padding of imgWidth minus 5 dp gives 75 dp, the right edge of the icon centred in
        // the 80 dp column, so the text starts right where the icon ends.
        verLayout.setPadding((int) (imgWidth - pad5), 0, pad5, 0);
        verLayout.setBackgroundColor(Color.TRANSPARENT);
        verLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellPixelHeight));
        verLayout.setOrientation(LinearLayout.VERTICAL);
        verLayout.setBackgroundColor(Color.TRANSPARENT);
        verLayout.setGravity(Gravity.CENTER_VERTICAL);
        
        titleTv = new TextView(context);
        titleTv.setGravity(Gravity.CENTER_VERTICAL);
        titleTv.setPadding(0, pad5, EPUtility.DP(50.0F), pad5);
        titleTv.setLines(2);
        titleTv.setTextColor(textColor);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
        titleTv.setEllipsize(TextUtils.TruncateAt.END);
        titleTv.setId(TEXTVIEW_TITLE);
        verLayout.addView(titleTv);
        
        subtitleTv = new TextView(context);
        subtitleTv.setGravity(Gravity.CENTER_VERTICAL);
        subtitleTv.setPadding(0, pad5, subRightPad, pad5);
        subtitleTv.setLines(1);
        subtitleTv.setSingleLine();
        subtitleTv.setTextColor(textColor);
        subtitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
        subtitleTv.setEllipsize(TextUtils.TruncateAt.END);
        // This gray replaces the textColor set above, so the subtitle is always gray.
        subtitleTv.setTextColor(Color.GRAY);
        subtitleTv.setId(TEXTVIEW_SUBTITLE);
        verLayout.addView(subtitleTv);
        
        LinearLayout horLayout = new LinearLayout(context);
        horLayout.setOrientation(LinearLayout.HORIZONTAL);
        horLayout.setLayoutParams(new ViewGroup.LayoutParams(320, ViewGroup.LayoutParams.MATCH_PARENT));
        horLayout.setBackgroundColor(Color.TRANSPARENT);
        
        relLayout.addView(verLayout);
        relLayout.addView(horLayout);
        
        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setGravity(Gravity.LEFT);
        wrapper.addView(relLayout);

		return wrapper;
	}

	/**
	 * Fills a row made by BuildView from this object's state, looking each child up by id and
	 * skipping any that are missing, which lets a row built earlier be refilled. Each image step
	 * catches OutOfMemoryError and other exceptions, logs them only in debug builds, and carries
	 * on with the remaining steps.
	 */
	public View BuildViewFromTags(Context context, View v) {
	    
	    if (!bDownloaded) {
	        
	    }
		
	    // The icon and the lock are both drawn at 100 of 255, about 40 percent opacity.
	    int alpha = 100;
        ImageView iv = (ImageView)v.findViewById(ICON_IMAGE_VIEW);
        if (iv != null) {
            try {
                iv = FillIconImage(context, iv, iconImg, alpha);
            } catch(OutOfMemoryError e) {
                if (App.data().defines().EP_DEBUG)
                    Log.e(TAG, "OutOfMemoryError: "+e.getLocalizedMessage());
            } catch(Exception e) {
                if (App.data().defines().EP_DEBUG)
                    Log.e(TAG, "Exception: "+e.getLocalizedMessage());
            }
        }
        
        ImageView ivLike = (ImageView)v.findViewById(ICON_LIKE);
        if (ivLike != null) {
            try {
                if (bLike) {
                    ivLike.setVisibility(View.VISIBLE);
                } else {
                    ivLike.setVisibility(View.GONE);
                }
            } catch(OutOfMemoryError e) {
                if (App.data().defines().EP_DEBUG)
                    Log.e(TAG, "OutOfMemoryError: "+e.getLocalizedMessage());
            } catch(Exception e) {
                if (App.data().defines().EP_DEBUG)
                    Log.e(TAG, "Exception: "+e.getLocalizedMessage());
            }
        }
        
        ImageView ivNote = (ImageView)v.findViewById(ICON_NOTE);
        if (ivNote != null) {
            try {
                if (bNote) {
                    ivNote.setVisibility(View.VISIBLE);
                } else {
                    ivNote.setVisibility(View.GONE);
                }
            } catch(OutOfMemoryError e) {
                if (App.data().defines().EP_DEBUG)
                    Log.e(TAG, "OutOfMemoryError: "+e.getLocalizedMessage());
            } catch(Exception e) {
                if (App.data().defines().EP_DEBUG)
                    Log.e(TAG, "Exception: "+e.getLocalizedMessage());
            }
        }
        
        ImageView ivLock = (ImageView)v.findViewById(ICON_LOCK);
        if (ivLock != null) {
            try {
                ivLock.setAlpha(alpha);
                if (bAuth) {
                    ivLock.setVisibility(View.VISIBLE);
                } else {
                    ivLock.setVisibility(View.INVISIBLE);
                }
            } catch(OutOfMemoryError e) {
                if (App.data().defines().EP_DEBUG)
                    Log.e(TAG, "OutOfMemoryError: "+e.getLocalizedMessage());
            } catch(Exception e) {
                if (App.data().defines().EP_DEBUG)
                    Log.e(TAG, "Exception: "+e.getLocalizedMessage());
            }
        }
        
        TextView tv = (TextView)v.findViewById(TEXTVIEW_TITLE);
        if (tv != null) {
            tv.setText(title);
        }
        
        tv = (TextView)v.findViewById(TEXTVIEW_SUBTITLE);
        if (tv != null) {
            tv.setText(subtitle);
            // The padding is reapplied so that a later SetSubRightPad also reaches a row that was
            // already built.
            tv.setPadding(0, 5, subRightPad, 5);
        }
        
		return v;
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

	/**
	 * Routed the same way as DownloadLibraryUpdate; bNoSpace reaches handler unchanged.
	 */
	@Override
	public void DownloadLibraryUpdateFailed(String updatedUrl, boolean bNoSpace) {
		
	    DefinesImageView.DownloadLibraryUpdateFailed(url, updatedUrl, iconIv, 0, imageLibrary, this);
	    
		if (url.equals(updatedUrl) && handler != null) {
			handler.DownloadLibraryUpdateFailed(updatedUrl, bNoSpace);
		}
	}

	/**
	 * Progress, authentication and permission events are ignored, so the icon changes only on
	 * completion or failure.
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
