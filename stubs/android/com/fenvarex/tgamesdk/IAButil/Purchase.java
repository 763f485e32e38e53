// Stand-in for Google Play in-app billing: a purchase, read from the purchase data JSON the store returns.
package com.fenvarex.tgamesdk.IAButil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads only the order, product and payload fields; the Play purchase also carries its token and
 * purchase time.
 */
public class Purchase {
	private final String originalJson;
	private final String signature;
	private final String orderId;
	private final String sku;
	private final String developerPayload;

	Purchase(String originalJson, String signature) throws JSONException {
		JSONObject json = new JSONObject(originalJson);
		this.originalJson = originalJson;
		this.signature = signature;
		this.orderId = json.optString("orderId", null);
		this.sku = json.getString("productId");
		this.developerPayload = json.optString("developerPayload", null);
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "Purchase: " + originalJson;
	}
}
