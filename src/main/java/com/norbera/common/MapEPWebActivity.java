/*
 * Shows a web page in a screen with a title header, a vertical layout and a location data source
 * attached to the web view. BeforeActivityCreated stores the "dataSource" and "title" extras in
 * fields, and BuildActivityAfterViewsCreated reads them when it builds the views, so that call has
 * to come first for the extras to take effect. The build then reads the url, error, opt and str
 * extras and hands them to LoadPage, whose result it returns.
 */
package com.norbera.common;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Manifest.Defines;
import com.norbera.common.Utils.EPLocal;

@SuppressWarnings("Initialization")
public class MapEPWebActivity extends EPWebActivity 
{
	/**
	 * Stays null when the extra is missing, which makes GetUserDataObject fall through to the
	 * combined source.
	 */
	private String		dataSourceType = null;
	private String		title = null;
	
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
        Bundle extras = getIntent().getExtras();
        if (extras != null) 
        {
        	dataSourceType	= extras.getString("dataSource");
        	title			= extras.getString("title");
        }
    return true;
	}
	
	// create type of LocationDataSource from the data source string
	// (agenda or exhibitors); anything else uses the combined source
	protected Object GetUserDataObject() 
	{
		// String equals is case-sensitive, so "agenda" picks the agenda source, while "Agenda",
		// "map" or null all reach the CombinedLocationDataSource at the end.
		if ( dataSourceType != null )
		{
			if ( dataSourceType.equals("agenda") )
				return new AgendaLocationDataSource("agenda",false);
			else if ( dataSourceType.equals("exhibitors") )
				return new ExhibitorsLocationDataSource("exhibitors", false);
		}
	return new CombinedLocationDataSource("exhibitors", false);
	}

	protected boolean BuildActivityAfterViewsCreated()
	{
		App.data().defines();
		
		if ( Defines.EP_DEBUG )Log.d("WebActivity", "BuildActivityAfterViewsCreated\n"); 
		
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
		// Initialize Title Header
		mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, this.isRoot());
		// A missing or empty title extra falls back to a localized string, so the header never
		// shows a blank title.
		if ( title == null || title.length() == 0 )
			title = EPLocal.getString( 58 );
		mDefinesTitleButtonHeaderView.SetTitle( title );
		ll.addView(mDefinesTitleButtonHeaderView.BuildView(this));
        
        // create the web site view  
		epWebView = new EPWebView( this, GetUserDataObject(), this, null );
		epWebView.Init(this);
		epWebView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		epWebView.SetPushNewActivity(true);

        ll.addView(epWebView);
        setContentView(ll);
        
		mProgressBar = new ProgressDialog(this);
		mProgressBar.setOnCancelListener(this);
		mProgressBar.setCancelable(true);
		mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressBar.setMessage("");
		
        
        // Use the plain theme when no dialog is requested,
		// otherwise size the web view as a dialog
		if ( getIntent().hasExtra("nodialog") )
			super.setTheme( android.R.style.Theme );
		else
			epWebView.SetDimensions( 320, 480 );

		
		String url			= null;
		String error		= null;
		String str			= null;
        Bundle extras		= getIntent().getExtras();
        if ( extras != null )
        { 
        	url			= extras.getString("url");
			error		= extras.getString("error");
			opt			= extras.getString("opt");
			str			= extras.getString("str");
        }
		
        // Each missing extra becomes an empty string, so LoadPage never gets null; opt is an
        // inherited field and is assigned in the block above.
        if ( url == null )
        	url = "";
        
        if ( error == null )
        	error = "";
        
        if ( opt == null )
        	opt = "";
        
        if ( str == null )
        	str = "";
        
        return epWebView.LoadPage( str, url, error, opt ); 

	}
}
