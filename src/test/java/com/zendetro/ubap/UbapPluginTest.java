/*
 * Drives UbapPlugin as a Cordova host would. plugin() builds it on an AppCompatActivity through
 * CordovaInterfaceImpl and privateInitialize, and call() runs one action and returns what its
 * CallbackContext was sent, as status and message. The test runs every action in order, then reads
 * the stored records back through findReport.
 */
package com.zendetro.ubap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UbapPluginTest {

	/** Creates the plug-in as a Cordova host does: its activity, CordovaInterfaceImpl, privateInitialize. */
	static UbapPlugin plugin() {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		UbapPlugin plugin = new UbapPlugin();
		// No web view is passed, so the plug-in runs here without one.
		plugin.privateInitialize("UbapPlugin", new CordovaInterfaceImpl(activity), null, new CordovaPreferences());
		return plugin;
	}

	/** Calls one action; gives what its callback received ("status message"), null if never answered. */
	static String call(UbapPlugin plugin, String action, String args) throws JSONException {
		// A one-element array lets the anonymous callback hand its result out, since it can only
		// write through a final local; a later result replaces an earlier one.
		final PluginResult[] got = new PluginResult[1];
		// sendPluginResult is overridden, so the result is only recorded and never goes on to a
		// web view.
		plugin.execute(action, new JSONArray(args), new CallbackContext(action, null) {
			@Override
			public void sendPluginResult(PluginResult result) {
				got[0] = result;
			}
		});
		// A status of 1 with the message OK comes out as 1 "OK", because getMessage returns JSON
		// text, quotes included.
		return got[0] == null ? null : got[0].getStatus() + " " + got[0].getMessage();
	}

	@Test
	public void eachActionIsAnsweredAndFindReportGivesTheRecords() throws Exception {
		UbapPlugin plugin = plugin();
		assertEquals("1 \"OK\"", call(plugin, "enterPage", "[\"P1\"]"));
		assertEquals("1 \"OK\"", call(plugin, "startEvent", "[\"E0101\"]"));
		assertEquals("1 \"OK\"", call(plugin, "endEvent", "[]"));
		assertEquals("1 \"OK\"", call(plugin, "triggerEvent", "[\"E0102\"]"));
		assertEquals("1 \"OK\"", call(plugin, "leavePage", "[]"));

		// The findReport message is a JSON array, so the text after the leading "1 " parses as
		// one.
		String found = call(plugin, "findReport", "[]");
		assertTrue(found, found.startsWith("1 ["));
		JSONArray reports = new JSONArray(found.substring(2));
		// Three records: page P1, closed by leavePage, followed by events E0101 and E0102.
		assertEquals(3, reports.length());
		JSONObject page = reports.getJSONObject(0);
		assertEquals("page P1", page.getString("type") + " " + page.getString("code"));
		assertTrue(page.getLong("endTime") >= page.getLong("startTime") && page.getLong("endTime") > 0);
		assertEquals("E0101", reports.getJSONObject(1).getString("code"));
		assertTrue(reports.getJSONObject(1).getLong("endTime") > 0);
		assertEquals("event E0102", reports.getJSONObject(2).getString("type") + " "
				+ reports.getJSONObject(2).getString("code"));
		// an unknown action is refused, so that Cordova answers "invalid action"
		assertEquals(false, plugin.execute("noSuchAction", new JSONArray(), null));
	}
}
