// Stand-in for PayPal's Android SDK: the proof of an approved payment that PaymentActivity returns (a plain value).
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a payment id and its PayPalPayment, writes both to a parcel in that order, and reads them
 * back in the same order.
 */
public final class PaymentConfirmation implements Parcelable {
	private final String paymentId;
	private final PayPalPayment payment;

	public PaymentConfirmation(String paymentId, PayPalPayment payment) {
		this.paymentId = paymentId;
		this.payment = payment;
	}

	public PayPalPayment getPayment() {
		return payment;
	}

	public JSONObject toJSONObject() throws JSONException {
		return new JSONObject().put("id", paymentId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(paymentId);
		out.writeTypedObject(payment, flags);
	}

	public static final Parcelable.Creator<PaymentConfirmation> CREATOR = new Parcelable.Creator<PaymentConfirmation>() {
		public PaymentConfirmation createFromParcel(Parcel in) {
			return new PaymentConfirmation(in.readString(), in.readTypedObject(PayPalPayment.CREATOR));
		}

		public PaymentConfirmation[] newArray(int size) {
			return new PaymentConfirmation[size];
		}
	};
}
