/*
 * Checks that the build's R ids, resources and the support library's DrawerLayout load under
 * Robolectric, by inflating the filter drawer layout into a plain Application with the app theme.
 */
package com.norbera.common;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The build: aapt's R and resource table, and the support library's classes, load under Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildResourcesTest {
	@Test
	public void filterDrawerLayoutInflatesWithSupportDrawer() {
		Application app = RuntimeEnvironment.getApplication();
		app.setTheme(R.style.AppTheme);
		View root = LayoutInflater.from(app).inflate(R.layout.activity_filter_drawer, null);
		// The drawer id must inflate as the support DrawerLayout, and the drawer's list must
		// exist.
		assertTrue(root.findViewById(R.id.drawer) instanceof DrawerLayout);
		assertNotNull(root.findViewById(R.id.drawer_list_view));
	}
}
