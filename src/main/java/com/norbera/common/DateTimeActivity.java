package com.norbera.common;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norbera.common.Defines.DefinesTitleDoneCancelHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

import java.util.Date;

/**
 * Screen for adding or editing one personal meeting. On Done the entry is stored in the
 * "pschedule" table under the key date/start/stop.
 */
public class DateTimeActivity extends NorbeRaDefinesActivity implements View.OnClickListener  {

	//  Dialog ids used with showDialog / onCreateDialog
	private static final int DATE_DIALOG_ID = 0;
	/**
	 * Both time dialogs share mTimeSetListener, so selectedStartTime records which one is open.
	 */
	private static final int TIME_START_DIALOG_ID = 1;
	private static final int TIME_STOP_DIALOG_ID = 2;

	
	//  Here we create the EditText views and other vars which will be used
	//  by the entire class
	private TextView  dateEditView; 	// Displays the date
	private TextView  startEditView; 	// Displays a string of the start time
	private TextView  stopEditView;	// Displays a string of the stop time
	private EditText  titleEditView;	// Meeting title
	private EditText notesEditView;		// allows a short note
	private EditText  locEditView;

	/**
	 * Set by the start/stop field click handlers before the time dialog opens, and read by
	 * mTimeSetListener to decide which pair of fields to update.
	 */
	private boolean selectedStartTime = false;

	//  Now declare all of the vars which will be used by the UI setup
	private int mYear,
			    mMonth,
			    mDay,
			    mStartHour,
			    mStartMinute,
			    mStopHour,
			    mStopMinute;
	/**
	 * Values from the launching intent. Dates and times are in DB format; dateStart and dateStop
	 * bound the dates the picker accepts.
	 */
	private String
		date = "",
	    dateStart = "",
	    dateStop = "",
	    start = "",
	    stop = "",
	    location = "",
	    mNotes = "",
	    title = "";

	/**
	 * Original key of the entry being edited. Used to remove it on Delete, or before re-adding it
	 * on Done.
	 */
	private boolean bEditing = false;
	private String
		editDate = "",              
		editStart = "",             
		editStop = "";  
	

	
	// Finally, we create an alert dialog
	public AlertDialog alertDialog = null;
	
	@SuppressWarnings("deprecation")
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {


		alertDialog = new AlertDialog.Builder(this, App.data().GetDialogTheme()).create();

		Display display = getWindowManager().getDefaultDisplay(); 
		@SuppressWarnings("unused")
		int width = display.getWidth();  // deprecated
		
		//  Make sure we're coming off an intent :)
		Bundle extras = getIntent().getExtras();   
		// Without extras every field stays "", so the screen opens as a new meeting.
		if (extras != null) {
			//  startDate and stopDate need to be in DB date format
			date      = extras.getString("date");
			dateStart = extras.getString("startDate");
			dateStop  = extras.getString("stopDate");
			start     = extras.getString("start");
			stop      = extras.getString("stop");

			title     = extras.getString("meetingtitle");

			location  = extras.getString("location");
			mNotes    = extras.getString("notes");
			bEditing  = extras.getBoolean("editing");
		}
		
		// Copy the key before the user can change date or times, since the Remove calls need the
		// key the entry was stored under.
		if (bEditing) {
			//  For editing, save the original date/start/stop
			//  We'll use these values to delete the original entry
			//  on completion.
			editDate = date;
			editStart = start;
			editStop = stop;
		}
		//  This is where we set up the UI
		
		//  StartDate is required, so set up initial values for
		//  Year, Month, Day and Date EditText
		Date d;
		// An explicit "date" wins. Otherwise the first day of the meeting range is the initial
		// date.
		if (!date.equals("")) {
			d = EPUtility.DBDateToDate(date);
			// mYear holds years since 1900, as Date.getYear() returns them. mMonth is 0-based (0 =
			// January), which matches DatePicker.
			mYear = d.getYear();
			mMonth = d.getMonth();
			mDay = d.getDate();
		} else {
			d = EPUtility.DBDateToDate(dateStart);
			mYear = d.getYear();
			mMonth = d.getMonth();
			mDay = d.getDate();
		}
		
		//  Initialize Start time
		if (!start.equals("")) {
			d = EPUtility.DBTimeToDate(start);
			mStartHour = d.getHours();
			mStartMinute = d.getMinutes();
		} else {
			//  If no start time, default to 8am
			mStartHour = 8;
			mStartMinute = 0;
		}

		//  Initialize Stop time
		if (!stop.equals("")) {
			d = EPUtility.DBTimeToDate(stop);
			mStopHour = d.getHours();
			mStopMinute = d.getMinutes();
		} else {
			mStopHour = 9;
			mStopMinute = 0;
		}
		
		//  Setup the UI
		
		//  This ScrollView is the high-level viewer
		ScrollView sv = new ScrollView(this);
		sv.setLayoutParams(new  ViewGroup.LayoutParams (ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		sv.setBackgroundColor(Color.parseColor("#E4E5E6"));       
		//  This LinearLayout contains everything
		LinearLayout verLayout = new LinearLayout(this);
		verLayout.setBackgroundColor(Color.parseColor("#E4E5E6"));      
		verLayout.setOrientation(LinearLayout.VERTICAL);
		
		//  Set up the header
		DefinesTitleDoneCancelHeaderView headerView = new DefinesTitleDoneCancelHeaderView(this, this);
		if (bEditing)
			headerView.SetText(EPLocal.getString(366)); // Edit Personal Meeting
		else
			headerView.SetText(EPLocal.getString(348)); // Add Personal Meeting

		verLayout.addView(headerView.BuildView(this));

		//  Next, create a LinearLayout which will contain the
		//  title EditText.
		final int dp5 = EPUtility.DP(5f)
				,dp10 = EPUtility.DP(10f)
				,dp20 = EPUtility.DP(20f)
				,dp30 = EPUtility.DP(30f)
				,dp40 = EPUtility.DP(40f);

		LinearLayout titleLayout = new LinearLayout(this);
		titleLayout.setPadding(dp40, dp30, dp40, dp20);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		titleEditView = new EditText(this);
		titleEditView.setText(title);
		titleEditView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		titleEditView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		titleEditView.setPadding(dp20, dp20, dp20, dp20);
		titleEditView.setLayoutParams(new  ViewGroup.LayoutParams (ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		titleEditView.setHint(EPLocal.getString(367)); // Meeting Title
		
		//  Resize the layout when the soft keyboard is shown
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		titleLayout.addView(titleEditView);

		verLayout.addView(titleLayout);

		//  Add the location EditText
		LinearLayout locLayout = new LinearLayout(this);
		locLayout.setGravity(Gravity.CENTER_VERTICAL);  
		locLayout.setPadding(dp20, dp10, dp40, dp10);
		locLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		TextView locTextView = new TextView(this);
		locTextView.setTextColor(Color.BLACK);
		locTextView.setMinimumWidth(200);
		locTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		locTextView.setPadding(dp20, 0, dp20, 0);
		locTextView.setText("Location");
		
		locLayout.addView(locTextView);

		//  The EditText for location
		// 
		locEditView = new EditText(this);
		locEditView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		locEditView.setLayoutParams(new  ViewGroup.LayoutParams (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		locEditView.setPadding(dp20, 0, dp10, 0);
		locEditView.setLines(1);
		locEditView.setText(location);
		locLayout.addView(locEditView);
		verLayout.addView(locLayout);
		
		//  Add the date EditText
		LinearLayout dateLayout = new LinearLayout(this);
		dateLayout.setGravity(Gravity.CENTER_VERTICAL);  
		dateLayout.setPadding(dp20, dp10, dp40, dp10);
		dateLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		verLayout.addView(dateLayout);
		
		TextView dateTextView = new TextView(this);
		dateTextView.setTextColor(Color.BLACK);
		dateTextView.setMinimumWidth(200);
		dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		dateTextView.setPadding(dp20, 0, dp20, 0);
		dateTextView.setText(EPLocal.getString(386)); // Date:
		
		dateLayout.addView(dateTextView);

		//  The EditText for date
		// 
		dateEditView = new EditText(this);
		dateEditView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		dateEditView.setLines(2);
		dateEditView.setGravity(Gravity.CENTER);  
		// Not focusable, so a tap opens the picker instead of the keyboard. The field only shows
		// the picked value.
		dateEditView.setFocusable(false);
		dateEditView.setCursorVisible(false);
		
		dateEditView.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
                // show the dialog
				showDialog(DATE_DIALOG_ID);
			}
		});
		dateEditView.setTag("DateEdit");
		dateEditView.setLayoutParams(new  ViewGroup.LayoutParams (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dateEditView.setPadding(dp20, 0, 10, 0);
		dateLayout.addView(dateEditView);
		
		//  Start time layout
		LinearLayout startLayout = new LinearLayout(this);
		startLayout.setGravity(Gravity.CENTER_VERTICAL);  
		startLayout.setPadding(dp20, dp10, dp40, dp10);
		startLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		TextView startTextView = new TextView(this);
		startTextView.setTextColor(Color.BLACK);
		startTextView.setMinimumWidth(200);
		startTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		startTextView.setPadding(dp20, 0, dp20, 0);
		startTextView.setText(EPLocal.getString(387)); // Start:
		
		startLayout.addView(startTextView);

		//  The EditText for start time
		// 
		startEditView = new EditText(this);
		startEditView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		startEditView.setGravity(Gravity.CENTER);  
		// Read-only like the date field. The text changes only through the time picker.
		startEditView.setFocusable(false);
		startEditView.setCursorVisible(false);
		
		startEditView.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				//  Setting this boolean to 'true' indicates the user selected Start time
				selectedStartTime = true;
				
			   // Show the dialog
				showDialog(TIME_START_DIALOG_ID);
			}
		});
		
		startEditView.setLayoutParams(new  ViewGroup.LayoutParams (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		startEditView.setPadding(dp20, 0, dp10, 0);
		startLayout.addView(startEditView);
		verLayout.addView(startLayout);
		
		//  Stop time layout
		LinearLayout stopLayout = new LinearLayout(this);
		stopLayout.setGravity(Gravity.CENTER_VERTICAL);  
		stopLayout.setPadding(dp20, dp10, dp40, dp10);
		stopLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		TextView stopTextView = new TextView(this);
		stopTextView.setTextColor(Color.BLACK);
		stopTextView.setMinimumWidth(200);
		stopTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		stopTextView.setPadding(dp20, 0, dp20, 0);
		stopTextView.setText(EPLocal.getString(388)); // Stop:
		stopLayout.addView(stopTextView);

		//  The EditText for stop time
		// 
		stopEditView = new EditText(this);
		stopEditView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		stopEditView.setGravity(Gravity.CENTER);  
		stopEditView.setFocusable(false);
		stopEditView.setCursorVisible(false);
		
		stopEditView.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				selectedStartTime = false;
				// Show the dialog
				showDialog(TIME_STOP_DIALOG_ID);
			}
		});
		stopEditView.setLayoutParams(new  ViewGroup.LayoutParams (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		stopEditView.setPadding(dp20, 0, dp10, 0);
		stopLayout.addView(stopEditView);
		
		verLayout.addView(stopLayout);
		
		//  Setup the notes
		LinearLayout notesLayout = new LinearLayout(this);
		notesLayout.setGravity(Gravity.CENTER_VERTICAL);  
		notesLayout.setPadding(dp20, dp10, dp40, dp10);
		notesLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		verLayout.addView(notesLayout);
		
		TextView notesTextView = new TextView(this);
		notesTextView.setTextColor(Color.BLACK);
		notesTextView.setMinimumWidth(200);
		notesTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		notesTextView.setPadding(dp20, 0, dp20, 0);
		notesTextView.setText(EPLocal.getString(145)); // Notes:
		notesTextView.setSingleLine();
		notesLayout.addView(notesTextView);

		//  The EditText for notes
		// 
		notesEditView = new EditText(this);
		notesEditView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		notesEditView.setLayoutParams(new  ViewGroup.LayoutParams (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		notesEditView.setPadding(dp5, dp5, dp5, dp5);
		notesEditView.setSingleLine();
		notesEditView.setText(mNotes);

		notesLayout.addView(notesEditView);


		// Only an existing entry can be deleted, so the Delete button exists only when editing.
		if (bEditing) {
			//  If we're editing an existing event, then we have
			//  to add a delete button as well
			
			//  Set up LinearLayout to hold the 'Delete' button
			LinearLayout bgLayout = new LinearLayout(this);
			bgLayout.setPadding(dp20, dp20, dp20, dp20);
			bgLayout.setGravity(Gravity.CENTER);
			bgLayout.setLayoutParams(new  ViewGroup.LayoutParams (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			bgLayout.setOrientation(LinearLayout.VERTICAL);

			int buttonWidth = EPUtility.DP(200f);
			int buttonHeight = EPUtility.DP(50f);
			//  Now add the 'Delete' button
			Button button = new Button(this);
			button.setTextColor(Color.WHITE);
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
			// onClick dispatches on this tag.
			button.setTag("results:delete");
			button.setText(EPLocal.getString(368)); // Delete This Appointment
			button.setLayoutParams(new  ViewGroup.LayoutParams (buttonWidth, buttonHeight));
			button.setBackgroundResource(FilesUtil.getLayoutResource("button_red", this));
			button.setGravity(Gravity.CENTER);
			button.setOnClickListener(this);
			bgLayout.addView(button);

			verLayout.addView(bgLayout);   
		}
		//  Add the LinearLayout to the ScrollView,
		//  and assign the ScrollView as the main content
		//  for this view
		sv.addView(verLayout);   
		setContentView(sv);

		//  Update the views
		updateDateDisplay();
		// Both time fields are filled here. Later picks refresh only the field that was picked.
		updateTimeDisplay(true);
		updateTimeDisplay(false);
		
		return true;
	}
	
	@Override
	protected boolean BuildActivityAfterViewsCreated()  { 
		return true; 
	}
	//  Override OnClick so that we can handle button-presses
	public void onClick(View v) {

		//  The View returns strings of both time and date.. these must
		//  be converted first to DB format.
		String date = EPUtility.HRDateToDBDate(dateEditView.getText().toString());
		String start = EPUtility.HRTimeToDBTime(startEditView.getText().toString());
		String stop = EPUtility.HRTimeToDBTime(stopEditView.getText().toString());
		String title = titleEditView.getText().toString();
		
		String location = locEditView.getText().toString();
		String notes = notesEditView.getText().toString();
		
		//  Handle the delete press
 		if (v.getTag().equals("results:delete")) {
 			//  Always remove from db
 			App.data().getUserProfile().Remove("pschedule", editDate, editStart, editStop);
 			// Delete removes the original key even if the user changed the date or times on
 			// screen.
 			finish();
			return;
			
		//  Now handle the 'done' button click
		} else if (v.getTag().equals("results:done")) {	

			//  First, check to see if a title is given
			if ((title == null)||(title.equals(""))) {
				//  Notify the user, then return
				AlertNoTitle();
				return;
			}
			
			//  now make sure the date is not null
			if ((date == null)||(date.equals(""))) {
				//  notify user, then return
				AlertTimeRange();
				return;
			}
			 
			// Remove comes before Add. If date, start and stop are unchanged, the new key equals
			// the old one, and removing afterwards would delete the entry just saved.
			if (bEditing) {
				// When editing, delete the original date/start/stop entry before adding the new one
	 			App.data().getUserProfile().Remove("pschedule", editDate, editStart, editStop);
			}

			String color = App.data().getDefine("BANNER_COLOR");
			// Subname is empty and personal is "true", which marks the entry as user-created when
			// DateTimeItem reads it back.
			String sjson = DateTimeItem.JsonString(title, location, notes, "", color, "mini_personal.png","true");

			// Argument order matches DateTimeItem: type = date, tid = start, idx = stop.
			App.data().getUserProfile().Add("pschedule", date, start, stop, "store", sjson);
			finish();
			return;
		//  Handle a cancel event.  This is relatively simple, since we're
		//  only exiting.
		} else if (v.getTag().equals("results:cancel")) {	
			finish();
			return;
		} else if (v.getTag().equals("HomeButton")) {
			super.onClick(v);
			return;
	  	}
	}
	
	/**
	 * showDialog creates each dialog once per id and then reuses it. The picker's initial values
	 * come from the fields at the first show.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			// Add 1900 back, since mYear is stored as years since 1900. For example, 124 becomes
			// 2024.
			dialog = new DatePickerDialog(this, mDateSetListener, mYear+1900, mMonth, mDay); 
			break;
		case TIME_START_DIALOG_ID:
			dialog = new TimePickerDialog(this,mTimeSetListener, mStartHour, mStartMinute,false);
			break;
		case TIME_STOP_DIALOG_ID:
			dialog = new TimePickerDialog(this, mTimeSetListener, mStopHour, mStopMinute,false);
			break;
		}
		return dialog;
	}
	
	@Override
	protected boolean HasHandler()  {
		return false;
 	}
	
	@Override
	protected DefinesView SetHandler(DefinesView definesView) { 
		return null; 
	}


    //  Date dialog listener. Accepts the date only if it lies within
    //  the meeting range, otherwise shows an alert.
    @SuppressWarnings("deprecation")
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

    	@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

 			Date startD = EPUtility.DBDateToDate(dateStart);
			Date stopD = EPUtility.DBDateToDate(dateStop);
			Date curD = new Date(year-1900, monthOfYear, dayOfMonth);
			
        	// Inclusive at both ends, compared in milliseconds: with a range of the 3rd to the
        	// 5th, picking the 5th is accepted. Out-of-range picks leave mYear/mMonth/mDay
        	// unchanged.
        	if ( ( 	curD.getTime() <= stopD.getTime() &&
        			curD.getTime() >= startD.getTime() ) ) {
              // Store in the same years-since-1900 form used everywhere else in this class.
              mYear = year-1900;
              mMonth = monthOfYear;
              mDay = dayOfMonth;

              updateDateDisplay();
        	} else {
   				//  This was a datestamp out of range.
   				AlertDateRange();
        	} 

        }

   };

    //  Time dialog listener. Stores the chosen time as start or stop
    //  depending on which field was selected.
    @SuppressWarnings("deprecation")
	private TimePickerDialog.OnTimeSetListener mTimeSetListener =
        new TimePickerDialog.OnTimeSetListener() {

           @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        	
        	//  If the time is set, save the value into the appropriate variable
        	if (selectedStartTime) {
        		 mStartHour = hourOfDay;
                 mStartMinute = minute;
        	} else {
           		//  This is the stop time value
                mStopHour = hourOfDay;
                mStopMinute = minute;
        	}

            // Refreshes only the field selected by selectedStartTime.
            updateTimeDisplay();
        	}
        };
    
    /**
     * All alerts reuse the single alertDialog. Each call overwrites its title, message and OK
     * button before showing it.
     */
    private void AlertDateRange() {
   		alertDialog.setTitle(EPLocal.getString(41));	// ERROR
   		alertDialog.setMessage(EPLocal.getString(369) // "Date is not valid for the meeting range "
   				+ " " + EPUtility.DBDateToHRDate(dateStart) 
   				+ " " + EPLocal.getString(370)  // and "
   				+ " " + EPUtility.DBDateToHRDate(dateStop));
   		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, EPLocal.getString(82), new DialogInterface.OnClickListener() {	// OK
   			public void onClick(DialogInterface dialog, int which) {
   				return;
   			}
   		});
   		alertDialog.show();
    }

    //  This dialog is displayed if no valid date was entered.
    private void AlertTimeRange() {

   		alertDialog.setTitle(EPLocal.getString(355));
   		alertDialog.setMessage(EPLocal.getString(371));
   		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, EPLocal.getString(82), new DialogInterface.OnClickListener() {	// OK
   			public void onClick(DialogInterface dialog, int which) {
   				return;
   			}
   		});
   		alertDialog.show();
    }



    //  This dialog is displayed if the user attempts to save
    //  a meeting without a title.
    private void AlertNoTitle() {
    	    	
   		alertDialog.setTitle("No Title Set");
   		alertDialog.setMessage("Personal meeting must have a title.");
   		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, EPLocal.getString(82), new DialogInterface.OnClickListener() {	// OK
   			public void onClick(DialogInterface dialog, int which) {
   				return;
   			}
   		});	
   		alertDialog.show();
    }

//  Show the provided date, formatted for human reading.   
    private void updateDateDisplay() {
         // mYear is already years since 1900, so it is passed to Date without adjustment.
         Date d = new Date(mYear, mMonth, mDay);
        dateEditView.setText(EPUtility.DateToHRDate(d));
    }

  //  Show the given time, formatted for human reading.
	private void updateTimeDisplay(boolean bStart) {

		if (bStart) {
			Date d = new Date(mYear-1900, mMonth, mDay, mStartHour, mStartMinute);
			startEditView.setText(EPUtility.DateToHRTime(d));
		} else {
			Date d = new Date(mYear-1900, mMonth, mDay, mStopHour, mStopMinute);
			stopEditView.setText(EPUtility.DateToHRTime(d));
		}

	}
	
	//  Show the given time, formatted for human reading.
	private void updateTimeDisplay() {
		updateTimeDisplay(selectedStartTime);
	}

	@Override
	public void CallDidYouKnow(Context context, int index) {
	}
	
}
