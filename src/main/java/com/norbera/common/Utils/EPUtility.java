package com.norbera.common.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norbera.common.AgendaSelectorSet;
import com.norbera.common.App;
import com.norbera.common.IcsManager;
import com.norbera.common.NetworkStream;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.RemoteScheduleManager;
import com.norbera.common.ScheduleSyncManager;
import com.norbera.common.SelectorSet;
import com.norbera.common.Activity.MainTabsActivity;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.CategoriesXml;
import com.norbera.common.Manifest.MapsXml;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.EPTable;
import com.norbera.epbaseinfo.EPBaseInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/*
 * Static helpers used throughout the app:
 *   URNs       urn:norbera:<scope>:<activity>:<type>:<value1>|<value2>|...
 *   dates      DB date "yyyy-MM-dd", DB time "HH:mm:ss", date-time "yyyy-MM-dd HH:mm:ss",
 *              TSI = minutes since midnight; all in conference time (EPTime.LOC_CONF)
 *   strings, SQL terms, hashes, display metrics, bitmaps, asset files and server requests
 */
public class EPUtility {
	private static final String TAG = "EPUtility";

	private static final String URN_PREFIX = "urn:norbera:";
	private static final String DB_DATE = "yyyy-MM-dd";
	private static final int MINUTES_PER_DAY = 24 * 60;
	private static final int IO_BUFFER_SIZE = 4 * 1024;

	// PromptToRateApp asks once, on this visit of the home page
	private static final int RATE_APP_PROMPT_VISIT = 10;
	private static final String RATE_APP_VISITS_KEY = "urn:norbera:all:rateapp:visits:val";

	private static DisplayMetrics mDisplayMetrics = null;

	private EPUtility()
	{
		// Prevent instantiation
	}

	/////////////////////////////////////////////////////////////////////////////
	// URNs
	/////////////////////////////////////////////////////////////////////////////

	public static boolean IsURN(String s)
	{
		return s != null && s.startsWith(URN_PREFIX);
	}

	// An http(s) URL that carries a URN in its "urn" query parameter (QR codes)
	public static boolean IsURNEmbbeddedURL(String s)
	{
		if (!IsHTTP(s)) {
			return false;
		}
		return IsURN(Uri.parse(s).getQueryParameter("urn"));
	}

	/*
	 * Splits a URN into its activity, type and values. The value field is split on '|'
	 * (an empty value field gives one empty value). False if the string is not a URN of
	 * six ':' separated fields.
	 */
	public static boolean ParseURNForTypeAndActivity(String urn, String[] activity, String[] type, ArrayList<String> values)
	{
		if (!IsURN(urn)) {
			return false;
		}

		String[] fields = urn.split(":", 6);
		if (fields.length < 6) {
			LogUtil.w(TAG, "ParseURN: not enough fields in " + urn);
			return false;
		}

		activity[0] = fields[3];
		type[0] = fields[4];
		values.clear();
		values.addAll(Arrays.asList(fields[5].split("\\|", -1)));
		return true;
	}

	// True if the URN has exactly this activity and type; values then holds its values
	public static boolean ParseURN(String urn, String activity, String type, ArrayList<String> values)
	{
		String[] urnActivity = new String[1];
		String[] urnType = new String[1];
		ArrayList<String> urnValues = new ArrayList<String>();

		if (!ParseURNForTypeAndActivity(urn, urnActivity, urnType, urnValues)) {
			return false;
		}
		if (!urnActivity[0].equals(activity) || !urnType[0].equals(type)) {
			return false;
		}

		values.clear();
		values.addAll(urnValues);
		return true;
	}

	public static String CreateURN(String activity, String type, String value)
	{
		return URN_PREFIX + "all:" + activity + ":" + type + ":" + value;
	}

	public static String CreateURN(String activity, String type, ArrayList<String> values)
	{
		return CreateURN(activity, type, CreateSeparatedString(values, "|", false));
	}

	/*
	 * For a "<table>:id:<id>|..." URN every id must be given and, where the activity is
	 * a data table, exist in it. Other URNs are valid.
	 */
	public static boolean isUrnIdValid(String urn)
	{
		String[] activity = new String[1];
		String[] type = new String[1];
		ArrayList<String> values = new ArrayList<String>();

		if (!ParseURNForTypeAndActivity(urn, activity, type, values) || !type[0].equals("id")) {
			return true;
		}

		EPTable table = App.data().getTable(activity[0]);
		for (String id : values) {
			if (id.trim().equals("")) {
				LogUtil.w(TAG, "isUrnIdValid: missing id in " + urn);
				return false;
			}
			if (table != null && !table.GetTableData(id, table.createDataObject())) {
				LogUtil.w(TAG, "isUrnIdValid: no " + activity[0] + " item " + id);
				return false;
			}
		}
		return true;
	}

	// The display title of the data item a "<table>:id:<id>" URN points to
	public static boolean GeTitleFromURN(String urn, String[] title)
	{
		String[] activity = new String[1];
		String[] type = new String[1];
		ArrayList<String> values = new ArrayList<String>();

		if (!ParseURNForTypeAndActivity(urn, activity, type, values)
				|| !type[0].equals("id") || values.size() != 1) {
			return false;
		}

		EPTable table = App.data().getTable(activity[0]);
		if (table == null) {
			return false;
		}

		TableData data = table.createDataObject();
		if (!table.GetTableData(values.get(0), data)) {
			return false;
		}

		// a speaker's GetTitle() is the job title; the name is what identifies the item
		title[0] = (data instanceof SpeakerData) ? ((SpeakerData) data).GetName() : data.GetTitle();
		return title[0] != null && !title[0].equals("");
	}

	/*
	 * Replaces the hash codes a URL (or an html post value) may carry, written
	 * ##NAME## or ++NAME++: CONFID, USERNAME, PLATFORM, OS_VERSION, MODEL.
	 * With bEncode the substituted values are URL-encoded.
	 */
	public static String ModifyURLWithHashCodes(String url, boolean bEncode)
	{
		if (!url.contains("##") && !url.contains("++")) {
			return url;
		}

		url = ReplaceHashCode(url, "CONFID", App.data().getCurrentConfid(), bEncode);
		if (url.contains("##USERNAME##") || url.contains("++USERNAME++")) {
			url = ReplaceHashCode(url, "USERNAME", App.data().getUsername("urn:norbera:udent:userprofile"), bEncode);
		}
		url = ReplaceHashCode(url, "PLATFORM", "Android", bEncode);
		url = ReplaceHashCode(url, "OS_VERSION", String.valueOf(Build.VERSION.SDK_INT), bEncode);
		url = ReplaceHashCode(url, "MODEL", Build.MODEL, bEncode);
		return url;
	}

	// As ModifyURLWithHashCodes, plus CURRENTID: the id of the item being shown
	public static String ModifyURLWithHashCodesPlusID(String url, boolean bEncode, String currentId)
	{
		url = ReplaceHashCode(url, "CURRENTID", currentId, bEncode);
		return ModifyURLWithHashCodes(url, bEncode);
	}

	private static String ReplaceHashCode(String s, String name, String value, boolean bEncode)
	{
		String hashCode = "##" + name + "##";
		String plusCode = "++" + name + "++";
		if (!s.contains(hashCode) && !s.contains(plusCode)) {
			return s;
		}

		if (bEncode) {
			try {
				value = URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LogUtil.e(TAG, "ReplaceHashCode: " + e.getLocalizedMessage());
			}
		}
		return s.replace(hashCode, value).replace(plusCode, value);
	}

	public static String StringByReplacingResourceImgPathHashCode(String s)
	{
		return s.replace("##RES_IMG_PATH##", "file:///android_asset/images");
	}

	// The entries whose key starts with prefix
	public static HashMap<String, String> FindPrefix(HashMap<String, String> codes, String prefix)
	{
		HashMap<String, String> found = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : codes.entrySet()) {
			if (entry.getKey().startsWith(prefix)) {
				found.put(entry.getKey(), entry.getValue());
			}
		}
		return found;
	}

	/////////////////////////////////////////////////////////////////////////////
	// Dates and times
	/////////////////////////////////////////////////////////////////////////////

	// Minutes since midnight of "HH:mm[:ss]" or "yyyy-MM-dd HH:mm[:ss]"; 0 if there is no time
	public static int TimeSinceMidnight(String time)
	{
		if (time == null) {
			return 0;
		}

		String[] parts = time.trim().split(" ");
		String[] tokens = parts[parts.length - 1].split(":");
		if (tokens.length < 2) {
			return 0;
		}

		try {
			return Integer.parseInt(tokens[0].trim()) * 60 + Integer.parseInt(tokens[1].trim());
		} catch (NumberFormatException e) {
			LogUtil.w(TAG, "TimeSinceMidnight: invalid time " + time);
			return 0;
		}
	}

	public static int GetTimeInMinutesFromTime(String time)
	{
		return TimeSinceMidnight(time);
	}

	public static int GetTimeInMinutesFromDateTime(String dateTime)
	{
		return TimeSinceMidnight(dateTime);
	}

	// "yyyy-MM-dd" of "yyyy-MM-dd HH:mm:ss"
	public static String GetDateFromDateTime(String dateTime)
	{
		String s = dateTime.trim();
		int space = s.indexOf(' ');
		return (space < 0) ? s : s.substring(0, space);
	}

	// TSI (minutes since midnight) to "HH:mm:ss"; minutes past midnight wrap into the next day
	public static String TsiTo24HourTime(int minutes)
	{
		int m = WrapMinutes(minutes);
		return String.format(Locale.US, "%02d:%02d:00", m / 60, m % 60);
	}

	public static String TsiTo24HourTime(String minutes)
	{
		return TsiTo24HourTime(Integer.parseInt(minutes.trim()));
	}

	// TSI to "HH:mm"
	public static String TsiTo24HourTimeNoSec(int minutes)
	{
		int m = WrapMinutes(minutes);
		return String.format(Locale.US, "%02d:%02d", m / 60, m % 60);
	}

	private static int WrapMinutes(int minutes)
	{
		return ((minutes % MINUTES_PER_DAY) + MINUTES_PER_DAY) % MINUTES_PER_DAY;
	}

	// Conference "yyyy-MM-dd HH:mm[:ss]" to the iCal UTC form "yyyyMMdd'T'HHmmss'Z'"; "" if unreadable
	public static String GetUTCFromDateTime2(String dateTime)
	{
		String s = dateTime.trim();
		if (s.split(":").length == 2) {
			s += ":00";
		}

		long ms = EPTime.GetUtcMs(s);
		if (ms == 0) {
			return "";
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date(ms));
	}

	// Epoch ms of a conference "yyyy-MM-dd HH:mm:ss"; 0 if unreadable
	public static long GetTimeMs(String dateTime)
	{
		return EPTime.GetUtcMs(dateTime);
	}

	public static boolean InFuture(String dateTime)
	{
		return GetTimeMs(dateTime) > EPTime.GetTimeMs(EPTime.LOC_CONF);
	}

	// Compares two "yyyy-MM-dd" dates (-1, 0, 1); a time part after the date is ignored
	public static int CompareDate2(String date1, String date2)
	{
		return CompareDates(GetDateFromDateTime(date1), GetDateFromDateTime(date2), DB_DATE);
	}

	// Compares two "MM/dd/yyyy" dates (-1, 0, 1)
	public static int CompareDate(String date1, String date2)
	{
		return CompareDates(date1.trim(), date2.trim(), "MM/dd/yyyy");
	}

	private static int CompareDates(String date1, String date2, String format)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
		sdf.setLenient(false);
		try {
			return Integer.signum(sdf.parse(date1).compareTo(sdf.parse(date2)));
		} catch (ParseException e) {
			LogUtil.w(TAG, "CompareDate: unreadable date '" + date1 + "' or '" + date2 + "'");
			return Integer.signum(date1.compareTo(date2));
		}
	}

	// "yyyy-MM-dd" to e.g. "Wed May 10"
	public static String ConvertDateToDayOfWeekPlusShortDate(String date)
	{
		Date d = ParseDate(date, DB_DATE);
		return (d == null) ? date : new SimpleDateFormat("EEE MMM dd", Locale.getDefault()).format(d);
	}

	// "yyyy-MM-dd" in the device's short date format
	public static String GetLocalizedShortDate2(String date)
	{
		Date d = ParseDate(date, DB_DATE);
		return (d == null) ? date : android.text.format.DateFormat.getDateFormat(App.getAppContext()).format(d);
	}

	// "HH:mm:ss" in the device's time format (12 or 24 hour)
	public static String GetLocalizedTime2(String time)
	{
		TimeZone utc = TimeZone.getTimeZone("UTC");
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
		sdf.setTimeZone(utc);
		Date d;
		try {
			d = sdf.parse(time.trim());
		} catch (ParseException e) {
			LogUtil.w(TAG, "GetLocalizedTime2: invalid time " + time);
			return time;
		}

		java.text.DateFormat tf = android.text.format.DateFormat.getTimeFormat(App.getAppContext());
		tf.setTimeZone(utc);
		return tf.format(d);
	}

	// DB date "yyyy-MM-dd" as a Date (today if unreadable)
	public static Date DBDateToDate(String date)
	{
		Date d = ParseDate(date, DB_DATE);
		return (d == null) ? new Date() : d;
	}

	// DB time "HH:mm:ss" as a Date (midnight if unreadable)
	public static Date DBTimeToDate(String time)
	{
		Date d = ParseDate(time, "HH:mm");
		return (d == null) ? new Date(0) : d;
	}

	// Human-readable dates and times, as shown (and edited) in DateTimeActivity
	public static String DBDateToHRDate(String date)
	{
		return DateToHRDate(DBDateToDate(date));
	}

	public static String DateToHRDate(Date d)
	{
		return android.text.format.DateFormat.getMediumDateFormat(App.getAppContext()).format(d);
	}

	public static String DateToHRTime(Date d)
	{
		return android.text.format.DateFormat.getTimeFormat(App.getAppContext()).format(d);
	}

	// Inverse of DateToHRDate: "yyyy-MM-dd", "" if unreadable
	public static String HRDateToDBDate(String hrDate)
	{
		try {
			Date d = android.text.format.DateFormat.getMediumDateFormat(App.getAppContext()).parse(hrDate.trim());
			return new SimpleDateFormat(DB_DATE, Locale.US).format(d);
		} catch (ParseException e) {
			LogUtil.w(TAG, "HRDateToDBDate: invalid date " + hrDate);
			return "";
		}
	}

	// Inverse of DateToHRTime: "HH:mm:ss", "" if unreadable
	public static String HRTimeToDBTime(String hrTime)
	{
		try {
			Date d = android.text.format.DateFormat.getTimeFormat(App.getAppContext()).parse(hrTime.trim());
			return new SimpleDateFormat("HH:mm:ss", Locale.US).format(d);
		} catch (ParseException e) {
			LogUtil.w(TAG, "HRTimeToDBTime: invalid time " + hrTime);
			return "";
		}
	}

	// Age of a GMT time "yyyy-MM-dd'T'HH:mm:ss'Z'": "5m ago", "3h ago", "2d ago"
	public static String GetTimeSinceGMTTime(String gmtTime)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date d;
		try {
			d = sdf.parse(gmtTime.trim());
		} catch (ParseException e) {
			LogUtil.w(TAG, "GetTimeSinceGMTTime: invalid time " + gmtTime);
			return "";
		}

		long sec = (EPTime.GetTimeMs(EPTime.LOC_UTC) - d.getTime()) / 1000;
		if (sec < 3600) {
			return (sec / 60) + "m ago";
		} else if (sec < 86400) {
			return (sec / 3600) + "h ago";
		}
		return (sec / 86400) + "d ago";
	}

	// The EPLocal language for the device; English is the only table EPLocal has
	public static int GetLocalForAtivLocal()
	{
		return EPLocal.LANG_ENGLISH;
	}

	private static Date ParseDate(String s, String format)
	{
		try {
			return new SimpleDateFormat(format, Locale.US).parse(s.trim());
		} catch (ParseException e) {
			LogUtil.w(TAG, "Unable to read '" + s + "' as " + format);
			return null;
		}
	}

	/////////////////////////////////////////////////////////////////////////////
	// Strings and SQL
	/////////////////////////////////////////////////////////////////////////////

	// The caption define when captions are enabled and it is set, else the default
	public static String CaptionOverride(String defineName, String defaultCaption)
	{
		if (App.data().getDefine("EP_ENABLE_CAPTIONS").equals("true")) {
			String caption = App.data().getDefine(defineName);
			if (caption.length() > 0) {
				return caption;
			}
		}
		return defaultCaption;
	}

	// A term to put inside a quoted SQL literal ('...' or like '%...%')
	public static String ConditionSearchTermForQuery(String term)
	{
		return term.replace("'", "''");
	}

	// items joined by separator; with bQuote each item is written 'item' (for SQL IN lists)
	public static String CreateSeparatedString(Collection<String> items, String separator, boolean bQuote)
	{
		StringBuilder sb = new StringBuilder();
		boolean bFirst = true;
		for (String item : items) {
			if (!bFirst) {
				sb.append(separator);
			}
			bFirst = false;
			if (bQuote) {
				sb.append('\'').append(item).append('\'');
			} else {
				sb.append(item);
			}
		}
		return sb.toString();
	}

	public static boolean IsHTTP(String s)
	{
		if (s == null) {
			return false;
		}
		String lower = s.toLowerCase(Locale.US);
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	// Only digits
	public static boolean IsNumber(String s)
	{
		if (s.length() == 0) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	// Readable by Integer.parseInt
	public static boolean isNumeric(String s)
	{
		try {
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	// The part after the last '/' (the file name of a path or URL)
	public static String GetLastPathItemFromString(String s)
	{
		return s.substring(s.lastIndexOf('/') + 1);
	}

	// The extension of a URL's path ("pdf", "png", ...); "" if it has none
	public static String GetURLPathExtension(String url)
	{
		String path = Uri.parse(url).getPath();
		if (path == null) {
			return "";
		}
		String name = GetLastPathItemFromString(path);
		int dot = name.lastIndexOf('.');
		return (dot < 0) ? "" : name.substring(dot + 1);
	}

	public static String TruncateString(String s, int maxChars, boolean bEllipsis)
	{
		if (s.length() <= maxChars) {
			return s;
		}
		return s.substring(0, maxChars) + (bEllipsis ? "..." : "");
	}

	// The longest start of s whose UTF-8 encoding fits in maxBytes, without splitting a character
	public static String truncateWhenUTF8(String s, int maxBytes)
	{
		int bytes = 0;
		for (int i = 0; i < s.length(); ) {
			int cp = s.codePointAt(i);
			int len = (cp < 0x80) ? 1 : (cp < 0x800) ? 2 : (cp < 0x10000) ? 3 : 4;
			if (bytes + len > maxBytes) {
				return s.substring(0, i);
			}
			bytes += len;
			i += Character.charCount(cp);
		}
		return s;
	}

	private static final HashMap<String, String> HTML_ENTITIES = new HashMap<String, String>();
	static {
		HTML_ENTITIES.put("&amp;", "&");
		HTML_ENTITIES.put("&lt;", "<");
		HTML_ENTITIES.put("&gt;", ">");
		HTML_ENTITIES.put("&quot;", "\"");
		HTML_ENTITIES.put("&apos;", "'");
		HTML_ENTITIES.put("&nbsp;", "\u00a0");
	}

	// Decodes the HTML entities (named ones above and &#nn; / &#xhh;) from index start on
	public static String unescapeHTML(String source, int start)
	{
		StringBuilder sb = new StringBuilder(source);
		int i = sb.indexOf("&", start);
		while (i >= 0) {
			int j = sb.indexOf(";", i);
			if (j < 0) {
				break;
			}

			String entity = sb.substring(i, j + 1);
			String value = HTML_ENTITIES.get(entity);
			if (value == null && entity.startsWith("&#") && entity.length() > 3) {
				try {
					int cp = (entity.charAt(2) == 'x' || entity.charAt(2) == 'X')
							? Integer.parseInt(entity.substring(3, entity.length() - 1), 16)
							: Integer.parseInt(entity.substring(2, entity.length() - 1));
					value = new String(Character.toChars(cp));
				} catch (IllegalArgumentException e) {
					value = null;
				}
			}

			if (value != null) {
				sb.replace(i, j + 1, value);
				i = sb.indexOf("&", i + value.length());
			} else {
				i = sb.indexOf("&", i + 1);
			}
		}
		return sb.toString();
	}

	// Escapes text for an XML text node
	public static String ReplaceXmlText(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	// 40 hex digits
	public static String SHA1(String s)
	{
		return HexDigest("SHA-1", s);
	}

	// The first 20 hex digits of the SHA-1
	public static String SHA1_20(String s)
	{
		return SHA1(s).substring(0, 20);
	}

	// 32 hex digits
	public static String md5(String s)
	{
		return HexDigest("MD5", s);
	}

	private static String HexDigest(String algorithm, String s)
	{
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format(Locale.US, "%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(algorithm + " is not available", e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException("UTF-8 is not available", e);
		}
	}

	/*
	 * Compares dotted versions ("8.0.1"); result[0] is -1, 0 or 1 as version1 is lower,
	 * equal or higher (missing parts count as 0). False if either is not a version.
	 */
	public static boolean CompareAppVersions(String version1, String version2, int[] result)
	{
		if (version1 == null || version2 == null) {
			return false;
		}

		String[] parts1 = version1.trim().split("\\.");
		String[] parts2 = version2.trim().split("\\.");
		try {
			for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
				int v1 = (i < parts1.length) ? Integer.parseInt(parts1[i]) : 0;
				int v2 = (i < parts2.length) ? Integer.parseInt(parts2[i]) : 0;
				if (v1 != v2) {
					result[0] = (v1 < v2) ? -1 : 1;
					return true;
				}
			}
		} catch (NumberFormatException e) {
			LogUtil.w(TAG, "CompareAppVersions: invalid version " + version1 + " or " + version2);
			return false;
		}

		result[0] = 0;
		return true;
	}

	// The "#RRGGBB" colour of a track (category); null if the track has none
	public static String getTrackColor(String trackTitle)
	{
		CategoriesXml catXml = App.getManifest().getCategoriesXml();
		if (catXml == null) {
			return null;
		}
		String color = catXml.GetCategoryColor(trackTitle);
		return (color == null || color.equals("")) ? null : color;
	}

	/////////////////////////////////////////////////////////////////////////////
	// Display
	/////////////////////////////////////////////////////////////////////////////

	private static synchronized DisplayMetrics GetDisplayMetrics()
	{
		if (mDisplayMetrics == null) {
			updateResolutionSetting();
		}
		return mDisplayMetrics;
	}

	// Re-reads the display metrics (start-up and configuration changes)
	public static synchronized void updateResolutionSetting()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		metrics.setTo(App.getAppContext().getResources().getDisplayMetrics());
		mDisplayMetrics = metrics;
	}

	// dp to pixels
	public static int DP(float dp)
	{
		return Math.round(dp * GetDisplayMetrics().density);
	}

	public static int DP(int dp)
	{
		return DP((float) dp);
	}

	public static int getDensity()
	{
		return GetDisplayMetrics().densityDpi;
	}

	// Above medium density the @2x / _2x images are used
	public static boolean useHighDensity()
	{
		return getDensity() > DisplayMetrics.DENSITY_MEDIUM;
	}

	public static int getScreenWidth()
	{
		return GetDisplayMetrics().widthPixels;
	}

	/*
	 * How far the activity's window starts below the top of the screen: the status bar,
	 * and for a root activity (a tab of MainTabsActivity) also the banner row and its
	 * 1 pixel separator line above the tab content.
	 */
	public static int getStatusBarHeight(Activity activity, boolean isRoot)
	{
		int height = 0;
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId != 0) {
			height = activity.getResources().getDimensionPixelSize(resId);
		}
		if (isRoot) {
			height += MainTabsActivity.bannerHeight + 1;
		}
		return height;
	}

	/*
	 * The event banner (asset event_static_images/banner.png, @2x on high density screens)
	 * scaled to the screen width; the banner row is hidden when the event has none.
	 * The image view's minimum height is the banner height.
	 */
	public static void adjustAndSetBannerImage(Activity activity, ImageView imageView, LinearLayout bannerLayout)
	{
		String name = useHighDensity() ? "event_static_images/banner@2x.png" : "event_static_images/banner.png";
		Bitmap bmp = CreateBitampFromAssets(name);
		if (bmp == null || bmp.getWidth() == 0) {
			imageView.setImageDrawable(null);
			imageView.setMinimumHeight(0);
			bannerLayout.setVisibility(View.GONE);
			return;
		}

		int width = getScreenWidth();
		int height = bmp.getHeight() * width / bmp.getWidth();
		imageView.setImageBitmap(bmp);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		imageView.setMinimumHeight(height);
		bannerLayout.setVisibility(View.VISIBLE);
	}

	// Puts view in the place (parent, index, layout params) of the layout's placeholder view
	public static void replaceView(Activity activity, int placeholderId, View view)
	{
		View placeholder = activity.findViewById(placeholderId);
		if (placeholder == null) {
			LogUtil.e(TAG, "replaceView: no placeholder " + placeholderId);
			return;
		}

		ViewGroup parent = (ViewGroup) placeholder.getParent();
		int index = parent.indexOfChild(placeholder);
		ViewGroup.LayoutParams params = placeholder.getLayoutParams();
		parent.removeViewAt(index);
		parent.addView(view, index, params);
	}

	// An asset image, null if there is none
	public static Bitmap CreateBitampFromAssets(String path)
	{
		try (InputStream in = App.getAppContext().getAssets().open(path)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			LogUtil.w(TAG, "CreateBitampFromAssets: no asset " + path);
			return null;
		}
	}

	// A copy with rounded corners (an eighth of the shorter side)
	public static Bitmap getRoundedCornerBitmap(Bitmap src)
	{
		Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
		float radius = Math.min(src.getWidth(), src.getHeight()) / 8f;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, rect, rect, paint);
		return output;
	}

	public static int PixelHeight(Drawable d)
	{
		return d.getIntrinsicHeight();
	}

	public static int PixelWidth(Drawable d)
	{
		return d.getIntrinsicWidth();
	}

	// Light enough for black text (perceived brightness above half)
	public static boolean ColorIsLight(int color)
	{
		double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
		return brightness > 127.5;
	}

	// Releases a view tree on destroy: background callbacks and child views
	public static void UnbindDrawables(View view)
	{
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				UnbindDrawables(group.getChildAt(i));
			}
			if (!(view instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////////
	// Files and network
	/////////////////////////////////////////////////////////////////////////////

	// Copies an asset to dest: a file name in the current event's folder, or a full path
	public static boolean copyAssetToFile(String assetPath, String dest)
	{
		String path = dest.contains("/") ? dest : FilesUtil.getFile("", dest);
		File outFile = new File(path);
		outFile.getParentFile().mkdirs();

		try (BufferedInputStream in = new BufferedInputStream(App.getAppContext().getAssets().open(assetPath), IO_BUFFER_SIZE);
			 BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outFile), IO_BUFFER_SIZE)) {
			copy(in, out);
			return true;
		} catch (IOException e) {
			LogUtil.e(TAG, "copyAssetToFile(" + assetPath + ", " + path + "): " + e.getLocalizedMessage());
			return false;
		}
	}

	public static void copy(BufferedInputStream in, BufferedOutputStream out) throws IOException
	{
		byte[] buffer = new byte[IO_BUFFER_SIZE];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		out.flush();
	}

	// Deletes a file, or a folder with everything in it
	public static boolean DeleteRecursive(File file)
	{
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					DeleteRecursive(child);
				}
			}
		}
		return file.delete();
	}

	public static boolean externalDriveAvailable()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// The app's account on the event server (user name and password of every request to it)
	public static String genAuthParam1()
	{
		return EPBaseInfo.getAppConfid();
	}

	public static String genAuthParam2()
	{
		return EPBaseInfo.getAppAuthId();
	}

	/*
	 * Tells the event server, once per install and event, that the app was downloaded:
	 * GET <ROOT_DOMAIN>web/api.php?action=appdownload&confid=..&platform=Android&version=..
	 * with the app's account. Runs on a background thread; retried on the next start
	 * until the server has answered.
	 */
	public static void notifyServerOfAppDownload()
	{
		final String confid = App.data().getCurrentConfid();
		final String key = URN_PREFIX + confid + ":appdownload:notified:val";
		if (SettingsHelper.getMainSettingBool(key)) {
			return;
		}

		final String url;
		try {
			url = App.data().defines().getDomain() + "web/api.php?action=appdownload"
					+ "&confid=" + URLEncoder.encode(confid, "UTF-8")
					+ "&platform=Android"
					+ "&version=" + URLEncoder.encode(App.data().EVENT_PILOT_VERSION, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(TAG, "notifyServerOfAppDownload: " + e.getLocalizedMessage());
			return;
		}

		new Thread(new Runnable() {
			public void run() {
				NetworkStream ns = new NetworkStream();
				ns.SetAuthentication(genAuthParam1(), genAuthParam2());
				InputStream[] stream = new InputStream[1];
				int result = ns.ReadStreamFromNetwork(url, stream);
				if (result == 0) {
					try {
						stream[0].close();
					} catch (IOException e) {
						LogUtil.w(TAG, "notifyServerOfAppDownload: " + e.getLocalizedMessage());
					}
					SettingsHelper.setMainSettingBool(key, true);
					LogUtil.i(TAG, "App download sent for " + confid);
				} else {
					LogUtil.w(TAG, "App download not sent (" + result + "): " + url);
				}
			}
		}, "notifyServerOfAppDownload").start();
	}

	// Counts the visits of the home page and, on the RATE_APP_PROMPT_VISIT-th, asks once to rate the app
	public static void PromptToRateApp(final Activity activity)
	{
		int visits = 0;
		String stored = SettingsHelper.getMainSettingString(RATE_APP_VISITS_KEY);
		if (isNumeric(stored)) {
			visits = Integer.parseInt(stored);
		}
		visits++;
		SettingsHelper.setMainSettingString(RATE_APP_VISITS_KEY, String.valueOf(visits));
		if (visits != RATE_APP_PROMPT_VISIT) {
			return;
		}

		String appName = App.data().getDefine("EP_APP_NAME");
		if (appName.equals("")) {
			appName = "this app";
		}

		new AlertDialog.Builder(activity, App.data().GetDialogTheme())
				.setMessage("If you enjoy using " + appName + ", please take a moment to rate it.")
				.setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener() {	// OK
					public void onClick(DialogInterface dialog, int which) {
						NorbeRaLaunchFactory.RateApp(activity, activity.getPackageName());
					}
				})
				.setNegativeButton(EPLocal.getString(13), new DialogInterface.OnClickListener() {	// Cancel
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	/*
	 * The manager that keeps the user's schedule in step with the server: ScheduleSyncManager
	 * (posts schedulesync XML to EP_ICS_UPLOAD_URL) when the define EP_ICS_MODE is
	 * "ScheduleSync", else IcsManager (iCal download/upload; EP_ICS_MODE "Slave" only downloads).
	 */
	public static RemoteScheduleManager getRemoteScheduleManager(IcsManager.IcsManagerHandler handler, boolean upload)
	{
		if (App.data().getDefine("EP_ICS_MODE").equals("ScheduleSync")) {
			return new ScheduleSyncManager(handler);
		}
		return new IcsManager(handler, upload);
	}

	/*
	 * "Near me" for a session: the top-level sessions that run at the same time on the same
	 * day (concurrent), and of those the ones at the locations near the session's location
	 * on its map (MapsXml.GetLocationsNearby, nearest first), as one list of session ids
	 * per nearby location. The session list SessionNearMeDataSource shows.
	 */
	public static void getNearMeList(AgendaData session, ArrayList<TableData> concurrent, ArrayList<ArrayList<String>> nearLocations)
	{
		concurrent.clear();
		nearLocations.clear();

		AgendaTable agendaTable = (AgendaTable) App.data().getTable("agenda");
		if (agendaTable == null) {
			return;
		}

		// query with a selector set of our own, and no id list, then restore the table's
		SelectorSet[] previousSelectorSet = null;
		if (agendaTable.isOverrideSelectorSetSet()) {
			previousSelectorSet = new SelectorSet[] { agendaTable.getCurrentSelectorSet() };
		}
		ArrayList<String> previousWhereIn = new ArrayList<String>(agendaTable.getWhereIn());

		agendaTable.SetOverrideSelectorSet(new SelectorSet[] { new AgendaSelectorSet() });
		agendaTable.clearWhereIn();
		agendaTable.AddSelector("parent", "");

		String date = session.GetDate();
		int num = agendaTable.SearchConcurrentTimeCount(date, session.GetStart(), session.GetStop());
		for (int i = 0; i < num; i++) {
			concurrent.add(new AgendaData());
		}
		if (num > 0) {
			agendaTable.SearchConcurrentTime(date, session.GetStart(), session.GetStop(), concurrent, true);
		}

		if (previousSelectorSet != null) {
			agendaTable.SetOverrideSelectorSet(previousSelectorSet);
		} else {
			agendaTable.clearOverrideSelectorSet();
		}
		agendaTable.setWhereIn(previousWhereIn);

		MapsXml mapsXml = App.getManifest().getMapsXml();
		if (mapsXml == null || concurrent.size() == 0) {
			return;
		}

		String location = session.GetLocation();
		Integer[] mapIndex = new Integer[1];
		ArrayList<String> nearby = new ArrayList<String>();
		if (mapsXml.GetLocationsNearby(location, mapIndex, nearby) <= 0) {
			return;
		}

		for (String near : nearby) {
			if (near.equals(location)) {
				continue;
			}
			ArrayList<String> ids = new ArrayList<String>();
			for (TableData data : concurrent) {
				AgendaData agendaData = (AgendaData) data;
				if (near.equals(agendaData.GetLocation())) {
					ids.add(agendaData.GetId());
				}
			}
			if (ids.size() > 0) {
				nearLocations.add(ids);
			}
		}
	}
}
