package com.norbera.common.Activity;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.norbera.common.App;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesLayout;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.Manifest.LayoutXml;
import com.norbera.common.UserProfile;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

/**
 * Root activity that hosts layout items as tabs through a LocalActivityManager. At most maxTabs
 * slots are shown; when there are more items, the last slot is a "More" tab.
 */
public class MainTabsActivity extends NorbeRaActivity implements View.OnClickListener {

	private static final String TAG = "MainTabsActivity";
	/**
	 * Static and overwritten by every createTabs call, so all instances share the latest value.
	 */
	public static int maxTabs = 0;
	public static int bannerHeight = 0;	

	// Local fields
	private TabHost mTabHost;
	private LocalActivityManager mLocalActivityManager;
	private boolean bHighDensity;
	public int curTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NorbeRaLaunchFactory.NotificationLaunch(this, getIntent(), false);
		super.onCreate(savedInstanceState);

		// Set root flag
		bRoot = true;
		
		// Set current tab
		try {
			// savedInstanceState is null on a first launch; the resulting exception falls back to
			// tab 0.
			curTab = savedInstanceState.getInt("Tab");
		} catch (Exception e) {
			curTab = 0;
		}

		// Create the activity tabs
		if (!createTabs(this, savedInstanceState)) {
			LogUtil.e(TAG, "createTabs() failure");
		}

		// Check for URN deep link
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mUrn = extras.getString("urn");
			if (mUrn != null && EPUtility.IsURN(mUrn)) {
				NorbeRaLaunchFactory.LaunchURN(this, mUrn);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Embedded tab activities only receive lifecycle events forwarded through the manager.
		getLocalActivityManager().dispatchResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		LogUtil.d(TAG,"New Intent Received");
		// Stored so later getIntent() calls see this intent, not the launching one.
		setIntent(intent);
		NorbeRaLaunchFactory.NotificationLaunch(this, intent, true);
		super.onNewIntent(intent);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// Check for extend / more button
		if (v == null || v.getTag() == null) {
			// Tab views carry ids from 1 (see buildTab); a tab tagged after a failed intent is not
			// switched.
			try {
				// Switch to selected tab. Offset zeroth tab to account for tab id assignment
				mTabHost.setCurrentTab(v.getId() - 1);

				// Record the layout view in the user profile
				if (v.getId() < MainTabsActivity.maxTabs) {
					// Only ids below maxTabs are recorded, so the last visible slot (id maxTabs)
					// never is.
					LayoutXml layoutXml = App.getManifest().getLayoutXml();
					String urn = layoutXml.GetElement(v.getId() - 1).GetAttribute("layoutid");
					UserProfileHelper.incrementViewed(App.data().getUserProfile(), "privt", "layout", urn);
				}
			} catch (Exception e) {
				LogUtil.d(TAG, e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Switch to the specified activity tab.
	 * 
	 * @param tabNum to display
	 */
	protected void switchToTab(int tabNum) {

		// check for the "More" tab, otherwise switch tabs
		if (tabNum < MainTabsActivity.maxTabs-1) {
			// Indices below maxTabs-1 are real tabs; the last visible slot and anything past it is
			// launched as its own activity or in the browser. A nested instance switches its
			// parent's tabs.
			if (getParent() instanceof MainTabsActivity) {
				((MainTabsActivity)getParent()).setTab(tabNum);
			} else {
				setTab(tabNum);
			}
		} else {
			// Check if URL, call it
			DefinesLayout layout = App.getManifest().getLayoutXml().GetLayout();
			String url = layout.GetLayoutURL(tabNum);
			if (EPUtility.IsHTTP(url)) {
				startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
			} else {
				Intent intent = NorbeRaLaunchFactory.CreateLayoutIntent(this, tabNum);
				if (intent != null) {
					LogUtil.v(TAG, "onOptionsItemSelected");
					url = layout.GetLayoutURL(tabNum);
					if (url.length()>0) {
						intent.putExtra("url", url);
					}
					startActivityForResult(intent, 0);
				}
			}
		}
	}

	/**
	 * Generate TabHost and create tabs
	 * 
	 * @param context
	 * @param bundle
	 * @return success/failure
	 */
	@SuppressWarnings("deprecation")
	private boolean createTabs(Context context, Bundle bundle) {

		long ts = System.currentTimeMillis();

		// tabHost relative layout
		RelativeLayout relLayout = new RelativeLayout(context, null, android.R.style.Theme_Black_NoTitleBar);

		// Retrieve layout information
		DefinesLayout defJson = App.getManifest().getLayoutXml().GetLayout();

		// Max visible tabs to display including the "More" tab
		maxTabs = 5;
		int totalTabs = defJson.GetNumLayoutItems();

		// Check display density
		bHighDensity = EPUtility.getDensity() > DisplayMetrics.DENSITY_DEFAULT;
		
		// Display metrics
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		// Check for tablet where 7 tabs can be displayed
		if (displaymetrics.widthPixels > EPUtility.DP(1000)) {
			maxTabs = 7;
		} else {
			maxTabs = 5;
		}

		// Less total tabs than max visible tabs
		if (maxTabs > totalTabs) {
			// Example: 9 items on a phone give maxTabs 5, so tabs 0-3 are direct and slot 4 is
			// "More"; with 3 items maxTabs drops to 3 and no "More" tab is built.
			maxTabs = totalTabs;
		}

		// Set layout settings (title bar heights, paddings, etc...)
		EPUtility.updateResolutionSetting();

		// Tab host and adapt it to the current theme, so that tabs are in the new look.
		mTabHost = new TabHost(getContextThemeWrapper(), null);

		// Layout params
		mTabHost.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// TabHost linear layout
		LinearLayout linLayout = new LinearLayout(this);
		linLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		linLayout.setOrientation(LinearLayout.VERTICAL);
		linLayout.setGravity(Gravity.LEFT);

		// Banner header linear layout
		mBannerLayout = new LinearLayout(context);
		mBannerLayout.setBackgroundColor(App.data().defines().BANNER_COLOR);
		mBannerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mBannerImgView = new ImageView(context);
		EPUtility.adjustAndSetBannerImage(this, mBannerImgView, mBannerLayout);
		bannerHeight = mBannerImgView.getMinimumHeight();
		mBannerLayout.addView(mBannerImgView);
		linLayout.addView(mBannerLayout);

		// Banner separator line
		LinearLayout sepLayout = new LinearLayout(context);
		sepLayout.setBackgroundColor(0xFF444444);
		sepLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1));

		// Add Views to tab host
		linLayout.addView(sepLayout);

		// Single tab: launch its layout directly after a delay
		if (totalTabs == 1) {
			// With one item no TabHost is attached; the content view stays an empty RelativeLayout
			// and layout 0 opens after 4000 ms.
			singleTabHandler.sendMessageDelayed(new Message(), 4000);
		} else {
			// Frame Layout
			FrameLayout frameLayout = new FrameLayout(this);
			frameLayout.setBackgroundColor(Color.WHITE);
			frameLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			// TabHost.setup() finds its content frame and tab strip by these framework ids, so
			// both must be in the host before setup runs.
			frameLayout.setId(android.R.id.tabcontent);
			linLayout.addView(frameLayout);

			// Tab widget
			TabWidget tabW = new TabWidget(getContextThemeWrapper());
			tabW.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
			tabW.setGravity(Gravity.BOTTOM);
			tabW.setId(android.R.id.tabs);
			linLayout.addView(tabW);

			// TabHost
			mTabHost.addView(linLayout);
			// Tabs with intent content need the activity manager created and passed to setup
			// before any tab is added.
			getLocalActivityManager().dispatchCreate(bundle);
			mTabHost.setup(getLocalActivityManager());

			// For testing purposes, we create a test tab if in EP_APP_TESTMODE
			if (App.data().defines().EP_APP_TESTMODE) {
				LogUtil.v(TAG, "Inserting test activity into tabs");
				defJson.InsertLayoutItem("MainTabsActivity", "Test", "tab_folderclosed","UnitTest", "");
			}

			// Dump tab table
			LogUtil.v(TAG, "----------- Create Tabs ------------");
			for (int i=0; i<maxTabs; i++) {
				LogUtil.v(TAG, "  tab("+i+") " + defJson.GetLayoutTitle(i));
			}
			LogUtil.v(TAG, "----------- More Tabs ------------");
			for (int i=maxTabs-1; i<totalTabs; i++) {
				LogUtil.v(TAG, "  tab("+i+") " + defJson.GetLayoutTitle(i));
			}

			// Create tab entries
			for (int i=0; i<maxTabs && i<totalTabs; i++) {
				// The "More" slot is only built when there are more items than visible slots.
				if (i==maxTabs-1 && maxTabs!=totalTabs) {
					// "More" tab button
					String buttonName = "images/tab_more_sta_w.png";
					// High-density screens load the @2x asset.
					if (bHighDensity) {
						buttonName = "images/tab_more_sta_w@2x.png";
					}
					buildTab(context, mTabHost, buttonName, EPLocal.getString(73), "more", i, true);					
				} else {
					String buttonName = "images/"+defJson.GetLayoutImg(i) + "_sta_w.png";
					if (bHighDensity) {
						buttonName = "images/"+defJson.GetLayoutImg(i) + "_sta_w@2x.png";
					}
					buildTab(context, mTabHost, buttonName, defJson.GetLayoutTitle(i), defJson.GetLayoutName(i), i, false);
				}
			}

			// Set current tab if not the default
			mTabHost.setCurrentTab(curTab);

			// Add the tab host to tab layout
			relLayout.addView(mTabHost);
		}

		// Set tab layout as the main content
		setContentView(relLayout);

		LogUtil.sql(TAG, "MainTabsActivity::createTabs(" +(System.currentTimeMillis() - ts)+"ms)");

		return true;
	}

	/**
	 * Method to create a tab from an asset image
	 * 
	 * @param context
	 * @param tabHost
	 * @param png file name
	 * @param label for tab
	 * @param name of tab
	 * @param tab index
	 * @param bListIntent flag
	 */
	private void buildTab(Context context, TabHost tabHost, String png, String label, String name, final int tab, boolean bListIntent) {

		// Retrieve image resource
		Bitmap bmp = EPUtility.CreateBitampFromAssets(png);
		Intent intent;
		BitmapDrawable drawable = null;
		// Without a bitmap no tab is added at all.
		if (bmp != null) {
			int s = EPUtility.DP(32);
			drawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bmp, s, s, true));
			drawable.setTargetDensity(EPUtility.getDensity());

			// Build Intent
			if (bListIntent) {
				intent = new Intent(context, MoreActivity.class);
			} else {
				intent = NorbeRaLaunchFactory.CreateLayoutIntent(this, tab);
			}
			// A failed intent still yields a tab, with the error label and no icon; the tag set
			// below makes onClick skip it.
			if (intent != null) {
				intent.putExtra("root", true);
			} else {
				LogUtil.e(TAG, "Unable to create intent: " +tab);
				label = EPLocal.getString(275);
				drawable = null;
			}

			// Build Tab
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(name).setIndicator(label, drawable).setContent(intent);

			// Add the tab
			try {
				tabHost.addTab(tabSpec);
			} catch (Exception e) {
				LogUtil.d(TAG, "Exception: " + e.getLocalizedMessage());
			}
		} else {
			LogUtil.e(TAG, "Unable to get drawable resource for: " + png);
		}

		// Get tab widget for tab assignment
		TabWidget w = tabHost.getTabWidget();
		// getChildAt(tab) assumes every earlier tab was added, so the child index matches the tab
		// index.
		if (w != null) {

			// Get tab child view
			View view = w.getChildAt(tab);
			if (view != null) {
				// Tab view is assigned id starting at 1 and not zero.
				view.setId(tab + 1);
				view.setOnClickListener(this);

				// If an error loading intent, allow the user to dismiss the tab
				if (label.equals(EPLocal.getString(275))) {
					view.setTag(EPLocal.getString(275));
				}
			} else {
				LogUtil.e(TAG, "getChildAt("+tab+") invalid");
			}
		} else {
			LogUtil.e(TAG, "getTabWidget() invalid");
		}
	}
	
	private Handler singleTabHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			Intent mIntent = NorbeRaLaunchFactory.CreateLayoutIntent(MainTabsActivity.this, 0);
	        if (mIntent != null) {
	        	// Sent with request code 10, flagged as root.
	        	mIntent.putExtra("define", true);
	            mIntent.putExtra("root", true);
	            startActivityForResult(mIntent, 10);
	        }
		}
	};


	/**
	 * Method to set the current visible tab
	 * 
	 * @param t index
	 */
	public void setTab(int t) {
		if (mTabHost != null) {
			mTabHost.setCurrentTab(t);
		}
	}

	/**
	 * Update application runtime (duration)
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// Compute app usage time (runtime)
		UserProfile up = App.data().getUserProfile();
		// Values are seconds held as strings; a missing or non-numeric start skips the update.
		UserProfileItem istart = up.GetItem("app", "start", ""); // Last time app started
		if (istart != null) {
			if (istart.GetVal().length() > 0 && EPUtility.isNumeric(istart.GetVal())) {
				int iStart = Integer.parseInt(istart.GetVal());
				int iStop = Integer.parseInt(UserProfile.GetTime());
				int iDuration = (iStop - iStart); // In seconds
				// 2592000 is 30 × 24 × 3600, thirty days in seconds.
				if (iDuration > 0 && iDuration < 2592000) { // Between 0 and 30 days
					if (up.ItemExists("app", "runtime", "", up.GetUID())) {
						up.Increment("app", "runtime", "", up.GetUID(), Integer.toString(iDuration));
					} else {
						up.AddWithPrivate("app", "runtime", "", up.GetUID(), Integer.toString(iDuration));
					}
				} else { // We ignore values over 30 days or less than 0 seconds!
					LogUtil.e(TAG, "Invalid duration, no app runs for 24 days in a row or less than 0 sec");
				}
			}
		}
		// Forwarded after the runtime update; embedded activities learn whether this one is
		// finishing.
		getLocalActivityManager().dispatchPause(isFinishing());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Restart the app
		if (resultCode == 13) {
			restartApp(true);
		} else {
			// Result codes from 100 select a tab
			if (resultCode >= 100) {
				// Example: result code 102 selects tab 2.
				switchToTab(resultCode-100);
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.data().exit();
	}

	private synchronized LocalActivityManager getLocalActivityManager() {
		if (mLocalActivityManager == null) {
			// false: not single mode, so each tab keeps its own embedded activity.
			mLocalActivityManager = new LocalActivityManager(this, false);
		}
		return mLocalActivityManager;
	}

	private ContextThemeWrapper getContextThemeWrapper() {
		// A new wrapper per call; TabHost and TabWidget both use this no-title theme.
		return new ContextThemeWrapper(this, android.R.style.Theme_NoTitleBar);
	}
}
