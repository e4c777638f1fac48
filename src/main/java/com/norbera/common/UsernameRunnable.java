package com.norbera.common;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.norbera.common.Utils.EPLocal;

/**
 * The app-password dialog of the splash gate (AppPasswordHandler): asks for a user name and password.
 * OK keeps them (getUserEdit/getPassEdit) and has the handler test them (TESTPASSWORD); Cancel closes
 * the app (SHUTDOWN, or RESET_AND_SHUTDOWN back to the primary event when another event is current).
 */
public class UsernameRunnable implements Runnable, View.OnClickListener {
	private static final String IDENTIFIER = "urn:norbera:udent:app";

	private final Activity mActivity;
	private final AppPasswordHandler mHandler;
	private AlertDialog mAlertDialog = null;
	private EditText mUserEdit = null;
	private EditText mPassEdit = null;
	// the entered values, read by AppAuthCheckAsync off the UI thread
	private volatile String mUser = "";
	private volatile String mPass = "";

	public UsernameRunnable(Activity activity, AppPasswordHandler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	// Shows the dialog (once, however often it is run)
	public void run() {
		Show();
	}

	public AlertDialog Create(Activity activity, View.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, App.data().GetDialogTheme());
		mUserEdit = new EditText(activity);
		mUserEdit.setText(App.data().getUsername(IDENTIFIER));
		mPassEdit = new EditText(activity);
		View view = NorbeRaViewFactory.CreateUsernameDialogView(activity, listener, "menu_profile",
				App.data().getDefine("EP_APP_NAME"), EPLocal.getString(85), null, null, mUserEdit, mPassEdit);
		builder.setView(view);
		builder.setCancelable(false);
		mAlertDialog = builder.create();
		return mAlertDialog;
	}

	public void Show() {
		if (mAlertDialog == null) {
			Create(mActivity, this);
		}
		if (!mAlertDialog.isShowing()) {
			mAlertDialog.show();
		}
	}

	public boolean isVisible() {
		return mAlertDialog != null && mAlertDialog.isShowing();
	}

	public String getUserEdit() {
		return mUser;
	}

	public String getPassEdit() {
		return mPass;
	}

	public void onClick(View v) {
		if ("user:ok".equals(v.getTag())) {
			mUser = mUserEdit.getText().toString().trim();
			mPass = mPassEdit.getText().toString();
			App.data().setUsername(IDENTIFIER, mUser);
			mAlertDialog.dismiss();
			mHandler.sendEmptyMessage(AppPasswordHandler.TESTPASSWORD);
		} else if ("user:cancel".equals(v.getTag())) {
			mAlertDialog.dismiss();
			if (App.data().getCurrentConfid().equals(App.data().getPrimaryConfid())) {
				mHandler.sendEmptyMessage(AppPasswordHandler.SHUTDOWN);
			} else {
				mHandler.sendEmptyMessage(AppPasswordHandler.RESET_AND_SHUTDOWN);
			}
		}
	}
}
