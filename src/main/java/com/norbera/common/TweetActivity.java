/*
 * Builds a compose screen with a header "Send" button tagged "tweet" above a multi-line editor and
 * a countdown of characters left. The editor starts from the message that BeforeActivityCreated
 * prepares, so that text must be set before DefinesBasicViewItemView builds the view. Every edit
 * re-runs UpdateCount, and the tagged button hands the encoded text to an external web page.
 */
package com.norbera.common;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;

/* Compose a tweet: the text of the twitter:msg URN (extra urn) plus the event's hash tag,
 * sent through Twitter's web intent. */
public class TweetActivity extends NorbeRaDefinesActivity implements DefinesBasicView.DefinesBasicViewHandler {
	/**
	 * Only drives the counter; longer text is not blocked, the count just goes negative.
	 */
	private static final int MAX_TWEET_LENGTH = 140;
	private static final String TWEET_INTENT_URL = "https://twitter.com/intent/tweet?text=";

	private String message = "";
	private EditText tweetEditView = null;
	private TextView countView = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		String urn = extras != null ? extras.getString("urn") : null;
		ArrayList<String> valueList = new ArrayList<String>();
		// If the URN is missing or does not parse, message stays "" and only the hash tag can fill
		// it.
		if (urn != null && EPUtility.ParseURN(urn, "twitter", "msg", valueList)) {
			// ':' of the text is sent escaped, the URN's own separator
			message = EPUtility.CreateSeparatedString(valueList, "|", false).replace("%3A", ":");
		}

		String hashTag = App.data().getDefine("TWITTER_HASH_TAG");
		// The tag is added once; trim drops the leading space when message was empty, e.g. ""
		// becomes "#tag" rather than " #tag".
		if (hashTag.length() > 0 && !message.contains(hashTag))
			message = (message + " " + hashTag).trim();
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}

	@Override
	protected boolean HasHandler() {
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		DefinesLinearView verLayout = new DefinesLinearView(false);
		verLayout.SetWidthWrap(false);
		verLayout.SetHeightWrap(false);
		verLayout.SetBackgroundColor(Color.WHITE);

		mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
		mDefinesTitleButtonHeaderView.SetTitle(EPLocal.getString(121)); // Twitter
		mDefinesTitleButtonHeaderView.SetButtonTxt("tweet", EPLocal.getString(104), DefinesTitleButtonHeaderView.BUTTON_RIGHT_1, true); // Send
		verLayout.AddDefinesView(mDefinesTitleButtonHeaderView);

		DefinesBasicView tweetView = new DefinesBasicView();
		tweetView.SetHandler(this);
		verLayout.AddDefinesView(tweetView);
		return verLayout;
	}

	@Override
	public View DefinesBasicViewItemView() {
		int dp10 = EPUtility.DP(10);
		LinearLayout linLayout = new LinearLayout(this);
		linLayout.setOrientation(LinearLayout.VERTICAL);
		linLayout.setPadding(dp10, dp10, dp10, dp10);

		tweetEditView = new EditText(this);
		tweetEditView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		tweetEditView.setGravity(Gravity.TOP | Gravity.LEFT);
		tweetEditView.setMinLines(4);
		tweetEditView.setText(message);
		linLayout.addView(tweetEditView);

		// characters left
		countView = new TextView(this);
		countView.setGravity(Gravity.RIGHT);
		linLayout.addView(countView);
		// Must come after countView exists, since UpdateCount writes to it; this first call shows
		// the count for the prefilled text, e.g. a 120-character message shows 20.
		UpdateCount();
		tweetEditView.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				UpdateCount();
			}
		});
		return linLayout;
	}

	private void UpdateCount() {
		// Counts all characters of the editor, so 150 characters give -10, shown in red.
		int left = MAX_TWEET_LENGTH - tweetEditView.getText().length();
		countView.setText(String.valueOf(left));
		countView.setTextColor(left < 0 ? Color.RED : Color.GRAY);
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() != null && v.getTag().equals("tweet")) {
			// Uri.encode escapes the text for the query parameter; the composer then closes, as
			// the sending happens on the web page.
			NorbeRaLaunchFactory.LaunchExternalWebActivity(this, TWEET_INTENT_URL + Uri.encode(tweetEditView.getText().toString()));
			finish();
		} else {
			// Any other click, such as the header's other buttons, keeps the base activity's
			// handling.
			super.onClick(v);
		}
	}
}
