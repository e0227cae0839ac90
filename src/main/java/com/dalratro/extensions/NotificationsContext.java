/*
 * AIR context for notification features. It registers seven functions under fixed names that
 * ActionScript calls. A static reference to the most recently constructed context is set in the
 * constructor and cleared in dispose.
 */
package com.dalratro.extensions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.dalratro.extensions.notifications.FunctionCancel;
import com.dalratro.extensions.notifications.FunctionCancelAll;
import com.dalratro.extensions.notifications.FunctionCheckSelected;
import com.dalratro.extensions.notifications.FunctionGetNotificationCode;
import com.dalratro.extensions.notifications.FunctionNotify;
import com.dalratro.extensions.notifications.FunctionRegister;
import com.dalratro.extensions.notifications.FunctionUnregister;

import java.util.HashMap;
import java.util.Map;

public class NotificationsContext extends FREContext {

	/**
	 * Holds the last constructed context; a newer one replaces it, and it is null after dispose.
	 */
	public static NotificationsContext instance;
	
	//----------------------------------------------------------------------------------------------

	public NotificationsContext() {
		ExtensionUtils.log(getClass(), "Instance created");
		instance = this;
	}

	//----------------------------------------------------------------------------------------------

	@Override
	public void dispose() {
		// Clear instance reference
		ExtensionUtils.log(getClass(), "Instance disposed");
		// After this, instance reads as null until another context is constructed.
		instance = null;
	}

	//----------------------------------------------------------------------------------------------

	@Override
	public Map<String, FREFunction> getFunctions() {
		// Each call builds a new map, so every caller gets its own set of function objects; keys
		// are the names used from ActionScript.
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();

		functions.put("checkSelected", new FunctionCheckSelected());
		functions.put("getNotificationCode", new FunctionGetNotificationCode());
		functions.put("notify", new FunctionNotify());
		functions.put("cancel", new FunctionCancel());
		functions.put("cancelAll", new FunctionCancelAll());
		functions.put("register", new FunctionRegister());
		functions.put("unregister", new FunctionUnregister());

		return functions;
	}

	//----------------------------------------------------------------------------------------------

}
