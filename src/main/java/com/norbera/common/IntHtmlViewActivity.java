/*
 * Shows one media item's HTML description as rows of a list, optionally with a category banner,
 * like/notes/share handout buttons and a "read full" link. BeforeActivityCreated reads the intent
 * extras and loads the item into mMediaData. NumDefinesListViewItems then decides which rows exist
 * and sets the bDisplayCategory, bHandout and bReadFullArticle flags. DefinesListViewItemView and
 * DefinesListViewOnItemClick use those same flags to map list positions to rows. Left/right
 * buttons step through mIdList, reload mMediaData for the new uid and refresh the adapter. Links
 * tapped inside the WebView are routed through WebViewOnClick.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Defines.DefinesCategoryBannerView;
import com.norbera.common.Defines.DefinesHandoutButton;
import com.norbera.common.Defines.DefinesHandoutView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesRightLeftButtonView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Manifest.CategoriesXml;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("deprecation")
public class IntHtmlViewActivity extends BaseDetailActivity implements DefinesListView.DefinesListViewHandler, DefinesHandoutView.DefinesHandoutViewHandler, DefinesRightLeftButtonView.DefinesRightLeftButtonHandler
{
	/**
	 * List that holds every row; its handler is this activity, which supplies the row count and
	 * the row views.
	 */
	private DefinesListView mDefinesListView;
	private BaseAdapter mListViewAdapter;
	
	private static final String TAG = "IntHtmlViewActivity";
	protected WebView mWebView = null;
	/**
	 * Name of the media table to read from; replaced when the intent carries a "table" extra.
	 */
	protected String mTable = "mediaext";
	private MediaData mMediaData = new MediaData();
	private ArrayList <TableData> mMediaDataList = new ArrayList <> ();
	private MediaTable mMediaTable;

	/**
	 * Placeholder strings and their replacements are paired by index, so both lists must always
	 * grow together; subclasses may add pairs before DoStringReplacements runs.
	 */
	protected ArrayList <String> mOrigStrings = new ArrayList <> ();
	protected ArrayList <String> mReplStrings = new ArrayList <> ();
	private boolean bDownloaded = false;
	private boolean bAuth = false;
	private boolean bPost = false;
	private String uid = "";
	private String title = "";
	private String mDesc = "";
	/**
	 * Ordered ids the left/right buttons cycle through; null or empty hides those buttons.
	 */
	private ArrayList <String> mIdList;
	/**
	 * One viewed flag per entry of mIdList, at the same index.
	 */
	private ArrayList <Boolean> mIdViewedList = new ArrayList<>();
	private View mRightLeftButtonView;
	/**
	 * Row flags written by NumDefinesListViewItems and read when positions are mapped to rows.
	 */
	private boolean bHandout = true;
	private boolean bDisplayCategory = false;
	private boolean bReadFullArticle = false;
	private String mCategoryName = "";
	private int mCategoryColor = 0;
	private DefinesCategoryBannerView mCategoryBannerView;
	private DefinesHandoutView mHandoutView;
	
	/**
	 * Reads uid, table, idList, bPost, title and desc from the extras, logging any exception so
	 * the remaining setup still runs. It builds the viewed flags and fills mMediaData with the
	 * main fields of the uid; if the table lookup fails, mMediaData stays empty.
	 */
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		mCategoryColor = App.data().defines().BANNER_COLOR;
		
		try
		{
			Bundle extras = getIntent().getExtras();
			uid = extras.getString("uid");
			if (extras.getString("table") != null) mTable = extras.getString("table");
			mIdList = extras.getStringArrayList("idList");
			bPost = extras.getBoolean("bPost");
			
			title = extras.getString("title");
			mDesc = extras.getString("desc");
		}
		catch (Exception e)
		{
			LogUtil.e(TAG, "BeforeActivityCreated: " + e.getLocalizedMessage());
		}

		for (int idx = 0; idx < 30; idx++)
		{
			mMediaDataList.add (new MediaData ());
		}
		
		if (mIdList != null && mIdList.size () > 0)
		{
	        UserProfile up = App.data().getUserProfile();

	        for (int idx = 0; idx < mIdList.size(); idx++)
			{
	        	if (mIdList.get(idx).equals(uid))
	        	{
	        		// Force the current one we are looking at to viewed
	        		mIdViewedList.add(idx, true);
	        	}
	        	else
	        	{
	        		mIdViewedList.add(idx, up.ItemExists(mTable, "viewed", mIdList.get(idx)));
	        	}
			}
		}
		
		mMediaTable = (MediaTable)App.data().getTable(mTable);
		
		if (mMediaTable != null)
		{
			mMediaTable.GetTableDataMainOnly(uid, mMediaData);
		}
		else
		{
			LogUtil.e(TAG, "Invalid media table fetched: " + mTable);
		}
		
		return true;
	}	
	
	@Override
	public void onStart()
	{
		super.onStart();
	}	
	
	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		return true;
	}
	
	@Override
	public void CallDidYouKnow(Context context, int pos)
	{
		// Do not call DidYouKnow
	}
	
	@Override
	protected boolean blockManifestUpdatePrompt()
	{
		return true;
	}
	
	/**
	 * Subclasses that override ShowTitleBar control whether a handler is set up as well.
	 */
	@Override
	protected boolean HasHandler()
	{
		return ShowTitleBar();
	}
	
	/**
	 * Builds a full-screen WebView only when DisplayHeader rejects the description, meaning it is
	 * null or carries a NoHeader meta marker; otherwise it returns null and the content comes from
	 * the list rows. The item's own description wins over the "desc" extra.
	 */
	@Override
	protected View BuildView()
	{
		View view = null;
		String str = "";
		
	    if (mMediaData.GetDesc() != null)
	    {
	    	str = mMediaData.GetDesc();
	    }
	    else if (mDesc != null)
	    {
	    	str = mDesc;
	    }
	    
	    if ((ShowTitleBar() && !DisplayHeader(str)) || !DisplayHeader(str)) 
	    {
	    	if (App.data().getDefine("ROOT_DOMAIN").equals("http://localhost:8888/"))
	    	{
	    	}
			str = DoStringReplacements(str, true);
			mWebView = CreateWebView();
			mWebView.loadDataWithBaseURL("file:///android_asset/", str, "text/html", "utf-8", null);
			
			// In debug builds the final HTML is written to app-private storage so it can be
			// inspected.
			if (App.data().defines().EP_DEBUG)
			{
				try
				{
					FileOutputStream fos = openFileOutput("IntHtmlDebug.html", Context.MODE_PRIVATE);
					fos.write(str.getBytes());
					fos.close();
				}
				catch (Exception e)
				{
					e.printStackTrace ();
				}
			}
		    
		    RelativeLayout relLayout = new RelativeLayout (this);
		    relLayout.addView(mWebView);
		    view = relLayout;
	    }
	    
	    return view;
	}
	
	/**
	 * Result of comparing the current secure time with the item's start and stop dates.
	 */
	private enum EmbargoState
	{
		AVAILABLE,
		AVAILABLE_IN_FUTURE,
		NO_LONGER_AVAILABLE,
		CANNOT_DETERMINE_TIME
	}
	
	/**
	 * Start and stop dates are optional; a blank one is skipped. If either is set but no secure
	 * time is available, the time cannot be judged. Exactly at the start or stop instant the item
	 * still counts as available.
	 */
	private EmbargoState getEmbargoState ()
	{
		long nowUtcMs = -1;
		
		// A secure time of zero or less is treated as unknown and leaves the -1 marker.
		if (App.data().getSecureTimeMs () > 0)
			nowUtcMs = App.data().getSecureTimeMs ();
		
		// START date
		if (mMediaData.GetStart() != null && !mMediaData.GetStart().equals(""))
		{
			if (nowUtcMs == -1)
				return EmbargoState.CANNOT_DETERMINE_TIME;
			
			long embargoStartUtc = EPTime.GetUtcMs (mMediaData.GetStart());
			if (nowUtcMs < embargoStartUtc)
			{
				return EmbargoState.AVAILABLE_IN_FUTURE;
			}
		}
		
		// STOP date
		if (mMediaData.GetStop() != null && !mMediaData.GetStop().equals(""))
		{
			if (nowUtcMs == -1)
				return EmbargoState.CANNOT_DETERMINE_TIME;
			
			long embargoStopUtc = EPTime.GetUtcMs (mMediaData.GetStop());
			if (nowUtcMs > embargoStopUtc)
			{
				return EmbargoState.NO_LONGER_AVAILABLE;
			}
		}
		
		return EmbargoState.AVAILABLE;
	}
	
	/**
	 * Stacks an optional title header above the single list of rows.
	 */
	@Override
	protected DefinesView SetHandler(DefinesView definesView)
	{
		// Just one view, do not need to make it scrollable
		// Make a list view with just one item so that we can use a listview for other activities. 
		final DefinesLinearView vertLayout = new DefinesLinearView(false);

		// Add a title bar
		if (ShowTitleBar())
		{
			mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(IntHtmlViewActivity.this, isRoot());
			mDefinesTitleButtonHeaderView.SetTitle(title);
			vertLayout.AddDefinesView(mDefinesTitleButtonHeaderView);
	    }
		
        // Add a listview
        mDefinesListView = new DefinesListView();
		mDefinesListView.SetHandler(this);
		vertLayout.AddDefinesView(mDefinesListView);
		
		return vertLayout;
	}
	
	protected boolean ShowTitleBar ()
	{
		return true;
	}
	
	/**
	 * Parses dateTime as "yyyy-MM-dd HH:mm:ss" and formats it with the device's locale date and
	 * time formats into the ##DATE## and ##TIME## placeholders. If parsing fails, including on the
	 * empty string passed for an unknown time, both placeholders become empty.
	 */
	private String embargoText (String msg, String dateTime)
	{
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateFormatted = "";
		String timeFormatted = "";
		Date date;
		
		try
		{
			date = dateFormatter.parse (dateTime);
			
			DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getBaseContext());
			dateFormatted = dateFormat.format(date);
			
			DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getBaseContext());
			timeFormatted = timeFormat.format(date);
			
		}
		catch (ParseException e)
		{
			LogUtil.d("IntHtmlViewActivity", e.getLocalizedMessage());
		}
		
		return msg.replace ("##DATE##", dateFormatted).replace ("##TIME##", timeFormatted);
	}
	
	/**
	 * Row positions start as category 0, handout 1, read-full 2, description 3. Each hidden row
	 * gets 100, a position never reached because there are at most four rows, and every later row
	 * moves up by one. Example: with no category, the handout shown and no URL, handout is 0,
	 * read-full is 100 and description is 1.
	 */
	@Override
	public View DefinesListViewItemView(View v, ViewGroup parent, int pos)
	{
		final Context context = getBaseContext();
		View view = null;
		int categoryIdx = 0;
		int handoutIdx = 1;
		int readFullIdx = 2;
		int descIdx = 3;
		
		if (!bDisplayCategory)
		{
			categoryIdx = 100;
			handoutIdx--;
			readFullIdx--;
			descIdx--;
		}
		
		if (!bHandout)
		{
			handoutIdx = 100;
			readFullIdx--;
			descIdx--;
		}

		if (!bReadFullArticle)
		{
			readFullIdx = 100;
			descIdx--;
		}
		
		if (pos == categoryIdx)
		{
			mCategoryBannerView = new DefinesCategoryBannerView (mCategoryName, mCategoryColor, "#FFFFFF");
			view = mCategoryBannerView.BuildView (this);
		}
		else if (pos == handoutIdx)
		{
			mHandoutView = new DefinesHandoutView(this);
			// The note text decides whether the notes button starts in its filled state (1) or
			// empty state (0).
			String val = UserProfileHelper.noteGet(mTable, uid);
			if (App.data().getDefine("SHARE_HANDOUT_OPTION_ENABLED").equals("true")) {
				mHandoutView.AddShare(true, pos);
			}
			// The like button shows state 1 when the profile already holds a like for this uid.
			if (!App.data().defines().EP_HIDE_ALL_LIKE_HANDOUTS) {
				if (UserProfileHelper.itemExists(mTable, "like", uid)) {
					mHandoutView.AddLike(true, 1);
				} else {
					mHandoutView.AddLike(true, 0);
				}
			}
			if (!App.data().defines().EP_HIDE_ALL_NOTE_HANDOUTS) {
				if (val.equals("")) {
					mHandoutView.AddNotes(true, 0);
				} else {
					mHandoutView.AddNotes(true, 1);
				}
			}
			
			view = mHandoutView.BuildView(context);
		}
		else if (pos == readFullIdx)
		{
			// The item counts as downloaded when the download library has a local copy of its URL.
			bDownloaded = false;
			DownloadLibraryItem item = App.data().getDownloadLibraryManager().getDownloadLibrary().GetItem (mMediaData.GetURL());
			if (item != null)
			{
				if (item.GetLocal())
				{
					bDownloaded = true;
				}
			}
			
			// only check the stop date for authorization
			bAuth = false;
			String expireDateStr = mMediaData.GetStop();
			String currentDateStr = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);
			// Authorization depends only on the stop date: it must be non-empty and CompareDate2
			// of today against it must be zero or less.
			if (expireDateStr.length() > 0 && EPUtility.CompareDate2(currentDateStr, expireDateStr) <= 0) {
				bAuth = true;
			}
			
			String caption = EPUtility.CaptionOverride("EP_CAPTION_READ_FULL", EPLocal.getString(485));
			view = NorbeRaViewFactory.CreateMediaIntHtmlItemView2 (context, mMediaData.GetType(), caption, "", "icon_paper", bAuth, bDownloaded);
		}
		else if (pos == descIdx)
		{
			String descStr = "";
			String embargoString;
			EmbargoState embargoState = getEmbargoState ();
			
			// Each state other than AVAILABLE replaces the description with a centered message;
			// the future and past states insert the start or stop date into it.
			switch (embargoState)
			{
				case AVAILABLE_IN_FUTURE:
					embargoString = embargoText(EPLocal.getString(522), mMediaData.GetStart());
					view = embargoView(embargoString);
					break;
					
				case NO_LONGER_AVAILABLE:
					embargoString = embargoText (EPLocal.getString(523), mMediaData.GetStop());
					view = embargoView(embargoString);
					break;
					
				case CANNOT_DETERMINE_TIME:
					embargoString = embargoText (EPLocal.getString(524), "");
					view = embargoView(embargoString);
					break;
					
				case AVAILABLE:
				{
					// Same source order as BuildView: the item's description first, then the
					// "desc" extra.
					if (mMediaData.GetDesc() != null)
			    	{
			    		descStr = mMediaData.GetDesc();
			    	}
			    	else if (mDesc != null)
			    	{
			    		descStr = mDesc;
			    	}
			    	
					descStr = DoStringReplacements(descStr, true);
				    RelativeLayout relLayout = new RelativeLayout (context);
				    view = relLayout;
				    String root_domain = App.data().getDefine("ROOT_DOMAIN"); 
				    boolean localhost_support = root_domain.equals("http://localhost:8888/");
				    if (localhost_support)
			    	{
			    	}
					mWebView = CreateWebView();
					mWebView.loadDataWithBaseURL("file:///android_asset/", descStr, "text/html", "utf-8", null);
					relLayout.addView(mWebView);
					
					// Left/right buttons are laid over the web view only when there is a list of
					// ids to step through.
					if (mIdList != null && mIdList.size() > 0)
					{
						DefinesRightLeftButtonView rightLeftButtonView = new DefinesRightLeftButtonView (this);
						rightLeftButtonView.SetButtonTopPadding(110);
						rightLeftButtonView.SetBackgroundColor(Color.TRANSPARENT);
						mRightLeftButtonView = rightLeftButtonView.BuildView(context);
						relLayout.addView(mRightLeftButtonView);
					}
					break;
				}
			}
		}
		
		return view;
	}
	
	/**
	 * Full-width gray message, 600 dp tall and centered, used in place of the description while
	 * the item is embargoed.
	 */
	private View embargoView (String msg)
	{
	    RelativeLayout relLayout = new RelativeLayout (this);
	    
	    TextView tv = new TextView (this);
	    tv.setBackgroundColor (Color.parseColor("#FFFEFEFE"));
	    tv.setTextColor (Color.GRAY);
	    tv.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 18);
	    tv.setLayoutParams (new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	    tv.setText (msg);
	    tv.setPadding (EPUtility.DP(20), 0, EPUtility.DP(20), 0);
	    tv.setHeight (EPUtility.DP(600));
	    tv.setGravity (Gravity.CENTER);
	    
	    relLayout.addView (tv);
	    return relLayout;
	}
	
	/**
	 * Builds the WebView used for the description, with JavaScript, file access, DOM storage and a
	 * database path in the app's data directory, and caching turned off. The client sends URL taps
	 * to WebViewOnClick and page completion to PageFinished so subclasses can change both.
	 */
	protected WebView CreateWebView()
	{
		final Object jsInterface;
	    WebView webView = new WebView (this);
	    String path = null;
	    
	    WebSettings webSettings = webView.getSettings();
	    webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
	    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setDatabaseEnabled(true);
        path = getApplicationInfo().dataDir + "/databases/";
        webSettings.setDatabasePath(path);		

	    webSettings.setJavaScriptEnabled(true);
	    webSettings.setAllowFileAccess(true);
	    webSettings.setLightTouchEnabled(true);
        webSettings.setDomStorageEnabled(true);
	    WebChromeClient webChromeClient = new WebChromeClient();
	    webView.setWebChromeClient(webChromeClient);
	    webView.setLayoutParams (new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	    webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onLoadResource(WebView view, String url)
			{
				LogUtil.i(TAG, "onLoadResource(" + url + ")");
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				return WebViewOnClick(view, url);
			}
			
			@Override
			public void onPageFinished(WebView view, String url)
			{
				PageFinished(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				LogUtil.e(TAG, "WebViewError: " + description);
			}
		});
	    
        // Subclasses that return an object from getJsInterface have it exposed to page scripts as
        // "Android".
        if ((jsInterface = getJsInterface()) != null)
        {
            webView.addJavascriptInterface(jsInterface, "Android");
        }
	    
	    return webView;	    
	}
	
	/**
	 * Hook for subclasses; the default null adds no JavaScript bridge.
	 */
	protected Object getJsInterface ()
	{
		return null;
	}
	
	/**
	 * Called from onPageFinished of each WebView this class creates.
	 */
	public void PageFinished(WebView view, String url)
	{
		// Placeholder for sub-classes
	}
	
	/**
	 * Decides how a tapped link is handled and returns true when the WebView should not load it
	 * itself. tel: and mailto: links return the launcher's result. Any other link goes to
	 * LaunchURN, falling back to the error URN when that fails.
	 */
	public boolean WebViewOnClick(WebView view, String url)
	{
		if (EPUtility.IsURN(url))
		{
			String [] idVal = new String [1];
			if (NorbeRaLaunchFactory.URN_IsMedia(url, idVal) == true)
			{
				MediaData mediaData;
				mediaData = new MediaData ();
				mMediaTable = (MediaTable)App.data().getTable(mTable);
				if (mMediaTable.GetTableData (idVal[0], mediaData) == true && mediaData.GetType().equals("int/html") == true)
				{
					// A media URN to another int/html item reloads that item in place, but only
					// when the current description contains the StayOnPage meta marker; otherwise
					// the URN is launched like any other link.
					if (mMediaData.GetDesc().contains(" content=\"StayOnPage\">"))
					{
						uid = idVal[0];
						mMediaTable.GetTableData (uid, mMediaData);
						GetListViewAdapter().notifyDataSetChanged();
						return (true);
					}
				}
			}
		}
		else if (url.startsWith("tel:") == true)
		{
			return NorbeRaLaunchFactory.LaunchPhone(this, url);
		}
		else if (url.startsWith("mailto:") == true)
		{
			return NorbeRaLaunchFactory.LaunchEmail(this, url);
		}
		
		if (NorbeRaLaunchFactory.LaunchURN(this, url, null) == false)
		{
			NorbeRaLaunchFactory.LaunchURN(this, "urn:norbera:all:urn_error::", null);
		}
		
		return true;
	}	
	
	/**
	 * Only the read-full row reacts; its position is the number of visible rows above it.
	 */
	@Override
	public void DefinesListViewOnItemClick(View view, int pos)
	{
		if (bReadFullArticle && pos == (bDisplayCategory ? 1 : 0) + (bHandout ? 1 : 0))
		{
			// if we do not have a PDF app, don't assume PDF
			if (!NorbeRaLaunchFactory.IsPdfCapable (this) && !App.data().getDefine("EP_INT_PDF_VIEWER_ANDROID").equals("true"))
			{
				NorbeRaLaunchFactory.LaunchMarketplace(this, App.data().getDefine("EP_PDF_REC_NAME"), App.data().getDefine("EP_PDF_REC_PACKAGE"));
			}
			else
			{
				String mediaType = mMediaData.GetType();
				// The "int/pdf" type is passed to the launcher as plain "pdf".
				if (mediaType.equals("int/pdf")) {
					mediaType = "pdf";
				}
				NorbeRaLaunchFactory.LaunchMediaItem (this, mediaType, mMediaData.GetName (), mMediaData.GetDesc (), mMediaData.GetURL(), mMediaData.GetId(), bPost);
			}
		}
	}
	
	@Override
	public boolean DefinesListViewOnItemLongClick(View view, int pos)
	{
		return true;
	}
	
	/**
	 * The adapter is created on first use and reused afterwards, so refresh calls always reach the
	 * same instance.
	 */
	@Override
	public BaseAdapter GetListViewAdapter()
	{
		if (mListViewAdapter == null)
		{
			mListViewAdapter = new CustomViewAdapter (this);
		}
		
		return mListViewAdapter;
	}
	
	/**
	 * Accepts the NoHeader meta marker in both double- and single-quoted forms; null text counts
	 * as no header.
	 */
	public boolean DisplayHeader (String str)
	{
		return str != null && !str.contains("content=\"NoHeader\">") && !str.contains("content='NoHeader'>");
	}

	/**
	 * Sets the row flags and returns the count. The category row appears only when categories
	 * exist and the item has exactly one meta id 1. Rows start at 4 with a URL (read-full shown)
	 * or 3 without, then drop by one for a hidden category and one for hidden handouts. Example:
	 * URL present, no category, handouts shown gives 4 - 1 = 3.
	 */
	@Override
	public int NumDefinesListViewItems()
	{
		bDisplayCategory = false;
    	String categoryColor = "";
    	ArrayList<String> metaId1List = new ArrayList<>();
    	CategoriesXml categoriesXml = App.getManifest().getCategoriesXml();
    	int categoriesXmlSize = 0;
    	if (categoriesXml != null) categoriesXmlSize = categoriesXml.GetNumItems();
		if (categoriesXmlSize > 0 && mMediaData.GetMetaId1(metaId1List) && metaId1List.size() == 1)
		{
			for (int j = 0; j < categoriesXmlSize; j++)
			{
				// The loop keeps going after a match, so the last category with that name supplies
				// the color.
				if (metaId1List.get(0).equals(categoriesXml.GetCategoryName(j)))
				{
					categoryColor = categoriesXml.GetCategoryColor(j);
				}
			}
			
			bDisplayCategory = true;
			mCategoryName = metaId1List.get(0);
			
			if (categoryColor.length() == 0)
			{
				// If we have a categoryName, use default color if color is blank
				categoryColor = "#" + App.data().getDefine("BANNER_COLOR");
			}
		}
		
		bHandout = DisplayHeader(mMediaData.GetDesc());
		int numView = 0;
		
		if ((mMediaData.GetURL() != null && !mMediaData.GetURL().equals("")))
		{
			bReadFullArticle = true;
			numView = 4;
		}
		else
		{
			bReadFullArticle = false;
			numView = 3;
		}
		
		if (!bDisplayCategory) numView--;
		if (!bHandout) numView--;
		
		return numView;
	}

	/**
	 * Only the like action returns a state for the button; notes and share return 0.
	 */
	@Override
	public int onHandoutButtonClick(String id, int pos, int itemPos)
	{
		if(id.equals("notes")) {
			NorbeRaLaunchFactory.LaunchNotesActivity(this, mTable, "note", uid);
		} else if(id.equals("like")) {
			return OnHandoutButtonClickLike(pos, itemPos);
		} else if(id.equals("share")) {
			String urn;
			// Items without a URL are shared through a URN built from the item id.
			if(mMediaData.GetURL().equals("")) {
				urn = "urn:norbera:all:share:IntHtml:" + mMediaData.GetId();
			} else {
				urn = mMediaData.GetURL();
			}
			NorbeRaLaunchFactory.LaunchShareActivity(this, urn);
		}
		return 0;
	}

	/**
	 * Toggles the like for the current uid and returns 1 when it is now liked, 0 when it was
	 * removed.
	 */
	public int OnHandoutButtonClickLike(int pos, int itemPos)
	{
		int backToUnlike = 1;
		if(!UserProfileHelper.itemExists(mTable, "like", uid)) {
			UserProfileHelper.itemAdd(this, mTable, "like", uid);
		}
		else {
			UserProfileHelper.itemRemove(mTable, "like", uid);
			backToUnlike = 0;
		}
		return backToUnlike;
	}
	
	/**
	 * Refreshes the rows so notes or likes changed in another activity show on return.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		GetListViewAdapter().notifyDataSetChanged();
	}

	/**
	 * Moves to the previous id, wrapping from the first to the last. Example: list [a, b, c]
	 * showing a moves to c with nextPos 2. If the current id is not in the list, uid stays as it
	 * is and nextPos stays 0.
	 */
	@Override
	public void OnLeftButtonClick() {
		int nextPos = 0;
		if (mIdList != null && mIdList.size () > 0)
		{
			for (int idx = 0; idx < mIdList.size (); idx++)
			{
				if (mIdList.get(idx).equals(mMediaData.GetId()))
				{
					if (idx > 0)
					{
						uid = mIdList.get (idx - 1);
						nextPos = idx - 1;
					}
					else
					{
						uid = mIdList.get (mIdList.size () - 1);
						nextPos = mIdList.size () - 1;
					}
				}
			}
		}
		
		MarkViewed ();
		// The viewed flags are empty when no id list was passed, so set is skipped then.
		if (mIdViewedList.size() > 0) {
			mIdViewedList.set (nextPos, true);
		}
		mMediaTable = (MediaTable)App.data().getTable(mTable);
		mMediaTable.GetTableData(uid, mMediaData);
		
		UpdateHandout(nextPos);
		
		GetListViewAdapter ().notifyDataSetChanged();
		// Scrolls back to the first row after the rows are rebuilt for the new item.
		mDefinesListView.GetLv().setSelectionAfterHeaderView();
	}
	
	/**
	 * Moves to the next id, wrapping from the last to the first; e.g. showing c in [a, b, c] moves
	 * to a with nextPos 0.
	 */
	@Override
	public void OnRightButtonClick() {
		int nextPos = 0;
		if (mIdList != null && mIdList.size () > 0)
		{
			for (int idx = 0; idx < mIdList.size (); idx++)
			{
				if (mIdList.get(idx).equals(mMediaData.GetId()))
				{
					if (idx < mIdList.size () - 1)
					{
						uid = mIdList.get (idx + 1);
						nextPos = idx + 1;
					}
					else
					{
						uid = mIdList.get (0);
						nextPos = 0;
					}
				}
			}
		}

		MarkViewed (); 
		if (mIdViewedList.size() > 0) {
			mIdViewedList.set (nextPos, true);
		}
		mMediaTable = (MediaTable)App.data().getTable(mTable);
		mMediaTable.GetTableData(uid, mMediaData);
	
		UpdateHandout(nextPos);
		
		GetListViewAdapter ().notifyDataSetChanged();
		mDefinesListView.GetLv().setSelectionAfterHeaderView();
	}
	
	/**
	 * Brings the like and notes buttons of the existing handout view in line with the new uid; it
	 * does nothing before the handout row has been built.
	 */
	protected void UpdateHandout(int pos)
	{
		if (mHandoutView != null)
		{
			if (!App.data().defines().EP_HIDE_ALL_LIKE_HANDOUTS)
			{
				DefinesHandoutButton likeButton = mHandoutView.GetButton (this, "like");
				likeButton.SetIndex(pos);
				likeButton.SetEnabled (UserProfileHelper.itemExists(mTable, "like", uid));
			}
			
			if (!App.data().defines().EP_HIDE_ALL_NOTE_HANDOUTS)
			{
				String val = UserProfileHelper.noteGet(mTable, uid);
				DefinesHandoutButton noteButton = mHandoutView.GetButton (this, "notes");
				noteButton.SetIndex(pos);
				
				if (val.equals ("")) 
				{
		    		noteButton.SetEnabled(false);
				}
				else 
				{
		    		noteButton.SetEnabled(true);
				}
			}
		}
	}
	
	/**
	 * Adds the image-path and modal pairs to the replacement lists, then replaces every
	 * placeholder in one pass. With replace false the text is returned unchanged, and null input
	 * gives an empty string.
	 */
	protected String DoStringReplacements(String str, boolean replace)
	{
		String tmpStr = "";
		
		if (str != null)
		{
			mOrigStrings.add ("##RES_IMG_PATH##");
			mReplStrings.add ("file:///android_asset/images");

			// Put do not show modal on desc pages
			mOrigStrings.add ("##MODAL##");
			mReplStrings.add ("false");

			if (replace == true)
			{
				// replaceEach scans the text once, so a replacement value is never scanned again
				// for other placeholders.
				tmpStr = StringUtils.replaceEach(str, (String[])mOrigStrings.toArray(new String[0]), (String[])mReplStrings.toArray(new String[0]));
			}
			else
			{
				tmpStr = str;
			}
		}
		
		return tmpStr;
	}

	@Override
	protected String GetTable() {
		return mTable;
	}

	@Override
	protected String GetUid() {
		return uid;
	}
	
}
