/*
 * Asks the store context to restore earlier transactions, ignoring any arguments from ActionScript
 * and returning nothing.
 */
package com.dalratro.extensions.store;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dalratro.extensions.StoreContext;

public class FunctionRestoreTransactions implements FREFunction
{
   
   @Override
   public FREObject call(final FREContext iContext, final FREObject[] iArgs)
   {
      ((StoreContext)iContext).restoreTransactions();
      return null;
   }
   
}
