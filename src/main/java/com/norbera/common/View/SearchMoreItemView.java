/*
 * Builds a fixed list row of the SEARCH_MORE item type, showing a faded asset image on the left
 * and a single large localized label in the app's banner color. It overrides the image layout,
 * text layout, size getters and padding getters of EPBaseItemView. The download-library callbacks
 * it implements take no action. The nested ViewHolder reuses a tagged row or creates and tags a
 * new one.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

public class SearchMoreItemView extends EPBaseItemView implements DownloadLibraryItem.DownloadLibraryHandler {
	
	public static class ViewHolder extends EPBaseItemView.ViewHolder {
		
		/**
		 * Returns v when it already carries this ViewHolder as its tag; otherwise it creates a row
		 * with no handler and tags it, so a later call can reuse it.
		 */
		public static SearchMoreItemView CreateView(Context context, View v) {
			
			SearchMoreItemView view;
			
			if(v != null && v.getTag() != null && v.getTag() instanceof ViewHolder) {
				
				view = (SearchMoreItemView)v;
				
			} else {
				
				View v1 = new SearchMoreItemView(context, null);
				ViewHolder vh = new ViewHolder(v1);
				v1.setTag(vh);
				
				view = (SearchMoreItemView)v1;
				
			}
			
			return view;
		}

		public ViewHolder(View v) {
			super(v, EPItemViews.TYPE.SEARCH_MORE);
			
		}
	}

	
	/**
	 * Sizes in dp. Because they are static and not final, changing them affects every row of this
	 * class.
	 */
	protected static int IMG_WIDTH = 55;
	protected static int ROW_HEIGHT = 55;
	
	@Override
	protected int getImageWidth() {
		return IMG_WIDTH;
	}

	@Override
	protected int getRowHeight() {
		return ROW_HEIGHT;
	}

	public SearchMoreItemView(Context context, EPListItemHandler handler) {
		super(context, handler, false, false, false, false, false, false, false);
	}
	
    @Override
    protected RelativeLayout getImageLayout(Context context) {
        // The image area is 5 dp wider than IMG_WIDTH, which gives 60 by 55 dp with the defaults.
        int width = EPUtility.DP(IMG_WIDTH + 5);
        int height = EPUtility.DP(ROW_HEIGHT);

        RelativeLayout imageRv = new RelativeLayout(context);
        imageRv.setGravity(Gravity.CENTER);
        imageRv.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        
        ImageView imageIV = new ImageView(context);
        imageIV.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        imageIV.setImageBitmap(FilesUtil.getBitmapFromAssetImages("images/tab_findprogram_sta_b@2x"));
        // ImageView.setAlpha(int) takes a value from 0 to 255, so the icon is drawn partly
        // transparent.
        imageIV.setAlpha(80);
        
        imageRv.addView(imageIV);

        return imageRv;
    }

    @Override
    protected LinearLayout getTextLayout(Context context) {
        LinearLayout horLayout = new LinearLayout(context);
        // The text starts 35 dp from the left edge of this layout (30 dp of layout padding plus 5
        // dp on the TextView), and 10 dp is kept free on the right.
        horLayout.setPadding(0 + EPUtility.DP(30.0F), 0, 0 + EPUtility.DP(10.0F), 0);
        horLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        TextView tv = new TextView(context);
        tv.setBackgroundColor(Color.TRANSPARENT);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv.setText(EPLocal.getString(319));
        tv.setTextColor(App.data().defines().BANNER_COLOR);
        tv.setPadding(EPUtility.DP(5.0F), 0, 0, 0);
        horLayout.addView(tv);

        return horLayout;
    }

	@Override
	public void DownloadLibraryUpdate(String url) {
		

	}

	@Override
	public void DownloadLibraryUpdatePercent(String url, int percent) {
		

	}

	@Override
	public void DownloadLibraryUpdateFailed(String url, boolean no_space) {
		

	}

	@Override
	public void DownloadLibraryAuthenticationError(String url) {
		

	}

	@Override
	public void DownloadLibraryPermissionError(String url) {
		

	}

	@Override
	public int getLeftIconPad() {
		return EPUtility.DP(10.0F);
	}
	
	@Override
	protected int getTopBottomIconPad() {
		return EPUtility.DP(10.0F);
	}
	
	
}
