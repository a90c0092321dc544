/*
 * Checks, one rule at a time, helpers in the util package: XmlUtils turning a SOAP reply into
 * nested maps, CheckInputUtil's character-class tests, TimeUtil's formats, and IpaddressUtil's
 * network checks read from a shadowed ConnectivityManager. Each test calls the helpers directly
 * and shares no state with the others.
 */
package com.ralviria.qqy.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The rules the sign-in jobs rest on: the SOAP answer as maps, input checks, times, network type. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	@Test
	@SuppressWarnings("unchecked")
	public void soapAnswerBecomesNestedMapsWithoutPrefixes() throws Exception {
		// The envelope's own tag is not a key, since the top map already holds Body, and the soap:
		// and ns1: prefixes are dropped from every name.
		Map<String, Object> map = XmlUtils.Dom2Map("<soap:Envelope xmlns:soap=\"urn:e\"><soap:Body>"
				+ "<ns1:listRes xmlns:ns1=\"urn:n\"><Result>0</Result><Empty/>"
				+ "<List><Item><Id>1</Id></Item><Item><Id>2</Id></Item></List>"
				+ "<One><Item><Id>3</Id></Item></One></ns1:listRes></soap:Body></soap:Envelope>");
		Map<String, Object> res = (Map<String, Object>) ((Map<String, Object>) map.get("Body")).get("listRes");
		// A text-only element becomes its string, and an empty element such as Empty becomes the
		// empty string.
		assertEquals("0", res.get("Result"));
		assertEquals("", res.get("Empty"));
		// The two Item siblings under List are gathered into a List in document order, so index 1
		// holds the map with Id 2.
		List<Object> items = (List<Object>) ((Map<String, Object>) res.get("List")).get("Item");
		assertEquals(2, items.size());
		assertEquals("2", ((Map<String, Object>) items.get(1)).get("Id"));
		// a single element stays a map
		assertEquals("3", ((Map<String, Object>) ((Map<String, Object>) res.get("One")).get("Item")).get("Id"));
	}

	@Test
	public void inputChecks() {
		// isNumber holds only when every character is a digit; a single letter in the middle makes
		// it false.
		assertTrue(CheckInputUtil.isNumber("12345678"));
		assertFalse(CheckInputUtil.isNumber("1234a678"));
		// isChar accepts letters of either case and fails as soon as a digit appears.
		assertTrue(CheckInputUtil.isChar("abcdEFGH"));
		assertFalse(CheckInputUtil.isChar("abcd1"));
		// isSpecialChar accepts a run of symbols but fails once a letter is added.
		assertTrue(CheckInputUtil.isSpecialChar("!@#,."));
		assertFalse(CheckInputUtil.isSpecialChar("!@#a"));
		// filterStr is true for a character outside digits, letters and the 11 allowed symbols
		assertFalse(CheckInputUtil.filterStr('a'));
		// '?' gives false, so it is one of the allowed symbols, whereas '$' is not and gives true.
		assertFalse(CheckInputUtil.filterStr('?'));
		assertTrue(CheckInputUtil.filterStr('$'));
	}

	@Test
	public void timeFormats() {
		// getTime takes milliseconds: 3665000 ms is 3665 s, or 1 hour, 1 minute and 5 seconds,
		// written without zero padding.
		assertEquals("1:1:5", TimeUtil.getTime(3665000));
		// getMyHourMinSec takes seconds and marks the parts with 时, 分 and 秒; a zero hour is left
		// out, as 120 gives 2分0秒, but a zero second is kept.
		assertEquals("1时1分5秒", TimeUtil.getMyHourMinSec(3665));
		assertEquals("2分0秒", TimeUtil.getMyHourMinSec(120));
		assertEquals("9秒", TimeUtil.getMyHourMinSec(9));
		// parseTime1 reads a 14-digit yyyyMMddHHmmss stamp and keeps only month/day and
		// hour:minute, dropping the year and the seconds.
		assertEquals("12/15 09:30", TimeUtil.parseTime1("20261215093000"));
		// parseTime2 goes the other way; the input carries no year, so only the part from the
		// month on is compared, with 00 as the seconds.
		assertTrue(TimeUtil.parseTime2("12/15 09:30").endsWith("1215093000"));
		// The check holds only when the start is earlier than the end.
		assertTrue(TimeUtil.checkStartTimeEndtime("12:00", "14:00"));
		assertFalse(TimeUtil.checkStartTimeEndtime("14:00", "12:00"));
		// getNowTime gives 14 characters, the same length as the stamp parseTime1 reads.
		assertEquals(14, TimeUtil.getNowTime().length());
	}

	@Test
	public void networkType() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// With Wi-Fi active, isWifi holds and isFourInfo does not.
		assertTrue(IpaddressUtil.isWifi(activity));
		assertFalse(IpaddressUtil.isFourInfo(activity));

		NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
		// The Wi-Fi entry is removed and an LTE mobile network is made active, so the two checks
		// swap.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setActiveNetworkInfo(lte);
		assertFalse(IpaddressUtil.isWifi(activity));
		assertTrue(IpaddressUtil.isFourInfo(activity));
	}
}
