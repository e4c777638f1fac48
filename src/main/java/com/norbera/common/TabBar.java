/*
 * Builds a horizontal bar of equal-width tabs, each an icon over a one-line caption. A tap marks
 * that tab selected, colors its caption and reports its index to the handler. Initialize empties
 * the bar and comes before the AddTab calls. Each tab's index is its position in adding order,
 * stored as its tag.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

import java.util.ArrayList;

// A row of tabs (icon above caption); selecting one tells the handler
public class TabBar extends LinearLayout implements View.OnClickListener {

	public interface TabBarHandler {
		public void SetActiveTab(int tab);
	}

	private static final int UNSELECTED_COLOR = 0xFF888888;

	private Context mContext = null;
	private TabBarHandler mHandler = null;
	private ArrayList<LinearLayout> mTabs = new ArrayList<LinearLayout>();
	private ArrayList<TextView> mCaptions = new ArrayList<TextView>();

	public TabBar(Context context, TabBarHandler handler) {
		super(context);

		mContext = context;
		mHandler = handler;
	}

	public void Initialize() {
		removeAllViews();
		mTabs.clear();
		mCaptions.clear();

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.WHITE);
	}

	public void AddTab(String caption, String iconDrawableName, int textSize) {
		LinearLayout tab = new LinearLayout(mContext);
		tab.setOrientation(LinearLayout.VERTICAL);
		tab.setGravity(Gravity.CENTER);
		tab.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		// The tag is the index this tab will have in mTabs, read back in onClick.
		tab.setTag(mTabs.size());
		tab.setOnClickListener(this);

		int iconSize = EPUtility.DP(28);
		ImageView iconIv = new ImageView(mContext);
		iconIv.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
		iconIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iconIv.setImageResource(FilesUtil.getDrawableResource(iconDrawableName));
		// The icon takes the tab's selected state, so a state-list drawable can show the
		// selection.
		iconIv.setDuplicateParentStateEnabled(true);
		tab.addView(iconIv);

		TextView captionTv = new TextView(mContext);
		captionTv.setGravity(Gravity.CENTER_HORIZONTAL);
		// textSize is taken as pixels, not scaled units.
		captionTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		captionTv.setTextColor(UNSELECTED_COLOR);
		captionTv.setSingleLine();
		captionTv.setText(caption);
		tab.addView(captionTv);

		mTabs.add(tab);
		mCaptions.add(captionTv);
		addView(tab);
	}

	public int GetHeight() {
		// A fixed 50 dp, not measured from the tabs.
		return EPUtility.DP(50);
	}

	// selects the tab and tells the handler
	public void setTab(int tab) {
		for (int idx = 0; idx < mTabs.size(); idx++) {
			boolean bSelected = (idx == tab);
			// An index outside the tabs selects none, yet the handler is still told.
			mTabs.get(idx).setSelected(bSelected);
			mCaptions.get(idx).setTextColor(bSelected ? App.data().defines().BANNER_COLOR : UNSELECTED_COLOR);
		}

		mHandler.SetActiveTab(tab);
	}

	@Override
	public void onClick(View v) {
		// The tag is the Integer index set in AddTab.
		setTab((Integer) v.getTag());
	}
}
