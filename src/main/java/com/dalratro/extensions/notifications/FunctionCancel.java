/*
 * Removes the notification whose id is the hash of the code string given as the first argument,
 * matching the id under which FunctionNotify and C2DMReceiver post.
 */
package com.dalratro.extensions.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dalratro.extensions.ExtensionUtils;

public class FunctionCancel implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		ExtensionUtils.log(getClass(), "call");
		String codeString = ExtensionUtils.getString(args[0], null);
		// A null code cancels nothing; the call always returns null.
		if (codeString != null) {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager notificationManager = (NotificationManager) context.getActivity().getSystemService(ns);
			notificationManager.cancel(codeString.hashCode());
			Log.d("FunctionCancel", "Notification canceled: "+codeString);
		}
		return null;
	}

}
