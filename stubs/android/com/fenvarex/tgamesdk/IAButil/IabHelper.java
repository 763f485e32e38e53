// Stand-in for Google Play in-app billing (the app's billing helper over the Play Store). No store screen can open
// here: launchPurchaseFlow keeps the pending purchase and only a result delivered to handleActivityResult (as the
// store's screen would return it) pays. Purchases delivered and not yet consumed stay owned by the account.
package com.fenvarex.tgamesdk.IAButil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Owned purchases live in one static map shared by every helper, in place of the Play Store, and
 * setup succeeds whenever a non-blank key is given, without binding to any billing service.
 */
public class IabHelper {
	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_ERROR = 6;
	static final int RESULT_ITEM_NOT_OWNED = 8;
	static final String TAG = "IabHelper";

	/** The purchases the phone's account owns, by SKU: delivered and not consumed. */
	private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();

	private final String publicKey;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean debug;
	private boolean setupDone;

	private int pendingRequestCode;
	private String pendingSku;
	private String pendingPayload;
	private OnIabPurchaseFinishedListener pendingListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String base64PublicKey) {
		this.publicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		debug = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		setupDone = publicKey != null && publicKey.trim().length() > 0;
		final IabResult result = setupDone ? new IabResult(RESULT_OK, "Setup successful.")
				: new IabResult(RESULT_ERROR, "No public key to verify purchases with.");
		log("startSetup: " + result);
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(result);
			}
		});
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		final IabResult result;
		if (!setupDone) {
			result = new IabResult(RESULT_ERROR, "Billing is not set up.");
		} else {
			synchronized (owned) {
				inventory.purchases.putAll(owned);
			}
			if (querySkuDetails && skus != null)
				for (String sku : skus)
					inventory.skus.put(sku, new SkuDetails(sku));
			result = new IabResult(RESULT_OK, "Inventory refreshed.");
		}
		log("queryInventory: " + result + ", owned " + inventory.purchases.keySet());
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(result, inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		if (!setupDone) {
			listener.onIabPurchaseFinished(new IabResult(RESULT_ERROR, "Billing is not set up."), null);
			return;
		}
		log("launchPurchaseFlow: " + sku + ", request " + requestCode + ", payload " + extraData);
		pendingRequestCode = requestCode;
		pendingSku = sku;
		pendingPayload = extraData;
		pendingListener = listener;
	}

	/** Takes the store screen's result for the pending purchase; false when the request is not the pending one. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (pendingListener == null || requestCode != pendingRequestCode)
			return false;
		OnIabPurchaseFinishedListener listener = pendingListener;
		pendingListener = null;
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
		log("handleActivityResult: " + resultCode + " for " + pendingSku + ": " + purchaseData);
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(RESULT_USER_CANCELED, "User canceled."), null);
			return true;
		}
		if (resultCode != Activity.RESULT_OK || purchaseData == null || signature == null) {
			listener.onIabPurchaseFinished(new IabResult(RESULT_ERROR, "No purchase in the result."), null);
			return true;
		}
		Purchase purchase;
		try {
			// The signature is stored but not verified against the public key, which a Play
			// billing helper checks before it accepts a purchase.
			purchase = new Purchase(purchaseData, signature);
		} catch (Exception e) {
			listener.onIabPurchaseFinished(new IabResult(RESULT_ERROR, "Bad purchase data: " + e), null);
			return true;
		}
		synchronized (owned) {
			owned.put(purchase.getSku(), purchase);
		}
		listener.onIabPurchaseFinished(new IabResult(RESULT_OK, "Success"), purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		boolean consumed;
		synchronized (owned) {
			consumed = owned.remove(purchase.getSku(), purchase);
		}
		final IabResult result = consumed ? new IabResult(RESULT_OK, "Consumed " + purchase.getSku())
				: new IabResult(RESULT_ITEM_NOT_OWNED, "Not owned: " + purchase.getSku());
		log("consume: " + result);
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	private void log(String msg) {
		if (debug)
			Log.d(TAG, msg);
	}
}
