/*
 * AIR context for native dialogs. It exposes six functions to ActionScript by name and keeps a
 * reference to one current Dialog, which setDialog replaces and dismissDialog closes. The static
 * instance points to the most recently constructed context; dispose closes the stored dialog and
 * then clears that reference.
 */
package com.dalratro.extensions;

import android.app.Dialog;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.dalratro.extensions.ui.FunctionAlertDialog;
import com.dalratro.extensions.ui.FunctionBusyDialog;
import com.dalratro.extensions.ui.FunctionDismissDialog;
import com.dalratro.extensions.ui.FunctionListDialog;
import com.dalratro.extensions.ui.FunctionProgressDialog;
import com.dalratro.extensions.ui.FunctionSetProgress;

import java.util.HashMap;
import java.util.Map;

public class NativeUIContext extends FREContext {

	/**
	 * Set by each constructor call, so a newer context replaces an older one; null after dispose.
	 */
	public static NativeUIContext instance;
	
	/**
	 * Only the dialog stored here is closed by dismissDialog; setDialog overwrites the reference
	 * without touching the previous dialog.
	 */
	private Dialog dialog = null;

	//----------------------------------------------------------------------------------------------

	public NativeUIContext() {
		ExtensionUtils.log(getClass(), "Instance created");
		instance = this;
	}

	//----------------------------------------------------------------------------------------------

	@Override
	public void dispose() {
		// The dialog is closed while the context is still reachable, and only then is the static
		// reference dropped.
		dismissDialog();
		instance = null;
	}

	//----------------------------------------------------------------------------------------------

	@Override
	public Map<String, FREFunction> getFunctions() {
		// A new map is built on each call; its keys are the names ActionScript passes when calling
		// into the extension.
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();

		functions.put("alertDialog", new FunctionAlertDialog());
		functions.put("listDialog", new FunctionListDialog());
		functions.put("busyDialog", new FunctionBusyDialog());
		functions.put("progressDialog", new FunctionProgressDialog());
		functions.put("setProgress", new FunctionSetProgress());
		functions.put("dismissDialog", new FunctionDismissDialog());
		
		return functions;
	}

	//----------------------------------------------------------------------------------------------

	public void setDialog(Dialog dlg) {
		dialog = dlg;
	}

	//----------------------------------------------------------------------------------------------

	public Dialog getDialog() {
		return dialog;
	}

	//----------------------------------------------------------------------------------------------

	public void dismissDialog() {
		
		// The null check makes repeated calls no-ops, and clearing the field stops the same dialog
		// from being dismissed twice.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		
	}

	//----------------------------------------------------------------------------------------------

}
