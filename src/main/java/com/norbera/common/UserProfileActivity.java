/*
 * Shows a user's profile screen: a title header, a profile image view and a one-row list holding a
 * visibility toggle. BeforeActivityCreated loads the user from the table named in the intent, and
 * SetHandler stacks the three views. On the user's own profile, tapping the image opens an add or
 * remove dialog. An added picture comes from the gallery or the camera, is turned upright from its
 * EXIF orientation in onActivityResult, and is uploaded through ImgurHelper, whose success
 * callback stores the returned URL in the user profile. mPhotoFile is the camera's output file; it
 * is shared by the camera launch, the result handler, saved state and onDestroy.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.norbera.common.Data.UserData;
import com.norbera.common.Defines.DefinesExpListView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesProfileView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Journal.NorbeRaListActivity;
import com.norbera.common.Table.UserTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.ImgurHelper;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The activity is passed as this both to DefinesProfileView, for image click and update callbacks,
 * and to ImgurHelper, for upload results.
 */
public class UserProfileActivity extends NorbeRaListActivity implements 
	DefinesProfileView.DefinesProfileViewHandler, ImgurHelper.ImgurHelperInterface
{
	// Private members
	private final String TAG = "UserProfileActivity";

	/**
	 * A new toggle is created each time the list row is built, and VisibleSwitchPressed reads the
	 * checked state of the latest one.
	 */
	private ToggleButton mVisibleToggle;

	/**
	 * Read from the "userid" extra and compared with the main user's id to decide whether editing
	 * is offered.
	 */
	private String mUserid;
	/**
	 * Only ever set to the empty string here, so onDefinesProfileViewUpdate reacts only when it is
	 * called with an empty url.
	 */
	private String mUrl;
	/**
	 * Name of the data table to read the user from, taken from the optional "table" extra; it
	 * stays empty when that extra is absent.
	 */
	private String mTable;

	/**
	 * The camera writes here; the path is kept across recreation under the "photoFile" key and the
	 * file is deleted in onDestroy.
	 */
	private File mPhotoFile = null;

	private UserTable mUserTable = null;
	private UserData mUserData = new UserData();

	private DefinesProfileView mProfileView;
	private DefinesTitleButtonHeaderView mResultsHeaderView;

	/**
	 * Shared by the list background and the built row so that both show the same grey.
	 */
	private static int BACKGROUND_COLOR = Color.parseColor("#E6E7E8");

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int INTENT_GET_FILEPATH = 0;
	private static final int INTENT_TAKE_PICTURE = 1;
	/**
	 * Source selectors used only between the option dialog and getImageForImgur; they are never
	 * sent to another activity.
	 */
	private static final int IMAGE_FROM_CAMERA = 10;
	private static final int IMAGE_FROM_FILE = 20;

	public UserProfileActivity() {
		mUrl = "";
		mUserid = "";
		mTable = "";
	}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)	{
		// Restores the camera output path so a result that arrives after the activity was
		// recreated still finds the photo.
		if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
			mPhotoFile = new File(savedInstanceState.getString("photoFile"));
		}
		// Missing extras throw inside the try block and are only logged, which leaves mUserid and
		// mTable at their empty defaults.
		try {
			Bundle bundle = getIntent().getExtras();
			mUserid = bundle.getString("userid");
			if(bundle.getString("table") != null) {
				mTable = bundle.getString("table");
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "BeforeActivityCreated: " + e.getLocalizedMessage());
		}

		// Fills mUserData in place with the row for mUserid; image and names are then read from
		// it.
		mUserTable = (UserTable) App.data().getTable(mTable);
		mUserTable.GetTableData(mUserid, mUserData);
		String img = mUserData.GetImage();
		String first = mUserData.GetFirst();
		String last = mUserData.GetLast();
		mUrl = "";

		mProfileView = new DefinesProfileView(this);
		mProfileView.setStoreImages(true);
		mProfileView.SetIconImage(img);
		// Must come after mProfileView is created, because setCameraButtonImage does nothing while
		// it is null.
		setCameraButtonImage(img);
		mProfileView.SetParameters(first, last, "", "");
		
		// The localized title is replaced only when captions are enabled and EP_CAPTION_USER is
		// non-empty.
		title = EPLocal.getString(465);
		if ( (!App.data().getDefine("EP_ENABLE_CAPTIONS").equals("")) && 
				App.data().getDefine("EP_ENABLE_CAPTIONS").equals("true")) {
			if ( !App.data().getDefine("EP_CAPTION_USER").equals("") && 
					App.data().getDefine("EP_CAPTION_USER").length() > 0) {
				title = App.data().getDefine("EP_CAPTION_USER");
			}
		}
		return true;
	}
	
	/**
	 * Only the own profile gets an overlay: a camera icon when there is no image, an x icon when
	 * one exists, which matches the add or remove choice in onDefinesProfileImageClick.
	 */
	private void setCameraButtonImage(String img){
		if (mProfileView != null && isMyProfile())
		{
			if (img.equals("")) {
				mProfileView.SetForegroundDrawable("button_camera@2x");
			} else {
				mProfileView.SetForegroundDrawable("button_x@2x");
			}
		}
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		DefinesLinearView verLayout = new DefinesLinearView(false);
		verLayout.SetBackgroundColor(Color.DKGRAY);
		verLayout.SetWidthWrap(false);
		verLayout.SetHeightWrap(false);

		mResultsHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
		mResultsHeaderView.SetTitle(title);
		
		expListView = new DefinesExpListView();
		expListView.SetHandler(this);
		expListView.SetBackgroundColor(BACKGROUND_COLOR);

		// Added in this order, so the header sits above the profile image and the list holding the
		// visibility row comes last.
		verLayout.AddDefinesView(mResultsHeaderView);
		verLayout.AddDefinesView(mProfileView);
		verLayout.AddDefinesView(expListView);

		return verLayout;
	}

	@Override
	public View CreateGroupView(int section, boolean isExpanded) {
		return NorbeRaViewFactory.CreateGroupView(this);
	}

	@Override
	public View FillGroupView(int section, View v, boolean isExpanded) {
		return NorbeRaViewFactory.FillGroupView(this, v, GetSectionTitle(section));
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The filter icon is handled only for the speakers or members table when filtering for
		// that table is enabled; the inverted icon shows when both metaid selectors are empty.
		if ( (mTable.equals("speakers") && App.data().defines().EP_ENABLE_SPEAKERS_FILTERING == true) || 
				(mTable.equals("members") && App.data().defines().EP_ENABLE_MEMBERS_FILTERING == true)) {
			if(mUserTable.GetSelectorValue("metaid1").equals("") &&
					mUserTable.GetSelectorValue("metaid2").equals("")) {
				if (mResultsHeaderView != null) {
					mResultsHeaderView.SetImg("menuab_filter_inv_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
				}
			} else {
				if (mResultsHeaderView != null) {
					mResultsHeaderView.SetImg("menuab_filter_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
				}
			}
		}
		
		// Forces the row to be rebuilt, which re-reads the user's state for the toggle.
		GetExpListViewAdapter().notifyDataSetChanged();
	}

	// The profile is the user's own when the passed userid matches the main user's id.
	private boolean isMyProfile() {
		final UserProfile up = App.data().getUserProfile();
		if( mUserid.equals(up.GetMyId()) ) {
			return true;
		} else {
			return false;
		}
	}

	// Creates dialog with multiple options if Camera is available
	private void imgurUploadOptionDialog() {
		// Without a camera the dialog is skipped and the gallery picker opens directly.
		if( getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) ) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
			builder.setMessage(EPLocal.getString(466));
			builder.setPositiveButton(EPLocal.getString(467), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					getImageForImgur(IMAGE_FROM_CAMERA);
				}
			});
			builder.setNeutralButton(EPLocal.getString(468), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					getImageForImgur(IMAGE_FROM_FILE);
				}
			});
			builder.setNegativeButton(EPLocal.getString(13), null);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} else {
			getImageForImgur(IMAGE_FROM_FILE);
		}
	}

	/**
	 * IMAGE_FROM_FILE opens a chooser for any image type and returns under INTENT_GET_FILEPATH;
	 * IMAGE_FROM_CAMERA goes to launchCamera.
	 */
	private void getImageForImgur(int imageSource) {
		if (imageSource == IMAGE_FROM_FILE) {
			final Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, EPLocal.getString(466)), INTENT_GET_FILEPATH);

		} else if(imageSource == IMAGE_FROM_CAMERA) {
			launchCamera();
		}
	}

	private void launchCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		try {
			String directoryStr = FilesUtil.getDir(App.data().getCurrentConfid());
			final File directory = new File(directoryStr);

			// Creating and then deleting the temp file reserves a unique path in the current
			// conference directory, which the camera app then writes to through EXTRA_OUTPUT.
			mPhotoFile = File.createTempFile("tempImg", ".jpg", directory);
			mPhotoFile.delete();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
			startActivityForResult(intent, INTENT_TAKE_PICTURE);
		} catch (Exception e) {
			// On failure no activity starts, so no result arrives and the progress indicator is
			// never shown.
			LogUtil.i("UserProfileActivity", "Can't create file to take picture.");
		}
	}

	private void removeImageDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
		builder.setMessage(EPLocal.getString(464));
		builder.setNegativeButton(EPLocal.getString(13), null);
		builder.setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				final UserProfile up = App.data().getUserProfile();
				// Clears both the stored profile photo and the user's photo entry, then resets the
				// view so the overlay returns to the camera icon.
				up.Remove("user", "profile", "photo", "0");
				up.AddUserPhoto(up.GetMyId(), "");

				mProfileView.SetIconImage("");
				setCameraButtonImage("");
				mProfileView.Refresh();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			// Get filename or name of photo based on intent
			String filename = "";
			// A gallery result needs the returned data for its URI. A camera result carries no
			// path, so the file given in EXTRA_OUTPUT is used instead, and any other request code
			// is ignored.
			if ( (data != null) && (requestCode == INTENT_GET_FILEPATH) ) {
				mProfileView.SetProgressVisible(true);
				filename = GetFullPathFromURI(data.getData());
			} else if (requestCode == INTENT_TAKE_PICTURE) {
				mProfileView.SetProgressVisible(true);
				filename = mPhotoFile.getPath();
			} else {
				return;
			}

			// Example: EXIF ROTATE_90 gives 90, which is passed as -90, and rotateImageFile
			// rotates the matrix by -(-90) = 90 degrees before uploading the new file.
			int rotationDegrees = getImageRotation(filename);
			filename = rotateImageFile(filename, -rotationDegrees);

			ImgurHelper imgurHelper = new ImgurHelper(this);
			// The upload result comes back through imgurUploadSuccess or imgurUploadFailure, which
			// end the progress display.
			imgurHelper.uploadImage(filename);

		} else if (resultCode == Activity.RESULT_CANCELED) {
			// Only a cancelled camera shows a toast; a cancelled gallery pick needs nothing,
			// because progress had not been shown yet.
			if (requestCode == INTENT_TAKE_PICTURE) {
				Toast.makeText(this, "Error saving image", Toast.LENGTH_LONG).show();
				mProfileView.SetProgressVisible(false);
			}
		}
	}

	/**
	 * Copies the picked content into a new .png temp file in the cache directory and returns its
	 * absolute path. It returns null when the query cursor has no first row.
	 */
	private String GetFullPathFromURI(Uri uri) {
		String filePath = null;
		
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if( cursor.moveToFirst() ) {
		    File temp = null;
		    OutputStream out = null;
			InputStream in = null;

			// Copy the content behind the URI into a temp file
			try {
				temp = File.createTempFile("tmp", ".png", this.getCacheDir());
				in = this.getContentResolver().openInputStream(uri);
				out = new FileOutputStream(temp);
				byte[] buf = new byte[1024];
				int len;
				// read returns -1 at end of stream; each pass writes only the len bytes actually
				// read.
				while( (len = in.read(buf)) != -1 ) {
					out.write(buf, 0, len);
				}
				out.flush();
			} catch (FileNotFoundException fnfe) {
				LogUtil.e(TAG,"File Not Found Exception:" + fnfe.getLocalizedMessage());
			} catch (IOException ioe) {
				LogUtil.e(TAG,"IOException: " + ioe.getLocalizedMessage());
			} finally {
				// Closes both streams whether or not the copy succeeded; a close failure is only
				// logged.
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException ioe) {
					LogUtil.e(TAG,"IOException " + ioe.getLocalizedMessage());
				}
			}
			filePath = temp.getAbsolutePath();
		} else {
			LogUtil.e(TAG, "Unable to move cursor");
		}
		
		return filePath;
	}

	@Override
	public void imgurUploadSuccess(String url) {
		if (url != null)
		{
			// Add image to library
			DownloadLibrary imageLibrary = App.data().getDownloadLibraryManager().getImageLibrary();
			// The URL is registered in the image download library before it is stored in the
			// profile.
			imageLibrary.AddItem(url);

			// Store image in the user profile
			UserProfile up = App.data().getUserProfile();
			// Stored under the same user/profile/photo/0 path that removeImageDialog clears, and
			// mirrored into the user's own photo entry.
			up.AddWithPerm("disc", "user", "profile", "photo", "0", "store", url);
			up.AddUserPhoto(up.GetMyId(), url);

			// Update image in profile and refresh view
			mProfileView.SetIconImage(url);
			mProfileView.Refresh();
			mProfileView.SetProgressVisible(false);
		} else {
			LogUtil.e(TAG, "Unable to download user photo");
		}
	}

	@Override
	public void imgurUploadFailure() {
		// Hides progress and refreshes the view; the stored profile photo is left unchanged.
		Toast.makeText(this, "Image upload failure", Toast.LENGTH_SHORT).show();
		mProfileView.SetProgressVisible(false);
		mProfileView.Refresh();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mPhotoFile != null) {
			outState.putString("photoFile", mPhotoFile.getPath());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPhotoFile != null) {
			mPhotoFile.delete();
		}
	}

	@Override
	protected int GetNumberOfSections() {
		// The list has exactly one section, titled by string 108, holding a single row for the
		// visibility toggle.
		return 1;
	}

	@Override
	protected String GetSectionTitle(int groupIndex)
	{
		if(groupIndex == 0) {
			return EPLocal.getString(108);
		}
		return "";
	}

	@Override
	protected int GetNumberOfRows(int groupIndex)
	{
		if( groupIndex == 0 ) {
			return 1;
		}
		return 0;
	}

	@Override
	public View DefinesExpListViewItemView( View v, int groupPosition, int childPosition, boolean isLastChild )
	{
		// Any other position returns v unchanged. For (0,0) the passed view is ignored and a new
		// layout is built on every call.
		if( groupPosition == 0 && childPosition == 0 ) {
			// Set view
			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			ll.setBackgroundColor(BACKGROUND_COLOR);
			v = ll;

			// Set Text part of view
			int padding = EPUtility.DP(10);
			TextView tv = new TextView(this);
			tv.setText(EPLocal.getString(459));
			tv.setTextColor(Color.DKGRAY);
			tv.setTextSize(20);
			tv.setBackgroundColor(BACKGROUND_COLOR);
			tv.setPadding(padding, padding, padding, padding);
			ll.addView(tv);

			// Set Visible switch
			LinearLayout llHor = new LinearLayout(this);
			llHor
			.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			llHor.setGravity(Gravity.CENTER_VERTICAL);
			llHor.setBackgroundColor(Color.WHITE);
			ll.addView(llHor);
			TextView tvHor = new TextView(this);
			tvHor.setText(EPLocal.getString(460));
			tvHor.setTextColor(Color.BLACK);
			tvHor.setTextSize(20);
			tvHor.setPadding(padding, padding, padding, padding);
			tvHor.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			llHor.addView(tvHor);

			LinearLayout llVSwitch = new LinearLayout(this);
			llVSwitch.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			llVSwitch.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			llVSwitch.setPadding(padding, padding, padding, padding);
			llHor.addView(llVSwitch);
			mVisibleToggle = new ToggleButton(this);
			// Reloads the user row so the toggle shows the current state: checked unless the state
			// is exactly "hide", so an empty or other value counts as visible.
			mUserTable = (UserTable) App.data().getTable(mTable);
			mUserTable.GetTableData(mUserid, mUserData);
			boolean isVisible = true;
			if( mUserData.GetState().equals("hide")) {
				isVisible = false;
			}
			mVisibleToggle.setChecked(isVisible);
			mVisibleToggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					VisibleSwitchPressed();
				}
			});
			llVSwitch.addView(mVisibleToggle);
		}
		return v;
	}

	/**
	 * Writes "avail" when the toggle is checked and "hide" otherwise, both to the user's state
	 * entry and to the stored user/profile/state/0 key.
	 */
	private void VisibleSwitchPressed() {
		final UserProfile up = App.data().getUserProfile();
		if (mVisibleToggle != null && mVisibleToggle.isChecked()) {
			up.AddUserState(up.GetMyId(), "avail");
			up.AddWithPerm("disc", "user", "profile", "state", "0", "store", "avail");

		} else {
			up.AddUserState(up.GetMyId(), "hide");
			up.AddWithPerm("disc", "user", "profile", "state", "0", "store", "hide");
		}
	}

	@Override
	public void onDefinesProfileViewUpdate(String url) {
		if (mUrl.equals(url)) {
			setCameraButtonImage(url);
			mProfileView.Refresh();
		}
	}

	@Override
	public void onDefinesProfileImageClick() {
		// Other users' profiles ignore clicks. The data is reloaded so a photo added or removed in
		// this session decides the dialog, and a whitespace-only image counts as none.
		if (isMyProfile() ) {
			// Update userData information to check if profile photo exists
			mUserTable = (UserTable)App.data().getTable(mTable);
			mUserTable.GetTableData(mUserid, mUserData);
			String image = mUserData.GetImage();
			if (image.trim().equals(""))
			{
				// Option to add photo from device or take picture with camera
				imgurUploadOptionDialog();
			}
			else
			{
				// Option to remove photo
				removeImageDialog();
			}
		}
	}
	
	@Override
	public void onDefinesProfileViewUpdateFailed(String url) {
	}
	
	/**
	 * Maps the EXIF orientation to 0, 90, 180 or 270 degrees. A missing tag defaults to normal,
	 * and an unreadable file, as well as any other orientation value, gives 0.
	 */
	private int getImageRotation(String photoPath) {
		ExifInterface exif;
		try {
			exif = new ExifInterface(photoPath);
		} catch (IOException e) {
			LogUtil.e(TAG, "Error: Unable to get EXIF information");
			return 0;
		}

		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		int rotateByDegrees = 0;
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			rotateByDegrees = 90;
			LogUtil.i(TAG, "Image rotation: 90");
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			rotateByDegrees = 180;
			LogUtil.i(TAG, "Image rotation: 180");
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			rotateByDegrees = 270;
			LogUtil.i(TAG, "Image rotation: 270");
			break;
		default:
			LogUtil.i(TAG, "Image rotation: 0");
			break;
		}
        
        return rotateByDegrees;
	}

    /**
     * Returns the input path unchanged when the angle is 0 or when writing fails; otherwise it
     * returns a new full-quality JPEG in the cache directory, named by the current time in
     * milliseconds.
     */
    private String rotateImageFile(String photopath, int rotateByDegrees) {
    	
    	LogUtil.i(TAG, "Rotate image by degrees: " + rotateByDegrees);
    	// Only rotate when a rotation is needed
    	if (rotateByDegrees != 0){
		    BitmapFactory.Options options = new BitmapFactory.Options();
		    // Turning off scaling keeps the decoded bitmap at the file's own pixel size, so the
		    // rotated copy is not resized.
		    options.inScaled = false;
		    
		    Bitmap src = BitmapFactory.decodeFile(photopath, options);
		    Matrix matrix = new Matrix();
		    // The angle is negated here, so the negated value from onActivityResult becomes a
		    // positive clockwise turn.
		    matrix.postRotate(-rotateByDegrees);
		    Bitmap rotatedBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		    File tempPhoto = new File(getCacheDir(), "temp_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
		    FileOutputStream out;
	        try {
				out = new FileOutputStream(tempPhoto);
				rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
	
			    out.flush();
			    out.close();
			    
	            photopath = tempPhoto.getAbsolutePath();
	            LogUtil.i(TAG, "Rotation successful");
	        } catch (FileNotFoundException e) {
	            LogUtil.e(TAG, "FileNotFoundException: Could not access temp file");
	        } catch (IOException e) {
	        	LogUtil.e(TAG, "IOException: Could not access temp file");
	        }
    	}
    	
    	return photopath;
    }
}
