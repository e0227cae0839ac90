/*
 * Reports to the extension caller whether the active network is available, returning the answer
 * wrapped as a boolean FREObject.
 */
package com.dalratro.extensions.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FunctionIsNetworkAvailable implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		ConnectivityManager connManager = (ConnectivityManager) context.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		FREObject callResult = null;
		try {
			// No active network (null info) yields false rather than failing; if wrapping throws,
			// the exception is swallowed and null is returned.
			callResult = FREObject.newObject(networkInfo != null && networkInfo.isAvailable());
		} catch (Exception e) {
		}
		return callResult;
	}

}
