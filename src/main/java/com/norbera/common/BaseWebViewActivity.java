/*
 * Shows one full-screen WebView that loads a URL passed in the launching Intent's extras. An
 * optional user and password are both embedded in the URL and used to answer HTTP auth challenges.
 * onCreate reads the extras and calls onStart, which creates the WebView and progress dialog when
 * absent and attaches a chrome client that drives the progress dialog. onStart also attaches a
 * view client that handles auth challenges, link navigation and load errors, then loads the URL
 * and makes the WebView the content view. The credentials, userSet, lastHost and hostErrorCnt are
 * shared between onCreate and those callbacks. onPause and onStop drop the dialogs, and the back
 * key or a child result other than 10 finishes the activity.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.Toast;

import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.LogUtil;

import java.net.MalformedURLException;
import java.net.URL;

public class BaseWebViewActivity extends Activity
{
	private static final String TAG = "BaseWebViewActivity";
	private ProgressDialog progressBar = null ;
	private AlertDialog alertDialog = null ;
	private ImageView splash = null ;
	private WebView webview = null ;
	private int webViewId;
	private int splashViewId ;
	private boolean splashOn ;
	private boolean progHoriz ;
	private boolean zoomOn ;
	private int zoomOut ;
	private String url ;
	private String origUrl ;
	private URL urlObj = null ;
	/**
	 * Once hostErrorCnt exceeds this, an auth challenge is cancelled and the credentials are
	 * cleared; the count rises only on consecutive challenges from the same host.
	 */
	private static final int URL_HOST_REQUEST_LIMIT = 100;
	/**
	 * True only when both user and pass from the extras are non-empty; it gates answering auth
	 * challenges and adding credentials to followed links.
	 */
	private boolean userSet = false ;
	private String user = "" ;
	private String pass = "" ;
	private String lastHost = ""; 
	private int hostErrorCnt = 0;
	/**
	 * When true, URLs are logged, and those can carry the embedded user and password.
	 */
	private boolean authLogOn = false ;
	private AlertDialog usernameDialog ;

	/**
	 * url may already contain the credentials embedded in onCreate, so the reload keeps
	 * authenticating.
	 */
	public void ReloadBaseURL() {
		webview.clearHistory() ;
		webview.loadUrl( url ) ;
	}

	@Override
	// Handle the back button
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// The progress dialog is cancelled before finishing so it is not left showing over the
			// closing activity.
			if( progressBar != null ) {
				progressBar.cancel() ;
			}

			LogUtil.i( "BaseWebViewActivity", "KEYCODE_BACK" ) ;
			setResult( Activity.RESULT_OK ) ;
			finish() ;
		}

		return false;
	}


	private String AddAuthToURL( String url ) {
		String new_url = "" ;

		String cred = Uri.encode( user ) + ":" + Uri.encode( pass ) + "@" ;

		if( url.startsWith( "http://" ) ) {
			new_url = "http://" + cred + url.substring( 7 ) ;
		} else if( url.startsWith( "https://" ) ) {
			new_url = "https://" + cred + url.substring( 8 ) ;
		} else {
			new_url = "http://" + cred + url ;
		}

		return new_url ;
	}

	@Override
	// Event handler to initialize the activity
	// here we set up the title bar, request
	// window features, then call the API onCreate()
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so these come first;
		// setContentView happens later in onStart.
		getWindow().requestFeature( Window.FEATURE_PROGRESS );
		getWindow().setFeatureInt( Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON );
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		super.onCreate(savedInstanceState);
		LogUtil.d( "BaseWebViewActivity", "onCreate" ) ;

		Bundle extras = getIntent().getExtras();
		if( extras != null ) {
			splashOn = extras.getBoolean("splashOn");
			zoomOn = extras.getBoolean("zoomOn");
			progHoriz = extras.getBoolean("progHoriz");
			zoomOut = extras.getInt("zoomOut");
			origUrl = extras.getString("url");
			url = origUrl ;

			// Without a user extra both credentials stay empty and url is used as given.
			if( extras.getString("user") == null ) {
				user = "" ;
				pass = "" ;
			} else {
				user = extras.getString( "user" ) ;
				pass = extras.getString( "pass" ) ;
				url = AddAuthToURL( url ) ;
				if( authLogOn ) {
					LogUtil.i( "BaseWebViewActivity", "Auth url: " + url );
				}
			}

			if( user.equals( "" ) == false && pass.equals( "" ) == false ) {
				LogUtil.i( "BaseWebViewActivity", "user/pass set" );
				userSet = true ;
			} else {
				LogUtil.i( "BaseWebViewActivity", "user/pass not set" );
			}

			if( url.length() == 0 ) {
				LogUtil.d( "BaseWebViewActivity", "invalid url" );
			}
			LogUtil.d( "BaseWebViewActivity", "webViewId: " + webViewId ) ;
		} else {
			LogUtil.e("BaseWebViewActivity", "no extras");
		}

		// onStart is invoked directly here and again by the framework; its null checks keep the
		// WebView and progress dialog from being created twice.
		onStart() ;
	}

	@Override
	// Event handler that is called when the activity is/becomes visible;
	// sets up the webview, its clients and the progress dialog
	public void onStart() {
		LogUtil.i( "BaseWebViewActivity", "onStart" ) ;
		super.onStart();

		try {
			// urlObj is parsed once from url, and its host decides in shouldOverrideUrlLoading
			// whether followed links get credentials. A malformed url leaves it null, so no link
			// gets them.
			if (urlObj == null) {
				urlObj = new URL(url);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		if (splash == null) {
			splash = (ImageView) findViewById(splashViewId);
			if (splash == null) {
				LogUtil.d("BaseWebViewActivity", "unable to find splashViewId");
			}
		}

		if (webview == null) {
			// create the webview on first start only
			webview = new WebView( this );
			webview.setLayoutParams(new TableLayout.LayoutParams( WebView.LayoutParams.WRAP_CONTENT, WebView.LayoutParams.FILL_PARENT ));
		}

		if( progressBar == null ) {
			LogUtil.d( "BaseWebViewActivity", "Create ProgressDialog" ) ;
			progressBar = new ProgressDialog( this ) ;
		}

		progressBar.setCancelable(true);
		progressBar.setMessage("Loading...");

		if( progHoriz ) {
			progressBar.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL ) ;
		} else {
			progressBar.setProgressStyle( ProgressDialog.STYLE_SPINNER ) ;
		}

		// The dialog uses a 0 to 100 scale, matching the progress values the chrome client
		// receives.
		progressBar.setProgress(0);
		progressBar.setMax(100);

		LogUtil.d( "BaseWebViewActivity", "Create AlertDialog" ) ;

		// Recreated on every start with the app's dialog theme; onReceivedError reuses this
		// instance.
		alertDialog = new AlertDialog.Builder( this, App.data().GetDialogTheme() ).create() ;

		LogUtil.d( "BaseWebViewActivity", "Configure webview" ) ;
		try {
			if( webview == null ) {
				LogUtil.e( "BaseWebViewActivity", "BaseWebViewActivity:(214) webview == null" ) ;
			}

			webview.getSettings().setJavaScriptEnabled( true ) ;

			webview.getSettings().setBuiltInZoomControls( zoomOn ) ;

			// A positive zoomOut turns on zoom controls regardless of zoomOn and sets the initial
			// scale as a percentage, e.g. 50 shows the page at half size.
			if( zoomOut > 0 ) {
				webview.getSettings().setBuiltInZoomControls( true );
				webview.getSettings().setUseWideViewPort(true);
				webview.setInitialScale(zoomOut);
			}

			webview.setVerticalScrollBarEnabled( true ) ;
			webview.setHorizontalScrollBarEnabled( true ) ;
			webview.setScrollBarStyle( WebView.SCROLLBARS_OUTSIDE_OVERLAY ) ;
			LogUtil.d( "BaseWebViewActivity", "setWebChromeClient" ) ;

			webview.setWebChromeClient( new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {
					LogUtil.i( "BaseWebViewActivity", "onProgressChanged: " + progress ) ;
					// Progress below 100 shows and updates the dialog; 100 hides it without
					// dismissing, so it can show again on the next load. The null checks cover
					// callbacks arriving after onPause has dropped the dialog.
					if( progress < 100 ) {

						if( progressBar != null ) {
							progressBar.show() ;
							progressBar.setProgress( progress );
						}
					} else if( progress == 100 ) {
						if( progressBar != null ) {
							progressBar.hide() ;
						}
					}
				}
			} );

			LogUtil.d( "BaseWebViewActivity", "setWebViewClient" ) ;
			final Activity a = this;
			webview.setWebViewClient(new WebViewClient() {

				@Override
				public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
				{
					// Answers challenges with the stored credentials. Traced for one host, the
					// first challenge proceeds with the count at 0 and each later one raises it,
					// so challenges 2 to 102 proceed with counts 1 to 101. The 103rd sees 101 >
					// 100, clears the credentials, resets the count and cancels. Without
					// credentials every challenge stops the load and is cancelled.
					if( userSet && user.equals( "" ) == false ) {
						// too many repeated auth requests: drop the credentials and give up
						if( hostErrorCnt > URL_HOST_REQUEST_LIMIT ) {
							// Restores the URL without embedded credentials so later reloads stop
							// sending them.
							url = origUrl ;
							userSet = false ;
							user = "" ;
							pass = "" ;
							if( usernameDialog != null ) {
								usernameDialog.show() ;
							}
							hostErrorCnt = 0  ;
							LogUtil.i( "BaseWebViewActivity", "onReceivedHttpAuthRequest(cancel lasthost = host)" ) ;
							lastHost = "" ;
							handler.cancel() ;
						} else if( lastHost.equals( host ) ) {
							hostErrorCnt++ ;
							LogUtil.i( "BaseWebViewActivity", "onReceivedHttpAuthRequest(lasthost = host):" + hostErrorCnt ) ;
							handler.proceed( user, pass ) ;
						} else {
							LogUtil.i( "BaseWebViewActivity", "onReceivedHttpAuthRequest(use existing cred. " + user + "): " + host + realm ) ;
							handler.proceed( user, pass ) ;
						}

						lastHost = host ;
					} else {
						webview.stopLoading() ;
						handler.cancel() ;
					}
				}


				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					boolean sameHost = urlObj != null && urlObj.getHost().equalsIgnoreCase( Uri.parse( url ).getHost() ) ;
					url = ( userSet && sameHost && !url.contains( "@" ) )? AddAuthToURL( url ) : url ;
								if( authLogOn ) {
									LogUtil.i( "BaseWebViewActivity", "shouldOverrideUrlLoading: " + url ) ;
								}

					view.loadUrl(url);
					// Returning true marks the navigation as handled here, since the possibly
					// rewritten URL was just loaded by hand.
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					if( authLogOn ) {
							LogUtil.i( "BaseWebViewActivity", "Finished loading URL: " + url);
					}
				}


				@Override
				public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {

					// The error is reported as two toasts and an alert whose single button only
					// closes it.
					LogUtil.e( "BaseWebViewActivity", "onReceivedError: " + description );
					Toast.makeText(a, EPLocal.getString(41) + ": "+description, Toast.LENGTH_SHORT).show();
					alertDialog.setTitle(   EPLocal.getString( 41 ) ) ;
					alertDialog.setMessage( description ) ;
					alertDialog.setButton(  AlertDialog.BUTTON_POSITIVE, EPLocal.getString( 82 ) ,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										return ;
									} }) ;

					alertDialog.show();
					Toast.makeText( BaseWebViewActivity.this, EPLocal.getString( 27 ) +"!" + description, Toast.LENGTH_SHORT).show();
				}
			}) ;

			if( authLogOn ) {
				LogUtil.d( "BaseWebViewActivity", "load url: " + url ) ;
			}

			webview.loadUrl( url );

			// With splashOn the WebView starts hidden; otherwise the splash view is removed from
			// layout.
			if( splashOn ) {
				webview.setVisibility(View.INVISIBLE );
			} else {
				webview.setVisibility(View.VISIBLE);
				splash.setVisibility(View.GONE);
			}

		} catch (OutOfMemoryError e) {
			LogUtil.e( "BaseWebViewActivity", "OutOfMemoryError" ) ;
			e.printStackTrace();
		} catch (Exception e) {
			LogUtil.e( "BaseWebViewActivity", "Exception" ) ;
			e.printStackTrace();
		}

		// The WebView becomes the whole content view, replacing any layout.
		setContentView( webview );
	}


	@Override
	// Event handler that is called when the activity had been paused and
	// has now been resumed
	public void onResume() {
		super.onResume();
		LogUtil.i( "BaseWebViewActivity", "onResume" ) ;
	}

	@Override
	public void onRestart() {
		super.onRestart();
		LogUtil.i( "BaseWebViewActivity", "onRestart" ) ;
	}

	@Override
	// Event handler that is called when the activity stops being visible;
	// dismisses the open dialogs
	public void onStop() {
		super.onStop();
		LogUtil.i( "BaseWebViewActivity", "onStop" ) ;
		LogUtil.i( "BaseWebViewActivity", "onPause" ) ;

		// Same cleanup as onPause; clearing progressBar makes the next onStart build a fresh
		// dialog.
		if ( progressBar != null ) {
			progressBar.cancel() ;
			progressBar = null;
		}

		if( usernameDialog != null ) {
			usernameDialog.cancel() ;
			usernameDialog = null ;
		}

	}


	@Override
	// Event handler that is called when the activity is destroyed
	public void onDestroy() {
		super.onDestroy();
		LogUtil.i( "BaseWebViewActivity", "onDestroy" ) ;
	}



	@Override
	public void onPause() {
		super.onPause();
		LogUtil.i( "BaseWebViewActivity", "onPause" ) ;

		if( progressBar != null ) {
			progressBar.cancel() ;
			progressBar = null;
		}

		if( usernameDialog != null ) {
			usernameDialog.cancel() ;
			usernameDialog = null ;
		}

	}


	private void ShowUsernameDialog() {
		usernameDialog.show() ;
	}



	public void authenticate( String url, String user, String pass ) {
		LogUtil.e( "BaseWebViewActivity", "authenticate, not implemented" ) ;

	}



	@Override
	// Handle any unhandled Configuration changes
	public void onConfigurationChanged(Configuration newConfig) {
		LogUtil.i( "BaseWebViewActivity", "onConfigurationChanged" ) ;
		super.onConfigurationChanged(newConfig);
	}

	@Override
	// event handler, called when returning from a child activity;
	// any result other than 10 finishes this activity as well
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result 10 keeps this activity open; any other result finishes it, passing result code 2
		// with no data to this activity's caller.
		if( resultCode != 10 ) {
			setResult( 2, null );

			LogUtil.d( "BaseWebViewActivity", "RequestCode=" + requestCode + " Notes text: " + data );
			finish();
		}
	}

}
