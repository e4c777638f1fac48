/*
 * Turns the user's first stored contact entry into a MECard string and draws it as a QR code sized
 * to the smaller screen side, with a line of text below. BeforeActivityCreated builds the string
 * before any view exists, and DefinesBasicViewItemView encodes it when the view is built. With no
 * decodable card, the user is sent to the contact screen and creation is refused.
 */
package com.norbera.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.Map;

/* My contact card (MECard) shown as a QR code for another attendee to scan. */
public class QRSendActivity extends NorbeRaDefinesActivity implements DefinesBasicView.DefinesBasicViewHandler {
	private static final String TAG = "QRSendActivity";

	private String meCardStr = "";

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		ArrayList<Map<String, String>> myInfo = new ArrayList<Map<String, String>>();
		MECard meCard = new MECard();
		// Only the first entry is used, and only if its val decodes as a MECard; Encode is given
		// MECARD_MAX_CHAR_LIMIT.
		if (App.data().getUserProfile().GetMyContactInfo(myInfo) > 0 && meCard.Decode(myInfo.get(0).get("val"))) {
			meCardStr = meCard.Encode(MECard.MECARD_MAX_CHAR_LIMIT);
			return true;
		}

		// no card to send yet: enter it first
		Toast.makeText(this, EPLocal.getString(215), Toast.LENGTH_SHORT).show();
		// Returns false after launching the contact screen, so this activity is not built.
		NorbeRaLaunchFactory.LaunchContactActivity(this, "0");
		return false;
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
		mDefinesTitleButtonHeaderView.SetTitle(mTitle.length() > 0 ? mTitle : EPLocal.getString(258)); // QR Code
		verLayout.AddDefinesView(mDefinesTitleButtonHeaderView);

		DefinesBasicView qrView = new DefinesBasicView();
		qrView.SetHandler(this);
		verLayout.AddDefinesView(qrView);
		return verLayout;
	}

	@Override
	public View DefinesBasicViewItemView() {
		int dp20 = EPUtility.DP(20);
		LinearLayout linLayout = new LinearLayout(this);
		linLayout.setOrientation(LinearLayout.VERTICAL);
		linLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		linLayout.setPadding(dp20, dp20, dp20, dp20);
		linLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The smaller screen side less the padding on both sides keeps the code square and on
		// screen in either orientation. At 1080 by 1920 pixels, with dp20 at 60 pixels, it is 1080
		// - 120 = 960.
		int size = Math.min(dm.widthPixels, dm.heightPixels) - 2 * dp20;
		Bitmap qrBitmap = CreateQRBitmap(meCardStr, size);
		// Without a bitmap only the text below is shown.
		if (qrBitmap != null) {
			ImageView qrImageView = new ImageView(this);
			qrImageView.setImageBitmap(qrBitmap);
			linLayout.addView(qrImageView);
		}

		TextView textView = new TextView(this);
		textView.setTextColor(Color.BLACK);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(0, dp20, 0, 0);
		textView.setText(EPLocal.getString(213));
		linLayout.addView(textView);
		return linLayout;
	}

	// the QR code of text, size x size pixels; null if it cannot be encoded
	static Bitmap CreateQRBitmap(String text, int size) {
		try {
			// Width and height are read back from the matrix rather than taken from size. The
			// pixels are laid out row by row at index y * width + x, the order createBitmap
			// expects.
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			LogUtil.e(TAG, "QR encode failed: " + e.getLocalizedMessage());
		}
		return null;
	}
}
