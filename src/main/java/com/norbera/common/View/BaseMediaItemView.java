/*
 * Abstract base for media list rows: an icon with a lock badge on the left, and a title with an
 * optional subtitle on the right. Subclasses choose the placeholder drawable, whether the lock and
 * subtitle show, and the carrot flag. getImageLayout and getTextLayout build the cells and give
 * each child a fixed id. The ViewHolder finds the children by those ids, and fill puts a MediaData
 * item's title, description and icon, plus the user's note and like markers, into them.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

public abstract class BaseMediaItemView extends EPBaseItemView {

	private static String TAG = "BaseMediaItemView";

	/**
	 * Sizes in dp; the layout builders convert them with EPUtility.DP.
	 */
	protected static int IMG_WIDTH	= 110;
	protected static int ROW_HEIGHT	= 75;
		
	/**
	 * Ids shared by the layout builders and the ViewHolder lookups; a change on one side must
	 * match the other.
	 */
	public static int ICON_IV_ID	= 11002;
	public static int LOCK_IV_ID	= 11003;
	public static int TITLE_TV_ID	= 11004;
	public static int SUBTITLE_TV_ID= 11005;
	
	public static class ViewHolder extends EPBaseItemView.ViewHolder {
			
		EPImageView mIconIv;
		ImageView mLockIv;
		TextView mTitleTv;
		TextView mSubTv;
		ImageView mNoteIv;
		ImageView mStarIv;

			
		public ViewHolder(View v, EPItemViews.TYPE vhType) {
			super(v, vhType);
			mIconIv = (EPImageView) v.findViewById(ICON_IV_ID);
			mLockIv = (ImageView) v.findViewById(LOCK_IV_ID);
			mTitleTv = (TextView) v.findViewById(TITLE_TV_ID);
			mSubTv = (TextView) v.findViewById(SUBTITLE_TV_ID);
			mNoteIv = (ImageView) v.findViewById(EPBaseItemView.NOTE_IV_ID); 
			mStarIv = (ImageView) v.findViewById(EPBaseItemView.STAR_IV_ID);
		}
			
			
		public void fill(Context context, String table, MediaData mediaData) {
				
			// Returns without touching anything when there is no data or the view has no title
			// view, so a recycled row keeps its old contents.
			if(mediaData == null || mTitleTv == null)  return;
			mTitleTv.setText(mediaData.GetTitle());
			mSubTv.setText(mediaData.GetDesc());
			
			boolean bNote = false;
			UserProfileItem upItem = App.data().getUserProfile().GetItem(table, "note", mediaData.GetId());
			// A note counts only when the user profile holds a non-empty "note" value for this
			// table and id. INVISIBLE rather than GONE keeps the icon's space, so the row does not
			// shift.
			if (upItem != null) bNote = (!upItem.GetVal().equals("")) ? true : false;
			if (bNote) 
				mNoteIv.setVisibility(View.VISIBLE);
			else
				mNoteIv.setVisibility(View.INVISIBLE);
			
			// The star shows when any "like" entry exists for this item, whatever its value.
			boolean bLike = App.data().getUserProfile().ItemExists(table, "like", mediaData.GetId());
			if (bLike)
				mStarIv.setVisibility(View.VISIBLE);
			else
				mStarIv.setVisibility(View.INVISIBLE);
			
			mIconIv.loadImage(mediaData.GetIcon());
		}
	}
		
	public BaseMediaItemView(Context context, EPListItemHandler handler, boolean bCarrot) {
		// Passes fixed flags to EPBaseItemView; only bCarrot comes from the subclass.
		super(context, handler, true, true, true, true, false, false, bCarrot);
	}
		
	protected abstract boolean ShowLock();
	protected abstract String GetDrawableName();
	protected abstract boolean ShowSubtitle();
		
	/*******************************************
	 * getImageWidth()
	 *  
	 *  @override EPBaseItemView
	 * 
	 * Overrides the base implementation to get the image width 
	 *******************************************/
	@Override
	protected int getImageWidth() {
		return IMG_WIDTH;
	}	
		
	@Override
	protected int getRowHeight() {
		return ROW_HEIGHT;
	}	
		
	/*******************************************
	 * getImageLayout()
	 * 
	 * Gets the layout for the Image view 
	 *******************************************/
	@Override
	protected RelativeLayout getImageLayout(Context context) {

		int w = EPUtility.DP(IMG_WIDTH);
		int h = EPUtility.DP(ROW_HEIGHT);
		int dp5 = EPUtility.DP(5);

		RelativeLayout imageRv = new RelativeLayout(context);
		imageRv.setGravity(Gravity.CENTER);

		LinearLayout iconLayout = new LinearLayout(context);
		iconLayout.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
		iconLayout.setGravity(Gravity.CENTER);
		
		imageRv.addView(iconLayout);

		EPImageView iconIv = new EPImageView(context, null);
		iconIv.setId(ICON_IV_ID);
		iconIv.setPadding(0, dp5, 0, dp5);
		iconIv.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		// Placeholder drawable shown until fill loads the media icon.
		iconIv.setImageResource(FilesUtil.getDrawableResource(GetDrawableName()));
		iconLayout.addView(iconIv);

		int pwLock = EPUtility.DP(14);
		int phLock = EPUtility.DP(14);
		int pwOffset = EPUtility.DP(24);
		// The lock badge is 14dp square, sits 24dp from the left and 75 − 6 − 14 = 55dp from the
		// top, so its bottom edge is 6dp above the row's bottom.
		int phOffset = EPUtility.DP(ROW_HEIGHT - 6 - 14);
		
		// The badge gets LOCK_IV_ID so the ViewHolder can find it; ShowLock() is passed to the
		// factory along with it.
		NorbeRaViewFactory.AddAbsoluteBitmap(context, imageRv, "mini_lock", "lock", pwOffset, phOffset, false, pwLock, phLock, 255, ShowLock(), LOCK_IV_ID);
		
		return imageRv;
	}
		
	/*******************************************
	 * getTextLayout()
	 * 
	 * Gets the text layout for the list view item 
	 *******************************************/
	@Override
	protected LinearLayout getTextLayout(Context context) {
		
		int dp5 = EPUtility.DP(5);
		
		LinearLayout verLayout = new LinearLayout(context);
		verLayout.setPadding(dp5, 0, dp5, 0);
		verLayout.setBackgroundColor(0x00000000);
		// The text column is exactly one row high and centers its content vertically.
		verLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, EPUtility
				.DP(ROW_HEIGHT)));
		verLayout.setOrientation(LinearLayout.VERTICAL);
		verLayout.setBackgroundColor(0x00000000);
		verLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		// Title
		TextView titleTv = new TextView(context);
		titleTv.setGravity(Gravity.CENTER_VERTICAL);
		titleTv.setPadding(dp5, dp5, dp5, dp5);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		titleTv.setTypeface(Typeface.DEFAULT_BOLD);
		titleTv.setEllipsize(TextUtils.TruncateAt.END);
   		titleTv.setTextColor(Color.BLACK);
   		titleTv.setId(TITLE_TV_ID);
		verLayout.addView(titleTv);
		
		// Subtitle
		TextView subTv = new TextView(context);
		subTv.setGravity(Gravity.CENTER_VERTICAL);
		subTv.setPadding(dp5, dp5, dp5, dp5);
		subTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		subTv.setEllipsize(TextUtils.TruncateAt.END);
		subTv.setSingleLine();
		subTv.setTextColor(Color.BLACK);
		subTv.setId(SUBTITLE_TV_ID);
		verLayout.addView(subTv);
		
		// With a subtitle, the title is one line. Without one, the subtitle is GONE and the title
		// may take two lines in the freed space; fill still sets the subtitle text in both cases.
		if (ShowSubtitle()) {
			titleTv.setSingleLine();
			subTv.setVisibility(View.VISIBLE);
		}
		else {
			titleTv.setLines(2);
			subTv.setVisibility(View.GONE);
		}
		
		return verLayout;
	}
}
