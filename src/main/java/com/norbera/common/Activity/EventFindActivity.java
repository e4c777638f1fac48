package com.norbera.common.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.App;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.Manifest.ProjectsXml;
import com.norbera.common.R;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.XmlData.ProjectsData;

import java.util.ArrayList;

/**
 * Searches the project list for events. A single valid match is launched directly. Several valid
 * matches are launched together as one "nosearch" URN.
 */
public class EventFindActivity extends NorbeRaActivity implements ProjectsData.ProjectsDataHandler, View.OnClickListener
{
	private	static final	String	TAG = "EventFindActivity";
	private	Button	mFindButton;
	private	ProjectsData mProjectsData;
	private	EditText mEditText;
	private	TextView mTitleText; // Loc
	private String mSavedInputText = "";
	private String mSavedDialogText = "";
	private String mType = "";
	private	String	mOnlyOrg = "";
	/**
	 * Closes the activity with EP_RESULT_EXIT. cancelButton posts to it after a delay so the toast
	 * stays visible first. The message's what value is never read.
	 */
	private Handler exitHandler = new Handler() {
		public void handleMessage(Message msg) {
			setResult(EP_RESULT_EXIT);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(createView());
		if (savedInstanceState != null)
		{
			// This runs after createView, so the restored text replaces whatever createView put in
			// the field.
			mSavedInputText = savedInstanceState.getString("savedInputText");
			mSavedDialogText = savedInstanceState.getString("savedDialogText");
			if (mEditText != null)
				mEditText.setText(mSavedInputText);
			// A dialog that was open when state was saved is shown again. displayMsg stores the
			// text again, so it also survives another recreation.
			if (mSavedDialogText != null && mSavedDialogText.length() > 0)
				displayMsg(mSavedDialogText);
		}
	}

	/**
	 * This runs from createView before the layout is inflated. mType defaults to "exit". One URN
	 * value sets the type, and two values also restrict results to one org. Any other count keeps
	 * the defaults.
	 */
	private void init()
	{
		FilesUtil.createEventDirectory(App.data().getPrimaryConfid());
		mType = "exit";
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			String url = bundle.getString("url");
			ArrayList<String> valueList = new ArrayList<>();
			if (EPUtility.ParseURN(url, "event", "find", valueList))
			{
				if (valueList.size() == 1)
					mType = valueList.get(0);
				else if (valueList.size() == 2)
				{
					mType = valueList.get(0);
					mOnlyOrg = valueList.get(1);
				}
			}
		}
		// Create a ProjectsData object from all the data relating to clients. Request the projects.xml which lists all the online content
		mProjectsData = new ProjectsData(this);
		// The stored copy is read first, so a search works before the download finishes or if it
		// fails.
		mProjectsData.ReadProjectsData(); // read the file data
		String url = App.data().defines().getDomain();
		url += "doc/clients/projects.xml";
		// Request the file
		if (ConnectivityUtil.isOnline())
			mProjectsData.Request(url);
		else
			mProjectsData.Request(url);
	}

	private View createView()
	{
		init();
		View view = getLayoutInflater().inflate(R.layout.activity_event_find, null);
		mTitleText = (TextView)view.findViewById(R.id.title);
		mTitleText.setText(EPLocal.getString(163)); // Loc
		mEditText = (EditText)view.findViewById(R.id.input_text);
		if (mSavedInputText != null && mEditText != null)
			mEditText.setText(mSavedInputText);
		mFindButton = (Button)view.findViewById(R.id.find_event_button);
		mFindButton.setOnClickListener(this);
		mFindButton.setText(EPLocal.getString(399)); // Loc
		return view;
	}

	// Callbacks for the project information download
	public void ProjectsDataUpdate()
	{
		LogUtil.i(TAG, "ProjectsDataUpdate");
	}
	public void ProjectsDataUpdateFailed()
	{
		LogUtil.i(TAG, "ProjectsDataUpdateFailed");
	}

	/**
	 * True only when all of these hold: the state is "published", or also "proof" in proof builds;
	 * the version is not "0"; active and event are both "1"; the express flag is "1" in Express
	 * editions; and the org equals mOnlyOrg when one is set.
	 */
	private boolean IsValidState(int idx)
	{
		ProjectsXml projectsXml = mProjectsData.GetProjectsXml();
		// Master State (proof or published)
		String state = projectsXml.GetProjectMasterState(idx);
		// Version of this confid (0 if invalid)
		String version = projectsXml.GetProjectVersion(idx);
		// Active (1 if valid, 0 otherwise)
		String active = projectsXml.GetProjectActive(idx);
		String express = projectsXml.GetProjectExpress(idx);
		String event = projectsXml.GetProjectEvent(idx);
		String org = projectsXml.GetProjectOrg(idx);
		String currentState = "published";
		boolean bValidState = false, bValidEdition = true, bIsValidOrg = true;

		if (App.data().defines().isProof())
			currentState = "proof";

		if (currentState.equals("published"))
		{
			if (state.equals(currentState))
				bValidState = true;
		}
		else if (currentState.equals("proof"))
		{
			if (state.equals("proof") || state.equals("published"))
				bValidState = true;
		}

		// Check Edition
		if (App.data().getDefine("EP_EDITION").equals("Express"))
		{
			if (express.equals("1"))
				bValidEdition = true;
			else
				bValidEdition = false;
		}

		// Check org, only if org is specified;
		if (mOnlyOrg.length() > 0)
		{
			if (!mOnlyOrg.equals(org))
				bIsValidOrg = false;
		}

		return (bValidState && !version.equals("0") && active.equals("1") && bValidEdition && event.equals("1") && bIsValidOrg);
	}

	private void displayMsg(String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
		builder.setMessage(msg)
			.setCancelable(false)
			.setPositiveButton(EPLocal.getString(82),
			new DialogInterface.OnClickListener() {
				// Loc
				public void onClick(DialogInterface dialog, int id) {
					// Either button clears the saved text, so a closed dialog is not restored
					// after recreation.
					mSavedDialogText = "";
				}
			})
			.setNegativeButton(EPLocal.getString(13),
				new DialogInterface.OnClickListener() {
				// Loc
				public void onClick(DialogInterface dialog, int id) {
					mSavedDialogText = "";
				}
			});
		AlertDialog alert = builder.create();
		// Stored before showing, so onSaveInstanceState can recreate the dialog.
		mSavedDialogText = msg;
		alert.show();
	}
	
	private void submitButton()
	{
		String search_word = "";
		if (mEditText != null)
			search_word = mEditText.getText().toString();
		mProjectsData.ReadProjectsData(); // reload it in case data was just downloaded during the search input
		
		ArrayList<Integer> confidIndexList = new ArrayList<>();
		
		ProjectsXml projectsXml = mProjectsData.GetProjectsXml();
		if (projectsXml.GetNumItems() == 0)
		{
			// No projects available
			displayMsg(EPLocal.getString(199)); // Loc
		}
		else
		{
			if (search_word.equals("all"))
			{
				// "all" skips the text filter. Every index up to getNumSubItems(0) is taken, and
				// IsValidState still filters them below.
				for (int idx = 0; idx < projectsXml.getNumSubItems(0); ++idx)
				{
					// Just add it, as if it passed the search filter
					confidIndexList.add(idx);
				}
			}
			else
			{
				// Search for the str and confids
				projectsXml.GetIndexSearch(search_word, confidIndexList);
			}
			
			// Search to find which confids match the name
			if (confidIndexList.size() > 0)
			{
				if (confidIndexList.size() == 1)
				{
					// There is only one project that matched what the user input
					if (IsValidState(confidIndexList.get(0)))
					{
						String urn = "urn:norbera:all:event:start:";
						urn += projectsXml.GetProjectConfid(confidIndexList.get(0));
						NorbeRaLaunchFactory.LaunchURN(this, urn);
					}
					else
					{
						// Display the matched status
						displayMsg(EPLocal.getString(167)); // Loc
					}
				}
				else
				{
					// We get in here for multiple project choices 
					// or no project choices (as in there are projects but none that match the status)
					boolean bProjectAvailable = false;
					// Valid confids are joined with "|". For example, confids A and B give
					// "urn:norbera:all:event:nosearch:A|B". The separator is added only after the
					// first valid entry.
					String urn = "urn:norbera:all:event:nosearch:";
					for (int idx = 0; idx < confidIndexList.size(); ++idx)
					{
						if (IsValidState(confidIndexList.get(idx)))
						{
							// Separate from the previously added confid
							if (bProjectAvailable)
								urn += "|";
							bProjectAvailable = true;
							urn += projectsXml.GetProjectConfid(confidIndexList.get(idx));
						}
					}
					if (bProjectAvailable)
					{
						NorbeRaLaunchFactory.LaunchURN(this, urn);
					}
					else
					{
						// IMPORTANT: Display the matched status
						displayMsg(EPLocal.getString(167)); // Loc
					}
				}
			}
			else
			{
				// Display no matches were found
				displayMsg(EPLocal.getString(167)); // Loc
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.find_event_button) {
			submitButton();
		} else if (v.getTag() != null) {
			if (v.getTag().equals("event:cancel")) {
				// Cancel returns a normal result only when launched with type "cancel". Any other
				// type shows a toast and then exits the app.
				if (mType.equals("cancel")) {
					setResult(EP_RESULT_NORMAL);
					finish();
				} else
					cancelButton();
			}
		} else
			super.onClick(v);
	}

	private void cancelButton()
	{
		Toast.makeText(this, EPLocal.getString(219), // Loc
			Toast.LENGTH_SHORT).show();
		// Finishes 2000 ms later, after the toast has had time to show.
		exitHandler.sendEmptyMessageDelayed(EP_RESULT_EXIT, 2000);
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// mEditText is assigned in createView during onCreate, so it is set by the time state is
		// saved.
		String value = mEditText.getText().toString();
		outState.putString("savedInputText", value);
		outState.putString("savedDialogText", mSavedDialogText);
	}
}
