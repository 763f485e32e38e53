// Stand-in for PayPal's Android SDK: the payment handed to PaymentActivity (a plain value).
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Does no validation: the SDK's PayPalPayment offers isProcessable to check the amount, currency
 * and description, which this stub lacks.
 */
public final class PayPalPayment implements Parcelable {
	public static final String PAYMENT_INTENT_SALE = "sale";

	private final BigDecimal amount;
	private final String currency;
	private final String description;
	private final String intent;
	private PayPalItem[] items;
	private PayPalPaymentDetails details;

	public PayPalPayment(BigDecimal amount, String currency, String description, String intent) {
		this.amount = amount;
		this.currency = currency;
		this.description = description;
		this.intent = intent;
	}

	public PayPalPayment items(PayPalItem[] items) {
		this.items = items;
		return this;
	}

	public PayPalPayment paymentDetails(PayPalPaymentDetails details) {
		this.details = details;
		return this;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject json = new JSONObject().put("amount", amount.toPlainString()).put("currency_code", currency)
				.put("short_description", description).put("intent", intent);
		if (items != null) {
			JSONArray list = new JSONArray();
			for (PayPalItem item : items)
				list.put(item.toJSONObject());
			json.put("items", list);
		}
		if (details != null)
			json.put("details", details.toJSONObject());
		return json;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(amount.toPlainString());
		out.writeString(currency);
		out.writeString(description);
		out.writeString(intent);
		out.writeTypedArray(items, flags);
		out.writeInt(details == null ? 0 : 1);
		if (details != null) {
			out.writeString(details.shipping.toPlainString());
			out.writeString(details.subtotal.toPlainString());
			out.writeString(details.tax.toPlainString());
		}
	}

	public static final Parcelable.Creator<PayPalPayment> CREATOR = new Parcelable.Creator<PayPalPayment>() {
		public PayPalPayment createFromParcel(Parcel in) {
			PayPalPayment payment = new PayPalPayment(new BigDecimal(in.readString()), in.readString(), in.readString(), in.readString());
			payment.items(in.createTypedArray(PayPalItem.CREATOR));
			if (in.readInt() != 0)
				payment.paymentDetails(new PayPalPaymentDetails(new BigDecimal(in.readString()), new BigDecimal(in.readString()),
						new BigDecimal(in.readString())));
			return payment;
		}

		public PayPalPayment[] newArray(int size) {
			return new PayPalPayment[size];
		}
	};
}
