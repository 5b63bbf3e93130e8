/**
 * Stand-in for the game platform's sign-in and billing server (the hosts under HttpReq.iphost,
 * http://service.example/api/, sdk.user.example and sdk.vendor.example): accounts, SMS codes,
 * password reset, phone binding, real-name checks, config switches, logs, uploads, orders and game packages (/download/),
 * plus the encrypted JSON channel (json/..., pay/...). Runs on a free loopback port and is reached
 * through the JVM proxy settings; it dispatches on the path and the ac / request_ac / action field
 * and answers from what it is sent and what it holds (all in memory). Orders stay unpaid unless a
 * test calls setPaid.
 */
package standin;

import cn.obvifen.sdk.common.utils.Aes;
import cn.obvifen.sdk.common.utils.Md5;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs an in-memory HTTP server that the client reaches through JVM proxy properties, so start
 * must be paired with stop, which clears them. Each exchange goes through handle: it decodes the
 * body as multipart, as gzipped AES JSON (paths under /json/ and /pay/) or as a form, and records
 * it. Then, under the instance lock, it takes any one-shot override and otherwise answers from
 * route (form endpoints) or json (encrypted channel). Those handlers read and change the shared
 * accounts, sessions, SMS codes, captchas and orders, and build replies with j, ok, ok1000 and
 * fail.
 */
public class PlatformServer {

	/**
	 * One recorded request: its path and the merged query, body or JSON fields, where a later
	 * field of the same name overwrites an earlier one.
	 */
	public static class Req {
		public final String path;
		public final Map<String, String> params;
		Req(String path, Map<String, String> params) { this.path = path; this.params = params; }
		public String get(String k) { return params.get(k); }
	}

	/**
	 * A parsed multipart body: text parts go to fields, the part with a filename to fileField and
	 * file, and handle sets path.
	 */
	public static class Upload {
		public String path, fileField;
		public final Map<String, String> fields = new LinkedHashMap<>();
		public byte[] file;
	}

	/**
	 * password is kept exactly as later compared, so a client must send it in the same form (md5
	 * or plain) it registered with; ticket is the latest session ticket and also a key in
	 * sessions.
	 */
	public static class Account {
		public String name, password, phone, uid, auid, idcard, ticket;
		public LocalDate created = LocalDate.now();
		/**
		 * age gives -1 for a malformed number, which would count as under 18; authenticate only
		 * stores numbers that age accepts.
		 */
		boolean minor() { return idcard != null && age(idcard) < 18; }
	}

	/**
	 * day is the creation date, used in the order id and in the minors' daily total; ext carries
	 * the game's own order reference from the request.
	 */
	public static class Order {
		public String id, user, ac, ext;
		public int money;
		public boolean paid;
		public LocalDate day = LocalDate.now();
	}

	/** Merged into every login/registration reply: need_bind, authenticate, change_authenticate_table, pass_authenticate. */
	public final Map<String, Object> loginFlags = new ConcurrentHashMap<>(Map.of(
			"need_bind", 0, "authenticate", 0, "change_authenticate_table", 0, "pass_authenticate", 0));
	/** Server-side configuration read by the config endpoints; a test may change any value. */
	public final Map<String, String> switches = new ConcurrentHashMap<>();
	/** Tip texts of client_notice.php ("2002" ... "2057", "2046"); empty keeps the client's own texts. */
	public final Map<String, String> notices = new ConcurrentHashMap<>();
	/** Keyed without regard to case: the SDK saves account names lower-cased and logs in with them. */
	public final Map<String, Account> accounts = new ConcurrentSkipListMap<>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * Keyed by the server's order id: yyyyMMdd followed by a six-digit running number.
	 */
	public final Map<String, Order> orders = new ConcurrentHashMap<>();

	/**
	 * Latest code per phone; checkSms removes it once matched, so each code passes once.
	 */
	private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
	/**
	 * resetTokens holds the token handed out by get_code for a lookup or reset;
	 * get_phone_bind_account moves it to verifiedResets after the SMS check, and
	 * reset_password_nocode then demands that token.
	 */
	private final Map<String, String> resetTokens = new ConcurrentHashMap<>(), verifiedResets = new ConcurrentHashMap<>();
	/**
	 * Ticket to account; a new sign-in adds a ticket without removing the account's older ones.
	 */
	private final Map<String, Account> sessions = new ConcurrentHashMap<>();
	/**
	 * Captcha per device id (DevBase.e), plus the latest one under "last" for tests.
	 */
	private final Map<String, String> captchas = new ConcurrentHashMap<>();
	/**
	 * One-shot overrides keyed by path suffix, consumed by oneShot on the first matching request.
	 */
	private final Map<String, Boolean> failNext = new ConcurrentHashMap<>();
	private final Map<String, String> replyNext = new ConcurrentHashMap<>();
	private final Map<String, Boolean> plainNext = new ConcurrentHashMap<>();
	/**
	 * Guarded by the instance lock; requests() and uploads() hand out copies.
	 */
	private final List<Req> requests = new ArrayList<>();
	private final List<Upload> uploads = new ArrayList<>();
	private final SecureRandom random = new SecureRandom();
	/**
	 * Counters behind account uids and order numbers, changed under the instance lock inside
	 * handle or in the synchronized account.
	 */
	private int nextUid = 10001, nextOrder = 1;
	private HttpServer server;
	private ExecutorService pool;

	/**
	 * Default switches: on() treats only "1" as on and num() parses the others as integers; tests
	 * may overwrite any value after start.
	 */
	private PlatformServer() {
		switches.putAll(Map.ofEntries(Map.entry("gdt_user_action_set_id", "1108000001"), Map.entry("gdt_app_secret_key", "5f58eaf6b00f0b735b2b412fb669ff0a"),
				Map.entry("notice_version", "1"), Map.entry("floatwin_status", "1"), Map.entry("floatwin_img_switch", "0"),
				Map.entry("open_login_table", "0"), Map.entry("speed_register", "0"), Map.entry("logo", "0"),
				Map.entry("app_id", "1"), Map.entry("logout_interface_status", "0"), Map.entry("floatwin_interval", "600"),
				Map.entry("floatwin_module", "0"), Map.entry("weixin", "1"), Map.entry("zhifubao", "0"), Map.entry("yinlian", "1"),
				Map.entry("caifutong", "1"), Map.entry("shenzhoufu", "0"), Map.entry("openlog_flags", "0"),
				Map.entry("bind_before_server", "1"), Map.entry("pay_authenticate", "0"), Map.entry("minor_daily_limit", "5000"),
				Map.entry("service_status", "1"), Map.entry("register_with_phone", "0")));
	}

	/**
	 * Binds to a free loopback port (port 0) and serves each exchange on a daemon pool thread, so
	 * an unstopped server does not keep the JVM alive; every path goes to handle.
	 */
	public static PlatformServer start() {
		PlatformServer s = new PlatformServer();
		try {
			s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "platform-server"); t.setDaemon(true); return t; });
		s.server.setExecutor(s.pool);
		s.server.createContext("/", s::handle);
		s.server.start();
		// Points the JVM's http and https proxy at this server, so client code opening URL
		// connections reaches it whatever host it names; the Host header still carries the named
		// host.
		for (String k : new String[] {"http", "https"}) {
			System.setProperty(k + ".proxyHost", "127.0.0.1");
			System.setProperty(k + ".proxyPort", String.valueOf(s.port()));
		}
		return s;
	}

	/**
	 * Clears the proxy properties first so later connections no longer go to a closed port, then
	 * stops at once without waiting for exchanges in progress.
	 */
	public void stop() {
		for (String k : new String[] {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) {
			System.clearProperty(k);
		}
		server.stop(0);
		pool.shutdownNow();
	}

	private int port() { return server.getAddress().getPort(); }

	/**
	 * A path without a leading slash gets one, so url("img/a.png") and url("/img/a.png") give the
	 * same URL.
	 */
	public String url(String path) { return "http://127.0.0.1:" + port() + (path.startsWith("/") ? path : "/" + path); }

	public synchronized List<Req> requests() { return new ArrayList<>(requests); }

	public synchronized List<Upload> uploads() { return new ArrayList<>(uploads); }

	/** Latest request whose path ends with {@code path} and whose ac / request_ac / action is {@code ac} (null: any). */
	public synchronized Req last(String path, String ac) {
		// Walks from the newest request back; e.g. last("user_center.php", null) gives the latest
		// login or registration whatever its ac.
		for (int i = requests.size() - 1; i >= 0; i--) {
			Req r = requests.get(i);
			if (r.path.endsWith(path) && (ac == null || ac.equals(r.get("ac")) || ac.equals(r.get("request_ac")) || ac.equals(r.get("action")))) {
				return r;
			}
		}
		return null;
	}

	/** The latest SMS code issued to the phone. */
	public String smsCode(String phone) { return smsCodes.get(phone); }

	/** The latest captcha text issued by json/account_verify_code. */
	public String captcha() { return captchas.get("last"); }

	/** An account registered earlier, elsewhere (password as the player types it; kept md5, as the client sends it). */
	public synchronized Account account(String name, String password) { return create(name, Md5.md5Digest(password), null); }

	/** Marks an order paid, by the server's order id or the game's ext. */
	public void setPaid(String order) {
		// Every order whose id or ext equals the argument is marked, so several orders sharing one
		// ext all become paid.
		for (Order o : orders.values()) {
			if (o.id.equals(order) || order.equals(o.ext)) o.paid = true;
		}
	}

	/** The next request to a path ending with {@code path} answers HTTP 500. */
	public void failNext(String path) { failNext.put(path, true); }

	/** The next request to a path ending with {@code path} answers {@code body} instead. */
	public void replyNext(String path, String body) { replyNext.put(path, body); }

	/** The next reply on the encrypted channel to a path ending with {@code path} is gzipped but not encrypted. */
	public void plainNext(String path) { plainNext.put(path, true); }

	// ---------------------------------------------------------------- transport

	private void handle(HttpExchange ex) throws IOException {
		// Any exception while decoding or handling becomes a 500 carrying the exception text, so
		// the client sees a failure and not a dropped connection.
		int status = 200;
		byte[] out;
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> p = new LinkedHashMap<>();
			// Query parameters go in first; body fields parsed below overwrite any of the same
			// name.
			form(ex.getRequestURI().getRawQuery(), p);
			// String.valueOf turns a missing header into "null", so startsWith never meets null.
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			boolean encrypted = path.startsWith("/json/") || path.startsWith("/pay/");
			JSONObject jsonBody = null;
			Upload up = null;
			if (type.startsWith("multipart/form-data")) {
				// The regex pulls the boundary out of the header, quoted or not; e.g.
				// multipart/form-data; boundary=xyz gives xyz.
				up = multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
				up.path = path;
				p.putAll(up.fields);
			} else if (encrypted) {
				// The encrypted body is gzip around AES: unzip, decrypt, parse; each top-level
				// JSON value is also copied as text into the params so last() can match on ac,
				// request_ac or action.
				jsonBody = new JSONObject(new String(Aes.Decrypt(gunzip(body)), StandardCharsets.UTF_8));
				for (Iterator<String> it = jsonBody.keys(); it.hasNext();) {
					String k = it.next();
					p.put(k, String.valueOf(jsonBody.get(k)));
				}
			} else {
				form(new String(body, StandardCharsets.UTF_8), p);
			}
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
			String reply;
			boolean plain;
			// The lock keeps the request log, the one-shot overrides and the account and order
			// state consistent across concurrent exchanges.
			synchronized (this) {
				// All three overrides for the path are consumed before the reply is chosen, so a
				// failNext also uses up a pending replyNext or plainNext on the same path.
				plain = oneShot(path, plainNext) != null;
				requests.add(new Req(path, p));
				if (up != null) uploads.add(up);
				String once = oneShot(path, replyNext);
				if (oneShot(path, failNext) != null) {
					status = 500;
					reply = "server error";
				} else if (once != null) {
					reply = once;
				} else if (encrypted) {
					// The endpoint name is the last path segment, e.g. /json/user_login gives
					// user_login.
					reply = json(path.substring(path.lastIndexOf('/') + 1), jsonBody);
				} else if (up != null) {
					reply = j("code", 1000, "msg_en", "uploaded", "size", up.file == null ? 0 : up.file.length).toString();
				} else {
					// Images and packages get an empty reply here and their bytes are made below;
					// route gets the path without its leading slash.
					reply = path.startsWith("/img/") || path.startsWith("/download/") ? "" : route(path.substring(1), p, host);
				}
			}
			// Null from route or json means an unknown endpoint.
			if (reply == null) {
				status = 404;
				reply = "not found";
			}
			out = reply.getBytes(StandardCharsets.UTF_8);
			// An image path with no override becomes a PNG of one to four digits taken from the
			// path's hash, so the same path always draws the same picture.
			if (path.startsWith("/img/") && status == 200 && reply.isEmpty()) {
				ex.getResponseHeaders().set("Content-Type", "image/png");
				out = png(digitsPixels(String.valueOf(Math.abs(path.hashCode() % 10000))));
			} else if (path.startsWith("/download/") && status == 200 && reply.isEmpty()) {
				ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
				out = download(path);
			} else if (encrypted && status == 200) {
				// Only status-200 replies on the encrypted channel are wrapped, replyNext bodies
				// included; a failNext 500 goes out as plain text.
				out = gzip(plain ? out : Aes.Encrypt(out));
			} else {
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/**
	 * Removes and returns the first entry whose key is a suffix of the path; keys are tried in the
	 * map's iteration order, so with keys "login" and "user_login" either may match
	 * /json/user_login.
	 */
	private static <T> T oneShot(String path, Map<String, T> map) {
		for (String k : map.keySet()) {
			if (path.endsWith(k)) return map.remove(k);
		}
		return null;
	}

	/**
	 * Pairs without '=' or with an empty name are dropped; a later duplicate name overwrites an
	 * earlier one.
	 */
	private static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) into.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/**
	 * Decodes as ISO-8859-1 so each byte maps to one char and file bytes survive the round trip
	 * back to byte[].
	 */
	private static Upload multipart(byte[] body, String boundary) {
		Upload up = new Upload();
		// The lookbehind stops filename="..." from being taken as the part's name.
		Pattern name = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"");
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			// Pieces without a blank line after headers, such as the preamble and the closing
			// "--", find no name and are skipped.
			Matcher m = name.matcher(h < 0 ? "" : part.substring(0, h));
			if (!m.find()) continue;
			String content = part.substring(h + 4);
			// Strips the CRLF that comes before the next boundary.
			byte[] bytes = (content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content).getBytes(StandardCharsets.ISO_8859_1);
			// A part with filename= is the file; if several are sent, the last one is kept.
			if (part.substring(0, h).contains("filename=")) {
				up.fileField = m.group(1);
				up.file = bytes;
			} else {
				up.fields.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
		return up;
	}

	private static byte[] gunzip(byte[] b) throws IOException {
		try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(b))) {
			return in.readAllBytes();
		}
	}

	private static byte[] gzip(byte[] b) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(bo)) {
			out.write(b);
		}
		return bo.toByteArray();
	}

	/**
	 * Takes alternating keys and values; e.g. j("code", 0, "msg", "x") gives {"code":0,"msg":"x"},
	 * and an odd count throws on kv[i + 1].
	 */
	static JSONObject j(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	// ---------------------------------------------------------------- form endpoints

	private String route(String path, Map<String, String> p, String host) throws JSONException {
		// ac defaults to "" so the switches on it never see null.
		String ac = p.getOrDefault("ac", "");
		switch (path) {
		case "api/user_center.php":
			// Any ac other than register, none included, is a login.
			return "register".equals(ac) ? register(p) : login(p);
		case "api/register.php":
			return speedRegister(p);
		case "api/phone_api.php":
			return phoneApi(ac, p);
		case "api/user_register.php":
			return userRegister(p);
		case "api/authenticate.php":
			return authenticate(ac, p);
		case "api/check_bind_phone.php": {
			Account a = accounts.get(p.getOrDefault("plat_user_name", ""));
			return a == null ? fail(1, "用户不存在")
					: j("code", 0, "message", "ok", "bind_phone", a.phone == null && on("bind_before_server") ? 1 : 0).toString();
		}
		case "api/check_device.php":
			return j("status_code", on("register_with_phone") ? 1010 : 1000, "msg_cn", on("register_with_phone") ? "注册需绑定手机号" : "注册无需绑定手机号").toString();
		case "api/charge_authenticate.php":
			return chargeAuthenticate(p);
		case "api/charge.php":
			return charge(ac, p, host);
		case "api/order_status.php": {
			Order o = orders.get(p.getOrDefault("order", ""));
			return o == null ? fail(1, "订单不存在") : j("code", 0, "order", o.id, "money", o.money, "status", o.paid ? "paid" : "unpaid").toString();
		}
		case "api/get_gdt_conf.php": {
			String id = switches.getOrDefault("gdt_user_action_set_id", ""), key = switches.getOrDefault("gdt_app_secret_key", "");
			return id.isEmpty() || key.isEmpty() ? fail(1, "未配置广点通") : j("code", 0, "data", j("user_action_set_id", id, "app_secret_key", key)).toString();
		}
		case "api/client_notice.php":
			// notice_version must parse as an integer or the exchange ends in a 500; the notice
			// object is empty unless a test fills notices.
			return j("version", Integer.parseInt(switches.get("notice_version")), "notice", new JSONObject(notices)).toString();
		case "api/check_floatwin_status.php":
			return ok1000("content", j("floatwin_status", num("floatwin_status"), "floatwin_img_switch", num("floatwin_img_switch"),
					"floatwin_img", url("/img/floatwin.png")));
		case "api/client_ini_switch.php":
			// The switch read is named by the action param, defaulting to open_login_table; e.g.
			// action=speed_register answers
			// {"code":1000,"conetents":{"speed_register":{"status":0}},...}.
			return ok1000("conetents", j(p.getOrDefault("action", "open_login_table"), j("status", num(p.getOrDefault("action", "open_login_table")))));
		case "api/get_game_config.php":
			return ok1000("content", j("speed_register", switches.get("speed_register"), "logo", switches.get("logo")));
		case "api/check_floatwin_logout_interface.php":
			// Links are built from the Host header, so they name the host the client asked for,
			// which the proxy routes back here.
			return ok1000("content", j("app_id", num("app_id"), "bbsurl", "http://" + host + "/bbs/index.php?game_id=" + p.getOrDefault("game_id", ""),
					"logout_interface_status", num("logout_interface_status"),
					"logout_activity_info", j("website", "http://" + host + "/activity/index.php", "android_img_url", url("/img/quit.png"))));
		case "api/check_floatwin_red.php":
			return ok1000("content", j("floatwin_interval", num("floatwin_interval"), "floatwin_module", num("floatwin_module")));
		case "api/android_pay_channel.php":
			return ok1000("pay_channel", j("weixin", num("weixin"), "zhifubao", num("zhifubao"), "yinlian", num("yinlian"),
					"caifutong", num("caifutong"), "shenzhoufu", num("shenzhoufu")));
		case "api/channel_conf_switch.php":
			return j("code", 1000, "msg_cn", "成功", "openlog_flags", switches.get("openlog_flags")).toString();
		case "api/log.php":
			// Echoes ac and type, e.g. ac=login&type=2 gives "login 2 received".
			return j("code", 1000, "msg_en", ac + (p.containsKey("type") ? " " + p.get("type") : "") + " received").toString();
		case "ads/activate.php": case "api/statistics.php": case "api/statis_role.php": case "api/check_floatwin_game.php":
		case "web/support/api/index.php":
			return j("code", 1000, "msg_en", path + " received", "msg_cn", "成功").toString();
		case "api/webus_status.php":
			return j("status", switches.get("service_status")).toString();
		default:
			return null;
		}
	}

	private String login(Map<String, String> p) throws JSONException {
		Account a = auth(p);
		return a == null ? fail(-1, "用户名或密码错误") : ok(session(a));
	}

	/**
	 * The password is stored as sent, so a later login must send the same string.
	 */
	private String register(Map<String, String> p) throws JSONException {
		String name = p.getOrDefault("plat_user_name", ""), pass = p.getOrDefault("password", "");
		if (name.isEmpty() || pass.isEmpty()) return fail(-1, "用户名或密码不能为空");
		if (accounts.containsKey(name)) return fail(-1, "该用户名已被注册");
		return ok(session(create(name, pass, null)));
	}

	private String speedRegister(Map<String, String> p) throws JSONException {
		String name;
		do {
			// Draws qd plus six digits until the name is unused.
			name = "qd" + (100000 + random.nextInt(900000));
		} while (accounts.containsKey(name));
		String plain = randomText(8);
		Account a = create(name, Md5.md5Digest(plain), null);
		String unique = p.getOrDefault("unique_id", "default");
		// The reply gives the stored md5 as password and the plain text as pwd.
		return ok(session(a).put("plat_user_name", name).put("password", a.password).put("pwd", plain)
				.put("unique_id", unique.isEmpty() || unique.equals("default") ? randomText(16) : unique));
	}

	private String phoneApi(String ac, Map<String, String> p) throws JSONException {
		String phone = p.getOrDefault("phone", ""), action = p.getOrDefault("action", "");
		switch (ac) {
		case "get_code": {
			// A phone is 1 followed by ten digits.
			if (!phone.matches("1\\d{10}")) return fail(-1, "手机号码格式不正确");
			if (action.equals("phone_register") && accounts.containsKey(phone)) return fail(-1, "该手机号已注册");
			if (action.equals("bind_account")) {
				Account a = auth(p);
				if (a == null) return fail(-1, "用户名或密码错误");
				if (a.phone != null) return fail(-1, "该账号已绑定手机");
			}
			// Masks the middle four digits, e.g. 13812345678 shows as 138****5678.
			JSONObject m = j("type", "get_code_success", "msg_cn", "验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(7));
			// Lookup and reset requests also get a token in code, and fail before any SMS code is
			// stored when no account has this phone.
			if (action.equals("get_phone_bind_account") || action.equals("reset_password")) {
				if (boundTo(phone).length() == 0) return fail(-1, "该手机号未绑定账号");
				String token = randomText(12);
				resetTokens.put(phone, token);
				m.put("code", token);
			}
			// A new code replaces any earlier one for the phone.
			smsCodes.put(phone, String.valueOf(100000 + random.nextInt(900000)));
			return ok(m);
		}
		case "phone_register": {
			if (!checkSms(phone, p.get("code"))) return fail(-1, "验证码错误");
			if (accounts.containsKey(phone)) return fail(-1, "该手机号已注册");
			// Phone registration uses the phone number as the account name.
			Account a = create(phone, p.getOrDefault("password", ""), phone);
			return ok(j("type", "register_success", "uid", a.uid, "authenticate", loginFlags.get("authenticate")));
		}
		case "bind_account": {
			Account a = auth(p);
			if (a == null) return fail(-1, "用户名或密码错误");
			if (!checkSms(phone, p.get("code"))) return fail(-1, "验证码错误");
			a.phone = phone;
			return j("code", 0, "message", "bind_success", "msg_cn", "绑定成功").toString();
		}
		case "get_phone_bind_account":
			if (!checkSms(phone, p.get("code"))) return fail(-1, "验证码错误");
			// The token moves only after a correct SMS code, and only once, since it is removed
			// from resetTokens.
			if (resetTokens.containsKey(phone)) verifiedResets.put(phone, resetTokens.remove(phone));
			return ok(j(phone, boundTo(phone)));
		case "reset_password_nocode": {
			Account a = accounts.get(p.getOrDefault("plat_user_name", ""));
			String token = p.get("code");
			// Needs the account's bound phone and the token verified above; the token stays in
			// verifiedResets after the reset.
			if (a == null || !phone.equals(a.phone) || token == null || !token.equals(verifiedResets.get(phone))) return fail(-1, "验证信息已失效");
			a.password = p.getOrDefault("password", "");
			return j("code", 0, "message", "reset_success", "msg_cn", "密码已重置").toString();
		}
		default:
			return fail(-2, "未知操作");
		}
	}

	private String userRegister(Map<String, String> p) throws JSONException {
		String name = p.getOrDefault("plat_user_name", ""), phone = p.getOrDefault("cellphone", "");
		if (name.isEmpty() || p.getOrDefault("password", "").isEmpty()) return j("status_code", 1001, "msg_cn", "用户名或密码不能为空").toString();
		if (accounts.containsKey(name)) return j("status_code", 1002, "msg_cn", "该用户名已被注册").toString();
		if (!phone.matches("1\\d{10}")) return j("status_code", 1003, "msg_cn", "手机号码格式不正确").toString();
		// request_ac=get_register_code only sends a code; the same form without it, plus the code,
		// registers.
		if ("get_register_code".equals(p.get("request_ac"))) {
			smsCodes.put(phone, String.valueOf(100000 + random.nextInt(900000)));
			// content is JSON text inside the JSON, not a nested object.
			return j("status_code", 1000, "content", j("msg_cn", "验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(7)).toString()).toString();
		}
		if (!checkSms(phone, p.get("code"))) return j("status_code", 1004, "msg_cn", "验证码错误").toString();
		Account a = create(name, p.get("password"), phone);
		return j("status_code", 1000, "content", j("uid", a.uid, "authenticate", loginFlags.get("authenticate")).toString()).toString();
	}

	private String authenticate(String ac, Map<String, String> p) throws JSONException {
		Account a = auth(p);
		if (a == null) return j("code", 1001, "msg_cn", "用户名或密码错误").toString();
		// Upper-casing lets a trailing x pass as X.
		String id = p.getOrDefault("idcard", "").toUpperCase(), name = p.getOrDefault("real_name", "").trim();
		if (name.isEmpty() || age(id) < 0) return j("code", 1002, "msg_cn", "姓名或身份证号码不正确").toString();
		// check_idcard only reports 2 for under 18 and 1 otherwise, and stores nothing.
		if ("check_idcard".equals(ac)) return j("code", 1000, "idcard_status", age(id) < 18 ? "2" : "1", "msg_cn", "身份信息有效").toString();
		a.idcard = id;
		return j("code", 1000, "cm", cm(a), "msg_cn", "实名认证成功").toString();
	}

	private String chargeAuthenticate(Map<String, String> p) throws JSONException {
		Account a = accounts.get(p.getOrDefault("plat_user_name", ""));
		if (!p.containsKey("plat_user_name")) return fail(-2, "参数缺失");
		if (a == null) return fail(-1, "用户不存在");
		int need = num("pay_authenticate");
		// Codes: 2 when pay_authenticate is non-zero and no id is stored, 3 for minors, 0
		// otherwise.
		if (a.idcard == null && need != 0) return j("code", 2, "authenticate", need, "message", "请先完成实名认证").toString();
		if (a.minor()) {
			// Sums today's paid orders of this account; e.g. with minor_daily_limit 5000, paid
			// orders of 3000 and 2000 give 5000 >= 5000, so anti_addiction is 2.
			int paid = orders.values().stream().filter(o -> o.paid && o.user.equals(a.name) && o.day.equals(LocalDate.now())).mapToInt(o -> o.money).sum();
			return j("code", 3, "anti_addiction", paid >= num("minor_daily_limit") ? 2 : 1, "message", "未成年人充值受限").toString();
		}
		return j("code", 0, "message", "ok").toString();
	}

	private String charge(String ac, Map<String, String> p, String host) throws JSONException {
		Account a = accounts.get(p.getOrDefault("plat_user_name", ""));
		if (a == null) return fail(-1, "用户不存在");
		int money;
		try {
			money = Integer.parseInt(p.getOrDefault("money", ""));
		} catch (NumberFormatException e) {
			money = 0;
		}
		// Unparsable or non-positive money is refused before an order number is drawn.
		if (money <= 0) return fail(-2, "金额不正确");
		Order o = new Order();
		// e.g. the third order of the server's lifetime made on a day gives that day's yyyyMMdd
		// followed by 000003; the counter runs for the server's lifetime, not per day.
		o.id = DateTimeFormatter.ofPattern("yyyyMMdd").format(o.day) + String.format("%06d", nextOrder++);
		o.user = a.name;
		o.ac = ac;
		o.money = money;
		o.ext = p.get("ext");
		String page = "http://" + host + "/api/order_status.php?order=" + o.id;
		Object message;
		// The message shape depends on ac: JSON text for tenpay and upmp, a nested object for
		// weixin, a bare status URL for and_wx_web_charge.
		switch (ac) {
		case "tenpay_charge": message = j("url", page, "order", o.id).toString(); break;
		case "upmp_charge": message = j("tn", o.id, "order", o.id).toString(); break;
		case "weixin_charge": message = j("money", money, "token_id", randomText(24), "order", o.id); break;
		case "and_wx_web_charge": message = page; break;
		// An unknown ac returns before the order is stored, though its number is already used.
		default: return fail(-1, "不支持的支付方式");
		}
		orders.put(o.id, o);
		return j("code", 0, "message", message, "msg_cn", "下单成功").toString();
	}

	// ---------------------------------------------------------------- accounts

	private Account create(String name, String password, String phone) {
		// Replaces any existing account of the same name, case ignored; uids count up from 10001
		// and auid is the first 16 characters of md5 of "auid" plus the uid.
		Account a = new Account();
		a.name = name;
		a.password = password;
		a.phone = phone;
		a.uid = String.valueOf(nextUid++);
		a.auid = Md5.md5Digest("auid" + a.uid).substring(0, 16);
		accounts.put(name, a);
		return a;
	}

	/** The account named plat_user_name when its password (md5 as sent) matches, else null. */
	private Account auth(Map<String, String> p) {
		Account a = accounts.get(p.getOrDefault("plat_user_name", ""));
		// A plain string comparison: the password must arrive in the form it was stored.
		return a != null && a.password.equals(p.get("password")) ? a : null;
	}

	private JSONObject session(Account a) throws JSONException {
		a.ticket = randomText(32);
		sessions.put(a.ticket, a);
		// Starts from loginFlags, then clears need_bind for accounts with a phone and authenticate
		// for those with an id number.
		JSONObject s = new JSONObject(loginFlags);
		if (a.phone != null) s.put("need_bind", 0);
		if (a.idcard != null) s.put("authenticate", 0);
		// day2_login is 1 only when the account was created exactly one day before today.
		return s.put("uid", a.uid).put("ticket", a.ticket).put("time", String.valueOf(System.currentTimeMillis() / 1000)).put("auid", a.auid)
				.put("day2_login", ChronoUnit.DAYS.between(a.created, LocalDate.now()) == 1 ? 1 : 0)
				.put("bind_cellphone", a.phone != null ? 1 : 0).put("cm", cm(a));
	}

	/**
	 * 0 with no id number, 2 for a minor, 1 for an adult.
	 */
	private static String cm(Account a) { return a.idcard == null ? "0" : a.minor() ? "2" : "1"; }

	private JSONObject boundTo(String phone) throws JSONException {
		JSONObject r = new JSONObject();
		// Collects every account with this phone, name to uid; an empty object when none.
		for (Account a : accounts.values()) {
			if (phone.equals(a.phone)) r.put(a.name, a.uid);
		}
		return r;
	}

	private boolean checkSms(String phone, String code) {
		// A match removes the code, so each code passes once; a wrong code leaves it in place.
		return code != null && code.equals(smsCodes.get(phone)) && smsCodes.remove(phone) != null;
	}

	/** Age in years from an 18-character id number's birth date, -1 when the number is malformed. */
	static int age(String id) {
		// The birth date is characters 7 to 14 as yyyyMMdd; e.g. 20100101 there gives the whole
		// years from 2010-01-01 to today, and a future or impossible date gives -1.
		if (id == null || !id.matches("\\d{17}[\\dX]")) return -1;
		try {
			LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
			return birth.isAfter(LocalDate.now()) ? -1 : (int) ChronoUnit.YEARS.between(birth, LocalDate.now(ZoneId.systemDefault()));
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private String randomText(int n) {
		// The alphabet leaves out l, o, 0 and 1.
		String chars = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
		return sb.toString();
	}

	/**
	 * Only the exact text "1" counts as on; a missing key is off.
	 */
	private boolean on(String key) { return "1".equals(switches.get(key)); }

	/**
	 * A missing key reads as 0; text that is not a number throws, which handle turns into a 500.
	 */
	private int num(String key) { return Integer.parseInt(switches.getOrDefault(key, "0").trim()); }

	/**
	 * message holds the inner JSON as text, so the client parses it a second time.
	 */
	private static String ok(JSONObject message) {
		return j("code", 0, "message", message.toString(), "msg_cn", "成功").toString();
	}

	private static String ok1000(String key, Object value) {
		return j("code", 1000, key, value, "msg_cn", "成功").toString();
	}

	private static String fail(int code, String msg) {
		return j("code", code, "message", msg, "msg_cn", msg).toString();
	}

	// ---------------------------------------------------------------- encrypted JSON channel

	/** Replies carry resultCode (0 = ok) and, once signed in, the "Session" section the client echoes back. */
	private String json(String name, JSONObject body) throws Exception {
		// A signed-in request is found by Session.ticket; the device id from DevBase.e keys the
		// captchas and is "" when absent.
		JSONObject sess = body.optJSONObject("Session"), dev = body.optJSONObject("DevBase");
		Account a = sess == null ? null : sessions.get(sess.optString("ticket"));
		String device = dev == null ? "" : dev.optString("e");
		switch (name) {
		case "account_verify_code": {
			// A four-digit code, drawn into a PNG and sent as Base64; it replaces the device's
			// previous code.
			String code = String.valueOf(1000 + random.nextInt(9000));
			captchas.put(device, code);
			captchas.put("last", code);
			return j("resultCode", 0, "accVerifyRespResult", j("vcode", Base64.getEncoder().encodeToString(png(digitsPixels(code))))).toString();
		}
		case "user_login": {
			JSONObject u = body.optJSONObject("UserLogin");
			if (u == null) return j("resultCode", 3, "msg", "参数缺失").toString();
			Account account = accounts.get(u.optString("a"));
			String pass = u.optString("b"), want = captchas.get(device);
			// A captcha is checked only if one was issued for this device, and it is removed only
			// on a successful login, so a wrong password leaves it valid.
			if (want != null && !want.equals(u.optString("d"))) return j("resultCode", 2, "msg", "验证码错误").toString();
			// The password matches whether it arrives already as the stored md5 or as the text
			// that hashes to it.
			if (account == null || !(account.password.equals(pass) || account.password.equals(Md5.md5Digest(pass)))) return j("resultCode", 1, "msg", "用户名或密码错误").toString();
			captchas.remove(device);
			return signedIn(account);
		}
		case "generated_account":
		case "one_key_game": {
			String user;
			do {
				user = "qd" + (100000 + random.nextInt(900000));
			} while (accounts.containsKey(user));
			String plain = randomText(8);
			// generated_account only proposes a name and password and stores nothing; one_key_game
			// creates the account with the md5 and signs it in.
			if (name.equals("generated_account")) return j("resultCode", 0, "userName", user, "password", plain).toString();
			return new JSONObject(signedIn(create(user, Md5.md5Digest(plain), null))).put("userName", user).put("password", plain).toString();
		}
		case "valid_user":
			return a == null ? j("resultCode", 1, "msg", "会话已失效").toString() : j("resultCode", 0, "uid", a.uid, "Session", sess).toString();
		case "payment_list": {
			if (a == null) return j("resultCode", 1, "msg", "会话已失效").toString();
			JSONObject list = new JSONObject();
			for (String k : new String[] {"weixin", "zhifubao", "yinlian", "caifutong", "shenzhoufu"}) list.put(k, num(k));
			return j("resultCode", 0, "payList", list, "Session", sess).toString();
		}
		case "charge": {
			JSONObject pay = body.optJSONObject("Pay");
			if (a == null) return j("resultCode", 1, "msg", "会话已失效").toString();
			// Pay.a is the amount and Pay.d the ext; a missing or non-positive amount is refused.
			if (pay == null || pay.optInt("a") <= 0) return j("resultCode", 2, "msg", "金额不正确").toString();
			Order o = new Order();
			o.id = DateTimeFormatter.ofPattern("yyyyMMdd").format(o.day) + String.format("%06d", nextOrder++);
			o.user = a.name;
			// The order's ac records which section came with the request: TelecomPay first, then
			// Charge, else charge.
			o.ac = body.has("TelecomPay") ? "telecom_charge" : body.has("Charge") ? "card_charge" : "charge";
			o.money = pay.optInt("a");
			o.ext = pay.optString("d");
			orders.put(o.id, o);
			return j("resultCode", 0, "orderId", o.id, "Session", sess).toString();
		}
		default:
			return null;
		}
	}

	private String signedIn(Account a) throws JSONException {
		JSONObject s = session(a);
		// The Session section holds uid, name and ticket; later requests send it back and json
		// finds the account by its ticket.
		return j("resultCode", 0, "uid", a.uid, "Session", j("uid", a.uid, "name", a.name, "ticket", s.get("ticket"))).toString();
	}

	// ---------------------------------------------------------------- downloads

	/** The bytes served for a game package under /download/ (the same for the same path). */
	public static byte[] download(String path) {
		// The same path always gives the same bytes, the zip local-header signature followed by
		// the path, so tests can compare a downloaded file with download(path).
		return ("PK\3\4 package " + path).getBytes(StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- images

	private static final int[] DIGITS = {0x7b6f, 0x2c97, 0x73e7, 0x73cf, 0x5bc9, 0x79cf, 0x79ef, 0x7249, 0x7bef, 0x7bcf};

	/** The digits drawn with a 3x5 font, one cell of margin around and between them. */
	static boolean[][] digitsPixels(String digits) {
		// Seven rows: one margin, five font rows, one margin; each digit takes three columns plus
		// a gap, after one leading margin column, so "42" gives 7 by 9.
		boolean[][] px = new boolean[7][digits.length() * 4 + 1];
		for (int d = 0; d < digits.length(); d++) {
			// Only characters 0 to 9 index the table; each entry gives 15 bits, read from bit 14
			// down, three per font row.
			int bits = DIGITS[digits.charAt(d) - '0'];
			for (int i = 0; i < 15; i++) px[1 + i / 3][1 + d * 4 + i % 3] = (bits >> (14 - i) & 1) == 1;
		}
		return px;
	}

	/** A greyscale PNG of the cells, each 4x4 pixels, set cells dark. */
	static byte[] png(boolean[][] cells) throws IOException {
		// Each cell becomes a 4x4 block, so the 7 by 9 grid of "42" makes a 36x28 image.
		int w = cells[0].length * 4, h = cells.length * 4;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			// Each scanline starts with filter byte 0 (none), which PNG requires before the pixel
			// bytes.
			raw.write(0);
			for (int x = 0; x < w; x++) raw.write(cells[y / 4][x / 4] ? 0x20 : 0xf0);
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			raw.writeTo(d);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		// IHDR: width, height, bit depth 8 and colour type 0 (greyscale); compression, filter and
		// interlace stay 0 from the fresh buffer.
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 0).array());
		chunk(png, "IDAT", z.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	/**
	 * Writes length, type, data, then the CRC-32 over type and data, the PNG chunk layout.
	 */
	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
