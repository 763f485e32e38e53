package com.fenvarex.tgamesdk.api;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.fenvarex.tgamesdk.invite.TGameInviteActivity;
import com.fenvarex.tgamesdk.login.TGameLoginActivity;
import com.fenvarex.tgamesdk.usercenter.TGameUserCenterActivity;
import com.fenvarex.tgamesdk.util.ContextConfigure;
import com.fenvarex.tgamesdk.util.TGameHelper;
import com.lordarix.sken.Host;
import com.lordarix.sken.R;
import com.lordarix.sken.Unreachable;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Login, logout, the user centre, game info and the welcome through TGameMain as the game builds it, its pages played against the TGame server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TGameMainTest {
	private final List<String> events = new CopyOnWriteArrayList<>();
	private Activity game;
	private TGameMain main;
	private WebView web;

	@After
	public void resetGameInfo() {
		TGameMain.setRoleid(null);
		TGameMain.setRolename(null);
		TGameMain.setServerid(null);
		TGameMain.setServername(null);
		TGameMain.setGameversion(null);
		TGameMain.setInviteInfo(null);
	}

	/** A new TGameMain on the game's activity, as each start of the game builds it. */
	private TGameMain start() throws Exception {
		Host.startServer();
		if (game == null)
			game = Robolectric.buildActivity(Activity.class).setup().get();
		main = new TGameMain(game, "10001", new TGameLoginActivity.OnLoginListener() {
			public void onLoginFailed() {
				events.add("failed");
			}

			public void onLoginSuccessful(String uid, String token) {
				events.add("login " + uid + (token == null ? "" : " token"));
			}
		}, null, v -> events.add("close " + v), null, () -> events.add("logout"));
		return main;
	}

	/** Builds the screen that the game started and waits for its page. */
	private <T extends Activity> T screen(Class<T> type) throws Exception {
		Host.waitFor("a screen", () -> shadowOf(game).peekNextStartedActivity() != null);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		web = screen.findViewById(R.id.webview);
		Host.waitFor("its page", () -> page() != null);
		return screen;
	}

	private String page() {
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** A click on a link of the page; a link to another page waits for it. */
	private void click(String url) throws Exception {
		Object before = shadowOf(web).getLastLoadDataWithBaseURL();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		if (url.contains("action=show"))
			Host.waitFor(url, () -> shadowOf(web).getLastLoadDataWithBaseURL() != before);
	}

	private String link(String start) {
		Matcher m = Pattern.compile("href=\"(" + Pattern.quote(start) + "[^\"]*)\"").matcher(page());
		assertTrue(start + " in " + page(), m.find());
		return m.group(1);
	}

	private static JSONObject saved() throws Exception {
		return new JSONObject(TGameHelper.getInfoFromLocal());
	}

	/** Logs in on the login page as the user and the page's script login(data) do; answers the user id. */
	private String logIn(String user) throws Exception {
		start().doLogin();
		screen(TGameLoginActivity.class);
		click("http://twgmp/?action=encode&username=" + URLEncoder.encode(user, "utf-8") + "&password=pw");
		String js = shadowOf(web).getLastLoadedUrl();
		HttpURLConnection c = (HttpURLConnection) new URL(ContextConfigure.HOST_URL + "api/user/login").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(js.substring("javascript:login(".length(), js.length() - 1).getBytes(UTF_8));
		JSONObject r = new JSONObject(IOUtils.toString(c.getInputStream(), UTF_8));
		click("http://twgmp/?action=getToken&user_id=" + r.getString("user_id") + "&access_token=" + r.getString("access_token"));
		return r.getString("user_id");
	}

	/** The page's encode and getToken log the user in, save tgameLogin, welcome the user and close the page. */
	@Test
	public void loginPageLogsIn() throws Exception {
		String user = "Ann Lee&" + System.nanoTime();
		String uid = logIn(user);
		assertEquals(List.of("login " + uid + " token", "close 1"), events);
		assertEquals(user, saved().getString("username"));
		assertEquals("tgameLogin", saved().getString("myloginType"));
		assertEquals("Welcome, " + user, ShadowToast.getTextOfLatestToast());
	}

	/** A guest from the page's vLogin, known to the server by the phone's device id, is logged in again by the next start of the game. */
	@Test
	public void guestLogsInAgainOnTheNextStart() throws Exception {
		String device = "35" + System.nanoTime();
		start().doLogin();
		shadowOf((TelephonyManager) screen(TGameLoginActivity.class).getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(device);
		click("http://twgmp/?action=vLogin");
		Host.waitFor("guest login", () -> events.size() == 2);
		assertTrue(events.remove("close 1"));
		String uid = events.get(0);
		assertTrue(uid, uid.matches("login \\d+ token"));
		assertEquals("tourismLogin", saved().getString("myloginType"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Welcome, Guest"));
		start().doLogin();
		Host.waitFor("auto login", () -> events.size() == 2);
		assertEquals(List.of(uid, uid), events);
		String sameDevice = TGameHelper.postUrl(ContextConfigure.TW_SDK_LOGIN_VLOGIN + "?appId=10001&deviceId=" + device + "&type=guideandroid");
		assertEquals(uid, "login " + new JSONObject(sameDevice).getString("user_id") + " token");
	}

	/** The saved login logs in on the next start; a refused password resets the saved type and shows the page with the saved name. */
	@Test
	public void autoLogin() throws Exception {
		String user = "bob" + System.nanoTime();
		String uid = logIn(user);
		start().doLogin();
		Host.waitFor("auto login", () -> events.size() == 3);
		assertEquals("login " + uid + " token", events.get(2));

		JSONObject wrong = saved().put("password", "nope");
		TGameHelper.saveInfo2Local(wrong.toString());
		start().doLogin();
		Host.waitFor("refusal", () -> events.contains("failed"));
		assertEquals("", saved().getString("myloginType"));
		screen(TGameLoginActivity.class);
		assertTrue(page().contains("value=\"" + user + "\""));
	}

	/** Bad saved data counts as none: the login page, fetched without data; its close link closes it. */
	@Test
	public void badSavedDataShowsTheEmptyLoginPage() throws Exception {
		start();
		TGameHelper.saveInfo2Local("{myloginType:tgameLogin");
		main.doLogin();
		screen(TGameLoginActivity.class);
		assertTrue(page().contains("name=\"username\" placeholder=\"Username\" value=\"\""));
		click(link("http://twgmp/?close"));
		assertEquals(List.of("close 1"), events);
	}

	/** Logout clears the saved type, tells the game and closes the user centre. */
	@Test
	public void logout() throws Exception {
		logIn("cy" + System.nanoTime());
		main.showCenter();
		TGameUserCenterActivity center = screen(TGameUserCenterActivity.class);
		main.doLogout();
		assertEquals("", saved().getString("myloginType"));
		assertEquals(List.of("logout", "close 3"), events.subList(2, 4));
		assertTrue(center.isFinishing());
	}

	/** The user centre's actions, with the game's gift list on the gift page. */
	@Test
	public void userCentre() throws Exception {
		String uid = logIn("dee" + System.nanoTime());
		events.clear();
		main.initInviteAwardInfo("[{\"giftId\":\"g0\",\"inviteNum\":0},{\"giftId\":\"g1\",\"inviteNum\":1}]", id -> events.add("gift " + id));
		main.showCenter();
		TGameUserCenterActivity center = screen(TGameUserCenterActivity.class);
		click(link("http://twgmp/?action=doInvite"));
		assertEquals(TGameInviteActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		click(link("http://twgmp/?action=openUrl"));
		Intent view = shadowOf(center).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(ContextConfigure.TW_SDK_USERCENTER + uid), view.getData());

		click(link("http://twgmp/?action=showGift"));
		assertTrue(page().contains("action=getGift&code=201&giftId=g1"));
		click(link("http://twgmp/?action=getGift&code=0&giftId=g0"));
		assertEquals(List.of("gift g0", "close 3"), events);
		click(link("http://twgmp/?action=getGift&code=201"));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("enough"));
		click("http://twgmp/?action=showGift");
		click(link("http://twgmp/?action=getGift&code=202&giftId=g0"));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("received"));

		click("http://twgmp/?action=showInvite");
		assertTrue(page().contains("<h1>Invitations</h1>"));
		click("http://twgmp/?action=showFeedback");
		assertTrue(page().contains("<h1>Feedback</h1>"));
		click("http://twgmp/?reload");
		web = center.findViewById(R.id.webview);
		Host.waitFor("the centre again", () -> page() != null && page().contains("<h1>User centre</h1>"));
		events.clear();
		click(link("http://twgmp/?action=tgLogout"));
		click(link("http://twgmp/?close"));
		assertEquals(List.of("logout", "close 3", "close 3"), events);
	}

	/** Game info is reported; a null keeps the last value, as the feedback page shows, names with spaces, '&' and accents whole. */
	@Test
	public void gameInfo() throws Exception {
		String uid = logIn("eve" + System.nanoTime());
		main.initGameInfo("r1", "Hero", "s1", "North & South", "1.0");
		main.initGameInfo(null, "Hero & Zoë", null, null, null);
		Host.waitFor("reports", () -> ShadowLog.getLogsForTag(ContextConfigure.TAG).stream()
				.filter(l -> l.msg.contains("userDataAcquisition : {\"code\":\"0\"")).count() == 2);
		main.showCenter();
		screen(TGameUserCenterActivity.class);
		click("http://twgmp/?action=showFeedback");
		for (String field : new String[] { "userId\" value=\"" + uid, "roleId\" value=\"r1\"", "roleName\" value=\"Hero &amp; Zoë\"", "serverCode\" value=\"s1\"",
				"serverName\" value=\"North &amp; South\"", "gameVersion\" value=\"1.0\"" })
			assertTrue(field, page().contains(field));
	}

	/** A request that can't reach the server shows the error page. */
	@Test
	public void unreachableServerShowsTheErrorPage() throws Exception {
		start();
		Unreachable.server(() -> {
			main.doLogin();
			screen(TGameLoginActivity.class);
		});
		assertEquals(IOUtils.toString(game.getResources().openRawResource(R.raw.tw_err_page), UTF_8), page());
	}

	/** A guest login from the page, a saved guest and a saved account each report failure when the server is out of reach. */
	@Test
	public void loginsOutOfTheServersReachFail() throws Exception {
		start().doLogin();
		screen(TGameLoginActivity.class);
		Unreachable.server(() -> {
			click("http://twgmp/?action=vLogin");
			Host.waitFor("the guest login", () -> events.size() == 1);
			TGameHelper.saveInfo2Local(new JSONObject().put("deviceId", "d1").put("myloginType", "tourismLogin").toString());
			main.doLogin();
			Host.waitFor("the saved guest", () -> events.size() == 2);
			TGameHelper.saveInfo2Local(new JSONObject().put("username", "fay").put("password", "pw").put("myloginType", "tgameLogin").toString());
			main.doLogin();
			Host.waitFor("the saved account", () -> events.size() == 3);
		});
		assertEquals(List.of("failed", "failed", "failed"), events);
	}
}
