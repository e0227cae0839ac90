/*
 * Starts C2DM registration, or reuses a stored registration id, reporting the outcome to the
 * caller as a "register" status event.
 */
package com.dalratro.extensions.notifications;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dalratro.extensions.ExtensionUtils;

public class FunctionRegister implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		ExtensionUtils.log(getClass(), "call");
		String appID = ExtensionUtils.getString(args[0], null);
		String senderID = ExtensionUtils.getString(args[1], null);
		String regId = C2DMessaging.getRegistrationId(context.getActivity());
		String remoteRegId = C2DMessaging.getRemoteRegistrarId(context.getActivity());
		// A cached id is dispatched at once; it is sent to DeviceRegistrar again only when
		// C2DMessaging holds no remote registrar id.
		if (regId != null && !regId.equals("")) {
			ExtensionUtils.log(getClass(), "dispatching cached registration");
			if (remoteRegId == null || remoteRegId.equals("")) {
				DeviceRegistrar.APP_ID = appID;
				DeviceRegistrar.registerWithServer(context.getActivity(), regId);
			}
			context.dispatchStatusEventAsync(regId, "register");
		} else {
			ExtensionUtils.log(getClass(), "sending registration request");
			// Missing IDs are reported as a register event with an empty id; otherwise the result
			// arrives later through C2DMReceiver.
			if (appID == null || senderID == null) {
				context.dispatchStatusEventAsync("", "register");
			} else {
				DeviceRegistrar.APP_ID = appID;
				C2DMessaging.register(context.getActivity(), senderID);
			}
		}
		return null;
	}

}
