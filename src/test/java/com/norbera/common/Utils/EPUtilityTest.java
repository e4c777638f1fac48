package com.norbera.common.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EPUtilityTest {

	// ParseURN matches activity and type exactly and splits the value field on '|'.
	@Test
	public void parseUrnMatchesActivityAndTypeAndSplitsValues() {
		ArrayList<String> values = new ArrayList<String>();

		assertTrue(EPUtility.ParseURN("urn:norbera:all:agenda:id:S12", "agenda", "id", values));
		assertEquals(Arrays.asList("S12"), values);

		// No match returns false and leaves the list as it was, holding the values from the
		// earlier call.
		assertFalse(EPUtility.ParseURN("urn:norbera:all:event:nosearch:attd17", "event", "", values));
		assertEquals(Arrays.asList("S12"), values);

		assertTrue(EPUtility.ParseURN("urn:norbera:all:selections:agenda:Track|track|", "selections", "agenda", values));
		// A trailing '|' gives a trailing empty value, which String.split would drop.
		assertEquals(Arrays.asList("Track", "track", ""), values);

		assertTrue(EPUtility.ParseURN("urn:norbera:all:favorites::", "favorites", "", values));
		// An empty value field gives one empty string, not an empty list.
		assertEquals(Arrays.asList(""), values);
	}

	// Minutes since midnight become HH:mm:ss; minutes past midnight wrap into the next day.
	@Test
	public void tsiTo24HourTimeWrapsPastMidnight() {
		// 545 minutes = 9 x 60 + 5, so 09:05:00.
		assertEquals("09:05:00", EPUtility.TsiTo24HourTime("545"));
		// 1450 minutes = 24 h + 10 min, so 00:10:00; this overload takes an int.
		assertEquals("00:10:00", EPUtility.TsiTo24HourTime(24 * 60 + 10));
		assertEquals("23:45", EPUtility.TsiTo24HourTimeNoSec(1425));
	}

	// CompareDate2 compares days; a time part after the date does not count.
	@Test
	public void compareDate2ComparesTheDayWithOrWithoutTime() {
		assertEquals(-1, EPUtility.CompareDate2("2017-05-09", "2017-05-10"));
		// The same day gives 0 even though the second date carries 23:59.
		assertEquals(0, EPUtility.CompareDate2("2017-05-10", "2017-05-10 23:59:00"));
		assertEquals(1, EPUtility.CompareDate2("2017-05-11", "2017-05-10 23:59:00"));
	}
}
