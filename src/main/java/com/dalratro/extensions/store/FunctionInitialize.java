/*
 * Starts the store context with a public key taken from the ActionScript arguments.
 */
package com.dalratro.extensions.store;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dalratro.extensions.ExtensionUtils;
import com.dalratro.extensions.StoreContext;

public class FunctionInitialize implements FREFunction
{
   
   @Override
   public FREObject call(final FREContext iContext, final FREObject[] iArgs)
   {
      // Only the second argument is read, and a null key is passed on as is.
      final String publicKey = ExtensionUtils.getString(iArgs[1], null);
      ((StoreContext)iContext).initialize(publicKey);
      
      return null;
   }
   
}
