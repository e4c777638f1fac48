/*
 * Abstract base for the toolkit's views. Each subclass builds its Android view in BuildView, keeps
 * it in view, and may keep child DefinesViews in list. AddDefinesView builds a child at once and
 * appends it to this view's ViewGroup, while subclasses such as the toolbar queue children and
 * build them themselves. Colors default to the app-wide defines. GetView(name) looks up a direct
 * child by name, and image callbacks are posted to the main thread.
 */
package com.norbera.common.Defines;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.norbera.common.App;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.ImageDisplayer;
import com.norbera.common.ImageReceiver;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Manifest.NorbeRaXml;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

//
// Base Defines View
//

public abstract class DefinesView extends NorbeRaXml implements
		ImageReceiver.ImageReceivedCallback {
	private static final String TAG = "DefinesView";
	protected View view;
	protected Activity activity;

	public abstract View BuildView(Context context);

	protected int gravity = Gravity.CENTER_HORIZONTAL;
	protected int bgColor = 0;
	protected int fgColor = Color.WHITE;

	protected boolean storeImages = true;

	// list of sub elements
	protected List<DefinesView> list = new ArrayList<DefinesView>();

	//
	// DefinesView
	//
	public DefinesView() {
		// Color.parseColor throws IllegalArgumentException for an unparsable color string, and
		// this constructor does not catch it, unlike SetBackgroundColor(String).
		super((Element) null, "");

		this.bgColor = Color.parseColor(App.data().defines().EP_BACKGROUND_COLOR);
		this.fgColor = Color.parseColor(App.data().defines().EP_FOREGROUND_COLOR);
	}

	public DefinesView(NorbeRaElement el) {
		super(el, "");
		if (el != null) {

			DefinesView view = null;

			// For each sub item of the element, a child is created by the factory from its tag
			// name and added through AddDefinesView, with activity as the build context.
			int num = getNumSubItems(0);
			for (int i = 0; i < num; i++) {
				String tag = this.GetElement(i).GetTagName();

				view = NorbeRaViewFactory.CreateDefinesView(this.activity,
						tag);
				AddDefinesView(activity, view);
			}
		}
	}

	//
	// Add a DefinesView to this Defines View
	//
	public boolean AddDefinesView(Context context, DefinesView view) {

		boolean ret = false;
		DefinesView sub = null;

		// Precondition: this.view must already be a ViewGroup built by BuildView, because the
		// child is built right away and cast-added to it. The child's view is tagged with its
		// DefinesView so it can be mapped back. A null child is logged and false is returned.
		if (view != null) {
			sub = view;
			list.add(sub);

			View subView = sub.BuildView(context);

			// set tag
			subView.setTag(sub);

			((ViewGroup) this.view).addView(subView);

			ret = true;
		} else {
			LogUtil.e(TAG, "Unable to create DefinesView: ");
		}

		return ret;
	}

	public void SetBackgroundColor(int color) {
		bgColor = color;
	}

	public void SetBackgroundColor(String color) {
		// When parsing fails the previous color is kept: "#FF0000" gives red, while "xyz" leaves
		// bgColor unchanged.
		int c = bgColor;

		try {
			c = Color.parseColor(color);
		} catch (IllegalArgumentException e) {
			LogUtil.e(TAG, "IllegalArgumentException: " + e.getLocalizedMessage());
		} catch (Exception e) {
			LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
		}

		bgColor = c;
	}

	public void SetForegroundColor(int color) {
		fgColor = color;
	}
	
	public void SetGravity(int newGravity) {
		gravity = newGravity;
	}

	public Element GetElement() {
		return elem;
	}

	public String GetAttr(String aName) {
		String ret = "";

		// Returns "" when there is no element; a DOM element also returns "" for an attribute that
		// is missing.
		if (elem != null) {
			ret = elem.getAttribute(aName);
		}

		return ret;
	}

	public View GetView() {
		return view;
	}

	public View GetView(String name) {
		View view = null;

		LogUtil.i(TAG, "GetView(" + name + ")");

		// A linear search over direct children only, returning the first child whose name matches.
		// The result is null when no child matches, or when the matching child has not been built
		// yet.
		int size = list.size();
		for (int i = 0; i < size; i++) {
			DefinesView defView = list.get(i);

			if (defView.GetName().equals(name)) {
				LogUtil.i(TAG, "View found");

				view = defView.GetView();
				return view;
			}
		}

		LogUtil.e(TAG, "GetView(" + name + ") unable to find view");

		return view;
	}

	public void setStoreImages(boolean storeImages) {
		this.storeImages = storeImages;
	}

	public void onImageReceived(ImageDisplayer displayer) {
		// The displayer is posted to the main looper, so the image is applied on the UI thread
		// whichever thread delivered it.
		final Handler h = new Handler(Looper.getMainLooper());
		h.post(displayer);
	}
}
