// Stand-in for Google Play in-app billing: a product the store offers.
package com.fenvarex.tgamesdk.IAButil;

public class SkuDetails {
	private final String sku;

	SkuDetails(String sku) {
		this.sku = sku;
	}

	@Override
	public String toString() {
		return "SkuDetails: " + sku;
	}
}
