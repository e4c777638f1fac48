/*
 * Overlay that fills its parent and shows a dropdown of suggested words at a position the caller
 * sets. UpdateData rebuilds one TextView row per word inside a padded frame. onClick tells the
 * handler either which row was tapped, by its index, or that something outside the rows was
 * tapped. SetHandler must come before UpdateData, which asks the handler for a minimum width, and
 * before any click.
 */
package com.norbera.common.View;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.Manifest.Defines;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

import java.util.ArrayList;

public class AutoCompleteView extends RelativeLayout implements View.OnClickListener {

	
	protected Context mContext = null;
	/**
	 * Copy of the last list passed to UpdateData; each row's id indexes into it.
	 */
	protected ArrayList<String> mWordList = new ArrayList<String>();
	protected AutoCompleteViewHandler mHandler = null;
	protected FrameLayout mFrame = null;
	protected LinearLayout mainLayout = null;
	
	
	public interface AutoCompleteViewHandler {
		public void AutoCompleteViewTap();
		public void AutoCompleteWordPress(int pos);
		public int GetMinWidth();
	}
	
	public AutoCompleteView(Context context) {
		super(context);
		
		mContext = context;
		
		int p4 = EPUtility.DP(4);
		int p5 = EPUtility.DP(5);
		int p10 = EPUtility.DP(10);
		
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setTag("main");
		
		// Rows are tagged "word", so a tap on this overlay, tagged "main", reaches onClick as a
		// tap outside the list.
		setOnClickListener(this);
		
		mainLayout = new LinearLayout(context);
		mainLayout.setGravity(Gravity.TOP | Gravity.LEFT);
		mainLayout.setTag("background");
		
		App.data().defines();
		mainLayout.setBackgroundColor(Color.parseColor(Defines.HEADER_COLOR));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setPadding(p4, p10, p4, p10);
		mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		// background
		Resources res = getResources();
		// The list uses the "autocomplete" drawable as its background only if the resource exists
		// and its bitmap carries a nine-patch chunk; otherwise the header color set above stays.
		int resID = FilesUtil.getResourceByName("autocomplete", "drawable", context);
		if (resID != 0) {
			Bitmap bmp = BitmapFactory.decodeResource(res, resID);
			byte[] chunk = bmp.getNinePatchChunk();
	 		boolean result = NinePatch.isNinePatchChunk(chunk);	 		
	 		if (result) {
	 			NinePatchDrawable drawable = new NinePatchDrawable(res, bmp, chunk, new Rect(), null);
	 			mainLayout.setBackground(drawable);
	 		}
		}
	 			
		mFrame = new FrameLayout(context);
		mFrame.addView(mainLayout);
		mFrame.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Initial padding in raw pixels, replaced once SetPosition is called.
		mFrame.setPadding(50, 50, 100, 0);
		addView(mFrame);
	}
	
	public void SetHandler(AutoCompleteViewHandler handler) 
	{
		mHandler = handler;
	}
	
	public void SetPosition(int x, int y, int ctrlWidth) 
	{
		int width = EPUtility.getScreenWidth();
		// Left padding x and top padding y place the list; the right padding leaves a visible
		// width of exactly ctrlWidth. With a 1080px screen, x = 100 and ctrlWidth = 600, the right
		// padding is 380, leaving 600px.
		mFrame.setPadding(x, y, width - x - ctrlWidth, 0);
		mFrame.requestLayout();
	}
	
	/***********************************
	 * UpdateData()
	 * 
	 * Updates the data
	 ***********************************/
	public void UpdateData(ArrayList<String> newWordList) 
	{
		mWordList.clear();
		mWordList.addAll(newWordList);
		
		mainLayout.removeAllViewsInLayout();
		
		int p5 = EPUtility.DP(5);
		int p10 = EPUtility.DP(10);
		int p42 = EPUtility.DP(42); 
		
		int minWidth = mHandler.GetMinWidth();
		
		for(int idx = 0; idx < mWordList.size(); idx++)
		{
			TextView tv = new TextView(mContext);		
			// Only the first row is highlighted in light gray.
			if (idx == 0) {
				tv.setBackgroundColor(Color.LTGRAY);
			}
			tv.setGravity(Gravity.TOP | Gravity.LEFT);
			
			tv.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// The id is the row's index in mWordList, which onClick passes to
			// AutoCompleteWordPress.
			tv.setId(idx);
			tv.setTag("word");
			// Rows are at least 45dp narrower than the handler's minimum width, and the 42dp left
			// padding below indents the text.
			tv.setMinimumWidth(minWidth - EPUtility.DP(45));
			tv.setLines(1);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			
			tv.setPadding(p42, p5, p5, p10);
			
			
			tv.setClickable(true);
			tv.setOnClickListener(this);
			tv.setText(mWordList.get(idx));
			mainLayout.addView(tv);
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		// Only the rows and this overlay get this listener, and all of them carry a tag.
		if (v.getTag().equals("word")) {
			mHandler.AutoCompleteWordPress(v.getId());
		}
		else {
			mHandler.AutoCompleteViewTap();
		}
		
	}
}
