/*
 * Sends cloud-messaging REGISTER and UNREGISTER requests as started services aimed at the
 * com.google.android.gsf package, and keeps two ids in files through ExtensionUtils. The
 * registration id is stored, read and cleared by callers of the public setters. Only
 * DeviceRegistrar writes the remote registrar id, after the push server answers with success.
 * Neither request returns a result here; any answer has to arrive through some other path.
 */
package com.dalratro.extensions.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dalratro.extensions.ExtensionUtils;

/**
 * Sends the cloud-messaging registration requests, and keeps the registration id and the id that
 * DeviceRegistrar last registered with the push server in the app's private files.
 */
public class C2DMessaging {

	/**
	 * File names under which the ids persist; changing them loses the ids already written by
	 * installed copies of the app.
	 */
	private static final String REGISTRATION_ID_FILE = "c2dm_registration_id";
	private static final String REMOTE_REGISTRAR_ID_FILE = "c2dm_remote_registrar_id";

	//----------------------------------------------------------------------------------------------

	public static void register(Context context, String senderId) {
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		registrationIntent.setPackage("com.google.android.gsf");
		// The "app" extra is a broadcast PendingIntent that identifies this package to the
		// messaging service. It wraps an empty intent because only its creator package matters.
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		registrationIntent.putExtra("sender", senderId);
		// startService is used, not a bind, so the call returns at once and nothing is awaited
		// here.
		context.startService(registrationIntent);
	}

	//----------------------------------------------------------------------------------------------

	public static void unregister(Context context) {
		Intent unregistrationIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		unregistrationIntent.setPackage("com.google.android.gsf");
		unregistrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		context.startService(unregistrationIntent);
	}

	//----------------------------------------------------------------------------------------------

	public static String getRegistrationId(Context context) {
		return ExtensionUtils.readFile(context, REGISTRATION_ID_FILE);
	}

	public static void setRegistrationId(Context context, String registrationId) {
		ExtensionUtils.writeFile(context, registrationId, REGISTRATION_ID_FILE);
	}

	public static void clearRegistrationId(Context context) {
		// Clearing overwrites the file with an empty string instead of deleting it, so readFile
		// still finds a file afterwards.
		ExtensionUtils.writeFile(context, "", REGISTRATION_ID_FILE);
	}

	//----------------------------------------------------------------------------------------------

	public static String getRemoteRegistrarId(Context context) {
		return ExtensionUtils.readFile(context, REMOTE_REGISTRAR_ID_FILE);
	}

	/**
	 * Package-private, so only classes in the notifications package, such as DeviceRegistrar, can
	 * record which id the server accepted.
	 */
	static void setRemoteRegistrarId(Context context, String registrationId) {
		ExtensionUtils.writeFile(context, registrationId, REMOTE_REGISTRAR_ID_FILE);
	}

	//----------------------------------------------------------------------------------------------

}
