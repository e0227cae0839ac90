/*
 * Static helpers shared by the extension contexts. They read typed values out of ActionScript
 * objects passed as FREObject, falling back to a caller-supplied default. They also check whether
 * the app's process is in the foreground, read and write small text files in app-private storage,
 * and log debug messages behind one flag. The value readers never throw: any Throwable leaves the
 * default in place.
 */
package com.dalratro.extensions;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

public class ExtensionUtils {
	
	/**
	 * When false, both log overloads emit nothing. It is public and mutable, so any code can
	 * switch logging on or off at runtime.
	 */
	public static boolean debug = true;
	
	//----------------------------------------------------------------------------------------------

	public static String getStringProperty(FREObject object, String name, String defaultValue) {
		// A missing property (null) and any failure in the lookup or the string conversion both
		// return defaultValue.
		String result = defaultValue;

		try {

			FREObject property = object.getProperty(name);

			if (property != null)
				result = property.getAsString();

		} catch (Throwable t) {
			// The empty catch leaves result at the default.
			;
		}

		return result;
	}

	//----------------------------------------------------------------------------------------------

	public static boolean getBooleanProperty(FREObject object, String name, boolean defaultValue) {
		// Same pattern as getStringProperty, converting the property with getAsBool.
		boolean result = defaultValue;

		try {
			FREObject property = object.getProperty(name);
			if (property != null)
				result = property.getAsBool();
		} catch (Throwable t) {
			;
		}

		return result;
	}

	//----------------------------------------------------------------------------------------------

	public static int getIntProperty(FREObject object, String name, int defaultValue) {
		// Same pattern again, converting the property with getAsInt.
		int result = defaultValue;

		try {
			FREObject property = object.getProperty(name);
			if (property != null)
				result = property.getAsInt();
		} catch (Throwable t) {
			;
		}

		return result;
	}

	//----------------------------------------------------------------------------------------------

	public static String getString(FREObject object, String defaultValue) {
		// Converts the object itself rather than a named property; a null object throws inside the
		// try and returns defaultValue.
		String result = defaultValue;

		try {
			result = object.getAsString();
		} catch (Throwable t) {
			;
		}

		return result;
	}

	//----------------------------------------------------------------------------------------------

	public static boolean getBoolean(FREObject object, boolean defaultValue) {
		boolean result = defaultValue;

		try {
			result = object.getAsBool();
		} catch (Throwable t) {
			;
		}

		return result;
	}

	//----------------------------------------------------------------------------------------------

	public static int getInt(FREObject object, int defaultValue) {
		int result = defaultValue;

		try {
			result = object.getAsInt();
		} catch (Throwable t) {
			;
		}

		return result;
	}

	//----------------------------------------------------------------------------------------------

	public static String[] getArray(FREObject object, String[] defaultValue) {
		String[] result = defaultValue;

		try {
			
			// An object that is not an array fails this cast and returns defaultValue as a whole.
			FREArray array = (FREArray)object;
			result = new String[(int)array.getLength()];
			
			for (int i = 0; i < result.length; i++)
				result[i] = ExtensionUtils.getString(array.getObjectAt(i), null);
				
		} catch (Throwable t) {
			// Any failure part-way through discards the partly filled array and returns the
			// default instead.
			result = defaultValue;
		}

		return result;
	}

	//----------------------------------------------------------------------------------------------

	public static boolean isAppOnForeground(Context context) {
		// Scans the running processes for one whose name equals the package name and whose
		// importance is IMPORTANCE_FOREGROUND. A process under another name does not match. A null
		// process list returns false.
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		
		if (appProcesses != null) {
			
			String packageName = context.getPackageName();
			
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
					return true;
				}
			
		}
		
		return false;
	}

	//----------------------------------------------------------------------------------------------

	public static String readFile(Context context, String name) {
		String result = null;
		
		// The file is looked up in fileList first, so a missing name returns null without opening
		// a stream or logging an exception.
		String[] files = context.fileList();
		boolean exists = false;
		
		if (files != null)
			for (int i = 0; i < files.length; i++)
				if (name.equals(files[i])) {
					exists = true;
					break;
				}
		
		if (!exists)
			return result;
		
		try {
			
			FileInputStream in = context.openFileInput(name);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			
			byte[] buffer = new byte[64];
			
			for ( ;; ) {
				
				int len = in.read(buffer);
				if (len == -1)
					break;
				
				// A zero-length read before any byte has been collected returns null rather than
				// an empty string.
				if (len == 0 && data.size() == 0)
					return null;
				
				// Chunks of up to 64 bytes are gathered, and the whole is decoded once with the
				// platform default charset, so no character is split.
				data.write(buffer, 0, len);
			}
			
			in.close();
			result = data.toString();
			
		} catch (Exception e) {
			// Any I/O failure is logged and reported as null, the same result as a missing file.
			ExtensionUtils.log(ExtensionUtils.class, e);
			result = null;
		}
		
		return result;
	}

	//----------------------------------------------------------------------------------------------

	public static void writeFile(Context context, String data, String name) {
		try {
			
			// MODE_PRIVATE replaces any existing content. getBytes uses the platform default
			// charset, the same one readFile decodes with. A null data string throws inside the
			// try and is only logged.
			FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			out.write(data.getBytes());
			out.close();
			
		} catch (Exception e) {
			ExtensionUtils.log(ExtensionUtils.class, e);
		}
	}

	//----------------------------------------------------------------------------------------------

	public static void log(Class<?> sender, String message) {
		// All messages use the tag "dalratro" and are prefixed with the sender's simple class
		// name.
		if (debug)
			Log.d("dalratro", "[" + sender.getSimpleName() + "]: " + message);
	}

	//----------------------------------------------------------------------------------------------

	public static void log(Class<?> sender, Exception e) {
		// Passing the exception to Log.d writes its stack trace under the same tag and prefix.
		if (debug)
			Log.d("dalratro", "[" + sender.getSimpleName() + "]:", e);
	}

	//----------------------------------------------------------------------------------------------
	
}
