package com.norbera.common;

import com.norbera.common.Defines.DefinesView;
import com.norbera.common.XmlData.TwitterData;

/* The event's Twitter feed (TWITTER_SEARCH_URL): the stored feed is shown at once and
 * replaced when the requested one arrives. */
public class TwitterWebActivity extends WebActivity implements TwitterData.TwitterDataHandler {

	private TwitterData twitterData = null;
	private boolean bShown = false;

	@Override
	protected DefinesView SetHandler(DefinesView handler) {
		super.SetHandler(handler);
		// the web view is the screen, also when no activity definition gives one
		return definesWebView;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		twitterData = new TwitterData(this);
		boolean bOk = super.BuildActivityAfterViewsCreated();
		twitterData.Request(App.data().getDefine("TWITTER_SEARCH_URL"));
		return bOk;
	}

	// shows the stored feed
	@Override
	protected boolean LoadURL() {
		return twitterData.ReadTwitterData();
	}

	private void ShowTweets(final boolean bFailed) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (definesWebView == null || (bFailed && bShown))
					return;
				if (!bFailed && twitterData.GetNumTwitterItems() > 0)
					definesWebView.loadString(twitterData.GetTwitterItemsAsHtml());
				else
					definesWebView.loadString(twitterData.GetTwitterNoItemsFoundAsHtml());
				bShown = true;
			}
		});
	}

	@Override
	public void TwitterDataUpdate() {
		ShowTweets(false);
	}

	@Override
	public void TwitterDataUpdateFailed() {
		ShowTweets(true);
	}
}
