/*
 * Activity showing a single page in a WebView, set up entirely from intent extras: layout and view
 * ids, splash, zoom, progress dialog and url. onCreate registers the activity with
 * NorbeRaWebViewReceiver, inflates the layout, configures the WebView and loads the url. When the
 * splash is on, a delayed STOPSPLASH message to splashHandler hides the splash and reveals the
 * WebView after SPLASHTIME, whatever the load state. Link clicks load inside the same WebView,
 * except mailto links, which open an email chooser. The back key walks WebView history before
 * finishing.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NorbeRaWebViewActivity extends Activity {
	private static final String TAG = "MyActivity";

	/**
	 * Message codes for splashHandler; onCreate sends only STOPSPLASH.
	 */
	private static final int STOPSPLASH = 0;
	private static final int STARTSPLASH = 1;

	// time splash is visible in millis secs
	private static final long SPLASHTIME = 1500;

	private NorbeRaWebViewReceiver webViewReceiver;

	private ProgressDialog progressBar;

	/**
	 * When set, every intercepted link click shows the progress dialog.
	 */
	private boolean progOn = false;

	private ImageView splash;
	private int splashViewId;
	private boolean splashOn;

	private WebView webview;
	private int webViewId;
	private int mainViewId;

	private int webViewIndex;
	private boolean zoomOn;
	/**
	 * Initial scale in percent for setInitialScale; zero or below leaves the default scale.
	 */
	private int zoomOut;
	private String url;

	public void ReloadBaseURL() {

		// Needs webview from onCreate; it reloads the url that came with the launching intent.
		webview.clearHistory();
		webview.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous WebView page and finishes only when there is none; every key
		// returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webview.canGoBack() == true) {
				webview.goBack();
			} else {
				finish();
			}
		}
		return false;
	}

	/**
	 * Lets the WebViewClient below reach the activity, since this inside it means the client.
	 */
	final Activity activity = this;

	@Override
	public void onCreate(Bundle savedInstancedState) {
		// turn on progress meter
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
				Window.PROGRESS_VISIBILITY_ON);

		// turn off title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// super.onCreate comes after both window features are requested, because features must be
		// requested before content is added.
		super.onCreate(savedInstancedState);

		LogUtil.d(TAG, "onCreate\n");

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			webViewId = extras.getInt("webId");
			mainViewId = extras.getInt("mainId");
			splashViewId = extras.getInt("splashId");
			splashOn = extras.getBoolean("splashOn");
			webViewIndex = extras.getInt("webIndex");
			zoomOn = extras.getBoolean("zoomOn");
			progOn = extras.getBoolean("progOn");
			zoomOut = extras.getInt("zoomOut");
			url = extras.getString("url");
			// An empty url is only logged; loading continues with it.
			if (url.length() == 0) {
				LogUtil.d(TAG, "Invalid url");
			}
		}
		// webViewIndex is 0 when no extras were given.
		NorbeRaWebViewReceiver.SetWebViewActivity(this, webViewIndex);
		// mainViewId is a layout resource; the splash and web views are then found in it by id.
		setContentView(mainViewId);

		// get the splash view
		splash = (ImageView) findViewById(splashViewId);
		if (splash == null) {
			LogUtil.d(TAG, "Unable to find splashViewId");
		}

		if (splashOn == true) {
			Message msg = new Message();
			// set to hide splash screen mode
			msg.what = STOPSPLASH;

			LogUtil.d(TAG, "send STOPSPLASH\n");
			// The splash is hidden 1500 ms later no matter whether the page has loaded.
			splashHandler.sendMessageDelayed(msg, SPLASHTIME);
		}

		// get the webview
		webview = (WebView) findViewById(webViewId);
		if (webview == null) {
			LogUtil.d(TAG, "Unable to find webViewId");
		}

		LogUtil.d(TAG, "set webview invisible\n");

		// prepare the progressBar

		progressBar = new ProgressDialog(this);
		// Cancelable, so the user can dismiss it; it is shown only on link clicks with progOn, and
		// dismissed when a page finishes or fails.
		progressBar.setCancelable(true);
		progressBar.setMessage("Loading...");
		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar.setProgress(0);
		progressBar.setMax(100);

		// prepare the dialog box

		final AlertDialog alertDialog = new AlertDialog.Builder(this, App
				.data().GetDialogTheme()).create();

		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setAllowFileAccess(true);
		webview.getSettings().setDomStorageEnabled(true);

		webview.getSettings().setLightTouchEnabled(true);

		// turn on zoom controls if allowed
		webview.getSettings().setBuiltInZoomControls(zoomOn);

		// auto zoom out
		if (zoomOut > 0) {
			// Any positive zoomOut turns zoom controls on even if zoomOn is false, and uses a wide
			// viewport for the scale; for example zoomOut 50 opens the page at half size.
			webview.getSettings().setBuiltInZoomControls(true);
			webview.getSettings().setUseWideViewPort(true);
			webview.setInitialScale(zoomOut);
		}

		webview.setVerticalScrollBarEnabled(true);
		webview.setHorizontalScrollBarEnabled(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);

		webview.setWebChromeClient(new WebChromeClient() {
			// Progress arrives as 0 to 100, which matches setMax(100) above.
			public void onProgressChanged(WebView view, int progress) {
				// set the web page load progress
				progressBar.setProgress(progress);
			}
		});

		webview.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.i(TAG, "Processing webview url click...");
				if (progOn == true) {
					progressBar.show();
				}

				// contains matches mailto anywhere in the url, and replace strips every
				// occurrence, leaving the address part as the recipient.
				if (url.contains("mailto:")) {
					LogUtil.i(TAG,
							"Email address click ... starting email client");
					Intent emailIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					emailIntent.setType("plain/text");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { url.replace("mailto:", "") });
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							EPLocal.getString(358));
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
							EPLocal.getString(359));

					try {
						view.getContext().startActivity(
								Intent.createChooser(emailIntent,
										EPLocal.getString(360) + "..."));
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(view.getContext(),
								EPLocal.getString(361), Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					// Loading in the same view and returning true keeps navigation inside this
					// activity.
					view.loadUrl(url);
				}
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				LogUtil.i(TAG, "Finished loading URL: " + url);
				// hide the progress indicator
				if (progressBar.isShowing()) {
					progressBar.dismiss();
				}
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				// hide the progress indicator
				if (progressBar.isShowing()) {
					progressBar.dismiss();
				}

				LogUtil.e(TAG, "Error: " + description);

				Toast.makeText((Activity) activity,
						EPLocal.getString(41) + "! " + description,
						Toast.LENGTH_SHORT).show();

				// The single AlertDialog built in onCreate is reused for each error, with its
				// title, message and button reset each time.
				alertDialog.setTitle(EPLocal.getString(41));
				alertDialog.setMessage(description);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
						EPLocal.getString(82),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				alertDialog.show();
			}
		});

		LogUtil.d(TAG, "load url\n");

		// turn off draw bitmap caching if this webview supports it
		try {
			Method method;
			// Probes for a method the WebView class may lack; getMethod throws
			// NoSuchMethodException when it is absent, and that is ignored, so the layout
			// algorithm is left unchanged.
			method = webview.getClass().getMethod("setIsCacheDrawBitmap",
					Boolean.TYPE);

			if (method != null) {
				method.invoke(webview, false);
				webview.getSettings().setLayoutAlgorithm(
						WebSettings.LayoutAlgorithm.NORMAL);
			}
		} catch (NoSuchMethodException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}

		webview.loadUrl(url);

		if (splashOn == true) {
			// The WebView stays hidden until STOPSPLASH arrives; the other branch hides the splash
			// at once, which needs splashViewId to have matched a view.
			webview.setVisibility(View.INVISIBLE);
		} else {
			webview.setVisibility(View.VISIBLE);
			// hide the splash screen
			splash.setVisibility(View.GONE);
		}

	}

	/**
	 * Created during construction on the main thread, so its messages are handled on the UI thread
	 * and may touch views.
	 */
	private Handler splashHandler = new Handler() {

		/*
		 * Handle splash screen state change
		 */
		@Override
		public void handleMessage(Message houseKeepingMsg) {
			switch (houseKeepingMsg.what) {

			case STARTSPLASH:
				// show the splash screen
				splash.setVisibility(View.VISIBLE);

				// send a message that will change state to stopsplash
				// unconditionally after set time
				Message msg = new Message();
				msg.what = STOPSPLASH;
				// STARTSPLASH always schedules its own STOPSPLASH, so the splash never stays up
				// longer than SPLASHTIME.
				sendMessageDelayed(msg, SPLASHTIME);

				LogUtil.d(TAG, "msg startsplash rcvd\n");
				break;

			case STOPSPLASH:
				// hide the splash screen
				splash.setVisibility(View.GONE);

				// set the webview visible
				webview.setVisibility(View.VISIBLE);
				// show the window progress bar
				setProgressBarVisibility(true);

				LogUtil.d(TAG, "msg stopsplash rcvd\n");
				break;

			default:

				break;
			}
			super.handleMessage(houseKeepingMsg);
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The receiver is only stored here; this class never reads it itself.
	 */
	public void setWebViewReceiver(NorbeRaWebViewReceiver webViewReceiver) {
		this.webViewReceiver = webViewReceiver;
	}

	public NorbeRaWebViewReceiver getWebViewReceiver() {
		return webViewReceiver;
	}
}
