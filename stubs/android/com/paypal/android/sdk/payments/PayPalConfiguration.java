// Stand-in for PayPal's Android SDK: the merchant configuration given to PayPalService (a plain value).
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Keeps only the environment, client id and merchant name; the SDK's class has more settings, such
 * as acceptCreditCards.
 */
public final class PayPalConfiguration implements Parcelable {
	private String environment;
	private String clientId;
	private String merchantName;

	public PayPalConfiguration environment(String environment) {
		this.environment = environment;
		return this;
	}

	public PayPalConfiguration clientId(String clientId) {
		this.clientId = clientId;
		return this;
	}

	public PayPalConfiguration merchantName(String merchantName) {
		this.merchantName = merchantName;
		return this;
	}

	@Override
	public String toString() {
		return "PayPalConfiguration[" + environment + ", " + clientId + ", " + merchantName + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(environment);
		out.writeString(clientId);
		out.writeString(merchantName);
	}

	public static final Parcelable.Creator<PayPalConfiguration> CREATOR = new Parcelable.Creator<PayPalConfiguration>() {
		public PayPalConfiguration createFromParcel(Parcel in) {
			return new PayPalConfiguration().environment(in.readString()).clientId(in.readString()).merchantName(in.readString());
		}

		public PayPalConfiguration[] newArray(int size) {
			return new PayPalConfiguration[size];
		}
	};
}
