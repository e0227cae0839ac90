/*
 * Replaces any open dialog with a busy spinner whose message is the first argument.
 */
package com.dalratro.extensions.ui;

import android.app.ProgressDialog;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dalratro.extensions.ExtensionUtils;
import com.dalratro.extensions.NativeUIContext;

public class FunctionBusyDialog implements FREFunction {

   /**
    * The arguments true and false make it indeterminate and uncancelable, so the user cannot close
    * it and only a dismissDialog call on the context does.
    */
   public FREObject call(FREContext iContext, FREObject[] iArgs) {
      ((NativeUIContext)iContext).dismissDialog();
      ((NativeUIContext)iContext).setDialog(ProgressDialog.show(iContext.getActivity(), "", ExtensionUtils.getString(iArgs[0], null), true, false));
      return null;
   }
}
