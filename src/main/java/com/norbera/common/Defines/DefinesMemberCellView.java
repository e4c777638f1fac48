/*
 * Builds one member row: an icon on the left, and on the right the name, title, subtitle and the
 * email and URL handout buttons stacked vertically. The icon comes from a drawable name, from the
 * shared download library when storeImages is set, or from ImageReceiver otherwise. The text
 * setters must run before BuildView. ReuseView then refreshes the views that BuildView created, so
 * it needs BuildView to have run first. While a download is pending, the cell is registered with
 * the download library, and DownloadLibraryUpdate puts the finished image into iconIv.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.norbera.common.ImageReceiver;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.File;

public class DefinesMemberCellView extends DefinesView implements DownloadLibraryItem.DownloadLibraryHandler {
	private static final String TAG = "DefinesMemberCellView";

	int pos = 0;
	String first = "";
	String last = "";
	String name = "";
	String title = "";
	String subTitle = "";
	ImageView bgIv = null;
	ImageView iconIv = null;
	LinearLayout horLayout = null;

	String iconImg = "";
	TextView nameTv = null;
	TextView titleTv = null;
	TextView subtitleTv = null;
	DownloadLibrary imageLibrary = null;
	/**
	 * Holds the one URL that this cell waits for; it is set only when the cell registers with the
	 * library, and the download callbacks ignore any other URL.
	 */
	String url = "";
	int defaultSpeakerImgRes = 0;
	String defaultSpeakerImgStr = "";
	Bitmap defaultSpeakerImg = null;


	DefinesHandoutView.DefinesHandoutViewHandler handler = null;
	boolean hasEmailButton = false;
	boolean hasUrlButton = false;

	public DefinesMemberCellView(DefinesHandoutView.DefinesHandoutViewHandler val) {
		handler = val;
		
		// Set the default image up front so that BuildIconImageView() can
		// show it before any image download has finished
		defaultSpeakerImgStr = "default_speaker_w";
		defaultSpeakerImg = FilesUtil.getBitmap(defaultSpeakerImgStr);
	}

	/**
	 * The name joins first and last with a space and is then trimmed, so "Ann" with an empty last
	 * name becomes "Ann".
	 */
	public void SetParameters(String f, String l, String t, String s) {
		first = f;
		last = l;
		SetName(first + " " + last);
		SetTitle(t);
		SetSubTitle(s);
	}
	
	public String GetFirst() {
		return first;
	}
	
	public String GetLast() {
		return last;
	}

	/**
	 * Subclasses override this to name a background drawable; an empty string means the row gets
	 * no background image.
	 */
	protected String GetCellBackground() {
		return "";
	}
	public void SetHasEmailButton(boolean val) {
		hasEmailButton = val;
	}
	public void SetHasUrlButton(boolean val) {
		hasUrlButton = val;
	}
	/**
	 * The trim removes the stray space that SetParameters leaves when one part of the name is
	 * empty; a null value would throw.
	 */
	public void SetName(String val) {
		name = val.trim();
	}
	
	public void SetTitle(String val) {
		title = val.trim();
	}
	
	public void SetPos(int val) {
		pos = val;
	}
	
	public void SetSubTitle(String val) {
		subTitle = val.trim();
	}
	
	protected void SetIconImage(String val) {
		iconImg = val;
	}

	/**
	 * Always shows the default speaker image first, then tries to replace it with the real one. It
	 * returns null only for an empty name, and the default image stays visible in that case.
	 * Callers that need the view keep their own reference to iv.
	 */
	protected ImageView BuildIconImageView(Context context, ImageView iv, String iconImg) {
		iv.setBackgroundColor(Color.TRANSPARENT);		
		defaultSpeakerImgRes = FilesUtil.getDrawableResource(this.defaultSpeakerImgStr);
		iv.setImageResource(defaultSpeakerImgRes);
		if(iconImg.equals("")) {
			LogUtil.e(TAG, "No image to load");
			iv = null;		//returned as null when there is no image; the default image stays set
		} else if(storeImages) {
			if(iconImg.startsWith("http")) {
				LogUtil.i(TAG,"Loading: " + iconImg);
				imageLibrary = App.data().getDownloadLibraryManager().getImageLibrary();
				DownloadLibraryItem item = imageLibrary.GetItem(iconImg);
				// A cached copy is used only if the item has a file path and is marked local;
				// otherwise the branch below queues a download.
				if((item != null) && !item.GetFilePath().equals("") && item.Local()) {
					File file = new File(item.GetFilePath());
					if (file.exists() && !file.isDirectory()) {
						Drawable drw = null;
						try {
							drw = Drawable.createFromPath(item.GetFilePath());
						} catch (Exception e) {
							LogUtil.e(TAG, "Exception: " + e);
						} catch (OutOfMemoryError e) {
							LogUtil.e(TAG, "OutOfMemoryError: " + e);
							// After an OutOfMemoryError the drawable is still null, so the item
							// falls into the re-download branch below.
							System.gc();
						}
						if(drw != null) {
							iv.setImageDrawable(drw);
						} else {
							// The file could not be decoded, so the item is marked as not local
							// and queued again; the default image stays until then.
							item.SetLocal(false);
							imageLibrary.AddItem(iconImg);
						}
					} else {
						// The library entry points at a file that is missing or is a directory, so
						// the item is reset by its URL; no listener is registered on this path.
						imageLibrary.ResetItem(item.GetURL());
						LogUtil.i(TAG, "BuildView2: file does not exists - " + item.GetFilePath());
					}
				} else {
					// The URL is remembered before registering, so DownloadLibraryUpdate can tell
					// which callback belongs to this cell.
					url = iconImg;
					imageLibrary.Register(this);
					imageLibrary.AddItem(iconImg);
				}
			} else {
				int resID = FilesUtil.getDrawableResource(iconImg);
				iv.setImageResource(resID);
			}
		} else {
			if(iconImg.startsWith("http")) {
				LogUtil.i(TAG,"Loading: " + iconImg);
				try {
					// ImageReceiver is given the view and the default resource, and it loads the
					// image into the view itself.
					new ImageReceiver(iconImg, this, iv, defaultSpeakerImgRes);
				} catch (Exception e) {
					// Any exception from starting the load is rethrown unchecked, so it propagates
					// to the caller of BuildView or ReuseView.
					throw new RuntimeException(e);
				}
			} else {
				iv.setImageBitmap(FilesUtil.getBitmap(iconImg));
			}
		}	
		return iv;
	}

	/**
	 * Returns the new view even when BuildIconImageView returned null for an empty icon name.
	 */
	protected ImageView CreateIconImage(Context context, String iconImg) {
		ImageView iv = new ImageView(context);
		BuildIconImageView(context, iv, iconImg);
		return iv;
	}

	public View BuildView(Context context) {
		RelativeLayout relLayout = new RelativeLayout(context);
		relLayout.setMinimumWidth(100);
		relLayout.setBackgroundColor(Color.TRANSPARENT);
		relLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

		if(!GetCellBackground().equals("")) {
			bgIv = new ImageView(context);
			int resID = FilesUtil.getDrawableResource(GetCellBackground());
			bgIv.setImageResource(resID);
		}

		LinearLayout iconLayout = new LinearLayout(context);
		iconLayout.setBaselineAligned(false);
		// The icon area has a fixed size of 100 by 80 pixels and centres the icon in both
		// directions.
		iconLayout.setLayoutParams(new ViewGroup.LayoutParams(100, 80));
		iconLayout.setBackgroundColor(Color.TRANSPARENT);		// transparent
		iconLayout.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
		iconIv = CreateIconImage(context, iconImg);
		iconIv.setId(100);
		
		// The define is read once and checked twice: first to choose the scale type, then to add
		// the border overlay.
		String speakerimageborderenabled = App.data().getDefine("EP_SPEAKER_IMAGE_BORDER_ENABLED");
        if (speakerimageborderenabled != null && speakerimageborderenabled.equals("true")) {
        	iconIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
		    // No border: keep the whole image and pad it vertically
        	iconIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        	iconIv.setPadding(0, 2, 0, 2);
        }
		iconLayout.addView(iconIv);
		relLayout.addView(iconLayout);

		// The border overlay is added after the icon, so the RelativeLayout draws it on top of the
		// icon.
		if(speakerimageborderenabled != null && speakerimageborderenabled.equals("true")) {
			ImageView speakerBorderIv = new ImageView(context);
			int cornerId = FilesUtil.getDrawableResource("default_corner_bg");
			speakerBorderIv.setImageResource(cornerId);
			relLayout.addView(speakerBorderIv);
		}

		// The background image is added last, so it is drawn above both the icon and the border.
		if(!GetCellBackground().equals("")) {
			relLayout.addView(bgIv);
		}
		
		//Add relLayout and verLayout to horLayout.
		horLayout = new LinearLayout(context);
		horLayout.setBaselineAligned(false);
		horLayout.setTag(this);
		horLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout verLayout = new LinearLayout(context);
		verLayout.setBaselineAligned(false);
		verLayout.setOrientation(LinearLayout.VERTICAL);
				
		nameTv = new TextView(context);
		nameTv.setPadding(10, 5, 10, 3);
		nameTv.setTextSize(18.0f);
		nameTv.setTextColor(Color.parseColor(App.data().defines().EP_FOREGROUND_COLOR));
		nameTv.setText(name);
		nameTv.setId(101);
		nameTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		titleTv = new TextView(context);
		titleTv.setPadding(10, 0, 10, 0);
		titleTv.setTextSize(14.0f);
		titleTv.setTextColor(Color.GRAY);
		titleTv.setText(title);
		titleTv.setId(102);
		titleTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		subtitleTv = new TextView(context);
		subtitleTv.setPadding(10, 0, 10, 3);
		subtitleTv.setTextSize(14.0f);
		subtitleTv.setTextColor(Color.GRAY);
		subtitleTv.setText(subTitle);
		subtitleTv.setId(103);
		subtitleTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Both buttons are always passed to the handout view, with a flag saying whether each one
		// is shown.
		DefinesHandoutView handoutView = new DefinesHandoutView(handler);
		if(hasEmailButton) {
			handoutView.AddEmail(true);
		} else {
			handoutView.AddEmail(false);
		}
		if(hasUrlButton) {
			handoutView.AddUrl(true, 0);
		} else {
			handoutView.AddUrl(false, 0);
		}
	
		verLayout.addView(nameTv);
		verLayout.addView(titleTv);
		verLayout.addView(subtitleTv);
		// The handout buttons sit as a fourth row under the three text lines.
		verLayout.addView(handoutView.BuildView(context));
		
		horLayout.addView(relLayout);
		horLayout.addView(verLayout);
		
		return horLayout;
	}

	/**
	 * Refreshes the views built by BuildView with the current field values and returns the same
	 * root view. It fails if BuildView has not run or if Destroy has cleared the views.
	 */
	public View ReuseView(Context context) {
		BuildIconImageView(context, iconIv, iconImg);
		nameTv.setText(name);
		titleTv.setText(title);
		subtitleTv.setText(subTitle);
		return horLayout;
	}

	@Override
	public void DownloadLibraryUpdate(String url) {
		if(this.url.equals(url)) {
			LogUtil.e(TAG, "DownloadLibraryUpdate: " + url);
			if(imageLibrary != null) {
				imageLibrary.UnRegister(this);
				DownloadLibraryItem item = imageLibrary.GetItem(this.url);
				if(item != null) {
					Drawable drw = null;
					try {
						drw = Drawable.createFromPath(item.GetFilePath());
					} catch (Exception e) {
						LogUtil.e(TAG, "Exception: " + e);
					} catch (OutOfMemoryError e) {
						LogUtil.e(TAG, "OutOfMemoryError: " + e);
						System.gc();
					}
					// If decoding fails, the icon keeps whatever image it was showing.
					if(drw != null) {
						iconIv.setImageDrawable(drw);
					}
				}
			}
		}
	}

	@Override
	public void DownloadLibraryUpdatePercent(String url, int percent) {
	}

	@Override
	public void DownloadLibraryUpdateFailed(String url, boolean bOutofSpace) {
		if(this.url.equals(url)) {
			LogUtil.e(TAG, "DownloadLibraryUpdateFailed: " + this.url);
		}
	}

	@Override
	public void DownloadLibraryAuthenticationError(String url) {
	}

	@Override
	public void DownloadLibraryPermissionError(String url) {
	}
	
	/**
	 * Clears the view and library references. A later DownloadLibraryUpdate then finds
	 * imageLibrary null and does nothing, but ReuseView can no longer be used.
	 */
	public void Destroy() {
		bgIv = null;
		iconIv = null;
		horLayout = null;
		nameTv = null;
		titleTv = null;
		subtitleTv = null;
		imageLibrary = null;
		defaultSpeakerImg = null;
	}
}
