/*
 * Checks how event defines gate access to the app. The bundled sample event's defines are read
 * through App.data(), while small inline XML documents, parsed by a local helper, produce the two
 * gated cases. The per-confid authenticated flag is flipped in between to show which gate it
 * lifts.
 */
package com.norbera.common.Manifest;

import android.graphics.Color;

import com.norbera.common.App;
import com.norbera.common.Utils.SettingsHelper;
import com.norbera.epbaseinfo.EPBaseInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DefinesTest {

	@Before
	public void setUp() {
		App.resetData();
	}

	// The bundled data/defines_0.xml reaches the app through App.data(); the sample event is open.
	@Test
	public void sampleEventDefinesAreReadAndTheEventIsOpen() {
		assertEquals(EPBaseInfo.getAppConfid(), App.data().getDefine("EP_PROJECT_NAME"));
		// A name that is not defined yields an empty string, not null.
		assertEquals("", App.data().getDefine("NO_SUCH_DEFINE"));

		Defines defines = App.data().defines();
		// The colour is stored without its leading '#', so the test adds one before parsing it
		// into the int held in BANNER_COLOR.
		assertEquals(Color.parseColor("#" + App.data().getDefine("BANNER_COLOR")), defines.BANNER_COLOR);
		assertEquals("http://127.0.0.1:18642/doc/clients/norbera/attd17/data/manifest.xml", defines.getManifestUrl());

		assertFalse(defines.userMustLogin());
		assertFalse(defines.userMustAuthenticate());
	}

	// A gated event keeps its gate until the server accepted the password / the user logged in.
	@Test
	public void gatedEventsStayGatedUntilPassed() {
		Defines password = parse("Enabled");
		assertTrue(password.userMustAuthenticate());
		assertFalse(password.userMustLogin());

		Defines login = parse("UserProfile");
		assertTrue(login.userMustLogin());
		assertFalse(login.userMustAuthenticate());

		// The same Defines objects are re-queried, so the authenticated flag is read at call time.
		// It lifts only the password gate; login stays required.
		SettingsHelper.setAppAuthenticatedBool(SettingsHelper.getConfid(), true);
		assertFalse(password.userMustAuthenticate());
		assertTrue(login.userMustLogin());
	}

	/**
	 * With pwSetting "Enabled" this gives a password gate, and with "UserProfile" a login gate.
	 */
	private static Defines parse(String pwSetting) {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Defines>"
				+ "<Define name=\"EP_APP_PW_SETTING\" value=\"" + pwSetting + "\"/>"
				+ "<Define name=\"EP_USERPROFILE_ENABLED\" value=\"true\"/>"
				+ "<Define name=\"BANNER_COLOR\" value=\"336699\"/>"
				+ "</Defines>";
		DefinesXml definesXml = new DefinesXml("./defines_1.xml", "defines");
		assertTrue(definesXml.parseXmlFile(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), true));
		return definesXml.getDefines();
	}
}
