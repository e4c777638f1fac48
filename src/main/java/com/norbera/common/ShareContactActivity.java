/*
 * Shows the user's own contact card in a gallery, with a QR button below it. SetHandler stacks a
 * header, an instruction text, the gallery passed in as root and a button row, and registers this
 * activity as the gallery's handler. The gallery draws its item through the lazily created
 * AddImgAdp, which rereads the profile's contact info on every count and view request. onResume
 * refreshes that adapter so changes made on the contact screen appear. Taps are routed by view tag
 * in onClick, which also sets curIndex from the tapped view's id; onImageReceived reads curIndex
 * to decide whether a downloaded image is still worth showing.
 */
package com.norbera.common;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesButtonView;
import com.norbera.common.Defines.DefinesContactCardView;
import com.norbera.common.Defines.DefinesGalleryView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesTextView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Manifest.Defines;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.Map;

public class ShareContactActivity extends NorbeRaDefinesActivity implements View.OnClickListener, DefinesGalleryView.DefinesGalleryViewHandler {

	/**
	 * Single adapter instance shared by BeforeActivityCreated, onResume and the gallery; only
	 * GetGalleryViewAdapter should create it.
	 */
	private AddImgAdp imageAdapter = null;
	private DefinesGalleryView definesGalleryView = null;
	/**
	 * curIndex is written by card taps in onClick and read by onImageReceived to filter image
	 * callbacks.
	 */
	int screenWidth = 0, screenHeight = 0, curIndex = 0;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState){
		// Creating the adapter before the views exist means the gallery built later gets this same
		// instance.
		GetGalleryViewAdapter();
		return true;
	}		

	@Override
	public void onResume() {		
		App.data().defines();
		if(Defines.EP_DEBUG) Log.i("ShareContactActivity", "OnResume");
		// Forces getCount and getView to run again, so the card reflects any profile edit made
		// while this screen was hidden.
		GetGalleryViewAdapter().notifyDataSetChanged();	
		super.onResume();	
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}

	@Override
	public void CallDidYouKnow(Context c, int i) {
	}

	@Override
	protected boolean HasHandler(){
		return true;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected DefinesView SetHandler(DefinesView root_) {
				
		getBaseContext();
		Display display = getWindowManager().getDefaultDisplay(); 
		// Display.getWidth and getHeight are deprecated, which is what the suppression annotation
		// covers.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		DefinesTitleButtonHeaderView definesHeaderView = new DefinesTitleButtonHeaderView(this, this.isRoot());
		definesHeaderView.SetTitle(EPLocal.getString(109));
		DefinesTextView definesTextView = new DefinesTextView();
		definesTextView.SetPadding(EPUtility.DP(20), EPUtility.DP(10), EPUtility.DP(20), EPUtility.DP(10));
		definesTextView.SetTextSize(12);
		definesTextView.SetText(EPLocal.getString(213));
		
		// The root must be a DefinesGalleryView or this cast throws; registering this as its
		// handler supplies the adapter and selection callbacks.
		definesGalleryView = (DefinesGalleryView) root_;
		definesGalleryView.SetHandler(this);	
		definesGalleryView.SetBackgroundColor(Color.WHITE);
		
		DefinesLinearView definesVer = new DefinesLinearView(false);
		definesVer.SetGravity(Gravity.TOP);
		definesVer.SetBackgroundColor(Color.WHITE);
		definesVer.SetWidthWrap(false);
		definesVer.SetHeightWrap(false);
		DefinesLinearView definesHor = new DefinesLinearView(true);
		definesHor.SetBackgroundColor(Color.WHITE);
		definesHor.SetGravity(Gravity.BOTTOM);
		definesHor.SetWidthWrap(false);
		definesHor.SetHeightWrap(false);
		
		// The "qr" tag is what onClick matches to start the QR screen.
		DefinesButtonView definesQR = new DefinesButtonView("QR", "qr", this);		
		definesHor.AddDefinesView(definesQR);
		
		// Add order sets the on-screen order: header, text, gallery, then the bottom button row.
		definesVer.AddDefinesView(definesHeaderView);
		definesVer.AddDefinesView(definesTextView);
		definesVer.AddDefinesView(definesGalleryView);
		definesVer.AddDefinesView(definesHor);
		
		return definesVer;
	}	

	@Override
	public BaseAdapter GetGalleryViewAdapter(){
		if(imageAdapter == null){
			imageAdapter = new AddImgAdp();
		}
		return imageAdapter;
	}
	
	public class AddImgAdp extends BaseAdapter implements ImageReceiver.ImageReceivedCallback{	
		
		@Override
		public int getCount() {			
			ArrayList<Map<String,String>> myInfo = new ArrayList<Map<String,String>>();
			// Only exactly one stored entry yields a card; with zero or two entries the count is 0
			// and the gallery stays empty.
			if(App.data().getUserProfile().GetMyContactInfo(myInfo)!=1) return 0;
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
				Context context = parent.getContext();
				View view = null;
				MECard meCard = new MECard();
				
				ArrayList<Map<String,String>> myInfo = new ArrayList<Map<String,String>>();
				// When the profile does not return exactly one entry, meCard stays undecoded and
				// the card is built from an empty MECard.
				if(App.data().getUserProfile().GetMyContactInfo(myInfo)==1) meCard.Decode(myInfo.get(0).get("val"));

				// A null convertView needs a new card; otherwise the recycled view is refilled
				// through UpdateView.
				if(convertView==null){
					DefinesContactCardView definesContactCardView = new DefinesContactCardView(ShareContactActivity.this, meCard, position, false, ShareContactActivity.this);
                    view = definesContactCardView.BuildView(context);
				}
				else{
					view = DefinesContactCardView.UpdateView(convertView, meCard, position);
				}				
			
			return view;
		}
		
        // this will get called each time we get an image queued up for us that is
        // downloaded from the web. 
        //
        // these images may, or may not, be applicable to what the view is currently
        // displaying - it is unwise to assume the index of the decoded image is what
        // the index of the ImageView is that the image is intended for - however,
        // given the way Gallery is setup to only recycle +-1 index away from the 
        // current '0' view index, we can validate this index against the current view
        // index and determine if it is worth decoding the image. 
		@Override
		public void onImageReceived(ImageDisplayer displayer) {
			// get the id of the ImageView from the displayer. 
			// this ID will be equal to the master index of the decoded
			// image in the collection
			int id = displayer.GetCurrentImageView().getId();
			// now determine if we should decode the image
			if( (curIndex >= id - 1) && (curIndex <= id + 1) ) {
				// schedule updated in the UI thread for the image.
				LogUtil.i("ShareContactActivity","Decoding ImageView");
				// The displayer is posted to the main looper because views may only be touched
				// there; with curIndex 2, images for ids 1 to 3 are posted and id 4 is discarded.
				new Handler(Looper.getMainLooper()).post(displayer);
			}
			else {
				LogUtil.i("ShareContactActivity","ImageView discarded");
			}
		}
	}
	
	/****************************************************************************
	  * 
	  * Event Processing 
	  * 
	 ****************************************************************************/	
	public void CreateReceiveNoteDialog(String name){
		// The title is the given name followed by a localized suffix; the text field's hint is
		// localized too.
		AlertDialog.Builder alert = new AlertDialog.Builder(this, App.data().GetDialogTheme());
		alert.setTitle(name + EPLocal.getString(221));
		EditText input = new EditText(this);
		input.setId(100);
		alert.setView(input);
		input.setHint(EPLocal.getString(206));
		alert.setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			// Confirming closes this activity, while the negative button only dismisses the
			// dialog.
			finish();
			}
		});

		alert.setNegativeButton(EPLocal.getString(13), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			      
			}
		});
		alert.show();	
	}
	
	@Override
	public void OnItemSelected(int position){
	}

	@Override
	public void onClick(View view) {	
		
		// Every view routed here needs a tag, because getTag is dereferenced before any branch is
		// chosen.
		if(view.getTag().equals("qr")) {			
			//Check to make sure we have personal info, if not force user to enter it
			UserProfile uProf = App.data().getUserProfile();
			ArrayList<Map<String,String>> tmpRef = new ArrayList<Map<String,String>>();
			// Any positive count allows the QR screen here, unlike the adapter, which needs
			// exactly one entry; this screen then closes.
			if(uProf.GetMyContactInfo(tmpRef)>0){
				if(view.getTag().equals("qr")){
					NorbeRaLaunchFactory.LaunchQRActivity(this);
					finish();
				}
			}
			else{
				// With no contact info, the user is told and sent to the contact editor with index
				// "0".
				Toast.makeText(this, EPLocal.getString(215), Toast.LENGTH_SHORT).show();
				NorbeRaLaunchFactory.LaunchContactActivity(this, "0");				
			}
		}
		else if (view.getTag().equals("HomeButton"))
			super.onClick(view);		
		else if (view.getTag().equals("delete")){
			// A tapped id of zero or below only shows a localized message.
			curIndex = view.getId();
			if(curIndex <= 0){
				Toast.makeText(this, EPLocal.getString(162), Toast.LENGTH_SHORT).show();
			}			
		}
		else if(view.getTag().equals("edit")){
			curIndex = view.getId();			
			NorbeRaLaunchFactory.LaunchContactActivity(this, String.valueOf(curIndex));
		}
		else if(view.getTag().equals("phone")){			
			// The phone action runs only when an earlier tap left curIndex above 0; curIndex is
			// updated after that check.
			if(curIndex > 0) {
				curIndex = view.getId();
				NorbeRaLaunchFactory.LaunchPhone(this, ((TextView)view).getText().toString());
			}
		}
		else if(view.getTag().equals("email")){
			curIndex = view.getId();			
			NorbeRaLaunchFactory.LaunchEmailActivity(this, ((TextView)view).getText().toString(), "", "");			
		}
		else if(view.getTag().equals("url")){
			curIndex = view.getId();			
			NorbeRaLaunchFactory.LaunchWebActivity(this, "http://" + ((TextView)view).getText().toString());			
		}	
	}
}
