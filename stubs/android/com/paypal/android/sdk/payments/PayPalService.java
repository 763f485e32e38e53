// Stand-in for PayPal's Android SDK: the background service that keeps the merchant configuration it is started with.
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PayPalService extends Service {
	public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.paypalConfiguration";

	private PayPalConfiguration configuration;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra(EXTRA_PAYPAL_CONFIGURATION))
			configuration = intent.getParcelableExtra(EXTRA_PAYPAL_CONFIGURATION);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
