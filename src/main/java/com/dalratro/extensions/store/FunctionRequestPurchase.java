/*
 * Asks the store context to begin a purchase of the item named by the first ActionScript argument.
 */
package com.dalratro.extensions.store;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dalratro.extensions.ExtensionUtils;
import com.dalratro.extensions.StoreContext;

public class FunctionRequestPurchase implements FREFunction
{
   
   @Override
   public FREObject call(final FREContext iContext, final FREObject[] iArgs)
   {
      // Unlike the finish-transaction token, a null identifier is still forwarded.
      final String identifier = ExtensionUtils.getString(iArgs[0], null);
      ((StoreContext)iContext).requestPurchase(identifier);
      return null;
   }
   
}
