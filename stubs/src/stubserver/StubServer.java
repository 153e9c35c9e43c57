/*
 * Stands in for the vendor's servers, which cannot be reached: the API server
 * (http://apiv1.fitmaker.example:8080/: service_serviceAction.do, uploadImg.do, images/...) and the
 * update host (http://appupdate.fitmaker.example/fitnessband.apk). The app reaches it as its HTTP
 * proxy. Accounts, tokens, verification codes, settings, records, images and the offered app
 * version are kept in memory. Codes are printed on stdout, standing in for the SMS/e-mail gateway.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class StubServer {

	private final SecureRandom random = new SecureRandom();
	private final Gson gson = new Gson();
	private final HttpServer http;

	/** Users by phone and by e-mail (account), and by id. */
	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, Account> ids = new HashMap<>();
	/** "reg:"/"reset:" + phone or e-mail -> code; last code per phone or e-mail. */
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, String> lastCodes = new HashMap<>();
	/** One-time token from isExistsAccount -> the account it was checked for. */
	private final Map<String, String> vaildTokens = new HashMap<>();
	/** "type/userId/name" -> bytes. */
	private final Map<String, byte[]> images = new HashMap<>();
	private JsonObject version;
	private byte[] apk;

	private static class Account {
		final JsonObject user;
		/** "setting:sport", "record:diet", ... -> objects by id. */
		final Map<String, Map<String, JsonObject>> store = new HashMap<>();

		Account(JsonObject user) {
			this.user = user;
		}

		String id() {
			return user.get("id").getAsString();
		}
	}

	/** A refused call: answered with its code and message. */
	private static class Refusal extends RuntimeException {
		final String code;

		Refusal(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", this::handle);
		http.start();
	}

	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(Integer.parseInt(args[0]));
		System.out.println("stub server on 127.0.0.1:" + s.port());
	}

	public int port() {
		return http.getAddress().getPort();
	}

	// ---- access for tests and main ----

	public synchronized String lastCode(String phoneOrEmail) {
		return lastCodes.get(phoneOrEmail);
	}

	public synchronized void offerVersion(int code, int updatetype, String remark, byte[] apk) {
		version = new JsonObject();
		version.addProperty("version", code);
		version.addProperty("updatetype", updatetype);
		version.addProperty("remark", remark);
		version.addProperty("createUser", String.valueOf(apk == null ? 0 : apk.length));
		this.apk = apk;
	}

	public synchronized String addUser(String account, String pwd) {
		JsonObject u = new JsonObject();
		u.addProperty(account.contains("@") ? "email" : "mobile", account);
		u.addProperty("password", pwd);
		Account a = create(u);
		a.user.addProperty("token", newId());
		return a.id();
	}

	public synchronized String token(String account) {
		return str(accounts.get(account).user, "token");
	}

	public synchronized List<JsonObject> records(String account, String kind) {
		return stored(account, "record:" + kind);
	}

	public synchronized List<JsonObject> settings(String account, String kind) {
		return stored(account, "setting:" + kind);
	}

	public synchronized byte[] image(String type, String userId, String name) {
		return images.get(type + "/" + userId + "/" + name);
	}

	private List<JsonObject> stored(String account, String key) {
		return between(accounts.get(account), key, null, null);
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			// The request target is absolute when the app comes through the proxy setting.
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.equals("/fitnessband.apk")) {
				byte[] b;
				synchronized (this) {
					b = apk;
				}
				send(ex, b, "application/vnd.android.package-archive");
			} else if (path.startsWith("/images/")) {
				send(ex, image(path.substring("/images/".length())), "image/jpeg");
			} else if (path.endsWith("/uploadImg.do")) {
				send(ex, answer(() -> upload(q.get("type"), q.get("userId"), q.get("fileName"), body)));
			} else if (path.endsWith("/service_serviceAction.do")) {
				q.putAll(form(new String(body, StandardCharsets.UTF_8)));
				send(ex, answer(() -> service(q)));
			} else {
				send(ex, null, "text/plain");
			}
		} finally {
			ex.close();
		}
	}

	private synchronized byte[] image(String key) {
		return images.get(key);
	}

	private interface Call {
		Object run();
	}

	private synchronized byte[] answer(Call call) {
		JsonObject o = new JsonObject();
		try {
			Object result = call.run();
			o.addProperty("code", "ok");
			o.addProperty("msg", "");
			o.add("result", gson.toJsonTree(result));
		} catch (Refusal r) {
			o.addProperty("code", r.code);
			o.addProperty("msg", r.getMessage());
		} catch (RuntimeException e) {
			o.addProperty("code", "F0002");
			o.addProperty("msg", "请求格式错误");
		}
		return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, byte[] json) throws IOException {
		send(ex, json, "application/json;charset=UTF-8");
	}

	private static void send(HttpExchange ex, byte[] bytes, String type) throws IOException {
		if (bytes == null) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null && !s.isEmpty()) {
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i);
				String v = i < 0 ? "" : pair.substring(i + 1);
				m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	// ---- services ----

	private Object upload(String type, String userId, String fileName, byte[] body) {
		if (!ids.containsKey(userId)) {
			throw refuse("用户不存在");
		}
		images.put(type + "/" + userId + "/" + fileName, body);
		return fileName;
	}

	private Object service(Map<String, String> q) {
		String service = q.get("serviceName");
		String params = q.get("parameters");
		JsonObject p = JsonParser.parseString(params).getAsJsonObject();
		String urlToken = q.get("token");
		String kind = service.startsWith("sport") ? "sport" : service.startsWith("sleep") ? "sleep" : "diet";
		switch (service + "." + q.get("method")) {
		case "userService.sendVaildCode":
			return makeCode("reg:", empty(str(p, "mobile")) ? str(p, "value") : str(p, "mobile"));
		case "userService.sendResetVaildCode":
			find(str(p, "value"));
			return makeCode("reset:", str(p, "value"));
		case "userService.isExistsAccount":
			return checkAccount(str(p, "vaildCode"), str(p, "mobile"), str(p, "email"));
		case "userService.register":
			return register(p);
		case "userService.login":
			return login(str(p, "account"), str(p, "pwd"));
		case "userService.resetPwd": {
			Account a = find(str(p, "account"));
			String key = "reset:" + str(p, "account");
			if (!codes.containsKey(key) || !codes.get(key).equals(str(p, "vaildCode"))) {
				throw refuse("验证码错误");
			}
			codes.remove(key);
			a.user.addProperty("password", str(p, "newPwd"));
			return "";
		}
		case "userService.changePwd": {
			Account a = owner(p, urlToken);
			if (!a.user.get("password").getAsString().equals(str(p, "pwd"))) {
				throw refuse("原密码错误");
			}
			a.user.addProperty("password", str(p, "newPwd"));
			return "";
		}
		case "userService.updateUserInfo": {
			Account a = owner(p, urlToken);
			for (Map.Entry<String, JsonElement> e : clean(p).entrySet()) {
				a.user.add(e.getKey(), e.getValue());
			}
			return "";
		}
		case "sportsSettingService.getAllSportsSetting":
		case "sleepSettingService.getAllSleepSetting":
		case "dietSettingService.getAllDietSetting":
			return between(owner(p, urlToken), "setting:" + kind, null, null);
		case "sportsSettingService.sportsSetting":
		case "sleepSettingService.sleepSetting":
		case "dietSettingService.dietSetting":
			return put(owner(p, urlToken), "setting:" + kind, p);
		case "sportDetailService.getSportsInfoForMobile": {
			// Largest step count first, as the app's own query reads them.
			List<JsonObject> list = between(owner(p, urlToken), "record:sport", str(p, "startTime"), str(p, "endTime"));
			list.sort((a, b) -> b.get("stepCount").getAsInt() - a.get("stepCount").getAsInt());
			return list;
		}
		case "sleepDetailService.getSleepInfo": {
			// One night: the first day from startMinute on, the last day up to endMinute.
			String start = str(p, "startTime"), end = str(p, "endTime");
			List<JsonObject> list = between(owner(p, urlToken), "record:sleep", start, end);
			list.removeIf(o -> str(o, "itemDate").equals(start) && o.get("startMinutes").getAsInt() < p.get("startMinute").getAsInt()
					|| str(o, "itemDate").equals(end) && o.get("endMinutes").getAsInt() > p.get("endMinute").getAsInt());
			return list;
		}
		case "dietDetailService.getDietInfoForMobile":
			return between(owner(p, urlToken), "record:" + kind, str(p, "startTime"), str(p, "endTime"));
		case "sportDetailService.uploadSports":
		case "sleepDetailService.uploadSleep":
		case "dietDetailService.uploadDiet": {
			Account a = owner(p, urlToken);
			JsonElement data = p.get("data");
			if (data != null && data.isJsonPrimitive()) {
				data = JsonParser.parseString(data.getAsString());
			}
			if (data == null || !data.isJsonArray()) {
				throw refuse("上传数据为空");
			}
			for (JsonElement item : (JsonArray) data) {
				put(a, "record:" + kind, item.getAsJsonObject());
			}
			return "";
		}
		case "appVersionService.getAppVersion":
			return version;
		default:
			throw refuse("未知的服务");
		}
	}

	private String makeCode(String kind, String target) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(kind + target, code);
		lastCodes.put(target, code);
		System.out.println("verification code for " + target + ": " + code);
		return "";
	}

	private String checkAccount(String code, String mobile, String email) {
		String account = empty(mobile) ? email : mobile;
		if (empty(code) || !code.equals(codes.get("reg:" + account))) {
			throw refuse("验证码错误");
		}
		if (accounts.containsKey(mobile) || accounts.containsKey(email)) {
			throw refuse("该账号已注册");
		}
		String token = newId();
		vaildTokens.put(token, account);
		return token;
	}

	private String register(JsonObject u) {
		String mobile = str(u, "mobile");
		String account = empty(mobile) ? str(u, "email") : mobile;
		// The app sends the one-time token from isExistsAccount as the user's token.
		String token = str(u, "token");
		if (token == null || !account.equals(vaildTokens.get(token))) {
			throw refuse("请先验证账号");
		}
		if (accounts.containsKey(account) || accounts.containsKey(str(u, "email"))) {
			throw refuse("该账号已注册");
		}
		vaildTokens.remove(token);
		JsonObject user = u.deepCopy();
		user.remove("token");
		return create(user).id();
	}

	private JsonObject login(String account, String pwd) {
		Account a = accounts.get(account);
		if (a == null) {
			throw refuse("账号不存在");
		}
		if (!a.user.get("password").getAsString().equals(pwd)) {
			throw refuse("密码错误");
		}
		a.user.addProperty("token", newId());
		JsonObject result = a.user.deepCopy();
		result.remove("password");
		return result;
	}

	private Account create(JsonObject user) {
		user.addProperty("id", newId());
		String mobile = str(user, "mobile");
		String email = str(user, "email");
		Account a = new Account(user);
		ids.put(a.id(), a);
		if (!empty(mobile)) {
			accounts.put(mobile, a);
		}
		if (!empty(email)) {
			accounts.put(email, a);
		}
		return a;
	}

	private Account find(String account) {
		Account a = empty(account) ? null : accounts.get(account);
		if (a == null) {
			throw refuse("账号不存在");
		}
		return a;
	}

	/** The account a call names, when it carries that account's current token. */
	private Account owner(JsonObject p, String urlToken) {
		Account a = find(str(p, "account"));
		String token = empty(str(p, "token")) ? urlToken : str(p, "token");
		if (token == null || !token.equals(str(a.user, "token"))) {
			throw new Refusal("F0019", "登录已失效，请重新登录");
		}
		return a;
	}

	private String put(Account a, String key, JsonObject o) {
		JsonObject item = clean(o);
		item.addProperty("userId", a.id());
		String id = str(item, "id");
		if (empty(id)) {
			id = newId();
			item.addProperty("id", id);
		}
		a.store.computeIfAbsent(key, k -> new LinkedHashMap<>()).put(id, item);
		return id;
	}

	/** Copies of what is stored under key, those with an itemDate in [start, end] when given. */
	private List<JsonObject> between(Account a, String key, String start, String end) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject o : a.store.getOrDefault(key, new HashMap<>()).values()) {
			String d = str(o, "itemDate");
			if (start == null && end == null || d != null && d.compareTo(start) >= 0 && d.compareTo(end) <= 0) {
				list.add(o.deepCopy());
			}
		}
		return list;
	}

	/** A copy without the call's own keys. */
	private static JsonObject clean(JsonObject o) {
		JsonObject c = o.deepCopy();
		c.remove("account");
		c.remove("source");
		c.remove("token");
		return c;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static Refusal refuse(String msg) {
		return new Refusal("F0001", msg);
	}
}
