/*
 * Shows the layout entries that do not fit on the main tab bar as a tappable list of titles and
 * icons. onCreate walks the layout from index maxTabs-1 to the end and fills two parallel lists
 * for MoreAdapter. A tap maps the row back to the same layout index, counts the view in the user
 * profile, and opens the entry's URL either externally or through NorbeRaLaunchFactory.
 */
package com.norbera.common.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norbera.common.Adapter.MoreAdapter;
import com.norbera.common.App;
import com.norbera.common.Defines.DefinesLayout;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.Manifest.LayoutXml;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

public class MoreActivity extends NorbeRaActivity {
    
	private static final String TAG = "MoreActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		LayoutXml layoutXml = App.getManifest().getLayoutXml();
		if (layoutXml != null) {

			DefinesLayout layout = layoutXml.GetLayout();
	
			int totalTabs = layout.GetNumLayoutItems();
	
			ArrayList<String> itemNames = new ArrayList<String>();
			ArrayList<String> itemUrls = new ArrayList<String>();
	
			// Starts at maxTabs-1, so with maxTabs 5 and 8 layout items the rows are indices 4 to
			// 7; the click handler's maxTabs+pos-1 maps row 0 back to index 4.
			for (int idx = MainTabsActivity.maxTabs-1; idx < totalTabs; idx++) {
	
				String title = layout.GetLayoutTitle(idx);
				itemNames.add(title);
	
				String baseUrl = layout.GetLayoutImg(idx);
				// An http or https image reference is passed through unchanged; a bare name
				// becomes a bundled asset path whose variant depends on the background colour.
				if (baseUrl.startsWith("http")) {
					itemUrls.add(baseUrl);
				} else {
					if (baseUrl.length() > 0) {
						// Only a background that parses to exactly opaque black picks the _sta_w
						// image; every other colour gets _sta_b.
						if (Color.parseColor(App.data().defines().EP_BACKGROUND_COLOR) == Color.BLACK) {
							itemUrls.add("images/" + baseUrl + "_sta_w@3x.png");
						} else {
							itemUrls.add("images/" + baseUrl + "_sta_b@3x.png");
						}
					} else {
						// make up for no image
						itemUrls.add("");
					}
				}
			}
	
			setContentView(FilesUtil.getResourceByName("item_icon_text", "layout",
					this));

			ListView listView = new ListView(getBaseContext());
			listView.setCacheColorHint(Color.WHITE);
			listView.setBackgroundColor(Color.TRANSPARENT);
			listView.setId(100);

			MoreAdapter adapter = new MoreAdapter(itemNames, itemUrls);
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long rowId) {

					LayoutXml layoutXml = App.getManifest().getLayoutXml();
					DefinesLayout layout = layoutXml
							.GetLayout();
					
					// Reads the layoutid attribute of the tapped entry so UserProfileHelper can
					// count it as viewed under "privt" and "layout".
					String id = layout.GetElement(MainTabsActivity.maxTabs+pos-1).GetAttribute("layoutid");
					
					UserProfileHelper.incrementViewed( App.data().getUserProfile(), "privt", "layout", id);

					LogUtil.i(TAG, "onItemClick()");
					
					String url = layout.GetLayoutURL(MainTabsActivity.maxTabs+pos-1);

					// HTTP URLs go to whatever app handles ACTION_VIEW; anything else stays inside
					// the app.
					if (EPUtility.IsHTTP(url)) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(url)));
					} else {
						CreateInternalIntent(url, pos);
					}
				}
			});

			// Replaces the layout set above, so the list is the activity's final content.
			setContentView(listView);
		}
	}

	private void CreateInternalIntent(String url, int pos){
		Intent intent = NorbeRaLaunchFactory.CreateLayoutIntent(this, MainTabsActivity.maxTabs+pos-1);
		if (intent != null) {
			
			// Keeps a url extra the factory already set and falls back to the layout URL only when
			// none is present.
			if (intent.getExtras().getString("url") == null) {
				intent.putExtra("url", url);
			}

			startActivityForResult(intent, 0);
		}
	}
}
