/*
 * Delivers a notification selection that NotificationService stored while no extension context
 * existed, so the event reaches the caller once it asks.
 */
package com.dalratro.extensions.notifications;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dalratro.extensions.ExtensionUtils;

public class FunctionCheckSelected implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		ExtensionUtils.log(getClass(), "Selected type: "+NotificationService.type);
		if (NotificationService.type != null) {
			context.dispatchStatusEventAsync(NotificationService.params == null ? "" : NotificationService.params,
					NotificationService.type);
			// Clearing both fields makes the stored selection fire only once.
			NotificationService.type = null;
			NotificationService.params = null;
		}
		return null;
	}

}
