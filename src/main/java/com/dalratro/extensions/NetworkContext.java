/*
 * Exposes two network-status functions to ActionScript, keyed isNetworkAvailable and
 * isNetworkConnected, and logs through ExtensionUtils when the context is created and when it is
 * disposed.
 */
package com.dalratro.extensions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.dalratro.extensions.net.FunctionIsNetworkAvailable;
import com.dalratro.extensions.net.FunctionIsNetworkConnected;

import java.util.HashMap;
import java.util.Map;

public class NetworkContext extends FREContext {

	//----------------------------------------------------------------------------------------------

	public NetworkContext() {
		ExtensionUtils.log(getClass(), "Instance created");
	}

	//----------------------------------------------------------------------------------------------

	@Override
	public void dispose() {
		ExtensionUtils.log(getClass(), "Instance disposed");
	}

	//----------------------------------------------------------------------------------------------

	@Override
	public Map<String, FREFunction> getFunctions() {
		// A new map with new function objects is built on every call. The keys are the exact names
		// that callers look up, as AirHost.call does with get(function), so renaming a key breaks
		// those lookups.
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();

		functions.put("isNetworkAvailable", new FunctionIsNetworkAvailable());
		functions.put("isNetworkConnected", new FunctionIsNetworkConnected());

		return functions;
	}

	//----------------------------------------------------------------------------------------------

}
