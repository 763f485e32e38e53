// Stand-in for PayPal's Android SDK: one line of a payment (a plain value).
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no getters, unlike the SDK's PayPalItem, so callers outside the package can read an item's
 * values only through getItemTotal or its parcel.
 */
public final class PayPalItem implements Parcelable {
	private final String name;
	private final int quantity;
	private final BigDecimal price;
	private final String currency;
	private final String sku;

	public PayPalItem(String name, int quantity, BigDecimal price, String currency, String sku) {
		this.name = name;
		this.quantity = quantity;
		this.price = price;
		this.currency = currency;
		this.sku = sku;
	}

	/** Price times quantity, summed over the items. */
	public static BigDecimal getItemTotal(PayPalItem[] items) {
		BigDecimal total = BigDecimal.ZERO;
		for (PayPalItem item : items)
			total = total.add(item.price.multiply(BigDecimal.valueOf(item.quantity)));
		return total;
	}

	JSONObject toJSONObject() throws JSONException {
		return new JSONObject().put("name", name).put("quantity", quantity).put("price", price.toPlainString())
				.put("currency", currency).put("sku", sku);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeInt(quantity);
		out.writeString(price.toPlainString());
		out.writeString(currency);
		out.writeString(sku);
	}

	public static final Parcelable.Creator<PayPalItem> CREATOR = new Parcelable.Creator<PayPalItem>() {
		public PayPalItem createFromParcel(Parcel in) {
			return new PayPalItem(in.readString(), in.readInt(), new BigDecimal(in.readString()), in.readString(), in.readString());
		}

		public PayPalItem[] newArray(int size) {
			return new PayPalItem[size];
		}
	};
}
