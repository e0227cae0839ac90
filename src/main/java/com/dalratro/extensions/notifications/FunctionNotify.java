/*
 * Posts a local status-bar notification built from an options object passed as the second
 * argument, keyed by the code string in the first. Each option is read with a default and mapped
 * onto Notification defaults and flags. A tap starts NotificationService with type "local", the
 * code, params and hasAction. The notification id and the pending-intent request code are both the
 * code's hash, which FunctionCancel relies on to remove it.
 */
package com.dalratro.extensions.notifications;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dalratro.extensions.ExtensionUtils;

public class FunctionNotify implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		ExtensionUtils.log(getClass(), "call");
		String codeString = ExtensionUtils.getString(args[0], null);
		// Without a code nothing is posted and null is returned.
		if (codeString != null) {
			FREObject notificationFRE = args[1];
			Activity activity = context.getActivity();

			Notification notification = new Notification();

			//Get properties
			String contentTitle = ExtensionUtils.getStringProperty(notificationFRE, "title", "");
			String contentText = ExtensionUtils.getStringProperty(notificationFRE, "body", "");
			int badgeNumber = ExtensionUtils.getIntProperty(notificationFRE, "badgeNumber", 0);
			String nTickerText = ExtensionUtils.getStringProperty(notificationFRE, "tickerText", "");
			boolean ongoing = ExtensionUtils.getBooleanProperty(notificationFRE, "ongoing", false);
			String icon = ExtensionUtils.getStringProperty(notificationFRE, "icon", "app");
			boolean vibrate = ExtensionUtils.getBooleanProperty(notificationFRE, "vibrate", true);
			boolean playSound = ExtensionUtils.getBooleanProperty(notificationFRE, "playSound", true);
			boolean hasAction = ExtensionUtils.getBooleanProperty(notificationFRE, "hasAction", true);
			boolean cancelOnSelect = ExtensionUtils.getBooleanProperty(notificationFRE, "cancelOnSelect", true);
			String params = ExtensionUtils.getStringProperty(notificationFRE, "params", "");
			// Keeps the params extra non-null, as it becomes the status event payload.
			if (params == null) {
				params = "";
			}

			// Starting from zero means only the options below turn on sound, vibration, ongoing or
			// auto-cancel.
			notification.defaults = 0x00;
			notification.flags = 0x00;
			notification.when = System.currentTimeMillis();
			notification.tickerText = nTickerText;
			notification.number = badgeNumber;
			if (ongoing) {
				notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
			}

			// Icon names map to drawables: "app" uses "icon", and any other name N uses "N_icon",
			// so "alert" looks up "alert_icon".
			if (icon.equals("app")) {
				icon = "icon";
			} else {
				icon = icon+"_icon";
			}
			notification.icon = activity.getResources().getIdentifier(icon, "drawable", activity.getPackageName());
			if (vibrate) {
				notification.defaults = notification.defaults | Notification.DEFAULT_VIBRATE;
			} else {
				// With vibration off, a one-entry zero pattern is set explicitly.
				notification.vibrate = new long[]{0};
			}

			// Lights are always on, whatever the options say.
			notification.defaults = notification.defaults | Notification.DEFAULT_LIGHTS;

			if (playSound) {
				notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
			}
			if (cancelOnSelect) {
				notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
			}

			Intent notificationIntent = new Intent(activity, NotificationService.class);
			notificationIntent.putExtra(NotificationService.CODE_KEY, codeString);
			notificationIntent.putExtra(NotificationService.TYPE_KEY, "local");
			notificationIntent.putExtra(NotificationService.PARAMS_KEY, params);
			notificationIntent.putExtra(NotificationService.HAS_ACTION_KEY, hasAction);
			NotificationManager notificationManager = 
	                (NotificationManager)activity.getSystemService(
	                    	android.content.Context.NOTIFICATION_SERVICE);
			// FLAG_CANCEL_CURRENT replaces an earlier pending intent for the same code, so a
			// reposted notification carries its new params.
			PendingIntent pendingNotificationIntent = PendingIntent.getService(activity, codeString.hashCode(),
	                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			notification.setLatestEventInfo(activity, contentTitle, contentText, pendingNotificationIntent);

			// Posting again with the same code replaces the existing notification instead of
			// adding one.
			notificationManager.notify(codeString.hashCode(), notification);
		}
		return null;
	}

}
