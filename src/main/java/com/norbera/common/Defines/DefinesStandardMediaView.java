/*
 * Builds a media list cell inside a LinearLayout wrapper. A RelativeLayout, 80 dp tall, holds a
 * 110 dp icon column, an optional background image placed under or over the icon, a title with an
 * optional subtitle, an accessory carrot, and like and note mini icons. The setters only store
 * values that BuildView reads, except SetIconImage, which also reloads the icon of the last built
 * cell. BuildViewFromTags reuses a view returned by BuildView: it finds children by the fixed
 * numeric ids and refreshes the icon, the title and the visibilities from the current fields.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.Data.MediaData;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.ImageReceiver;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.View.EPImageView;

public class DefinesStandardMediaView extends DefinesView implements
		ImageReceiver.ImageReceivedCallback {
	private static final String TAG = "DefinesStandardMediaView";

	// view ids used to find the cell's child views again
	private static final int ICON_IMG_VIEW = 100;
	/**
	 * The ids repeat in every cell; lookups stay correct because findViewById searches only the
	 * given cell's own subtree.
	 */
	private static final int TITLE_VIEW = 101;
	private static final int SUB_VIEW = 102;
	private static final int ACCESSORY_VIEW = 103;
	private static final int MINI_LIKE_VIEW = 104;
	private static final int MINI_NOTE_VIEW = 105;

	/**
	 * When true, the background image goes under the icon; otherwise it is drawn over it.
	 * SetBackgroundBack sets it and nothing clears it.
	 */
	private boolean putBackgroundBack = false;
	private String title = "";
	private String subTitle = "";
	private boolean showAccessory = false;
	/**
	 * An empty name means no background ImageView is created.
	 */
	private String bgImg = "";

	// View Object level references
	private ImageView bgIv = null;
	/**
	 * Assigned in CreateIconImage during BuildView; before that, SetIconImage only records the
	 * name.
	 */
	private EPImageView iconIv = null;
	private TextView titleTv = null;
	private TextView subtitleTv = null;
	private int     subtitleColor = Color.BLACK;

	private DownloadLibrary imageLibrary = null;
 	private String url = "";
 	
 	/**
 	 * Null until SetDefaultIconImage is called; CreateIconImage then fills in
 	 * "default_slide_loading" and keeps it.
 	 */
 	private String defaultIconImg;
 	
 	private String iconImg = "";

	// interface reference that is the handler
	//	for download requests. 
	protected DownloadLibraryItem.DownloadLibraryHandler handler = null;
	private	boolean	bNote = false;
	private	boolean	bLike = false;

	public DefinesStandardMediaView() {
	}

    public DefinesStandardMediaView(DownloadLibraryItem.DownloadLibraryHandler in_handler) {
		this.handler = in_handler;
	}

	// Public interface
	///////////////////////////////////////////////////////////////////////////////////

	public void SetLike(boolean in_bLike) {
		this.bLike = in_bLike;
	}
	
	public void SetNote(boolean in_bNote) {
		this.bNote = in_bNote;
	}
	
	public void ShowAccessory(boolean in_bShow) {
		this.showAccessory = in_bShow;
	}

	protected String GetCellBackground() {
		return bgImg;
	}

	public void SetBgImg(String in_bgImgName) {
		bgImg = in_bgImgName;
	}
	
	public void SetTitle (String in_ttl) {
		// A null title leaves the previous title in place, whereas a null subtitle resets it to
		// empty, which also switches the title to two lines.
		if(in_ttl != null)
			title = in_ttl.trim();
	}
	
	public void SetSubTitle(String in_SubTitle) {
		if(in_SubTitle != null)
			subTitle = in_SubTitle.trim();
		else
			subTitle = "";
	}
	
	public void SetSubTitleColor(int in_color) {
		subtitleColor = in_color;
	}

	public void SetBackgroundBack()
	{
		putBackgroundBack = true;
	}

	public void SetDefaultIconImage(String img)
	{
		defaultIconImg = img;
	}
	
	/**
	 * The field stores "" for null, but the live icon is reloaded with the argument exactly as
	 * passed.
	 */
	public void SetIconImage(String in_img) {
		if (in_img != null)
			iconImg = in_img;
		else
			iconImg = "";
		if (iconIv != null) {
			iconIv.loadImage(in_img);
		}
	}

	/**
	 * Makes the 110 by 80 dp icon with 10 dp side and 5 dp top and bottom padding, leaving a 90 by
	 * 70 dp area that CENTER_INSIDE fits the image into. The result is both returned and kept in
	 * iconIv.
	 */
	private ImageView CreateIconImage(Context context, String in_url) {
		
		// this must be centered vertically
		int w = EPUtility.DP(110);
		int h = EPUtility.DP(80);
		
		if((defaultIconImg == null)||(defaultIconImg.equals("")))
			defaultIconImg = "default_slide_loading" ;
		
		iconIv = new EPImageView(context,defaultIconImg,null);

		// The layout will scale to this size:
		iconIv.setMinimumWidth(w);
		iconIv.setMinimumHeight(h);
		
		iconIv.setLayoutParams(new LinearLayout.LayoutParams(w, h));

		iconIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iconIv.setBackgroundColor(Color.TRANSPARENT);
		iconIv.setPadding(EPUtility.DP(10), EPUtility.DP(5), EPUtility.DP(10), EPUtility.DP(5));
		iconIv.setAdjustViewBounds(true);
		
		iconIv.loadImage(in_url);
		url = in_url;

		return iconIv;
	}

	@Override
	public View BuildView(Context context) {

		int imgWidth = EPUtility.DP(110);
		int cellHeight = EPUtility.DP(80);
		int p10 = EPUtility.DP(10);
		int p20 = EPUtility.DP(20);
		int p2 = EPUtility.DP(2);
		
		int textColor = Color.parseColor(App.data().defines().EP_FOREGROUND_COLOR);
		// Outer container
		RelativeLayout relLayout = new RelativeLayout(context);
		relLayout.setBackgroundColor(Color.TRANSPARENT);
		relLayout.setMinimumWidth(EPUtility.DP(100));
		relLayout.setLayoutParams((android.view.ViewGroup.LayoutParams) new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, cellHeight));

		// Icon image container
		LinearLayout iconLayout = new LinearLayout(context);
		iconLayout.setBackgroundColor(Color.TRANSPARENT);
		iconLayout.setLayoutParams(new ViewGroup.LayoutParams(
				imgWidth, cellHeight));
		iconLayout.setGravity(Gravity.CENTER);
		// The returned view and iconIv are the same object, so the id set here applies to the view
		// added next.
		CreateIconImage(context,iconImg).setId(ICON_IMG_VIEW);
		iconLayout.addView(iconIv);

		// if background back - add background first, then iconLayout
		if (putBackgroundBack) {
			// RelativeLayout draws later children on top, and with no rules bgIv sits at the
			// top-left, covering the same corner as the icon.
			if ( !GetCellBackground().equals("") ) {
				bgIv = new ImageView(context);
				bgIv.setImageBitmap(FilesUtil.getBitmap(GetCellBackground()));
				relLayout.addView(bgIv);
			}
			relLayout.addView(iconLayout);

		}
		// put background on top of icon
		else {
			relLayout.addView(iconLayout);
			if ( !GetCellBackground().equals("") ) {
				bgIv = new ImageView(context);
				bgIv.setImageBitmap(FilesUtil.getBitmap(GetCellBackground()));
				relLayout.addView(bgIv);
			}
		}
		
		// title and optional subtitle container
		LinearLayout verLayout = new LinearLayout(context);
		// Left padding equal to the icon width makes the text start past the icon column, since
		// RelativeLayout children with no rules overlap at the top-left.
		verLayout.setPadding(imgWidth, 0, EPUtility.DP(10), 0);
		verLayout.setBackgroundColor(Color.TRANSPARENT);
		verLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, cellHeight));
		verLayout.setOrientation(LinearLayout.VERTICAL);
		verLayout.setGravity(Gravity.CENTER_VERTICAL);

		// title
		titleTv = new TextView(context);
		titleTv.setId(TITLE_VIEW);
		titleTv.setGravity(Gravity.CENTER_VERTICAL);
		titleTv.setPadding(p10, p2, p20, 0);
		// if no subtitle, set title to two lines
		if (subTitle.equals("")) {
			titleTv.setLines(2);
		} else {
			titleTv.setLines(1);
			titleTv.setSingleLine();
		}
			
		titleTv.setTextColor(textColor);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		titleTv.setEllipsize(TextUtils.TruncateAt.END);
		titleTv.setText(title);
		verLayout.addView(titleTv);

		// subtitle
		subtitleTv = new TextView(context);
		subtitleTv.setId(SUB_VIEW);
		subtitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
		subtitleTv.setGravity(Gravity.CENTER_VERTICAL);
		subtitleTv.setPadding(p10, p2, p10, p2);
		subtitleTv.setLines(1);
		subtitleTv.setTextColor(subtitleColor);
		subtitleTv.setEllipsize(TextUtils.TruncateAt.END);
		subtitleTv.setText(subTitle);
		// GONE rather than INVISIBLE, so an empty subtitle takes no height and the title centres
		// alone.
		if (subTitle.equals(""))
			subtitleTv.setVisibility(View.GONE);
		else
			subtitleTv.setVisibility(View.VISIBLE);
		verLayout.addView(subtitleTv);
		
		LinearLayout horLayout = new LinearLayout(context);
		horLayout.setOrientation(LinearLayout.HORIZONTAL);
		horLayout.setLayoutParams(new ViewGroup.LayoutParams(320, ViewGroup.LayoutParams.FILL_PARENT));		
		
		// accessory right hand utility image
		ImageView iv_access = NorbeRaViewFactory.AddCarrotIv(context,relLayout);
		iv_access.setId(ACCESSORY_VIEW);
		// INVISIBLE keeps the carrot's place in the layout even when it is not shown.
		if (showAccessory)
			iv_access.setVisibility(View.VISIBLE);
		else
			iv_access.setVisibility(View.INVISIBLE);


		// like and note mini icons
		LinearLayout miniHorLayout = new LinearLayout(context);
		
		miniHorLayout.setBackgroundColor(Color.TRANSPARENT);
		miniHorLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		miniHorLayout.setOrientation(LinearLayout.HORIZONTAL);
		miniHorLayout.setPadding(0, EPUtility.DP(3), 0, 0);
		miniHorLayout.setGravity(Gravity.RIGHT);
		
		// The ids set here let BuildViewFromTags find the mini icons again; their starting
		// visibility comes from bLike and bNote.
		NorbeRaViewFactory.AddMiniIcon(context,miniHorLayout, "mini_star@2x", "like", bLike ).setId(MINI_LIKE_VIEW);
		NorbeRaViewFactory.AddMiniIcon(context,miniHorLayout, "mini_note@2x", "note", bNote ).setId(MINI_NOTE_VIEW);
		
		relLayout.addView(miniHorLayout);
		
		// The text block is added after the mini icons, so where they overlap it is drawn on top.
		relLayout.addView(verLayout);
		relLayout.addView(horLayout);

		LinearLayout wrapper = new LinearLayout(context);

		wrapper.setGravity(Gravity.LEFT);
		// BuildViewFromTags expects this wrapper (or its subtree), because it searches it for the
		// numeric ids.
		wrapper.addView(relLayout);
		
		return wrapper;
	}

	/**
	 * v must come from BuildView, since every lookup is dereferenced without a null check. The
	 * title comes from data.GetName(), not the title field. The subtitle's text and colour stay as
	 * they were, and only its visibility follows the current subTitle. The icon uses the iconImg
	 * field, so SetIconImage should run first.
	 */
	public View BuildViewFromTags(MediaData data, View v) {
		// icon
		EPImageView iconView = (EPImageView)v.findViewById(ICON_IMG_VIEW);
		iconView.loadImage(iconImg);
		url = iconImg;

		// title
		TextView titleTv = (TextView)v.findViewById(TITLE_VIEW);
		titleTv.setText(data.GetName());
		// Uses the same rule as BuildView, so a reused cell changes between one and two title
		// lines when the subtitle is added or removed.
		if (subTitle.equals("")) {
			titleTv.setLines(2);
		} else {
			titleTv.setLines(1);
			titleTv.setSingleLine();
		}

		
		TextView subtitleTv = (TextView)v.findViewById(SUB_VIEW);
		if (subTitle.equals(""))
			subtitleTv.setVisibility(View.GONE);
		else
			subtitleTv.setVisibility(View.VISIBLE);
		
		ImageView likeIv = (ImageView)v.findViewById(MINI_LIKE_VIEW);
		if(bLike)
			likeIv.setVisibility(View.VISIBLE);
		else
			likeIv.setVisibility(View.INVISIBLE);

		ImageView noteIv = (ImageView)v.findViewById(MINI_NOTE_VIEW);
		if(bNote)
			noteIv.setVisibility(View.VISIBLE);
		else
			noteIv.setVisibility(View.INVISIBLE);

		return v;
	}

}
