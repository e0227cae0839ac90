/*
 * Runs when a notification posted by FunctionNotify or C2DMReceiver is tapped. It delivers the
 * stored type and params to the extension as a status event, or keeps them in static fields for
 * FunctionCheckSelected when no extension context exists. It also records the code for
 * FunctionGetNotificationCode, brings the app to the front if needed, and opens any link or url
 * the message carried.
 */
package com.dalratro.extensions.notifications;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalratro.extensions.ExtensionUtils;
import com.dalratro.extensions.NotificationsContext;

public class NotificationService extends IntentService {

	public static final String CODE_KEY = "com.dalratro.extensions.notifications.CodeKey";
	public static final String TYPE_KEY = "com.dalratro.extensions.notifications.TypeKey";
	public static final String PARAMS_KEY = "com.dalratro.extensions.notifications.ParamsKey";
	public static final String URL_KEY = "com.dalratro.extensions.notifications.URLKey";
	public static final String LINK_KEY = "com.dalratro.extensions.notifications.LinkKey";
	public static final String HAS_ACTION_KEY = "com.dalratro.extensions.notifications.HasActionKey";
	/**
	 * Shared with FunctionCheckSelected and FunctionGetNotificationCode, which read and clear
	 * them; C2DMReceiver also writes code.
	 */
	public static String type;
	public static String params;
	public static String code;

	public NotificationService() {
		//Worker thread name
		super("com.dalratro.extensions.notifications.NotificationService");
	}

	//Notification has been clicked
	@Override
	protected void onHandleIntent(Intent intent) {
		ExtensionUtils.log(getClass(), "Handling notification: "+getPackageName());
		boolean hasAction = intent.getBooleanExtra(HAS_ACTION_KEY, true);
		String codeString = intent.getStringExtra(CODE_KEY);
		boolean dispatchedEvent = false;
		// A C2DM message already dispatched in the foreground arrives with hasAction false; it
		// still gets the app, link and url handling but no second event.
		if (codeString.equals("C2DM") && !hasAction) {
			dispatchedEvent = true;
			hasAction = true;
		}
		
		// A local notification posted with hasAction false does nothing on tap.
		if (hasAction) {
			//Get parameters
			String typeString = intent.getStringExtra(TYPE_KEY);
			String paramsString = intent.getStringExtra(PARAMS_KEY);
			String linkString = intent.getStringExtra(LINK_KEY);
			String urlString = intent.getStringExtra(URL_KEY);

			//Check if application is on the foregrund
			Context applicationContext = getApplicationContext();
			boolean applicationOnForeground = ExtensionUtils.isAppOnForeground(applicationContext);

			ExtensionUtils.log(getClass(), "App class: "+applicationContext.getPackageName()+".AppEntry");
			code = codeString;
			if (!dispatchedEvent) {
				if (NotificationsContext.instance != null) {
					//Dispatch on context
					ExtensionUtils.log(getClass(), "Dispatching event: "+paramsString+", "+typeString);
					NotificationsContext.instance.dispatchStatusEventAsync(paramsString, typeString);
				} else {
					//Store for later
					type = typeString;
					params = paramsString;
				}
			}

			//Run application
			if (!applicationOnForeground) {
				try {
					ExtensionUtils.log(getClass(), "Bringing applicaiton to foreground");
					// The activity class is looked up by name as the package name plus
					// ".AppEntry"; if it cannot be found or started, the failure is only logged.
					Intent newIntent = new Intent(this, Class.forName(applicationContext.getPackageName()+".AppEntry"));
					newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(newIntent);
				} catch (Exception e) {
					ExtensionUtils.log(getClass(), e);
				}
			}

			//Run link
			if (linkString != null) {
				// The link is opened by whichever app handles ACTION_VIEW for it.
				Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkString));
				openLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(openLinkIntent);
			}

			//Run url
			if (urlString != null) {
				// The url extra is inserted into a fixed address format before being opened in
				// PushWebview.
				urlString = String.format(HTML_URL_FORMAT, urlString);
				Intent openLinkIntent = new Intent(this, PushWebview.class);
				openLinkIntent.putExtra("url", urlString);
				openLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(openLinkIntent);
			}
		}
	}
	private static String HTML_URL_FORMAT = "https://cp.pushwoosh.com/content/%s";

}
