/*
 * Builds a page for a WebView from a stored HTML template whose ##CODE## placeholders are filled
 * in. GetHTML fetches the template, collects its codes, and pairs them with standard asset-path
 * and define values and with text the listener supplies. It then inlines or blanks each widget
 * code according to the defines table and the listener, and applies all pairs in one replaceEach
 * call. Pairs travel in two parallel lists, orig and repl, which must stay index-aligned. LoadPage
 * hands the result to a WebView, and the methods at the end forward callbacks to the same
 * listener.
 */
package com.norbera.common;

import android.util.Log;
import android.webkit.WebView;

import com.norbera.common.Data.MediaData;
import com.norbera.common.Table.DefinesTable;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class BaseEPWebView2Handler
{
	/**
	 * Name looked up in the custom and templates tables; an empty name selects the built-in page
	 * instead.
	 */
	String template_name ;
	String table ;
	String tid;
	/**
	 * Supplies replacement text for placeholder codes and decides which widgets are used; the
	 * forwarding methods at the end all go through it.
	 */
	BaseEPWebView2Interface listener ;

	public BaseEPWebView2Handler(String mTable, String mTid, String desc_template, BaseEPWebView2Interface listener) {

		table = mTable;
		tid = mTid ;
		template_name = desc_template ;
		this.listener = listener ;

	}



	void CreateStandardReplacementArrays(ArrayList<String> orig, ArrayList<String> repl) {

		String root_domain = App.data().getDefine( "ROOT_DOMAIN" ) ;
		if( root_domain.equals( "http://localhost:8888/" ) ) {
			// the emulator reaches the host machine via 10.0.2.2
			root_domain = "http://10.0.2.2:8888/" ;
		}

		orig.add( "##DEVICE_WIDTH##" ) ;
		repl.add( "device-width" ) ;

		orig.add( "##EP_USERPROFILE_POWERED_BY##" ) ;
		repl.add(App.data().getDefine( "EP_USERPROFILE_POWERED_BY" )) ;

		orig.add( "##JQUERY_PATH##" ) ;
		repl.add("file:///android_asset/jquery/") ;

		orig.add( "##JQM_PATH##" ) ;
		repl.add("file:///android_asset/jquery/") ;

		orig.add( "##IMAGES_PATH##" ) ;
		repl.add( "file:///android_asset/images/" ) ;

		orig.add( "##WWW_PATH##" ) ;
		repl.add( "file:///android_asset/html/") ;

		orig.add( "##RES_IMG_PATH##" ) ;
		repl.add("file:///android_asset/images") ;

		orig.add( "##ROOT_DOMAIN##" ) ;
		repl.add( root_domain ) ;

		orig.add( "##MODAL##" ) ;
		repl.add( "false" ) ;

		orig.add( "##BANNER_COLOR##" ) ;
		// Masking keeps only the low 24 bits, dropping any alpha byte, so a color of 0xFF336699
		// becomes "#336699".
		repl.add( String.format( "#%06X", ( 0xFFFFFF & App.data().defines().BANNER_COLOR ) ) ) ;


	}

	/**
	 * Applies only the standard placeholders, not listener-supplied ones; a code with no standard
	 * entry is left as ##CODE## in the result.
	 */
	protected String DoStringReplacements( String str, boolean doReplace ) {
		ArrayList<String> orig = new ArrayList<String>() ;
		ArrayList<String> repl = new ArrayList<String>() ;
		String [] origArr ;
		String [] replArr ;
		String replaced = null ;

		CreateStandardReplacementArrays( orig, repl ) ;

		origArr = orig.toArray( new String [0]) ;
		replArr = repl.toArray( new String [0]) ;

		// replaceEach scans the text once, so text inserted by a replacement is not searched
		// again.
		replaced = StringUtils.replaceEach( str, origArr, replArr ) ;

		return replaced ;
	}


	/**
	 * Collects ##CODE## placeholders into codes, using the bare code as both key and value, so a
	 * code used several times appears once. With a prefix, only codes starting with that prefix
	 * match.
	 */
	boolean GetHashCodesFromHTML(String [] html, HashMap<String, String > codes, String prefix) {
		String pattern_str ;

		if( prefix != null) {
			pattern_str = "##" + prefix + "(.*?)##" ;
		} else {
			pattern_str = "##(.*?)##" ;
		}

		List<String> allMatches = new ArrayList<String>();
		// Only html[0] is scanned; the lazy group stops at the nearest closing ##, so "##A## and
		// ##B##" yields ##A## and ##B##.
		Matcher m = Pattern.compile(pattern_str).matcher(html[0]);
		while (m.find()) {
			allMatches.add(m.group());
		}


		for (int idx = 0; idx < allMatches.size(); idx++) {
			String match = allMatches.get( idx ) ;
			String substringForFirstMatch ;

			// Only matches of 5 to 49 characters, counting both ## pairs, are kept;
			// "##EP_WIDGET_NEWS##" (18 chars) stores EP_WIDGET_NEWS, while an empty "####" is only
			// logged.
			if( match.length() < 50 && match.length() > 4 ) {
				// strip ## chars

				substringForFirstMatch = match.substring(2, match.length() - 2);
				codes.put( substringForFirstMatch, substringForFirstMatch ) ;
			} else {
				substringForFirstMatch = match.substring(2, match.length() - 2);
				Log.i( "BaseEPWebView2Handler", "Invalid match: " + substringForFirstMatch ) ;
				Log.i( "BaseEPWebView2Handler", "Invalid match: " + substringForFirstMatch ) ;
			}
		}

		return true ;
	}


	/**
	 * Puts the template text in html[0], trying the custom table before the templates table.
	 * Returns false with the message in err[0] when neither holds template_name, leaving html[0]
	 * as it was.
	 */
	boolean FetchTemplateHTML(String [] html, String [] err) {
		boolean have_desc = false ;

		if( template_name.length() > 0 ) {
			MediaData md = new MediaData() ;

			MediaTable mt = (MediaTable)App.data().getTable( "custom" ) ;
			if( mt.GetTableDataMainOnly( template_name, md ) ) {

				html[0] = md.GetDesc() ;
				have_desc = true ;

			} else {

				md = new MediaData() ;
				mt = (MediaTable)App.data().getTable( "templates" ) ;
				if( mt.GetTableDataMainOnly( template_name, md ) ) {

					html[0] = md.GetDesc() ;
					have_desc = true ;

				} else {
					have_desc = false ;
					err[0] = "No views item w/ id " ;
					err[0] += template_name ;
				}
			}
		} else {


			// Built-in page used when no template is named; its ##EP_DATA_DESCRIPTION## code is
			// left for the listener to fill.
			html[0] = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" +
					"                    <html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
					"                    <head>\n" +
					"            <meta name=\"viewport\" content=\"width=##DEVICE_WIDTH##, initial-scale=1\">\n" +
					"                    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
					"                    <meta name='HandheldFriendly' content='TRUE' />\n" +
					"            <title>Agenda</title>\n" +
					"            <style>body, html {}</style>\n" +
					"            <!-- Uncomment and comment below to debug in web browser\n" +
					"            <script src=\\\"jquery-1.7.2.min.js\\\" type=\\\"text/javascript\\\"></script>\n" +
					"                    -->\n" +
					"            <link rel=\"stylesheet\" href=\"##WWW_PATH##custom_styles.css\" />\n" +
					"                    <script src=\"##JQUERY_PATH##jquery-1.11.1.min.js\"></script>\n" +
					"                    </head>\n" +
					"            <body>\n" +
					"            <div id='content' style='height:100%;'>\n" +
					"            ##EP_DATA_DESCRIPTION##\n" +
					"            <div style='font-size:0.4em;opacity:0.2;'>default</div>\n" +
					"                </div>\n" +
					"                </body>\n" +
					"                </html>" +
					"";

			have_desc = true ;
		}
		return have_desc ;
	}

	/**
	 * Loads a widget body from the widgets table and resolves its codes through the listener
	 * alone; standard placeholders are applied by the caller afterwards.
	 */
	boolean FetchWidgetHTML(String ep_template_name, String [] html, String [] err) {

		boolean success = false ;
		MediaData md = null ;
		MediaTable mt = null ;
		md = new MediaData() ;
		mt = (MediaTable)App.data().getTable( "widgets" ) ;
		if( mt.GetTableDataMainOnly( ep_template_name, md ) ) {
			html[0] = md.GetDesc() ;

			ArrayList<String> orig = new ArrayList<String>() ;
			ArrayList<String> repl = new ArrayList<String>() ;

			HashMap<String, String > codes = new HashMap<String, String>() ;
			if( GetHashCodesFromHTML( html, codes, null ) ) {
				listener.HashCodeReplace( codes, orig, repl ) ;

				String [] origArr = orig.toArray( new String [0]) ;
				String [] replArr = repl.toArray( new String [0]) ;
				String replaced = StringUtils.replaceEach( html[0], origArr, replArr ) ;
				html[0] = replaced ;

				success = true ;
			}

		} else {
	
			err[0] = "GetTableDataFromPrimaryTableOnly failed" ;
		}
		return success ;
	}


	boolean LoadPage(WebView wv, String [] err) {

		boolean success = false ;
		String [] html = new String [1] ;
		success = false ;
		Log.i( "BaseEPWebView2Handler", "LoadPage" ) ;


		if( GetHTML( html, err) ) {

			wv.loadDataWithBaseURL( null, html[0], "text/html", "UTF-8", null) ;
			success = true ;
		}

		return success ;
	}


	/**
	 * Builds the final page from the template text plus standard pairs, listener pairs and one
	 * pair per widget code, all applied to html[0] in a single replaceEach at the end. Returns
	 * false, leaving html[0] unreplaced, if the template is missing, the defines table is absent
	 * or any enabled widget fails to load.
	 */
	public boolean GetHTML(String [] html, String [] err) {
		boolean success = false ;
		ArrayList<String> orig ;
		ArrayList<String> repl ;
		HashMap<String, String > codes ;

		orig = new ArrayList<String>() ;
		repl = new ArrayList<String>() ;

		if( FetchTemplateHTML(html, err) ) {
			CreateStandardReplacementArrays( orig, repl ) ;

			codes = new HashMap<String, String>() ;
			if( GetHashCodesFromHTML( html, codes, null ) ) {
				listener.HashCodeReplace( codes, orig, repl ) ;
				HashMap<String, String> widget_hash = new HashMap<String, String>() ;
				// Each value serves both as the defines key that enables the widget and as the
				// placeholder name, rebuilt below as ##value##.
				widget_hash = EPUtility.FindPrefix( codes, "EP_WIDGET_" ) ;

				success = true ;

				DefinesTable dt = (DefinesTable) App.data().getTable("defines");

				if (dt != null) {
					String [] val = new String[1];
					boolean b;
					for( Map.Entry<String, String> entry : widget_hash.entrySet()) {
						String k = entry.getKey();
						String v = entry.getValue();
						boolean bUseWidget = true;

						if (listener != null) {
							bUseWidget = listener.UseWidget(v);
						}

						// GetDefine fills val[0]; only the exact string "true" counts as enabled.
						b = dt.GetDefine(v, val);

						// enabled widgets are inlined, all others are blanked out
						if (b && val[0].equals("true") && bUseWidget) {
							String[] td = new String[1];
							if (FetchWidgetHTML(v, td, err)) {
								// Widget text is inserted by the final single-pass replaceEach and
								// is not rescanned, so its standard placeholders are resolved here
								// first.
								td[0] = DoStringReplacements(td[0], true);
								k = "##" + v + "##";
								orig.add(k);
								repl.add(td[0]);
							} else {
								success = false;
								err[0] = "FetchWidgetHTML failed: ";
								// Stops at the first failing widget; pairs already added are
								// discarded because the final replacement is skipped.
								break;
							}
						} else {
							// A disabled, unset or refused widget's placeholder is replaced by an
							// empty string, so no ##code## text remains on the page.
							k = "##" + v + "##";
							orig.add(k);
							repl.add("");
						}
					}

					if (success == true) {
						String [] origArr = orig.toArray( new String [0]) ;
						String [] replArr = repl.toArray( new String [0]) ;
						String replaced = StringUtils.replaceEach( html[0], origArr, replArr ) ;
						html[0] = replaced ;
					}
				} else {
					err[0] = "definesTable NULL ";
					success = false ;
				}

			} else {
				err[0] = "GetHashCodesFromHTML failed: " + err[0] ;
				success = false ;
			}
		}

		return success ;

	}






	// the following section are the callback handlers
	// for application specific behaviors
	boolean CallToNative(String helper_str, String str) {
		return  true ;
	}

	boolean HashCodeReplace(HashMap<String, String > codes, ArrayList<String> orig, ArrayList<String> repl ) {
		Log.i( "BaseEPWebView2Handler", "HashCodeReplace" ) ;

		return listener.HashCodeReplace(codes, orig, repl ) ;
	}

	boolean UseWidget(String widget) {
		return listener.UseWidget(widget) ;
	}

	void HeightUpdated( int height ) {
		Log.i( "BaseEPWebView2Handler", "HeightUpdated" ) ;

		listener.HeightUpdated( height ) ;

	}

	boolean Launch( String url ) {
		return  listener.Launch( url ) ;
	}

	public void onContentLoadFinished(WebView wv, String url) {

	}

}
