/*
 * Base activity that builds its screen from intent extras. onCreate reads the flags and names,
 * then either starts a background expensive operation through an AsyncTask or goes straight to
 * SetupActivity. SetupActivity calls BeforeActivityCreated and then builds one of three things: a
 * list, a view from a DefinesActivity found by name in the app manifest's activity list, or a
 * fallback view. It finishes with BuildActivityAfterViewsCreated. Subclasses customize this
 * through the protected hooks, which here return fixed defaults or do nothing, and they share
 * mDefinesView, mBaseActivity and the header view.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.norbera.common.Activity.NorbeRaActivity;
import com.norbera.common.Defines.DefinesActivity;
import com.norbera.common.Defines.DefinesActivityList;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.LogUtil;

public abstract class NorbeRaDefinesActivity extends NorbeRaActivity {

	private static final String TAG = "NorbeRaDefinesActivity";
	/**
	 * View definition chosen in SetupActivity; it stays null on the list path or when no
	 * definition is found.
	 */
	protected DefinesView mDefinesView;
	private DefinesActivity mActivity;
	protected DefinesActivity mBaseActivity;
	protected DefinesTitleButtonHeaderView mDefinesTitleButtonHeaderView;
	// Flags & Ids
	protected boolean bList = false;
	/**
	 * Both flags come from extras, and bList wins over bDefine; when both are false only the two
	 * lifecycle hooks run.
	 */
	protected boolean bDefine = false;
	private int mLayoutIndex = 0;
	protected String mName = "";

	/**
	 * Keys for the manifest lookups in GetActivity and GetBaseActivity; they become null when the
	 * extras lack these keys, since Bundle.getString returns null for a missing key.
	 */
	private String mActivityName = "";
	private String mBaseActivityName = "";

	// progress bar
	protected ProgressDialog mProgressBar;


	/**
	 * onCreate ================================================================
	 */
	@Override
	protected void onCreate(Bundle savedInstancedState) {
		super.onCreate(savedInstancedState);
		// Without extras both flags stay false, so SetupActivity sets no content view.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			bList = extras.getBoolean("list");
			bDefine = extras.getBoolean("define");
			// mUrn is inherited from NorbeRaActivity and filled here from the "url" extra.
			mUrn = extras.getString("url");
			mLayoutIndex = extras.getInt("layoutIndex");
			mName = extras.getString("name");
			mActivityName = extras.getString("activityName");
			mBaseActivityName = extras.getString("baseActivityName");

			LogUtil.i(TAG, "----------- Build Activity ------------");
			LogUtil.i(TAG, "extras: ");
			LogUtil.i(TAG, "  urn               = " + mUrn);
			LogUtil.i(TAG, "  list              = " + bList);
			LogUtil.i(TAG, "  layoutIndex       = " + mLayoutIndex);
			LogUtil.i(TAG, "  name              = " + mName);
			LogUtil.i(TAG, "  activityName      = " + mActivityName);
			LogUtil.i(TAG, "  baseActivityName  = " + mBaseActivityName);
		}

				// SetupActivity still runs at once beside the background task unless
				// ExpensiveOperationLoadViewNormally returns false, which leaves building the view
				// to the subclass.
				if (ExpensiveOperationExists(savedInstancedState)) {
					RunExpensiveOperationInThread(savedInstancedState);

					if (ExpensiveOperationLoadViewNormally()) {
						SetupActivity(savedInstancedState);
					}
				} else {
					SetupActivity(savedInstancedState);
				}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Nothing in this class assigns the header view, so it may be null here.
		if (mDefinesTitleButtonHeaderView != null) {
			mDefinesTitleButtonHeaderView.ClearProgressIndicator();
		}
		// Called on every resume with location 0; the default implementation does nothing.
		CallDidYouKnow(this, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mDefinesTitleButtonHeaderView != null) {
			mDefinesTitleButtonHeaderView.ClearProgressIndicator();
		}
	}

	/**
	 * CallDidYouKnow() ================================================================
	 * override method to display Did You Know for requirement
	 */
	public void CallDidYouKnow(final Context activityContext, int location) {

	}

	/**
	 * HasHandler() ================================================================
	 */
	protected boolean HasHandler() {
		return false;
	}

	/**
	 * SetHandler() ================================================================
	 */
	protected DefinesView SetHandler(DefinesView definesView) {
		return null;
	}

	/**
	 * GetActivity() ================================================================
	 * 
	 * return activity defined by mActivityName
	 */
	protected DefinesActivity GetActivity(Activity activity) {

		DefinesActivity activityBase = null;

		DefinesActivityList activityList = App.getManifest().getActivityXml()
				.GetActivityList();
		// With no activity list the lookup is skipped, an error is logged, and null is returned.
		if (activityList != null) {
			activityBase = activityList.GetActivity(mActivityName, activity);
		} else {
			LogUtil.e(TAG, "GetActivity Failed");
		}

		return activityBase;
	}

	/**
	 * GetBaseActivity() ================================================================
	 * 
	 * return base activity defined by mBaseActivityName
	 */
	protected DefinesActivity GetBaseActivity(Activity activity) {

		DefinesActivity activityBase = null;

		DefinesActivityList activityList = App.getManifest().getActivityXml()
				.GetActivityList();
		// Same lookup as GetActivity, keyed by mBaseActivityName; it logs the same error text.
		if (activityList != null) {
			activityBase = activityList.GetActivity(mBaseActivityName,
					activity);
		} else {
			LogUtil.e(TAG, "GetActivity Failed");
		}

		return activityBase;
	}

	/**
	 * ExpensiveOperationExists() ================================================================
	 * 
	 * method to return true if Expensive Operation exists
	 */
	protected boolean ExpensiveOperationExists(Bundle savedInstancedState) {
		return false;
	}

	/**
	 * ExpensiveOperationLoadViewNormally() ================================================================
	 * 
	 * method to return true if the view should also be set up while the
	 * Expensive Operation runs
	 */
	protected boolean ExpensiveOperationLoadViewNormally() {
		return true;
	}

	/**
	 * RunExpensiveOperation() ================================================================
	 * 
	 * override method to run expensive operation before activity is created
	 */
	protected boolean RunExpensiveOperation(Bundle savedInstancedState) {
		return true;
	}

	/**
	 * RunExpensiveOperationInThread() ================================================================
	 * 
	 * method to start expensive operation in background
	 */
	protected void RunExpensiveOperationInThread(Bundle savedInstancedState) {
		// The dialog is shown before the task starts, and closing mProgressBar is left to
		// subclasses, for example in ExpensiveOperationFinished.
		CreateProgressBar();

		ExpensiveAsyncTask aTask = new ExpensiveAsyncTask(savedInstancedState);
		aTask.execute();

	}

	/**
	 * ExpensiveAsyncTask ================================================================
	 * 
	 * runs the expensive operation in background
	 */
	private class ExpensiveAsyncTask extends AsyncTask<Void, Void, Void> {
		Bundle savedInstancedState;
		/**
		 * Written on the worker thread in doInBackground and read on the UI thread in
		 * onPostExecute; AsyncTask runs these two calls in that order.
		 */
		boolean success;

		public ExpensiveAsyncTask(Bundle savedInstancedState) {
			super();
			success = false;
			this.savedInstancedState = savedInstancedState;
		}

		@Override
		protected Void doInBackground(Void... args) {
			// This runs off the UI thread, so RunExpensiveOperation overrides must not touch
			// views.
			success = RunExpensiveOperation(savedInstancedState);

			return null;
		}

		@Override
		protected void onPostExecute(Void props) {
			// onPostExecute runs on the UI thread, so overrides of ExpensiveOperationFinished may
			// update views.
			ExpensiveOperationFinished(success, savedInstancedState);
		}
	}

	/**
	 * ExpensiveOperationFinished() ================================================================
	 * 
	 * override method called when the expensive operation has completed
	 */
	protected void ExpensiveOperationFinished(boolean success, Bundle savedInstancedState) {

	}

	/**
	 * SetupActivity() ================================================================
	 */
	public void SetupActivity(Bundle savedInstancedState) {
		// perform before activity is created
		if (!BeforeActivityCreated(savedInstancedState)) {
			// An early finish also skips BuildActivityAfterViewsCreated.
			finish();
			return;
		}

		// check if activity should build List view or static
		if (bList) {
			// The list gets the base context rather than this activity.
			if (!CreateList(getBaseContext())) {
				LogUtil.e(TAG, "CreateList failed");
			}
		} else if (bDefine) {
			mActivity = GetActivity(this);
			mBaseActivity = GetBaseActivity(this);

			// The base activity takes precedence: if both names resolve, the base definition is
			// used and HasHandler and SetHandler are never consulted.
			if (mBaseActivity != null) {
				// build
				Context context = getBaseContext();
				// This path builds with the base context, while the other paths pass the activity
				// itself.
				mDefinesView = mBaseActivity.GetDefinesView();
				if (mDefinesView != null) {
					View view = mDefinesView.BuildView(context);
					if (view != null) {
						LogUtil.v(TAG, "view created, setContentView");
						setContentView(view);
					} else {
						LogUtil.e(TAG, "Unable to create views");
					}
				} else {
					LogUtil.e(TAG, "Unable to create definesView");
				}

			} else if (mActivity != null) {
				LogUtil.v(TAG, "GetActivity success");
				mDefinesView = mActivity.GetDefinesView();
				if (HasHandler()) {
					if (mDefinesView != null) {
						// SetHandler may replace the definition; if it returns null, the null
						// check below skips building and logs an error.
						mDefinesView = SetHandler(mDefinesView);
					} else {
						LogUtil.e(TAG, "definesView invalid");
					}
				}

				LogUtil.v(TAG, "Call definesView.GeView()");
				View view = mDefinesView != null ? mDefinesView.BuildView(this) : null;
				if (view != null) {
					setContentView(view);
				} else {
					LogUtil.e(TAG, "Unable to create views");
				}
			} else {
				LogUtil.v(TAG, "GetActivity failed");
				// When neither name resolves, a subclass view from BuildView is tried first, and
				// only a null result lets SetHandler(null) supply a definition.
				View v = BuildView();
				if (v != null) {
					setContentView(v);
				} else {
					if (HasHandler()) {
						mDefinesView = SetHandler(null);
						if (mDefinesView != null) {
							View view = mDefinesView.BuildView(this);
							if (view != null) {
								setContentView(view);
							} else {
								LogUtil.e(TAG, "Unable to create views");
							}
						} else {
							LogUtil.e(TAG, "Unable to get definesView");
						}
					}
				}
			}

		}

		// perform once the views are created
		if (!BuildActivityAfterViewsCreated()) {
			LogUtil.e(TAG, "BuildActivityAfterViewsCreated failed");
		}
	}

	protected abstract boolean BeforeActivityCreated(Bundle savedInstancedState);

	protected abstract boolean BuildActivityAfterViewsCreated();

	/**
	 * CreateList() ================================================================
	 * override method for creating a list
	 */
	protected boolean CreateList(Context activityContext) {
		return false;
	}

	/**
	 * BuildView() ================================================================
	 */
	protected View BuildView() {
		return null;
	}

	/**
	 * CreateProgressBar() ================================================================
	 */
	protected void CreateProgressBar() {
		// The dialog is created once and reused; ProgressDialog.show already displays it, so the
		// show() below matters only on later calls.
		if (mProgressBar == null) {

			String msg = EPLocal.getString(405) + " ...";

			mProgressBar = ProgressDialog
					.show(this, msg, EPLocal.getString(152), true, true);
		}
		mProgressBar.show();
	}
}
