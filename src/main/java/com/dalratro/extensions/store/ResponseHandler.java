/*
 * Static bridge that routes billing results to the StoreContext singleton: billing support, the
 * buy-page intent, verified purchases, restored purchases and request response codes. Every method
 * reads StoreContext.instance and does nothing when it is null, so results that arrive with no
 * context are dropped, and only the buy-page case logs that. The Context parameters are not used.
 */
package com.dalratro.extensions.store;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dalratro.extensions.ExtensionUtils;
import com.dalratro.extensions.StoreContext;

import java.util.ArrayList;

public class ResponseHandler
{
   public static void checkBillingSupportedResponse(boolean supported) 
   {
      if(StoreContext.instance != null)
      {
         StoreContext.instance.onBillingSupported(supported);
      }
   }
   
   public static void buyPageIntentResponse (PendingIntent pendingIntent, Intent intent)
   {
      if(StoreContext.instance != null)
      {
         StoreContext.instance.startBuyPageActivity(pendingIntent, intent);
      }
      else
      {
         ExtensionUtils.log(ResponseHandler.class, "UI is not running");
      }
   }
   
   public static void purchaseResponse(Context context, Security.VerifiedPurchase vp) 
   {
      if(StoreContext.instance != null)
      {
         StoreContext.instance.onPurchaseStateChange(vp);
      }
   }
   
   public static void restoreTransactionsResponse(Context context, ArrayList<Security.VerifiedPurchase> vp) 
   {
      if(StoreContext.instance != null)
      {
         StoreContext.instance.onRestoreTransactions(vp);
      }
   }
   
   /**
    * Overloads are chosen by request type, so purchase responses reach onRequestPurchaseResponse
    * and restore responses reach onRestoreTransactionsResponse.
    */
   public static void responseCodeReceived(Context context, BillingService.RequestPurchase request, Consts.ResponseCode responseCode) 
   {
      if(StoreContext.instance != null)
      {
         StoreContext.instance.onRequestPurchaseResponse(request, responseCode);
      }
   }
   
   public static void responseCodeReceived(Context context, BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) 
   {
      if(StoreContext.instance != null)
      {
         StoreContext.instance.onRestoreTransactionsResponse(request, responseCode);
      }
   }
}
