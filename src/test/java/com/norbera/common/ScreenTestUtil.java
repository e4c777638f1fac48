package com.norbera.common;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What the job tests share: a host activity for the launchers, the intent it started, the views a screen shows. */
public final class ScreenTestUtil {
	private ScreenTestUtil() {
	}

	/** A plain activity to hand to NorbeRaLaunchFactory's launchers. */
	public static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The intent the launcher started from this activity (asserted present). */
	public static Intent started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		return intent;
	}

	/** Starts the activity the intent names and runs the main looper's pending work. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(type, intent).setup().get();
			ShadowLooper.idleMainLooper();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static void click(Activity activity, String tag) {
		View view = activity.getWindow().getDecorView().findViewWithTag(tag);
		assertNotNull("no view tagged " + tag, view);
		view.performClick();
	}

	public static <T extends View> T find(Activity activity, Class<T> type) {
		T view = find(activity.getWindow().getDecorView(), type);
		assertNotNull(type.getSimpleName() + " not shown", view);
		return view;
	}

	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int idx = 0; idx < ((ViewGroup) view).getChildCount(); idx++) {
				T found = find(((ViewGroup) view).getChildAt(idx), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Every non-empty text the screen's views hold, in view order. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		texts(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void texts(View view, List<String> out) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int idx = 0; idx < ((ViewGroup) view).getChildCount(); idx++)
				texts(((ViewGroup) view).getChildAt(idx), out);
	}

	/** Every non-empty text one view (a list row) holds, in view order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		texts(view, out);
		return out;
	}

	/** Clicks the view showing the text, or the nearest parent that takes clicks. */
	public static void clickText(Activity activity, String text) {
		View view = viewWithText(activity.getWindow().getDecorView(), text);
		assertNotNull("no view shows " + text, view);
		while (!view.hasOnClickListeners() && view.getParent() instanceof View)
			view = (View) view.getParent();
		view.performClick();
	}

	public static View viewWithText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return view;
		if (view instanceof ViewGroup) {
			for (int idx = 0; idx < ((ViewGroup) view).getChildCount(); idx++) {
				View found = viewWithText(((ViewGroup) view).getChildAt(idx), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Runs the main looper, its clock moving on, until the condition holds (downloads answer on background threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		assertTrue("timed out", condition.call());
	}
}
