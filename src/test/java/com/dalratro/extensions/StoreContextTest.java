/*
 * Runs StoreContext against host.billing and reads the results as "storeInit", "storeTransaction"
 * and "storeRestore" events whose fields are separated by "|". Before sellWith is called, a
 * purchase only opens a buy page and is cancelled. After it, purchases go through and the purchase
 * data is signed. That data reaches the app only when it is signed with the key whose public half
 * was passed to initialize and carries a nonce the extension issued.
 */
package com.dalratro.extensions;

import static com.adobe.fre.FREObject.newObject;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Base64;

import com.dalratro.extensions.store.Consts;

import org.junit.Test;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Collections;

public class StoreContextTest extends HostedTest {

	/**
	 * Each call makes a new 1024-bit RSA pair, so two calls give keys that do not match each
	 * other.
	 */
	private static KeyPair keyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		return generator.generateKeyPair();
	}

	private void initialize(KeyPair keys) {
		// The public key is sent as Base64 without line breaks. A null pair sends a null key
		// argument.
		String publicKey = keys == null ? null : Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
		host.call("StoreContext", "initialize", newObject("app"), publicKey == null ? null : newObject(publicKey));
		// Clears the storeInit event, so each test sees only the events of its own calls.
		host.events.clear();
	}

	//----------------------------------------------------------------------------------------------

	@Test
	public void initializeReportsBillingSupported() {
		host.call("StoreContext", "initialize", newObject("app"), newObject("key"));
		assertEquals(Arrays.asList("storeInit 0|null"), host.events);
	}

	@Test
	public void unpaidPurchaseOpensTheBuyPageAndReportsCanceled() {
		// With no seller key, the purchase starts the buy-page activity and is then reported as an
		// error with code 1, the cancel code.
		initialize(null);
		host.call("StoreContext", "requestPurchase", newObject("gold"));

		assertEquals(Arrays.asList("standin.BUY_PAGE null"), host.startedActivities());
		assertEquals(Arrays.asList("storeTransaction err|null|gold|1"), host.events);
	}

	@Test
	public void purchaseAndRestoreBeforeInitializeFail() {
		// Without initialize, both calls fail at once with only the status and null, not the
		// longer field list.
		host.call("StoreContext", "requestPurchase", newObject("gold"));
		host.call("StoreContext", "restoreTransactions");
		assertEquals(Arrays.asList("storeTransaction err|null", "storeRestore err|null"), host.events);
	}

	@Test
	public void finishTransactionConfirmsTheNotification() {
		initialize(null);
		// finishTransaction passes the notification id through, and it is recorded in
		// billing.confirmed.
		host.call("StoreContext", "finishTransaction", newObject("42"));
		assertEquals(Arrays.asList("42"), host.billing.confirmed);
	}

	@Test
	public void verifiedPurchaseAndRestoreReachTheApp() throws Exception {
		KeyPair keys = keyPair();
		initialize(keys);
		// Only from this point does a purchase succeed, with data signed by the key matching the
		// public key that initialize received.
		host.billing.sellWith(keys.getPrivate());

		host.call("StoreContext", "requestPurchase", newObject("gold"));
		assertEquals(1, host.events.size());
		// The fields are: status, order id, product, state, and further fields, with field 6
		// holding the signed JSON. There are 8 fields in all.
		String[] purchase = host.events.get(0).split("\\|");
		assertEquals("storeTransaction ok", purchase[0]);
		assertEquals("gold", purchase[2]);
		assertEquals("0", purchase[3]);
		assertTrue(purchase[6].contains("\"orderId\":\"" + purchase[1] + "\""));
		assertEquals(8, purchase.length);

		host.events.clear();
		host.call("StoreContext", "restoreTransactions");
		// Restore reports a shorter line: status, order id, product, state and field 4 of the
		// purchase.
		assertEquals(Arrays.asList("storeRestore ok|" + purchase[1] + "|gold|0|" + purchase[4]), host.events);
	}

	@Test
	public void dataWithAnotherKeyOrAnUnknownNonceIsDropped() throws Exception {
		KeyPair keys = keyPair();
		initialize(keys);

		// The data is signed with a fresh key, so the signature check against the initialized
		// public key fails and the purchase produces no event.
		host.billing.sellWith(keyPair().getPrivate());
		host.call("StoreContext", "requestPurchase", newObject("gold"));

		// This data is signed with the right key, but its nonce was never issued by the extension,
		// so it is dropped as well.
		sendPurchaseState("{\"nonce\":12345,\"orders\":[{\"orderId\":\"o1\",\"productId\":\"gold\",\"purchaseTime\":1,\"purchaseState\":0}]}", keys.getPrivate());
		assertEquals(Collections.emptyList(), host.events);
	}

	private void sendPurchaseState(String data, PrivateKey key) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key);
		signature.update(data.getBytes("UTF-8"));
		// Sent only to the app's own package, under the action and extra names from Consts, like
		// the store's purchase-state broadcast.
		host.app.sendBroadcast(new Intent(Consts.ACTION_PURCHASE_STATE_CHANGED).setPackage(host.app.getPackageName())
				.putExtra(Consts.INAPP_SIGNED_DATA, data)
				.putExtra(Consts.INAPP_SIGNATURE, Base64.encodeToString(signature.sign(), Base64.NO_WRAP)));
		host.settle();
	}

}
