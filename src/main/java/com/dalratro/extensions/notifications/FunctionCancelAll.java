/*
 * Clears every notification this app has posted, whether created by FunctionNotify or by
 * C2DMReceiver for pushed messages, ignoring any arguments and returning null.
 */
package com.dalratro.extensions.notifications;

import android.app.NotificationManager;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dalratro.extensions.ExtensionUtils;

public class FunctionCancelAll implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		ExtensionUtils.log(getClass(), "call");
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager notificationManager = (NotificationManager) context.getActivity().getSystemService(ns);
		notificationManager.cancelAll();
		return null;
	}

}
