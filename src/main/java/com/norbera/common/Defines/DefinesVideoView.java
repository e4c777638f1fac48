/*
 * Builds a video cell as a RelativeLayout that stacks a stored image, a corner overlay bitmap and
 * a centered play icon. It also listens to a download library. When that library reports the
 * address held in url, the view unregisters and shows the downloaded file in bgIv. When the
 * download fails for that address, it only unregisters.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

public class DefinesVideoView extends DefinesView implements DownloadLibraryItem.DownloadLibraryHandler
{

	ImageView playIv = null;
	ImageView cornerIv = null;
	ImageView bgIv = null;	
	
	String url = "";
	DownloadLibrary imageLibrary = null;
	String img = "";

	public DefinesVideoView(Context context) {

		super();

		bgIv = new ImageView(context);
	}

	/**
	 * Only stores the image name; BuildView passes it to the DefinesImageView it creates.
	 */
	public void SetBackgroundImage (Context context, String img) {
		this.img = img;
	}
	
	/**
	 * Subclasses can override this to use a different corner bitmap name.
	 */
	protected String GetCellBackground(){
		return "bg_cell_video"; 
	}
	
	@Override
	public View BuildView(Context context) {

		RelativeLayout relLayout = new RelativeLayout(context);

		//
		// Build the corner image for this handout
		//  		
		cornerIv = new ImageView(context);
		Bitmap bmp = null; 
		bmp = FilesUtil.getBitmap(GetCellBackground());
		cornerIv.setImageBitmap(bmp);

		DefinesImageView definesIv = new DefinesImageView();
		definesIv.SetImage(img);
		definesIv.setStoreImages(true);

		
		LinearLayout cornerLayout = new LinearLayout(context);
		// The corner strip is a fixed 320 pixels wide.
		cornerLayout.setLayoutParams(new ViewGroup.LayoutParams(320, ViewGroup.LayoutParams.WRAP_CONTENT));
		cornerLayout.addView(cornerIv);		

		LinearLayout cornerwrapper = new LinearLayout(context);
		cornerwrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		cornerwrapper.setGravity(android.view.Gravity.LEFT);		
		cornerwrapper.addView(cornerLayout);

		//
		// Play button view
		//  		
		LinearLayout playLayout = new LinearLayout(context);
		// The play area is a fixed 320 by 80 pixels, and CENTER gravity centers the icon inside
		// it.
		playLayout.setLayoutParams(new ViewGroup.LayoutParams(320, 80));
		playLayout.setGravity(android.view.Gravity.CENTER);
		playIv = new ImageView(context);		
		bmp = FilesUtil.getBitmap("button_play");
		playIv.setImageBitmap(bmp);
		// A non-clickable view does not consume taps, so touches on the icon reach the enclosing
		// views.
		playIv.setClickable(false);
		playLayout.addView(playIv);

		// RelativeLayout draws later children above earlier ones, so the image lies at the bottom,
		// the corner overlay above it and the play icon on top.
		relLayout.addView(definesIv.BuildView2(context));
		relLayout.addView(cornerwrapper);
		relLayout.addView(playLayout);		

		return relLayout;
	}

	@Override
	public void DownloadLibraryUpdate(String url) {
		// Only the address this view waits for is handled; notifications about any other url are
		// ignored.
		if (this.url.equals(url)){
			LogUtil.e("DefinesVideoView", "DownloadLibraryUpdate: " + url);
			// The view unregisters before using the file, so it is not notified again for the same
			// download.
			imageLibrary.UnRegister(this);

			DownloadLibraryItem item = imageLibrary.GetItem(this.url);
			// When the library has no item for the address, bgIv keeps whatever it showed before.
			if (item != null) {
				bgIv.setImageDrawable(Drawable.createFromPath(item.GetFilePath()));
			}
		}
	}

	@Override
	public void DownloadLibraryUpdateFailed(String url, boolean noSpace) {
		// A failed download only unregisters the listener and leaves the current image in place.
		if (this.url.equals(url)){		
			LogUtil.e("DefinesVideoView", "DownloadLibraryUpdateFailed: " + this.url);
			imageLibrary.UnRegister(this);
		}
	}

	@Override
	public void DownloadLibraryUpdatePercent(String url2, int percent) {
	}

	@Override
	public void DownloadLibraryAuthenticationError(String url2) {
	}

	@Override
	public void DownloadLibraryPermissionError(String url2) {
	}
}
