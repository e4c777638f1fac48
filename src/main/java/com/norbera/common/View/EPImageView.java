/*
 * Shows an image named by a string that may be an http URL, a file path, a resource URN or a
 * drawable name, and falls back to a default image when the request cannot be shown yet. URLs go
 * through the app's image DownloadLibrary. The view registers itself there and reloads when
 * DownloadLibraryUpdate reports the URL. mLoadedImg remembers the last shown image, so repeats are
 * skipped and Interface listeners hear only of changes. onMeasure sizes the view to the drawable's
 * aspect ratio using the chosen CustomScaleType.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.Toast;

import com.norbera.common.App;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.File;

public class EPImageView extends ImageView implements DownloadLibraryItem.DownloadLibraryHandler {

	public static final String TAG = "IconImageView";

	public enum CustomScaleType {
		CENTER_CROP, 
		FILL_CENTER,
	}

	private Interface mInterface; //handler

	/**
	 * mIconImg is what loadImage last asked for, mDefaultImg is the fallback, and mLoadedImg is
	 * the name last passed to notifyIconImageUpdate; setImage and DownloadLibraryUpdate compare
	 * these.
	 */
	private String mIconImg = ""; //current img
	private String mDefaultImg = ""; //default img
	private String mLoadedImg = ""; //img that is loaded

	private CustomScaleType mScaleType = CustomScaleType.FILL_CENTER;

	public EPImageView(Context context, Interface iconImageInterface) {
		super(context);

		mInterface = iconImageInterface;
	}

	public EPImageView(Context context, String defaultImg, EPImageView.Interface iconImageInterface) {
		this(context, iconImageInterface);

		mDefaultImg = defaultImg;
	}

	public void setCustomScaleType(final CustomScaleType scaleType) {
		mScaleType = scaleType;
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (getDrawable() != null) {

			// Non-positive intrinsic sizes, as a ColorDrawable reports, count as 1 so the
			// divisions below stay finite.
			final float sourceImageWidth = getDrawable().getIntrinsicWidth() <= 0
					? 1f : getDrawable().getIntrinsicWidth();
			final float sourceImageHeight = getDrawable().getIntrinsicHeight() <= 0
					? 1f : getDrawable().getIntrinsicHeight();
			final float targetWidth = MeasureSpec.getSize(widthMeasureSpec);
			final float targetHeight = MeasureSpec.getSize(heightMeasureSpec);

			final float widthScaleFactor = targetWidth / sourceImageWidth;
			// With an unspecified height, the width alone sets the scale, which keeps the aspect
			// ratio.
			final float heightScaleFactor = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
					? widthScaleFactor : targetHeight / sourceImageHeight;

			final float scaleFactor;
			// CENTER_CROP takes the larger factor so the image covers both dimensions; FILL_CENTER
			// takes the smaller so it fits inside. Example: a 200x100 drawable with width 400 and
			// height at most 150 gives factors 2 and 1.5, so FILL_CENTER measures 300x150 and
			// CENTER_CROP 400x200.
			switch (mScaleType) {
				case CENTER_CROP:
					scaleFactor = widthScaleFactor < heightScaleFactor
							? heightScaleFactor
							: widthScaleFactor;
					break;
				case FILL_CENTER:
				default:
					scaleFactor = widthScaleFactor < heightScaleFactor
							? widthScaleFactor
							: heightScaleFactor;
					break;
			}
			final int scaledWidth = (int) (scaleFactor * sourceImageWidth);
			final int scaledHeight = (int) (scaleFactor * sourceImageHeight);

			// Replaces the size from super.onMeasure and may exceed the given spec under
			// CENTER_CROP.
			setMeasuredDimension(scaledWidth, scaledHeight);
		}
	}

	/**
	 * If the request cannot be shown now, such as a URL still downloading, the default is shown
	 * meanwhile; the download callback later calls setImage with the URL.
	 */
	public void loadImage(String iconImg) {
		mIconImg = iconImg;

		if (!setImage(iconImg)) {
			setImage(mDefaultImg);
		}
	}

	/**
	 * Returns true when the image is on screen after the call, and false for null or empty names,
	 * pending downloads and failed decodes. Branch order matters: http is tested before the slash
	 * check because URLs contain slashes.
	 */
	public boolean setImage(String iconImg) {
		boolean result = false;

		if (iconImg != null && !iconImg.equals("")) {

			if (iconImg.equals(mLoadedImg)) {
				result = true;
			}

			else if (iconImg.startsWith("http")) {
				DownloadLibrary imageLibrary = App.data().getDownloadLibraryManager().getImageLibrary();
				DownloadLibraryItem item = imageLibrary.GetItem(iconImg);
				if (item == null) { //not yet in the download library
					// Registering before adding lets DownloadLibraryUpdate reach this view when
					// the item finishes.
					imageLibrary.Register(this);
					imageLibrary.AddItem(iconImg);
				}
				else {
					if (!item.GetLocal()) { //in the library but not downloaded yet
						imageLibrary.Register(this);
						item.Download();
					}
					else {
						File file = new File(item.GetFilePath());

						// A local file on record that no longer exists is reset so the library
						// fetches it again.
						if (!file.exists() || !file.isFile()) {
							imageLibrary.Register(this);
							imageLibrary.ResetItem(item.GetURL());
						}
						else {
							Drawable drawable = Drawable.createFromPath(item.GetFilePath());
							setImageDrawable(drawable);

							// Once the file is shown, the view no longer needs download updates.
							imageLibrary.UnRegister(this);

							notifyIconImageUpdate(iconImg);
							result = true;
						}
					}
				}
			}
			else if (iconImg.contains("/")) {
				// Any other string containing a slash is treated as a file path.
				try {
					Bitmap bmp = BitmapFactory.decodeFile(iconImg);
					if (bmp == null) { //missing resource or bitmap could not be decoded
						LogUtil.e(TAG, "Error: Unable to decode bitmap: " + iconImg);
					}
					else {
						setImageBitmap(bmp);

						notifyIconImageUpdate(iconImg);
						result = true;
					}
				}
				catch (OutOfMemoryError e) {
					LogUtil.e(TAG, "OutOfMemoryError: " + e.getLocalizedMessage());
					Toast.makeText(App.getAppContext(), "Out of Memory Error!", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
				}
			}
			else if (iconImg.startsWith("urn:norbera:all:file:res:")) {

				// A valid URN splits into six parts with the name last: urn, norbera, all, file,
				// res, name, so the name is index 5.
				String[] urnArray = iconImg.split(":");
				if (urnArray.length != 6) {
					LogUtil.e(TAG, "Error: Invalid resource URN: " + iconImg);
				}
				else {
					String resName = urnArray[5];
					int resId = FilesUtil.getDrawableResourceWithOptions(resName, true);

					if (resId != 0) {
						setImageResource(resId);

						// mLoadedImg records the bare resource name, not the URN.
						notifyIconImageUpdate(resName);
						result = true;
					}
					else {
						//try to add asset folder
						String imgStr = "images/" + resName;
						Bitmap bmp = FilesUtil.getBitmapFromAssetImages(imgStr);
						if (bmp != null) {
							setImageBitmap(bmp);

							notifyIconImageUpdate(resName);
							result = true;
						}
						else {
							LogUtil.e(TAG, "Error: Unable to set bitmap");
						}
					}
				}
			}
			else { //plain drawable resource name
				// This branch reports success whatever id the lookup returns.
				int resId = FilesUtil.getDrawableResource(iconImg);

				setImageResource(resId);
				notifyIconImageUpdate(iconImg);
				result = true;
			}
		}

		return result;
	}

	private void notifyIconImageUpdate(String loadedImage) {
		// Empty names and the image already loaded are ignored, so the listener fires once per
		// change; it receives the requested mIconImg, not the loaded name.
		if (!loadedImage.equals("") && !mLoadedImg.equals(loadedImage)) {
			mLoadedImg = loadedImage;
			this.invalidate(); //needs to be updated

			if (mInterface != null) {
				mInterface.onIconImageViewUpdate(mIconImg);
			}
		}
	}

	/******************
	 * Interface
	 ******************/
	public interface Interface {
		void onIconImageViewUpdate(String iconImg);
	}

	/******************************************************
	 * Download library
	 ******************************************************/

	@Override
	public void DownloadLibraryUpdate(String url) {
		//new mIconImage is set before loaded finished, set default mDefaultImage to mIconImage
		if ( (url.equals(mIconImg) || url.equals(mDefaultImg))
				&& !mLoadedImg.equals(mIconImg)
				&& !url.equals(mLoadedImg)) {
			// Reloads only when the URL is the current request or the default, the current request
			// is not shown yet, and the URL is not already shown. Example: request A is pending
			// with default D shown; when A arrives, mLoadedImg is D, so setImage(A) runs and shows
			// it.
			setImage(url);
		}
	}

	/**
	 * Progress, failure and error callbacks do nothing, so a failed download leaves the current
	 * image, often the default, in place.
	 */
	@Override
	public void DownloadLibraryUpdatePercent(String url, int val) { }

	@Override
	public void DownloadLibraryUpdateFailed(String url, boolean bNoSpace) { }

	@Override
	public void DownloadLibraryAuthenticationError(String url) { }

	@Override
	public void DownloadLibraryPermissionError(String url) { }

}
