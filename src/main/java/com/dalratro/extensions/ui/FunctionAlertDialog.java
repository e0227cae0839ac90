package com.dalratro.extensions.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dalratro.extensions.ExtensionUtils;
import com.dalratro.extensions.NativeUIContext;

/**
 * <p>This function lets you display a simple dialog
 * to the user. The user can dismiss the dialog by
 * clicking a button that was specified.</p>
 * 
 * <p>The dialog has a title, message and an array of
 * button labels. Currently only up to two buttons 
 * are supported and the extension will only read 
 * the first two values from the array.</p>
 * 
 * <p>The UI context sends events to ActionScript to 
 *  inform them about user actions and the events will 
 *  be send asynchronously.</p>
 *  
 * <p>ActionScript will receive the following events:</p>
 * <pre>
 *    code: "0" level: "nativeClick"  -> the dialog was dismissed 
 *                                       because the user clicked the first button
 *                                       or the default "Close" button. The default
 *                                       button is used if the button array is 
 *                                       empty or null.
 *    code: "1" level: "nativeClick"  -> the dialog was dismissed 
 *                                       because the user clicked the second button
 * </pre>
 * 
 * @see NativeUIContext 
 * 
 */
public class FunctionAlertDialog implements FREFunction 
{

   /**
    * Shows a non-cancelable alert built from title, message and button labels. Any dialog the
    * context already holds is dismissed before the new one is stored, so at most one dialog is
    * tracked.
    */
   public FREObject call(FREContext iContext, FREObject[] iArgs) 
   {
      AlertDialog.Builder builder = new AlertDialog.Builder(iContext.getActivity());     
      
      // A missing title or message becomes an empty string rather than null.
      final String title = ExtensionUtils.getString(iArgs[0], "");
      final String message = ExtensionUtils.getString(iArgs[1], "");
      final String[] buttons = ExtensionUtils.getArray(iArgs[2], null); 
      
      // Because the dialog is not cancelable, a button press is the only way out, so every button
      // both reports its code and dismisses.
      builder.setTitle(title)
         .setMessage(message)
         .setCancelable(false);
      
      // A null or empty label array falls back to a single "Close" button, which reports code "0"
      // like a first button would.
      if (buttons != null && buttons.length > 0) {
         builder.setPositiveButton(buttons[0], new DialogInterface.OnClickListener() 
            {
               public void onClick(DialogInterface dialog, int id) 
               {
                  NativeUIContext.instance.dispatchStatusEventAsync("0", "nativeClick");
                  NativeUIContext.instance.dismissDialog();
               }
            });
          
         // Labels after the second are ignored.
         if (buttons.length > 1) {
            builder.setNegativeButton(buttons[1], new DialogInterface.OnClickListener() 
               {
                  public void onClick(DialogInterface dialog, int id) 
                  {
                     NativeUIContext.instance.dispatchStatusEventAsync("1", "nativeClick");
                     NativeUIContext.instance.dismissDialog();
                  }
               });
         }
      }
      else {
         builder.setPositiveButton("Close", new DialogInterface.OnClickListener() 
            {
              public void onClick(DialogInterface dialog, int id) 
              {
                 NativeUIContext.instance.dispatchStatusEventAsync("0", "nativeClick");
                 NativeUIContext.instance.dismissDialog();
              }
            });
      }
      
      ((NativeUIContext)iContext).dismissDialog();
      ((NativeUIContext)iContext).setDialog(builder.show());
      
      return null;
   }
}
