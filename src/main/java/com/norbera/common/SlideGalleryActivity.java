package com.norbera.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Gallery;

import java.util.ArrayList;

public class SlideGalleryActivity extends Activity implements ImageReceiver.ImageReceivedCallback {

	private Gallery mGv;
	private String mUrl;
	
	/**
	 * Created when the activity is constructed, so its posts run on the UI thread.
	 */
	final Handler mHandler = new Handler();

	// create a runnable to be called from the background thread
	final Runnable mUpdateResults = new Runnable() {
		public void run(){
			updateDownloadOpfAndParseInUi();
		}
	};
	
	protected void DownloadOpfAndParse(){
		// handle anything that may be needed by sub-classes
	}
	
	// start a background thread that posts the UI update back to the main thread
	protected void startDownloadOpfAndParse(){
		// The thread does no work of its own and only posts mUpdateResults back to the UI thread.
		Thread t = new Thread(){
			public void run() {
				// post back to the Main UI thread
				mHandler.post(mUpdateResults);
			}
		};
		t.start();
	}
	
	private void updateDownloadOpfAndParseInUi() {
	}
	
    private void createViews(ArrayList<String> items) {

    	mGv = new Gallery(this);
        mGv.setAdapter(new ImageAdapter(this, items));

        setContentView(mGv);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			// mUrl stays null when there are no extras or no "URL" key.
			mUrl = bundle.getString("URL");
		}
        
    	ArrayList<String> items = new ArrayList<String>();
    	// A single empty entry gives the gallery exactly one item.
    	items.add("");
        
        createViews(items);
    }
    
	@Override
	public void onImageReceived(ImageDisplayer displayer) {
		// this will get called each time we get an image queued up for us.
		// every received image is decoded here.
		
		// schedule updated in the UI thread for the image.
		new Handler(Looper.getMainLooper()).post(displayer);
	}    
}
