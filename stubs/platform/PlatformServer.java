// Stand-in for the GPS tracking platform server and its payment host: answers the app's web methods from a data file, keeping the state in memory.
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listens on 127.0.0.1 ports 8083 and 8087. A POST (or GET) of form-encoded UTF-8 params to
 * {@code /ajax/openapi.asmx/<Method>} or {@code /pay.asmx/<Method>} gets the body the app's caller
 * parses: JSON with "state" (0 ok, 2002 no data), or plain text where the caller reads text or a
 * bare number. Recordings are served at {@code /voice/<id>.wav} and shared tracks at
 * {@code /share/<token>}. Start it with {@link #start(File)} or {@link #main(String[])}.
 */
public class PlatformServer implements HttpHandler {

	public static final int[] PORTS = {8083, 8087};
	private static final String TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String[] DETAIL = {"id", "name", "sn", "model", "phone", "hireExpireTime", "carNum", "cjh", "type",
			"userName", "cellPhone", "phoneSOS", "phoneCount", "voiceCount", "isLBS", "isWifi"};
	private static final Map<String, Map<String, String>> lastParams = new ConcurrentHashMap<>();
	private static PlatformServer running;

	private final List<HttpServer> servers = new ArrayList<>();
	private final String day;
	private final List<JSONObject> users, devices, alarms, geofences, commands, voices, meals, places;
	private final List<JSONObject> shares = new ArrayList<>();
	private final JSONObject payment;
	private final Random random = new Random();

	private PlatformServer(File file) throws IOException, JSONException {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		String given = data.optString("day", "today");
		Calendar calendar = Calendar.getInstance();
		if (given.equals("yesterday")) {
			calendar.add(Calendar.DAY_OF_MONTH, -1);
		}
		day = given.matches("\\d{4}-\\d{2}-\\d{2}") ? given : new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
		users = list(data, "users");
		devices = list(data, "devices");
		alarms = list(data, "alarms");
		geofences = list(data, "geofences");
		commands = list(data, "commands");
		voices = list(data, "voices");
		meals = list(data, "meals");
		places = list(data, "places");
		payment = data.optJSONObject("payment") != null ? data.getJSONObject("payment") : new JSONObject();
		for (JSONObject device : devices) {
			List<JSONObject> positions = list(device, "positions");
			stamp(positions, "time");
			positions.sort(Comparator.comparing((JSONObject position) -> position.optString("time")));
			device.put("positions", new JSONArray(positions));
		}
		stamp(alarms, "time", "deviceDate");
		stamp(geofences, "createTime");
		stamp(commands, "sendDate", "responseDate");
		stamp(voices, "time");
	}

	/** Starts the server on both ports with the given data file (null: stubs/platform/data.json), stopping one already running. */
	public static synchronized PlatformServer start(File data) throws IOException, JSONException {
		if (running != null) {
			running.stop();
		}
		PlatformServer server = new PlatformServer(data != null ? data : new File("stubs/platform/data.json"));
		try {
			for (int port : PORTS) {
				HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				http.createContext("/", server);
				http.start();
				server.servers.add(http);
			}
		} catch (IOException e) {
			server.stop();
			throw e;
		}
		lastParams.clear();
		running = server;
		return server;
	}

	public void stop() {
		synchronized (PlatformServer.class) {
			for (HttpServer http : servers) {
				http.stop(0);
			}
			servers.clear();
			if (running == this) {
				running = null;
			}
		}
	}

	/** The params of the last request of a method (e.g. "Login"), or null if none came since the start. */
	public static Map<String, String> lastParams(String method) {
		return lastParams.get(method);
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? new File(args[0]) : null);
		System.out.println("Platform stand-in listening on 127.0.0.1:" + PORTS[0] + " and 127.0.0.1:" + PORTS[1]);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		String type = "text/plain; charset=utf-8";
		int code = 200;
		byte[] body;
		try {
			Map<String, String> params = params(exchange);
			Object reply;
			synchronized (this) {
				reply = answer(exchange.getRequestURI().getPath(), params, host != null ? host : "gps-server.example:8083");
			}
			if (reply == null) {
				code = 404;
				body = "not found".getBytes(StandardCharsets.UTF_8);
			} else if (reply instanceof byte[]) {
				type = "audio/wav";
				body = (byte[]) reply;
			} else {
				body = reply.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			code = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private Object answer(String path, Map<String, String> p, String host) throws Exception {
		if (path.startsWith("/voice/")) {
			return voiceFile(path.substring(7));
		}
		if (path.startsWith("/share/")) {
			return sharePage(path.substring(7));
		}
		int slash = path.lastIndexOf('/');
		String base = path.substring(0, slash), method = path.substring(slash + 1);
		if (!base.equals("/ajax/openapi.asmx") && !base.equals("/pay.asmx")) {
			return null;
		}
		lastParams.put(method, p);
		return base.equals("/pay.asmx") ? pay(method, p) : platform(method, p, host);
	}

	private String platform(String method, Map<String, String> p, String host) throws Exception {
		final JSONObject device = device(p);
		switch (method) {
		case "Login":
			return login(p);
		case "GetDeviceList": {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject d : devicesOf(num(p, "ID"), !"false".equalsIgnoreCase(p.get("IsAll")))) {
				JSONObject last = latest(d);
				list.add(new JSONObject().put("id", d.getInt("id")).put("name", d.optString("name")).put("sn", d.optString("sn"))
						.put("model", d.optInt("model")).put("sendCommand", d.optString("sendCommand")).put("status", d.optString("status"))
						.put("care", d.optInt("care")).put("speed", last == null ? "0" : last.optString("speed", "0"))
						.put("minutes", last == null ? 0 : minutes(last.getString("time"), now())));
			}
			return page(list, "arr", p);
		}
		case "GetDeviceDetail": {
			if (device == null) {
				return state(2002);
			}
			JSONObject reply = ok().put("isCall", device.optBoolean("isCall")).put("isVoice", device.optBoolean("isVoice"));
			for (String key : DETAIL) {
				reply.put(key, device.optString(key));
			}
			return reply.toString();
		}
		case "UpdateDevice3": {
			if (device == null || str(p, "DeviceName").trim().isEmpty()) {
				return state(2003);
			}
			String[] fields = {"DeviceName", "name", "CarNum", "carNum", "CarCJH", "cjh", "PhoneNumbe", "phone", "CarUserName", "userName",
					"CellPhone", "cellPhone", "PhoneSOS", "phoneSOS", "IsLBS", "isLBS", "IsWifi", "isWifi"};
			for (int k = 0; k < fields.length; k += 2) {
				if (p.containsKey(fields[k])) {
					device.put(fields[k + 1], p.get(fields[k]));
				}
			}
			return state(2005);
		}
		case "GetDeviceSetInfo": {
			if (device == null) {
				return state(2002);
			}
			JSONObject set = device.optJSONObject("setInfo");
			JSONObject reply = set != null ? new JSONObject(set.toString()) : new JSONObject();
			for (String key : new String[] {"sleep", "center", "power", "vib"}) {
				reply.put(key, reply.optString(key));
			}
			return reply.put("phoneSOS", device.optString("phoneSOS")).put("state", 0).toString();
		}
		case "GetDeviceStatus": {
			if (device == null) {
				return state(2002);
			}
			// FilterWarn holds one flag per alarm type; "1" leaves that type out of the warning.
			String filter = str(p, "FilterWarn");
			JSONObject warn = null;
			for (JSONObject alarm : alarms(device.getInt("id"), 1)) {
				int type = alarm.optInt("type");
				if (type >= filter.length() || filter.charAt(type) != '1') {
					warn = alarm;
					break;
				}
			}
			return ok().put("status", device.optString("status")).put("warnTxt", warn == null ? "" : warn.optString("warn"))
					.put("warnTime", warn == null ? "" : new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(millis(warn.getString("time"), false))))
					.toString();
		}
		case "GetTracking": {
			if (device == null) {
				return state(2002);
			}
			if (millis(device.optString("hireExpireTime"), true) < now()) {
				return state(3001);
			}
			JSONObject fix = fix(device);
			return fix == null ? state(2002) : fix.put("state", 0).toString();
		}
		case "GetAddressByLatlng": {
			JSONObject place = nearest(dbl(p, "Lat"), dbl(p, "Lng"));
			return place == null ? "" : place.optString("address_" + str(p, "Language"), place.optString("address"));
		}
		case "GetMonitorByUserID": {
			JSONArray fixes = new JSONArray();
			for (JSONObject d : devicesOf(num(p, "UserID"), true)) {
				JSONObject fix = fix(d);
				if (fix != null) {
					fixes.put(fix);
				}
			}
			return ok().put("devices", fixes).toString();
		}
		case "GetDevicesHistory2018": {
			if (device == null) {
				return state(2002);
			}
			long from = millis(p.get("StartTime"), false), to = millis(p.get("EndTime"), true);
			int max = num(p, "SelectCount") > 0 ? num(p, "SelectCount") : Integer.MAX_VALUE;
			List<JSONObject> positions = list(device, "positions");
			JSONArray points = new JSONArray();
			for (int k = 0; k < positions.size() && points.length() < max; k++) {
				JSONObject position = positions.get(k);
				long time = millis(position.getString("time"), false);
				// Fixes of source 0 (base-station/LBS) are left out unless ShowLBS is 1.
				if (time < from || time > to || (num(p, "ShowLBS") != 1 && position.optInt("g", 1) == 0)) {
					continue;
				}
				boolean stopped = stopped(position);
				points.put(new JSONObject().put("pt", position.getString("time")).put("lat", String.valueOf(position.getDouble("lat")))
						.put("lng", String.valueOf(position.getDouble("lng"))).put("c", String.valueOf(position.optInt("course")))
						.put("s", position.optString("speed", "0")).put("stop", stopped ? 1 : 0).put("g", position.optInt("g", 1))
						.put("stm", String.valueOf(stopped ? idle(positions, k) : 0)));
			}
			return points.length() == 0 ? state(2002) : ok().put("devices", points).toString();
		}
		case "GetStopReport": {
			if (device == null) {
				return state(2002);
			}
			long from = millis(p.get("StartDates"), false), to = millis(p.get("EndDates"), true);
			List<JSONObject> positions = list(device, "positions");
			JSONArray reports = new JSONArray();
			for (int k = 0; k < positions.size(); k++) {
				JSONObject position = positions.get(k);
				long time = millis(position.getString("time"), false);
				if (time < from || time > to || !stopped(position) || (k > 0 && stopped(positions.get(k - 1))) || idle(positions, k) == 0) {
					continue;
				}
				JSONObject place = nearest(position.getDouble("lat"), position.getDouble("lng"));
				reports.put(new JSONObject().put("startTime", position.getString("time")).put("endTime", positions.get(end(positions, k)).getString("time"))
						.put("timediffMinute", String.valueOf(idle(positions, k))).put("address", place == null ? "" : place.optString("address"))
						.put("latitude", String.valueOf(position.getDouble("lat"))).put("longitude", String.valueOf(position.getDouble("lng"))));
			}
			return ok().put("reports", reports).toString();
		}
		case "SaveShareURL": {
			if (device == null) {
				return state(2002);
			}
			String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
			shares.add(new JSONObject().put("token", token).put("deviceID", device.getInt("id")).put("start", str(p, "StartTime"))
					.put("end", str(p, "EndTime")).put("expires", num(p, "Term") == 0 ? Long.MAX_VALUE : now() + num(p, "Term") * 3600000L));
			return ok().put("url", "http://" + host + "/share/" + token).toString();
		}
		case "ClearShareURL":
			return device != null && shares.removeIf(share -> share.optInt("deviceID") == device.optInt("id")) ? state(0) : state(2002);
		case "GetGeofence": {
			if (device == null) {
				return state(2002);
			}
			JSONArray fences = new JSONArray();
			for (JSONObject fence : geofences) {
				if (fence.optInt("deviceID") == device.getInt("id")) {
					fences.put(new JSONObject().put("geofenceID", fence.getInt("geofenceID")).put("fenceName", fence.optString("fenceName"))
							.put("lat", String.valueOf(fence.getDouble("lat"))).put("lng", String.valueOf(fence.getDouble("lng")))
							.put("radius", String.valueOf(Math.round(fence.getDouble("radius")))).put("createTime", fence.optString("createTime")));
				}
			}
			return fences.length() == 0 ? state(2002) : ok().put("geofences", fences).toString();
		}
		case "SaveGeofence": {
			String name = str(p, "GeofenceName").trim();
			double lat = dbl(p, "Lat"), lng = dbl(p, "Lng"), radius = dbl(p, "Radius");
			JSONObject fence = fence(num(p, "GeofenceID"), device);
			if (device == null || name.isEmpty() || Double.isNaN(lat + lng + radius) || radius <= 0 || (num(p, "GeofenceID") != 0 && fence == null)) {
				return "0";
			}
			if (fence == null) {
				fence = new JSONObject().put("geofenceID", nextId(geofences, "geofenceID")).put("deviceID", device.getInt("id"))
						.put("createTime", new SimpleDateFormat(TIME).format(new Date()));
				geofences.add(fence);
			}
			fence.put("fenceName", name).put("lat", lat).put("lng", lng).put("radius", radius).put("remark", str(p, "Remark"));
			return String.valueOf(fence.getInt("geofenceID"));
		}
		case "DelGeofence":
			return geofences.remove(fence(num(p, "GeofenceID"), device)) ? "1" : "0";
		case "GetWarnList": {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject alarm : alarms(num(p, "ID"), num(p, "TypeID"))) {
				list.add(new JSONObject().put("id", alarm.getInt("id")).put("createDate", alarm.getString("time"))
						.put("deviceDate", alarm.optString("deviceDate", alarm.getString("time"))).put("warn", alarm.optString("warn"))
						.put("name", byId(devices, "id", alarm.getInt("deviceID")).optString("name")));
			}
			return page(list, "arr", p);
		}
		case "GetWarnLatLng": {
			JSONObject alarm = byId(alarms, "id", num(p, "ExceptionID"));
			return alarm == null ? state(2002) : ok().put("lat", alarm.optString("lat")).put("lng", alarm.optString("lng")).toString();
		}
		case "GetNewWarn": {
			JSONObject newest = null;
			for (JSONObject alarm : alarms(num(p, "ID"), num(p, "TypeID"))) {
				if (alarm.getInt("id") > num(p, "LastID") && (newest == null || alarm.getInt("id") > newest.getInt("id"))) {
					newest = alarm;
				}
			}
			if (newest == null) {
				return new JSONObject().put("state", 2002).put("id", num(p, "LastID")).toString();
			}
			return ok().put("id", newest.getInt("id")).put("deviceID", newest.getInt("deviceID")).put("warnTxt", newest.optString("warn"))
					.put("warnTime", newest.getString("time")).toString();
		}
		case "ClearExceptionMessageByID":
			return alarms.remove(byId(alarms(num(p, "ID"), num(p, "TypeID")), "id", num(p, "ExceptionID"))) ? state(0) : state(2002);
		case "SendCommandByAPP": {
			// Plain text: the new command's id, or -1 unknown device, -2 device offline (status 3), -4 no command.
			if (device == null) {
				return "-1";
			}
			if (device.optString("status").split("-")[0].trim().equals("3")) {
				return "-2";
			}
			if (str(p, "CommandType").isEmpty()) {
				return "-4";
			}
			JSONObject command = new JSONObject().put("id", nextId(commands, "id")).put("deviceID", device.getInt("id"))
					.put("type", str(p, "CommandType")).put("param", str(p, "Paramter")).put("sendDate", new SimpleDateFormat(TIME).format(new Date()));
			commands.add(command);
			return String.valueOf(command.getInt("id"));
		}
		case "GetResponse": {
			JSONObject command = byId(commands, "id", num(p, "CommandID"));
			if (command == null) {
				return state(2002);
			}
			if (command.optString("responseDate").isEmpty()) {
				deviceReply(command);
			}
			return ok().put("isResponse", command.optString("responseDate").isEmpty() ? 0 : 1)
					.put("responseText", command.optString("responseText")).put("responseDate", command.optString("responseDate")).toString();
		}
		case "GetCommandList": {
			if (device == null) {
				return state(2002);
			}
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject command : commands) {
				if (command.optInt("deviceID") == device.getInt("id")) {
					String param = command.optString("param");
					list.add(new JSONObject().put("id", command.getInt("id")).put("sendDate", command.optString("sendDate"))
							.put("commandName", command.optString("type") + (param.isEmpty() ? "" : " " + param))
							.put("responseDate", command.optString("responseDate")).put("responseText", command.optString("responseText"))
							.put("isResponse", command.optString("responseDate").isEmpty() ? 0 : 1).put("isSend", 1));
				}
			}
			list.sort(newest("sendDate"));
			return page(list, "commandArr", p);
		}
		case "UpdateDeviceCare":
			if (device == null) {
				return "0";
			}
			device.put("care", num(p, "Care") == 1 ? 1 : 0);
			return "1";
		case "GetUserDevices": {
			JSONObject user = byId(users, "userID", num(p, "UserID"));
			if (user == null) {
				return state(2002);
			}
			JSONArray list = new JSONArray().put(userItem(user));
			for (JSONObject u : users) {
				if (u != user && u.optInt("parentID") == user.getInt("userID")) {
					list.put(userItem(u));
				}
			}
			return ok().put("userState", 0).put("userList", list).toString();
		}
		case "GetUserInfo": {
			JSONObject user = byId(users, "userID", num(p, "UserID"));
			return user == null ? state(2002) : ok().put("name", user.optString("userName")).put("loginName", user.optString("loginName"))
					.put("contact", user.optString("contact")).put("phone", user.optString("phone")).put("email", user.optString("email"))
					.put("address", user.optString("address")).toString();
		}
		case "UpdateUserPass":
			return password(byId(users, "userID", num(p, "UserID")), p);
		case "UpdateDevicePass":
			return password(device, p);
		case "GetVoiceList": {
			if (device == null) {
				return state(2002);
			}
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject voice : voices) {
				if (voice.optInt("deviceID") == device.getInt("id")) {
					String file = voice.getInt("id") + ".wav";
					list.add(new JSONObject().put("id", voice.getInt("id")).put("fileName", file).put("time", voice.optString("time"))
							.put("seconds", voice.optInt("seconds", 1)).put("url", "http://" + host + "/voice/" + file));
				}
			}
			list.sort(newest("time"));
			return page(list, "arr", p);
		}
		default:
			return null;
		}
	}

	private String login(Map<String, String> p) throws JSONException {
		String name = str(p, "Name").trim(), pass = str(p, "Pass");
		if (num(p, "LoginType") == 0) {
			for (JSONObject user : users) {
				if (user.optString("loginName").equals(name) && user.optString("password").equals(pass)) {
					return ok().put("userInfo", new JSONObject().put("userID", user.getInt("userID"))
							.put("timeZone", user.optString("timeZone")).put("warnStr", user.optString("warnStr"))).toString();
				}
			}
		} else {
			for (JSONObject device : devices) {
				if ((device.optString("carNum").equals(name) || device.optString("sn").equals(name)) && device.optString("password").equals(pass)) {
					JSONObject owner = byId(users, "userID", device.optInt("userID"));
					return ok().put("deviceInfo", new JSONObject().put("deviceID", device.getInt("id")).put("deviceName", device.optString("name"))
							.put("sendCommand", device.optString("sendCommand")).put("model", device.optInt("model"))
							.put("timeZone", owner == null ? "" : owner.optString("timeZone"))
							.put("warnStr", owner == null ? "" : owner.optString("warnStr"))).toString();
				}
			}
		}
		return state(1);
	}

	private String pay(String method, Map<String, String> p) throws Exception {
		// The app sends its remembered login, which is empty when none is remembered; a given one must match.
		boolean account = str(p, "LoginName").isEmpty();
		for (JSONObject o : users) {
			account |= o.optString("loginName").equals(str(p, "LoginName")) && o.optString("password").equals(str(p, "Password"));
		}
		for (JSONObject o : devices) {
			account |= (o.optString("carNum").equals(str(p, "LoginName")) || o.optString("sn").equals(str(p, "LoginName")))
					&& o.optString("password").equals(str(p, "Password"));
		}
		if (method.equals("GetMealInfo")) {
			JSONObject device = null;
			for (JSONObject d : devices) {
				if (d.optString("phone").equals(str(p, "SimNum"))) {
					device = d;
				}
			}
			JSONObject plan = null, fallback = null;
			for (JSONObject meal : meals) {
				JSONArray models = meal.optJSONArray("models");
				if (models == null && fallback == null) {
					fallback = meal;
				}
				for (int k = 0; device != null && plan == null && models != null && k < models.length(); k++) {
					if (models.optInt(k) == device.optInt("model")) {
						plan = meal;
					}
				}
			}
			plan = plan != null ? plan : fallback;
			String error = !account ? "Wrong account or password" : device == null ? "Unknown SIM card" : plan == null ? "No plan for this device" : null;
			if (error != null) {
				return new JSONObject().put("status", 1).put("msg", error).toString();
			}
			return new JSONObject().put("status", 0).put("mealCode", plan.optInt("mealCode")).put("one", plan.optInt("one"))
					.put("two", plan.optInt("two")).put("three", plan.optInt("three")).toString();
		}
		if (method.equals("WxPay")) {
			// An order is prepared and signed; nothing here ever marks it paid.
			String error = !account ? "Wrong account or password" : device(p) == null ? "Unknown device" : num(p, "TotalFee") <= 0 ? "Invalid amount" : null;
			if (error != null) {
				return new JSONObject().put("Code", 1).put("Message", error).toString();
			}
			String partner = payment.optString("partnerId"), nonce = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
			String timestamp = String.valueOf(now() / 1000);
			// This prepay id is put together locally from the time, device id, meal code and fee,
			// unlike a real one, which WeChat Pay issues when the order is placed with it.
			String prepay = "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + device(p).getInt("id") + num(p, "MealCode") + num(p, "TotalFee");
			String signed = "noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partner + "&prepayid=" + prepay + "&timestamp=" + timestamp
					+ "&key=" + payment.optString("key");
			StringBuilder sign = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8))) {
				sign.append(String.format("%02X", b));
			}
			return new JSONObject().put("Code", 0).put("partnerid", partner).put("prepay_id", prepay).put("nonce_str", nonce)
					.put("timestamp", timestamp).put("package", "Sign=WXPay").put("sign", sign.toString()).toString();
		}
		return null;
	}

	/** The stand-in device answers a command when first asked about it, with its reply for that command type or "*". */
	private void deviceReply(JSONObject command) throws JSONException {
		JSONObject device = byId(devices, "id", command.getInt("deviceID"));
		JSONObject replies = device == null ? null : device.optJSONObject("replies");
		String type = command.optString("type"), param = command.optString("param");
		String text = replies == null ? null : replies.optString(type, replies.optString("*", null));
		if (text == null) {
			return;
		}
		command.put("responseText", text.replace("{type}", type).replace("{param}", param))
				.put("responseDate", new SimpleDateFormat(TIME).format(new Date()));
		JSONObject set = device.optJSONObject("setInfo");
		if (set != null && set.has(type)) {
			set.put(type, param);
		}
	}

	private String sharePage(String token) throws JSONException {
		for (JSONObject share : shares) {
			if (share.getString("token").equals(token) && share.getLong("expires") > now()) {
				JSONObject device = byId(devices, "id", share.getInt("deviceID"));
				long from = millis(share.getString("start"), false), to = millis(share.getString("end"), true);
				StringBuilder page = new StringBuilder(device.optString("name") + " " + share.getString("start") + " - " + share.getString("end") + "\n");
				for (JSONObject position : list(device, "positions")) {
					long time = millis(position.getString("time"), false);
					if (time >= from && time <= to) {
						page.append(position.getString("time")).append(' ').append(position.getDouble("lat")).append(',')
								.append(position.getDouble("lng")).append(' ').append(position.optString("speed", "0")).append(" km/h\n");
					}
				}
				return page.toString();
			}
		}
		return null;
	}

	/** A short tone as a 16-bit mono WAV at 8 kHz, the recording's length and pitch taken from the data. */
	private byte[] voiceFile(String name) {
		JSONObject voice = name.matches("\\d+\\.wav") ? byId(voices, "id", Integer.parseInt(name.substring(0, name.length() - 4))) : null;
		if (voice == null) {
			return null;
		}
		int rate = 8000, samples = rate * Math.max(1, voice.optInt("seconds", 1)), tone = voice.optInt("tone", 440);
		ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
				.putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
		for (int k = 0; k < samples; k++) {
			wav.putShort((short) (8000 * Math.sin(2 * Math.PI * tone * k / rate)));
		}
		return wav.array();
	}

	private JSONObject device(Map<String, String> p) {
		int id = num(p, "DeviceID") != 0 ? num(p, "DeviceID") : num(p, "DeviceId");
		for (JSONObject device : devices) {
			if (device.optInt("id") == id || (id == 0 && !str(p, "SN").isEmpty() && device.optString("sn").equals(str(p, "SN")))) {
				return device;
			}
		}
		return null;
	}

	/** The devices of a user and, with all, of its sub-accounts at any depth. */
	private List<JSONObject> devicesOf(int userId, boolean all) {
		Set<Integer> ids = new HashSet<>();
		if (byId(users, "userID", userId) != null) {
			ids.add(userId);
		}
		for (boolean grew = all; grew; ) {
			grew = false;
			for (JSONObject user : users) {
				grew |= ids.contains(user.optInt("parentID")) && ids.add(user.optInt("userID"));
			}
		}
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject device : devices) {
			if (ids.contains(device.optInt("userID"))) {
				list.add(device);
			}
		}
		return list;
	}

	/** The alarms of a user's devices (type 0) or of one device (type 1), newest first. */
	private List<JSONObject> alarms(int id, int type) {
		Set<Integer> ids = new HashSet<>();
		if (type == 1) {
			ids.add(id);
		}
		for (JSONObject device : type == 1 ? new ArrayList<JSONObject>() : devicesOf(id, true)) {
			ids.add(device.optInt("id"));
		}
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject alarm : alarms) {
			if (ids.contains(alarm.optInt("deviceID"))) {
				list.add(alarm);
			}
		}
		list.sort(newest("time"));
		return list;
	}

	private JSONObject fence(int id, JSONObject device) {
		JSONObject fence = byId(geofences, "geofenceID", id);
		return fence != null && device != null && fence.optInt("deviceID") == device.optInt("id") ? fence : null;
	}

	private JSONObject latest(JSONObject device) {
		List<JSONObject> positions = list(device, "positions");
		return positions.isEmpty() ? null : positions.get(positions.size() - 1);
	}

	/** The latest fix as GetTracking and GetMonitorByUserID give it; stm is the minutes it has stood still until now. */
	private JSONObject fix(JSONObject device) throws JSONException {
		List<JSONObject> positions = list(device, "positions");
		if (positions.isEmpty()) {
			return null;
		}
		int k = positions.size() - 1;
		JSONObject last = positions.get(k);
		while (k > 0 && stopped(last) && stopped(positions.get(k - 1))) {
			k--;
		}
		return new JSONObject().put("id", device.getInt("id")).put("name", device.optString("name")).put("battery", device.optInt("battery", -1))
				.put("positionTime", last.getString("time")).put("serverTime", last.getString("time"))
				.put("lat", String.valueOf(last.getDouble("lat"))).put("lng", String.valueOf(last.getDouble("lng")))
				.put("course", String.valueOf(last.optInt("course"))).put("speed", last.optString("speed", "0"))
				.put("isStop", stopped(last) ? 1 : 0).put("isGPS", last.optInt("g", 1)).put("status", device.optString("status"))
				.put("stm", String.valueOf(stopped(last) ? minutes(positions.get(k).getString("time"), now()) : 0));
	}

	private static boolean stopped(JSONObject position) {
		return position.optDouble("speed", 0) < 1;
	}

	/** The index of the first moving fix after a stop at k, or the last fix. */
	private static int end(List<JSONObject> positions, int k) {
		int j = k + 1;
		while (j < positions.size() - 1 && stopped(positions.get(j))) {
			j++;
		}
		return Math.min(j, positions.size() - 1);
	}

	private long idle(List<JSONObject> positions, int k) throws JSONException {
		return minutes(positions.get(k).getString("time"), millis(positions.get(end(positions, k)).getString("time"), false));
	}

	/** The nearest place within 3 km. */
	private JSONObject nearest(double lat, double lng) {
		JSONObject best = null;
		double bestMetres = 3000;
		for (JSONObject place : places) {
			double dLat = Math.toRadians(place.optDouble("lat") - lat), dLng = Math.toRadians(place.optDouble("lng") - lng);
			double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(place.optDouble("lat"))) * Math.pow(Math.sin(dLng / 2), 2);
			double metres = 12742000 * Math.asin(Math.sqrt(a));
			if (metres < bestMetres) {
				best = place;
				bestMetres = metres;
			}
		}
		return best;
	}

	private static String password(JSONObject owner, Map<String, String> p) throws JSONException {
		if (owner == null || !owner.optString("password").equals(str(p, "OldPass")) || str(p, "NewPass").trim().isEmpty()) {
			return "0";
		}
		owner.put("password", str(p, "NewPass"));
		return "1";
	}

	private static String page(List<JSONObject> items, String key, Map<String, String> p) throws JSONException {
		if (items.isEmpty()) {
			return state(2002);
		}
		int size = num(p, "PageCount") > 0 ? num(p, "PageCount") : items.size();
		int from = Math.min((Math.max(num(p, "PageNo"), 1) - 1) * size, items.size());
		return ok().put(key, new JSONArray(items.subList(from, Math.min(from + size, items.size())))).put("resSize", items.size()).toString();
	}

	private static JSONObject userItem(JSONObject user) throws JSONException {
		return new JSONObject().put("userID", user.getInt("userID")).put("userName", user.optString("userName"))
				.put("parentID", user.optInt("parentID")).put("loginName", user.optString("loginName"));
	}

	private static Comparator<JSONObject> newest(String key) {
		return Comparator.comparing((JSONObject o) -> o.optString(key)).thenComparing((JSONObject o) -> o.optInt("id")).reversed();
	}

	private static JSONObject byId(List<JSONObject> list, String key, int id) {
		for (JSONObject o : list) {
			if (o.optInt(key) == id) {
				return o;
			}
		}
		return null;
	}

	private static int nextId(List<JSONObject> list, String key) {
		int max = 0;
		for (JSONObject o : list) {
			max = Math.max(max, o.optInt(key));
		}
		return max + 1;
	}

	private static List<JSONObject> list(JSONObject o, String key) {
		List<JSONObject> list = new ArrayList<>();
		JSONArray array = o.optJSONArray(key);
		for (int k = 0; array != null && k < array.length(); k++) {
			list.add(array.optJSONObject(k));
		}
		return list;
	}

	/** Puts times given as "HH:mm:ss" on the data's day. */
	private void stamp(List<JSONObject> list, String... keys) throws JSONException {
		for (JSONObject o : list) {
			for (String key : keys) {
				if (o.optString(key).length() > 0 && o.optString(key).length() <= 8) {
					o.put(key, day + " " + o.getString(key));
				}
			}
		}
	}

	/** Reads "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm" or a date alone; a date alone ends at 23:59:59 when end is set. */
	private static long millis(String text, boolean end) {
		if (text == null || text.trim().isEmpty()) {
			return end ? Long.MAX_VALUE : Long.MIN_VALUE;
		}
		String time = text.trim().replace('/', '-');
		int colons = time.length() - time.replace(":", "").length();
		time += colons == 0 ? (end ? " 23:59:59" : " 00:00:00") : colons == 1 ? (end ? ":59" : ":00") : "";
		try {
			return new SimpleDateFormat(TIME).parse(time).getTime();
		} catch (ParseException e) {
			return end ? Long.MAX_VALUE : Long.MIN_VALUE;
		}
	}

	/** The wall clock, read through Date so that a test framework's fake clock does not move the platform's time. */
	private static long now() {
		return new Date().getTime();
	}

	private static long minutes(String from, long to) {
		return Math.max(0, (to - millis(from, false)) / 60000);
	}

	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static String str(Map<String, String> p, String key) {
		return p.get(key) == null ? "" : p.get(key);
	}

	private static int num(Map<String, String> p, String key) {
		try {
			return (int) Double.parseDouble(str(p, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double dbl(Map<String, String> p, String key) {
		try {
			return Double.parseDouble(str(p, key).trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("state", 0);
	}

	private static String state(int state) throws JSONException {
		return new JSONObject().put("state", state).toString();
	}
}
