// Stand-in for the store's billing service, which is not rebuilt here. It answers as the store
// does for a user who does not pay: billing is supported, a purchase gets a buy page and then
// USER_CANCELED, a restore gets OK and no orders, confirmations get OK, an unknown request
// DEVELOPER_ERROR. Only a test's own call to sellWith makes it sell, signing with the test's key.
package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IMarketBillingService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingStandIn extends IMarketBillingService.Stub {

	public static final String BUY_PAGE_ACTION = "standin.BUY_PAGE";

	/**
	 * The notification ids that the app confirmed, in order.
	 */
	public final List<String> confirmed = new ArrayList<String>();

	private final Context context;
	private final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
	private PrivateKey sellerKey;
	private long nextId = 1;

	//----------------------------------------------------------------------------------------------

	public BillingStandIn(Context context) {
		this.context = context;
	}

	/**
	 * For a test's own call only: from now on purchases go through, and the data is signed with key.
	 */
	public void sellWith(PrivateKey key) {
		sellerKey = key;
	}

	//----------------------------------------------------------------------------------------------

	@Override
	public Bundle sendBillingRequest(Bundle request) {
		String method = request.getString("BILLING_REQUEST");
		long requestId = nextId++;
		int responseCode = 0;
		Bundle response = new Bundle();

		try {
			if ("REQUEST_PURCHASE".equals(method)) {
				Intent buyPage = new Intent(BUY_PAGE_ACTION).putExtra("ITEM_ID", request.getString("ITEM_ID"));
				response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(context, (int) requestId, buyPage, PendingIntent.FLAG_IMMUTABLE));
				// This RESPONSE_CODE broadcast goes out at once, before any buy page could be
				// opened. The store sends it only after its checkout ends.
				respond(requestId, sellerKey == null ? 1 : 0);
				// The sale needs no user step: IN_APP_NOTIFY follows immediately, where the store
				// waits for a completed checkout.
				if (sellerKey != null)
					sell(request);
			}
			else if ("GET_PURCHASE_INFORMATION".equals(method)) {
				JSONArray list = new JSONArray();
				for (String id : request.getStringArray("NOTIFY_IDS"))
					if (orders.containsKey(id))
						list.put(orders.get(id));
				respond(requestId, 0);
				sendPurchaseState(request.getLong("NONCE"), list);
			}
			else if ("RESTORE_TRANSACTIONS".equals(method)) {
				respond(requestId, 0);
				if (sellerKey != null) {
					JSONArray list = new JSONArray();
					for (JSONObject order : orders.values())
						list.put(new JSONObject(order.toString()).put("notificationId", null));
					sendPurchaseState(request.getLong("NONCE"), list);
				}
			}
			else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
				confirmed.addAll(Arrays.asList(request.getStringArray("NOTIFY_IDS")));
				respond(requestId, 0);
			}
			else if (!"CHECK_BILLING_SUPPORTED".equals(method)) {
				responseCode = 5;
			}
		} catch (Exception e) {
			responseCode = 6;
		}

		response.putInt("RESPONSE_CODE", responseCode);
		response.putLong("REQUEST_ID", requestId);
		return response;
	}

	//----------------------------------------------------------------------------------------------

	private void sell(Bundle request) throws Exception {
		String notificationId = String.valueOf(nextId++);
		JSONObject order = new JSONObject();
		order.put("notificationId", notificationId);
		order.put("orderId", "order-" + notificationId);
		order.put("packageName", request.getString("PACKAGE_NAME"));
		order.put("productId", request.getString("ITEM_ID"));
		order.put("purchaseTime", System.currentTimeMillis());
		order.put("purchaseState", 0);
		order.put("developerPayload", request.getString("DEVELOPER_PAYLOAD"));
		orders.put(notificationId, order);
		broadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", notificationId));
	}

	private void sendPurchaseState(long nonce, JSONArray list) throws Exception {
		String data = new JSONObject().put("nonce", nonce).put("orders", list).toString();
		Signature signature = Signature.getInstance("SHA1withRSA");
		// Signs with the test's key, whereas the store signs with its own key, which matches the
		// public key the app holds.
		signature.initSign(sellerKey);
		signature.update(data.getBytes("UTF-8"));
		broadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
				.putExtra("inapp_signed_data", data)
				.putExtra("inapp_signature", Base64.getEncoder().encodeToString(signature.sign())));
	}

	private void respond(long requestId, int responseCode) {
		broadcast(new Intent("com.android.vending.billing.RESPONSE_CODE").putExtra("request_id", requestId).putExtra("response_code", responseCode));
	}

	private void broadcast(Intent intent) {
		context.sendBroadcast(intent.setPackage(context.getPackageName()));
	}

	//----------------------------------------------------------------------------------------------

}
