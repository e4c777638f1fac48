package com.norbera.common.Utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.Activity.SessionUpcomingListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The labels come out in English through the screens that show them.
@RunWith(RobolectricTestRunner.class)
public class EPLocalTest {

	@Before
	public void setUp() {
		App.resetData();
		App.getManifest(); // as at the app's start: the manifest makes its event the current one
	}

	// The store dialog offers OK and Cancel; OK goes to the recommended app in the store.
	@Test
	public void dialogButtonsAreOkAndCancel() {
		// setup() takes the activity to resumed, so a dialog can be shown on it.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		NorbeRaLaunchFactory.LaunchMarketplace(host, "Adobe Reader", "com.adobe.reader");

		// The support AlertDialog, so its buttons can be read by their DialogInterface constants.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted before the started intent is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity takes the intent off the queue; it is null if nothing was
		// started.
		assertEquals("market://details?id=com.adobe.reader", shadowOf(host).getNextStartedActivity().getDataString());
	}

	// The sample event is over, so Upcoming Sessions has no rows: it says so, and OK closes the list.
	@Test
	public void emptyUpcomingListSaysThereAreNoSessions() {
		Intent intent = NorbeRaLaunchFactory.CreateAgendaUpcomingIntent(RuntimeEnvironment.getApplication(), null);
		SessionUpcomingListActivity upcoming = Robolectric.buildActivity(SessionUpcomingListActivity.class, intent).setup().get();
		// Idling lets the posted work run, so the empty-list dialog is shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("There are no upcoming sessions.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// OK finishes the list activity itself, not only the dialog.
		assertTrue(upcoming.isFinishing());
	}
}
