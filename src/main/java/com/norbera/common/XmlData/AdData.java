/*
 * Keeps one shared parsed copy of the ad XML and downloads a new one no more often than the app's
 * query rate allows. GetAdXml creates the shared AdXml on first use and loads any stored ad.xml
 * into it. It may then start a download, whose callbacks reparse the stored file or fall back to
 * it and report the outcome to the optional handler. The timestamp is static, so a fetch or
 * failure on one instance also delays the others.
 */
package com.norbera.common.XmlData;

import android.util.Log;

import com.norbera.common.App;
import com.norbera.common.Manifest.AdXml;
import com.norbera.common.Manifest.Defines;
import com.norbera.common.UrlFileStore;
import com.norbera.common.Utils.LogUtil;

import java.io.InputStream;

public class AdData extends XmlData implements UrlFileStore.UrlFileStoreHandler {

	private static final String TAG = "AdData";
	/**
	 * Seconds since the epoch of the last download success or failure; zero means none yet, so the
	 * first request goes through.
	 */
	private static long lastUpdateUnixTime = 0l;
	public static AdXml adXml = null;
	
	private AdDataHandler handler = null;

	public interface AdDataHandler {
		void adDataUpdate();
		void adDataUpdateFailed();
	}
	
	public AdData(AdDataHandler handler) {
		this.handler = handler;
	}
	
	// Override Request() so we can rate limit how fast
	// this XML file gets grabbed
	@Override
	public boolean Request(String fullURL) {
		long rate = App.data().getQueryRate();
		// Math.abs also lets a request through when the clock has moved backwards. Example: rate
		// 300, last update at 1000, now 1200 gives 200, which is not over 300, so no request is
		// made.
		if(Math.abs((System.currentTimeMillis() / 1000) - lastUpdateUnixTime) > rate) {
			return super.Request(fullURL);
		}
		// A throttled call still reports true, as if the request had been started.
		return true;
	}
	
	public static AdXml GetAdXml(AdData adData) {
		if (adXml == null) {
			// Assigned before ReadAdData runs, because ReadAdData calls GetAdXml again and this
			// non-null value is what stops that call from recursing.
			adXml = new AdXml(null, "ad");
			// Read in any ad.xml we have
			adData.ReadAdData();

			// And then check for an updated version
			long rate = App.data().getQueryRate();
			if (Math.abs((System.currentTimeMillis() / 1000) - lastUpdateUnixTime) > rate) {
				String download_url = App.data().defines().getDomain();
				download_url += App.data().getDefine("AD_URL");
				if (Defines.EP_DEBUG) {
					Log.i("ApplicationData", "Ad URL = " + download_url);
				}
				adData.Request(download_url);
			}
		}

		return adXml;
	}

	int GetNumItems() {
		return adXml.GetNumItems();
	}

	public boolean ReadAdData()
	{
		boolean ret = false;
		AdXml adXml = GetAdXml(this);
		InputStream is = OpenFileInputStream("ad.xml");
		if (is != null) {
			LogUtil.d(TAG, "ReadAdData - attempting to retrieve stored ad.xml");
			adXml.parseXmlFile(is, true);
			ret = true;

			if (handler != null) {
				handler.adDataUpdate();
			}
		} else {
			LogUtil.d(TAG, "ReadAdData - no stored ad.xml");
			ret = false;
			
			if (handler != null) {
				handler.adDataUpdateFailed();
			}
		}

		return ret;
	}

	@Override
	public void UrlFileUpdate(String originalUrl, String path, String filename) {
		// We got our ad.xml file
		AdXml adXml = GetAdXml(this);
		InputStream is = OpenFileInputStream("ad.xml");
		
		adXml.parseXmlFile(is, true);
		lastUpdateUnixTime = System.currentTimeMillis() / 1000;

		if (handler != null) {
			handler.adDataUpdate();
		}
	}

	@Override
	public void UrlFileUpdateFailed(String url, int resultCode) {
		// Remember when we tried
		lastUpdateUnixTime = System.currentTimeMillis() / 1000;
		
		// Our attempt failed, but let's try to read any saved
		// ad.xml file we have
		ReadAdData();
	}

}
