/*
 * Each public request method wraps a BillingRequest subclass and calls runRequest. When mService
 * is set, the request runs at once. Otherwise the class binds to the store and queues the request,
 * and onServiceConnected drains the queue in order. Ids returned by run are kept in mSentRequests
 * until onReceive gets a RESPONSE_CODE broadcast for them. An IN_APP_NOTIFY broadcast triggers a
 * GetPurchaseInformation request. Signed PURCHASE_STATE_CHANGED data is checked by Security and
 * then routed to ResponseHandler, either as one restore batch or as one call per purchase.
 * setContext must run first, because binding, bundle building and broadcast delivery all use
 * mContext.
 */
package com.dalratro.extensions.store;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.dalratro.extensions.ExtensionUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * Talks to the store's billing service: binds to it on demand, sends the queued requests once
 * connected, and turns the store's broadcasts into ResponseHandler calls.
 */
public class BillingService extends BroadcastReceiver implements ServiceConnection {

	/**
	 * Null means not connected. It is set in onServiceConnected and cleared on disconnect, on
	 * unbind and after any RemoteException.
	 */
	private IMarketBillingService mService;
	private Context mContext;

	/**
	 * Requests waiting for the connection to the store.
	 */
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

	/**
	 * Sent requests by the id that the store gave them, until their RESPONSE_CODE arrives.
	 */
	private final HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();

	/**
	 * Nonces of restore requests, whose signed data goes to restoreTransactionsResponse as a whole.
	 */
	private final HashSet<Long> mRestoreNonces = new HashSet<Long>();

	//----------------------------------------------------------------------------------------------

	abstract class BillingRequest {

		/**
		 * Sends the request now, or queues it and binds to the store. False when it can't be started.
		 */
		public boolean runRequest() {
			if (runIfConnected())
				return true;

			// While a bind is still pending, every further request also calls bind and joins the
			// queue behind the earlier ones.
			if (bindToMarketBillingService()) {
				mPendingRequests.add(this);
				return true;
			}

			return false;
		}

		public boolean runIfConnected() {
			if (mService != null) {
				try {
					// A negative id, -1, means no RESPONSE_CODE is awaited, so nothing is tracked.
					// The request still counts as run.
					long requestId = run();
					if (requestId >= 0)
						mSentRequests.put(requestId, this);
					return true;
				} catch (RemoteException e) {
					ExtensionUtils.log(BillingService.class, e);
					// Dropping the service makes this return false, so runRequest rebinds and
					// queues the same request. In onServiceConnected, the loop stops with the
					// request still at the head of the queue.
					mService = null;
				}
			}
			return false;
		}

		protected Bundle makeRequestBundle(String method) {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, method);
			request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
			return request;
		}

		protected Bundle send(Bundle request) throws RemoteException {
			Bundle response = mService.sendBillingRequest(request);
			// Consts.ResponseCode.valueOf maps any out-of-range number to RESULT_ERROR, so logging
			// never throws on an unknown code.
			ExtensionUtils.log(BillingService.class, request.getString(Consts.BILLING_REQUEST_METHOD) + " received " + Consts.ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE)));
			return response;
		}

		protected long requestId(Bundle response) {
			// A response without REQUEST_ID yields -1, which runIfConnected never stores.
			return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}

		/**
		 * Sends the request and returns the id that the store gave it, or -1 when no RESPONSE_CODE
		 * is awaited.
		 */
		protected abstract long run() throws RemoteException;

		/**
		 * The default ignores the code. Only RequestPurchase and RestoreTransactions pass it on to
		 * ResponseHandler.
		 */
		protected void responseCodeReceived(Consts.ResponseCode responseCode) {
		}
	}

	//----------------------------------------------------------------------------------------------

	class CheckBillingSupported extends BillingRequest {
		@Override
		protected long run() throws RemoteException {
			Bundle response = send(makeRequestBundle(Consts.CHECK_BILLING_SUPPORTED));
			int responseCode = response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE);
			// The raw number is compared with an ordinal; this works because ResponseCode is
			// declared in the order of the store's numbers.
			ResponseHandler.checkBillingSupportedResponse(responseCode == Consts.ResponseCode.RESULT_OK.ordinal());
			// The answer is complete in the synchronous response, so no later broadcast is
			// tracked.
			return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
		}
	}

	//----------------------------------------------------------------------------------------------

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mDeveloperPayload;

		public RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}

		@Override
		protected long run() throws RemoteException {
			Bundle request = makeRequestBundle(Consts.REQUEST_PURCHASE);
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			if (mDeveloperPayload != null)
				request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);

			Bundle response = send(request);
			PendingIntent pendingIntent = response.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
			// Without a buy page, nothing reaches ResponseHandler and no id is tracked, yet
			// runRequest still returns true.
			if (pendingIntent == null) {
				ExtensionUtils.log(BillingService.class, "no buy page for " + mProductId);
				return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
			}

			// The buy page is handed over with an empty fill-in intent before the request id is
			// returned to runIfConnected to be tracked.
			ResponseHandler.buyPageIntentResponse(pendingIntent, new Intent());
			return requestId(response);
		}

		@Override
		protected void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(mContext, this, responseCode);
		}
	}

	//----------------------------------------------------------------------------------------------

	class ConfirmNotifications extends BillingRequest {
		final String[] mNotifyIds;

		ConfirmNotifications(String[] notifyIds) {
			mNotifyIds = notifyIds;
		}

		@Override
		protected long run() throws RemoteException {
			Bundle request = makeRequestBundle(Consts.CONFIRM_NOTIFICATIONS);
			request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
			// The id is tracked, but this class keeps the default responseCodeReceived, so its
			// broadcast only removes the map entry.
			return requestId(send(request));
		}
	}

	//----------------------------------------------------------------------------------------------

	class GetPurchaseInformation extends BillingRequest {
		final String[] mNotifyIds;

		GetPurchaseInformation(String[] notifyIds) {
			mNotifyIds = notifyIds;
		}

		@Override
		protected long run() throws RemoteException {
			Bundle request = makeRequestBundle(Consts.GET_PURCHASE_INFORMATION);
			// generateNonce records the nonce, so Security.verifyPurchase accepts the signed data
			// that echoes it and then uses it up.
			request.putLong(Consts.BILLING_REQUEST_NONCE, Security.generateNonce());
			request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
			return requestId(send(request));
		}
	}

	//----------------------------------------------------------------------------------------------

	public class RestoreTransactions extends BillingRequest {
		@Override
		protected long run() throws RemoteException {
			long nonce = Security.generateNonce();
			// The nonce is recorded before sending, so purchaseStateChanged can recognise the
			// restore data whenever that data arrives.
			mRestoreNonces.add(nonce);
			Bundle request = makeRequestBundle(Consts.RESTORE_TRANSACTIONS);
			request.putLong(Consts.BILLING_REQUEST_NONCE, nonce);
			return requestId(send(request));
		}

		@Override
		protected void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(mContext, this, responseCode);
		}
	}

	//----------------------------------------------------------------------------------------------

	public void setContext(Context context) {
		// The receiver is registered here, so broadcasts that come before setContext are not
		// received.
		mContext = context;

		IntentFilter filter = new IntentFilter();
		filter.addAction(Consts.ACTION_RESPONSE_CODE);
		filter.addAction(Consts.ACTION_NOTIFY);
		filter.addAction(Consts.ACTION_PURCHASE_STATE_CHANGED);
		mContext.registerReceiver(this, filter);
	}

	//----------------------------------------------------------------------------------------------

	public boolean checkBillingSupported() {
		return new CheckBillingSupported().runRequest();
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		return new RequestPurchase(productId, developerPayload).runRequest();
	}

	public boolean confirmNotifications(String[] notifyIds) {
		return new ConfirmNotifications(notifyIds).runRequest();
	}

	public boolean restoreTransactions() {
		return new RestoreTransactions().runRequest();
	}

	//----------------------------------------------------------------------------------------------

	public void unbind() {
		try {
			// If unregistering throws, unbindService is skipped. Queued requests and tracked ids
			// are kept in either case.
			mContext.unregisterReceiver(this);
			mContext.unbindService(this);
		} catch (IllegalArgumentException e) {
			// Never bound
		}
		mService = null;
	}

	//----------------------------------------------------------------------------------------------

	private boolean bindToMarketBillingService() {
		try {
			Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION);
			intent.setPackage(Consts.MARKET_PACKAGE);
			// Returns false when no matching service exists. A SecurityException also yields
			// false, and in both cases runRequest reports the request as not started.
			return mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			ExtensionUtils.log(getClass(), e);
			return false;
		}
	}

	//----------------------------------------------------------------------------------------------

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		ExtensionUtils.log(getClass(), "Billing service connected");
		mService = IMarketBillingService.Stub.asInterface(service);

		// Sends the queued requests in order, and stops at one that can't be sent.
		while (!mPendingRequests.isEmpty() && mPendingRequests.peek().runIfConnected())
			mPendingRequests.remove();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		ExtensionUtils.log(getClass(), "Billing service disconnected");
		// Queued requests stay queued; the next runRequest binds again, and its connection sends
		// them.
		mService = null;
	}

	//----------------------------------------------------------------------------------------------

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		ExtensionUtils.log(getClass(), "Received " + action);

		if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
			// An id-less broadcast yields -1, which is never a key. remove also makes a repeated
			// broadcast for the same id a no-op.
			long requestId = intent.getLongExtra(Consts.INAPP_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
			// A missing code is treated as RESULT_ERROR.
			int responseCode = intent.getIntExtra(Consts.INAPP_RESPONSE_CODE, Consts.ResponseCode.RESULT_ERROR.ordinal());
			BillingRequest request = mSentRequests.remove(requestId);
			if (request != null)
				request.responseCodeReceived(Consts.ResponseCode.valueOf(responseCode));
		}
		else if (Consts.ACTION_NOTIFY.equals(action)) {
			String[] notifyIds = {intent.getStringExtra(Consts.NOTIFICATION_ID)};
			// Each notify broadcast carries one id. The follow-up request may itself have to bind
			// and queue.
			new GetPurchaseInformation(notifyIds).runRequest();
		}
		else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
			purchaseStateChanged(intent.getStringExtra(Consts.INAPP_SIGNED_DATA), intent.getStringExtra(Consts.INAPP_SIGNATURE));
		}
	}

	//----------------------------------------------------------------------------------------------

	private void purchaseStateChanged(String signedData, String signature) {
		// Null covers a bad signature and an unknown nonce. In the second case the nonce was
		// already used, or was never handed out.
		ArrayList<Security.VerifiedPurchase> purchases = Security.verifyPurchase(signedData, signature);
		if (purchases == null)
			return;

		long nonce;
		try {
			// The nonce is parsed again because verifyPurchase returns only the orders. A missing
			// or non-numeric nonce stops here.
			nonce = new JSONObject(signedData).getLong("nonce");
		} catch (JSONException e) {
			return;
		}

		// A restore nonce is removed on its first match. A restore reports its whole list in one
		// call, even when the list is empty, while other data gives one call per purchase.
		if (mRestoreNonces.remove(nonce))
			ResponseHandler.restoreTransactionsResponse(mContext, purchases);
		else
			for (Security.VerifiedPurchase vp : purchases)
				ResponseHandler.purchaseResponse(mContext, vp);
	}

	//----------------------------------------------------------------------------------------------

}
