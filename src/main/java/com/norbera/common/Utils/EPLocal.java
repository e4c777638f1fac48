/*
 * Holds the app's user-facing texts in a static two-dimensional array, indexed first by language
 * and then by string id, which the static initializer fills once when the class loads. SetLanguage
 * only records a language number, and init turns it into the active column, falling back to
 * English when no table exists for that language. getString(id) reads from the active column,
 * while the two-argument getString reads any column directly after checking its bounds. So a
 * language change reaches getString(id) only after SetLanguage is followed by init.
 */
package com.norbera.common.Utils;

/*
 * The app's numbered string table. Every user-facing string is looked up by id
 * (EPLocal.getString(id)); the table holds one column of strings per language.
 * Language 0 is English, the base column: DefinesLayout.GetLayoutTitle matches the
 * English layout titles against it to find the id of a title. English is the only
 * table; ids that no code uses have no entry.
 */
public class EPLocal {
	public static final int LANG_ENGLISH = 0; // EPUtility.GetLocalForAtivLocal() answers this for English
	/**
	 * Also the id bound that the two-argument getString checks before indexing.
	 */
	private static final int NUM_STRINGS = 543; // ids 0..542

	/**
	 * There is only one row, so mTables.length is 1 and LANG_ENGLISH is the only valid language
	 * index. Every slot starts as null and stays null unless the static block assigns it.
	 */
	private static final String[][] mTables = new String[1][NUM_STRINGS];
	/**
	 * SetLanguage only records this value; it takes effect when init runs.
	 */
	private static int mLanguage = LANG_ENGLISH;
	/**
	 * Static fields initialize in textual order, so this already points at the array that the
	 * static block fills below. getString(id) therefore returns English before init is ever
	 * called.
	 */
	private static String[] mStrings = mTables[LANG_ENGLISH];

	static {
		// Writes into the shared row through a local alias, so the entries also show through
		// mStrings. Ids are assigned sparsely, and skipped ids such as 1 or 4 stay null.
		String[] s = mTables[LANG_ENGLISH];
		s[0] = "This app puts the event program, speakers, exhibitors, maps and your own notes and schedule on your device.";
		s[2] = "Powered by NorbeRa";
		s[3] = "New event information is available. Restart now to update?";
		s[8] = "Back";
		s[9] = "Block";
		s[13] = "Cancel";
		s[15] = "contact info is already saved.";
		s[17] = "Contacts";
		s[26] = "Done";
		s[27] = "Page load error";
		s[30] = "Did you know?";
		s[35] = "Email";
		s[37] = "Email My Notes";
		s[41] = "Error";
		s[45] = "Exhibitors";
		s[54] = "Unable to load page";
		s[55] = "Please check your Internet connection and try again later.";
		s[57] = "Map";
		// Some texts repeat under several ids: Map at 57 and 58, Email at 35 and 143, Notes at
		// 145, 268 and 486, and more. A lookup by English text alone can therefore match more than
		// one id.
		s[58] = "Map";
		s[59] = "Media";
		s[60] = "Attendees";
		s[73] = "More";
		s[74] = "No Internet Connection";
		s[78] = "No results found.";
		s[80] = "No tweets found.";
		s[81] = "Now";
		s[82] = "OK";
		s[85] = "Password";
		s[86] = "This card has no first and last name.";
		s[87] = "Invalid username or password.";
		s[91] = "Agenda";
		s[96] = "Created by";
		s[98] = "Scheduled";
		s[99] = "You have not added any sessions to your schedule yet.";
		s[102] = "Search";
		s[103] = "Searching";
		s[104] = "Send";
		s[105] = "Session";
		s[107] = "Sessions";
		s[108] = "Settings";
		s[109] = "Share Contact";
		s[110] = "notes";
		s[111] = "slide";
		s[112] = "You are offline. Content will update when you are back online.";
		s[115] = "Speakers";
		s[121] = "Twitter";
		s[129] = "This QR code is not recognized.";
		s[133] = "Username";
		s[135] = "Sessions Near Me";
		s[136] = "Log in";
		s[137] = "My Contact Info";
		s[138] = "First name";
		s[139] = "Last name";
		s[140] = "Title";
		s[141] = "Phone";
		s[142] = "Organization";
		s[143] = "Email";
		s[144] = "Website";
		s[145] = "Notes";
		s[148] = "Offline";
		s[149] = "The journal could not be loaded.";
		s[150] = "You are not authorized to view this journal.";
		s[152] = "Loading";
		s[158] = "Edit my card";
		s[160] = "Delete this contact?";
		s[161] = "Contact deleted.";
		s[162] = "No contact selected.";
		s[163] = "Find Your Event";
		s[164] = "Filter";
		s[167] = "No matching event was found.";
		s[170] = "Download";
		s[171] = "Delete";
		s[174] = "Delete this event from your device?";
		s[176] = "Activate this event? The app will restart.";
		s[177] = "Downloaded";
		s[179] = "Upcoming Events";
		s[180] = "Past Events";
		s[181] = "Downloading";
		s[182] = "Loading events";
		s[183] = "Unable to reach the event server. Please check your Internet connection.";
		s[184] = "Updating";
		s[185] = "Current Events";
		s[186] = "No storage is available to download the event.";
		s[187] = "Download failed";
		s[190] = "Active";
		s[191] = "Available";
		s[192] = "Contact Info";
		s[193] = "Edit contact";
		s[194] = "You have no contacts yet. Scan another attendee's QR code to add one.";
		s[196] = "Unable to delete the contact.";
		s[198] = "Exit";
		s[199] = "No events are available.";
		s[200] = "Password verified.";
		s[201] = "Invalid password.";
		s[202] = "Internet connection required";
		s[204] = "could not be opened";
		s[206] = "Add a note";
		s[207] = "Use Filter to show only your starred items, notes or scheduled sessions.";
		s[208] = "Main Session";
		s[213] = "Let another attendee scan your QR code to share your contact info, or scan theirs to save their card.";
		s[215] = "Please enter your contact info first.";
		s[217] = "Slide Authentication";
		s[219] = "Exiting...";
		s[221] = "s Contact Info";
		s[222] = "Unable to save the contact.";
		s[224] = "Do you want to exit the app?";
		s[225] = "Activate";
		s[226] = "No Sessions";
		s[227] = "There are no sessions to show.";
		s[231] = "An Internet connection is required to log in. Trying again shortly...";
		s[235] = "No Matching Items";
		s[236] = "No items match the current filters. Change or clear the filters to see more.";
		s[255] = "Schedule Sync";
		s[257] = "Filters";
		s[258] = "QR Code";
		s[260] = "Not Yet Submitted";
		s[261] = "Submitted";
		s[264] = "Later";
		s[265] = "Restart Now";
		s[268] = "Notes";
		s[272] = "Submitted";
		s[273] = "Added";
		s[274] = "Removed";
		s[275] = "Unavailable";
		s[277] = "You have a new message";
		s[278] = "new messages";
		s[279] = "Maximum message length reached.";
		s[280] = "Remove";
		s[281] = "Mark as Spam";
		s[282] = "Search attendees";
		s[283] = "Please enter your name in My Profile and make your profile visible.";
		s[289] = "History";
		s[291] = "Article not found.";
		s[292] = "Messages";
		s[293] = "New Messages";
		s[294] = "My Profile";
		s[295] = "Use Filter to show only your conversations, new messages or your profile.";
		s[296] = "No camera is available on this device.";
		s[297] = "Point the camera at a QR code.";
		s[298] = "Contact not saved.";
		s[310] = "Starred";
		s[311] = "My Schedule";
		s[312] = "My";
		s[314] = "Enter search term";
		s[319] = "More results";
		s[321] = "Filter";
		s[322] = "Clear";
		s[325] = "Comments";
		s[333] = "Journal";
		s[338] = "This device is low on memory. The app may run slowly.";
		s[345] = "Log In";
		s[346] = "Log Out";
		s[348] = "Add Personal Meeting";
		s[352] = "View";
		s[355] = "Invalid Date";
		s[358] = "Event app inquiry";
		s[359] = "Sent from the event app";
		s[360] = "Send email";
		s[361] = "No email app is installed.";
		s[362] = "Error loading page";
		s[364] = "The download is taking longer than expected. Please check your connection.";
		s[366] = "Edit Personal Meeting";
		s[367] = "Meeting Title";
		s[368] = "Delete This Appointment";
		s[369] = "Please choose a date between";
		s[370] = "and";
		s[371] = "Please enter a valid date for the meeting.";
		s[373] = "Loading";
		s[374] = "Sending";
		s[376] = "Schedule sync is not set up. Enter your username and password in Settings to sync your schedule.";
		s[377] = "Syncing schedule";
		s[378] = "Schedule sync failed.";
		s[379] = "Unable to sync your schedule. Please check your username and password.";
		s[381] = "Select values to narrow the list";
		s[382] = "Logging In";
		s[386] = "Date:";
		s[387] = "Start:";
		s[388] = "Stop:";
		s[391] = "view";
		s[394] = "Log In";
		s[398] = "Issue";
		s[399] = "Find";
		s[400] = "Log in to comment, message other attendees and keep your notes and schedule on all your devices.";
		s[401] = "Register";
		s[402] = "Don't ask again";
		s[403] = "Tip";
		s[404] = "You can log in at any time from Settings.";
		s[405] = "Please wait";
		s[406] = "You are now logged in.";
		s[407] = "You have been logged out.";
		s[408] = "Switch User";
		s[409] = "Registration failed. Choose another user name and fill in every field.";
		s[449] = "Data Sync";
		s[450] = "PDF Authentication";
		s[451] = "Please complete your profile";
		s[452] = "Welcome";
		s[453] = "You are logged in as";
		s[454] = "Connection status:";
		s[455] = "Online";
		s[457] = "No Internet Connection";
		s[458] = "Logging in requires an Internet connection. Please try again later.";
		s[459] = "Your profile must be visible to other attendees before you can comment or send messages.";
		s[460] = "Visible to others";
		s[464] = "Remove your photo?";
		s[465] = "User Profile";
		s[466] = "Choose a photo";
		s[467] = "Camera";
		s[468] = "File";
		s[469] = "Comments";
		s[478] = "online";
		s[479] = "You cannot post a comment yet.";
		s[485] = "Read Full Article";
		s[486] = "Notes";
		s[498] = "Day";
		// The %s is stored as written, and getString returns it unformatted.
		s[500] = "You can find all your notes under %s.";
		s[504] = "All";
		s[505] = "Morning";
		s[506] = "Afternoon";
		s[507] = "Type";
		s[508] = "List";
		s[509] = "There are no upcoming sessions.";
		s[510] = "There are no sessions in progress right now.";
		s[513] = "The attendee list is only available to attendees who are logged in.";
		s[517] = "You have blocked";
		s[518] = "Unblock";
		s[519] = "Tap here to unblock.";
		// Ids 522 and 523 carry the ##DATE## and ##TIME## tokens literally; nothing in this class
		// replaces them.
		s[522] = "This content will be available on ##DATE## at ##TIME##.";
		s[523] = "This content is no longer available. It expired on ##DATE## at ##TIME##.";
		s[524] = "The availability of this content cannot be checked right now. Please connect to the Internet and try again.";
		s[525] = "Tap here to log in.";
		s[528] = "Use Cellular Data?";
		s[529] = "Event updates can be large. Download them over cellular data, or wait for Wi-Fi?";
		s[530] = "Wi-Fi Only";
		s[531] = "Use Cellular";
		s[532] = "App Settings";
		s[533] = "Notifications";
		s[534] = "Allow notifications to receive event alerts and new messages.";
		s[535] = "Cellular Data Use";
		s[536] = "Download event updates over Wi-Fi only to keep cellular data use low.";
		s[537] = "Open Settings";
		s[538] = "Evening";
		s[539] = "Upcoming";
		s[540] = "Filtered by";
		s[541] = "Upcoming Sessions";
	}

	private EPLocal()
	{
		// Prevent instantiation
	}

	/**
	 * Accepts any int without checking it; an out-of-range value is only handled later by the
	 * fallback in init.
	 */
	public static void SetLanguage(int language)
	{
		mLanguage = language;
	}

	// Selects the table of the language set by SetLanguage; a language without a table uses English
	public static void init()
	{
		// Example: after SetLanguage(3), 3 is not below mTables.length of 1, so mStrings becomes
		// the English row. A negative language falls back the same way.
		mStrings = (mLanguage >= 0 && mLanguage < mTables.length) ? mTables[mLanguage] : mTables[LANG_ENGLISH];
	}

	/**
	 * Has no bounds check. An id below 0 or at or above 543 throws ArrayIndexOutOfBoundsException,
	 * and an id without an entry, such as 1, returns null.
	 */
	public static String getString(int id)
	{
		return mStrings[id];
	}

	// Returns null where the language has no entry for the id
	public static String getString(int id, int language)
	{
		// Checks both indexes first, so getString(600, 0) and getString(5, 1) return null instead
		// of throwing. getString(82, 0) passes the checks and returns OK.
		if (language < 0 || language >= mTables.length || id < 0 || id >= NUM_STRINGS) {
			return null;
		}
		// Reads the requested column directly, ignoring mLanguage and the active column chosen by
		// init.
		return mTables[language][id];
	}
}
