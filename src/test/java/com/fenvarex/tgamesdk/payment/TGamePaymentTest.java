/*
 * Drives the SDK's payment flow: start builds a game activity and a TGameMain for one app id, open
 * calls doPayment and builds the payment screen from the intent the game started, and each test
 * then acts on the HTML that screen loaded. It finds a twgmp link with link and hands it to the
 * WebView client with click. Listener calls land in paid, closed and failed, which the tests
 * compare afterwards. Only app 10001 waits for the PayPal and Google billing config the server
 * sends; other apps clear those static fields, and the @After hook clears them again after each
 * test.
 */
package com.fenvarex.tgamesdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.webkit.WebView;

import com.fenvarex.tgamesdk.IAButil.IabHelper;
import com.fenvarex.tgamesdk.IAButil.Inventory;
import com.fenvarex.tgamesdk.api.TGameMain;
import com.fenvarex.tgamesdk.util.ContextConfigure;
import com.android.internal.telephony.ISms;
import com.fenvarex.tgamesdk.util.TGameHelper;
import com.lordarix.sken.Host;
import com.lordarix.sken.R;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

/** Payment through TGameMain.doPayment, its page played against the TGame server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TGamePaymentTest {
	/**
	 * Each successful payment as data/extInfo, in arrival order. Copy-on-write lists let
	 * Host.waitFor poll them while the SDK's callbacks add to them.
	 */
	private final List<String> paid = new CopyOnWriteArrayList<>();
	/**
	 * Each value the close listener receives; a finished payment or the close link is expected to
	 * add 2.
	 */
	private final List<Integer> closed = new CopyOnWriteArrayList<>();
	/**
	 * Counts onPaymentFailed calls; read straight after a click, by which time the failure has
	 * already been reported.
	 */
	private int failed;
	private Activity game;
	/**
	 * Set by open; link and click read web, so open must come first.
	 */
	private TGamePaymentActivity pay;
	private WebView web;

	@After
	public void resetConfig() {
		// game is null only when start was never reached, and then no config was set.
		if (game == null)
			return;
		// These fields are static and outlive a test, so they are emptied to keep one test's
		// config from reaching the next.
		ContextConfigure.PAYPAL_CONFIG_CLIENT_ID = ContextConfigure.PAYPAL_CONFIG_SANDBOX_ID = ContextConfigure.PAYPAL_CONFIG_STATUS = "";
		ContextConfigure.GOOGLE_IAB_INFO = ContextConfigure.GOOGLE_IAB_KEY = "";
	}

	/** TGameMain as the game builds it, for a logged-in user, once the app's third-party config is in. */
	private TGameMain start(String appId) throws Exception {
		Host.startServer();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// The login listener and the last two listeners are null; only the payment listener and
		// closed::add as the close listener are checked here.
		TGameMain main = new TGameMain(game, appId, null, new TGamePaymentActivity.OnPaymentListener() {
			public void onPaymentFailed() {
				failed++;
			}

			public void onPaymentSuccessful(String data, String extInfo) {
				paid.add(data + "/" + extInfo);
			}
		}, closed::add, null, null);
		if ("10001".equals(appId))
			Host.waitFor("app config", () -> !"".equals(ContextConfigure.PAYPAL_CONFIG_STATUS)); // getTPI's last field
		else
			resetConfig(); // the other apps have none; getTPI leaves the fields as they were
		// A new uid per call stands for the logged-in user, so one test's orders on the server
		// never mix with another's.
		TGameMain.setUid("u" + System.nanoTime());
		return main;
	}

	private void open(String appId) throws Exception {
		// "ext" is the extInfo that comes back after the slash in paid.
		start(appId).doPayment("gold_100", 1, 0.99, "100 gold", "ext", "");
		// The payment screen is started asynchronously, so the test polls the started-activity
		// queue instead of reading it at once.
		Host.waitFor("payment screen", () -> shadowOf(game).peekNextStartedActivity() != null);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(TGamePaymentActivity.class.getName(), intent.getComponent().getClassName());
		// Building the screen from the started intent hands it the payment extras, as Android
		// would.
		pay = Robolectric.buildActivity(TGamePaymentActivity.class, intent).setup().get();
		web = pay.findViewById(R.id.webview);
		Host.waitFor("payment page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
	}

	/** The page's link for the action. */
	private String link(String action) {
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		Matcher m = Pattern.compile("href=\"(http://twgmp/\\?(?:action=)?" + action + "\\b[^\"]*)\"").matcher(html);
		assertTrue(action + " in " + html, m.find());
		// The page escapes & as &amp; in attributes; restoring it lets getDicFromURL split the
		// query into its parameters.
		return m.group(1).replace("&amp;", "&");
	}

	private void click(String url) {
		// True means the SDK took the twgmp URL itself rather than letting the WebView load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
	}

	@Test
	public void auditStatusOpensNoPaymentScreen() throws Exception {
		// App 10002 must start no screen. With no event to wait for, the test sleeps, then drains
		// the main looper before checking.
		start("10002").doPayment("gold_100", 1, 0.99, "100 gold", "ext", "");
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void providerCodeDecidesSuccessOrFailure() throws Exception {
		open("10003");
		// Turning code=0 into code=1 makes alipay report a failure: failed becomes 1 and the
		// screen stays open.
		click(link("alipay").replace("code=0", "code=1"));
		assertEquals(1, failed);
		assertFalse(pay.isFinishing());
		String mol = link("mol");
		click(mol);
		// The mol link completes the payment, reporting the link's own data parameter with the ext
		// suffix and closing with 2.
		assertEquals(List.of(TGameHelper.getDicFromURL(mol).getString("data") + "/ext"), paid);
		assertEquals(List.of(2), closed);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void paypalWithoutConfigurationShowsError() throws Exception {
		// App 10003 got its config cleared in start, so PayPal has no client id and the screen
		// shows an error instead of starting PayPal.
		open("10003");
		click(link("paypal"));
		assertEquals("Error : No configuration Paypal parameters.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(pay).getNextStartedActivity());
	}

	@Test
	public void paypalConfirmationReportsTheOrder() throws Exception {
		open("10001");
		String url = link("paypal");
		click(url);
		// PayPal is started for a result; feeding RESULT_OK with a confirmation back through
		// receiveResult makes the screen report the link's orderId.
		Intent started = shadowOf(pay).getNextStartedActivityForResult().intent;
		assertEquals(PaymentActivity.class.getName(), started.getComponent().getClassName());
		PayPalPayment payment = started.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
		shadowOf(pay).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra(
				PaymentActivity.EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation("PAY-" + System.nanoTime(), payment)));
		assertEquals(List.of(TGameHelper.getDicFromURL(url).getString("orderId") + "/ext"), paid);
		assertTrue(pay.isFinishing());
	}

	/** Plays the store: the purchase of the page's googleIAB product, its payload naming appId. */
	private String buyOnGooglePlay(String appId) throws Exception {
		String url = link("googleIAB");
		click(url);
		JSONObject info = TGameHelper.getDicFromURL(url);
		// A copy of info is made before put, so the payload gains appId while info keeps the
		// link's parameters for the return value.
		JSONObject data = new JSONObject().put("orderId", "GPA." + System.nanoTime()).put("productId", info.get("productId"))
				.put("developerPayload", new JSONObject(info.toString()).put("appId", appId).toString());
		// 10001: the screen's request code for the purchase flow
		pay.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", data.toString())
				.putExtra("INAPP_DATA_SIGNATURE", "signature"));
		// The report uses the link's orderId, not the GPA order id made above.
		return info.getString("orderId");
	}

	@Test
	public void googlePurchaseIsVerifiedConsumedAndReportedForThisAppOnly() throws Exception {
		open("10001");
		// A payload naming another app is ignored: nothing is reported, and the screen is opened
		// again for the real purchase.
		buyOnGooglePlay("10002");
		assertTrue(paid.isEmpty());
		open("10001");
		String order = buyOnGooglePlay("10001");
		// Both the report and the close come asynchronously after verification, so the test waits
		// for both.
		Host.waitFor("report", () -> !paid.isEmpty() && closed.contains(2));
		assertEquals(List.of(order + "/ext"), paid);
		IabHelper store = new IabHelper(game, ContextConfigure.GOOGLE_IAB_KEY);
		// One-element holder, since the lambda cannot assign a local variable.
		Inventory[] owned = { null };
		store.startSetup(r -> store.queryInventoryAsync(false, null, (r2, inventory) -> owned[0] = inventory));
		Host.waitFor("inventory", () -> owned[0] != null);
		// An empty gold_100 slot in a fresh inventory query shows that the purchase was consumed.
		assertNull(owned[0].getPurchase("gold_100"));
	}

	@Test
	public void onepayAsksBeforeSendingTheSms() throws Exception {
		// a phone with its SMS service (Robolectric leaves it out)
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			public IBinder asBinder() {
				return new Binder();
			}
		});
		// The isms binder added above lets SmsManager.getDefault() reach a service under
		// Robolectric.
		open("10003");
		String url = link("onepay");
		click(url);
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Clicking onepay only opens a confirmation dialog; no SMS goes out before the user
		// agrees.
		assertNull(sms.getLastSentTextMessageParams());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets work posted by the dialog's button send the SMS before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject info = TGameHelper.getDicFromURL(url);
		// The SMS goes to the link's phoneNum, with its msgBody as the text.
		assertEquals(info.getString("phoneNum"), sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(info.getString("msgBody"), sms.getLastSentTextMessageParams().getText());
	}

	@Test
	public void notEnoughLoadsThePageAgainAndCloseCloses() throws Exception {
		open("10003");
		Object first = shadowOf(web).getLastLoadDataWithBaseURL();
		click(link("notEnough"));
		// A reference comparison: each load records a new object, so a second load of the same
		// HTML still counts.
		Host.waitFor("page again", () -> shadowOf(web).getLastLoadDataWithBaseURL() != first);
		click(link("close"));
		assertEquals(List.of(2), closed);
		assertTrue(pay.isFinishing());
	}
}
