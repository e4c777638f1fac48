/*
 * Loads an image into an Android ImageView from one of several sources: a remote http address
 * through the app's shared download library, a file path, a bundled drawable named directly or by
 * a "urn:norbera:all:file:res:" string, or an asset image. BuildView2 creates one ImageView per
 * instance, tags it with this object, sizes it from the configured dimensions and passes it to
 * BuildImageView, which picks a source from the shape of the image string. For an http image not
 * yet cached, a placeholder is shown and a download handler is registered. When the library later
 * reports that URL, DownloadLibraryUpdate swaps in the cached file and AdjustImageView resizes the
 * view to screen width. The tag set on the view is what the static helpers check to decide whether
 * to resize it.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norbera.common.App;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.DownloadLibraryItem.DownloadLibraryHandler;
import com.norbera.common.ImageReceiver;
import com.norbera.common.ImageReceiver.ImageReceivedCallback;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.File;

/**
 * Implements the download handler so that library callbacks reach the instance, which then uses
 * the url, iv, imageLibrary and defaultImgRes fields saved during the build.
 */
public class DefinesImageView extends DefinesView implements DownloadLibraryHandler {
	private static final String TAG = "DefinesImageView"; 
	
	/**
	 * onDefinesImageViewUpdate is called from DownloadLibraryUpdate only when the reported URL
	 * equals this instance's url, after the view has been refreshed.
	 */
	public interface DefinesImageViewHandler {
		public void onDefinesImageViewUpdate(String url);
		public void onDefinesImageViewUpdateFailed(String url);
	}
	
	/**
	 * Zero means unset. SetDimensions and SetCustomScaling set these, and ScaleImage overwrites
	 * them with the scaled bitmap size, so a later BuildView2 uses them as exact layout params.
	 */
	private int width = 0;
	private int height = 0;
	private int minHeight = 0;
	private int maxHeight = 0;
	/**
	 * The prefix of this source string selects the loading path in BuildImageView and BuildView.
	 */
	private String mImg = "";
	/**
	 * Created lazily and reused across BuildView and BuildView2 calls; download callbacks draw
	 * into this same view.
	 */
	private ImageView iv = null;
	private boolean bRound = false;
	private DownloadLibrary imageLibrary = null;
	/**
	 * Remote address that callbacks compare against; it stays empty unless the image string starts
	 * with "http", which also matches "https".
	 */
	private String url = "";
	/**
	 * Placeholder resource; 0 means none, and then SetImageDefaultResource only logs and leaves
	 * the current image.
	 */
	private int defaultImgRes = 0;
	private boolean hidden = false;
	private DefinesImageViewHandler imageViewHandler = null;
	private ImageView.ScaleType scaleType = null;
	private boolean bCustomScaling = false;
	
	/**
	 * This constructor does not fetch the image library; imageLibrary stays null until BuildView2
	 * or BuildHttpImageView assigns it.
	 */
	public DefinesImageView() {
		super(null);
	}
	
	public DefinesImageView(DefinesImageViewHandler h) {
		super();
		
		imageViewHandler = h;
		imageLibrary = App.data().getDownloadLibraryManager().getImageLibrary();
	}
	
	public DefinesImageView(NorbeRaElement elem) {
		super(elem);
		
		imageLibrary = App.data().getDownloadLibraryManager().getImageLibrary();
	}
	
	public void SetDimensions(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	public void SetScaleType(ImageView.ScaleType st) {
		this.scaleType = st;
	}
	
	/**
	 * Marks the image for ScaleImage, which BuildView2 runs after loading to fit the bitmap into
	 * screen width by this height.
	 */
	public void SetCustomScaling(int height) {
		bCustomScaling = true;
		this.height = height;
	}
	
	public void SetImage(String img) {
		this.mImg = img;
		
		if (img.startsWith("http"))
			url = img;
	}
	
	/**
	 * Handles three cases. A cached local file is decoded and shown. An item that is known but not
	 * local gets the placeholder and a download call. An unknown item gets the placeholder, a
	 * registered handler and a new library entry. Returns true in every case.
	 */
	public boolean BuildHttpImageView(String img, ImageView imageView, int defaultImgRes, DownloadLibraryHandler dlh, boolean bRound) {
		// get image library reference
		imageLibrary = App.data().getDownloadLibraryManager().getImageLibrary();

		DownloadLibraryItem item = imageLibrary.GetItem(img);
		if (item != null) {
			// is the item local?
			if (item.GetLocal()) {
				//check the file exist
				File f = new File(item.GetFilePath());
				// If the library marks the item local but the file is gone or is a directory, the
				// item is reset by URL and the placeholder is shown.
				if(f.exists() && !f.isDirectory())
				{
				
				// The rounded-corner path skips both the density setting and the resizing.
				if (bRound) {
					// pass in the round and get back "round"
					Bitmap src = BitmapFactory.decodeFile(item.GetFilePath());
					Bitmap roundValue = EPUtility.getRoundedCornerBitmap(src);
					imageView.setImageBitmap(roundValue);
					
				} else {
	
					try {
						Resources res = App.getAppContext().getResources();
						BitmapDrawable bitmapDrw = new BitmapDrawable(res, BitmapFactory.decodeFile(item.GetFilePath()));
		
						// Width and height are read before the target density changes, so
						// AdjustImageView gets the size under the resources' density, not under
						// the 240 or 160 dpi set below.
						int width = bitmapDrw.getIntrinsicWidth();
						int height = bitmapDrw.getIntrinsicHeight();
		
						if (EPUtility.useHighDensity())
						{
							bitmapDrw.setTargetDensity(DisplayMetrics.DENSITY_HIGH);//DENSITY_MEDIUM * 1.5
						}
						else
						{
							bitmapDrw.setTargetDensity(DisplayMetrics.DENSITY_MEDIUM);
						}
						// Only images wider than 320 px are resized, and none when this instance's
						// scaleType is CENTER_INSIDE.
						if( this.scaleType != ImageView.ScaleType.CENTER_INSIDE && width > 320  )
						{
							AdjustImageView(imageView,width,height);
						}					
						imageView.setImageDrawable(bitmapDrw);
					
					} 
					catch (OutOfMemoryError e) {
						LogUtil.e(TAG, "setImageDrawable out of memory: " + e.getLocalizedMessage());
					} 
					catch (Exception e) { 
						LogUtil.e(TAG, "setImageDrawable exception: " + e.getLocalizedMessage());
					}
				
				}
				}
				else{
					imageLibrary.ResetItem(item.GetURL());
					SetImageDefaultResource(defaultImgRes, imageView);
				}
			} else {
				// item is not local - see if we can download it
				SetImageDefaultResource(defaultImgRes, imageView);
				// The result is not acted on; the placeholder stays until a DownloadLibraryUpdate
				// callback arrives.
				if (!item.Download()) {
				}
			}
		} else {
			// item does not exist in library - set the default ImageView and create the item
			SetImageDefaultResource(defaultImgRes, imageView);
			// With a null dlh, this instance receives the callback, and the callback refreshes
			// this.iv against this.url, not the imageView passed in here.
			if( dlh == null )
				imageLibrary.Register(this);
			else
				imageLibrary.Register(dlh);
			
			if (!imageLibrary.AddItem(img))
				LogUtil.e(TAG, "BuildView2: failure to add item - " + img);
		}

		return true;
	}
	
	
	/**
	 * Used when images are not stored. An empty string gets the placeholder. An http string gets
	 * the placeholder and is then handed to ImageReceiver with the callback and view. Any other
	 * string is looked up as a drawable name. Exceptions from ImageReceiver are rethrown
	 * unchecked.
	 */
	public static boolean BuildReceiverImageView(String img, ImageView imageView, int defaultImgRes, ImageReceivedCallback callback) {
		
		if( img.equals("") ) {
			SetImageDefaultResourceStatic(defaultImgRes, imageView);			
		} else if (img.startsWith("http")) {
			SetImageDefaultResourceStatic(defaultImgRes, imageView);
			try {
				new ImageReceiver(img,callback, imageView);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} else {
			int resID = FilesUtil.getDrawableResource(img);
			imageView.setImageResource(resID);
		}
		
		return true;
	}
	/**
	 * Branch order matters. http is tested first because URLs contain "/". Any other string with
	 * "/" is treated as a file path. The urn form has no "/", so it reaches its own branch. Only
	 * the file branch can make the result false.
	 */
	public boolean BuildImageView(String img, ImageView imageView, boolean storeImages, int defaultImgRes, ImageReceivedCallback callback, DownloadLibraryHandler dlh, boolean bRound) {
		boolean status = true;
		
		if (storeImages) {
			
			if (img.startsWith("http")) {
				status = BuildHttpImageView(img, imageView, defaultImgRes, dlh, bRound);
			}
			else if (img.contains("/")) {
				try { 
				    Bitmap bmp = BitmapFactory.decodeFile(img); //get Bitmap from file
				    // A failed decode returns false and leaves the view's previous image in place.
				    if (bmp == null) return false;
			    	imageView.getTag();
			    	// Only views built by this class carry a DefinesImageView tag, so only those
			    	// are resized; other views keep their layout.
			    	DefinesImageView withoutTagImgView = (DefinesImageView) imageView.getTag();
					if(withoutTagImgView != null)
					{
			    	    AdjustImageView(imageView,bmp.getWidth(),bmp.getHeight());//adjust image size to fit width but to keep aspect ratio
					}

					imageView.setImageBitmap(bmp); 
					imageView.invalidate();
					return true;
				} 
				catch (OutOfMemoryError e) {
					LogUtil.e(TAG, "OutOfMemoryError: " + e.getLocalizedMessage());
					Toast.makeText(App.getAppContext(), "Out of Memory Error!", Toast.LENGTH_SHORT).show();
				}
				catch (Exception e) { 
					LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
				}
				// Reached only after one of the caught errors above.
				status = false;
			}
			else if (img.startsWith("urn:norbera:all:file:res:")) {
				// example: urn:norbera:all:file:res:logo.png
				String[] urnArray = img.split(":");
				if (urnArray.length == 6)
					img = urnArray[5];

				// The drawable resource is tried first; if it resolves to 0, the name is loaded
				// from assets under "images/".
				int resID = FilesUtil.getDrawableResourceWithOptions(img, true);
				if (resID != 0) {
					imageView.setImageResource(resID);
				}
				else {
					// see if we can create a bitmap
					String imgStr = "images/" + img;
					Bitmap bmp = FilesUtil.getBitmapFromAssetImages(imgStr);
			    	imageView.getTag();
			    	DefinesImageView withoutTagImgView = (DefinesImageView) imageView.getTag();
			    	
					if (bmp != null) {
						if(withoutTagImgView != null)
						{
						    AdjustImageView(imageView,bmp.getWidth(),bmp.getHeight());//adjust image size to fit width but to keep ratio xy
						}
					  	imageView.setImageBitmap(bmp);
					}
					else
						LogUtil.e("DefinesImageView", "Unable to set bmp, invalid");
				}
			} 
			else if (!img.equals("")) {
				// A plain name is resolved and shown through the placeholder routine, so a lookup
				// of 0 only logs.
				int resID = FilesUtil.getDrawableResource(img);
	        	SetImageDefaultResource(resID, imageView);
			} 
			else {
				SetImageDefaultResource(defaultImgRes, imageView);
			}
		} else {
			status = BuildReceiverImageView(img, imageView,defaultImgRes,callback); 
		}
		
		return status;
	}
	
	  /**
	   * Replaces the view's layout params with LinearLayout params so that the width equals the
	   * screen width and the height keeps the aspect ratio. Example: screen 720 and bitmap
	   * 1000x500 give ratio 2 and height 720*500/1000 = 360. A non-positive size gives a banner
	   * with a quarter-height, 480x120 on screens at least 480 wide.
	   */
	  public static void AdjustImageView(ImageView iv,int bitMapWidth,int bitMapHeight)
		{
			int screenWidth = EPUtility.getScreenWidth();
			int bitMapRatio = 0;
			int resizedImgHeight = 0;
			if(bitMapWidth > 0 && bitMapHeight > 0)
			{
				// Integer division. For instance, 1000/250 and 1240/250 both give 4, so any width
				// between 4 and 5 times the height takes the fixed quarter-height branch below.
				bitMapRatio = bitMapWidth/bitMapHeight;
				if(EPUtility.useHighDensity()){
					resizedImgHeight = (int) ((float) (screenWidth * bitMapHeight ) / bitMapWidth);
					iv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,resizedImgHeight));
						
				}else{
					 if(screenWidth >= 600){
						 if (bitMapRatio != 4){
							resizedImgHeight = (int) ((float) (screenWidth * bitMapHeight ) / bitMapWidth);
							iv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,resizedImgHeight));
								
						} else {
								// On non-high-density screens at least 600 wide, a 4:1 image is
								// pinned to 600x150 instead of full width.
								iv.setLayoutParams(new LinearLayout.LayoutParams(600,(600/4)));
						}
					 } else if(screenWidth < 600){
						 if (bitMapRatio != 4) {
							 resizedImgHeight = (int) ((float) (screenWidth * bitMapHeight ) / bitMapWidth);
							 iv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,resizedImgHeight));
								
						 } else {
							 iv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, (screenWidth / 4)));
						 }
					}
								
				}
			} else 
				if(EPUtility.useHighDensity()){
					 if(screenWidth >= 480){
						iv.setLayoutParams(new LinearLayout.LayoutParams(480,(480/4)));
							
						}else if(screenWidth < 480){
							iv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, (screenWidth / 4)));
						}
				} else {
					 if(screenWidth >= 480){
							iv.setLayoutParams(new LinearLayout.LayoutParams(480, (480 / 4)));
						}else if(screenWidth < 480){
							iv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, (screenWidth / 4)));
						}
				}
			
		}
	
	/**
	 * Reuses the same view, applies the size fields, and fetches the image library again so that
	 * callbacks have one even after the null-element constructor. It passes this instance as both
	 * the receive callback and the download handler, then applies custom scaling to whatever
	 * drawable was just set.
	 */
	public View BuildView2(Context context) {
		
		if (iv == null) {
			iv = new ImageView(context);
			iv.setTag(this);
			iv.setBackgroundColor(Color.TRANSPARENT);
			
			
		}

		// Both sizes set gives exact params. Only width gives MATCH_PARENT height. Only height
		// gives MATCH_PARENT width. Neither gives WRAP_CONTENT width with MATCH_PARENT height.
		if( this.width > 0 && this.height > 0 ) {
			iv.setLayoutParams(new ViewGroup.LayoutParams(this.width,this.height));
		} else if( this.width > 0 )
			iv.setLayoutParams(new ViewGroup.LayoutParams(this.width,ViewGroup.LayoutParams.MATCH_PARENT));
		else if( this.height > 0 )
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,this.height));
		else
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
		if (this.minHeight > 0 ) iv.setMinimumHeight(this.minHeight);
		if( this.maxHeight > 0 ) iv.setMinimumHeight(this.maxHeight);

		this.imageLibrary = App.data().getDownloadLibraryManager().getImageLibrary();
		
        if (BuildImageView(mImg, iv, super.storeImages, this.defaultImgRes, this, this,bRound) == false)
        	LogUtil.e(TAG, "BuildView2:BuildImageView Failed " + mImg);
        
        if (bCustomScaling) {
        	if (this.height > 0)
        		ScaleImage(iv, EPUtility.getScreenWidth(), this.height);
        }
        
		return iv;
	}
	
	/**
	 * Fits the bitmap inside the box while keeping its aspect ratio. Example: 400x200 into
	 * 1080x300 gives xScale 2.7 and yScale 1.5, so the scale is 1.5 and the result is 600x300.
	 * Expects the drawable to be a BitmapDrawable.
	 */
	private void ScaleImage(ImageView iv, int containerWidth, int containerHeight) {
		
		// Get current dimensions AND the desired bounding box
		Drawable drawable = iv.getDrawable();
		
		if (drawable == null) {
			LogUtil.e(TAG, "ScaleImage: drawable null");
			return;
		}
		
		BitmapDrawable d = (BitmapDrawable) drawable;
		Bitmap bitmap = d.getBitmap();
		
		if (bitmap == null) {
			return;
		}
		
		int currWidth = bitmap.getWidth();
		int currHeight = bitmap.getHeight();

		// Determine how much to scale: container by container
		float xScale = ((float) containerWidth) / currWidth;
		float yScale = ((float) containerHeight) / currHeight;
		// The smaller factor keeps the whole image inside both bounds.
		float scale = (xScale <= yScale) ? xScale : yScale;
		
		// Create matrix for the scaling and add the scaling data
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
	
		// Create a new bitmap and convert it to a format understood by the ImageView
		Bitmap scaledBitmap = null;
		
		try {
			scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, currWidth, currHeight, matrix, true);
		} catch (OutOfMemoryError e){
			LogUtil.e(TAG, "ScaleImage:OutOfMemoryError: " + e.getLocalizedMessage());
			Toast.makeText(App.getAppContext(), "Out of Memory Error!", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			LogUtil.e(TAG, "ScaleImage:Exception: " + e.getLocalizedMessage());
		}
		
		if (scaledBitmap != null)
		{
			d = new BitmapDrawable(scaledBitmap);
			
			// Saved so that the next BuildView2 sizes the view to the scaled image.
			this.width = scaledBitmap.getWidth();
			this.height = scaledBitmap.getHeight();

			// Apply the bitmap to the ImageView
			iv.setImageDrawable(d);
			iv.setLayoutParams(new ViewGroup.LayoutParams(scaledBitmap.getWidth(), scaledBitmap.getHeight()));
		}
	}
	
	/**
	 * Builds without the download library. An http string only records url and sets no image. A
	 * string with "/" is loaded as an asset path, unlike the file path used in BuildImageView. A
	 * plain name is loaded as a resource, and only here is hidden applied (4 is INVISIBLE, 0 is
	 * VISIBLE).
	 */
	@Override
	public View BuildView(Context context) {
		if (iv == null) {
			iv = new ImageView(context);
			iv.setTag(this);
		}

		if (mImg.startsWith("http")) {
			url = mImg;
		}
		else if (mImg.contains("/"))
		{
			iv.setImageBitmap(FilesUtil.getBitmapFromAssetImages(mImg));
		}
		else if (!mImg.equals("")) {
			// get the resID of the image from the application resource
			int resID = FilesUtil.getDrawableResource(mImg);
			iv.setImageResource(resID);
			// hidden?
			if (hidden) 
				iv.setVisibility(4);
			else
				iv.setVisibility(0);
		}
		else
			LogUtil.e("DefinesImageView", "No name specified for image");

		return iv;
	}
	
	/**
	 * Shows the placeholder when it is non-zero; out-of-memory and other errors are logged rather
	 * than thrown.
	 */
	protected void SetImageDefaultResource(int defaultImgRes, ImageView iv) {
		
		try {
			if (defaultImgRes != 0) {
				if(iv != null)
				{
					iv.setImageResource(defaultImgRes);
				}
				else
				{
					LogUtil.e("DefinesImageView", "SetImageDefaultResource:: ImageView is null");
				}
			}
			else
				LogUtil.e("DefinesImageView" , "SetImageDefaultResource:: Invalid ImageView");
		}
		catch (OutOfMemoryError e) {
			LogUtil.e("DefinesImageView", "SetImageDefaultResource:: Out of memory: " + e.getLocalizedMessage());
		}
		catch (Exception e) {
			LogUtil.e("DefinesImageView", "SetImageDefaultResource:: Exception: " + e.getLocalizedMessage());
		}
	}
	/**
	 * Static twin of SetImageDefaultResource for the static helpers.
	 */
	public static void SetImageDefaultResourceStatic(int defaultImgRes, ImageView iv) {
		
		try {
			
			if (defaultImgRes != 0) {
				if(iv != null)
				{
					iv.setImageResource(defaultImgRes);
				}
				else
				{
					LogUtil.e("DefinesImageView", "SetImageDefaultResource:: ImageView is null");
				}
			}
			else
				LogUtil.e("DefinesImageView" , "SetImageDefaultResource:: Invalid ImageView");
		}
		catch (OutOfMemoryError e) {
			LogUtil.e("DefinesImageView", "SetImageDefaultResource:: Out of memory: " + e.getLocalizedMessage());
		}
		catch (Exception e) {
			LogUtil.e("DefinesImageView", "SetImageDefaultResource:: Exception: " + e.getLocalizedMessage());
		}
	}
	/**
	 * A false result from the helper, which also happens when the reported URL differs from url,
	 * resets the view to the placeholder.
	 */
	@Override
	public void DownloadLibraryUpdate(String downloadedUrl) {
		
		if (!DownloadLibraryUpdate(url, downloadedUrl, iv, imageLibrary, this)) {
			
			SetImageDefaultResource(defaultImgRes, iv);
		}
		
		if (imageViewHandler !=null && downloadedUrl.equals(url))
		{
			LogUtil.i(TAG, "onDefinesImageViewUpdate(" + downloadedUrl + ")");
			imageViewHandler.onDefinesImageViewUpdate(url);
		}
	}
	
	@Override
	public void DownloadLibraryUpdateFailed(String failedUrl, boolean bNoSpace) {
		
		DownloadLibraryUpdateFailed(url, failedUrl, iv, defaultImgRes, imageLibrary, this);
	}

	/**
	 * Progress, authentication and permission callbacks are ignored, so the view keeps whatever
	 * image it had.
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
	
	/**
	 * Returns true only when the URLs match, the library and view are present, the item exists,
	 * its path does not end in "/", and a drawable decodes from it. The existence check below only
	 * logs.
	 */
	public static boolean DownloadLibraryUpdate(String localUrl, String remoteUrl, ImageView iv, DownloadLibrary imageLibrary, DownloadLibraryHandler listener) {
		if (localUrl.equals(remoteUrl)) {
			if (imageLibrary != null && iv != null) {
				DownloadLibraryItem item = imageLibrary.GetItem(localUrl);
				if (item != null) {
					
					//debugging
					File f = new File(item.GetFilePath());
					if(f.exists()){
					    LogUtil.i(TAG, "createFromPath: iv=" + iv + " path=" + item.GetFilePath());
					}else 
					{
						LogUtil.i(TAG, "image path does not exist: " + item.GetFilePath());
					}
					
					try { 
						
						if (!item.GetFilePath().endsWith("/")) {
							Drawable drw = Drawable.createFromPath(item.GetFilePath());
							
							if (drw != null) {
								int width = drw.getIntrinsicWidth();
								int height = drw.getIntrinsicHeight();
								// Views without this class's tag are not resized.
								DefinesImageView withoutTagImgView = (DefinesImageView)iv.getTag();
								if(withoutTagImgView != null)
								{
								    AdjustImageView(iv,width,height);//adjust image size to fit width but to keep aspect ratio
								}
								iv.setImageDrawable(drw);
								return true;
							} else {
								LogUtil.e("DefinesImageView", "Unable to create drawable from path: " + item.GetFilePath());
							}
						} else {
							LogUtil.e("DefinesImageView", "Unable to create drawable from dir path: " + item.GetFilePath());
						}
					} catch (OutOfMemoryError e) {
						LogUtil.e("DefinesImageView", "OutOfMemoryError: " + e.getLocalizedMessage());
					}
				}
				else {
					LogUtil.e("DefinesImageView", "Unable to retrieve item from library");
				}				
			}
			else {
				LogUtil.e("DefinesImageView", "Invalid imageLibrary in DownloadLibraryUpdate");
			}
		}
		
		return false;
	}
	
	/**
	 * A mismatched URL does nothing, so a failure for another image leaves this view untouched.
	 */
	public static void DownloadLibraryUpdateFailed(String localUrl, String remoteUrl, ImageView iv, int defaultImgRes, DownloadLibrary imageLibrary, DownloadLibraryHandler listener) {
		if (localUrl.equals(remoteUrl)) {
			LogUtil.e("DefinesImageView", "DownloadLibraryUpdateFailed: " + localUrl);
			SetImageDefaultResourceStatic(defaultImgRes, iv);
		}
	}
}
