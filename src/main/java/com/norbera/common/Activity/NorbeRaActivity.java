/*
 * Base activity for the app's screens. In onCreate it reads launch extras and any deep-link URI.
 * Between onResume and onPause it is registered on the default EventBus, so its @Subscribe
 * handlers show dialogs only while the activity is in the foreground. Exit, restart and
 * back-to-menu result codes travel up the stack: each activity's onActivityResult sets the same
 * code and finishes. Back, home, menu and search keys map onto those codes. On resume and on
 * manifest update events the user may be prompted to restart for a data update.
 */
package com.norbera.common.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norbera.common.App;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Manifest.ManifestDownload;
import com.norbera.common.Manifest.ManifestUpdateHandler;
import com.norbera.common.UserProfile;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class NorbeRaActivity extends Activity implements View.OnClickListener
{

	private static final String TAG = "NorbeRaActivity";

	/**
	 * Result codes at or above this value are treated like EP_RESULT_BACK_TO_MENU in
	 * onActivityResult and passed upward unchanged.
	 */
	protected static final int EP_MENU_BUTTON = 100;
	/**
	 * Compared against requestCode rather than resultCode; any result returning for this request
	 * exits the application.
	 */
	protected static final int EP_CRASH_EMAIL = 14;
	protected static final int EP_RESULT_RESTART = 13;
	protected static final int EP_RESULT_NORMAL = 12;
	public static final int EP_RESULT_BACK_TO_MENU = 11;
	public static final int EP_RESULT_EXIT = 10;
	protected ImageView mBannerImgView = null;
	protected LinearLayout mBannerLayout = null;
	/**
	 * Stops ShowDialog from stacking dialogs; cleared in onResume and when that dialog's button is
	 * pressed.
	 */
	protected boolean bDialogShown = false;
	protected String mUrn = "";
	protected String mTitle = "";
	/**
	 * Set from the "root" extra. A root activity asks before exiting on back, and ShowDialog never
	 * finishes it.
	 */
	protected boolean bRoot = false;
	public boolean IsPaused() { return bPaused; }
	/**
	 * Starts true so the activity counts as paused until its first onResume.
	 */
	protected boolean bPaused = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content is set, so these calls come before
		// super.onCreate.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			bRoot = bundle.getBoolean("root");
			mUrn = bundle.getString("url");
			mTitle = bundle.getString("title");
			if (mTitle == null)
				mTitle = "";
		}

		Uri data = getIntent().getData();

		if (null != data) {
			String scheme = data.getScheme(); // "norbera"
			String confid = App.data().getCurrentConfid();
			// The expected scheme is "norbera" plus the lowercased confid; for confid "ABC" it is
			// "norberaabc".
			String ep_scheme = "norbera" + confid.toLowerCase();
			if (scheme.equals(ep_scheme)) {
				String[] vals = data.toString().split("://");
				if (vals.length == 2) {
					String urn = vals[1]; // should be confid onwards
					// This call will run another activity if the data is a valid URN
					if (EPUtility.IsURN(urn)) {
						NorbeRaLaunchFactory.LaunchURN(this, urn);
					} else {
						Log.e(TAG, "Invalid URN: " + urn);
					}
				}
			} else {
				Log.e(TAG, "Scheme does not match expected: " + scheme);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Once any activity has set the global exit flag, every activity resumed afterwards
		// finishes with EP_RESULT_EXIT, so the stack unwinds.
		if (App.data().bExitApplication) {
			setResult(EP_RESULT_EXIT);
			finish();
		}
		bPaused = false;
		bDialogShown = false;

		// EventBus throws if the same subscriber registers twice, so registration is checked
		// first.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);

		if (mBannerImgView != null)
			EPUtility.adjustAndSetBannerImage(this, mBannerImgView, mBannerLayout);

		updateManifestNotification();
	}

	@Override
	protected void onPause() {
		super.onPause();
		bPaused = true;

		// With no registration while paused, events posted during that time are not delivered to
		// this activity.
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
	}

	@Override
	@CallSuper
	public void onClick(View v) {
		if (v == null || v.getTag() == null)
			return;

		if (v.getTag().equals("HomeButton")) {

			// Goes through this class's own onActivityResult, whose back-to-menu branch sets that
			// result and finishes.
			super.getIntent().putExtra("requestCode", EP_RESULT_BACK_TO_MENU);
			onActivityResult(0, EP_RESULT_BACK_TO_MENU, getIntent());
			finish();
		} else if (v.getTag().equals(EPLocal.getString(275))) { // Loc
			Toast.makeText(this, EPLocal.getString(275), Toast.LENGTH_SHORT).show(); // Loc
			return;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys handled below return true without calling super; any other key, or a menu key while
		// authenticated, falls through to super.onKeyDown.
		boolean bReturn = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isRoot()) {
				// The dialog cannot be cancelled. Its negative button sets the global exit flag
				// and finishes with EP_RESULT_EXIT; its positive button only closes the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
				// Loc
				builder.setMessage(EPLocal.getString(224))
					.setCancelable(false)
					// Loc
					.setNegativeButton(EPLocal.getString(82),
						new DialogInterface.OnClickListener() {
						// Loc
						public void onClick(DialogInterface dialog, int id) {
							App.data().SetApplicationExit();
							setResult(EP_RESULT_EXIT);
							finish();
						}
					})
					// Loc 
					.setPositiveButton(EPLocal.getString(13),
						new DialogInterface.OnClickListener() {
						// Loc
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				setResult(EP_RESULT_NORMAL);
				finish();
			}
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			setResult(EP_RESULT_BACK_TO_MENU);
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Prevent menu button access while in password mode
			if (!SettingsHelper.getAppAuthenticatedBool(SettingsHelper.getConfid())
				&& !App.data().getDefine("EP_APP_PW_SETTING").equals("Disabled")) {
				setResult(EP_RESULT_EXIT);
				finish();
				return bReturn;
			}
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// Prevent menu button access while in password mode
			if (!SettingsHelper.getAppAuthenticatedBool(SettingsHelper.getConfid())
				&& !App.data().getDefine("EP_APP_PW_SETTING").equals("Disabled")) {
				setResult(EP_RESULT_EXIT);
				finish();
				return bReturn;
			}
			// Opens search with an empty query and consumes the key.
			NorbeRaLaunchFactory.launchSearchActivity(this, "", null);
			return bReturn;
		}
		bReturn = super.onKeyDown(keyCode, event);
		return bReturn;
	}

	@Override
	@CallSuper
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The order of branches decides precedence. For example, resultCode 100 with the global
		// exit flag set takes the exit branch, not the menu branch.
		if (resultCode == EP_RESULT_RESTART) {
			setResult(EP_RESULT_RESTART);
			finish();
		} else if ((resultCode == EP_RESULT_EXIT) || App.data().GetApplicationExit() || requestCode == EP_CRASH_EMAIL) {
			LogUtil.i(TAG, "Exiting application");
			// App data is exited before the flag is set, so every resumed ancestor also finishes
			// through the onResume check.
			App.data().exit();
			setResult(EP_RESULT_EXIT);
			App.data().SetApplicationExit();
			finish();
		}
		else if (resultCode == EP_RESULT_BACK_TO_MENU || resultCode >= EP_MENU_BUTTON) {
			LogUtil.i(TAG, "Exiting back to main menu");
			super.setResult(resultCode); // Use resultCode, since it could be an internal or add-on plugin
			finish();
		} else if (resultCode == EP_RESULT_NORMAL) {
			// A normal result only logs, so this activity stays open.
			LogUtil.v(TAG, "Exiting activity");
		}
		LogUtil.v(TAG, "ResultCode=" + resultCode);

		// Reached on every branch, including after finish().
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mBannerImgView != null) {
			// The resolution setting is refreshed before the banner is rescaled for the new
			// configuration.
			EPUtility.updateResolutionSetting();
			EPUtility.adjustAndSetBannerImage(this, mBannerImgView, mBannerLayout);
		}
	}

	protected boolean isRoot() {
		return bRoot;
	}

	protected void restartApp(boolean bNoHistory) {
		// Walks up through parent activities to the root or the topmost NorbeRaActivity, so the
		// soft restart is launched only once from there.
		if ((isRoot()) || !(getParent() instanceof NorbeRaActivity)) {
			NorbeRaLaunchFactory.LaunchSoftRestart(this, null, bNoHistory);
		} else {
			((NorbeRaActivity) getParent()).restartApp(bNoHistory);
		}
	}

	// Notify the user when there is insufficient storage space
	@SuppressWarnings("unused")
	@Subscribe
	public void onDisplayInsufficientSpaceDialogEvent(NorbeRaDatabase.DisplayInsufficientSpaceDialogEvent event) {
		// Touches outside do not dismiss this dialog; its only button finishes the activity with
		// EP_RESULT_EXIT.
		AlertDialog alertDialog = new AlertDialog.Builder(this, App.data().GetDialogTheme()).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setTitle(EPLocal.getString(41));
		alertDialog.setMessage("Insufficient space on SD card for app to function. Increase free space and re-open app.");
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, EPLocal.getString(198), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setResult(EP_RESULT_EXIT);
				finish();
			}
		});
		alertDialog.show();
	}

	@SuppressWarnings("unused")
	@Subscribe
	public void onManifestDownload(ManifestDownload.ManifestDownloadEvent event) {
	}

	private void updateManifestNotification() {
		// Do not inform the user of updates on these views if they are displayed sans user authentication
		if (App.getManifestManager().notificationRequired() && !App.data().defines().userMustLogin()
				&& !App.data().defines().userMustAuthenticate()) {
			if (!blockManifestUpdatePrompt()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
				builder.setMessage(EPLocal.getString(3))
						.setCancelable(true)
						.setPositiveButton(EPLocal.getString(265), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Log that user restarted
								incrementManifestPromptResponse(true);
								NorbeRaLaunchFactory.LaunchSoftRestart(NorbeRaActivity.this, null, true);
							}
						})
						.setNegativeButton(EPLocal.getString(264), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								incrementManifestPromptResponse(false);
								// Choosing later keeps the current data and starts the manifest
								// update process instead of restarting.
								App.data().startManifestUpdates();
								dialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				alert.setCanceledOnTouchOutside(false);
				alert.show();
				// Called right after show(), and never reached when blockManifestUpdatePrompt
				// returns true.
				App.getManifestManager().setNotified();
			}
		}
	}

	// Determine whether the prompt about the manifest status should appear. One example of
	// blocker is if the download of the update was triggered by authentication
	// or session log in. In that case the user doesn't need to be prompted until
	// that activity is closed.
	protected boolean blockManifestUpdatePrompt() {
		// The default never blocks; subclasses override this.
		return false;
	}

	private void incrementManifestPromptResponse(boolean bUpdated) {
		UserProfile up = App.data().getUserProfile();
		if (up != null) {
			// Increments the "update" or "later" counter under "privt"/"dataupdate"; does nothing
			// when there is no profile.
			UserProfileHelper.increment(up, bUpdated ? "update" : "later", "privt", "dataupdate", "");
		}
	}

	@SuppressWarnings("unused")
	@Subscribe
	public void onManifestUpdateEvent(ManifestUpdateHandler.ManifestUpdateEvent event) {
		// Reuses the same conditions as onResume, so an update arriving while the activity is in
		// front can prompt at once.
		updateManifestNotification();
	}

	@SuppressWarnings("unused")
	@Subscribe
	public void onCellDataPromptEvent(ManifestUpdateHandler.CellDataPromptEvent event) {
		// Only an activity not embedded in a parent shows the cell-data question.
		if (!isChild()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
			builder.setTitle(EPLocal.getString(528));
			builder.setMessage(EPLocal.getString(529));
			builder.setCancelable(true);
			builder.setPositiveButton(EPLocal.getString(531), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Both answers store the choice, mark the user as prompted and then start the
					// download, so the download starts whichever button is pressed.
					SettingsHelper.setUpdateOverCellData(true);
					SettingsHelper.setPromptedForCellData();
					App.data().startManifestUpdateDownload();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(EPLocal.getString(530), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					SettingsHelper.setUpdateOverCellData(false);
					SettingsHelper.setPromptedForCellData();
					App.data().startManifestUpdateDownload();
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.setCanceledOnTouchOutside(false);
			alert.show();
		}
	}

	@SuppressWarnings("unused")
	@Subscribe
	public void showDialog(final EPAlertDialogEvent epAlertDialogEvent) {
		// The dialog cannot be cancelled. A button whose text is null is omitted. A press posts a
		// DialogPressEvent carrying the requester's class, so subscribers can tell which request
		// the answer belongs to.
		if (!isChild()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
			builder.setMessage(epAlertDialogEvent.message);
			builder.setCancelable(false);
			if (epAlertDialogEvent.positiveButton != null)
				builder.setPositiveButton(epAlertDialogEvent.positiveButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						EventBus.getDefault().post(new NorbeRaActivity.DialogPressEvent(epAlertDialogEvent.callingClass, true));
						dialog.dismiss();
					}
				});
			if (epAlertDialogEvent.negativeButton != null)
				builder.setNegativeButton(epAlertDialogEvent.negativeButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						EventBus.getDefault().post(new NorbeRaActivity.DialogPressEvent(epAlertDialogEvent.callingClass, false));
						dialog.dismiss();
					}
				});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	public void ShowDialog(String title, String msg, boolean bCloseActivity) {
		// A call made while an earlier ShowDialog dialog is still open is ignored.
		if (!bDialogShown) {
			bDialogShown = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
			builder.setMessage("")
				.setCancelable(false)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(EPLocal.getString(82), null); // Loc
			AlertDialog alert = builder.create();
			// After create(), the positive button is replaced with this listener so the click
			// handler can read bCloseActivity.
			alert.setButton(DialogInterface.BUTTON_POSITIVE, EPLocal.getString(82),
				new EPDialogOnClickListener(bCloseActivity) {
				// Loc
				public void onClick(DialogInterface dialog, int which) {
					// Only a non-root activity closes, and only when asked to; the guard flag is
					// cleared either way.
					if (!bRoot && this.bCloseActivity)
						finish();
					bDialogShown = false;
				}
			});
			alert.show();
		}
	}

	/**
	 * Holds the close flag for the ShowDialog listener; its own onClick does nothing, and the
	 * anonymous subclass supplies the behaviour.
	 */
	public class EPDialogOnClickListener implements DialogInterface.OnClickListener {
		boolean bCloseActivity;

		public EPDialogOnClickListener(boolean bCloseActivity) {
			this.bCloseActivity = bCloseActivity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}

	}

	// Initialize EventBus events, which need crosstalk between some activities
	public static class EPAlertDialogEvent {

		/**
		 * Copied into the matching DialogPressEvent so the requester can filter the replies.
		 */
		public final Class callingClass;
		public final String message;
		public final String positiveButton;
		public final String negativeButton;

		public EPAlertDialogEvent(Class callingClass, String message, String positiveButton, String negativeButton) {
			this.callingClass = callingClass;
			this.message = message;
			this.positiveButton = positiveButton;
			this.negativeButton = negativeButton;
		}
	}

	// Report whether a positive button was pressed in the dialog related to this activity class type
	public static class DialogPressEvent {

		public final Class callingClass;
		/**
		 * True for the positive button, false for the negative one.
		 */
		public final boolean result;

		public DialogPressEvent(Class callingClass, boolean result) {
			this.callingClass = callingClass;
			this.result = result;
		}
	}
}
