/*
 * Activity with no screen of its own. In onStart it has an EmailNotes object build its email, then
 * passes that text and a localized report title to NorbeRaLaunchFactory to open the email
 * activity. It then finishes itself.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.norbera.common.Defines.DefinesView;

public class EmailNotesActivity extends NorbeRaDefinesActivity implements
		View.OnClickListener {

	@SuppressWarnings("unused")
	Email email = new Email();

	public EmailNotesActivity() {

	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		return null;
	}

	@Override
	protected boolean HasHandler() {
		return false; // NO HANDLER
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		// Returning true keeps SetupActivity from logging its "BuildActivityAfterViewsCreated
		// failed" error.
		return true;
	}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstancedState) {
		return true;
	}

	@Override
	public void CallDidYouKnow(final Context activityContext, int location) {
	}

	@Override
	public void onStart() {
		super.onStart();

		EmailNotes emailNotes = new EmailNotes();
		emailNotes.email();
		NorbeRaLaunchFactory.LaunchEmailActivity(this, "",
				App.data().getDefine("EP_EMAIL_REPORT_TITLE"),
				emailNotes.GetEmail());


		// Finishing right after the launch keeps this activity off the back stack, so back from
		// the email screen skips it.
		finish();

	}


}
