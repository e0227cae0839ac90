/*
 * Asks C2DM to unregister this device after recording the app ID; the result arrives later as an
 * "unregister" event from C2DMReceiver, while a missing ID is reported at once as "error".
 */
package com.dalratro.extensions.notifications;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dalratro.extensions.ExtensionUtils;

public class FunctionUnregister implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		ExtensionUtils.log(getClass(), "call");
		String appID = ExtensionUtils.getString(args[0], null);
		if (appID != null) {
			DeviceRegistrar.APP_ID = appID;
			C2DMessaging.unregister(context.getActivity());
		} else {
			context.dispatchStatusEventAsync("error", "unregister");
		}
		return null;
	}

}
