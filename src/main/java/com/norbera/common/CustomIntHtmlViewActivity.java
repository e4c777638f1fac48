/*
 * Extends the HTML view's token replacement with asset jQuery paths, the platform name, SDK level
 * and device model. The title bar shows only when the activity is not root, and the manifest
 * update prompt is not blocked.
 */
package com.norbera.common;

import android.os.Build;

import org.apache.commons.lang3.StringUtils;

public class CustomIntHtmlViewActivity extends IntHtmlViewActivity {
	@Override
	protected String DoStringReplacements(String str, boolean toMakePublic) {
		// First call the base class version
		String ret = super.DoStringReplacements(str, false);
		// Both jQuery tokens map to the same asset folder.
		String jqmPath = "file:///android_asset/jquery/";
		mOrigStrings.add("##JQUERY_PATH##");
		mReplStrings.add(jqmPath);
		mOrigStrings.add("##JQM_PATH##");
		mReplStrings.add(jqmPath);
		mOrigStrings.add("##PLATFORM##");
		mReplStrings.add("Android");
		mOrigStrings.add("##OS_VERSION##");
		mReplStrings.add(String.valueOf(Build.VERSION.SDK_INT));
		mOrigStrings.add("##MODEL##");
		mReplStrings.add(Build.MODEL);

		// Do the replacements and return
		if (toMakePublic) {
			ret = StringUtils.replaceEach(ret,
					mOrigStrings.toArray(new String[0]),
					mReplStrings.toArray(new String[0]));
		}

		return ret;
	}

	@Override
	protected boolean ShowTitleBar() {
		return !isRoot();
	}

	@Override
	protected boolean blockManifestUpdatePrompt() {
		return false;
	}

}
