/*
 * A full-screen translucent overlay that builds a dropdown menu of icon-and-label rows beneath a
 * pointer arrow, fades in and out, and reports row taps to a handler. The constructor copies four
 * parallel lists, builds every view once and gives each row, icon and label an id of base plus
 * index, so later calls find them by index. Show starts a fade, and onAnimationEnd flips bShowing
 * and the visibility, so the flag changes only once an animation finishes. Rows below
 * mNumPrimaryFilters act as a radio-like group that toggles on tap; later rows carry a disclosure
 * image and only forward their stored state.
 */
package com.norbera.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

public class PopoverView extends LinearLayout implements  View.OnClickListener, Animation.AnimationListener  {
	/**
	 * Ids are base plus row index; onClick subtracts the button base and rejects results of 100 or
	 * more, so each range holds 100 rows before reaching the next base.
	 */
	static final int EP_POPOVER_BUTTON_BASE = 100;
	static final int EP_POPOVER_LABEL_BASE = 200;
	static final int EP_POPOVER_ICON_BASE = 300;
	static final int EP_POPOVER_DIS_BASE = 400;

	static final int EP_POPOVER_TAG = 500;
	static final int EP_POPOVER_TITLE_TAG = 50;
	static final int EP_POPOVER_BG_TAG = 52;
	static final int EP_POPOVER_POINTER_IMG_TAG = 51;
	static final int EP_POPOVER_SEP_TAG = 53;

	private static final String TAG = "PopoverView";
	
	/**
	 * Set only in onAnimationEnd, so during a fade it still holds the value from before the
	 * animation.
	 */
	protected boolean bShowing = false;
	protected int mHeightOffset = 0;
	
	protected Context mContext = null;
	protected PopoverViewHandler mHandler = null;
	
	/**
	 * Parallel lists: the same index refers to one row in all four.
	 */
	protected ArrayList <String> mNameList = new ArrayList <String> ();
	protected ArrayList <String> mLabelList = new ArrayList <String> ();
	protected ArrayList <String> mIconList = new ArrayList <String> ();
	protected ArrayList <Boolean> mStateList = new ArrayList <Boolean> ();
	/**
	 * Rows with an index below this count form the exclusive group; the rest are plain action
	 * rows.
	 */
	protected int mNumPrimaryFilters;
	
	public interface PopoverViewHandler {
		/**
		 * Receives the row name and its state after any toggle; this class ignores the returned
		 * value.
		 */
		public boolean PopoverButtonPress(String name, boolean state);
	}
	
	/**
	 * nameList sets the row count, so labelList, iconList and stateList must be at least as long,
	 * and title must be non-null because it is compared with equals.
	 */
	public PopoverView(Context context, ArrayList <String> nameList, ArrayList <String> labelList, ArrayList <String> iconList, ArrayList <Boolean> stateList, String title, int numPrimaryFilters, int numFilters, int heightOffset, PopoverViewHandler handler) {
		super(context);
		
		mContext = context;
		mHeightOffset = heightOffset;
		mNumPrimaryFilters = numPrimaryFilters;
		mHandler = handler;
		
		// Rows are copied into this view's own lists, so later set calls replace entries here and
		// not in the caller's lists.
		for(int idx=0;idx < nameList.size();idx++) {
			mNameList.add(nameList.get(idx)); 
			mLabelList.add(labelList.get(idx));
			mIconList.add(iconList.get(idx));
			mStateList.add(stateList.get(idx));
		}
		
		int xPad = EPUtility.DP(5);
		int yPad = EPUtility.DP(10);
		int yGap = EPUtility.DP(15);
		int minWidth = EPUtility.DP(120);
		int sepWidth = EPUtility.DP(180);
		int maxLen = minWidth;

		// Label width is estimated at 11 dp per character, with DP(120) as a floor; a 14-character
		// label asks for DP(154), which then becomes the minimum width of every label.
		for(int idx=0;idx < labelList.size();idx++) {
			int len = EPUtility.DP(labelList.get(idx).length() * 11);
			if(maxLen < len) 
				maxLen = len;
		}
		
		setGravity(Gravity.TOP|Gravity.RIGHT);
		// Starts hidden; the first Show call makes it visible and fades it in.
		setVisibility(GONE);
		// The tag lets onClick tell a tap on the dimmed backdrop from a tap on a row.
		setTag("background");
		setOnClickListener(this);
		setBackgroundColor(Color.argb(0x20, 0x10, 0x10, 0x10));
		setOrientation(VERTICAL);
		// Pushes the menu down by the height offset, less xPad, and keeps it xPad from the right
		// edge.
		setPadding(0,mHeightOffset-xPad,xPad,0);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		{
			LinearLayout vLayout = new LinearLayout(context);
			vLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			vLayout.setOrientation(HORIZONTAL);
			vLayout.setGravity(Gravity.RIGHT);
			{
				ImageView pointer = new ImageView(context);
				Bitmap bitmap = FilesUtil.getBitmapFromAssetImages("images/menu_arrow");
				pointer.setImageBitmap(bitmap);
				pointer.setPadding(0, 0, EPUtility.DP(20), 0);
				vLayout.addView(pointer);
			}
			addView(vLayout);
		}
		{
			LinearLayout bgLayout = new LinearLayout(context);
			bgLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			bgLayout.setOrientation(VERTICAL);
						
			Bitmap bmp;
			Resources res = getResources();
			byte[] chunk;
	        // Builds a nine-patch background: decodeResource keeps the chunk only for a compiled
	        // nine-patch, and isNinePatchChunk is false for a missing chunk; on either failure a
	        // toast is shown and the menu is built without a background.
	        int resID = FilesUtil.getResourceByName("bg_filter", "drawable", context);
          	if(resID != 0) {
    			bmp = BitmapFactory.decodeResource(res,resID);
    		    chunk = bmp.getNinePatchChunk();
    		    if (NinePatch.isNinePatchChunk(chunk)) {
    		    	 NinePatchDrawable patchy = new NinePatchDrawable(bmp, chunk, new Rect(), null);
    		    	 bgLayout.setBackgroundDrawable(patchy);
    		    } else {
    				Toast.makeText(context, "Resource Error, not nine-patch: " + "bg_filter", Toast.LENGTH_SHORT).show();
    		    }
          	} else {
    			Toast.makeText(context, "Resource Error, unable to find resource: " + "bg_filter", Toast.LENGTH_SHORT).show();
          	}
			// title layout
			{
				LinearLayout titleLayout = new LinearLayout(context);
				titleLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				titleLayout.setPadding(EPUtility.DP(10),EPUtility.DP(10),0,0);
				titleLayout.setOrientation(HORIZONTAL);
				titleLayout.setGravity(Gravity.LEFT);
					
				// An empty title still adds the padded title row, keeping the top spacing.
				if(!title.equals("")) {
					TextView tv1 = new TextView(context);
					tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
					tv1.setTextColor(Color.LTGRAY);
					tv1.setText(title);
					titleLayout.addView(tv1);
				}
					
				bgLayout.addView(titleLayout);
			}
			for(int idx=0;idx < mNameList.size();idx++) {
				// A separator goes before the first row of each group; with 3 primary filters,
				// numFilters 5 and 7 rows, lines appear before rows 3 and 5, and the idx > 0 check
				// keeps one from being drawn above row 0.
				if(idx == mNumPrimaryFilters || idx == numFilters) {
					// separator between filter groups
					if(idx > 0) {
						LinearLayout spacer = new LinearLayout(context);
						spacer.setGravity(Gravity.CENTER);
						spacer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 1));
						
						ImageView v = new ImageView(context);
						v.setMinimumHeight(1);
						v.setMinimumWidth(sepWidth);
						v.setMaxWidth(sepWidth);
						v.setPadding(yPad,xPad,yPad,xPad);
						v.setBackgroundColor(Color.LTGRAY);
						spacer.addView(v);
						
						bgLayout.addView(spacer);
					}
				}

				LinearLayout butLayout = new LinearLayout(context);
				butLayout.setTag("button");
				butLayout.setPadding(0,0,yPad,0);
				// This id is what onClick uses to recover the row index.
				butLayout.setId(EP_POPOVER_BUTTON_BASE + idx);
				butLayout.setOnClickListener(this);
				butLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				butLayout.setOrientation(HORIZONTAL);
				butLayout.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		
				ImageView button = new ImageView(context);
				button.setLayoutParams(new LayoutParams(EPUtility.DP(45),EPUtility.DP(45)));
				button.setId(EP_POPOVER_ICON_BASE + idx);
				button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				button.setPadding(yPad, yPad, yPad, yPad);
				butLayout.addView(button);
		
				TextView tvl = new TextView(context);
				tvl.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
				tvl.setId(EP_POPOVER_LABEL_BASE + idx);
				tvl.setMinimumWidth(maxLen);
				tvl.setLines(1);
				tvl.setEllipsize(TextUtils.TruncateAt.END);
				tvl.setTextColor(Color.WHITE);
				tvl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				tvl.setPadding(xPad, yPad, yPad, yPad);
				tvl.setText(mLabelList.get(idx));
				butLayout.addView(tvl);
		
				// Only rows past the primary group get the right-aligned disclosure image.
				if(idx >= mNumPrimaryFilters) {
					LinearLayout disMainLayout = new LinearLayout(context);
					disMainLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
					disMainLayout.setOrientation(HORIZONTAL);
					disMainLayout.setGravity(Gravity.RIGHT);
					{
						ImageView dis = new ImageView(context);
						dis.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
						BitmapDrawable disclosureBitmap = new BitmapDrawable(res,EPUtility.CreateBitampFromAssets("images/disclosurebutton.png"));
						dis.setImageDrawable(disclosureBitmap);
						dis.setPadding(yPad, yPad, xPad, yPad);
						disMainLayout.addView(dis);
					}
					butLayout.addView(disMainLayout);
				}
						
				bgLayout.addView(butLayout);
			}
			{
				// Empty layout that leaves a gap of at least yGap below the last row.
				LinearLayout linLayout = new LinearLayout(context);
				linLayout.setMinimumHeight(yGap);
				bgLayout.addView(linLayout);
			}
			
			addView(bgLayout);
		}
		
		// Initial icons are set after the views exist, because SetStateByIndex finds each icon
		// with findViewById.
		for(int idx=0;idx < mNameList.size();idx++) {
			SetStateByIndex(idx,mStateList.get(idx));
		}
	}	

	/**
	 * Because bShowing changes only when an animation ends, a call made mid-fade starts the same
	 * animation again.
	 */
	public void Show() {
		if(bShowing)
			FadeView();
		else
			UnFadeView();
	}
	
	private void FadeView() {
		Animation anim;
		
		if(bShowing) {
			anim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
			anim.setAnimationListener(this);
			startAnimation(anim);
		}
	}
	
	private void UnFadeView() {
		Animation anim;
		
		if(!bShowing) {
			// Made visible before fading in; a fade out leaves the view visible until
			// onAnimationEnd sets it to GONE.
			setVisibility(VISIBLE);
			anim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
			anim.setAnimationListener(this);
			startAnimation(anim);
		}
	}

	/**
	 * Stores the state and swaps the icon: icon "star" in the selected state loads
	 * images/star_sel.png, otherwise images/star.png.
	 */
	void SetStateByIndex(int index, boolean state) {
		if(index < mNameList.size()) {
			{
				mStateList.set(index, state);

				// Returns null if no view carries that id, which is then only logged.
				ImageView iv = (ImageView)findViewById(EP_POPOVER_ICON_BASE + index);

				if(iv != null) {
					String iconName = mIconList.get(index);
					if(state)
						iconName += "_sel";
					else
						iconName = ""+iconName;

					Resources res = getResources();
					BitmapDrawable icon = new BitmapDrawable(res,EPUtility.CreateBitampFromAssets("images/" + iconName + ".png"));
					iv.setImageDrawable(icon);
				}
				else
					LogUtil.e(TAG,"SetStateByIndex");
			}
		}
	}
	
	void SetLabelByIndex(int index, String label) {
		if(index < mNameList.size()) {
			TextView tv = (TextView)findViewById(EP_POPOVER_LABEL_BASE+index);
			if(tv != null) {
				tv.setText(label);
			}
			else
				LogUtil.e(TAG,"SetLabelByIndex");
		}
	}
	
	/**
	 * Only the first row whose name matches is updated; an unknown name changes nothing.
	 */
	public void SetState(String name, boolean state) {
		for(int idx=0;idx<mNameList.size();idx++) {
			if(mNameList.get(idx).equals(name)) {
				SetStateByIndex(idx,state);
				break;
			}
		}
	}
	
	void SetLabel(String name, String label) {
		for(int idx=0;idx < mNameList.size();idx++) {
			if(mNameList.get(idx).equals(name)) {
				SetLabelByIndex(idx,label);
				break;
			}
		}
	}
	
	public void onClick(View v) {
		// Only the overlay and the row containers register this listener, and both carry a tag.
		if(v.getTag().equals("background")) {
			FadeView();
		}
		else if(v.getTag().equals("button")) {
			int idx = v.getId()-EP_POPOVER_BUTTON_BASE;
			// Both bounds must hold for the id to belong to a row container.
			if(idx >= 0 && idx < EP_POPOVER_BUTTON_BASE) {
				if(idx < mNumPrimaryFilters) {
					// Toggles the tapped primary row, then clears every other primary row, so at
					// most one stays selected; with row 1 on, tapping row 2 turns row 2 on and
					// rows 0 and 1 off, and only row 2 is reported to the handler.
					if(mStateList.get(idx))
						mStateList.set(idx,false);
					else
						mStateList.set(idx,true);
					{
						for(int i=0;i < mNumPrimaryFilters;i++) {
							if(i == idx) {
								SetStateByIndex(idx,mStateList.get(idx));
								if(mHandler != null) {
									mHandler.PopoverButtonPress(mNameList.get(idx), mStateList.get(idx));
								}
							}
							else {
								mStateList.set(i,false); 
								SetStateByIndex(i,mStateList.get(i));
							}
						}
					}
					FadeView();
				}
				else {
					// Non-primary rows never change state here; the handler gets the stored value
					// and the menu fades out.
					if(mHandler != null) {
						mHandler.PopoverButtonPress(mNameList.get(idx), mStateList.get(idx));
					}
					FadeView();
				}
			}
			else
				LogUtil.e(TAG,"Invalid index on button up " + idx);
		}
		// Logged for every click, including backdrop taps.
		LogUtil.e(TAG,"Click received");
	}

	/**
	 * bShowing has not flipped yet, so it tells which fade just ended: true means a fade out,
	 * which hides the view.
	 */
	public void onAnimationEnd(Animation animation) {
		if(bShowing) {
			setVisibility(GONE);
			bShowing = false;
		}
		else {
			setVisibility(VISIBLE);
			bShowing = true;
		}
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}
}
