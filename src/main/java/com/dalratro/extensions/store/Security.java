/*
 * generateNonce hands out random nonces and records them in a process-wide set. verifyPurchase
 * checks a SHA1withRSA signature over the UTF-8 bytes of the signed data against publicKey. It
 * then requires the data's nonce to be one of the recorded ones, removes that nonce, and turns
 * each entry of "orders" into a VerifiedPurchase. The nonce methods are synchronized because
 * requests and verification may run on different threads. Every failure in verification yields
 * null, not an exception, so callers only need to test for null.
 */
package com.dalratro.extensions.store;

import android.util.Base64;

import com.dalratro.extensions.ExtensionUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Checks the store's signed purchase data against the app's public key, and the nonces that the
 * app handed out for it.
 */
public class Security {

	/**
	 * The Base64 X.509 RSA public key that initialize hands in. Without it nothing verifies.
	 */
	public static String publicKey;

	/**
	 * Both are static and shared by every caller. A nonce is removed only by a successful check,
	 * so nonces never answered stay for the life of the process.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final HashSet<Long> knownNonces = new HashSet<Long>();

	//----------------------------------------------------------------------------------------------

	/**
	 * One order of the signed data, with the data and signature that it came in.
	 */
	public static class VerifiedPurchase {
		/**
		 * Null when the number is outside PurchaseState.
		 */
		public Consts.PurchaseState purchaseState;
		public String notificationId;
		public String productId;
		public String orderId;
		public long purchaseTime;
		public String developerPayload;
		/**
		 * The exact string that was verified, kept because any re-serialised JSON would no longer
		 * match the signature.
		 */
		public String signedData;
		public String signature;
	}

	//----------------------------------------------------------------------------------------------

	public static synchronized long generateNonce() {
		// A random 64-bit value. A repeat of a recorded value leaves the set unchanged.
		long nonce = RANDOM.nextLong();
		knownNonces.add(nonce);
		return nonce;
	}

	public static synchronized void removeNonce(long nonce) {
		knownNonces.remove(nonce);
	}

	public static synchronized boolean isNonceKnown(long nonce) {
		return knownNonces.contains(nonce);
	}

	//----------------------------------------------------------------------------------------------

	/**
	 * Returns the orders of the signed data, or null when the signature does not match the public
	 * key or the nonce was never handed out. The nonce is used up.
	 */
	public static ArrayList<VerifiedPurchase> verifyPurchase(String signedData, String signature) {
		try {

			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(generatePublicKey(publicKey));
			// The signature covers these bytes exactly, so the data must be checked as the store
			// sent it, before any parsing.
			sig.update(signedData.getBytes("UTF-8"));

			if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
				ExtensionUtils.log(Security.class, "signature does not match data");
				return null;
			}

			JSONObject json = new JSONObject(signedData);
			// optLong yields 0 when "nonce" is missing. That 0 is then checked like any other
			// nonce.
			long nonce = json.optLong("nonce");

			if (!isNonceKnown(nonce)) {
				ExtensionUtils.log(Security.class, "nonce not found: " + nonce);
				return null;
			}

			// The nonce is consumed only after the signature has passed, so data that fails the
			// signature cannot use up a real nonce.
			removeNonce(nonce);

			ArrayList<VerifiedPurchase> purchases = new ArrayList<VerifiedPurchase>();
			JSONArray orders = json.optJSONArray("orders");

			// A missing "orders" array gives an empty list, not null, which callers treat as
			// success with nothing in it.
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				VerifiedPurchase vp = new VerifiedPurchase();
				vp.purchaseState = Consts.PurchaseState.valueOf(order.getInt("purchaseState"));
				vp.notificationId = order.optString("notificationId", null);
				// productId, purchaseState and purchaseTime are required. A missing one throws,
				// and the whole batch becomes null even though the nonce is already used.
				vp.productId = order.getString("productId");
				vp.orderId = order.optString("orderId", "");
				vp.purchaseTime = order.getLong("purchaseTime");
				vp.developerPayload = order.optString("developerPayload", null);
				vp.signedData = signedData;
				vp.signature = signature;
				purchases.add(vp);
			}

			return purchases;

		} catch (Exception e) {
			// No key, a bad key, a bad signature or bad data: nothing is verified.
			ExtensionUtils.log(Security.class, e);
			return null;
		}
	}

	//----------------------------------------------------------------------------------------------

	private static PublicKey generatePublicKey(String encodedPublicKey) throws Exception {
		byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
		// The decoded bytes must be an X.509 SubjectPublicKeyInfo. Anything else throws, and
		// verifyPurchase turns that into null.
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
	}

	//----------------------------------------------------------------------------------------------

}
