/*
 * Builds and fills a list row for a speaker: a fixed-height row with a cropped portrait on the
 * left, a three-line text column of name, title and subtitle, and the status icons of the base row
 * class. A row can be filled in two ways. fill reads strings and flags from a Bundle by key. The
 * nested ViewHolder caches child views found by the fixed ids below and fills them from
 * SpeakerData and the user profile. ViewHolder.createView reuses a recycled row only when its tag
 * already holds a holder of this kind.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.R;
import com.norbera.common.Utils.EPUtility;

public class SpeakerItemView extends EPBaseItemView {
	// Attributes
	protected static int IMG_PADDING = 5;
	protected static int ROW_HEIGHT = 75;
	/**
	 * Height-to-width ratio of the portrait. With a row of 75 and padding of 5, the image is 65
	 * high and (int)(65 / 1.1666666) = 55 wide, before EPUtility.DP converts both.
	 */
	protected static float IMG_ASPECT = 1.1666666f;

	/**
	 * Ids given to the child views built here; fill and ViewHolder find the views by these same
	 * values, so a change must be made on both sides.
	 */
	public static int ICON_IV_ID = 11002;
	public static int NAME_TV_ID = 11003;
	public static int TITLE_TV_ID = 11004;
	public static int SUBTITLE_TV_ID = 11005;

	/**
	 * Cached name of the placeholder image, chosen once by getDefaultImage and then shared by
	 * every row.
	 */
	private static String defaultSpeakerImgStr;

	// Paddings
	public static int nTitlePadding = EPUtility.DP(7);	
	
	/**
	 * The base row is given false for two of its flags in fixed positions, so callers cannot turn
	 * those on through this constructor.
	 */
	protected SpeakerItemView(Context context, EPListItemHandler handler, boolean bStar, boolean bNote, boolean bMessage, boolean bCarrot, boolean bBlocked, boolean bListPadding) {
		super(context, handler, bStar, bNote, false, false, bMessage, bBlocked, bCarrot, bListPadding);
	}
	
	@Override
	protected int getImageWidth() {
		return (int)(getImageHeight() / IMG_ASPECT);
	}

	protected int getImageHeight() {
		return ROW_HEIGHT - IMG_PADDING * 2;
	}

	@Override
	protected int getRowHeight() {
		return ROW_HEIGHT;
	}
	
	/**
	 * Synchronized so concurrent first calls do not race on the field. Later calls return the
	 * cached name without reading the colour again, so a later change to the background colour is
	 * not picked up.
	 */
	protected static synchronized String getDefaultImage() {
		if (defaultSpeakerImgStr == null) {
			// Use the dark variant unless the background is white
			defaultSpeakerImgStr = "default_speaker_w";

			// The first name is stored before parsing. If parseColor throws
			// IllegalArgumentException on a malformed colour, the exception leaves this call, but
			// the field is already set and later calls return that name.
			int nBgColor = Color.parseColor(App.data().defines().EP_BACKGROUND_COLOR);

			// Only an exact opaque white switches to the other image; near-white or translucent
			// white keeps the first one.
			if (nBgColor == Color.WHITE) {
				defaultSpeakerImgStr = "default_speaker";
			}
		}

		return defaultSpeakerImgStr;
	}

	@Override
	protected RelativeLayout getImageLayout(Context context) {
		// The outer and inner layouts take the same pixel size, so the cropped image fills a box
		// of exactly the computed width and height.
		int imgW = EPUtility.DP(getImageWidth());
		int imgH = EPUtility.DP(getImageHeight());
		RelativeLayout rv = new RelativeLayout(context);
		rv.setGravity(Gravity.CENTER);
		rv.setLayoutParams(new LinearLayout.LayoutParams(imgW, imgH));

		LinearLayout iconLayout = new LinearLayout(context);
		iconLayout.setLayoutParams(new RelativeLayout.LayoutParams(imgW, imgH));
		iconLayout.setGravity(Gravity.CENTER);
		rv.addView(iconLayout);

		// Starts with the placeholder and is registered under ICON_IV_ID so that fill and
		// ViewHolder can find it to load the real image.
		EPImageView iconIv = new EPImageView(context, getDefaultImage(), this);
		iconIv.setId(ICON_IV_ID);
		iconIv.setLayoutParams(new LinearLayout.LayoutParams(imgW, imgH));
		iconIv.setCustomScaleType(EPImageView.CustomScaleType.CENTER_CROP);
		iconLayout.addView(iconIv);

		return rv;
	}

	// Fill values
	@Override
	public void fill(Context context, Bundle attributes) {
		// A missing string key comes back null, and concatenation then shows the word null in the
		// name. A missing boolean key comes back false, which hides the matching icon.
		String firstName = attributes.getString("firstname");
		String lastName = attributes.getString("lastname");
		String title = attributes.getString("title");
		String subtitle = attributes.getString("subtitle");
		String imgStr = attributes.getString("image");
		boolean bLike = attributes.getBoolean("like");
		boolean bNote = attributes.getBoolean("note");
		boolean bNewMsg = attributes.getBoolean("newmsg");
		boolean bMsg = attributes.getBoolean("msg");
		boolean bBlocked = attributes.getBoolean("blocked");

		setTextById(NAME_TV_ID, firstName + " " + lastName);
		setTextById(TITLE_TV_ID, title);
		setTextById(SUBTITLE_TV_ID, subtitle);

		// Star and note become invisible but keep their space, so rows stay aligned; the message
		// and blocked icons are taken out of the layout when off.
		setIconInvisibleById(STAR_IV_ID, !bLike);
		setIconInvisibleById(NOTE_IV_ID, !bNote);
		setIconGoneById(NEWMSG_IV_ID, !bNewMsg);
		setIconGoneById(MSG_IV_ID, !bMsg);
		setIconGoneById(BLOCKED_IV_ID, !bBlocked);

		// The null check lets fill run on a row built without this view. When the view exists, it
		// is made visible before the image named in the bundle is loaded.
		EPImageView iconIv = (EPImageView) findViewById(ICON_IV_ID);

		if (iconIv != null) {
			iconIv.setVisibility(VISIBLE);
			iconIv.loadImage(imgStr);
		}
	}

    @Override
	protected LinearLayout getTextLayout(Context context) {
        int dpImgPad = EPUtility.DP(IMG_PADDING);

		LinearLayout ll = new LinearLayout(context);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.LEFT);

		TextView tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f );
		tv.setTextColor(Color.parseColor(App.data().defines().EP_FOREGROUND_COLOR));
		tv.setId(NAME_TV_ID);
		tv.setBackgroundColor(Color.TRANSPARENT);
		tv.setSingleLine();
		tv.setGravity(Gravity.TOP);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setPadding(dpImgPad, 0, 0, 0);
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
		tv.setIncludeFontPadding(false);
		ll.addView(tv);

		tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f );
		tv.setTextColor(Color.GRAY);
		tv.setId(TITLE_TV_ID);
		tv.setSingleLine();
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setPadding(dpImgPad, nTitlePadding, 0, 0);
		// Weight 1 with a matching height makes the title absorb all spare height between the name
		// and the subtitle, which pushes the subtitle to the bottom of the row.
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		ll.addView(tv);

		tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f );
		tv.setTextColor(Color.GRAY);
		tv.setId(SUBTITLE_TV_ID);
		tv.setSingleLine();
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setPadding(dpImgPad, 0, 0, 0);
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
		tv.setGravity(Gravity.BOTTOM);
		ll.addView(tv);

		return ll;
	}
	
	@Override
	public int getLeftIconPad() {
		// bListPadding comes from the base row. When it is set, the inset is IMG_PADDING converted
		// by DP; otherwise it is the app's standard left padding dimension.
		int pad = bListPadding ? EPUtility.DP(IMG_PADDING) : (int)getContext().getResources().getDimension(R.dimen.StandardLeftPadding);
		return pad;
	}
	
	public static class ViewHolder extends EPBaseItemView.ViewHolder {
		EPImageView iconIv;
		TextView nameTv;
		TextView titleTv;
		TextView subtitleTv;
		ImageView noteIv;
		ImageView starIv;
		ImageView blockedIv;

		public static SpeakerItemView createView(Context context, View v, boolean bListPadding) {
			SpeakerItemView view;

			// A null view, an untagged one, or one tagged by another row kind gets a fresh row.
			// The cast below relies on any view that carries this holder tag being a
			// SpeakerItemView.
			if (v == null || v.getTag() == null || !(v.getTag() instanceof SpeakerItemView.ViewHolder)) {
				view = new SpeakerItemView(context, null, true, true, false, bListPadding, true, bListPadding);
				SpeakerItemView.ViewHolder vh = new SpeakerItemView.ViewHolder(view);
				view.setTag(vh);
			} else {
				view = (SpeakerItemView) v;
			}

			return view;
		}

		public ViewHolder(View v) {
			super(v, EPItemViews.TYPE.SPEAKER);

			iconIv = (EPImageView) v.findViewById(ICON_IV_ID);
			nameTv = (TextView) v.findViewById(NAME_TV_ID);
			titleTv = (TextView) v.findViewById(TITLE_TV_ID);
			subtitleTv = (TextView) v.findViewById(SUBTITLE_TV_ID);
			noteIv = (ImageView) v.findViewById(NOTE_IV_ID);
			starIv = (ImageView) v.findViewById(STAR_IV_ID);
			blockedIv = (ImageView) v.findViewById(BLOCKED_IV_ID);
		}

		/**
		 * Lets a subclass holder record its own row type while it looks up the same child ids.
		 */
		public ViewHolder(View v, EPItemViews.TYPE vhType) {
			super(v, vhType);

			iconIv = (EPImageView) v.findViewById(ICON_IV_ID);
			nameTv = (TextView) v.findViewById(NAME_TV_ID);
			titleTv = (TextView) v.findViewById(TITLE_TV_ID);
			subtitleTv = (TextView) v.findViewById(SUBTITLE_TV_ID);
			noteIv = (ImageView) v.findViewById(NOTE_IV_ID);
			starIv = (ImageView) v.findViewById(STAR_IV_ID);
			blockedIv = (ImageView) v.findViewById(BLOCKED_IV_ID);
		}

		/**
		 * Fills from SpeakerData instead of a bundle, with the organisation as the subtitle; table
		 * selects the profile entries for notes and likes. The blocked icon is left as it was.
		 */
		public void fill(Context context, String table, SpeakerData speakerData) {
			nameTv.setText(speakerData.GetFirstName() + " " + speakerData.GetLastName());
			titleTv.setText(speakerData.GetTitle());
			subtitleTv.setText(speakerData.GetOrg());

			boolean bNote = false;

			// The note icon shows only when a note entry exists with a non-empty value; an entry
			// with an empty value counts as no note.
			UserProfileItem item = App.data().getUserProfile().GetItem(table, "note", speakerData.GetId());

			if (item != null) {
				if (item.GetVal().equals("")) {
					bNote = false;
				}
				else {
					bNote = true;
				}
			}

			if (bNote) {
				noteIv.setVisibility(VISIBLE);
			}
			else {
				noteIv.setVisibility(INVISIBLE);
			}

			// A like is just the presence of an entry; its value is not checked.
			boolean bLike = App.data().getUserProfile().ItemExists(table, "like", speakerData.GetId());

			if (bLike) {
				starIv.setVisibility(VISIBLE);
			}
			else {
				starIv.setVisibility(INVISIBLE);
			}

			if (iconIv != null) {
				iconIv.setVisibility(VISIBLE);
				iconIv.loadImage(speakerData.GetImage());
			}
		}
		
	}
}
