/*
 * Forwards every incoming C2DM broadcast to the C2DMReceiver intent service, which handles it on a
 * worker thread, and marks the broadcast result as OK.
 */
package com.dalratro.extensions.notifications;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalratro.extensions.ExtensionUtils;

/**
 * BroadcastReceiver that directs received C2DM intents to the
 * {@link C2DMReceiver} service.
 */
public class C2DMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ExtensionUtils.log(getClass(), "C2DM intent reviced. Action: " + intent.getAction());
		String className = "com.dalratro.extensions.notifications.C2DMReceiver";
		// Retargeting keeps the action and extras, so the service can branch on the original
		// action.
		intent.setClassName(context, className);
		context.startService(intent);
		setResult(Activity.RESULT_OK, null, null);
	}
}
