/*
 * Converts between a user's saved session schedule and iCalendar text. CreateICS_FromSchedule
 * reads the schedule's session ids from the UserProfile, optionally fills each one from the
 * AgendaTable, and places the WriteICS_Entry output between WriteICS_Header and WriteICS_Footer.
 * ReadICS goes the other way: it takes the session id out of each UID and adds it to the profile.
 * ValidICS counts the UIDs that parse, and GetSessionIndex is a linear search over a list of ids.
 */
package com.norbera.common;

import android.util.Log;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.Map;

//
// Reads and writes iCalendar (ICS) data for the user's session schedule.
// Each event UID has the form: UID:<org>_<conf>_<session_id>_<user>@eventpilotapp.com
//
public class iCal {
	// Returns the index of the requested session id, or -1 if not found
	public int GetSessionIndex(ArrayList<String> session_id_array, String req_session_id) {
		int i, session_id_array_size = session_id_array.size();

		for( i = 0; i < session_id_array_size; i++ ) {
			String session_id = session_id_array.get(i);

			if( session_id.equals(req_session_id) )
				return i;
		}

		return -1;
	}

	
	/**
	 * Counts UIDs whose text, from "UID:" up to the next '@', splits into exactly four '_' parts;
	 * other UIDs are skipped, but scanning continues. For example, "UID:org1_c1_S12_u7@..." gives
	 * "UID:org1", "c1", "S12" and "u7", so it counts, while an id containing an extra '_' gives
	 * five parts and does not.
	 */
	public int ValidICS(String ics_data) {
		int fCount = 0;

		int startPos = 0;

		int uidStart = ics_data.indexOf("UID:", startPos);

		int uidEnd = 0;

		// Any calendar item?
		while( uidStart != uidEnd ) {

			// Pos specified from previous parse, Error catch in case
			if( uidStart == -1 )
				break;

			uidEnd = ics_data.indexOf("@", uidStart);

			if( (uidEnd == -1) || (uidStart >= uidEnd) )
				break;

			if (App.data().defines().EP_DEBUG)
				Log.i("iCal","endPos: " + uidEnd);

			String uidString = ics_data.substring(uidStart, uidEnd);

			// Check for validity of the calendar item
			String []uidArray = uidString.split("_");			

			int uidLen = uidArray.length;

			if( uidLen == 4 ) {
				// Session id
				String session_id = uidArray[2];

				if (App.data().defines().EP_DEBUG)
					Log.i("iCal","ValidICS: " + session_id);

				fCount++;
			}

			// Resuming the search at the '@' keeps each search past the current UID, so the loop
			// only moves forward and stops once indexOf returns -1.
			startPos = uidEnd;

			uidStart = ics_data.indexOf("UID:", startPos);
		}
		return fCount;
	}
	
	/**
	 * Returns false only when the text does not start with BEGIN:VCALENDAR; a failed add is logged
	 * but does not change the result. Unlike ValidICS, it accepts four or more '_' parts, and it
	 * takes the third part as the session id.
	 */
	public boolean ReadICS(String ics_data, UserProfile up, AgendaTable at, Map<String, String> agenda){

		boolean bOk = true;

		if( ics_data.startsWith("BEGIN:VCALENDAR") ) {
			String session_id;

			int uid_start;
			int uid_end;

			int start_pos;

			String email = "0";
			String FileName = "store";

			start_pos = 0;
			uid_start = ics_data.indexOf("UID:",start_pos);
			uid_end = 0;

			// Loop through all calendar items
			while( uid_start != uid_end ) {
				// Pos specified from previous parse, Error catch in case
				if( uid_start == -1 )
					break;

				uid_end = ics_data.indexOf("@", uid_start);
				// Break errors
				if( (uid_end == -1) || (uid_start >= uid_end) )
					break;

				String uid_string = ics_data.substring(uid_start,uid_end);

				// Check for validity of the calendar item
				String []uid_array = uid_string.split("_");			

				int uid_len = uid_array.length;

				if( uid_len >= 4 ) {
					// session id
					session_id = uid_array[2];
					boolean bAdd = true;
					
					// A session already in the schedule is not added a second time.
					if (up.ItemExists("agenda", "schedule", session_id))
						bAdd = false;
					else
						bAdd = up.Add("agenda","schedule", session_id, email, "store", session_id);
					// The id is removed from the caller's map whether it was newly added or
					// already present. The map ends up holding only sessions that the ICS did not
					// list under a parsable UID.
					if (agenda != null)
						agenda.remove(session_id);
					if (bAdd) {
						if (App.data().defines().EP_DEBUG)
							Log.i("iCal","Added session: " + session_id);
					} else {
						if (App.data().defines().EP_DEBUG)
							Log.i("iCal","Unable to add session: " + session_id);
					}
				}

				start_pos = uid_end;
				// Next event position
				uid_start = ics_data.indexOf("UID:",start_pos);
			}
		} else {
			bOk = false;
			if (App.data().defines().EP_DEBUG)
				Log.e("iCal","Invalid ICS file received: " + ics_data);
		}
		
		return bOk;
	}

	public String WriteICS_Header(String version, String org) {
	 	String header = "";
	 	
	 	header += "BEGIN:VCALENDAR\n";
		header += "VERSION:2.0\n";
		header += "PRODID:-//"+org+"/NORBERA//EN\n";

		return header;
	}
	
	public String WriteICS_Footer() {
	 	String footer = "";
	 	
	 	footer += "END:VCALENDAR";

		return footer;
	}
	
	/**
	 * Builds one VEVENT in which each optional property is written only when its value is
	 * non-empty. CATEGORIES and STATUS depend on dt_stamp, so an entry holding only ids yields
	 * just the BEGIN, UID and END lines.
	 */
	public String WriteICS_Entry(
			String org,
			String uid,				// Session id
			String conf,			// Conference code
			String user,
			String dt_stamp,
			String dt_start,
			String dt_end,
			String speakername,
			String speakeremail,
			String summary,
			String location,
			String desc	
			) {
		
		String ics_entry = "";
		
		ics_entry += "BEGIN:VEVENT\n";
		ics_entry += "UID:";

		// org_conf_session_user
		ics_entry += org+"_"+conf+"_"+uid+"_"+user+"@eventpilotapp.com\n";
 
		if (!dt_stamp.equals(""))
			ics_entry += "CATEGORIES:MEETING\n";

		if (!dt_stamp.equals(""))
			ics_entry += "STATUS:CONFIRMED\n";

		if (!dt_stamp.equals("")) {
			ics_entry += "DTSTAMP:"+dt_stamp + "\n"; 
		}

		if (!speakername.equals(""))
			ics_entry += "ORGANIZER:CN="+speakername+":MAILTO:"+speakeremail+"\n";

		if (!dt_start.equals("")) {
			ics_entry += "DTSTART:"+dt_start + "\n"; 
		}

		if (!dt_end.equals("")) {
			ics_entry += "DTEND:"+dt_end + "\n"; 
		}

		if (!summary.equals(""))
			ics_entry += "SUMMARY:"+summary + "\n"; 

		if (!location.equals(""))
			ics_entry += "LOCATION:"+location + "\n"; 

		
		if (!desc.equals("")) {
			String desc_2 = desc;

			// Real newlines become the two characters backslash and n, so a multi-line description
			// stays on its single DESCRIPTION line.
			desc_2 = desc_2.replace("\n", "\\n");
		
			ics_entry += "DESCRIPTION:"+desc_2 + "\n"; 

			ics_entry += "CLASS:PRIVATE\n"; 
		}

		ics_entry += "END:VEVENT\n";
		return ics_entry;
	}
	
	/**
	 * Returns an empty string, with no header, when the schedule has no sessions. With
	 * bSpeakerData false, each session becomes a bare entry carrying only its UID; with it true,
	 * sessions that GetTableData cannot find are left out.
	 */
	public String CreateICS_FromSchedule(UserProfile up, 
										AgendaTable at, 
										String user_id,
										String org,
										String conf,
										boolean bSpeakerData) {
		String ics_data = "";
		
		// Get session id's
		ArrayList<String> value_array = new ArrayList<String>();
		int value_array_size = up.GetFieldArrayFromType("agenda", "schedule", value_array);
		
		String iCal_version = "2";
		
		// Nothing to send, not valid to send anything
		if( value_array_size == 0 )
			return ics_data;

		ics_data += WriteICS_Header(iCal_version, org);
 		
		for( int i = 0; i < value_array_size; i++ ) {
 
			AgendaData ad = new AgendaData();
			
			String session_id = value_array.get(i);
			
			String date = "";
			String date_start = "";
			String date_end = "";
			
			String log_time_start = "";
			String log_time_stop = "";
			
			String speakerName = "";
			String speakerEmail = "";
			
			// This parses to conf local time as string
			String dt_start = "";
			String dt_end = "";
			
			String location = "";
			String summary = "";
			String desc = "";
			
			String dt_stamp = "";
			
			if (bSpeakerData) {
				if (at.GetTableData(session_id, ad)) {
					// Conf time is saved as TSI
					date = ad.GetDate();
					
					// Start and end share the session's date: each is that date, a space and the
					// time from TsiTo24HourTimeNoSec. Both are then converted to UTC, along with
					// the current conference-local time used for DTSTAMP.
					date_start = date+" ";
					date_end = date+" ";
					
					log_time_start = EPUtility.TsiTo24HourTimeNoSec(ad.GetStartInt());
					dt_start = date_start + log_time_start;		
					
					log_time_stop = EPUtility.TsiTo24HourTimeNoSec(ad.GetStopInt());
					dt_end = date_end + log_time_stop;

					speakerName = ad.GetSpeaker(0);

					location = ad.GetLocation();
				
					summary = ad.GetTitle();
					desc = ad.GetDesc();

					// Get current time stamp in GMT
					String lTime = EPTime.GetDateTime(EPTime.LOC_CONF,EPTime.FORMAT_YYYY_MM_DD_HH_MM);

					dt_stamp = EPUtility.GetUTCFromDateTime2(lTime);
					dt_start = EPUtility.GetUTCFromDateTime2(dt_start);	
					dt_end = EPUtility.GetUTCFromDateTime2(dt_end);	

					ics_data += WriteICS_Entry(org, session_id, conf, user_id, 
											dt_stamp,
											dt_start,	
											dt_end,
											speakerName,
											speakerEmail,
											summary,
											location,
											desc);
				}
			} else {
				ics_data += WriteICS_Entry(org, session_id, conf, user_id, 
						dt_stamp,
						dt_start,	
						dt_end,
						speakerName,
						speakerEmail,
						summary,
						location,
						desc);
			}

		}

		ics_data += WriteICS_Footer();
		
		if (App.data().defines().EP_DEBUG)
			Log.i("iCal",ics_data);

		return ics_data;
	}
	
}
