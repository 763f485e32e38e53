// Stand-in for PayPal's Android SDK: the future-payment authorization that PayPalFuturePaymentActivity returns (a plain value).
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the authorization code; the SDK's authorization also reports its environment.
 */
public final class PayPalAuthorization implements Parcelable {
	private final String authorizationCode;

	public PayPalAuthorization(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public JSONObject toJSONObject() throws JSONException {
		return new JSONObject().put("code", authorizationCode);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(authorizationCode);
	}

	public static final Parcelable.Creator<PayPalAuthorization> CREATOR = new Parcelable.Creator<PayPalAuthorization>() {
		public PayPalAuthorization createFromParcel(Parcel in) {
			return new PayPalAuthorization(in.readString());
		}

		public PayPalAuthorization[] newArray(int size) {
			return new PayPalAuthorization[size];
		}
	};
}
