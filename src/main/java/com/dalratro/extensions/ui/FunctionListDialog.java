package com.dalratro.extensions.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dalratro.extensions.ExtensionUtils;
import com.dalratro.extensions.NativeUIContext;

/**
 * <p>This function lets you show a dialog that uses
 * a list of options for the user to choose from.
 * You can decide to let the user select only one
 * item or multiple ones.</p>
 * 
 * <p>You can also specify if you want to show
 * buttons to confirm the choice or cancel the 
 * action. You can display zero up to two buttons.
 * The extension will only read the first two values
 * from the array so all other values will be
 * ignored.</p>
 * 
 * <p>The UI context sends events to ActionScript to 
 *  inform them about user actions and the events will 
 *  be send asynchronously.</p>
 *   
 * <p>ActionScript will receive the following events:</p> 
 * <pre>
 * code:  "[index-of-clicked-item]" 
 * level: "nativeClickList"                 -> the user clicked a list item.
 *                                          -> the code property will contain 
 *                                             the index of the clicked list 
 *                                             item.
 * 
 * code:  "0" 
 * level: "nativeClick"                     -> the dialog was dismissed because
 *                                             the user clicked the first button.
 *  
 * code:  "1" 
 * level: "nativeClick"                     -> the dialog was dismissed because 
 *                                             the user clicked the second button.
 * </pre>
 * 
 * @see NativeUIContext 
 * 
 */
public class FunctionListDialog implements FREFunction 
{

   /**
    * Arguments in order: title, button labels, item labels, preselected indices as strings,
    * multi-choice flag.
    */
   public FREObject call(FREContext iContext, FREObject[] iArgs) 
   {
      final String title = ExtensionUtils.getString(iArgs[0], null);
      final String[] buttons = ExtensionUtils.getArray(iArgs[1], null);
      final String[] values = ExtensionUtils.getArray(iArgs[2], null);
      final String[] selections = ExtensionUtils.getArray(iArgs[3], null);
      final boolean multiChoice = ExtensionUtils.getBoolean(iArgs[4], false);
      
      // Without item labels nothing is shown, and any dialog already open stays as it is.
      if (values != null)
      {
         AlertDialog.Builder builder = new AlertDialog.Builder(iContext.getActivity());
         // The title is optional; a null title leaves the dialog without one.
         if(title != null)
         {
            builder.setTitle(title);
         }
         
         if(multiChoice)
         {
            // Stays null when nothing is preselected, which leaves every item unchecked.
            boolean[] checkedValues = null;
            if(selections != null && selections.length > 0)
            {
               // Sized to the item list. Each selection string is parsed as an index into it, so
               // ["0","2"] checks the first and third items.
               checkedValues = new boolean[values.length];
            }
            
            if(checkedValues != null)
            {
               for(int i = 0; i < selections.length; i++)
               {
                  checkedValues[Integer.valueOf(selections[i])] = true;
               }
            }
            
            builder.setMultiChoiceItems(values,checkedValues, new DialogInterface.OnMultiChoiceClickListener() {
                  
               @Override
               public void onClick(DialogInterface dialog, int which, boolean isChecked)
               {
                  // Fires on both check and uncheck, but only the index is sent, not the new
                  // checked state.
                  NativeUIContext.instance.dispatchStatusEventAsync(String.valueOf(which), "nativeClickList");
               }
            });
         }
         else
         {
            // -1 means no item starts selected. In single-choice mode only the first selection is
            // used.
            int selectedIndex = -1;
            if(selections != null && selections.length != 0)
            {
               selectedIndex = Integer.valueOf(selections[0]);
            }
            
            builder.setSingleChoiceItems(values, selectedIndex, new DialogInterface.OnClickListener() {
                  
               @Override
               public void onClick(DialogInterface dialog, int item)
               {
                  // Picking an item reports its index but does not close the dialog; only the
                  // buttons below dismiss it.
                  NativeUIContext.instance.dispatchStatusEventAsync(String.valueOf(item), "nativeClickList");
               }
            });
         }
            
         // With no button labels, none of the listeners here close the dialog; it stays until
         // dismissed from ActionScript.
         if (buttons != null && buttons.length > 0) 
         {
            builder.setPositiveButton(buttons[0], new DialogInterface.OnClickListener() 
               {
                  public void onClick(DialogInterface dialog, int id) 
                  {
                     NativeUIContext.instance.dispatchStatusEventAsync("0", "nativeClick");
                     NativeUIContext.instance.dismissDialog();
                  }
               });
             
            if (buttons.length > 1) 
            {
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
         
         ((NativeUIContext)iContext).dismissDialog();
         ((NativeUIContext)iContext).setDialog(builder.show());
      }
      
      return null;
   }
}
