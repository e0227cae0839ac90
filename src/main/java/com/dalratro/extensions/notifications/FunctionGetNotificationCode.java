/*
 * Hands the caller the code of the last tapped notification or foreground C2DM message, consuming
 * it in the process.
 */
package com.dalratro.extensions.notifications;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dalratro.extensions.ExtensionUtils;

public class FunctionGetNotificationCode implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.d("FunctionGetNotificationCode", "call");
		FREObject object = null;
		try {
			String code = NotificationService.code;
			// Cleared before use, so a second call returns null until a new code is stored.
			NotificationService.code = null;
			if (code != null) {
				object = FREObject.newObject(code);
			}
		} catch (Exception e) {
			ExtensionUtils.log(getClass(), e);
		}
		return object;
	}

}
