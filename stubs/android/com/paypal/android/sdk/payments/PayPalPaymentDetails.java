// Stand-in for PayPal's Android SDK: the shipping, subtotal and tax of a payment (a plain value).
package com.paypal.android.sdk.payments;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayPalPaymentDetails {
	final BigDecimal shipping;
	final BigDecimal subtotal;
	final BigDecimal tax;

	public PayPalPaymentDetails(BigDecimal shipping, BigDecimal subtotal, BigDecimal tax) {
		this.shipping = shipping;
		this.subtotal = subtotal;
		this.tax = tax;
	}

	JSONObject toJSONObject() throws JSONException {
		return new JSONObject().put("shipping", shipping.toPlainString()).put("subtotal", subtotal.toPlainString())
				.put("tax", tax.toPlainString());
	}
}
