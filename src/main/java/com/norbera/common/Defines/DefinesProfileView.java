/*
 * Builds a profile card view: a fixed-height RelativeLayout with a nine-patch background, a
 * clickable portrait with a loading spinner, an optional small badge image, and name, title and
 * organization text. Callers store values through the setters first, then call BuildView, which
 * creates the widgets with fixed ids and finishes by calling BuildViewFromTags to push the stored
 * values into them. Refresh reloads the portrait and badge into widgets already built. Download
 * callbacks and image-view callbacks are forwarded to the DefinesProfileViewHandler given to the
 * constructor.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.App;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.View.EPImageView;

public class DefinesProfileView extends DefinesImageView implements DownloadLibraryItem.DownloadLibraryHandler, EPImageView.Interface
{
	/**
	 * Receives portrait load results by URL and taps on the portrait; the view calls it from its
	 * download callbacks, its EPImageView callback and the portrait's click listener.
	 */
	public interface DefinesProfileViewHandler
	{
		void onDefinesProfileViewUpdate(String url);
		void onDefinesProfileViewUpdateFailed(String url);
		void onDefinesProfileImageClick();
	}
	
	private static final String TAG = "DefinesProfileView";
	
	/**
	 * Drawable name applied to a child with id BG_IMG_VIEW; subclasses override it to change the
	 * background. BuildView creates no view with that id, so it only has an effect on views passed
	 * to BuildViewFromTags that contain one.
	 */
	protected String GetCellBackground()
	{
		return "profile_1";
	}

	/**
	 * Ids given to the child widgets so BuildViewFromTags can find them with findViewById.
	 */
	private static final int BG_IMG_VIEW = 100;
	static final int ICON_IMG_VIEW = 101;
	private static final int NAME_TEXT_VIEW = 102;
	private static final int TITLE_TEXT_VIEW = 103;
	private static final int ORG_TEXT_VIEW = 104;
	private static final int ICON_IMG_FG_VIEW = 105;
	
	/**
	 * All strings start empty so BuildView can render before any setter has run.
	 */
	private String first = "";
	private String last = "";
	private String name = "";
	private String title = "";
	private String subTitle = "";
	private EPImageView iconIv = null;
	private ImageView iconIv2 = null;
	private String iconImg = "";
	private String iconImgFg = "";
	private TextView nameTv = null;
	private TextView titleTv = null;
	private TextView subtitleTv = null;
	private DownloadLibrary imageLibrary = null;
	private int defaultSpeakerImgRes = 0;
	/**
	 * Placeholder image name handed to the EPImageView; the constructor picks it from the theme
	 * background color.
	 */
	private String defaultSpeakerImgStr = "";
	private DefinesProfileViewHandler handler = null;
	private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
	private ProgressBar progressBar = null;
	/**
	 * Keeps the requested spinner state so BuildView can apply it to widgets created after
	 * SetProgressVisible was called.
	 */
	private boolean bProgVisible = false;
	
	public DefinesProfileView(DefinesProfileViewHandler newHandler)
	{
		handler = newHandler;
		imageLibrary = App.data().getDownloadLibraryManager().getImageLibrary();
		
		defaultSpeakerImgStr = "default_speaker_w";
		// Color.parseColor throws IllegalArgumentException on an unparsable string, so
		// EP_BACKGROUND_COLOR must be a valid color; only exact opaque white such as "#FFFFFF"
		// selects default_speaker, while "#FEFFFF" keeps the _w image.
		if(Color.parseColor(App.data().defines().EP_BACKGROUND_COLOR) == Color.WHITE)
		{
			defaultSpeakerImgStr = "default_speaker";
		}
	}

	
	/**
	 * The name is first and last joined by one space and then trimmed, so "Ann" with an empty last
	 * name gives "Ann", not "Ann ". title and org must not be null, since SetTitle and SetSubTitle
	 * call trim on them.
	 */
	public void SetParameters(String first, String last, String title, String org)
	{
		this.first = first;
		this.last = last;
		SetName(first + " " + last);
		SetTitle(title);
		SetSubTitle(org);
	}
	
	/**
	 * Only stores the value; the text on screen changes on the next BuildView or
	 * BuildViewFromTags.
	 */
	public void SetName(String newName)
	{
		name = newName.trim();
	}
	
	public void SetTitle(String newTitle)
	{
		title = newTitle.trim();
	}
	
	public void SetSubTitle(String newSubTitle)
	{
		subTitle = newSubTitle.trim();
	}
	
	/**
	 * Only stores the URL; Refresh or a later build loads it. DownloadLibraryUpdate also compares
	 * incoming URLs against it.
	 */
	public void SetIconImage(String imageUrl)
	{
		iconImg = imageUrl;
	}
	
	/**
	 * true shows the spinner and sets the portrait to GONE, and false does the reverse. Widgets
	 * not built yet are skipped, and BuildView applies the stored flag later.
	 */
	public void SetProgressVisible(boolean visible)
	{
		bProgVisible = visible;
		if(bProgVisible)
		{
			if(progressBar != null) progressBar.setVisibility(View.VISIBLE);
			if(iconIv != null) iconIv.setVisibility(View.GONE);
		}
		else
		{
			if(progressBar != null) progressBar.setVisibility(View.GONE);
			if(iconIv != null) iconIv.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Asset file name under images/ for the badge. A non-empty value has to be set before
	 * BuildView, or the badge view is not created at all.
	 */
	public void SetForegroundDrawable(String foregroundImg)
	{
		iconImgFg = foregroundImg;
	}

	/**
	 * Fills whichever of the tagged children exist in v from the stored fields and returns v. Each
	 * id is looked up and skipped when absent, so a view holding only some of them also works.
	 */
	public View BuildViewFromTags(View v)
	{
			ImageView bgIv = (ImageView)v.findViewById(BG_IMG_VIEW);
			if(bgIv != null)
			{
				int resID = FilesUtil.getDrawableResource(GetCellBackground());
				bgIv.setImageResource(resID);
			}

		EPImageView epIv = (EPImageView)v.findViewById(ICON_IMG_VIEW);
		if(epIv != null)
		{
			// Runs after BuildView has applied the progress flag, so the portrait ends up visible
			// whatever that flag was.
			epIv.setVisibility(View.VISIBLE);
			epIv.loadImage(iconImg);
		}

		ImageView fgIv = (ImageView)v.findViewById(ICON_IMG_FG_VIEW);
		if(fgIv != null)
		{
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch. Either
			// failure is logged and the badge stays blank instead of aborting the build.
			try
			{
				fgIv.setImageBitmap(FilesUtil.getBitmapFromAssetImages("images/" + iconImgFg));
			}
			catch (OutOfMemoryError e)
			{
				LogUtil.e(TAG, "OutOfMemoryError: " + e.getLocalizedMessage());
			}
			catch (Exception e)
			{
				LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
			}
		}

		TextView nameView = (TextView)v.findViewById(NAME_TEXT_VIEW);
		if(nameView != null)
		{
			nameView.setText(name);
		}
		
		TextView titleView = (TextView)v.findViewById(TITLE_TEXT_VIEW);
		if(titleView != null)
		{
			titleView.setText(title);
		}

		TextView subtitleView = (TextView)v.findViewById(ORG_TEXT_VIEW);
		if(subtitleView != null)
		{
			subtitleView.setText(subTitle);
		}

		return v;
	}

	@Override
	public View BuildView(Context context)
	{
		// Sizes converted from dp to pixels by EPUtility.DP, computed once for the layout below.
		int dp10 = EPUtility.DP(10);
		int dp20 = EPUtility.DP(20);
		int dp30 = EPUtility.DP(30);
		int dp40 = EPUtility.DP(40);
		int dp50 = EPUtility.DP(50);
		int dp60 = EPUtility.DP(60);
		int dp95 = EPUtility.DP(95);
		int dp175 = EPUtility.DP(175);
		
		RelativeLayout relLayout = new RelativeLayout(context);
		// The card is a fixed 175 dp tall; the badge container below uses the same height, so its
		// bottom gravity lines up with the card's bottom edge.
		relLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp175));
		
		Resources res = context.getResources();
    	int resID = FilesUtil.getResourceByName("bg_profile", "drawable", context);
    	if(resID != 0)
    	{
			Bitmap bmp = BitmapFactory.decodeResource(res, resID);
			// Only a compiled nine-patch resource keeps its chunk after decoding. For a plain
			// image the check below fails, a toast is shown and the card gets no background.
			byte[] chunk = bmp.getNinePatchChunk();

			if(NinePatch.isNinePatchChunk(chunk))
			{
				// An empty Rect gives the drawable zero padding.
				NinePatchDrawable drawable = new NinePatchDrawable(bmp, chunk, new Rect(), null);
				relLayout.setBackgroundDrawable(drawable);
			}
			else
			{
				Toast.makeText(context, "Resource Error, not nine-patch: bg_profile", Toast.LENGTH_SHORT).show();
			}
    	}
    	else
    	{
			Toast.makeText(context, "Resource Error, unable to find resource: bg_profile", Toast.LENGTH_SHORT).show();
    	}
		
	    LinearLayout linLayout = new LinearLayout(context);
    	linLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		linLayout.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
	    relLayout.addView(linLayout);

	    LinearLayout iconLayout = new LinearLayout(context);
    	iconLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Left and top padding push the portrait right and down inside the card; the text column
		// below uses its own padding of dp20 and dp60.
		iconLayout.setPadding(dp50, dp40, 0, 0);
		iconLayout.setBackgroundColor(Color.TRANSPARENT);
		iconLayout.setGravity(Gravity.CENTER);
	    linLayout.addView(iconLayout);
	    
	    progressBar = new ProgressBar(context);
	    progressBar.setIndeterminate(true);
	    iconLayout.addView(progressBar);
			
		// Passing this as the Interface routes the image view's update notices to
		// onIconImageViewUpdate.
		iconIv = new EPImageView(context, defaultSpeakerImgStr, this);
		iconIv.setLayoutParams(new LinearLayout.LayoutParams(dp95, dp95));
		iconIv.setId(ICON_IMG_VIEW);
		iconIv.setScaleType(scaleType);
		iconIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				handler.onDefinesProfileImageClick();
			}
		});
		iconLayout.addView(iconIv);
		
		// Applied once both the spinner and the portrait exist, so a SetProgressVisible call made
		// before BuildView takes effect.
		SetProgressVisible(bProgVisible);
		
		// The badge goes straight into the RelativeLayout rather than linLayout, so it is drawn
		// over the card content.
		if(!iconImgFg.equals(""))
		{
		    LinearLayout iconLayout2 = new LinearLayout(context);
	    	iconLayout2.setLayoutParams(new ViewGroup.LayoutParams(dp175, dp175));
	    	iconLayout2.setPadding(0, 0, dp20, dp10);
			iconLayout2.setBackgroundColor(Color.TRANSPARENT);
			iconLayout2.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
			
			iconIv2 = new ImageView(context);
			iconIv2.setLayoutParams(new LinearLayout.LayoutParams(dp30, dp30));
			iconIv2.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iconIv2.setId(ICON_IMG_FG_VIEW);
			iconLayout2.addView(iconIv2);
			
			relLayout.addView(iconLayout2);
		}
			
	    LinearLayout verLayout = new LinearLayout(context);
    	verLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	    verLayout.setOrientation(LinearLayout.VERTICAL);
		verLayout.setPadding(dp20, dp60, 0, 0);
	    linLayout.addView(verLayout);
		
	    nameTv = new TextView(context);
		nameTv.setTextSize(20);
		nameTv.setTextColor(Color.parseColor(App.data().defines().EP_FOREGROUND_COLOR));
		nameTv.setText(name);
		nameTv.setId(NAME_TEXT_VIEW);
		nameTv.setBackgroundColor(Color.TRANSPARENT);
		nameTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		verLayout.addView(nameTv);

		titleTv = new TextView(context);
		titleTv.setPadding(dp20, dp10, 0, dp10);
		titleTv.setTextSize(14);
		titleTv.setTextColor(Color.GRAY);
		titleTv.setText(title);
		titleTv.setId(TITLE_TEXT_VIEW);
		titleTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		verLayout.addView(titleTv);
		
		subtitleTv = new TextView(context);
		subtitleTv.setPadding(dp20, dp10, 0, dp10);
		subtitleTv.setTextSize(14);
		subtitleTv.setTextColor(Color.GRAY);
		subtitleTv.setText(subTitle);
		subtitleTv.setId(ORG_TEXT_VIEW);
		subtitleTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		verLayout.addView(subtitleTv);

		// BuildViewFromTags then loads the portrait URL and the badge bitmap through the ids just
		// assigned, and sets the text again from the same fields.
		return BuildViewFromTags(relLayout);		
	}
	
	/////////////////////////////////////////////
	// DownloadLibraryHandler Implementation
	/////////////////////////////////////////////
	
	@Override
	public void DownloadLibraryUpdate(String url)
	{
		// Only the URL of the current portrait is forwarded; updates for other images in the
		// shared library are ignored.
		if(url.equals(iconImg))
		{
			if(handler != null)
			{
				handler.onDefinesProfileViewUpdate(url);
			}
		}
	}
	
	@Override
	public void DownloadLibraryUpdateFailed(String url, boolean bNoSpace)
	{
		// Failures are forwarded for any URL, without the match used for successes, and the
		// no-space flag is not passed on.
		if(handler != null)
		{
			handler.onDefinesProfileViewUpdateFailed(url);
		}
	}
	
	@Override
	public void DownloadLibraryUpdatePercent(String url, int percent)
	{
	}
	
	/**
	 * Drops the built widgets and the library. Afterwards Refresh and SetProgressVisible skip the
	 * portrait, because iconIv is null.
	 */
	public void Destroy()
	{
		iconIv = null;
		nameTv = null;
		titleTv = null;
		subtitleTv = null;
		imageLibrary = null;
	}
	
	/**
	 * Takes effect only on a later BuildView, which reads scaleType when it creates the portrait.
	 */
	@Override
	public void SetScaleType(ImageView.ScaleType s)
	{
		scaleType = s;
	}

	
	/**
	 * Reloads the portrait from iconImg and decodes the badge again from iconImgFg into the
	 * widgets already built. The text fields are not updated here.
	 */
	public void Refresh()
	{
		if(iconIv != null)
		{
			iconIv.loadImage(iconImg);
		}
		if(iconIv2 != null)
		{
			iconIv2.setImageBitmap(FilesUtil.getBitmapFromAssetImages("images/" + iconImgFg));
		}
	}
	
	/**
	 * Called by the EPImageView when its image updates, and reported to the handler the same way
	 * as a matching download.
	 */
	@Override
	public void onIconImageViewUpdate(String iconImg)
	{
		handler.onDefinesProfileViewUpdate(iconImg);
	}
	
}
