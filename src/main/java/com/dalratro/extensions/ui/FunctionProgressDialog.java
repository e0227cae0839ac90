package com.dalratro.extensions.ui;

import android.app.ProgressDialog;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dalratro.extensions.ExtensionUtils;
import com.dalratro.extensions.NativeUIContext;

/**
 * <p>This function lets you display a determinate 
 * progress dialog to the user.</p>
 * 
 * <p>The dialog has a title and a message which are all
 * optional values. The user cannot dismiss this dialog 
 * manually and it has to be closed with
 * {@link FunctionDismissDialog FunctionDismissDialog}.</p>
 * 
 * @see NativeUIContext 
 * 
 */
public class FunctionProgressDialog implements FREFunction {

   /**
    * Horizontal style makes the bar determinate, so its value can be set later through
    * FunctionSetProgress.
    */
   public FREObject call(FREContext iContext, FREObject[] iArgs)
   {
      final ProgressDialog progressDialog = new ProgressDialog(iContext.getActivity());
      
      final String title = ExtensionUtils.getString(iArgs[0], null);
      final String message = ExtensionUtils.getString(iArgs[1], null);
      
      progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      
      // An empty title or message is treated like a missing one and left unset.
      if(title != null && title.length() > 0)
      {
         progressDialog.setTitle(title);
      }
      
      if(message != null && message.length() > 0)
      {
         progressDialog.setMessage(message);
      }
      
      progressDialog.setCancelable(false);
      
      ((NativeUIContext)iContext).dismissDialog();
      ((NativeUIContext)iContext).setDialog(progressDialog);
      
      // The dialog is stored in the context before it is shown, so a later dismiss or progress
      // update can find it.
      progressDialog.show();
      return null;
   }

}
