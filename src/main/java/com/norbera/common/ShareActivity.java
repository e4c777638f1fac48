/*
 * Shows a list of share buttons (Twitter, Facebook, email and LinkedIn) for one item, identified
 * by a URN passed in the intent extras. BeforeActivityCreated reads the URN, parses it into
 * activity, type and valueList, and decides which share slots exist. DefinesListViewItemView then
 * builds one button per list position, tagged with that slot's activity name, and onClick routes
 * each tag to its share handler. Every handler builds its text from CreateLink and
 * CreateUnEscapedTitle, which read the shared parse results. The Twitter path first shortens the
 * link on a background task, and the Facebook result is forwarded to the SDK's callback manager.
 */
package com.norbera.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesImageView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;
import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ShareActivity extends NorbeRaDefinesActivity implements DefinesListView.DefinesListViewHandler, DefinesImageView.DefinesImageViewHandler, View.OnClickListener {
	private static final String TAG = "ShareActivity";

	protected DefinesListView definesListView = null;
	private BaseAdapter listViewAdapter = null;
	private String urn = "";
	/**
	 * One-element arrays act as out-parameters that ParseURNForTypeAndActivity fills in; index 0
	 * holds the parsed value.
	 */
	private String[] activity = new String[1];
	private String[] type = new String[1];
	private ArrayList<String> valueList = new ArrayList<>();

	/**
	 * The SHARE_* values are list positions. A value of 100 is above any count
	 * NumDefinesListViewItems reports, so it matches no position within that count.
	 * BeforeActivityCreated overwrites these defaults.
	 */
	private int SHARE_LINKEDIN = 100;
	private int SHARE_TWITTER = 0;
	private int SHARE_FACEBOOK = 1;
	private int SHARE_EMAIL = 2;

	private int NUM_SHARE_TYPES = 3;

	private CallbackManager mFbCallbackManager;
	private ShareDialog mFbShareDialog;

	/**
	 * Returns "" if the encoding throws. UTF-8 is a charset every Java platform must support, so
	 * the catch is not expected to run.
	 */
	private String Encode(String url){
		String ret = "";
		try {
			ret += URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(TAG, "Unsupported encoding: " + e.getLocalizedMessage());
		}

		return ret;
	}

	private String GetIcon(int index){
		// Any position that matches no slot falls back to the Twitter icon.
		String ret = "nav_twitter";

		if (index == SHARE_TWITTER)
			ret = "nav_twitter";
		else if (index == SHARE_FACEBOOK)
			ret = "nav_facebook";
		else if (index == SHARE_LINKEDIN)
			ret = "nav_linkedin";
		else if (index == SHARE_EMAIL)
			ret = "nav_email";

		return ret;
	}

	private String GetText(int index){
		String ret;

		if (index == SHARE_TWITTER)
			ret = "Twitter";
		else if (index == SHARE_FACEBOOK)
			ret = "Facebook";
		else if (index == SHARE_LINKEDIN)
			ret = "LinkedIn";
		else if (index == SHARE_EMAIL)
			ret = EPLocal.getString(35);
		else
			ret = EPLocal.getString(275);

		return ret;
	}

	private String GetActivity(int index){
		String ret;

		// The returned string becomes the button tag that onClick compares against, so these
		// literals must match the ones there.
		if (index == SHARE_TWITTER)
			ret = "twitter";
		else if (index == SHARE_FACEBOOK)
			ret = "facebook";
		else if (index == SHARE_LINKEDIN)
			ret = "linkedin";
		else if (index == SHARE_EMAIL)
			ret = "email";
		else
			ret = EPLocal.getString(275);

		return ret;
	}

	private String CreateLinkEscaped(){
		String link = CreateLink();

		link = Encode(link);

		return link;
	}

	private String GetServerFromRootDomain(){
		String server = "";
		// The host is picked by substring match on ROOT_DOMAIN. A localhost root is rewritten to
		// the emulator address, but that address contains none of the four hosts, so the method
		// then returns "".
		String test = App.data().getDefine("ROOT_DOMAIN");
		//the emulator reaches the host machine at 10.0.2.2
		if (test.equals("http://localhost:8888/"))
			test = "http://10.0.2.2:8888/";

		if (test.contains("prod.share-host-a.example"))
			server = "prod.share-host-a.example";
		else if (test.contains("stage.share-host-a.example"))
			server = "stage.share-host-a.example";
		else if (test.contains("prod.share-host-b.example"))
			server = "prod.share-host-b.example";
		else if (test.contains("stage.share-host-b.example"))
			server = "stage.share-host-b.example";

		return server;
	}

	/**
	 * Builds a link only for URNs and returns "" otherwise; callers use the empty result to choose
	 * a message-style text instead. Example: type "session" becomes page=Session, because the
	 * first letter is upper-cased, followed by project, server and the first parsed value as id.
	 * type[0] must be non-empty, or substring throws.
	 */
	private String CreateLink(){
		String link = "";

		if (EPUtility.IsURN(urn)){
			link = "http://vendor-site.example/";

			String server = GetServerFromRootDomain();

			// An unrecognized root domain falls back to the production host.
			if (server.length() == 0)
				server = "prod.share-host-b.example";

			link += "appinfo.php?page=";
			link += type[0].substring(0,1).toUpperCase() + type[0].substring(1);
			link += "&project=";
			link += App.data().getDefine("EP_PROJECT_NAME");
			link += "&server=";
			link += server;
			link += "&id=";
			if (valueList.size() >= 1){
				link += valueList.get(0);
			}
		}

		return link;
	}

	private String CreateImg(){
		String img = "";

		img += App.data().getDefine("ROOT_DOMAIN");
		img += "doc/clients/";
		img += App.data().getDefine("EP_ORG_NAME");
		img += "/";
		img += App.data().getDefine("EP_PROJECT_NAME");
		img += "/";
		img += "event_static_images/icon_large.png";

		return img;
	}

	private String CreateUnEscapedTitle(){
		return CreateUnEscapedTitle(100);
	}

	/**
	 * For "xpub" the media name is returned untruncated. Other URN types fetch a title via a
	 * derived "title" URN and cut it to charLimit-1 characters, so a 150-character title with the
	 * default limit of 100 ends up 99 long. Both URN branches read valueList.get(0), so the URN
	 * must have parsed to at least one value.
	 */
	private String CreateUnEscapedTitle(int charLimit){
		String title = "";
		if (EPUtility.IsURN(urn)){
			if (type[0].equals("xpub")){
				MediaTable mediaTable = (MediaTable)App.data().getTable("media");
				MediaData mediaData = new MediaData();
				mediaTable.GetTableDataMainOnly(valueList.get(0), mediaData);
				title = mediaData.GetName();
			}
			else {
				String urn_out = EPUtility.CreateURN(type[0], "title", valueList.get(0));

				title = NorbeRaLaunchFactory.RetrieveValueFromURN(urn_out);
				if (title.length() > charLimit)
					title = title.substring(0, charLimit-1);
			}
		}
		else {
			//must be media only
			MediaTable mediaTable = (MediaTable)App.data().getTable("mediaext");
			if (mediaTable != null)
			{
				ArrayList<String>idList = new ArrayList<>();
				mediaTable.GetTableSearchId("mediaurl", urn, idList);
				if (idList.size() ==1)
				{
					MediaData mediaData = new MediaData();
					boolean res = mediaTable.GetTableData(idList.get(0), mediaData);
					if (res)
						title = mediaData.GetName();
				}
			}
		}

		return title;
	}

	private String CreateEscapedTitle(){
		return Encode(CreateUnEscapedTitle());
	}

	/**
	 * Reads one byte at a time until end of stream. toString decodes with the platform default
	 * charset. The stream is not closed here.
	 */
	private static String readInputStreamAsString(InputStream in) throws IOException {
		BufferedInputStream bis = new BufferedInputStream(in);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int result = bis.read();
		while (result != -1) {
			byte b = (byte) result;
			buf.write(b);
			result = bis.read();
		}
		return buf.toString();
	}

	private class GetTwitterTinyURL extends AsyncTask<URL, Integer, Long> {
		/**
		 * Written in doInBackground and read in onPostExecute on the UI thread, so it carries the
		 * result from one step to the next.
		 */
		String link = "";

		protected Long doInBackground(URL... urls) {
			link = CreateLink();
			if (link.length() > 0){
				// An empty TINYURL_API_URL define selects the default shortening endpoint. The
				// encoded link is appended directly, so a configured URL must end ready for the
				// parameter.
				String url = App.data().getDefine("TINYURL_API_URL").equals("") ? "http://tinyurl.com/api-create.php?url=" : App.data().getDefine("TINYURL_API_URL");
				url += Encode(link);

				try {
					URL text = new URL(url);
					URLConnection conn = text.openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					InputStream is = conn.getInputStream();

					if (is != null) {
						// The response body is the short URL, and its scheme is stripped. If
						// opening or reading throws, link keeps the long, unshortened URL.
						link = readInputStreamAsString(is);
						//drop the leading "http://" or "https://"
						if (link.startsWith("https://"))
							link = link.substring(8, link.length());
						else if (link.startsWith("http://"))
							link = link.substring(7, link.length());
					}
					else {
						link = "";
					}
				} catch (MalformedURLException e) {
					LogUtil.e(TAG, "MalformedURLException: " + e.getLocalizedMessage());
				} catch (IOException e) {
					LogUtil.e(TAG, "IOException: " + e.getLocalizedMessage());
				}
			}
			else {
				// With no link, a message sentence is built instead. Room is left for the hashtag
				// length.
				int removeLength = App.data().getDefine("TWITTER_HASH_TAG").length();

				link += EPLocal.getString(170) + " '";
				link += App.data().getDefine("CONFERENCE_NAME") + "' ";
				link += EPLocal.getString(370) + " " + EPLocal.getString(391) + " '";
				link += CreateUnEscapedTitle();
				link += "'";
				// Example: a 160-character message with a 10-character hashtag is cut to 127
				// characters, trailing spaces are removed, and "..." is appended, giving at most
				// 130.
				if (link.length() > 137) {
					link = link.substring(0, 137 - removeLength);
					while (link.endsWith(" "))
						link = link.substring(0, link.length() - 1);
					link += "...";
				}
				// Colons are percent-encoded by hand, while the rest of the text stays unencoded.
				link = link.replace(":", "%3A");
			}

			// The Long result is not used; onPostExecute reads the link field instead.
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {

		}

		protected void onPostExecute(Long result) {
			ArrayList<String> list = new ArrayList<>();
			list.add(link);
			// The text is wrapped in a twitter "msg" URN for the tweet launcher.
			String urn = EPUtility.CreateURN("twitter", "msg", list);

			NorbeRaLaunchFactory.LaunchTweetActivity2(ShareActivity.this, urn);

			// Dismisses the progress bar that twitterButtonPressed created before starting the
			// task.
			if (mProgressBar != null)
				mProgressBar.dismiss();
		}
	}

	private void twitterButtonPressed(){
		// The bar stays up until onPostExecute, which covers the network round trip.
		CreateProgressBar();

		GetTwitterTinyURL urls = new GetTwitterTinyURL();
		urls.execute();
	}

	private void facebookButtonPressed(){
		String title = App.data().getDefine("CONFERENCE_NAME");
		String img = CreateImg();
		String link = CreateLink();
		// For a non-URN item the link is "" and parses to an empty Uri.
		String desc = "";

		if (EPUtility.IsURN(urn)){
			desc += App.data().getDefine("EP_APP_NAME");
			desc += " | ";
			desc += CreateUnEscapedTitle();
		}
		else {
			desc += EPLocal.getString(170) + " '";
			desc += App.data().getDefine("CONFERENCE_NAME") + "' ";
			desc += EPLocal.getString(370) + " " + EPLocal.getString(391) + " '";
			desc += CreateUnEscapedTitle();
			desc += "'";
		}

		// If the SDK cannot show link content, the press does nothing.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setContentTitle(title)
					.setImageUrl(Uri.parse(img))
					.setContentUrl(Uri.parse(link))
					.setContentDescription(desc)
					.build();

			mFbShareDialog.show(linkContent, ShareDialog.Mode.WEB);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The Facebook SDK gets the dialog's result only through this forwarding, which is why the
		// callback manager is created before any share.
		mFbCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	private void linkedinButtonPressed(){
		String link = CreateLinkEscaped();

		//webview and back button
		String url = "http://www.linkedin.com/shareArticle?mini=true&url=";
		// The link is fully encoded, but the app name only has its spaces replaced.
		url += link;
		url += "&title=";
		url += App.data().getDefine("EP_APP_NAME").replace(" ", "%20");
		// An encoded " | " between the app name and the item title.
		url += "%20%7C%20";
		// The same escaped title, limited to 100 characters, fills both the title and summary
		// parameters.
		url += CreateEscapedTitle();
		url += "&source=";
		url += "powered%20by%20NorbeRa";
		url += "&summary=";
		url += CreateEscapedTitle();
		url += "&_mSplash=1";

		LogUtil.i(TAG, "Share LinkedIn: " + url);

		NorbeRaLaunchFactory.LaunchWebActivity(ShareActivity.this, url);
	}

	private void emailButtonPressed(){
		// The "xpub" branch mails an HTML body. It links to the slide currently shown, via
		// SlidesActivity.GetCurIndex, and includes the note stored for that slide index.
		if (type[0] != null && type[0].equals("xpub")){
			MediaTable mediaTable = (MediaTable)App.data().getTable("media");
			MediaData mediaData = new MediaData();
			mediaTable.GetTableDataMainOnly(valueList.get(0), mediaData);
			String url = mediaData.GetURL();
			String subject = App.data().getDefine("EP_APP_NAME");
			String body = "<html><head>\n";
			body += "<style type=\"text/css\">\n";
			body += "</style>\n";
			body += "</head><body>\n";

			body += "<h3 style=\"color:#505050;font-style:italic;\">";
			body += App.data().getDefine("EP_APP_NAME");
			body += " " + EPLocal.getString(110) + " for\n";
			body += "<i>" + mediaData.GetName() + "</i>";
			body += "</h3>\n";

			int curIndex = SlidesActivity.GetCurIndex(valueList.get(0));
			// The page parameter is the current slide index, so the link opens the deck where the
			// user is.
			body += "\n\n<p><a href=\"" + url + "/index.php?page=" + curIndex + "\">";
			body += EPLocal.getString(352) + " " + EPLocal.getString(111);
			body += "</a></p><p>\n";
			body += NotesViewActivity.GetNote("media", "note", valueList.get(0), String.valueOf(curIndex));
			body += "</p><hr style=\"color:#c00;background-color:#c00;height:1px;border:none;\" /><br />\n";
			body += "<p align=\"right\"><font color=\"gray\"> " + EPLocal.getString(96) + " <a href=\"http://www.vendor-site.example\">NorbeRa</a></font></p>\n";
			body += "</body></html>";

			NorbeRaLaunchFactory.LaunchEmailActivity(ShareActivity.this, "", subject, body);
		}
		else {
			String img = "";
			String link = CreateLink();

			String subject = "";
			subject += App.data().getDefine("CONFERENCE_NAME");
			// The title is added only when there is a link, so non-URN items get just the
			// conference name. The 999 limit in effect keeps the full title.
			if (link.length() > 0)
				if (valueList.size() >= 1) {
					subject += " | ";
					subject += CreateUnEscapedTitle(999);
				}

			String name = "";

			if (link.length() > 0) {
				name = App.data().getDefine("CONFERENCE_NAME");

				if (valueList.size() >= 1){
					name += " | ";
					name += CreateUnEscapedTitle(999);
					// Cleared when it would only repeat the subject, so the row heading is not
					// duplicated.
					if (subject.equals(name))
						name = "";
				}
			}
			else {
				name += EPLocal.getString(170) + " '";
				name += App.data().getDefine("CONFERENCE_NAME") + "' ";
				name += EPLocal.getString(370) + " " + EPLocal.getString(391) + " '";
				name += CreateUnEscapedTitle(999);
				name += "'";
			}

			Email email = new Email();
			email.InitEmail(subject);

			//append the user's note for a session or media item
			if (type[0] != null && type[0].equals("session") && valueList.size() == 1) {
				// Session notes are looked up under "agenda" with page "0". Only single-value URNs
				// qualify.
				String note = NotesViewActivity.GetNote("agenda", "note", valueList.get(0),  "0");
				if (!note.equals(""))
					name += "<i>" + EPLocal.getString(105)+ " " + EPLocal.getString(486) + ":</i> <br/>" + note.replace("\n", "<br/>");
			}
			else if (type[0] != null && (type[0].equals("IntHtml") || type[0].equals("media")) && valueList.size() == 1) {
				// Media and IntHtml notes come from the user profile. Issues were remapped to
				// IntHtml in BeforeActivityCreated, so their notes are read here too.
				UserProfileItem item = App.data().getUserProfile().GetItem("media", "note", valueList.get(0));
				String note = "";
				if (item != null)
					note = item.GetVal();
				if (!note.equals(""))
					name += "<i>" + EPLocal.getString(486) + ":</i> " + note;
			}

			// The image argument is always "" in this branch.
			email.PushTableRow(name, link, img, EPLocal.getString(391) + " " + EPLocal.getString(478), "", false);

			String val = email.FinishEmail();
			NorbeRaLaunchFactory.LaunchEmailActivity(ShareActivity.this, "", subject, val);
		}
	}

	/**
	 * Builds the row for one list position. The button tag from GetActivity is what onClick
	 * dispatches on.
	 */
	public View DefinesListViewItemView(View v, ViewGroup parent, final int index) {
		LinearLayout linLayout = new LinearLayout(this);
		linLayout.setMinimumHeight(60);
		linLayout.setPadding(0, 10, 0, 10);
		linLayout.setBackgroundColor(Color.TRANSPARENT);

		linLayout.setGravity(Gravity.CENTER);

		Button button = new Button(this);
		button.setBackgroundColor(App.data().defines().BANNER_COLOR);
		String tag = GetActivity(index);
		button.setTag(tag);
		button.setOnClickListener(this);
        // Leaves 80 pixels of the screen width free beside the button.
        button.setMinimumWidth(EPUtility.getScreenWidth()-80);

		String img = GetIcon(index);

		if (EPUtility.useHighDensity()) {
			// High-density screens load the "@2x" asset variant.
			img = img + "@2x";
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		Bitmap bitmapOrg = FilesUtil.getBitmapFromAssetImages("images/"+img);
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
		// The icon is scaled by scaledDensity. For example, a 48-pixel icon with scaledDensity 2.0
		// becomes 96 pixels.
		float scaleWidth = metrics.scaledDensity;
		float scaleHeight = metrics.scaledDensity;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizedBitmap = Bitmap.createBitmap(
				bitmapOrg, 0, 0, width, height, matrix, true);

		BitmapDrawable d = new BitmapDrawable(resizedBitmap);
		button.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

		button.setText(GetText(index));
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
		button.setTextColor(Color.WHITE);

		linLayout.addView(button);

		return linLayout;
	}

	public void DefinesListViewOnItemClick(View v, int pos) {
		//not used
	}

	@Override
	public void onClick(View v) {
		//method to run when button is clicked
		if (v.getTag().equals("twitter")) {
			twitterButtonPressed();
		}
		else if (v.getTag().equals("linkedin")) {
			linkedinButtonPressed();
		}
		else if (v.getTag().equals("facebook")) {
			facebookButtonPressed();
		}
		else if (v.getTag().equals("email")) {
			emailButtonPressed();
		}
		else if (v.getTag().equals("HomeButton")) {
			super.onClick(v);
		}
	}

	@Override
	public BaseAdapter GetListViewAdapter() {
		// Created once and reused on later calls.
		if (listViewAdapter == null) {
			listViewAdapter = new CustomViewAdapter(this);
		}
		
		return listViewAdapter;
	}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		// Both Facebook objects must exist before facebookButtonPressed or onActivityResult runs.
		mFbCallbackManager = CallbackManager.Factory.create();
		mFbShareDialog = new ShareDialog(this);

		try {
			// Missing extras throw and are only logged; urn then stays "", which is not a URN, so
			// the media-URL paths apply.
			urn = getIntent().getExtras().getString("urn");
		}
		catch (Exception ex){
			LogUtil.e(TAG, "BeforeActivityCreated: " + ex.getLocalizedMessage());
		}

		// When EP_HIDE_ALL_TWITTER is "true", only email remains, at position 0 with a count of 1.
		// Otherwise all four slots exist, with LinkedIn last at position 3.
		if (App.data().getDefine("EP_HIDE_ALL_TWITTER").equals("true")){
			SHARE_LINKEDIN = 100;
			SHARE_TWITTER = 100;
			SHARE_FACEBOOK = 100;
			SHARE_EMAIL = 0;

			NUM_SHARE_TYPES = 1;
		}
		else {
			SHARE_LINKEDIN = 3;
			SHARE_TWITTER = 0;
			SHARE_FACEBOOK = 1;
			SHARE_EMAIL = 2;

			NUM_SHARE_TYPES = 4;
		}

		// Must run before any button is pressed, because every share handler reads type and
		// valueList.
		EPUtility.ParseURNForTypeAndActivity(urn, activity, type, valueList);

		//issues are shared as IntHtml
		if (type[0] != null && type[0].equals("issue"))
			type[0] = "IntHtml";

		return true; //success		
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true; //success
	}

	@Override
	protected boolean HasHandler() {
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView){
		DefinesLinearView verLayout = new DefinesLinearView(false);//horizontal false
        // The #AA alpha channel makes the backdrop a translucent black.
        verLayout.SetBackgroundColor("#AA000000");
        // The 150dp top padding pushes the button list down the screen.
        verLayout.SetPadding(EPUtility.DP(25), EPUtility.DP(150), EPUtility.DP(25), 0);
		definesListView = (DefinesListView)definesView;
		definesListView.SetSeparator(false);
		definesListView.SetBackgroundColor(Color.TRANSPARENT);
		((DefinesListView)definesView).SetHandler(this);
        verLayout.AddDefinesView(definesListView);
		return verLayout;
	}

	@Override
	public void onDefinesImageViewUpdate(String imgUrl) {
		//not used
		
	}

	@Override
	public void onDefinesImageViewUpdateFailed(String imgUrl) {
		//not used
		
	}

	@Override
	public int NumDefinesListViewItems() {
		// Returns the count set in BeforeActivityCreated, 1 or 4, so only slots below it get rows.
		return NUM_SHARE_TYPES;
	}

	@Override
	public boolean DefinesListViewOnItemLongClick(View v, int pos) {
		return true;
	}
}
