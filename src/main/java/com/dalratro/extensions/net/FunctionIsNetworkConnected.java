/*
 * Reports to the extension caller whether the active network is connected, returning the answer
 * wrapped as a boolean FREObject.
 */
package com.dalratro.extensions.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FunctionIsNetworkConnected implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		ConnectivityManager connManager = (ConnectivityManager) context.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		FREObject callResult = null;
		try {
			// No active network gives false; unlike the availability check, this asks whether a
			// connection is actually established.
			callResult = FREObject.newObject(networkInfo != null && networkInfo.isConnected());
		} catch (Exception e) {
		}
		return callResult;
	}

}
