/*
 * Shows a live camera preview with a frame overlay, reads QR codes through ZXing, and acts on the
 * text it finds: MECard contacts are saved to the user profile after asking for a note, while URN
 * and web payloads are recorded in history and launched. onResume and surfaceCreated open the
 * camera through initCamera and call startReceiveViewer, which asks QRActivityHandler for frames;
 * a decoded result comes back through onDecode, which schedules restartDecoderRunnable to decode
 * again after 4 seconds. bHasSurface gates every start of decoding, mQrUrl is written by onDecode
 * and read by mRunInUI, and mMeCard is replaced on each decode and read by the note dialog. The
 * layout built in DefinesBasicViewItemView depends on the mode flags set in BeforeActivityCreated.
 */
package com.norbera.common;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;

import java.io.IOException;
import java.util.ArrayList;

public class QRActivity extends NorbeRaDefinesActivity implements DefinesBasicView.DefinesBasicViewHandler, View.OnClickListener, SurfaceHolder.Callback {
	/**
	 * True from surfaceCreated until surfaceDestroyed; decoding is only started while it is set.
	 */
	private boolean bHasSurface = false;
	private boolean bCameraAvailable = true;
	private boolean bReceiveOnly = false;
	/**
	 * Stays true unless the launching intent carries an "mQrUrl" extra.
	 */
	private boolean bSendOnly = true;
	/**
	 * Set by onDecode from the scanned text and consumed by mRunInUI on the UI thread.
	 */
	private String mQrUrl = "";
	
	private static final int RC_CAMERA_PERM = 123;
	private static final String TAG = "QRActivity";
	private DefinesBasicView definesBasicView = null;
	private ImageView qrImageView = null;
	private SurfaceHolder mHolder = null;
	private QRActivityHandler mQrActivityHandler = null;
	private MECard mMeCard;

	

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		try
		{
			// With no extras, getExtras returns null and the resulting exception is caught below,
			// so the defaults (send-only, not receive-only) stay in force.
			final Bundle extras = getIntent().getExtras();
			String urn = extras.getString("mQrUrl");
			if (urn != null)
			{
				//If we have something in the response for QR then we have are in receive mode
				bSendOnly = false;
				ArrayList<String> valueList = new ArrayList<String>();
				// Receive-only mode needs the URN to parse with exactly one "type" value equal to
				// "receive"; any other URN leaves both mode flags false.
				if (EPUtility.ParseURN(urn, "qr", "type", valueList) && valueList.size() == 1 && valueList.get(0).equals("receive"))
					bReceiveOnly = true;
			}
		}
		catch (Exception ex)
		{
			LogUtil.e(TAG,"BeforeActivityCreated: " + ex.getLocalizedMessage());
		}

		// Without a camera the activity finishes, handing off to the send screen first when in
		// send-only mode; it still returns true and creates mMeCard.
		bCameraAvailable = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
		if(!bCameraAvailable) {
			Toast.makeText(this, EPLocal.getString(296), Toast.LENGTH_SHORT).show(); 
			if (bSendOnly)
				NorbeRaLaunchFactory.LaunchQRSendActivity(this);
			finish();
		}
		else {
			Toast.makeText(this, EPLocal.getString(297), Toast.LENGTH_LONG).show();
		}
				
		mMeCard = new MECard();
		return true;
	}
	
	public Handler getQrActivityHandler() 
	{
		return mQrActivityHandler;
	}
	

	@Override
	public View DefinesBasicViewItemView() {
		LinearLayout linLayout = new LinearLayout(this);
		linLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		linLayout.setOrientation(LinearLayout.VERTICAL);
		linLayout.setGravity(Gravity.CENTER);
		

		RelativeLayout relLayout = new RelativeLayout(this);
		relLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		linLayout.addView(relLayout);
		
		// Place the SurfaceView of the camera in the preview area
        SurfaceView surface = new SurfaceView(this);
        mHolder = surface.getHolder();
        
        // Initialize the CameraManager and ZXing in the preview area

		CameraManager.init(this.getApplication());
				
		// The display rotation is mapped to a camera orientation of (90 - display angle) mod 360:
		// 0 gives 90, 90 gives 0, 180 gives 270 and 270 gives 180.
		Display display = getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();
		int degrees = 0;
		switch (rotation) 
		{
		case Surface.ROTATION_0:
			degrees = 90;
			break;
		case Surface.ROTATION_90: 
			degrees = 0; 
			break;
		case Surface.ROTATION_180:
			degrees = 270;
			break;
		case Surface.ROTATION_270:
			degrees = 180;
			break;
		}
		CameraManager.get().setOrientation(degrees);
		
		// Create the handler to start the QR Reader
		mQrActivityHandler = new QRActivityHandler(this);
        
        relLayout.addView(surface);
        
        LinearLayout ivLayout = new LinearLayout(this);
        ivLayout.setBackgroundColor(Color.TRANSPARENT);
        ivLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ivLayout.setGravity(Gravity.CENTER);
        
        qrImageView = new ImageView(this);
        qrImageView.setBackgroundColor(Color.TRANSPARENT);
        qrImageView.setImageBitmap(FilesUtil.getBitmapFromAssetImages("images/qr_rect"));
        ivLayout.addView(qrImageView);
        
        relLayout.addView(ivLayout);
        
        
        // The bottom row is omitted in receive-only mode; when neither mode flag is set, the row
        // is added but left empty.
        if (!bReceiveOnly) {
	        LinearLayout btnLayout = new LinearLayout(this);
	        btnLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));
	        btnLayout.setGravity(Gravity.BOTTOM);
	        
	        if (bSendOnly) {
		        Button sendBtn = new Button(this);
		        sendBtn.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
		        sendBtn.setText(EPLocal.getString(104));
		        sendBtn.setTag("send");
		        sendBtn.setOnClickListener(this);
		        btnLayout.addView(sendBtn);
	        }
	        
	        linLayout.addView(btnLayout);
        }
        
        
		return linLayout;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}

	@Override
	protected boolean HasHandler() {
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) {

		DefinesLinearView verLayout = new DefinesLinearView(false);
		
		// Assigns the header field inherited from the base activity, so the base class can reach
		// this header.
		mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, true);
		mDefinesTitleButtonHeaderView.SetTitle(EPLocal.getString(258));
		verLayout.AddDefinesView(mDefinesTitleButtonHeaderView);
		
		// Set the handler for the listview
		definesBasicView = (DefinesBasicView)definesView;
		definesBasicView.SetHandler(this);
		verLayout.AddDefinesView(definesBasicView);

		return verLayout;
	}
	
	/**
	 * Camera open failures are only logged, so callers go on to start the preview and focus
	 * whether or not the driver opened.
	 */
	public void initCamera(SurfaceHolder holder) 
	{
		try 
		{
			CameraManager.get().openDriver(holder);
		} 
		catch (IOException ioe) 
		{
			LogUtil.w(TAG,"IOException" + ioe.getLocalizedMessage());
		} 
		catch (RuntimeException e) 
		{
			LogUtil.w(TAG,"Unexpected error initializing camera" + e.getLocalizedMessage());
		}
	}
	
	/**
	 * Preview and autofocus are requested every time, but decoding starts only once a surface
	 * exists; if it does not, surfaceCreated calls this again later.
	 */
	public void startReceiveViewer() {
		
		CameraManager.get().requestAutoFocus(mQrActivityHandler, 1000);
		CameraManager.get().startPreview();
		
		LogUtil.i(TAG,"receive");
		if (bHasSurface) {
			mQrActivityHandler.StartDecoding();
		} 
	}
	
	
	@Override
	public void onClick(View v) {
		// Dispatches on the tag string set on the clicked view; tags not handled here go to the
		// base activity.
		if (v.getTag().equals("QRHistory"))
		{
			finish();
		}
		else if (v.getTag().equals("receive"))
		{
			startReceiveViewer();
		}
		else if (v.getTag().equals("send"))
		{
			NorbeRaLaunchFactory.LaunchQRSendActivity(this);
		}
		else
		{
			super.onClick(v);
		}		
	}

	/**
	 * The positive button puts the typed note in front of any existing note, joined by " | ": "met
	 * at fair" over "colleague" becomes "met at fair | colleague". It then stores the encoded card
	 * under the same last_first key and idx used for the raw "scanned" entry. Either button
	 * finishes the activity; cancelling leaves only that raw entry.
	 */
	private void createReceiveNoteDialog(String name, String last_first1, String idx)
	{
		// Show a dialog to get a note from the received card
		// ask for a note and then save the meCard with the new note
		AlertDialog.Builder alert = new AlertDialog.Builder(this, App.data().GetDialogTheme());
		alert.setTitle(name + "'" + EPLocal.getString(221));
		
		final String last_first = last_first1;
		
		final EditText input = new EditText(this);
		input.setId(100);
		alert.setView(input);
		input.setHint(EPLocal.getString(206));

		alert.setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	String newNote = input.getText().toString();
		    	String oldNote = mMeCard.GetNote();
		    	if (newNote != null && newNote.length() > 0)
		    	{
		    		if (oldNote != null && oldNote.length() > 0)
		    			newNote = newNote + " | " + oldNote;
			    	mMeCard.SetNote(newNote);

		    	}
				
				if (!App.data().getUserProfile().AddWithPrivate("contact", "mecard", last_first, idx, mMeCard.Encode(-1)))
					Toast.makeText(App.getAppContext(), EPLocal.getString(222), Toast.LENGTH_SHORT).show();  
		    	finish();
		    }
		});

		alert.setNegativeButton(EPLocal.getString(13), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
				Toast.makeText(QRActivity.this, EPLocal.getString(298), Toast.LENGTH_SHORT).show();  
		    	finish();
		    }
		});	

		alert.show();		
	}


	/**
	 * Runs when the handler reports a successful decode. The text is tested in order as a MECard,
	 * a URL with an embedded "urn" query parameter, a bare URN, and finally anything starting with
	 * "http" in any case. Launching is deferred to mRunInUI on the UI thread. Whatever the
	 * outcome, decoding is rescheduled after 4000 ms.
	 */
	public void onDecode(Result rawResult) {
		LogUtil.i(TAG,"handleDecode - ***************************************");
		boolean bQrMECardFound = false;
		boolean bURNFound = false;
		 
		//	get QRCode text
		String qr_string = rawResult.getText();

		mMeCard = new MECard();
		if (mMeCard.Decode(qr_string))
		{
			// If we have a name and last name see if we already have this one
			bQrMECardFound = true;

			// A card is only kept when both names are non-empty; the profile key is "Last:First",
			// so last "Ng" and first "Al" give "Ng:Al".
			if (mMeCard.GetLastName().equals("") == false && mMeCard.GetFirstName().equals("") == false)
			{
				
				String last_first = mMeCard.GetLastName();
				last_first = last_first + ":";
				last_first = last_first + mMeCard.GetFirstName();
				
				EPUtility.truncateWhenUTF8(last_first, 20);
				
				UserProfile up = App.data().getUserProfile();
				
				// Only unseen cards are stored: the raw QR text goes in first under "scanned" with
				// a time index, and the note dialog opens only if that write succeeds.
				if (!up.ItemExists("contact", "mecard", last_first))
				{
					// ask for a note and then save the meCard with the new note
					String idx = UserProfile.GetTime();
					if (up.AddWithPrivate("contact", "scanned", last_first, idx, qr_string)) 
					{
						String first = mMeCard.GetFirstName(); 
						createReceiveNoteDialog(first, last_first, idx);
					}
				}
				else
				{
					// We already have this card
					Toast.makeText(this, mMeCard.GetFirstName() + "'s " + EPLocal.getString(15), Toast.LENGTH_SHORT).show();  
				}
			}
			else
			{
				Toast.makeText(this,EPLocal.getString(86), Toast.LENGTH_SHORT).show();
			}
		}
		else if (EPUtility.IsURNEmbbeddedURL(qr_string))
		{
			bURNFound = true;
			// Extract the URN and launch it
			Uri uri = Uri.parse(qr_string);
			mQrUrl = uri.getQueryParameter("urn");
			LogUtil.i(TAG,"URN Found: " + qr_string);
			runOnUiThread(mRunInUI);
		}
		else if (EPUtility.IsURN(qr_string))
		{
			bURNFound = true;
			mQrUrl = qr_string;
			LogUtil.i(TAG,"URN Found: " + qr_string);
			runOnUiThread(mRunInUI);
		}
		else if (qr_string.toLowerCase().startsWith("http"))
		{
			bURNFound = true;
			mQrUrl = qr_string;
			runOnUiThread(mRunInUI);
		}

		
		// Text that matched none of the four forms gets a single toast.
		if (!bQrMECardFound && !bURNFound)
		{
			Toast.makeText(this,EPLocal.getString(129), Toast.LENGTH_SHORT).show();
		}

		//	restart qr process
		mHandler.postDelayed(restartDecoderRunnable, 4000);
		LogUtil.i(TAG,"Message received: " + qr_string);

	}	
	
	/**
	 * Runs on the UI thread. A URN must pass the id check before anything is recorded or launched.
	 * A history entry is written only when a title can be parsed: it uses the id value when the
	 * type is "id" with exactly one value, and an empty id otherwise. The URN is launched whether
	 * or not a title was found.
	 */
	private final Runnable mRunInUI = new Runnable() {
		public void run() {
			
			if (EPUtility.IsURN(mQrUrl))
			{
				
				if (EPUtility.isUrnIdValid(mQrUrl)) {
					String[] title = new String[1];
		
					String[] activityStr = new String[1];
					String[] type = new String[1];
					ArrayList<String> valueList = new ArrayList<String>();

					EPUtility.ParseURNForTypeAndActivity(mQrUrl, activityStr, type, valueList);

					if (EPUtility.GeTitleFromURN(mQrUrl, title))
					{
						String urn_activity = activityStr[0];
						

						if (type[0].equals("id")   &&valueList.size() == 1)
						{
							//	add to history
							String tid = valueList.get(0);
							App.data().getUserProfile().AddWithPrivate(urn_activity, "scanned", tid, mQrUrl);
						}
						else
						{
							//	add to history
							App.data().getUserProfile().AddWithPrivate(urn_activity, "scanned", "", mQrUrl);
						}
					}
			
					//	launch item
					LogUtil.i(TAG,"Launching URN: " + mQrUrl);
					NorbeRaLaunchFactory.LaunchURN(QRActivity.this, mQrUrl);
				} else {
					LogUtil.i(TAG,"QR Code is invalid urn: " + mQrUrl);
					Toast.makeText(QRActivity.this, "Invalid URN.", Toast.LENGTH_SHORT).show();
				}
			}
			else if (EPUtility.IsHTTP(mQrUrl))
			{
				mQrUrl = mQrUrl.replace("HTTP", "http");
				boolean bContainsHashCode = false;

				if (mQrUrl.contains("##CONFID##") || mQrUrl.contains("++CONFID++") ||
					mQrUrl.contains("##USERNAME##") || mQrUrl.contains("++USERNAME++")
					)
				{
					bContainsHashCode = true;
					// The placeholders for conf id and user name are substituted here; the
					// substituted URL is then left out of history.
					mQrUrl = EPUtility.ModifyURLWithHashCodes(mQrUrl, false);
				}
				
				// don't add URLs that contain username or confid to history
				if (!bContainsHashCode)
				{
					UserProfile up = App.data().getUserProfile();
					// Web history entries are keyed by the current UTC time in seconds.
					String ts = String.valueOf(EPTime.GetTimeSec(EPTime.LOC_UTC));
					up.AddWithPrivate("web", "scanned", ts, mQrUrl);
				}
				NorbeRaLaunchFactory.LaunchWebActivity(QRActivity.this, mQrUrl);
			}
		}
	};

	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs the activity.
	 */
	private Handler mHandler = new Handler(); 
	/**
	 * Resumes decoding only if the surface still exists, since a destroyed surface cannot deliver
	 * preview frames.
	 */
	private Runnable restartDecoderRunnable = new Runnable()
	{
		public void run()
		{
			if (bHasSurface) 
			{
				mQrActivityHandler.StartDecoding();
			}
		}
	};
	
	/**
	 * Stops the preview, releases the camera and drops any pending restart, so no decode is
	 * started while paused.
	 */
	@Override
	public void onPause()
	{ 
		super.onPause(); 
	    
		CameraManager.get().stopPreview();
	    CameraManager.get().closeDriver();
	    
	    mHandler.removeCallbacks(restartDecoderRunnable);
	}


	/**
	 * A surface that survived the pause lets the camera reopen immediately. Otherwise the callback
	 * is registered and surfaceCreated opens the camera; until then, startReceiveViewer below only
	 * requests focus and preview without decoding.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();

	    if (bHasSurface) 
	    {
	    	initCamera(mHolder);
	    	CameraManager.get().startPreview();
	    }
	    else
	    {
			// Install the callback and wait for surfaceCreated() to init the camera.
			mHolder.addCallback(this);
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	    }
		startReceiveViewer();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		
	}

	/**
	 * The camera is opened only on the first creation; startReceiveViewer then begins decoding,
	 * because bHasSurface is now true.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		if (!bHasSurface) 
		{
            bHasSurface = true;
			initCamera(holder);
        }
		startReceiveViewer();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		// Clearing the flag stops restartDecoderRunnable, onResume and startReceiveViewer from
		// starting decodes until a new surface is created.
		bHasSurface = false;
	}
}
