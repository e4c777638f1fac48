/*
 * Builds and fills an exhibitor list row: a fixed-size image block on the left and a stacked title
 * and location text block, with star and note indicators identified by EPBaseItemView ids.
 * getImageLayout and getTextLayout each return a fresh view tree whose children carry fixed ids.
 * Those ids let fill and the nested ViewHolder find the children again later. A row can be filled
 * from a Bundle, or through ViewHolder from ExhibitorData plus the user profile, which decides
 * whether the note and star icons show.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

public class ExhibitorItemView extends EPBaseItemView {

	private static final String TAG = "ExhibitorItemView";
	
	/**
	 * View ids shared between the layout builders and the findViewById lookups. They must stay
	 * distinct from the base STAR_IV_ID and NOTE_IV_ID in the same row, or lookups would hit the
	 * wrong view.
	 */
	public static int ICON_IV_ID = 11002;
	public static int TITLE_TV_ID = 11003;
	public static int SUBTITLE_TV_ID = 11004;

	/**
	 * Sizes in dp, converted with EPUtility.DP at build time. These statics are mutable, so
	 * changing them affects every row built afterwards.
	 */
	public static int IMG_WIDTH = 110;
	public static int ROW_HEIGHT = 80;

	public ExhibitorItemView(Context context, EPListItemHandler handler, boolean bStar, boolean bNote, boolean bCarrot) {
		// Passes false for the four middle base flags, so only the star, note and carrot options
		// come from the caller.
		super(context,handler,bStar,bNote,false,false,false,false,bCarrot);
	}

	protected int getImageWidth(){
		return IMG_WIDTH;
	}
	
	protected int getRowHeight(){
		return ROW_HEIGHT;
	}
	
	/**
	 * The icon sits in a 110×80 dp box with 5 dp padding on each side, leaving 100×70 dp for the
	 * image, and the outer layout has a 100 dp minimum width. When the configured background color
	 * parses to exactly black, a rounded-corner bitmap is added first so it lies beneath the icon.
	 * An unparsable color define makes Color.parseColor throw.
	 */
	protected RelativeLayout getImageLayout(Context context){
		
    	int w = EPUtility.DP(IMG_WIDTH);
    	int h = EPUtility.DP(ROW_HEIGHT);
    	int pw = EPUtility.DP(5.0F);
		
        RelativeLayout imageRv = new RelativeLayout(context);
        imageRv.setGravity(Gravity.CENTER);
        imageRv.setMinimumWidth(EPUtility.DP(100.0F));
        
        LinearLayout iconLayout = new LinearLayout(context);
        iconLayout.setBackgroundColor(Color.TRANSPARENT);
        iconLayout.setLayoutParams(new RelativeLayout.LayoutParams(w,h));
        iconLayout.setGravity(Gravity.CENTER);
        iconLayout.setPadding(pw,pw,pw,pw);
        
        EPImageView iconIv = new EPImageView(context,"default_expo",this);
        iconIv.setId(ICON_IV_ID);
        iconLayout.addView(iconIv);
        
        if (Color.parseColor(App.data().defines().EP_BACKGROUND_COLOR)==Color.BLACK){
            ImageView bgIv = new ImageView(context);
	        Bitmap bitmap = FilesUtil.getBitmap("default_roundedcornerbg");
	        bgIv.setImageBitmap(bitmap);
	        imageRv.addView(bgIv);	
        }
        
        // Added after the optional background image so the icon is drawn on top in the
        // RelativeLayout.
        imageRv.addView(iconLayout);
       
        return imageRv;

	}
	
	/**
	 * Reads the keys "title", "subtitle", "image", "like" and "note". Missing booleans read as
	 * false, so the star and note icons stay hidden unless set. The image is only loaded if the
	 * icon view is found in this row.
	 */
	public void fill(Context context,Bundle attributes){
		
		String title = attributes.getString("title");
		String subtitle = attributes.getString("subtitle");
		String image = attributes.getString("image");
		boolean bLike = attributes.getBoolean("like");
		boolean bNote = attributes.getBoolean("note");
		
        setTextById(TITLE_TV_ID,title);
        setTextById(SUBTITLE_TV_ID,subtitle);
        setIconInvisibleById(STAR_IV_ID,!bLike);
        setIconInvisibleById(NOTE_IV_ID,!bNote);
    	
    	EPImageView iv = (EPImageView)findViewById(ICON_IV_ID);
    	if (iv!=null){
    		iv.setVisibility(View.VISIBLE);
    		iv.loadImage(image);
    	}
    	
	}
	
	/**
	 * The title is limited to one line with an end ellipsis and 20 dp right padding, and the
	 * subtitle is single-line blue text. Both are stacked vertically and centered within the 80 dp
	 * row height.
	 */
	protected LinearLayout getTextLayout(Context context){
		
		int p2 = EPUtility.DP(2.0F);
		int p5 = EPUtility.DP(5.0F);
		int p20 = EPUtility.DP(20.0F);
    	int h = EPUtility.DP(ROW_HEIGHT);
		
		LinearLayout wrapper = new LinearLayout(context);
		LinearLayout verLayout = new LinearLayout(context);
		verLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,h));
    	verLayout.setOrientation(LinearLayout.VERTICAL);
    	verLayout.setGravity(Gravity.CENTER_VERTICAL);
		
        TextView titleTv = new TextView(context);
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the size is 14 dp.
        titleTv.setTextSize(1,14);
        titleTv.setTextColor(Color.BLACK);
        titleTv.setId(TITLE_TV_ID);
        titleTv.setLines(1);
        titleTv.setEllipsize(TextUtils.TruncateAt.END);
        titleTv.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
        titleTv.setPadding(p5,p2,p20,0);
        titleTv.setGravity(Gravity.CENTER_VERTICAL);
    	verLayout.addView(titleTv);
        
        TextView subtitleTv = new TextView(context);
        subtitleTv.setTextColor(Color.BLUE);
        subtitleTv.setId(SUBTITLE_TV_ID);
        subtitleTv.setSingleLine();
        subtitleTv.setEllipsize(TextUtils.TruncateAt.END);
        subtitleTv.setGravity(Gravity.CENTER_VERTICAL);
        subtitleTv.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
        subtitleTv.setPadding(p5,p2,p20,p2);
    	verLayout.addView(subtitleTv);

        wrapper.addView(verLayout);
        
    	return wrapper;

	}
    public int getLeftIconPad(){
    	return 0;
    }
	
////////////////////////////////////////////////////////////////////////////
//	
// ViewHolder
	public static class ViewHolder extends EPBaseItemView.ViewHolder{
		/**
		 * Cached child views. fill uses all but iconIv without null checks, so the row must have
		 * been built by this class's layout code.
		 */
		EPImageView iconIv;
	    TextView titleTv;
		TextView subtitleTv;
		ImageView noteIv;
        ImageView starIv;
	    
		public ViewHolder(View v) {
	    	super(v, EPItemViews.TYPE.EXHIBITOR);
	    	
	    	iconIv = (EPImageView)v.findViewById(ICON_IV_ID);
	    	titleTv = (TextView)v.findViewById(TITLE_TV_ID);
	    	subtitleTv = (TextView)v.findViewById(SUBTITLE_TV_ID);
	    	noteIv = (ImageView)v.findViewById(EPBaseItemView.NOTE_IV_ID);
	    	starIv = (ImageView)v.findViewById(EPBaseItemView.STAR_IV_ID);
	    	
	    }

        /**
         * Reuses v only when its tag is already this ViewHolder. Otherwise it builds a new row
         * with star, note and carrot enabled and no handler, and tags it. The else-branch cast
         * assumes any view tagged with this ViewHolder is an ExhibitorItemView.
         */
        public static ExhibitorItemView CreateView(Context context,View v){
        	ExhibitorItemView view;
            if (v == null || v.getTag()==null || !(v.getTag() instanceof ExhibitorItemView.ViewHolder)) {
	    		v = new ExhibitorItemView(context,null,true,true,true);
                ExhibitorItemView.ViewHolder vh = new ExhibitorItemView.ViewHolder(v);
                v.setTag(vh);
                view = (ExhibitorItemView)v;
            } else {
            	view = (ExhibitorItemView)v;
            }
            return view;
        }

		//fill
		public void fill(ExhibitorData exhibitorData) {
			
			// A null record returns early, leaving whatever a reused row showed before.
			if (exhibitorData==null){
				LogUtil.w(TAG, "Warning: ExhibitorData was null!");
				return;
			}
			
			titleTv.setText(exhibitorData.GetTitle());
			subtitleTv.setText(exhibitorData.GetLoc());
			
			// GetLoc must be non-null here. With an empty location the title gets two lines to use
			// the subtitle's space; otherwise it gets one.
			if (exhibitorData.GetLoc().equals("")){
				titleTv.setLines(2);
			} else {
				titleTv.setLines(1);
			}
			
			boolean bNote = false;
			// The note icon shows only when a profile "note" item exists for this exhibitor id and
			// its value is non-empty. A missing item or an empty note hides it.
			UserProfileItem item = App.data().getUserProfile().GetItem("exhibitors","note",exhibitorData.GetId());
			if (item!=null){
				if (!item.GetVal().equals("")){
					bNote = true;
				} else {
					bNote = false;
				}
			}
			if (bNote){
				noteIv.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the icon's space, so text does not shift between rows with and
				// without a note.
				noteIv.setVisibility(View.INVISIBLE);
			}

			// The star depends only on whether a "like" item exists, not on its value.
			boolean bLike = App.data().getUserProfile().ItemExists("exhibitors","like",exhibitorData.GetId());
			if (bLike){
				starIv.setVisibility(View.VISIBLE);
			} else {
				starIv.setVisibility(View.INVISIBLE);
			}
			
	    	if (iconIv!=null){
	    		iconIv.setVisibility(View.VISIBLE);
	    		iconIv.loadImage(exhibitorData.GetImg());
	    	}
	    	
		}

	}
}
