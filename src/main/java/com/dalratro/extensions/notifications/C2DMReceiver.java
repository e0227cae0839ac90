/*
 * Handles C2DM intents forwarded by C2DMBroadcastReceiver on a worker thread, splitting
 * registration replies from pushed messages. Registration replies update the id stored through
 * C2DMessaging; successful registrations and unregistrations are passed to DeviceRegistrar; every
 * outcome is reported to the extension as a "register" or "unregister" status event. A pushed
 * message goes straight to NotificationsContext.instance when the app is in front. Otherwise, or
 * when it carries a link or url, it becomes a notification whose tap is handled by
 * NotificationService.
 */
package com.dalratro.extensions.notifications;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalratro.extensions.ExtensionUtils;
import com.dalratro.extensions.NotificationsContext;

public class C2DMReceiver extends IntentService {

	public C2DMReceiver() {
		super("C2DMReceiver");
	}

	@Override
	public final void onHandleIntent(Intent receivedIntent) {
		Context context = getApplicationContext();
		if (receivedIntent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			handleRegistration(context, receivedIntent);
		} else if (receivedIntent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			onMessage(context, receivedIntent);
		}
	}

	/**
	 * Called when a cloud message has been received.
	 */
	protected void onMessage(Context context, Intent intent) {
		ExtensionUtils.log(getClass(), "Message received");
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// Only title, "h" and "l" decide whether the message is shown; "h" and "l" are passed
			// on to NotificationService as its url and link extras.
			String title = (String) extras.get("title");
			String url = (String) extras.get("h");
			String link = (String) extras.get("l");
			ExtensionUtils.log(getClass(), "Extras bundle");
			for (String key : extras.keySet()) {
				ExtensionUtils.log(getClass(), " "+key+": " + extras.get(key));
			}
			// A message with none of the three is logged as empty and dropped.
			if (title != null || url != null || link != null) {
				ExtensionUtils.log(getClass(), "url: " + url + ", link: " + link);
				// Becomes true once the event has gone to the running extension; it is later sent
				// inverted as HAS_ACTION_KEY, so a tap does not dispatch the same event twice.
				boolean dispatchEvent = false;
				Context applicationContext = context.getApplicationContext();
				boolean applicationOnForeground = ExtensionUtils.isAppOnForeground(applicationContext);
				CharSequence applicationName = applicationContext.getPackageManager().getApplicationLabel(context.getApplicationInfo());
				if (applicationName == null) {
					applicationName = "";
				}
				String nTickerText = applicationName+": new message";
				String nContentText = title;
				String type = "remote";
				String code = "C2DM";
				// The "u" extra becomes the event payload; a missing value becomes the empty
				// string.
				String params = (String) extras.get("u");
				CharSequence contentTitle = applicationName;
				if (params == null) {
					params = "";
				}
				// Foreground app with a live extension context: the event is delivered now, and
				// the code is stored for FunctionGetNotificationCode.
				if (applicationOnForeground && NotificationsContext.instance != null) {
					dispatchEvent = true;
					ExtensionUtils.log(getClass(), "Dispatching event: "+params+", "+type);
					NotificationService.code = code;
					NotificationsContext.instance.dispatchStatusEventAsync(params, type);
					// A plain title message ends here with no notification; one carrying a link or
					// url still gets a notification so the user can open it.
					if (link != null || url != null) {
						ExtensionUtils.log(getClass(), "Application is not on the foregorund, sending notification");
					} else {
						return;
					}
				} else {
					ExtensionUtils.log(getClass(), "Application is not on the foregorund, sending notification");
				}

				//Send notification
				Notification notification = new Notification();
				notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.when = System.currentTimeMillis();
				notification.tickerText = nTickerText; 
				notification.icon = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
				Intent notificationIntent = new Intent(context, NotificationService.class);
				notificationIntent.putExtra(NotificationService.CODE_KEY, code);
				notificationIntent.putExtra(NotificationService.TYPE_KEY, type);
				notificationIntent.putExtra(NotificationService.PARAMS_KEY, params);
				notificationIntent.putExtra(NotificationService.LINK_KEY, link);
				notificationIntent.putExtra(NotificationService.URL_KEY, url);
				notificationIntent.putExtra(NotificationService.HAS_ACTION_KEY, !dispatchEvent);
				NotificationManager notificationManager = 
                        (NotificationManager)context.getSystemService(
                            	android.content.Context.NOTIFICATION_SERVICE);
				// Every C2DM message uses the same request code and notification id (the hash of
				// "C2DM"), so a new message replaces the previous notification and
				// FLAG_CANCEL_CURRENT replaces its pending extras.
				PendingIntent pendingNotificationIntent = PendingIntent.getService(context, code.hashCode(),
                        notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				notification.setLatestEventInfo(context, contentTitle, nContentText, pendingNotificationIntent);
				notificationManager.notify(code.hashCode(), notification);
			} else {
				ExtensionUtils.log(getClass(), "Empty message");
			}
		} else {
			ExtensionUtils.log(getClass(), "No extras");
		}
	}

	/**
	 * Checks the reply in this order: unregistered first, then error, otherwise success.
	 */
	private void handleRegistration(final Context context, Intent intent) {
		String registration = intent.getStringExtra("registration_id"); 
		String error = intent.getStringExtra("error");
		String unregistered = intent.getStringExtra("unregistered");

		if (unregistered != null) {
			// The old id is read before clearing so the server side can be told which id to drop.
			String oldRegistrationId = C2DMessaging.getRegistrationId(context);
			C2DMessaging.clearRegistrationId(context);
			onUnregistered(context, oldRegistrationId);
		} else if (error != null) {
			// registration failed
			onError(context, error);
		} else {
			// The listener runs before the id is stored, so during onRegistered C2DMessaging still
			// returns the previous id.
			onRegistered(context, registration);
			C2DMessaging.setRegistrationId(context, registration);
		}                
	}

	/**
	 * Called when registration with the C2D Messaging service has succeeded.
	 * 
	 * @param context
	 * @param registrationId unique id for this application - assigned by C2D
	 * Messaging service
	 */
	public void onRegistered(Context context, String registrationId) {
		ExtensionUtils.log(getClass(), "onRegistered: "+registrationId);
		DeviceRegistrar.registerWithServer(context, registrationId);
		if (NotificationsContext.instance != null) {
			NotificationsContext.instance.dispatchStatusEventAsync(registrationId, "register");
		}
	}

	/**
	 * Called when unregistration from the C2D Messaging service has succeeded.
	 * @param context
	 * @param registrationId unique id for this application - assigned by C2D
	 * Messaging service
	 */
	public void onUnregistered(Context context, String registrationId) {
		ExtensionUtils.log(getClass(), "onUnregistered: "+registrationId);
		DeviceRegistrar.unregisterWithServer(context, registrationId);
		if (NotificationsContext.instance != null) {
			NotificationsContext.instance.dispatchStatusEventAsync("", "unregister");
		}
	}

	/**
	 * Called when an error has occured relative to the c2dm process.
	 * @param context
	 * @param errorId assigned by C2D Messaging.
	 */
	public void onError(Context context, String errorId) {
		ExtensionUtils.log(getClass(), "Messaging registration error: " + errorId);
		if (NotificationsContext.instance != null) {
			// A failure is reported as a "register" event with an empty id, the same shape
			// FunctionRegister sends when appID or senderID is missing.
			NotificationsContext.instance.dispatchStatusEventAsync("", "register");
		}
	}
}
