/*
 * Turns a calls file into a replayable session. Each line is either a context function call or a
 * simulated user action. After it, pending main-looper work is settled and report prints the new
 * events, the newest showing dialog, the active notifications, any change in the provider's
 * devices, and the activities started. JSON arguments become FREObjects through toFRE, and return
 * values are printed through describe. A failing line is printed, and the run continues with the
 * next line.
 */
package com.dalratro.extensions;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.widget.Button;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dalratro.extensions.notifications.DeviceRegistrar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Iterator;

/**
 * The start: plays the AIR runtime for the extension, under Robolectric. It runs the calls file
 * named by -Dcalls, whose lines are "ContextType function [JSON arguments]", and prints for each
 * the return value, the StatusEvents as "level code" and what is on screen. Lines of "User" act
 * as the user: click ["positive"|"negative"], pick [index], tap [code], push [{extras}],
 * background [] and foreground [].
 */
public class RuntimeExample extends HostedTest {

	/**
	 * Holds the last devices line printed, so the provider's device map is printed only when it
	 * changes.
	 */
	private String lastDevices;

	@Test
	public void run() throws Exception {
		System.out.println("push provider at " + host.pushProvider.url());

		// The path comes from the calls system property. If the property is unset, Paths.get gets
		// null and the test fails before any line runs.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;

			System.out.println("> " + line);
			// The limit of 3 keeps the JSON intact even when it contains spaces. For example, User
			// click ["negative"] splits into User, click and ["negative"].
			String[] parts = line.split("\\s+", 3);

			try {
				// A line with no arguments gets an empty array. A line with only one word fails on
				// parts[1] and is reported by the catch below.
				JSONArray args = new JSONArray(parts.length > 2 ? parts[2] : "[]");
				if (parts[0].equals("User"))
					user(parts[1], args);
				else
					call(parts[0], parts[1], args);
				// settle runs before report, so that events posted to the main looper by this line
				// are printed with it.
				host.settle();
				report();
			} catch (Exception e) {
				// This catch is per line, so one bad call or action does not stop the rest of the
				// file.
				System.out.println("  failed: " + e);
			}
		}
	}

	//----------------------------------------------------------------------------------------------

	private void call(String type, String name, JSONArray json) throws Exception {
		FREContext context = host.context(type);
		// An unknown context type or function name is printed rather than thrown, and the line
		// then has nothing further to report.
		FREFunction function = context == null ? null : context.getFunctions().get(name);
		if (function == null) {
			System.out.println("  unknown " + (context == null ? "context " + type : "function " + name));
			return;
		}

		FREObject[] args = new FREObject[json.length()];
		for (int i = 0; i < args.length; i++)
			args[i] = toFRE(json.get(i));

		System.out.println("  returned " + describe(function.call(context, args)));
	}

	private void user(String action, JSONArray args) throws Exception {
		// Every dialog action applies to the newest dialog. A click with any word other than
		// "negative" presses the positive button.
		Dialog dialog = ShadowDialog.getLatestDialog();

		if (action.equals("click")) {
			int which = args.getString(0).equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE;
			((AlertDialog) dialog).getButton(which).performClick();
		} else if (action.equals("pick")) {
			shadowOf((AlertDialog) dialog).clickOnItem(args.getInt(0));
		} else if (action.equals("tap")) {
			host.tap(args.getString(0));
		} else if (action.equals("push")) {
			// Copies each key of the JSON object into the Bundle as a string extra, the form in
			// which the push messages in the tests carry their fields.
			Bundle extras = new Bundle();
			JSONObject message = args.getJSONObject(0);
			for (Iterator<String> keys = message.keys(); keys.hasNext(); ) {
				String key = keys.next();
				extras.putString(key, message.getString(key));
			}
			System.out.println("  delivered " + host.push(extras));
		} else if (action.equals("background") || action.equals("foreground")) {
			// Both words go to one call: foreground passes true, and background passes false.
			host.setForeground(action.equals("foreground"));
		} else {
			System.out.println("  unknown user action " + action);
		}
	}

	//----------------------------------------------------------------------------------------------

	private void report() throws Exception {
		for (String event : host.events)
			System.out.println("  event " + event);
		// Events are cleared after printing, so each line reports only what it caused.
		host.events.clear();

		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog that has been dismissed is skipped, so the output shows only what is still on
		// screen.
		if (dialog != null && dialog.isShowing()) {
			String text = "  dialog title=\"" + shadowOf(dialog).getTitle() + "\" message=\"" + shadowOf((AlertDialog) dialog).getMessage() + "\"";
			if (dialog instanceof ProgressDialog) {
				text += " progress=" + ((ProgressDialog) dialog).getProgress() + "/" + ((ProgressDialog) dialog).getMax();
			} else {
				// Only list dialogs have a list view, so items and checked positions are printed
				// for them alone.
				if (((AlertDialog) dialog).getListView() != null)
					text += " items=" + Arrays.toString(shadowOf((AlertDialog) dialog).getItems()) + " checked=" + ((AlertDialog) dialog).getListView().getCheckedItemPositions();
				for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
					Button button = ((AlertDialog) dialog).getButton(which);
					// Buttons that were not given, or that are hidden, are skipped, so only
					// buttons the user could press appear.
					if (button != null && button.getVisibility() == Button.VISIBLE)
						text += " [" + button.getText() + "]";
				}
			}
			System.out.println(text);
		}

		NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification posted : notifications.getActiveNotifications()) {
			Notification notification = posted.getNotification();
			// An icon id of 0 prints as none instead of being looked up as a resource.
			System.out.println("  notification " + posted.getId() + " title=\"" + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ "\" text=\"" + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + "\" icon="
					+ (notification.icon == 0 ? "none" : host.app.getResources().getResourceEntryName(notification.icon))
					+ " flags=0x" + Integer.toHexString(notification.flags) + " defaults=0x" + Integer.toHexString(notification.defaults));
		}

		// No devices line appears until DeviceRegistrar.APP_ID is set. After that, it is printed
		// only when its text differs from lastDevices.
		String devices = DeviceRegistrar.APP_ID == null ? null : "  push provider devices of " + DeviceRegistrar.APP_ID + ": " + host.pushProvider.devices(DeviceRegistrar.APP_ID);
		if (devices != null && !devices.equals(lastDevices))
			System.out.println(lastDevices = devices);

		for (String activity : host.startedActivities())
			System.out.println("  started " + activity);
	}

	//----------------------------------------------------------------------------------------------

	static FREObject toFRE(Object value) throws Exception {
		// JSON booleans, ints and strings map to the matching FREObject. Arrays and objects are
		// converted recursively, so [1,["a"]] becomes an FREArray holding an int and a nested
		// one-string FREArray.
		if (value instanceof Boolean)
			return FREObject.newObject((Boolean) value);
		if (value instanceof Integer)
			return FREObject.newObject((Integer) value);
		if (value instanceof String)
			return FREObject.newObject((String) value);
		if (value instanceof JSONArray) {
			JSONArray json = (JSONArray) value;
			FREArray array = FREArray.newArray(json.length());
			for (int i = 0; i < json.length(); i++)
				array.setObjectAt(i, toFRE(json.get(i)));
			return array;
		}
		if (value instanceof JSONObject) {
			JSONObject json = (JSONObject) value;
			FREObject object = FREObject.newObject("Object", null);
			for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
				String key = keys.next();
				object.setProperty(key, toFRE(json.get(key)));
			}
			return object;
		}
		// Any other JSON value, such as 1.5 or null, becomes a Java null argument.
		return null;
	}

	private static String describe(FREObject object) {
		if (object == null)
			return "null";
		try {
			// This tries a boolean first. Reading as bool throws for other values, and those are
			// then printed quoted as strings.
			return String.valueOf(object.getAsBool());
		} catch (RuntimeException e) {
			return "\"" + ExtensionUtils.getString(object, "") + "\"";
		}
	}

	//----------------------------------------------------------------------------------------------

}
