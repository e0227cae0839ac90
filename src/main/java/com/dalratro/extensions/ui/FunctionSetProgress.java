package com.dalratro.extensions.ui;

import android.app.ProgressDialog;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dalratro.extensions.ExtensionUtils;
import com.dalratro.extensions.NativeUIContext;

/**
 * <p>Sets the progress and message of the native 
 * progress dialog that was created using
 * {@link FunctionProgressDialog FunctionProgressDialog}.</p> 
 * 
 * @see FunctionProgressDialog 
 * 
 */
public class FunctionSetProgress implements FREFunction {

   public FREObject call(FREContext iContext, FREObject[] iArgs) 
   {
      // Does nothing unless the current dialog is a ProgressDialog. A busy dialog also qualifies,
      // since it is a ProgressDialog too.
      final Object dialog = ((NativeUIContext)iContext).getDialog();
      // only a progress dialog can take a progress value
      final ProgressDialog progressDialog = dialog instanceof ProgressDialog ? (ProgressDialog) dialog : null;
      
      if(progressDialog != null)
      {
         final int progress = ExtensionUtils.getInt(iArgs[0], 0);
         final String message = ExtensionUtils.getString(iArgs[1], null);
         
         // Negative progress leaves the bar unchanged; a missing value reads as 0 and is applied.
         if(progress >= 0)
         {
            progressDialog.setProgress(progress);
         }
         
         // An empty or missing message keeps the current one.
         if(message != null && message.length() > 0)
         {
            progressDialog.setMessage(message);
         }
      }
      
      return null;
   }
}
