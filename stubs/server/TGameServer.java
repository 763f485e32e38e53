// Stands in for the TGame server, which can't be had here: the SDK's login, user centre, data and
// payment endpoints, with its data in memory and the apps' settings in apps.properties beside it.
// Start it from the repository's root: java stubs/server/TGameServer.java [port]
// (by default the port of the tgame_host string of src/main/res/values/strings.xml).

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TGameServer {
	/**
	 * Both the public socket and the private HttpServer are bound to the loopback address, so only
	 * local clients can reach them.
	 */
	static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
	/**
	 * Keys have the form "<appId>.<setting>", for example "<appId>.status" or
	 * "<appId>.google.key"; known() and app() build them this way.
	 */
	static final Properties apps = new Properties();
	/**
	 * incrementAndGet adds one before returning, so the first user gets id 1000001.
	 */
	static final AtomicLong ids = new AtomicLong(1000000);
	/**
	 * Start time in seconds; it is the middle part of every order id, so ids from runs started in
	 * different seconds never collide.
	 */
	static final long started = System.currentTimeMillis() / 1000;
	static final String CLOSE = "<a href=\"http://twgmp/?close\">Close</a>", UNKNOWN_APP = json("code", "301", "msg", "Unknown app");

	static class User {
		/**
		 * Each User takes its id when it is constructed, from the shared counter.
		 */
		final String id = String.valueOf(ids.incrementAndGet());
		/**
		 * token is replaced on every login; name stays null for a Facebook user created without a
		 * nickname.
		 */
		String name, password, token;
	}

	/**
	 * price is kept as the text the client sent; it is never parsed.
	 */
	record Order(String id, String appId, String userId, String productId, String price) {
	}

	// Handlers run one at a time on the server's thread, so plain maps will do.
	static final Map<String, User> users = new HashMap<>(), accounts = new HashMap<>(),
			guests = new HashMap<>(), fbUsers = new HashMap<>();
	/**
	 * Keyed by user id; holds every invited friend id in the order reported, duplicates included.
	 */
	static final Map<String, List<String>> invites = new HashMap<>();
	/**
	 * Keyed by user id; holds the gift ids already granted by giftPage.
	 */
	static final Map<String, Set<String>> giftsTaken = new HashMap<>();
	/**
	 * Keyed by "appId/userId"; each report replaces the previous one.
	 */
	static final Map<String, Map<String, Object>> gameInfos = new HashMap<>();
	static final List<Map<String, String>> feedbacks = new ArrayList<>();
	/**
	 * Keyed by order id; orders are never removed, so orders.size() keeps growing during a run.
	 */
	static final Map<String, Order> orders = new HashMap<>();
	/**
	 * Ids of orders that verifyGoogle has already accepted.
	 */
	static final Set<String> verified = new HashSet<>();

	/**
	 * The public port is bound before the HttpServer starts, so if that port is taken, main fails
	 * before anything is served. The apps are loaded before any request can reach known().
	 */
	public static void main(String[] args) throws Exception {
		// A non-numeric argument makes parseInt throw, and main stops.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : hostPort();
		try (Reader in = Files.newBufferedReader(Path.of("stubs/server/apps.properties"))) {
			apps.load(in);
		}
		ServerSocket pub = new ServerSocket(port, 50, LOOPBACK);
		// Port 0 lets the system pick a free private port, which front then reads from
		// getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
		server.createContext("/", TGameServer::handle);
		server.start();
		// front loops forever, so main never returns normally.
		front(pub, server.getAddress().getPort());
	}

	static int hostPort() throws IOException {
		String xml = Files.readString(Path.of("src/main/res/values/strings.xml"));
		Matcher m = Pattern.compile("name=\"tgame_host\">([^<]+)<").matcher(xml);
		if (!m.find())
			throw new IllegalStateException("no tgame_host string in strings.xml");
		return URI.create(m.group(1).trim()).getPort();
	}

	// A client may send query values raw (quotes, brackets, spaces), and HttpServer refuses such
	// a request line (400) before any handler sees it. So the public port
	// is this front: it escapes those characters in the request line, asks for one request per
	// connection, and pipes the connection to the HttpServer on a private port.
	static void front(ServerSocket pub, int inner) throws IOException {
		System.out.println("TGame server stand-in on http://127.0.0.1:" + pub.getLocalPort() + "/");
		while (true) {
			// Each connection gets its own thread, so a slow client does not hold up accept().
			Socket client = pub.accept();
			new Thread(() -> {
				// Try-with-resources closes both sockets once the response is copied; this also
				// ends the pipe thread's transfer.
				try (client; Socket server = new Socket(LOOPBACK, inner)) {
					InputStream in = client.getInputStream();
					ByteArrayOutputStream line = new ByteArrayOutputStream();
					// The request line is read one byte at a time, so the headers and body are
					// left unread in `in` for pipe to forward.
					for (int b; (b = in.read()) != -1 && b != '\n';)
						line.write(b);
					if (line.size() == 0)
						return; // a look whether the port is open
					// trim() in escapeTarget drops the '\r'. The added Connection: close header
					// comes right after the request line, so HttpServer closes the connection
					// after one exchange.
					server.getOutputStream().write((escapeTarget(line.toByteArray()) + "\r\nConnection: close\r\n").getBytes(UTF_8));
					// The rest of the request must be copied while the response is being read, so
					// the copy runs on its own thread.
					new Thread(() -> pipe(in, server)).start();
					// readAllBytes returns only when HttpServer closes the connection, which the
					// Connection: close header ensures.
					client.getOutputStream().write(server.getInputStream().readAllBytes());
				} catch (IOException e) {
					System.out.println("connection: " + e);
				}
			}).start();
		}
	}

	/**
	 * Copies until the client's stream ends or until the sockets are closed under it.
	 */
	static void pipe(InputStream in, Socket to) {
		try {
			in.transferTo(to.getOutputStream());
		} catch (IOException e) {
			// the exchange ended and the sockets were closed
		}
	}

	// "METHOD target HTTP/1.1": %-escapes what java.net.URI refuses in the target.
	static String escapeTarget(byte[] line) {
		String text = new String(line, UTF_8).trim();
		// from points just past the first space and to at the last space. With no space, from is
		// 0; with a single space, to is from - 1. Either way the line is returned unchanged.
		int from = text.indexOf(' ') + 1, to = text.lastIndexOf(' ');
		if (from <= 0 || to < from)
			return text;
		StringBuilder b = new StringBuilder(text.substring(0, from));
		// The target is escaped byte by byte, so each byte of a multi-byte UTF-8 character becomes
		// its own %XX.
		byte[] target = text.substring(from, to).getBytes(UTF_8);
		for (int k = 0; k < target.length; k++) {
			// The mask makes bytes of 128 and above positive, so the c >= 127 test catches them.
			int c = target[k] & 0xff;
			// A valid %XX sequence is kept as it is, but a stray '%' becomes %25. For example,
			// "%41" passes unchanged while "%zz" becomes "%25zz".
			boolean escaped = c == '%' && k + 2 < target.length && isHex(target[k + 1]) && isHex(target[k + 2]);
			// For example, the target /a?x={"b":1} becomes /a?x=%7B%22b%22:1%7D.
			if (c <= ' ' || c >= 127 || "\"<>\\^`{|}[]".indexOf(c) >= 0 || c == '%' && !escaped)
				b.append(String.format("%%%02X", c));
			else
				b.append((char) c);
		}
		// Appends the rest of the line from the last space on, such as " HTTP/1.1".
		return b.append(text.substring(to)).toString();
	}

	static boolean isHex(byte c) {
		return Character.digit(c, 16) >= 0;
	}

	static void handle(HttpExchange ex) throws IOException {
		// The whole body is read before any handler runs; its length is also logged.
		String body = new String(ex.getRequestBody().readAllBytes(), UTF_8), out;
		int status = 200;
		try {
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			// A path with no case gives null, which becomes a 404 below.
			out = switch (ex.getRequestURI().getPath()) {
				case "/api/pay/getTPI" -> tpi(q.get("appId"));
				case "/api/pay/getAppStatus" -> known(q.get("appId"))
						? json("code", "0", "data", app(q.get("appId"), "status"))
						: UNKNOWN_APP;
				case "/api/pay/getConfirmPage" -> confirmPage(jsonBody(body));
				case "/api/pay/verifyGoogleNew" -> verifyGoogle(jsonBody(body));
				case "/api/user/toLogin" -> loginPage(q.get("data"));
				case "/api/user/login" -> login(jsonBody(body));
				case "/api/user/vLogin" -> vLogin(q);
				case "/api/user/fbLogin" -> fbLogin(q);
				case "/api/user/getUserCenter" -> userCenter(q.get("userId"), ex.getRequestHeaders().getFirst("Host"));
				case "/api/user/facebookInvite" -> invitePage(q.get("userId"));
				case "/api/user/facebookGift" -> giftPage(q.get("userId"), q.get("giftInfos"));
				case "/api/user/socialActionAcquisition" -> recordInvite(jsonBody(body));
				case "/api/user/userDataAcquisition" -> recordGameInfo(jsonBody(body));
				case "/api/user/userFeedback" -> feedbackForm(q);
				case "/api/user/userFeedback/send" -> recordFeedback(params(body));
				default -> null;
			};
		} catch (RuntimeException e) {
			out = "Bad request: " + e;
			status = 400;
		}
		if (out == null) {
			out = "Not found";
			status = 404;
		}
		byte[] bytes = out.getBytes(UTF_8);
		// The type follows the first character: json() output starts with '{', page() output with
		// '<', and the 400 and 404 texts with neither.
		String type = out.startsWith("{") ? "application/json" : out.startsWith("<") ? "text/html" : "text/plain";
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
		// body.length() counts characters, not bytes.
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " (" + body.length() + " bytes) -> " + status + " "
				+ (type.endsWith("json") ? out : bytes.length + " bytes of " + type));
	}

	// ---- apps and payment

	static boolean known(String appId) {
		// Only the status key counts: an app with "<id>.status=" and an empty value is still
		// known.
		return apps.containsKey(appId + ".status");
	}

	static String app(String appId, String key) {
		// Missing settings give "" so the JSON never carries null values.
		return apps.getProperty(appId + "." + key, "").trim();
	}

	static String tpi(String appId) {
		if (!known(appId))
			return UNKNOWN_APP;
		// This endpoint answers code 200 on success, while the others use 0.
		return json("code", "200", "kbaipg", app(appId, "google.key"), "ibaipg", app(appId, "google.skus"),
				"iccpp", app(appId, "paypal.clientId"), "iscpp", app(appId, "paypal.sandboxId"), "stcpp", app(appId, "paypal.mode"));
	}

	// The pay info of TGamePayment.doPayment makes an order; each link is one way to pay it.
	static String confirmPage(Map<String, Object> pay) {
		// str gives null for absent keys, so a missing productId or dealPrice is caught by isEmpty
		// below.
		String appId = str(pay, "appId"), productId = str(pay, "productId"), price = str(pay, "dealPrice");
		if (!known(appId) || isEmpty(productId) || isEmpty(price))
			return page("Payment", "<p>This order can't be made: unknown app or no product.</p>" + CLOSE);
		// For example, with started 1234567890 and two earlier orders, the id is
		// "TG12345678900003".
		Order order = new Order(String.format("TG%d%04d", started, orders.size() + 1), appId, str(pay, "userId"), productId, price);
		orders.put(order.id(), order);
		StringBuilder iab = new StringBuilder("http://twgmp/?action=googleIAB");
		// Json keeps numbers and booleans as text, so only nested objects, arrays and nulls are
		// left out of the Google link.
		for (Map.Entry<String, Object> e : pay.entrySet()) // its plain values; a reload may bring a link's
			if (e.getValue() instanceof String && !List.of("action", "orderId", "payType").contains(e.getKey()))
				iab.append('&').append(enc(e.getKey())).append('=').append(enc((String) e.getValue()));
		// action, orderId and payType are skipped above and set once here, so pay info that
		// already holds them does not repeat them in the link.
		iab.append("&orderId=").append(enc(order.id())).append("&payType=googleIAB");
		StringBuilder wallets = new StringBuilder(); // how a wallet's own page reports a finished payment
		for (String wallet : List.of("mol", "miao", "alipay"))
			wallets.append(item("http://twgmp/?action=" + wallet + "&code=0&data=" + enc(order.id()), wallet));
		return page("Payment", "<p>" + html(str(pay, "productDesc")) + " x " + html(str(pay, "productNum")) + ": " + html(price)
				+ " USD<br>Order " + order.id() + "</p><ul>"
				+ item("http://twgmp/?action=paypal&currency=USD&dealPrice=" + enc(price) + "&productDesc="
						+ enc(str(pay, "productDesc")) + "&orderId=" + enc(order.id()), "PayPal")
				+ item(iab.toString(), "Google Play")
				+ item("http://twgmp/?action=onepay&phoneNum=8088&msgBody=" + enc("TG " + order.id()), "SMS (OnePay)")
				+ wallets + item("http://twgmp/?action=notEnough", "Not enough balance: reload") + "</ul>" + CLOSE);
	}

	// Google Play's purchase (backup01: its original JSON, with the developer payload) must be of
	// the order's product, its payload must name the order and its app, and an order verifies once.
	static String verifyGoogle(Map<String, Object> req) {
		// A missing orderId gives orders.get(null), which is null in a HashMap, so the reply is
		// 401.
		Order order = orders.get(str(req, "orderId"));
		if (order == null || !order.appId().equals(str(req, "appId")))
			return json("code", "401", "msg", "Unknown order");
		// A missing or unparsable backup01 gives null maps, so the str calls return null and the
		// product check below fails with 402.
		Map<String, Object> purchase = object(str(req, "backup01")), payload = object(str(purchase, "developerPayload"));
		if (!order.productId().equals(str(purchase, "productId")) || !order.id().equals(str(payload, "orderId"))
				|| !order.appId().equals(str(payload, "appId")))
			return json("code", "402", "msg", "The purchase doesn't match the order");
		// The checks run in this order so that a mismatched request never uses up the order; only
		// a full match is added to verified.
		if (!verified.add(order.id()))
			return json("code", "403", "msg", "The order was verified already");
		return json("code", "0", "data", order.id());
	}

	// ---- login

	static String loginPage(String saved) {
		// The data query is JSON. Without it the username is null, and the field starts empty.
		String username = str(object(saved), "username");
		// encode() passes the typed values to the client through a twgmp link and stops the form's
		// own submit. The page never calls login(data) itself: that function posts its argument as
		// JSON to api/user/login, relative to the page, then follows a getToken link on code 0 or
		// alerts msg.
		return page("Login", "<form onsubmit=\"return encode(this)\">"
				+ "<p><input name=\"username\" placeholder=\"Username\" value=\"" + html(username == null ? "" : username) + "\"></p>"
				+ "<p><input name=\"password\" type=\"password\" placeholder=\"Password\"></p>"
				+ "<p><button type=\"submit\">Log in</button></p></form>"
				+ "<script>\n"
				+ "function encode(f) {\n"
				+ "\tlocation.href = 'http://twgmp/?action=encode&username=' + encodeURIComponent(f.username.value)"
				+ " + '&password=' + encodeURIComponent(f.password.value);\n"
				+ "\treturn false;\n}\n"
				+ "function login(data) {\n"
				+ "\tvar x = new XMLHttpRequest();\n"
				+ "\tx.open('POST', 'api/user/login');\n"
				+ "\tx.onload = function() {\n"
				+ "\t\tvar r = JSON.parse(x.responseText);\n"
				+ "\t\tif (r.code == '0') location.href = 'http://twgmp/?action=getToken&user_id=' + encodeURIComponent(r.user_id)"
				+ " + '&access_token=' + encodeURIComponent(r.access_token);\n"
				+ "\t\telse alert(r.msg);\n\t};\n"
				+ "\tx.send(JSON.stringify(data));\n}\n</script><ul>"
				+ item("http://twgmp/?action=fbLogin", "Log in with Facebook")
				+ item("http://twgmp/?action=fbLogout", "Log out of Facebook")
				+ item("http://twgmp/?action=vLogin", "Play as a guest")
				+ "</ul>" + CLOSE);
	}

	// A new username is registered with its first non-empty password.
	static String login(Map<String, Object> data) {
		// isEmpty trims before testing, but the password is stored and compared exactly as sent.
		String username = str(data, "username"), password = str(data, "password");
		if (isEmpty(username) || isEmpty(password))
			return json("code", "101", "msg", "Please enter your username and password.");
		// accounts is keyed by username; a new account's user is also named after it.
		User user = accounts.get(username);
		if (user == null) {
			user = newUser(username);
			user.password = password;
			accounts.put(username, user);
		} else if (!user.password.equals(password))
			return json("code", "102", "msg", "Wrong password.");
		return loggedIn(user);
	}

	// One guest per device id.
	static String vLogin(Map<String, String> q) {
		String device = q.get("deviceId");
		if (isEmpty(device))
			return json("code", "103", "msg", "No device id.");
		User user = guests.get(device);
		if (user == null) {
			// The guest is named after its id, for example Guest1000001 for the first user of a
			// run.
			user = newUser(null);
			user.name = "Guest" + user.id;
			guests.put(device, user);
		}
		return loggedIn(user);
	}

	// One user per Facebook id, named after the account.
	static String fbLogin(Map<String, String> q) {
		String fbId = q.get("userId"), nickname = q.get("nickname");
		if (isEmpty(fbId))
			return json("code", "104", "msg", "No Facebook id.");
		// A new Facebook user takes the nickname of its first login; later non-empty nicknames
		// rename it.
		User user = fbUsers.computeIfAbsent(fbId, id -> newUser(nickname));
		if (!isEmpty(nickname))
			user.name = nickname;
		return loggedIn(user);
	}

	static User newUser(String name) {
		User user = new User();
		user.name = name;
		// Every user is also listed by id in users, which userCenter looks up.
		users.put(user.id, user);
		return user;
	}

	static String loggedIn(User user) {
		// A fresh 32-character hex token is issued at each login and replaces the user's previous
		// one.
		user.token = UUID.randomUUID().toString().replace("-", "");
		return json("code", "0", "msg", "ok", "username", user.name, "user_id", user.id, "access_token", user.token);
	}

	// ---- user centre, invites and gifts, feedback, game info

	static String userCenter(String userId, String host) {
		// An unknown id still gets a page, titled "User <id>".
		User user = users.get(userId);
		// Uses the Host header the client sent, so the browser link points to the same address; a
		// null userId appears as "null".
		String self = "http://" + host + "/api/user/getUserCenter?userId=" + enc(String.valueOf(userId));
		return page("User centre", "<p>" + html(user == null ? "User " + userId : user.name) + "</p><ul>"
				+ item("http://twgmp/?action=doInvite", "Invite Facebook friends")
				+ item("http://twgmp/?action=showInvite", "My invitations")
				+ item("http://twgmp/?action=showGift", "Invitation gifts")
				+ item("http://twgmp/?action=showFeedback", "Feedback")
				+ item("http://twgmp/?action=openUrl&urlStr=" + enc(self), "Open in the browser")
				+ item("http://twgmp/?action=tgLogout", "Log out")
				+ item("http://twgmp/?reload", "Reload")
				+ "</ul>" + CLOSE);
	}

	static String invitePage(String userId) {
		StringBuilder list = new StringBuilder();
		// Lists every recorded id in the order it was reported, duplicates included.
		for (String id : invites.getOrDefault(userId, List.of()))
			list.append("<li>").append(html(id)).append("</li>");
		return page("Invitations", (list.length() == 0 ? "<p>No invitations yet.</p>" : "<ul>" + list + "</ul>")
				+ link("http://twgmp/?action=doInvite", "Invite Facebook friends") + " " + CLOSE);
	}

	// The invited friends' ids come separated by commas; each counts as one invited friend.
	static String recordInvite(Map<String, Object> report) {
		String userId = str(report, "userId"), inviteIds = str(report, "inviteIds");
		// The report must carry action "fbInvite" and a non-empty id list.
		if (isEmpty(userId) || isEmpty(inviteIds) || !"fbInvite".equals(str(report, "action")))
			return json("code", "105", "msg", "Nothing to record.");
		// For example, "11,22" adds two entries. A repeated report adds the same ids again, and
		// they count again toward gifts.
		invites.computeIfAbsent(userId, u -> new ArrayList<>()).addAll(List.of(inviteIds.split(",")));
		return json("code", "0", "msg", "ok");
	}

	// getGift's code: 202 taken already, 201 too few friends invited, else 0; a code 0 on this
	// page is the grant, so the gift counts as taken from now on.
	static String giftPage(String userId, String giftInfos) {
		// An absent or unparsable giftInfos makes Json.parse return null, so the page shows no
		// gifts.
		Object gifts = Json.parse(giftInfos == null ? "" : giftInfos);
		if (!(gifts instanceof List))
			return page("Gifts", "<p>No gifts.</p>" + CLOSE);
		int invited = invites.getOrDefault(userId, List.of()).size();
		Set<String> taken = giftsTaken.computeIfAbsent(userId, u -> new HashSet<>());
		StringBuilder list = new StringBuilder();
		for (Object gift : (List<?>) gifts) {
			String giftId = str(gift, "giftId");
			// A missing inviteNum makes parseInt(null) throw, and handle answers 400. A decimal
			// such as "3.0" throws too.
			int needed = Integer.parseInt(str(gift, "inviteNum"));
			// For example, with inviteNum 3: two friends invited gives 201; three gives 0 and
			// records the gift, and later loads give 202.
			String code = taken.contains(giftId) ? "202" : invited < needed ? "201" : "0";
			if (code.equals("0"))
				taken.add(giftId);
			list.append(item("http://twgmp/?action=getGift&code=" + code + "&giftId=" + enc(giftId),
					html(giftId) + ": " + needed + " friend(s) needed, " + invited + " invited"));
		}
		return page("Gifts", "<ul>" + list + "</ul>" + CLOSE);
	}

	static String feedbackForm(Map<String, String> q) {
		StringBuilder form = new StringBuilder("<form method=\"post\" action=\"api/user/userFeedback/send\">");
		// Every query value becomes a hidden field, so the post sends it along with the content.
		for (Map.Entry<String, String> e : q.entrySet())
			form.append("<input type=\"hidden\" name=\"").append(html(e.getKey())).append("\" value=\"").append(html(e.getValue())).append("\">");
		return page("Feedback", form + "<p><textarea name=\"content\"></textarea></p><p><button type=\"submit\">Send</button></p></form>"
				+ CLOSE);
	}

	/**
	 * The form arrives URL-encoded in the body and is decoded by params; an empty message is not
	 * stored.
	 */
	static String recordFeedback(Map<String, String> form) {
		if (isEmpty(form.get("content")))
			return page("Feedback", "<p>Please write your message first.</p>" + CLOSE);
		feedbacks.add(form);
		return page("Feedback", "<p>Thank you for your feedback.</p>" + CLOSE);
	}

	// The latest game info of each app and user.
	static String recordGameInfo(Map<String, Object> info) {
		if (!known(str(info, "appId")))
			return UNKNOWN_APP;
		// A report without userId is stored under "appId/null".
		gameInfos.put(str(info, "appId") + "/" + str(info, "userId"), info);
		return json("code", "0", "msg", "ok");
	}

	// ---- text helpers

	static Map<String, String> params(String raw) {
		// The map keeps the pairs' order, so the feedback form's hidden fields keep the query's
		// order.
		Map<String, String> map = new LinkedHashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				// Pairs with no '=' or an empty name are dropped, and a repeated name keeps its
				// last value. URLDecoder also turns '+' into a space.
				if (eq > 0)
					map.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
			}
		return map;
	}

	// A JSON body is sent plain by some callers and URL-encoded by others.
	static Map<String, Object> jsonBody(String body) {
		String text = body.trim();
		// For example, %7B%22a%22%3A1%7D decodes to {"a":1}. A malformed % escape makes URLDecoder
		// throw, which gives a 400.
		Map<String, Object> map = object(text.startsWith("{") ? text : URLDecoder.decode(text, UTF_8));
		// Anything that is not a JSON object becomes an empty map, so handlers see absent keys as
		// null.
		return map == null ? Map.of() : map;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> object(String text) {
		Object value = text == null ? null : Json.parse(text);
		return value instanceof Map ? (Map<String, Object>) value : null;
	}

	/**
	 * Accepts any object: anything that is not a map gives null, and a nested value comes back as
	 * its toString().
	 */
	static String str(Object map, String key) {
		Object value = map instanceof Map ? ((Map<?, ?>) map).get(key) : null;
		return value == null ? null : value.toString();
	}

	static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static String enc(String s) {
		// URLEncoder writes spaces as '+'; they are turned into %20.
		return URLEncoder.encode(s == null ? "" : s, UTF_8).replace("+", "%20");
	}

	static String html(String s) {
		// '&' is replaced first so that the entities added after it are not escaped again. A null
		// input becomes the text "null".
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * The arguments are alternating keys and values, and every value is written as a JSON string,
	 * codes included, as in "code":"0". An odd count throws.
	 */
	static String json(String... keysAndValues) {
		StringBuilder b = new StringBuilder("{");
		for (int k = 0; k < keysAndValues.length; k += 2)
			b.append(k == 0 ? "" : ",").append(quote(keysAndValues[k])).append(':').append(quote(keysAndValues[k + 1]));
		return b.append('}').toString();
	}

	static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : String.valueOf(s).toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return b.append('"').toString();
	}

	static String page(String title, String content) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head>\n<body><h1>" + title + "</h1>\n" + content + "\n</body></html>\n";
	}

	// Links are given as they are sent (values URL-encoded, so no quote or '<' inside), for the
	// SDK's client to act on; a bare '&' in an attribute is fine in HTML.
	static String link(String href, String text) {
		return "<a href=\"" + href + "\">" + text + "</a>";
	}

	static String item(String href, String text) {
		return "<li>" + link(href, text) + "</li>";
	}

	// A small JSON reader: objects become LinkedHashMaps, arrays Lists, strings, numbers and
	// booleans their text, null null; bad text gives null.
	static class Json {
		/**
		 * Parsing state: the text and a cursor i that value(), string() and space() all advance.
		 */
		final String s;
		int i;

		Json(String s) {
			this.s = s;
		}

		static Object parse(String text) {
			try {
				Json json = new Json(text);
				Object value = json.value();
				json.space();
				// The whole text, apart from trailing whitespace, must be one value; for example,
				// "{} x" gives null. Reading past the end throws inside, which also yields null.
				return json.i == text.length() ? value : null;
			} catch (RuntimeException e) {
				return null;
			}
		}

		Object value() {
			space();
			char c = s.charAt(i);
			if (c == '"')
				return string();
			if (c == '{' || c == '[') {
				char end = c == '{' ? '}' : ']';
				Map<String, Object> map = new LinkedHashMap<>();
				// Objects and arrays share one loop; both containers are made and the one matching
				// the closing character is returned.
				List<Object> list = new ArrayList<>();
				i++;
				space();
				if (s.charAt(i) == end)
					i++;
				else
					for (char next = ','; next != end; next = s.charAt(i++)) {
						if (next != ',')
							throw new IllegalArgumentException("',' or '" + end + "' expected at " + i);
						if (end == '}') {
							space();
							String key = string();
							space();
							if (s.charAt(i++) != ':')
								throw new IllegalArgumentException("':' expected at " + i);
							map.put(key, value());
						} else
							list.add(value());
						space();
					}
				return end == '}' ? map : list;
			}
			int start = i;
			// A bare word runs up to the next delimiter or whitespace. Numbers are kept as text,
			// for example "-1.5e3", while "1." is rejected.
			while (i < s.length() && ",:]} \t\r\n".indexOf(s.charAt(i)) < 0)
				i++;
			String word = s.substring(start, i);
			if (!word.matches("null|true|false|-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?"))
				throw new IllegalArgumentException("bad value " + word);
			return word.equals("null") ? null : word;
		}

		String string() {
			if (s.charAt(i++) != '"')
				throw new IllegalArgumentException("'\"' expected at " + i);
			StringBuilder b = new StringBuilder();
			for (char c; (c = s.charAt(i++)) != '"';) {
				if (c == '\\') {
					c = s.charAt(i++);
					int k = "bfnrt".indexOf(c);
					b.append(c == 'u' ? (char) Integer.parseInt(s.substring(i, i += 4), 16) : k >= 0 ? "\b\f\n\r\t".charAt(k) : c);
				} else
					b.append(c);
			}
			return b.toString();
		}

		void space() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i)))
				i++;
		}
	}
}
