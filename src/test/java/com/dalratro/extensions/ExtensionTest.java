/*
 * Checks the extension through an AirHost. The NetworkContext functions answer true with
 * Robolectric's default active network and false once that network is removed. An unknown context
 * type gives null, and GetVersionCode prints only the version followed by one line separator.
 */
package com.dalratro.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import air.com.dalratro.swordsandsandals5.GetVersionCode;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class ExtensionTest extends HostedTest {

	@Test
	public void networkFunctionsReportTheActiveNetwork() {
		assertTrue(host.call("NetworkContext", "isNetworkAvailable").getAsBool());
		assertTrue(host.call("NetworkContext", "isNetworkConnected").getAsBool());
	}

	@Test
	public void networkFunctionsGiveFalseWithoutANetwork() {
		ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network info is what turns both functions false, because by default
		// the shadow reports a connected network.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(host.call("NetworkContext", "isNetworkAvailable").getAsBool());
		assertFalse(host.call("NetworkContext", "isNetworkConnected").getAsBool());
	}

	@Test
	public void unknownContextTypeGivesNull() {
		assertNull(host.context("NoSuchContext"));
	}

	@Test
	public void getVersionCodePrintsTheVersionOnly() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			GetVersionCode.main(new String[0]);
		} finally {
			// This runs in finally, so a main that throws does not leave later output going into
			// the buffer.
			System.setOut(out);
		}
		assertEquals("0.1.3" + System.lineSeparator(), printed.toString());
	}

}
