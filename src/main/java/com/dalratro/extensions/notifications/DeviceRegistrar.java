/*
 * Builds registerDevice and unregisterDevice JSON requests for the push provider and posts them
 * through send on a new thread named "DeviceRegistrar", so callers never wait on the network. Each
 * request carries APP_ID, which must be set before either call, and the device's ANDROID_ID as
 * hwid. After a response with status_code 200, C2DMessaging's remote registrar id is set to the
 * pushed token on register, or to "" on unregister. Failures while building or sending are only
 * logged, and the caller is not told.
 */
package com.dalratro.extensions.notifications;

import android.content.Context;
import android.provider.Settings;

import com.dalratro.extensions.ExtensionUtils;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;

/**
 * Registers this device with the push provider, over its JSON HTTP API, on a worker thread.
 */
public class DeviceRegistrar {

	/**
	 * The push provider's application code, set by the register and unregister functions.
	 */
	public static String APP_ID;

	/**
	 * The push provider's API address; runs and tests point it at a local server.
	 */
	public static String API_URL = "https://cp.pushwoosh.com/json/1.3/";

	//----------------------------------------------------------------------------------------------

	public static void registerWithServer(Context context, String regId) {
		try {
			JSONObject request = new JSONObject();
			request.put("application", APP_ID);
			request.put("push_token", regId);
			request.put("hwid", getHardwareId(context));
			request.put("device_type", 3);
			request.put("language", Locale.getDefault().getLanguage());
			// getRawOffset is in milliseconds and ignores daylight saving, so the value sent is
			// whole seconds. For example, UTC+2 gives 7200000 / 1000 = 7200.
			request.put("timezone", TimeZone.getDefault().getRawOffset() / 1000);
			send(context, "registerDevice", request, regId);
		} catch (Exception e) {
			ExtensionUtils.log(DeviceRegistrar.class, e);
		}
	}

	//----------------------------------------------------------------------------------------------

	public static void unregisterWithServer(Context context, String regId) {
		try {
			JSONObject request = new JSONObject();
			request.put("application", APP_ID);
			request.put("hwid", getHardwareId(context));
			// The remote id passed is empty, so a successful unregister replaces the stored remote
			// registrar id with "".
			send(context, "unregisterDevice", request, "");
		} catch (Exception e) {
			ExtensionUtils.log(DeviceRegistrar.class, e);
		}
	}

	//----------------------------------------------------------------------------------------------

	private static String getHardwareId(Context context) {
		// ANDROID_ID from the secure settings. AirHost fixes it to "device-1" so that the hwid
		// sent is predictable.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	//----------------------------------------------------------------------------------------------

	/**
	 * Posts {"request": request} to the API's method, off the main thread. On success the remote
	 * registrar id becomes remoteId.
	 */
	private static void send(final Context context, final String method, final JSONObject request, final String remoteId) {
		// The thread name matters: AirHost.settle finds these threads by that name and joins them.
		new Thread(new Runnable() {
			public void run() {
				try {

					// The method name is appended directly, so API_URL must end with a slash.
					HttpURLConnection connection = (HttpURLConnection) new URL(API_URL + method).openConnection();
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					connection.setDoOutput(true);

					OutputStream out = connection.getOutputStream();
					out.write(new JSONObject().put("request", request).toString().getBytes("UTF-8"));
					out.close();

					InputStream in = connection.getInputStream();
					// The "\\A" delimiter makes Scanner return the whole body as one token. An
					// empty body makes next() throw, and the catch below logs it.
					JSONObject response = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
					in.close();

					ExtensionUtils.log(DeviceRegistrar.class, method + ": " + response);
					// optInt gives 0 when status_code is missing, so a response without it counts
					// as a failure and the remote id is left unchanged.
					if (response.optInt("status_code") == 200)
						C2DMessaging.setRemoteRegistrarId(context, remoteId);

				} catch (Exception e) {
					ExtensionUtils.log(DeviceRegistrar.class, e);
				}
			}
		}, "DeviceRegistrar").start();
	}

	//----------------------------------------------------------------------------------------------

}
