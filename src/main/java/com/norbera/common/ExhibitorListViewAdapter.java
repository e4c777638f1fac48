/*
 * Builds and refreshes exhibitor list rows as the adapter's Create and Fill pair. Create assembles
 * a RelativeLayout with an optional icon cell, a title and location text stack, an accessory image
 * and a strip of like and note mini icons, then wraps it all in a LinearLayout. Fill later rebinds
 * an existing row by finding its children through the ids 101, 102 and 100 and the tags "like" and
 * "note", so the two methods must keep those ids and tags in step. The bTextOnly flag, set through
 * SetTextOnly, turns off the icon and puts the location line above the title for rows created
 * afterwards.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.View.EPImageView;

public class ExhibitorListViewAdapter extends DownloadViewAdapter {
	private static final String TAG = "ExhibitorListViewAdapter";

	/**
	 * When true, Create never shows the icon cell and puts the location above the title; it only
	 * affects rows built after it is set.
	 */
	protected boolean bTextOnly = false;

	public void SetTextOnly(boolean b)
	{
		bTextOnly = b;
	}
	
	public ExhibitorListViewAdapter() {
		super();
	}

	@Override
	public View Create(Context context, TableData td) {
		// A null record yields an empty placeholder View, and Fill leaves it alone because it
		// returns early on null data.
		ExhibitorData data = (ExhibitorData) td;
		View dummy = null;
		if (data == null) {
			dummy = new View(context);
			return dummy;
		}

		boolean bUseIcon = false;
		if (data != null) {
			// The icon cell is used only for records whose categoryType is "preview", and only
			// when the adapter is not in text-only mode.
			if (data.Get("categoryType").equals("preview")) {
				
				if(!bTextOnly)
					bUseIcon = true;
			}
		}

		// Icon rows are 80dp tall and other rows 70dp; the icon cell is as tall as the row and
		// 120dp wide, and pl shifts the text right by those 120dp so it starts beside the icon (0
		// when there is no icon).
		int MIN_H = bUseIcon ? EPUtility.DP(80) : EPUtility.DP(70);
		int ICON_S = MIN_H;
		int ICON_W = EPUtility.DP(120);

		int pl = bUseIcon ? ICON_W : 0;

		int textMargin = EPUtility.DP(10);
		int rightPadding = EPUtility.DP(20);

		int textPaddingTop = EPUtility.DP(2);
		int textPaddingBot = EPUtility.DP(2);

		// Color.parseColor throws IllegalArgumentException if the configured foreground colour
		// string is not a recognised colour.
		int t_0 = Color.parseColor(App.data().defines().EP_FOREGROUND_COLOR);
	
		RelativeLayout relLayout = new RelativeLayout(context);
		relLayout.setBackgroundColor(Color.TRANSPARENT);
		relLayout.setMinimumWidth(EPUtility.DP(100));

		if (bUseIcon) {
			
			LinearLayout horLayout = new LinearLayout(context);
			horLayout.setBackgroundColor(Color.TRANSPARENT);
			horLayout.setLayoutParams(new RelativeLayout.LayoutParams(ICON_W, ICON_S));
			horLayout.setGravity(Gravity.CENTER);

			EPImageView iconIv = CreateIconImage(context, data.GetImg());
			horLayout.addView(iconIv);

			// On a black background the rounded-corner image is added first, so the icon layout
			// added after it is drawn on top.
			if (Color.parseColor(App.data().defines().EP_BACKGROUND_COLOR)==Color.BLACK)
			{
				ImageView bgIv = new ImageView(context);
				bgIv.setImageBitmap(FilesUtil.getBitmap("default_roundedcornerbg"));
				relLayout.addView(bgIv);
			}
			
			relLayout.addView(horLayout);
		}

		LinearLayout verLayout = new LinearLayout(context);
		verLayout.setPadding(pl, 0, 0, 0);
		verLayout.setBackgroundColor(Color.TRANSPARENT);
		verLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				MIN_H));
		verLayout.setOrientation(LinearLayout.VERTICAL);
		verLayout.setGravity(Gravity.CENTER_VERTICAL);

		TextView titleTv = new TextView(context);
		// Ids 101 (title) and 102 (location) are what Fill looks up to rebind the row's text.
		titleTv.setId(101);
		titleTv.setGravity(Gravity.CENTER_VERTICAL);
		
		// The title gets two lines only when an icon is shown and the location is empty, using the
		// room the empty subtitle leaves; otherwise it is a single ellipsized line.
		if(data.GetLoc().equals("") && bUseIcon)
			titleTv.setLines(2);
		else {
			titleTv.setLines(1);
			titleTv.setSingleLine();
		}
		
		titleTv.setTextColor(t_0);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
		titleTv.setEllipsize(TextUtils.TruncateAt.END);
		titleTv.setText(data.GetTitle());

		
		TextView subtitleTv = new TextView(context);
		subtitleTv.setId(102);
		subtitleTv.setGravity(Gravity.CENTER_VERTICAL);
		subtitleTv.setLines(1);
		subtitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
		subtitleTv.setTextColor(0xFF888888);
		subtitleTv.setEllipsize(TextUtils.TruncateAt.END);
		subtitleTv.setText(data.GetLoc());
		subtitleTv.setVisibility(View.VISIBLE);

		// Text-only rows show the location above the title
		if(bTextOnly) {
			// Whichever line sits lower gets the bottom padding: in text-only mode that is the
			// title, and in the normal order the subtitle gets textPaddingBot.
			titleTv.setPadding(textMargin, textPaddingTop, rightPadding, textPaddingTop);
			subtitleTv.setPadding(textMargin, textPaddingTop, rightPadding, 0);
			verLayout.addView(subtitleTv);
			verLayout.addView(titleTv);
		}
		else{
			titleTv.setPadding(textMargin, textPaddingTop, rightPadding, 0);
			subtitleTv.setPadding(textMargin, textPaddingTop, rightPadding, textPaddingBot);
			verLayout.addView(titleTv);
			verLayout.addView(subtitleTv);
		}

		// The image returned by the factory is given id 103 and forced visible.
		ImageView iv_access = NorbeRaViewFactory.AddCarrotIv(context, relLayout);
		iv_access.setId(103);
		iv_access.setVisibility(View.VISIBLE);

		LinearLayout miniHorLayout = new LinearLayout(context);
		miniHorLayout.setBackgroundColor(Color.TRANSPARENT);
		miniHorLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		miniHorLayout.setOrientation(LinearLayout.HORIZONTAL);
		miniHorLayout.setPadding(0, EPUtility.DP(3), 0, 0);
		miniHorLayout.setGravity(Gravity.RIGHT);

		// The "like" and "note" strings passed here are the tags Fill uses with findViewWithTag to
		// toggle these icons.
		ImageView miniIvFav = AddMiniIcon(context, miniHorLayout, "mini_star@2x", "like");
		miniIvFav.setId(104);

		ImageView miniIvNote = AddMiniIcon(context, miniHorLayout, "mini_note@2x", "note");
		miniIvNote.setId(105);

		// The mini-icon strip is added before the text layout, so the RelativeLayout draws the
		// text stack over it; the strip sits right-aligned with 3dp of top padding.
		relLayout.addView(miniHorLayout);
		relLayout.addView(verLayout);

		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.LEFT);
		layout.addView(relLayout);

		return layout;
	};

	@Override
	public void Fill(View v, TableData td) {
				
		if (td == null) 
			return;
		
		ExhibitorData data = (ExhibitorData) td;
				
		//Note: leave background linear layout to Host view
		
		TextView tv = (TextView) v.findViewById(101);
		if (tv!=null)
			tv.setText(data.GetTitle());

		TextView tvLoc = (TextView) v.findViewById(102);
		if (tvLoc!=null)
			tvLoc.setText(data.GetLoc());
		
		// When no child with id 100 is found, the image reload is skipped.
		EPImageView iconIv = (EPImageView) v.findViewById(100);
		if (iconIv!=null)
			iconIv.loadImage(data.GetImg());

		boolean hasLike = false;
		boolean hasNote = false;
		
		String likeStr = data.Get("Like");
		String noteStr = data.Get("Note");				
        
		// A flag counts as set for any non-null, non-empty Like or Note value; SetMiniIcon
		// receives the result only for mini icons actually found in the row.
		if(likeStr!=null && !likeStr.equals("")) 
			hasLike = true;
		if(noteStr!=null && !noteStr.equals("")) 
			hasNote = true;
		
		
		ImageView miniIvLike=(ImageView) v.findViewWithTag("like");
		ImageView miniIvNote=(ImageView) v.findViewWithTag("note");
		
		if(miniIvLike!=null)
			SetMiniIcon(miniIvLike, hasLike);
		if(miniIvNote!=null)
			SetMiniIcon(miniIvNote, hasNote);
	}
}
