/*
 * Shows one user's profile, loaded from the user table named by the intent extras, as a header, a
 * profile image view and a panel with a visibility toggle. When the shown user is the signed-in
 * user, tapping the image offers either to add a photo from the camera or a file, or to remove the
 * current one. A new photo is copied or captured to a file, turned upright from its EXIF
 * orientation and uploaded through ImgurHelper. The upload callbacks store the returned url in the
 * user profile and refresh the view. mPhotoFile is kept in the saved state so that a camera result
 * can still find it after the activity is recreated, and it is deleted in onDestroy.
 */
package com.norbera.common.Activity;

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

import com.norbera.common.App;
import com.norbera.common.Data.UserData;
import com.norbera.common.Defines.DefinesProfileView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Table.UserTable;
import com.norbera.common.UserProfile;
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
 * Acts as the callback target for DefinesProfileView (image taps and image updates) and for
 * ImgurHelper (upload success or failure).
 */
public class UserProfileActivity extends NorbeRaActivity implements
DefinesProfileView.DefinesProfileViewHandler, ImgurHelper.ImgurHelperInterface
{

    private final String TAG = "UserProfileActivity";

	/**
	 * Background shared by the main panel and its message text.
	 */
	private static int BACKGROUND_COLOR = Color.parseColor("#E6E7E8");

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int INTENT_GET_FILEPATH = 0;
	private static final int INTENT_TAKE_PICTURE = 1;

	private DefinesProfileView mProfileView = null;
	private DefinesTitleButtonHeaderView mResultsHeaderView = null;
	private ToggleButton mVisibleToggle;

	/**
	 * Only select a branch in getImageForImgur; they are separate from the request codes above.
	 */
	private static final int IMAGE_FROM_CAMERA = 10;
	private static final int IMAGE_FROM_FILE = 20;

	/**
	 * Target file for the camera. It is set in launchCamera, restored in onCreate, read for
	 * INTENT_TAKE_PICTURE results and deleted in onDestroy.
	 */
	private File mPhotoFile = null;
	private UserTable mUserTable = null;
	private UserData mUserData = new UserData();

	/**
	 * Filled from the "userid" extra; isMyProfile compares it with the signed-in user's id.
	 */
	private String mUserid = "";
	/**
	 * Reset to empty in onCreate and compared in onDefinesProfileViewUpdate.
	 */
	private String mUrl = "";
	/**
	 * Filled from the "table" extra; stays empty when that extra is absent.
	 */
	private String mTable = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Restored first so that a camera result delivered to a recreated activity still has the
		// output path.
		if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null)
		{
			mPhotoFile = new File(savedInstanceState.getString("photoFile"));
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			mUserid = extras.getString("userid");

			if (extras.getString("table") != null)
			{
				mTable = extras.getString("table");
			}
		}

		// The table is looked up by name and must be a UserTable; GetTableData fills mUserData for
		// mUserid.
		mUserTable = (UserTable) App.data().getTable(mTable);
		mUserTable.GetTableData(mUserid, mUserData);

		String img = mUserData.GetImage();
		String first = mUserData.GetFirst();
		String last = mUserData.GetLast();

		mUrl = "";
		mProfileView = new DefinesProfileView(this);
		mProfileView.setStoreImages(true);
		mProfileView.SetIconImage(img);
		setCameraButtonImage(img);
		mProfileView.SetParameters(first, last, "", "");

		// The localized default title is replaced by the EP_CAPTION_USER define only when captions
		// are enabled and that caption is non-empty.
		String title = EPLocal.getString(465);

		if (App.data().getDefine("EP_ENABLE_CAPTIONS").equals("true")
				&& App.data().getDefine("EP_CAPTION_USER").length() > 0)
		{
			title = App.data().getDefine("EP_CAPTION_USER");
		}

		// Children are added in order: header, profile image view, then the visibility panel from
		// buildMainView.
		LinearLayout verLayout = new LinearLayout(this);
		verLayout.setBackgroundColor(Color.DKGRAY);

		// Create header
		mResultsHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
		mResultsHeaderView.SetTitle(title);
		verLayout.addView(mResultsHeaderView.BuildView(this));

		verLayout.addView(mProfileView.BuildView(this));
		verLayout.addView(buildMainView());

		setContentView(verLayout);
	}

	/**
	 * Only changes the overlay on the user's own profile. It shows the camera icon when there is
	 * no image and the x icon otherwise, matching the choice onDefinesProfileImageClick makes
	 * between uploading and removing.
	 */
	private void setCameraButtonImage(String img)
	{
		if (mProfileView != null)
		{
			if (isMyProfile())
			{
				if (img.equals(""))
				{
					mProfileView.SetForegroundDrawable("button_camera@2x");
				}
				else
				{
					mProfileView.SetForegroundDrawable("button_x@2x");
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Only present after launchCamera has chosen a file.
		if (mPhotoFile != null)
		{
			outState.putString("photoFile", mPhotoFile.getPath());
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Only for the speakers or members tables with filtering enabled. Both metaid1 and metaid2
		// selectors empty gives the inverted filter icon, and any selector set gives the normal
		// one. Running in onResume lets the icon follow selector changes made while this screen
		// was hidden.
		if (((mTable.equals("speakers") && App.data().defines().EP_ENABLE_SPEAKERS_FILTERING) || (mTable
				.equals("members") && App.data().defines().EP_ENABLE_MEMBERS_FILTERING)))
		{
			// This changes image on filter button
			if (mUserTable.GetSelectorValue("metaid1").equals("")
					&& mUserTable.GetSelectorValue("metaid2").equals(""))
			{
				if (mResultsHeaderView != null)
				{
					mResultsHeaderView.SetImg("menuab_filter_inv_xml",
							DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
				}
			}
			else
			{
				if (mResultsHeaderView != null)
				{
					mResultsHeaderView.SetImg("menuab_filter_xml",
							DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
				}
			}
		}
	}

	@Override
	public void onDefinesProfileViewUpdateFailed(String url)
	{
	}

	private boolean isMyProfile() {
		return mUserid.equals(App.data().getUserProfile().GetMyId());
	}

	/**
	 * Give the user the options for uploading a new picture
	 */
	private void imgurUploadOptionDialog()
	{
		final PackageManager packageManager = getPackageManager();
		// With a camera the dialog offers camera (positive), file (neutral) or cancel; without one
		// the file picker opens directly.
		if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this, App.data().GetDialogTheme());
			builder.setMessage(EPLocal.getString(466));

			builder.setPositiveButton(EPLocal.getString(467), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					getImageForImgur(IMAGE_FROM_CAMERA);
				}
			});

			builder.setNeutralButton(EPLocal.getString(468),  new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					getImageForImgur(IMAGE_FROM_FILE);
				}
			});

			builder.setNegativeButton(EPLocal.getString(13), null);

			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
		else
		{
			getImageForImgur(IMAGE_FROM_FILE);
		}
	}

	/**
	 * @param imageSource IMAGE_FROM_FILE or IMAGE_FROM_CAMERA
	 */
	private void getImageForImgur(int imageSource)
	{
		// Any value other than the two constants does nothing.
		if (imageSource == IMAGE_FROM_FILE)
		{
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, EPLocal.getString(466)), INTENT_GET_FILEPATH);
		}
		else if (imageSource == IMAGE_FROM_CAMERA)
		{
			launchCamera();
		}
	}

	/**
	 * Prompt the user to take a new photo, and store it in a temporary file
	 */
	private void launchCamera()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try
		{
			String directoryStr = FilesUtil.getDir(App.data().getCurrentConfid());
			File directory = new File(directoryStr);
			// createTempFile reserves a unique name in the config directory. Deleting the empty
			// file leaves only that path for the camera app to write to. If any step throws, the
			// failure is logged and the camera is not started.
			mPhotoFile = File.createTempFile("tempImg", ".jpg", directory);
			mPhotoFile.delete();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
			startActivityForResult(intent, INTENT_TAKE_PICTURE);
		}
		catch (Exception e)
		{
			LogUtil.i(TAG,"Can't create file to take picture.");
		}
	}

	/**
	 * Give the user the option to remove the current image
	 */
	private void removeImageDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this, App.data().GetDialogTheme());
		builder.setMessage(EPLocal.getString(464));
		builder.setNegativeButton(EPLocal.getString(13), null);
		builder.setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Clears the stored photo entry and the user's photo, then shows the empty image
				// so the overlay returns to the camera icon.
				UserProfile up = App.data().getUserProfile();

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

	/**
	 * Handle the activity result. We sent two possible requests: getting a photo from outside
	 * or taking a new photo with the camera. The photo is rotated if needed and uploaded with
	 * ImgurHelper; the resulting url arrives in imgurUploadSuccess.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// The progress indicator turned on here is turned off by imgurUploadSuccess or
		// imgurUploadFailure. The file branch needs the returned data for its uri. The camera
		// branch does not, because the photo was written to mPhotoFile. Any other request code
		// returns.
		if (resultCode == RESULT_OK)
		{		
			String fullFilePath = "";
			if (data != null && requestCode == INTENT_GET_FILEPATH)
			{
				//The request is for a photo from outside the app
				mProfileView.SetProgressVisible(true);
				Uri selectedImageUri = data.getData();
				fullFilePath = getFullPathFromURI(selectedImageUri);
			}
			else if (requestCode == INTENT_TAKE_PICTURE)
			{
				//The request is for a photo taken from the camera
				mProfileView.SetProgressVisible(true);
				fullFilePath = mPhotoFile.getPath();
			}
			else
			{
				return;
			}

            //Get the necessary image rotation value
            int rotation = getImageRotation(fullFilePath);

            //Process the image by the necessary rotation
            String rotatedFilePath = rotateImageFile(fullFilePath, -rotation);

            //Upload the photo using imgur
            ImgurHelper imgurHelper = new ImgurHelper(this);
            imgurHelper.uploadImage(rotatedFilePath);
		}
		else if (resultCode == RESULT_CANCELED)
		{
			// A cancelled file pick is ignored; only a cancelled capture shows the toast.
			if (requestCode == INTENT_TAKE_PICTURE)
			{
				Toast.makeText(this, "Error saving image", Toast.LENGTH_LONG).show();
                mProfileView.SetProgressVisible(false);
			}
		}
	}

	/**
	 * Copies the content behind the uri into a temporary file in the cache directory.
	 * @param uri Uri pointing to the selected image
	 * @return New full path string to the image
	 */
	private String getFullPathFromURI(Uri uri)
	{
		// The query only checks that the uri yields a row. The content is then streamed into a new
		// tmp*.png in the cache directory, and that file's path is returned. An empty cursor
		// returns null.
		String fileabspath = null;

		Cursor returnCursor = getContentResolver().query(uri, null, null, null, null);
		if (returnCursor.moveToFirst())
		{
			File temp = null;
			InputStream in = null;
			OutputStream out = null;
			try
			{
				temp = File.createTempFile("tmp", ".png", getCacheDir());
				in = getContentResolver().openInputStream(uri);
				out = new FileOutputStream(temp);

				// Copy the bits from instream to outstream
				byte[] buf = new byte[1024];
				int len;
				// read returns -1 at end of stream; writing only len bytes keeps the last partial
				// chunk from being padded.
				while ((len = in.read(buf)) != -1)
				{
					out.write(buf, 0, len);
				}
				out.flush();
			}
			catch (FileNotFoundException e)
			{
				LogUtil.e(TAG, "File Not Found Exception:" + e.getLocalizedMessage());
			}
			catch (IOException e)
			{
				LogUtil.e(TAG, "IOException: " + e.getLocalizedMessage());
			}
			finally
			{
				// Both streams are closed whether or not the copy succeeded.
				try
				{
					if (in != null)
					{
						in.close();
					}
					if (out != null)
					{
						out.close();
					}
				} catch (IOException e)
				{
					LogUtil.e(TAG, "IOException " + e.getLocalizedMessage());
				}

			}

			fileabspath = temp.getAbsolutePath();
		}
		else
		{
			LogUtil.e(TAG, "Unable to move cursor");
		}
		return fileabspath;
	}

	@Override
	public void imgurUploadSuccess(String newUrl)
	{
		// A null url is only logged. Otherwise the url is stored with the profile entry, set as
		// the user's photo and shown, and progress is hidden.
		if (newUrl == null)
		{
			LogUtil.e(TAG, "Unable to download user photo");
		}
		else
		{
			UserProfile up = App.data().getUserProfile();

			up.AddWithPerm("disc", "user", "profile", "photo", "0", "store", newUrl);
			up.AddUserPhoto(up.GetMyId(), newUrl);
			mProfileView.SetIconImage(newUrl);
			mProfileView.Refresh();
			mProfileView.SetProgressVisible(false);
		}
	}

	@Override
	public void imgurUploadFailure()
	{
		// Hides progress and redraws so the previous image stays in view.
		Toast.makeText(this, "Image upload failure", Toast.LENGTH_SHORT).show();
		mProfileView.SetProgressVisible(false);
		mProfileView.Refresh();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Only the camera file is removed here; copies and rotated files in the cache directory
		// are left.
		if (mPhotoFile != null)
		{
			mPhotoFile.delete();
		}
	}

	/**
	 * Produce the main view screen
	 * @return the root view of the visibility settings
	 */
	public View buildMainView()
	{
		// Ten density-independent pixels converted to pixels, used for all padding in this panel.
		int padding = EPUtility.DP(10.0F);
		
		//The main vertical linear layout
		LinearLayout verLayout = new LinearLayout(this);
		verLayout.setOrientation(LinearLayout.VERTICAL);
		verLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		verLayout.setBackgroundColor(BACKGROUND_COLOR);
		
		TextView messageText = new TextView(this);
		messageText.setText(EPLocal.getString(459));
		messageText.setTextColor(Color.DKGRAY);
		messageText.setTextSize(20);
		messageText.setBackgroundColor(BACKGROUND_COLOR);
		messageText.setPadding(padding, padding, padding, padding);
		verLayout.addView(messageText);
		
		LinearLayout horLayout = new LinearLayout(this);
		horLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		horLayout.setGravity(Gravity.CENTER_VERTICAL);
		horLayout.setBackgroundColor(Color.WHITE);
		verLayout.addView(horLayout);
		
		TextView toggleText = new TextView(this);
		toggleText.setText(EPLocal.getString(460));
		toggleText.setTextColor(Color.BLACK);
		toggleText.setTextSize(20);
		toggleText.setPadding(padding, padding, padding, padding);
		toggleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		horLayout.addView(toggleText);
		
		LinearLayout toggleLayout = new LinearLayout(this);
		toggleLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		toggleLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		toggleLayout.setPadding(padding, padding, padding, padding);
		horLayout.addView(toggleLayout);
		
		mVisibleToggle = new ToggleButton(this);
		// Reloads the user row so that the toggle shows the current state. A state of "hide"
		// leaves it unchecked, and any other state checks it. It can be changed only on the user's
		// own profile.
		mUserTable = (UserTable) App.data().getTable(mTable);
		mUserTable.GetTableData(mUserid, mUserData);
		boolean visible = true;
		if (mUserData.GetState().equals("hide")) {
			visible = false;
		}
		mVisibleToggle.setChecked(visible);
		mVisibleToggle.setEnabled(isMyProfile());
		mVisibleToggle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				visibleSwitchPressed();
			}
		});
		toggleLayout.addView(mVisibleToggle);
	
		return verLayout;
	}
	
	/**
	 * Called when the visible switch button is pressed
	 */
	private void visibleSwitchPressed()
	{
		// The ToggleButton has already flipped when the click arrives, so isChecked is the new
		// value. The signed-in id is used, which matches mUserid because the toggle is enabled
		// only for the user's own profile.
		UserProfile up = App.data().getUserProfile();

		if (mVisibleToggle != null && mVisibleToggle.isChecked())
		{
			up.AddUserState(up.GetMyId(), "avail");
			up.AddWithPerm("disc", "user", "profile", "state", "0", "store", "avail");
		}
		else
		{
			up.AddUserState(up.GetMyId(), "hide");
			up.AddWithPerm("disc", "user", "profile", "state", "0", "store", "hide");
		}
		
	}

	/*
	 * Callback from DefinesProfileView when new image is downloaded
	 */
	@Override
	public void onDefinesProfileViewUpdate(String url)
	{
		// Reacts only when the downloaded url matches mUrl.
		if (mUrl.equals(url))
		{
			setCameraButtonImage(url);
			mProfileView.Refresh();
		}
	}

	@Override
	public void onDefinesProfileImageClick()
	{
        // Reloads the user row so that the choice uses the current image. An empty or
        // whitespace-only image opens the upload options, and any other image opens the remove
        // dialog. Other users' profiles ignore the tap.
        if (isMyProfile())
		{
			mUserTable = (UserTable) App.data().getTable(mTable);
			mUserTable.GetTableData(mUserid, mUserData);
			String image = mUserData.GetImage();
			if (image.trim().equals(""))
			{
				// Pop up a dialog asking how to upload an image
				imgurUploadOptionDialog();
			}
			else
			{
				removeImageDialog();
			}
		}
	}

    /**
     * @param photoPath String path to a photo
     * @return an integer value to be used to rotate the image to the correct orientation
     */
    private int getImageRotation(String photoPath)
    {
        int rotateBy = 0;
        ExifInterface exif;
        try
        {
            exif = new ExifInterface(photoPath);
        }
        catch (IOException ioException)
        {
            LogUtil.e(TAG, "Error: Unable to get EXIF information");
            return rotateBy;
        }
        // A missing tag reads as 1. Every value except the three rotations, including flipped
        // orientations, yields 0.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        switch (orientation)
        {
            case ExifInterface.ORIENTATION_ROTATE_90:
                LogUtil.i(TAG, "Image rotation: 90");
                rotateBy = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                LogUtil.i(TAG, "Image rotation: 180");
                rotateBy = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                LogUtil.i(TAG, "Image rotation: 270");
                rotateBy = 270;
                break;
            default:
                LogUtil.i(TAG, "Image rotation: 0");
                break;
        }
        return rotateBy;
    }

	/**
	 * Rotate an image
	 * @param photoPath path to the original image
	 * @param rotateByDegrees degrees for the image to rotate (typically 0, 90, 180, or 270)
	 * @return a path to the new rotated file
	 */
	private String rotateImageFile(String photoPath, int rotateByDegrees)
	{
		LogUtil.i(TAG, "Rotate image by degrees: " + rotateByDegrees);
		// A rotation of 0 returns the original path without decoding. Otherwise the bitmap is
		// decoded unscaled, rotated and written as a JPEG at quality 100 to a new cache file. If
		// the write fails, the original path is returned.
		if (rotateByDegrees != 0)
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			Bitmap bmp = BitmapFactory.decodeFile(photoPath, options);

			Matrix matrix = new Matrix();
			matrix.postRotate(-rotateByDegrees);
			Bitmap bmp2 = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            // The current time in milliseconds makes the name unique for each call.
            File tempfile = new File(getCacheDir(), "temp_"+String.valueOf(System.currentTimeMillis())+".jpg");
            try
            {
                FileOutputStream fOut = new FileOutputStream(tempfile);
                bmp2.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                fOut.close();
                LogUtil.i(TAG, "Rotation successful");
                photoPath = tempfile.getAbsolutePath();
            }
            catch (FileNotFoundException fileNotFoundException)
            {
                LogUtil.e(TAG, "FileNotFoundException: Could not access temp file");
            }
            catch (IOException ioException)
            {
                LogUtil.e(TAG, "IOException: Could not access temp file");
            }
		}
		return photoPath;
	}

}
