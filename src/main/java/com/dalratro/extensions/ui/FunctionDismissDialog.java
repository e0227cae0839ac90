/*
 * Closes whatever dialog the native UI context is tracking, reading no arguments and returning
 * nothing to ActionScript.
 */
package com.dalratro.extensions.ui;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dalratro.extensions.NativeUIContext;

public class FunctionDismissDialog implements FREFunction {

   public FREObject call(FREContext iContext, FREObject[] iArgs) {
      ((NativeUIContext)iContext).dismissDialog();
      return null;
   }
}
