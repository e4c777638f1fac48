/*
 * Holds the conference's alert database and turns its rows into HTML fragments for a web view.
 * Setup copies a bundled file into place when none exists. ReOpenDatabase, which is also reached
 * after a downloaded alert.zip is unzipped, validates a file, copies it to the path from
 * FilesUtil.getDatabaseFile, reopens it and initializes the AlertTable. On the first load, or when
 * the table version is newer than the one saved in the user profile, the version is saved and
 * observers are notified. The render methods query rows for the current time and keep only those
 * that alertActive accepts after checking the date window, the device and user rules, and any
 * location boundary.
 */
package com.norbera.common.XmlData;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.norbera.common.App;
import com.norbera.common.Data.AlertData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Table.AlertTable;
import com.norbera.common.UrlFileStore;
import com.norbera.common.UserProfile;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Utils.EPBoundary;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class AlertDbData extends XmlData implements UrlFileStore.UrlFileStoreHandler {
	private static final String TAG = "AlertDbData";
	/**
	 * Null whenever no database is open; the render and view-count methods then return empty
	 * output or do nothing.
	 */
	private NorbeRaDatabase mAlertDatabase;
	/**
	 * Created lazily by GetAlertTable and kept across reopens; each new database reinitializes it
	 * with Init instead of replacing it.
	 */
	private AlertTable mAlertTable = null;
	/**
	 * Forces the first successful ReOpenDatabase on this instance to save the version and notify
	 * observers, even when the saved version is not older.
	 */
	private boolean bFirstLoad = true;

	/**
	 * Returns null while no database is open, so callers that dereference the result need
	 * mAlertDatabase to be non-null first.
	 */
	public synchronized AlertTable GetAlertTable() {
		if (mAlertTable == null) {
			if (mAlertDatabase != null) {
				mAlertTable = new AlertTable(mAlertDatabase, "alert");
			}
		}
		return mAlertTable;
	}

	public boolean Setup() {
		String confid = App.data().getCurrentConfid();
		return Setup(confid);
	}

	public boolean Setup(String confid) {
		// See if JET database already exists
		String alertFileName = FilesUtil.getFile(confid, "alert.jet");

		// If not, copy it from resources
		File alertFile = new File(alertFileName);
		// A failed copy is only logged; ReOpenDatabase still runs, and its validation check
		// decides the result.
		if (!alertFile.exists()) {
			if (!EPUtility.copyAssetToFile("data/alert.jet", alertFileName)) {
				LogUtil.e(TAG, "Alert JET CopyResourceToLocal failed");
			}
		}

		return ReOpenDatabase(alertFileName);
	}

	void CloseDatabase() {
		if (mAlertDatabase != null) {
			mAlertDatabase.close();
		}
		// Cleared so that OpenDatabase will open a new file afterwards; mAlertTable is left in
		// place.
		mAlertDatabase = null;
	}

	NorbeRaDatabase OpenDatabase(String filePath) {
		// Opens only when no database is held. If one is held, the else branch drops the reference
		// and returns null, so callers must call CloseDatabase first, as ReOpenDatabase does.
		if (mAlertDatabase == null) {
			mAlertDatabase = new NorbeRaDatabase(null, "alert.jet", false);

			if (mAlertDatabase.OpenFile(filePath)) {
				GetAlertTable();
				if (mAlertTable != null)
					mAlertTable.Init(mAlertDatabase);
			}else{
				{LogUtil.e(TAG,"NorbeRaDatabase::OpenFile failed");}
				// Reset so callers see null as failure and a later call can try again.
				mAlertDatabase = null;
			}
		}else{
			LogUtil.e(TAG,"AlertDatabase file does not exist at "+filePath);
			mAlertDatabase = null;
		}
		return mAlertDatabase;
	}

	public int GetNumItems() {
		// Requires the table to exist, that is, a database opened at least once.
		return mAlertTable.GetNumItems();
	}

	public void IncrementAlertBannersViewed() {
		if (mAlertDatabase != null) {
			ArrayList<String> ids = new ArrayList<String>();

			// Conference local time, passed to SearchTimeAndType to pick candidate rows;
			// alertActive then rechecks the exact window.
			final String curDateTime = EPTime.GetDateTime(EPTime.LOC_CONF,EPTime.FORMAT_YYYY_MM_DD_HH_MM_SS);

			GetAlertTable().SearchTimeAndType(curDateTime, "alert" /* type */, ids);

			UserProfile up;
			
			for (int ii = 0; ii < ids.size(); ii++) {
				AlertData alertData = new AlertData();
				// Each id gets a fresh AlertData, which alertActive fills from the table before
				// the type check reads it.
				if (alertActive(ids.get(ii), alertData)) {
					String type = alertData.GetType();
					if (type.equals("alert")) {
						up = App.data().getUserProfile();
						// Records a view for each active row of type "alert" under the profile's
						// "privt"/"alert" keys, keyed by the alert id.
						UserProfileHelper.incrementViewed(up, "privt", "alert", alertData.GetId());
						Log.i("AlertDbData", "IncrementAlertBannersViewed: Increment Viewed: Alert: " + alertData.GetId());
					}
				}
			}
		}
	}
	
	public String GetAlertBannersAsHtmlFragment(DownloadLibrary confImgLib) {
		String html = "";

		if (mAlertDatabase != null) {
			ArrayList<String> ids = new ArrayList<String>();

			final String curDateTime = EPTime.GetDateTime(EPTime.LOC_CONF,EPTime.FORMAT_YYYY_MM_DD_HH_MM_SS);

			// A null type is passed instead of "alert", so rows of other types can come back; any
			// type not handled below, such as "alert", adds nothing.
			GetAlertTable().SearchTimeAndType(curDateTime, null /* type */, ids);

			int numDisplayed = 0;
			
			for (int ii = 0; ii < ids.size(); ii++) {
				AlertData alertData = new AlertData();
				if (alertActive(ids.get(ii), alertData)) {
					String name = alertData.GetName();
					String desc = alertData.GetDesc();
					String color = alertData.GetColor();
					String url = alertData.GetURL();
					String icon = alertData.GetIcon();
					icon = EPUtility.StringByReplacingResourceImgPathHashCode(icon);
					String img = alertData.GetImg();
					String type = alertData.GetType();

					if (type.equals("ad")) {
						// The wrapper div is opened only before the first displayed item and
						// closed after the loop only if the count is positive, so nothing is
						// emitted when no item qualifies.
						if (numDisplayed == 0) {
							html += "<div class=\"banners\">";
						}

						// The image can be any image from anywhere in the interwebs
						if(EPUtility.IsURN(img)) {
							ArrayList<String> path = new ArrayList<String>();
							// Only a "file"/"res" URN with exactly one path part is rewritten;
							// e.g. a single part "logo" becomes "images/logo.png". Other URNs are
							// used unchanged.
							if (EPUtility.ParseURN(img, "file", "res", path)
									&& path.size() == 1) {
								// If the file starts with res, it probably has
								// a reversed hashcode appended to it, make it
								// into a useful path
								img = "images/" + path.get(0) + ".png";
							}
						} else if (EPUtility.IsHTTP(img)) {
							if (img.contains("localhost:8888")) {
								img = img.replace("localhost:8888", "10.0.2.2:8888");
							}
							
							// Check to see if we have it in our downloads library
							DownloadLibrary imgLib = confImgLib;
							// The conference library passed in takes priority; the app-wide image
							// library is the fallback.
							if (imgLib == null) {
								imgLib = App.data().getDownloadLibraryManager().getImageLibrary();
							}
							DownloadLibraryItem item = imgLib.GetItem(img);
							// When the image is not yet downloaded it is queued and blanked, which
							// skips the banner div in this render; a later render can use the
							// local file path once the library has the item.
							if (item != null) {
								// If so, point to the path in our file system
								img = item.GetFilePath();
							} else {
								// If not, send the download request
								if(!imgLib.AddItem(img)) {
									Log.e(TAG, "Unable to download event image " + img);
								}
								
								// and start it off as blank
								img = "";
							}
						}

						if(img.length() > 0) {
							html += "<div class=\"banner\" data-id=\"";
							html += htmlEncode(alertData.GetId());
							html += "\" ";
							html += " style=\"background-color:#";
							html += htmlEncode(color);
							html += "\">";
							
							// The link target is the alert's id URN, not the stored URL; the URL
							// only decides whether a link is added.
							if (url.length() > 0) {
								html += "<a href=\"";
								html += "urn:norbera:all:alert:id:";
								html += htmlEncode(alertData.GetId());
								html += "\">";
							}
							
							html += "<img class=\"banner_img\" src=\"";
							html += htmlEncode(img);
							html += "\">";
							
							if (url.length() > 0) {
								html += "</a>";
							}

							html += "</div>";
						}
						// Incremented even when no banner div was written, because the wrapper div
						// was already opened above and its closing tag depends on this count.
						++numDisplayed;
					} else if (type.equals("pdf")
							|| type.equals("youtube")
							|| type.equals("int/html")
							|| type.equals("xpub")
							|| type.equals("html") ) {
						if (numDisplayed == 0) {
							html += "<div class=\"banners\">";
						}

						// Fallback icon per type, layered behind the alert's own icon
						String style = "";
						// The fallback is appended after the alert's own icon in one
						// background-image list. CSS paints the first listed image on top, so the
						// fallback shows only where the icon is missing or transparent. "int/html"
						// gets no fallback.
						if(type.equals("pdf")) {
							style = ",url(file:///android_asset/images/icon_pdf@2x.png)";
						} else if (type.equals("youtube")) {
							style = ",url(file:///android_asset/images/tab_youtube_sta_b@3x.png)";
						} else if (type.equals("int/html")) {
							style = "";
						} else if (type.equals("xpub")) {
							style = ",url(file:///android_asset/images/tab_video_sta_b@3x.png)";
						} else if (type.equals("html")) {
							style = ",url(file:///android_asset/images/tab_url_sta_b@3x.png)";
						}

						html += "<div class=\"";
						html += type;
						html += "\" data-id=\"";
						html += htmlEncode(alertData.GetId());
						html += "\" ";
						
						String arrow = "";
						if (url.length() > 0) {
							// The arrow image and pointer cursor are added only when the row has a
							// URL, together with the onclick handler added next.
							arrow = 
									"background-image: url(file:///android_asset/images/arrow.png);" +
									"background-repeat: no-repeat;" +
									"background-position: 98% center;" +
									"background-size:10px;" +
									"cursor:pointer;";
							html += " onclick=\"window.location.href='urn:norbera:all:alert:id:";
							// The id sits in a single-quoted JavaScript string inside a
							// double-quoted attribute, so it needs both kinds of escaping.
							html += jsStringAttrEncode(alertData.GetId());
							html += "'\"";
						}
						
						
						html += " style=\"background-color:#";
						html += htmlEncode(color);
						html += ";";
						html += arrow;
						html += "\">";
						
						html += "<div class=\"icon_img\" ";
						html += "style=\"background-image:url(";
						html += htmlEncode(icon);
						html += ")";
						html += style;
						html += "\">";
						html += "</div>";
							
						html += "<span class=\"title\">";
						html += htmlEncode(name);
						html += "</span>";
				
						html += "<span class=\"desc\">";
						html += htmlEncode(desc);
						html += "</span>";
						
						html += "</div>";
						
						++numDisplayed;
					}
				}
			}

			if (numDisplayed > 0) {
				html += "</div>";
			}

		}

		return html;
	}

	private static String htmlEncode(String s) {
		// Null becomes an empty string, so a field missing from a row never produces the text
		// "null".
		return s == null ? "" : TextUtils.htmlEncode(s);
	}

	private static String jsStringAttrEncode(String s) {
		if (s == null) {
			return "";
		}
		// Backslashes are escaped first so that the backslashes added for quotes and newlines are
		// not doubled. HTML encoding comes last because the browser decodes the attribute before
		// the script runs. Example: O'Neil becomes O\'Neil, then O\&#39;Neil.
		return htmlEncode(s.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\r", "\\r").replace("\n", "\\n"));
	}

	private boolean alertActive(String id, AlertData alertData) {
		// Returns false when the row cannot be read; otherwise alertData is filled in and the
		// caller uses it.
		if (GetAlertTable().GetTableData(id, alertData)) {
			// The current date and minute of day are read here in conference local time,
			// separately from the caller's datetime.
			final int curMin = EPTime.GetMinuteOfDay(EPTime.LOC_CONF);
			final String curDate = EPTime.GetDateTime(EPTime.LOC_CONF,EPTime.FORMAT_YYYY_MM_DD);

			String start = alertData.GetStart();
			String stop = alertData.GetStop();
			if (start.equals("") || stop.equals("")) {
				LogUtil.d(TAG,"Alert " + id + " missing start/stop time");
				return false;
			}

			// First see if we are in the window
			final int startMin = EPUtility.GetTimeInMinutesFromDateTime(start);
			final int stopMin = EPUtility.GetTimeInMinutesFromDateTime(stop);

			final String startDate = EPUtility.GetDateFromDateTime(start);
			final String stopDate = EPUtility.GetDateFromDateTime(stop);

			final int compareToStartDate = EPUtility.CompareDate2(curDate, startDate);
			final int compareToStopDate = EPUtility.CompareDate2(curDate, stopDate);

			// Whole days before the start date or after the stop date fail first, and minutes
			// matter only on the boundary days. Example: start on day D at 09:00 (540) and stop on
			// day D+2 at 17:00 (1020). Day D at 08:30 (510) fails, any time on D+1 passes, and D+2
			// at 17:01 (1021) fails.
			if (compareToStartDate < 0 || compareToStopDate > 0) {
				return false;
			} else if ((compareToStartDate == 0 && curMin < startMin)
					|| (compareToStopDate == 0 && curMin > stopMin)) {
				return false;
			} else if (!ShouldDisplayAlert(alertData)) {
				return false;
			}

			// If there is a location tag, and it is not active, then do not display.
			final String location = alertData.GetIcon();
			final boolean bLocationAlert = location.startsWith("urn:norbera:all:location:");
			EPBoundary epBoundary = null;
			if (bLocationAlert) {
				epBoundary = new EPBoundary(location, alertData.GetId());
			}
			if (!bLocationAlert || (epBoundary != null && epBoundary.isActive())) {
				return true;
			}
		}
		return false;
	}

	public boolean ShouldDisplayAlert(AlertData alertData) {
		boolean bResult = true;
	    // With neither a device rule nor a user-type rule the alert is shown; otherwise every
	    // colon-separated term in each non-empty rule must pass.
	    if ((alertData.GetDevice() != null && alertData.GetDevice().length() != 0) ||
	        (alertData.GetUserType() != null && alertData.GetUserType().length() != 0)){
	        // first check for device
	        String sDevice = alertData.GetDevice();
	        int size = sDevice.length();
	        // loop through colon separated checks like "os=ios:vers=102"
	        // all of them must pass
	        if (size >0){
	            // Limit -1 keeps empty terms, so a trailing or doubled colon yields an empty term;
	            // that term fails the exactly-one-equals check and hides the alert.
	            String[] separated =  sDevice.split(":", -1);
	            ArrayList<String> splitAnd = new ArrayList<String>(Arrays.asList(separated));
	            Iterator it = splitAnd.iterator();
	            String tmp, name;
	            while (it.hasNext()){
	                // Reset for each term, so a term whose name is neither "os" nor "vers" fails
	                // and hides the alert.
	                bResult = false;
	                tmp = (String)it.next();
	                String[] splt = tmp.split("=", -1);
	                ArrayList<String> nameAndVal = new ArrayList<String>(Arrays.asList(splt));
	                if (nameAndVal.size()!=2){
	                    return false;
	                }
	                name = (String)nameAndVal.get(0);
	                // a bunch of vals separated by pipe symbol
	                String[] nspl = ((String)nameAndVal.get(1)).split("\\|", -1);
	                ArrayList<String> vals = new ArrayList<String>(Arrays.asList(nspl));
	                if (vals.size()==0){
	                    return false;
	                }
	                if (name.equals("os")){
	                    for (int ii = 0; ii < vals.size(); ++ii){
	                        tmp = (String)vals.get(ii);
	                        // Only the literal value "and" passes an os term; e.g. "os=ios|and"
	                        // passes and "os=ios" fails.
	                        if (tmp.equals("and")){
	                            bResult = true;
	                            break;
	                        }
	                    }
	                }else if (name.equals("vers")){
	                	int nAppVersion = 0;
	                	try {
							// Compared as a decimal string with the package's versionCode; e.g.
							// "vers=102|103" passes for versionCode 103. If the package lookup
							// throws, the version stays 0.
							nAppVersion = App.getAppContext().getPackageManager().getPackageInfo(
									App.data().getPackageName(), 0).versionCode;
						} catch (PackageManager.NameNotFoundException e) {
						}
	                    String appVer = "" + nAppVersion;
	                    for (int ii = 0; ii < vals.size(); ++ii){
	                        tmp = (String)vals.get(ii);
	                        if (tmp.equals(appVer)){
	                            bResult = true;
	                            break;
	                        }
	                    }
	                }
	                if (bResult == false){
	                    // all subterms must be true (last bResult)
	                    return false;
	                }
	            }

	        }
	        // next check for userType
	        String sUserType = alertData.GetUserType();
	        size = sUserType.length();
	        // e.g. "user=<id>" "user=<id1>|<id2>" "type=presenter"
	        if (size >0){
	            UserProfile up = App.data().getUserProfile();
	            // Any user-type rule needs a logged-in profile before its terms are checked.
	            if (up == null || !up.IsLoggedIn()){
	                return false;
	            }

	            String[] separated =  sUserType.split(":", -1);
	            ArrayList<String> splitAnd = new ArrayList<String>(Arrays.asList(separated));
	            Iterator it = splitAnd.iterator();
	            String tmp, name;
	            while (it.hasNext()){
	                bResult = false;
	                tmp = (String)it.next();
	                String[] splt = tmp.split("=", -1);
	                ArrayList<String> nameAndVal = new ArrayList<String>(Arrays.asList(splt));
	                if (nameAndVal.size()!=2){
	                    return false;
	                }
	                name = (String)nameAndVal.get(0);
	                // a bunch of vals separated by pipe symbol
	                String[] nspl = ((String)nameAndVal.get(1)).split("\\|", -1);
	                ArrayList<String> vals = new ArrayList<String>(Arrays.asList(nspl));
	                if (vals.size()==0){
	                    return false;
	                }
	                if (name.equals("user")){
	                    for (int ii = 0; ii < vals.size(); ++ii){
	                        tmp = (String)vals.get(ii);
	                        // A "user" term passes when any pipe-separated value equals the
	                        // logged-in user's id.
	                        if (tmp.equals(up.GetMyId())){
	                            bResult = true;
	                            break;
	                        }
	                    }
	                }else if (name.equals("type")){
	                    // get current userprofile type
	                    UserProfileItem upi = up.GetItem("user", "profile", "type");
	                    // Without a profile type item, a "type" term fails.
	                    if (upi != null){
	                        for (int ii = 0; ii < vals.size(); ++ii){
	                            tmp = (String)vals.get(ii);
	                            if (tmp.equals(upi.GetVal())){
	                                bResult = true;
	                                break;
	                            }
	                        }
	                    }
	                }
	                if (bResult == false){
	                    // all subterms must be true (last bResult)
	                    return false;
	                }
	            }

	        }

	    }
	    return true;

	}

	public String GetAlertItemsAsHtmlFragment() {
		String html = "";

		if (mAlertDatabase != null) {
			ArrayList<String> ids = new ArrayList<String>();

			final String curDateTime = EPTime.GetDateTime(EPTime.LOC_CONF,EPTime.FORMAT_YYYY_MM_DD_HH_MM_SS);

			GetAlertTable().SearchTimeAndType(curDateTime, "alert" /* type */, ids);

			// Unlike the banner fragment, this wrapper div is emitted whenever a database is open,
			// even when no alert is active.
			html += "<div class=\"alerts\">";

			for (int ii = 0; ii < ids.size(); ii++) {
				AlertData alertData = new AlertData();
				if (alertActive(ids.get(ii), alertData)) {
					String type = alertData.GetType();
					if (type.equals("alert")) {
						String name = alertData.GetName();
						String desc = alertData.GetDesc();

						html += "<div class=\"alert\" data-id=\"";
						html += htmlEncode(alertData.GetId());
						html += "\"";
						
						html += " onclick=\"window.location.href='urn:norbera:all:alert:id:";
						html += jsStringAttrEncode(alertData.GetId());
						html += "'\"";
						html += ">";

						html += "<div class=\"alert_title\">";
						html += htmlEncode(name);
						html += "</div>";

						html += "<div class=\"alert_desc\">";
						html += htmlEncode(desc);
						html += "</div>";

						html += "</div>";
					}
				}
			}

			html += "</div>";
		}

		return html;
	}

	public boolean ReOpenDatabase(String directoryPath, String fileName) {
		// No separator is inserted, so directoryPath must already end with one.
		return ReOpenDatabase(directoryPath + fileName);
	}

	public boolean ReOpenDatabase (String fullFileName) {
		boolean success = false;
		String targetDbName = FilesUtil.getDatabaseFile("alert.jet");

		boolean checkSucceeded = NorbeRaDatabase.checkDatabaseWithPath(fullFileName);
		// A file that fails validation leaves the currently open database in use, because closing
		// happens only after the check passes.
		if(checkSucceeded == false) {
			LogUtil.e(TAG, "Downloaded alert database, does not validate: " + fullFileName);
		} else {
			// Close it if it was open
			CloseDatabase();

			// Remove any previous alert.jet from the databases directory
			App.getAppContext().deleteDatabase("alert.jet");
			// Now copy over the file
			if(FilesUtil.copyFileToFile(fullFileName, targetDbName)) {
				LogUtil.i(TAG, "Copying alert.jet from " + fullFileName + " to " + targetDbName);
				NorbeRaDatabase db = OpenDatabase(targetDbName);
				if (db != null) {
					UserProfile up = App.data().getUserProfile();
					
					GetAlertTable();
					if (mAlertTable != null) {
						mAlertTable.Init(db);
					}

					// Now check if UserProfile needs to be updated with new table info
					int lastVersion = 0;
					int currentVersion [] = new int [1];
					// currentVersion[0] stays 0 if GetVersion fails, so in that case only a first
					// load saves and notifies.
					if(mAlertTable.GetVersion(currentVersion)) {
						UserProfileItem upData = up.GetItem("alert", "version", "");
						if(upData != null) {
							try {
								lastVersion = Integer.parseInt(upData.GetVal());
						    } catch (Exception e) {
								// An unparsable saved version is treated as equal to the table's,
								// so it does not trigger a version-based notification.
								lastVersion = currentVersion[0];
						    	LogUtil.e(TAG, "Exception converting UserProfile alert version to integer");
						    }
						} else {
							LogUtil.w(TAG, "Unable to fetch alert table version from UserProfile");
						}
					}  else {
						LogUtil.e(TAG, "Unable to fetch alert table version from alertTable");
					}

					// Example: saved version 4 and table version 5 saves "5" and notifies; saved 5
					// and table 5 notifies only on the first load.
					if(bFirstLoad == true || lastVersion < currentVersion[0]) {
						LogUtil.i(TAG, "New alert DB available version: " + currentVersion[0]);
						bFirstLoad = false;
						up.AddWithSystem("alert", "version", "", String.valueOf(currentVersion[0]));
						NotifyObservers();
						LogUtil.i(TAG, "Notifying observers");
					}
						
					// Success means the database opened; it does not depend on whether observers
					// were notified.
					success = true;
				} else {
					LogUtil.e(TAG, "Unable to open alert database");
				}
			} else {
				LogUtil.e(TAG, "Unable to copy alert DB file to databases directory");
			}
		}
		return success;
	}

	/**
	 * After unzipping, the extracted alert.jet goes through ReOpenDatabase, which validates and
	 * copies it like any other source.
	 */
	@Override
	public void UrlFileUpdate(String originalUrl, String path, String filename) {
		// Let's hope we got an "alert.zip" file ready for us to unzip and use
		if(FilesUtil.unzip(path, "/alert.zip") == true) {
			// It worked, hopefully
			ReOpenDatabase(path, "alert.jet");
		} else {
			LogUtil.e(TAG, "Unable to unzip alert DB file to databases directory");
		}
	}

	@Override
	public void UrlFileUpdateFailed(String url, int resultCode) {
		// Only logged; the currently open database stays in use.
		LogUtil.e(TAG, "UrlFileUpdateFailed(" + url +") = " + resultCode);
	}

	public void NotifyObservers() {
		// Marks this object changed, then notifies its observers.
		setChanged();
		notifyObservers();
	}

}
