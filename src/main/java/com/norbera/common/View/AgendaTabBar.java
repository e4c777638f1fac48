/*
 * Shows a horizontal, swipeable strip of day tabs built from the dates an AgendaTabBarInterface
 * supplies, with the current day highlighted and centered. updateTabs rebuilds the Tab list,
 * dropping empty strings, sorting the rest and numbering each by its sorted position, and then
 * redraws. drawTabs reads the current tab from the interface each time and pads the strip with a
 * spacer. Taps and swipes report a position through AgendaTabBarListener.onTabClick, but the
 * highlight changes only when drawTabs runs again, through updateTabs or the first onDraw.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.Manifest.Defines;
import com.norbera.common.SwipeLinearLayout;
import com.norbera.common.Utils.EPUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class AgendaTabBar extends LinearLayout implements SwipeLinearLayout.OnSwipeListener {
	
	public interface AgendaTabBarListener {
		public void onTabClick(int position);
	}
	public interface AgendaTabBarInterface {
		public ArrayList<String> getDateArray();
		public int getCurrentTab();
	}
	private Context mContext = null;
	private AgendaTabBarInterface mTabBarInterface = null;
	private AgendaTabBarListener mListener = null;
	/**
	 * Fixed width of each tab, and also the unit used to size the centering spacer.
	 */
	private int mTabWidth = EPUtility.DP(55);
	private ArrayList<Tab> mTabs = new ArrayList<Tab>();
	private SwipeLinearLayout mHorLayout = null;
	/**
	 * Set only at construction and cleared after the first onDraw, so onDraw rebuilds the tabs
	 * just once.
	 */
	private boolean bRedraw = true;
	/**
	 * Position the swipe handlers step from; reset to the interface's current tab on every
	 * drawTabs.
	 */
	private int mIndex = 0;

	public AgendaTabBar(Context context, AgendaTabBarInterface tabBarInterface, AgendaTabBarListener listener) {
		super(context);
		
		mContext = context;
		mTabBarInterface = tabBarInterface;
		mListener = listener;
		
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.BOTTOM);
		
		// The bar stacks three rows: this swipe row of tabs, a 4dp strip in the header color, and
		// a 1px dark gray bottom border.
		mHorLayout = new SwipeLinearLayout(context, null);		
		mHorLayout.setOnSwipeListener(this);
		mHorLayout.setOrientation(LinearLayout.HORIZONTAL);
		mHorLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		App.data().defines();
		int headerColor = Color.parseColor(Defines.HEADER_COLOR);
		mHorLayout.setBackgroundColor(headerColor);
		mHorLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		addView(mHorLayout);
				
		LinearLayout bufLayout = new LinearLayout(context);
		bufLayout.setOrientation(LinearLayout.HORIZONTAL);
		bufLayout.setBackgroundColor(headerColor);
		bufLayout.setMinimumHeight(EPUtility.DP(4));
		bufLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(bufLayout);
			
		// Bottom Border
		LinearLayout buffer = new LinearLayout(context);
		buffer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		buffer.setBackgroundColor(Color.DKGRAY);
		addView(buffer);
		
		// Tabs are built here so the bar has content before it is first drawn.
		updateTabs();
	}
	
	private void setupTabs() {
		mTabs.clear();
		
		ArrayList<String> dateArray = mTabBarInterface.getDateArray();		
	      
	    // skip empty dates
	    for (int idx = 0; idx < dateArray.size(); idx++) {
	    	String dateStr = dateArray.get(idx);
	    	if (dateStr != null && dateStr.length() > 0) {
	    		mTabs.add(new Tab(dateStr));
	    	}
	    }
	     
	    // sort by date
	    Collections.sort(mTabs, new TabDateComparator());
	     
	    // set positions
	    for (int idx = 0; idx < mTabs.size(); idx++) {
	    	mTabs.get(idx).setIndex(idx);
	    }	     
	}	
	public void updateTabs() {
		setupTabs();
		drawTabs();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		if (bRedraw) {
			drawTabs();
			
			bRedraw = false;
		}
	    
	    super.onDraw(canvas);
	}
	
	//Draw the Tab bar
	private void drawTabs() {
		mHorLayout.removeAllViews();
		
		int currentTab = mTabBarInterface.getCurrentTab();
		mIndex = currentTab;
		
		// spacer keeps the current tab centered
		int width = mTabWidth * (mTabs.size() - (currentTab * 2 + 1)); 
		// With 5 tabs and current tab 0, width is 55dp × (5 − 1) = 4 tab widths placed before the
		// tabs, giving 9 slots with the current tab at slot 4. With current tab 4, width is −4
		// widths; with current tab 2, it is 0 and no spacer is added.
		if (width > 0) {
			LinearLayout buf = new LinearLayout(mContext);
			LayoutParams params = new LayoutParams(width, 1);
			buf.setLayoutParams(params);
			mHorLayout.addView(buf);
		}
		
		for (int idx = 0; idx < mTabs.size(); idx++) {
			boolean tab = false;
			if (idx == currentTab) {
				tab = true;
			}
	    	mHorLayout.addView(mTabs.get(idx).getView(mContext, tab));
	    }
		
		// A negative width means the current tab lies past the middle, so the spacer goes after
		// the tabs using the absolute width.
		if (width < 0) {
			LinearLayout buf = new LinearLayout(mContext);
			LayoutParams params = new LayoutParams(-width, 1);
			buf.setLayoutParams(params);
			mHorLayout.addView(buf);
		}
	}

	private class TabDateComparator implements Comparator<Tab> {

		@Override
		public int compare(Tab tab1, Tab tab2) {
			return tab1.mDateStr.compareTo(tab2.mDateStr);
		}     
	}
	
	@Override
	public void onSwipeLeft() {
		// A left swipe moves one tab earlier and a right swipe one tab later, clamped to the tab
		// range; the listener is called even when the index is already at an edge.
		if (mIndex > 0) {
			mIndex--;			
		}
		mListener.onTabClick(mIndex);
	}

	@Override
	public void onSwipeRight() {
		if (mIndex < mTabs.size() - 1) {
			mIndex++;
		}
		mListener.onTabClick(mIndex);
	}
	
	/************************************
	 * Tab Class
	 ************************************/
	private class Tab {
		private String mDateStr;
		private String mTitle;
		private String mSubtitle;
		private int index = 0;

		public Tab(String dateStr) {
			
			// A string that fails to parse as yyyy-MM-dd falls back to the current date, so the
			// tab shows today's weekday and day while it keeps and sorts by the original string.
			// mTitle is the weekday abbreviation in the default locale and mSubtitle is the day of
			// the month.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat newFormat = new SimpleDateFormat("EEE");
			Date date;
			try {
				date = dateFormat.parse(dateStr);
			
			} catch (Exception e) {
				date = new Date();
			}
			mDateStr = dateStr;
			mTitle = newFormat.format(date);
			mSubtitle = String.valueOf(date.getDate());
		}
		
		//builds the view for this tab on the tab bar
		public View getView(Context context, boolean bSelected) {
			LinearLayout view = new LinearLayout(context);
			view.setOrientation(LinearLayout.VERTICAL);
			LayoutParams params = new LayoutParams(mTabWidth, LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);
			view.setGravity(Gravity.BOTTOM);
			
			TextView titleTV = new TextView(context);
			titleTV.setText(mTitle);
			titleTV.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

			TextView subtitleTV = new TextView(context);
			subtitleTV.setText(mSubtitle);
			subtitleTV.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			subtitleTV.setTextSize(14);
			
			// The selected tab is larger, uses the banner color and gets no click listener. Every
			// other tab is gray and reports its sorted index when tapped.
			if (bSelected) {
				titleTV.setTextSize(20);        
				titleTV.setTextColor(App.data().defines().BANNER_COLOR);
				subtitleTV.setTextColor(App.data().defines().BANNER_COLOR);
			} else {
				titleTV.setTextSize(16);
				titleTV.setTextColor(0xFF888888);
				subtitleTV.setTextColor(0xFF888888);
				
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						mListener.onTabClick(index);
					}
				});
			}
			
			view.addView(titleTV);
			view.addView(subtitleTV);
			
			return view;
		}	
		public void setIndex(int index) { this.index = index; }
	}
	
}
