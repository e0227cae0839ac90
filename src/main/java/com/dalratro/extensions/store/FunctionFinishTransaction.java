/*
 * Handles an ActionScript call that finishes a store transaction, forwarding the token from the
 * first argument to the StoreContext that runs this function.
 */
package com.dalratro.extensions.store;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dalratro.extensions.ExtensionUtils;
import com.dalratro.extensions.StoreContext;

public class FunctionFinishTransaction implements FREFunction
{
   
   @Override
   public FREObject call(final FREContext iContext, final FREObject[] iArgs)
   {
      final String token = ExtensionUtils.getString(iArgs[0], null);
      // A missing token skips the call entirely.
      if(token != null)
      {
         ((StoreContext)iContext).finishTransaction(token);
      }
      return null;
   }
  
}
