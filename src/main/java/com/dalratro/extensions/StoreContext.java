/*
 * Bridges ActionScript to in-app billing. ActionScript calls initialize, requestPurchase,
 * finishTransaction and restoreTransactions through the function map. Results and billing
 * callbacks go back as status events whose codes are pipe-delimited strings, on the levels
 * storeInit, storeTransaction and storeRestore. initialize must run first, because it stores the
 * public key and creates the BillingService. Until then requestPurchase and restoreTransactions
 * report errors and finishTransaction does nothing.
 */
package com.dalratro.extensions;

import android.app.PendingIntent;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.dalratro.extensions.store.BillingService;
import com.dalratro.extensions.store.Consts;
import com.dalratro.extensions.store.FunctionFinishTransaction;
import com.dalratro.extensions.store.FunctionInitialize;
import com.dalratro.extensions.store.FunctionRequestPurchase;
import com.dalratro.extensions.store.FunctionRestoreTransactions;
import com.dalratro.extensions.store.Security;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StoreContext extends FREContext {

	public static StoreContext instance;
	
	/**
	 * Null until initialize runs and again after dispose.
	 */
	private BillingService billingService;

	//----------------------------------------------------------------------------------------------

	public StoreContext() {
		ExtensionUtils.log(getClass(), "Instance created");
		instance = this;
	}

	//----------------------------------------------------------------------------------------------

	@Override
	public void dispose() {
		ExtensionUtils.log(getClass(), "Instance disposed");
		// The service is unbound before its reference is dropped.
		if (billingService != null)
			billingService.unbind();
		billingService = null;
		instance = null;
	}

	//----------------------------------------------------------------------------------------------

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();

		functions.put("initialize", new FunctionInitialize());
		functions.put("requestPurchase", new FunctionRequestPurchase());
		functions.put("finishTransaction", new FunctionFinishTransaction());
		functions.put("restoreTransactions", new FunctionRestoreTransactions());

		return functions;
	}

	//----------------------------------------------------------------------------------------------

	public void initialize(String key) {
		// The key goes into a static field on Security, so it is shared by every user of that
		// class.
		Security.publicKey = key;

		billingService = new BillingService();
		billingService.setContext(getActivity());

		// Only a failed support check is reported here, with code -1. This differs from the 0
		// (supported) and 1 (not supported) that onBillingSupported sends.
		if (!billingService.checkBillingSupported())
			dispatchStatusEventAsync("-1|null", "storeInit");
		
	}

	//----------------------------------------------------------------------------------------------

	public void requestPurchase(String productID) {
		boolean result = false;
		
		// With no service yet or a null productID, no request is made and result stays false, so
		// ActionScript gets "err|null".
		if (billingService != null && productID != null)
			result = billingService.requestPurchase(productID, null);
		
		if (!result)
			dispatchStatusEventAsync("err|null", "storeTransaction");
		
	}

	//----------------------------------------------------------------------------------------------

	public void finishTransaction(String transactionID) {
		// The single ID is wrapped in an array because confirmNotifications takes an array.
		String[] args = {transactionID};
		
		if (billingService != null)
			billingService.confirmNotifications(args);
		
	}

	//----------------------------------------------------------------------------------------------

	public void restoreTransactions() {
		boolean result = false;
		
		if (billingService != null)
			result = billingService.restoreTransactions();
		
		if (!result)
			dispatchStatusEventAsync("err|null", "storeRestore");
		
	}

	//----------------------------------------------------------------------------------------------

	public void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
		try {
			// The three zeros pass no flag mask, no flag values and no extra flags. A failure is
			// only logged, and ActionScript gets no event.
			getActivity().startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
		} catch (Exception e) {
			ExtensionUtils.log(getClass(), "error starting checkout page");
		}
	}

	//----------------------------------------------------------------------------------------------

	public void onBillingSupported(boolean supported) {
		ExtensionUtils.log(getClass(), "supported: " + supported);
		
		if (supported)
			dispatchStatusEventAsync("0|null", "storeInit");
		else
			dispatchStatusEventAsync("1|null", "storeInit");
		
	}

	//----------------------------------------------------------------------------------------------

	public void onPurchaseStateChange(Security.VerifiedPurchase vp) {
		ExtensionUtils.log(getClass(), "onPurchaseStateChange() productId: " + vp.productId + " " + vp.purchaseState);

		int state = -1;
		String data = "";
		
		// Purchase state becomes a numeric code: PURCHASED 0, CANCELED 1, REFUNDED 2, anything
		// else -1. Only a purchase carries the signed data and signature; the other states send
		// the literal "null" twice.
		if (vp.purchaseState == Consts.PurchaseState.PURCHASED) {
			state = 0;
			data = vp.notificationId + "|" + vp.signedData + "|" + vp.signature;
		}
		else if (vp.purchaseState == Consts.PurchaseState.CANCELED) {
			state = 1;
			data = vp.notificationId + "|null|null";
		}
		else if (vp.purchaseState == Consts.PurchaseState.REFUNDED) {
			state = 2;
			data = vp.notificationId + "|null|null";
		}
		else {
			state = -1;
			data = vp.notificationId + "|null|null";
		}
		
		// Example: order "o1", product "p1", purchased at time 123 with notification "n1" gives
		// "ok|o1|p1|0|123|n1|<signedData>|<signature>". Eight fields are always present.
		dispatchStatusEventAsync("ok|" + vp.orderId + "|" + vp.productId + "|" + state + "|" + vp.purchaseTime + "|" + data, "storeTransaction");
	}

	//----------------------------------------------------------------------------------------------

	public void onRestoreTransactions(ArrayList<Security.VerifiedPurchase> list) {
		// The event starts with "ok", and each purchase appends four fields: order, product, state
		// code and purchase time. Two purchases give "ok|o1|p1|0|t1|o2|p2|2|t2", and an empty list
		// gives just "ok".
		String data = "ok";

		for (int i = 0; i < list.size(); i++) {
			
			Security.VerifiedPurchase vp = list.get(i);
			int state = -1;
			
			if (vp.purchaseState == Consts.PurchaseState.PURCHASED)
				state = 0;
			else if (vp.purchaseState == Consts.PurchaseState.CANCELED)
				state = 1;
			else if (vp.purchaseState == Consts.PurchaseState.REFUNDED)
				state = 2;
			else
				state = -1;
			
			data += "|" + vp.orderId + "|" + vp.productId + "|" + state + "|" + vp.purchaseTime;
			
		}

		dispatchStatusEventAsync(data, "storeRestore");
	}

	//----------------------------------------------------------------------------------------------

	public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
		
		// A successful send only logs and dispatches no event here.
		if (responseCode == Consts.ResponseCode.RESULT_OK) {
			ExtensionUtils.log(getClass(), request.mProductId + " purchase was successfully sent to server");
		}
		else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
			ExtensionUtils.log(getClass(), request.mProductId + " purchase was canceled");

			// Failures use "err|null|productId|code", with 1 for a cancel, 3 for an unavailable
			// item and -1 for anything else. This has more fields than the bare "err|null" sent by
			// requestPurchase.
			dispatchStatusEventAsync("err|null|" + request.mProductId + "|1", "storeTransaction");
		}
		else if (responseCode == Consts.ResponseCode.RESULT_ITEM_UNAVAILABLE) {
			ExtensionUtils.log(getClass(), request.mProductId + " unavailable");

			dispatchStatusEventAsync("err|null|" + request.mProductId + "|3", "storeTransaction");
		}
		else {
			ExtensionUtils.log(getClass(), "purchase failed");

			dispatchStatusEventAsync("err|null|" + request.mProductId + "|-1", "storeTransaction");
		}
		
	}

	//----------------------------------------------------------------------------------------------

	public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
		
		// RESULT_OK only logs; the restored purchases reach ActionScript through
		// onRestoreTransactions, which sends its own storeRestore event.
		if (responseCode == Consts.ResponseCode.RESULT_OK) {
			ExtensionUtils.log(getClass(), "completed RestoreTransactions request");
		} else {
			dispatchStatusEventAsync("err|null", "storeRestore");
		}
	}

	//----------------------------------------------------------------------------------------------

}
