// Stand-in for PayPal's Android SDK: the screen where the buyer authorizes future payments. No PayPal account can
// sign in here, so once started it closes without an authorization (RESULT_CANCELED).
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.os.Bundle;

public class PayPalFuturePaymentActivity extends Activity {
	public static final String EXTRA_RESULT_AUTHORIZATION = "com.paypal.android.sdk.authorization";
	public static final int RESULT_EXTRAS_INVALID = Activity.RESULT_FIRST_USER;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
