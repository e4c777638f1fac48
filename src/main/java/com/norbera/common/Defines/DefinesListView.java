/*
 * Wraps a list widget in a vertical LinearLayout and applies options that were collected before
 * BuildView. Every setter stores its value in a field. SetHeaderDivider, SetStackFromBottom,
 * SetVisible and setTranscriptMode also push the value to the list if it already exists. The other
 * setters only take effect at the next BuildView. The adapter and item click handling come from
 * the DefinesListViewHandler, so SetHandler must run before BuildView or the list gets no adapter
 * and no listeners.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norbera.common.Utils.LogUtil;

public class DefinesListView extends DefinesView {
	private static final String TAG = "DefinesListView";

	private boolean clickable = true;
	private boolean scrollFast = false;
	private boolean separator = true;
	private DefinesListViewHandler handler;
	private boolean visible = true;
	private boolean stackFromBottom = false;
	private boolean headerDividersEnabled = false;
	/**
	 * Checked before heightSet in BuildView, so when both are set the weight wins and the height
	 * is ignored.
	 */
	private boolean weightSet = false;
	private boolean heightSet = false;
	private boolean bEnableLongClick = true;

	private DefinesCustomListView lv = null;
	private LinearLayout linLayout = null;
	private View emptyView;
	/**
	 * A value of -1 means "not set", and BuildView then leaves the list's own transcript mode
	 * untouched.
	 */
	private int mTranscriptMode = -1; /* undefined */

	private int weight = 0;
	private int height = 0;

	/**
	 * Supplies the adapter and receives item clicks; within this class only GetListViewAdapter and
	 * the two click methods are called.
	 */
	public interface DefinesListViewHandler {
	    public int NumDefinesListViewItems();
		public View DefinesListViewItemView(View convertView, ViewGroup parent, int position);
		public void DefinesListViewOnItemClick(View v, int position);
		public boolean DefinesListViewOnItemLongClick(View v, int position);
		public BaseAdapter GetListViewAdapter();
	}  
	
	/**
	 * Adds a mapping between section indexes and list positions, for handlers that back a
	 * sectioned list.
	 */
	public interface DefinesIndexedListViewHandler extends DefinesListViewHandler {
	    public int DefinesIndexedListViewPositionForSection(int section);
	    public int DefinesIndexedListViewSectionForPosition(int position);
	    public Object[] DefinesIndexedListViewSections();
	}

	public DefinesListView() {
	}

	/**
	 * Passing false means BuildView attaches no long-click listener at all.
	 */
	public DefinesListView(boolean bEnableLongClick) {
		this.bEnableLongClick = bEnableLongClick;
	}

	/**
	 * Only forwards to an already built list; nothing is stored, so a call before BuildView has no
	 * effect.
	 */
	public void SetScrollFromBottom(boolean bScrollFromBottom) {
		if(lv != null) {
			lv.SetScrollFromBottom(bScrollFromBottom);
		}
	}

	public void SetWeight(int weight) {
		this.weightSet = true;
		this.weight = weight;
	}

	/**
	 * The height is a raw pixel value for the layout params, and it is used only if SetWeight was
	 * never called.
	 */
	public void SetHeight(int height) {
		this.heightSet = true;
		this.height = height;
	}

	/**
	 * BuildView both registers this view as the list's empty view and adds it to the container
	 * below the list.
	 */
	public void SetEmptyView(View view) {
		this.emptyView = view;
	}

	public ListView GetLv() {
	    return lv;
	}

	public void SetHeaderDivider(boolean val) { 
		if(lv != null) {
			lv.setHeaderDividersEnabled(val); 
		}
		headerDividersEnabled = val;
	}

	/**
	 * Uses INVISIBLE rather than GONE, so a hidden list still takes up its space in the layout.
	 */
	public void SetVisible(boolean val) {
		visible = val;
		if(linLayout != null) {
			if(visible == true) {
				linLayout.setVisibility(View.VISIBLE);
				lv.setVisibility(View.VISIBLE);
			} else {
				linLayout.setVisibility(View.INVISIBLE);
				lv.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public void SetStackFromBottom(boolean val) {
		stackFromBottom = val;
		if(lv != null) {
			if(stackFromBottom) {
				lv.setStackFromBottom(true);
			} else {
				lv.setStackFromBottom(false);
			}
		}
	}
	
	public void SetHandler(DefinesListViewHandler val) {
		handler = val;
	}

	public void SetSeparator(boolean val) {
		separator = val;
	}

	public void SetClickable(boolean val) {
		clickable = val;
	}
	public void SetScrollFast(boolean val) {
		scrollFast = val;
	}
	/**
	 * Selects the position equal to the item count; with 5 items that is position 5, one past the
	 * last index 4.
	 */
	public void ScrollToBottom() {
		if(lv != null) {
	        int count = lv.getCount();
			lv.setSelection(count);
		}
	}

	/**
	 * Requires a handler, since there is no null check here.
	 */
	public void notifyDataSetChanged() {
		handler.GetListViewAdapter().notifyDataSetChanged();		
	}

	/**
	 * Each call creates a new container and list and replaces the previous references, so the
	 * live-update setters only reach the newest list.
	 */
	public View BuildView(Context context) {
		linLayout = new LinearLayout(context);
		linLayout.setBackgroundColor(bgColor);
		linLayout.setOrientation(LinearLayout.VERTICAL);
		if(weightSet) {
			linLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, weight));
		} else if (heightSet) {
			linLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		} else {
			linLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		lv = new DefinesCustomListView(context);
		// The cache colour hint matches the background, so the fading edges while scrolling are
		// drawn in the same colour.
		lv.setCacheColorHint(bgColor);
		lv.setClickable(clickable);
		// A transparent selector hides the press highlight on a list that should not react to
		// taps.
		if(!clickable){ 
			lv.setSelector(android.R.color.transparent);
		}
		lv.setFastScrollEnabled(scrollFast);
		lv.setBackgroundColor(bgColor);
		lv.setHeaderDividersEnabled(headerDividersEnabled);
		if (emptyView != null) {
			lv.setEmptyView(emptyView);
		}
		// Both the divider and its height are cleared so that no gap is left between rows.
		if(!separator) {
			lv.setDivider(null); 
			lv.setDividerHeight(0);
		}
		lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		lv.setTag("ListView");
		if(handler != null) {
			lv.setAdapter( handler.GetListViewAdapter() );
			lv.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
						LogUtil.v(TAG, "onItemClick()");
						// The listener reads the field at click time, so a later SetHandler(null)
						// is caught here instead of failing.
						if (handler != null) {
							handler.DefinesListViewOnItemClick(v, pos);;
						} else {
							LogUtil.w(TAG,"OnClick: handler is null, cannot call DefinesListViewOnItemClick()");
						}
						return;
					}
				});
			if (bEnableLongClick) {
				lv.setOnItemLongClickListener(
					new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
							LogUtil.i(TAG, "onItemLongClick()");
							// Returning true marks the long click as consumed, so no ordinary item
							// click follows it.
							return handler.DefinesListViewOnItemLongClick(v, pos);
						}
	            
					});
			}
		} else {
			LogUtil.e(TAG, "handler == null");
		}
		linLayout.addView(lv);
		// Added after the list so that it sits below the list in the vertical container.
		if (emptyView != null) {
			linLayout.addView(emptyView);
		}

		if(visible == true) {
			linLayout.setVisibility(View.VISIBLE);
			lv.setVisibility(View.VISIBLE);
		} else {
			linLayout.setVisibility(View.INVISIBLE);
			lv.setVisibility(View.INVISIBLE);
		}
		
		if(stackFromBottom) {
			lv.setStackFromBottom(true);
		} else {
			lv.setStackFromBottom(false);
		}
		
		if (mTranscriptMode != -1) {
			lv.setTranscriptMode(mTranscriptMode);
		}

		return linLayout;
	}
	
	/**
	 * Stored as well as applied, so a later BuildView applies the same mode to the new list.
	 */
	public void setTranscriptMode (int mode) {
		if (lv != null) {
			lv.setTranscriptMode(mode);
		}
		mTranscriptMode = mode;
	}
	
	/**
	 * Only valid after BuildView has created the list.
	 */
	public void InvalidateViews() {
		lv.invalidateViews();
	}
}
