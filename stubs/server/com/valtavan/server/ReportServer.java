/*
 * Stand-in report server (stub): a small working replacement of the report server the app talks to,
 * written from the app's own requests and parsers, with the JDK's HTTP server and nothing else.
 *
 * It answers <host>/RqMobileServlet (actions and most values Base64Util-encoded, ',' for '=';
 * replies JSON text, gzipped when the request carries isCompress=1), the images that reports name,
 * the chart and web-report pages, the chart files (placeholders in stubs/server/data/charts), and the
 * version check with its download file. A report engine is not rebuilt: report pages and query
 * results are stored files, chosen by resid, page and query, read from stubs/server/data/reports
 * and then from the demo's src/main/assets/jsonDatas. What users send
 * (changed passwords, input values, row-input records, photos) is kept in the state folder and carried
 * into later replies. A request in safe mode (geeznEncryptData) gets an empty reply, as from a server
 * without safe mode, so the app falls back to plain requests.
 *
 * Run from the project root: java stubs/server/com/valtavan/server/ReportServer.java [port]
 * (port 0 or none takes a free one; the address is printed). Tests call start(...) and stop().
 */
package com.valtavan.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class ReportServer {

	private static final Charset UTF8 = StandardCharsets.UTF_8;
	/** An image a report names by file name only; the server turns it into one of its own URLs. */
	private static final Pattern IMAGE_REF = Pattern.compile(
			"(\\\\?\")(cI|bImg|fImg|rIUrl|rBackImg|url)\\1\\s*:\\s*\\1([\\w.-]+\\.(?:png|jpe?g|gif))\\1",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern CELL_NAME = Pattern.compile("([A-Z]+)(\\d+)");

	private final HttpServer http;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final File data, assets, state;
	private final Properties users = new Properties();
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	private final Map<String, Set<String>> noticesSeen = new ConcurrentHashMap<>();

	private ReportServer(int port, File data, File assets, File state) throws IOException {
		this.data = data;
		this.assets = assets;
		this.state = state;
		File changed = new File(state, "users.properties");
		try (InputStream in = new FileInputStream(changed.exists() ? changed : new File(data, "users.properties"))) {
			users.load(new InputStreamReader(in, UTF8));
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(executor);
		http.start();
	}

	/** Starts on the loopback address; port 0 takes a free port. */
	public static ReportServer start(int port, File data, File assets, File state) throws IOException {
		return new ReportServer(port, data, assets, state);
	}

	public String getBaseUrl() {
		return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		ReportServer server = start(port, new File("stubs/server/data"), new File("src/main/assets"),
				new File("target/report-server-state"));
		System.out.println("Report server stand-in at " + server.getBaseUrl());
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> p = new HashMap<>();
			String session = null;
			int s = path.indexOf(";jsessionid=");
			if (s >= 0) {
				session = path.substring(s + 12);
				path = path.substring(0, s);
				int amp = session.indexOf('&'); // a URL without '?' gets "&isCompress=1" on its path
				if (amp >= 0) {
					parse(session.substring(amp + 1), p, false);
					session = session.substring(0, amp);
				}
			}
			parse(ex.getRequestURI().getRawQuery(), p, false);
			// WebView posts the chart form unescaped, like the query strings
			parse(new String(body, UTF8), p, !path.endsWith("/FCWebView.jsp"));
			if (p.containsKey("geeznEncryptData")) {
				reply(ex, "text/plain", new byte[0], false);
				return;
			}
			String host = "http://" + ex.getRequestHeaders().getFirst("Host");
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (path.endsWith("/RqMobileServlet")) {
				String out = servlet(p, session, host + path.substring(0, path.length() - 16));
				reply(ex, "application/json; charset=UTF-8", out.getBytes(UTF8), "1".equals(p.get("isCompress")));
			} else if (path.contains("/images/")) {
				File f = firstFile(name, new File(state, "uploads"), new File(data, "images"), new File(assets, "images"));
				if (f == null) {
					notFound(ex);
				} else {
					reply(ex, name.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(f.toPath()), false);
				}
			} else if (path.endsWith("/update/version.json")) {
				String base = host + path.substring(0, path.length() - name.length());
				reply(ex, "application/json; charset=UTF-8", version(base).getBytes(UTF8), false);
			} else if (path.contains("/update/")) {
				File f = firstFile(name, new File(data, "update"));
				if (f == null) {
					notFound(ex);
				} else {
					reply(ex, "application/vnd.android.package-archive", Files.readAllBytes(f.toPath()), false);
				}
			} else if (path.contains("/mis2/Charts/")) {
				File f = firstFile(name, new File(data, "charts"));
				if (f == null) {
					notFound(ex);
				} else {
					reply(ex, "application/x-shockwave-flash", Files.readAllBytes(f.toPath()), false);
				}
			} else if (path.endsWith("/mis2/geeznmobile/FCWebView.jsp")) {
				reply(ex, "text/html; charset=UTF-8", chartPage(p).getBytes(UTF8), false);
			} else if (path.endsWith("/mis2/vrsr/showReport_mobile.jsp")) {
				String base = host + path.substring(0, path.length() - 32);
				reply(ex, "text/html; charset=UTF-8", webReport(p, session, base).getBytes(UTF8), false);
			} else {
				notFound(ex);
			}
		} catch (Exception e) {
			byte[] text = String.valueOf(e).getBytes(UTF8);
			ex.sendResponseHeaders(500, text.length);
			ex.getResponseBody().write(text);
		} finally {
			ex.close();
		}
	}

	private static void reply(HttpExchange ex, String type, byte[] bytes, boolean gzip) throws IOException {
		if (gzip) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (OutputStream out = new GZIPOutputStream(zipped)) {
				out.write(bytes);
			}
			bytes = zipped.toByteArray();
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			ex.getResponseBody().write(bytes);
		}
	}

	private static void notFound(HttpExchange ex) throws IOException {
		ex.sendResponseHeaders(404, -1);
	}

	/** Query strings come from the app unescaped (Base64 '+' stays '+'); form bodies are URL-encoded. */
	private static void parse(String text, Map<String, String> p, boolean form) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			if (!form) {
				k = k.replace("+", "%2B");
				v = v.replace("+", "%2B");
			}
			p.put(URLDecoder.decode(k, UTF8), URLDecoder.decode(v, UTF8));
		}
	}

	// ------------------------------------------------------------------ RqMobileServlet

	private String servlet(Map<String, String> p, String session, String base) throws IOException {
		String action = b64(p.get("action"));
		if ("gez_login".equals(action)) {
			return login(p);
		}
		String user = user(p, session);
		if (user == null) {
			String msg = quote("未登录或登录已过期，请重新登录");
			return "{\"isError\":\"1\",\"errorInfo\":" + msg + ",\"message\":" + msg + "}";
		}
		switch (action) {
		case "gez_directory":
			return directory(user, base);
		case "GETREPORTDATA":
			return reportData(p, base);
		case "openGeeznLink":
			return link(b64(p.get("url")), base);
		case "modifyUserPassword":
			return modifyPassword(user, p);
		case "GET_NOTIFY":
			return notices(user);
		case "normalInputSave":
			return saveInput(p);
		case "row_submit_action":
			return saveRows(p.get("data"));
		case "getParamForm":
		case "getReportByRaq":
			return v4Report(action, p, base);
		case "FORWARD":
			return "qryservlet".equals(b64(p.get("servlet"))) ? dropdownList(p) : "[]";
		case "getTopBarInfo":
		case "getBarInfo":
			return barInfo(b64(p.get("resid")));
		default:
			return error("未知的操作: " + action);
		}
	}

	private String login(Map<String, String> p) {
		String user = b64(p.get("username"));
		if (!passwordMatches(user, b64(p.get("password")))) {
			return "{\"loginrlt\":\"0\",\"failmsg\":\"" + enc("用户名或密码错误") + "\"}";
		}
		String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		sessions.put(id, user);
		return "{\"loginrlt\":\"1\",\"jsessionid\":\"" + id + "\",\"logLevel\":\"ERROR\"}";
	}

	/** The session's user, or the user whose name and password came with the request. */
	private String user(Map<String, String> p, String session) {
		String user = session == null ? null : sessions.get(session);
		if (user == null) {
			String name = b64(p.get("username"));
			if (passwordMatches(name, b64(p.get("password")))) {
				user = name;
			}
		}
		return user;
	}

	private boolean passwordMatches(String user, String password) {
		synchronized (users) {
			return password.equals(users.getProperty(user));
		}
	}

	private String modifyPassword(String user, Map<String, String> p) throws IOException {
		String name = b64(p.get("userName"));
		synchronized (users) {
			if (!name.equals(user) || !b64(p.get("oldPassword")).equals(users.getProperty(name))) {
				return "{\"status\":\"fail\",\"message\":\"原密码错误\"}";
			}
			users.setProperty(name, b64(p.get("newPassword")));
			state.mkdirs();
			try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(state, "users.properties")), UTF8)) {
				users.store(w, "users of the report server stand-in");
			}
		}
		return "{\"status\":\"success\",\"message\":\"密码修改成功\"}";
	}

	/** Notices from notices.json; each comes unread (state 0) the first time a user gets it. */
	private String notices(String user) throws IOException {
		Set<String> seen = noticesSeen.computeIfAbsent(user, k -> ConcurrentHashMap.newKeySet());
		StringBuilder b = new StringBuilder("{\"status\":\"success\",\"notify\":[");
		for (Object o : list(Json.parse(read(new File(data, "notices.json"))))) {
			Map<String, Object> n = map(o);
			String id = str(n.get("id"));
			b.append(b.charAt(b.length() - 1) == '[' ? "" : ",").append("{\"id\":").append(quote(id))
					.append(",\"datetime\":").append(quote(str(n.get("datetime"))))
					.append(",\"content\":\"").append(enc(str(n.get("content"))))
					.append("\",\"state\":").append(seen.add(id) ? 0 : 1).append('}');
		}
		return b.append("]}").toString();
	}

	/** The user's own directory (mobiledir-<user>.txt) or the common one; a home report comes with its first view. */
	private String directory(String user, String base) throws IOException {
		File own = new File(data, "mobiledir-" + fileName(user) + ".txt");
		Map<String, Object> dir = map(Json.parse(read(own.isFile() ? own : new File(data, "mobiledir.txt"))));
		String home = firstOf(str(dir.get("homeReportId")), "");
		if (!home.isEmpty() && !dir.containsKey("homeReport")) {
			dir.put("homeReport", Json.parse(prepare(home, reportFile(home, 0, null, false), base)));
		}
		return Json.write(dir);
	}

	private String version(String base) throws IOException {
		Map<String, Object> v = map(Json.parse(read(new File(data, "update/version.json"))));
		return "{\"versionName\":" + quote(str(v.get("versionName"))) + ",\"downloadUrl\":" + quote(base + str(v.get("file"))) + "}";
	}

	// ------------------------------------------------------------------ reports

	private String reportData(Map<String, String> p, String base) throws IOException {
		String id = b64(p.get("resid"));
		String qry = p.containsKey("qryJson") ? b64(p.get("qryJson")) : null;
		int page = p.containsKey("gzn_page") ? Integer.parseInt(p.get("gzn_page").trim()) : 0;
		String text = reportFile(id, page, qry, p.containsKey("isFromArg"));
		if (text == null) {
			return error(qry != null && page <= 1 ? "该查询条件没有结果数据" : "没有找到报表数据: " + id + (page > 1 ? " 第" + page + "页" : ""));
		}
		return prepare(id, text, base);
	}

	/**
	 * The stored file for a request, named as in the demo: first view <id>_query.txt (query panel),
	 * <id>.txt or <id>_1.txt; page n <id>-<n>.txt; query result <id>-res-<an argument's value>.txt,
	 * else <id>-res.txt.
	 */
	private String reportFile(String id, int page, String qry, boolean submitted) throws IOException {
		if (qry != null && page <= 1) {
			Matcher args = Pattern.compile("\"args\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(qry);
			if (args.find()) {
				for (String arg : args.group(1).replaceAll("\\\\(.)", "$1").split(";")) {
					String value = arg.substring(arg.indexOf('=') + 1).trim();
					String text = value.isEmpty() ? null : stored(id + "-res-" + value + ".txt");
					if (text != null) {
						return text;
					}
				}
			}
			String text = stored(id + "-res.txt");
			if (text != null || submitted) {
				return text;
			}
		}
		if (page > 1) {
			return stored(id + "-" + page + ".txt");
		}
		String text = page == 0 ? stored(id + "_query.txt") : null;
		if (text == null) {
			text = stored(id + ".txt");
		}
		return text != null ? text : stored(id + "_1.txt");
	}

	private String stored(String name) throws IOException {
		File f = firstFile(name, new File(data, "reports"), new File(assets, "jsonDatas"));
		return f == null ? null : read(f);
	}

	/** Carries the stored input into an input report and points its image names at this server. */
	private String prepare(String id, String text, String base) throws IOException {
		Object doc = Json.parse(text);
		if (at(doc, "result", "rpt") != null) {
			applyRows(id, doc);
			applyInput(doc);
			text = Json.write(doc);
		}
		Matcher m = IMAGE_REF.matcher(text);
		StringBuffer b = new StringBuffer();
		while (m.find()) {
			String q = m.group(1);
			m.appendReplacement(b, Matcher.quoteReplacement(q + m.group(2) + q + ":" + q + base + "/images/" + m.group(3) + q));
		}
		return m.appendTail(b).toString();
	}

	/**
	 * A v4 report (raq): getParamForm answers its parameter form, stored as <name>_arg.txt for
	 * <name>.raq (or as the file the "arg" raq names); getReportByRaq answers the report for the
	 * arguments, <name>-<an argument's value>.txt, else <name>.txt.
	 */
	private String v4Report(String action, Map<String, String> p, String base) throws IOException {
		String raq = b64(p.get("raq")), arg = b64(p.get("arg"));
		String name = raq.substring(raq.lastIndexOf('/') + 1).replaceFirst("\\.raq$", "");
		String text = null;
		if ("getParamForm".equals(action)) {
			text = stored(arg.isEmpty() ? name + "_arg.txt" : arg.substring(arg.lastIndexOf('/') + 1).replaceFirst("\\.raq$", ".txt"));
		} else {
			for (Object value : map(Json.parse(firstOf(b64(p.get("argJSON")), "{}"))).values()) {
				text = text != null || str(value).isEmpty() ? text : stored(name + "-" + fileName(str(value)) + ".txt");
			}
			text = text != null ? text : stored(name + ".txt");
		}
		return text == null ? error("没有找到报表: " + raq) : prepare(name, text, base);
	}

	private String link(String url, String base) throws IOException {
		if (url.matches("(?i)https?://.*") && !url.startsWith(base + "/")) {
			return "{\"isShortLink\":\"false\",\"result\":" + quote(url) + "}";
		}
		String id = url.startsWith(base) ? url.substring(base.length()) : url;
		id = id.replaceFirst("\\?.*", "").replaceFirst("^/+", "");
		String text = reportFile(id, 0, null, false);
		if (text == null) {
			return error("链接的报表不存在: " + id);
		}
		text = prepare(id, text, base);
		Map<String, Object> doc = map(Json.parse(text));
		Map<String, Object> entry = directoryEntry(id);
		String restype = firstOf(str(doc.get("restype")), entry == null ? null : str(entry.get("restype")), "1");
		String name = firstOf(str(doc.get("resname")), str(at(doc, "result", "reportName")),
				entry == null ? null : str(entry.get("resname")), id);
		return "{\"isShortLink\":\"true\",\"islml\":" + quote(firstOf(str(doc.get("islml")), "0")) + ",\"resid\":" + quote(id)
				+ ",\"restype\":" + quote(restype) + ",\"resname\":" + quote(name) + ",\"logLevel\":\"ERROR\",\"result\":" + text + "}";
	}

	private String barInfo(String id) throws IOException {
		String text = reportFile(id, 1, null, false);
		Object doc = text == null ? null : Json.parse(text);
		Map<String, Object> entry = directoryEntry(id);
		String name = firstOf(entry == null ? null : str(entry.get("resname")), str(at(doc, "result", "reportName")), id);
		String pages = firstOf(str(at(doc, "result", "rs", "pAN")), "1");
		return "{\"reportName\":" + quote(name) + ",\"pageCount\":" + pages + ",\"hasQuery\":"
				+ (stored(id + "_query.txt") != null ? 1 : 0) + ",\"logLevel\":\"ERROR\"}";
	}

	private Map<String, Object> directoryEntry(String id) throws IOException {
		List<Object> todo = new ArrayList<>(list(map(Json.parse(read(new File(data, "mobiledir.txt")))).get("reports")));
		while (!todo.isEmpty()) {
			Map<String, Object> e = map(todo.remove(0));
			if (id.equals(str(e.get("resid")))) {
				return e;
			}
			if (e.get("children") != null) {
				todo.addAll(list(e.get("children")));
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ input reports

	/**
	 * normalInputSave: data is B64 of id="value";id="value"...; photo cells (imageCellIds) carry a
	 * Base64 PNG. Values are kept per report file name (fileName), the key the app sends.
	 */
	private String saveInput(Map<String, String> p) throws IOException {
		String file = b64(p.get("fileName"));
		Set<String> images = new HashSet<>(Arrays.asList(p.getOrDefault("imageCellIds", "").split(",")));
		File store = new File(state, "input/" + fileName(file) + ".properties");
		Properties values = load(store);
		Matcher m = Pattern.compile("([^;=\"]+)=\"(.*?)\"(?=;|$)", Pattern.DOTALL).matcher(b64(p.get("data")));
		int count = 0;
		while (m.find()) {
			String cell = m.group(1).trim();
			if (images.contains(cell)) {
				String image = fileName(file) + "_" + cell + ".png";
				File f = new File(state, "uploads/" + image);
				f.getParentFile().mkdirs();
				Files.write(f.toPath(), Base64.getMimeDecoder().decode(m.group(2)));
				values.setProperty(cell + "#image", image);
			} else {
				values.setProperty(cell, m.group(2));
			}
			count++;
		}
		if (count == 0) {
			return "0";
		}
		save(values, store);
		Object redirect = map(Json.parse(read(new File(data, "redirects.json")))).get(file);
		return redirect == null ? "1" : Json.write(redirect);
	}

	private void applyInput(Object doc) throws IOException {
		Map<String, Object> report = map(doc);
		String resname = str(report.get("resname"));
		for (String file : new String[] { str(report.get("rptName")), str(at(report, "result", "rptName")),
				str(at(report, "result", "reportName")), resname == null ? null : "/" + resname + ".raq" }) {
			File store = new File(state, "input/" + fileName(file) + ".properties");
			if (file == null || !store.exists()) {
				continue;
			}
			Properties values = load(store);
			for (String part : new String[] { "top", "left", "body", "cross" }) {
				Object cells = at(report, "result", "rpt", part, "cells");
				for (Object o : cells == null ? List.of() : list(cells)) {
					Map<String, Object> cell = map(o);
					String id = str(cell.get("id"));
					if (values.getProperty(id + "#image") != null) {
						cell.put("cI", values.getProperty(id + "#image"));
					} else if (values.getProperty(id) != null) {
						setValue(cell, values.getProperty(id));
					}
				}
			}
			return;
		}
	}

	/** A real value, and the text shown for it: a static list (edit style 2 or 5) shows its label. */
	private static void setValue(Map<String, Object> cell, String value) {
		cell.put("rv", value);
		String shown = value;
		Object style = at(cell, "ip", "eS");
		Object config = at(cell, "ip", "eC");
		if (config != null && ("2".equals(str(style)) || "5".equals(str(style)))) {
			Map<String, Object> ec = map(Json.parse(b64(str(config))));
			List<String> codes = Arrays.asList(str(ec.get("code")).split(","));
			String[] labels = str(ec.get("disp")).split(",");
			StringBuilder b = new StringBuilder();
			for (String v : value.split(",")) {
				int i = codes.indexOf(v);
				b.append(b.length() == 0 ? "" : ",").append(i >= 0 && i < labels.length ? labels[i] : v);
			}
			shown = b.toString();
		}
		cell.put("v", shown);
	}

	/**
	 * row_submit_action: a JSON array of records {"id":report,"insert":[row],"update":[row],"delete":[row]},
	 * each row {field: value} by the cells' "sc" names. The rows of that report's first row block are
	 * kept as a table: a delete drops the first equal row, an update replaces the row sharing most of its
	 * values, an insert appends. Every record is also logged as sent.
	 */
	private String saveRows(String sent) throws IOException {
		List<Object> records = list(Json.parse(sent));
		for (Object o : records) {
			Map<String, Object> record = map(o);
			String id = str(record.get("id"));
			File log = new File(state, "rows/" + fileName(id) + ".log");
			log.getParentFile().mkdirs();
			Files.write(log.toPath(), (Json.write(record) + "\n").getBytes(UTF8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			List<Object> table = rowTable(id);
			for (Object row : listOrEmpty(record.get("delete"))) {
				table.remove(row);
			}
			for (Object row : listOrEmpty(record.get("update"))) {
				int best = -1, bestShared = 0;
				for (int i = 0; i < table.size(); i++) {
					int shared = 0;
					for (Map.Entry<String, Object> f : map(row).entrySet()) {
						shared += f.getValue() != null && f.getValue().equals(map(table.get(i)).get(f.getKey())) ? 1 : 0;
					}
					if (shared > bestShared) {
						best = i;
						bestShared = shared;
					}
				}
				if (best >= 0) {
					map(table.get(best)).putAll(map(row));
				}
			}
			table.addAll(listOrEmpty(record.get("insert")));
			Files.write(new File(state, "rows/" + fileName(id) + ".json").toPath(), Json.write(table).getBytes(UTF8));
		}
		return "{\"result\":\"success\",\"message\":\"已提交" + records.size() + "条记录\"}";
	}

	private List<Object> rowTable(String id) throws IOException {
		File f = new File(state, "rows/" + fileName(id) + ".json");
		if (f.exists()) {
			return list(Json.parse(read(f)));
		}
		List<Object> table = new ArrayList<>();
		String text = reportFile(id, 0, null, false);
		Map<String, Object> block = text == null ? null : firstBlock(Json.parse(text));
		if (block != null && !Boolean.TRUE.equals(block.get("isInBlank"))) {
			Map<String, Map<String, Object>> cells = cellsById(Json.parse(text));
			for (Object region : list(block.get("rows"))) {
				Map<String, Object> row = new LinkedHashMap<>();
				for (Object cellId : list(region)) {
					Map<String, Object> cell = cells.get(str(cellId));
					if (cell != null && cell.get("sc") != null) {
						row.put(str(cell.get("sc")), firstOf(str(cell.get("rv")), ""));
					}
				}
				table.add(row);
			}
		}
		return table;
	}

	/** Redraws the first row block from the stored table: one copy of the first region per row. */
	private void applyRows(String id, Object doc) throws IOException {
		File f = new File(state, "rows/" + fileName(id) + ".json");
		Map<String, Object> block = firstBlock(doc);
		if (!f.exists() || block == null) {
			return;
		}
		List<Object> table = list(Json.parse(read(f)));
		Map<String, Map<String, Object>> byId = cellsById(doc);
		List<Object> regions = list(block.get("rows"));
		List<Map<String, Object>> template = new ArrayList<>();
		Set<String> old = new HashSet<>();
		int firstRow = Integer.MAX_VALUE, lastRow = 0, top = Integer.MAX_VALUE, bottom = 0, lastOld = 0;
		for (int i = 0; i < regions.size(); i++) {
			for (Object cellId : list(regions.get(i))) {
				Map<String, Object> cell = byId.get(str(cellId));
				old.add(str(cellId));
				lastOld = Math.max(lastOld, row(str(cellId)));
				if (i == 0 && cell != null) {
					template.add(cell);
					firstRow = Math.min(firstRow, row(str(cellId)));
					lastRow = Math.max(lastRow, row(str(cellId)));
					top = Math.min(top, intOf(cell.get("y")));
					bottom = Math.max(bottom, intOf(cell.get("y")) + intOf(cell.get("h")));
				}
			}
		}
		int regionRows = lastRow - firstRow + 1, height = bottom - top;
		int count = Math.max(1, table.size()), grow = count - regions.size();
		List<Object> cells = list(at(doc, "result", "rpt", "body", "cells"));
		cells.removeIf(c -> old.contains(str(map(c).get("id"))));
		for (Object o : cells) {
			if (row(str(map(o).get("id"))) > lastOld) {
				shift(map(o), grow * regionRows, grow * height);
			}
		}
		List<Object> newRegions = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			List<Object> names = new ArrayList<>();
			for (Map<String, Object> t : template) {
				Map<String, Object> cell = map(Json.parse(Json.write(t)));
				shift(cell, i * regionRows, i * height);
				Object value = i < table.size() ? map(table.get(i)).get(str(cell.get("sc"))) : null;
				setValue(cell, value == null ? "" : str(value));
				cells.add(cell);
				names.add(cell.get("id"));
			}
			newRegions.add(names);
		}
		block.put("rows", newRegions);
		block.put("isInBlank", table.isEmpty());
		Map<String, Object> result = map(at(doc, "result"));
		if (result.get("reportHeight") != null) {
			result.put("reportHeight", new BigDecimal(intOf(result.get("reportHeight")) + grow * height));
		}
	}

	private static Map<String, Object> firstBlock(Object doc) {
		Object blocks = at(doc, "result", "rpt", "rowBlocks");
		return blocks == null || list(blocks).isEmpty() ? null : map(list(blocks).get(0));
	}

	private static Map<String, Map<String, Object>> cellsById(Object doc) {
		Map<String, Map<String, Object>> byId = new HashMap<>();
		for (Object o : list(at(doc, "result", "rpt", "body", "cells"))) {
			byId.put(str(map(o).get("id")), map(o));
		}
		return byId;
	}

	/** Moves a cell down by rows and pixels, with the names of its upper and left neighbours. */
	private static void shift(Map<String, Object> cell, int rows, int pixels) {
		for (String key : new String[] { "id", "t", "l" }) {
			Matcher m = CELL_NAME.matcher(firstOf(str(cell.get(key)), ""));
			if (m.matches()) {
				cell.put(key, m.group(1) + (Integer.parseInt(m.group(2)) + rows));
			}
		}
		cell.put("y", new BigDecimal(intOf(cell.get("y")) + pixels));
	}

	private static int row(String cellName) {
		Matcher m = CELL_NAME.matcher(cellName == null ? "" : cellName);
		return m.matches() ? Integer.parseInt(m.group(2)) : 0;
	}

	// ------------------------------------------------------------------ lists and pages

	/** FORWARD to qryservlet: a drop-down's options from the table lists/<dataSetName>.csv. */
	private String dropdownList(Map<String, String> p) throws IOException {
		File f = firstFile(p.getOrDefault("dataSetName", "") + ".csv", new File(data, "lists"));
		if (f == null) {
			return "[]";
		}
		List<String> lines = Files.readAllLines(f.toPath(), UTF8);
		List<String> head = Arrays.asList(lines.get(0).split(","));
		int code = Math.max(0, head.indexOf(p.get("codeColName")));
		int disp = head.indexOf(p.get("dispColName"));
		int max = p.containsKey("maxRowCount") ? Integer.parseInt(p.get("maxRowCount")) : 99;
		StringBuilder b = new StringBuilder("[");
		for (int i = 1; i < lines.size() && i <= max; i++) {
			String[] cols = lines.get(i).split(",");
			b.append(i > 1 ? "," : "").append("{\"disp\":").append(quote(cols[disp < 0 ? code : disp]))
					.append(",\"value\":").append(quote(cols[code])).append('}');
		}
		return b.append(']').toString();
	}

	/** The chart page of an fcURL cell: the chart XML's <set label value> drawn as SVG bars. */
	private static String chartPage(Map<String, String> p) {
		String xml = b64(p.get("fcData"));
		float w = Float.parseFloat(p.getOrDefault("w", "300")), h = Float.parseFloat(p.getOrDefault("h", "200"));
		Matcher m = Pattern.compile("<set\\s[^>]*?label=\"([^\"]*)\"[^>]*?value=\"([^\"]*)\"").matcher(xml);
		List<String> labels = new ArrayList<>();
		List<Float> values = new ArrayList<>();
		float max = 1;
		while (m.find()) {
			labels.add(m.group(1));
			values.add(Float.parseFloat(m.group(2)));
			max = Math.max(max, values.get(values.size() - 1));
		}
		Matcher caption = Pattern.compile("caption=\"([^\"]*)\"").matcher(xml);
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body style=\"margin:0\">")
				.append("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"").append(w).append("\" height=\"").append(h).append("\">")
				.append("<text x=\"4\" y=\"14\" font-size=\"12\">").append(caption.find() ? escape(caption.group(1)) : "").append("</text>");
		float slot = w / Math.max(1, values.size()), room = h - 40;
		for (int i = 0; i < values.size(); i++) {
			float bar = room * values.get(i) / max;
			b.append("<rect x=\"").append(i * slot + slot / 6).append("\" y=\"").append(h - 20 - bar).append("\" width=\"")
					.append(slot * 2 / 3).append("\" height=\"").append(bar).append("\" fill=\"#3D8BFF\"/>")
					.append("<text x=\"").append(i * slot + slot / 6).append("\" y=\"").append(h - 6).append("\" font-size=\"11\">")
					.append(escape(labels.get(i))).append("</text>");
		}
		return b.append("</svg></body></html>").toString();
	}

	/** The web form of a report (useAppview): its first page as an HTML table. */
	private String webReport(Map<String, String> p, String session, String base) throws IOException {
		String id = p.getOrDefault("resID", "");
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>").append(escape(id)).append("</title></head><body>");
		String text = user(p, session) == null ? null : reportFile(id, 0, null, false);
		Object doc = text == null ? null : Json.parse(prepare(id, text, base));
		if (doc != null && "1".equals(str(at(doc, "islml")))) {
			text = reportFile(id, 1, "", false);
			doc = text == null ? null : Json.parse(prepare(id, text, base));
		}
		if (doc == null || at(doc, "result", "rs", "rs") == null) {
			return b.append("<p>没有可显示的报表: ").append(escape(id)).append("</p></body></html>").toString();
		}
		Map<String, Object> result = map(at(doc, "result"));
		Map<String, Object> styles = result.get("rProp") == null ? Map.of() : map(result.get("rProp"));
		List<Object> widths = list(result.get("cs"));
		b.append("<h3>").append(escape(firstOf(str(result.get("reportName")), id))).append("</h3><table style=\"border-collapse:collapse\">");
		Set<String> covered = new HashSet<>();
		List<Object> rows = list(at(result, "rs", "rs"));
		for (int r = 0; r < rows.size(); r++) {
			b.append("<tr style=\"height:").append(str(map(rows.get(r)).get("ht"))).append("px\">");
			List<Object> cells = list(map(rows.get(r)).get("cls"));
			for (int c = 0; c < cells.size(); c++) {
				Map<String, Object> cell = new HashMap<>(map(cells.get(c)));
				Object style = styles.get(str(cell.get("rProp")));
				if (style != null) {
					map(style).forEach(cell::putIfAbsent);
				}
				if (!covered.add(r + "," + c) || "true".equals(str(cell.get("bC")))) {
					continue;
				}
				int rs = Math.max(1, intOf(cell.get("rS"))), cs = Math.max(1, intOf(cell.get("cS")));
				for (int i = 0; i < rs * cs; i++) {
					covered.add((r + i / cs) + "," + (c + i % cs));
				}
				String shown = !"true".equals(str(cell.get("vb"))) ? "" : firstOf(str(cell.get("dp")), str(cell.get("va")), "");
				b.append("<td rowspan=\"").append(rs).append("\" colspan=\"").append(cs).append("\" style=\"border:1px solid #999;width:")
						.append(c < widths.size() ? str(map(widths.get(c)).get("w")) : "80").append("px;background:#")
						.append(firstOf(str(cell.get("bgC")), "FFFFFF")).append(";color:#").append(firstOf(str(cell.get("fC")), "000000"))
						.append("true".equals(str(cell.get("b"))) ? ";font-weight:bold" : "").append("\">")
						.append(cell.get("cI") != null ? "<img src=\"" + escape(str(cell.get("cI"))) + "\" width=\"100%\">" : escape(shown))
						.append("</td>");
			}
			b.append("</tr>");
		}
		return b.append("</table></body></html>").toString();
	}

	// ------------------------------------------------------------------ helpers

	/** Base64Util's decoding (',' stands for '='); text that is not Base64 is kept as it is. */
	private static String b64(String value) {
		if (value == null) {
			return "";
		}
		try {
			return new String(Base64.getDecoder().decode(value.trim().replace(',', '=')), UTF8);
		} catch (IllegalArgumentException e) {
			return value;
		}
	}

	private static String enc(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(UTF8)).replace('=', ',');
	}

	private static String error(String message) {
		return "{\"isError\":\"1\",\"errorInfo\":" + quote(message) + "}";
	}

	/** A file name that stands for any text: letters, digits and '-' kept, every other char as _hex. */
	private static String fileName(String text) {
		StringBuilder b = new StringBuilder();
		for (char c : String.valueOf(text).toCharArray()) {
			b.append(Character.isLetterOrDigit(c) && c < 128 || c == '-' ? String.valueOf(c) : "_" + Integer.toHexString(c));
		}
		return b.toString();
	}

	/** The first of the folders that holds name; names that reach outside a folder find nothing. */
	private static File firstFile(String name, File... dirs) {
		if (name.isEmpty() || name.contains("..") || name.startsWith("/") || name.contains("\\")) {
			return null;
		}
		for (File dir : dirs) {
			File f = new File(dir, name);
			if (f.isFile()) {
				return f;
			}
		}
		return null;
	}

	private static String read(File f) throws IOException {
		return f.isFile() ? new String(Files.readAllBytes(f.toPath()), UTF8) : null;
	}

	private static Properties load(File f) throws IOException {
		Properties values = new Properties();
		if (f.exists()) {
			try (InputStream in = new FileInputStream(f)) {
				values.load(new InputStreamReader(in, UTF8));
			}
		}
		return values;
	}

	private static void save(Properties values, File f) throws IOException {
		f.getParentFile().mkdirs();
		try (Writer w = new OutputStreamWriter(new FileOutputStream(f), UTF8)) {
			values.store(w, null);
		}
	}

	private static Object at(Object doc, String... keys) {
		for (String key : keys) {
			doc = doc instanceof Map ? ((Map<?, ?>) doc).get(key) : null;
		}
		return doc;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object o) {
		return (List<Object>) o;
	}

	private static List<Object> listOrEmpty(Object o) {
		return o instanceof List ? list(o) : List.of();
	}

	private static String str(Object o) {
		return o == null ? null : o instanceof BigDecimal ? ((BigDecimal) o).toPlainString() : o.toString();
	}

	private static int intOf(Object o) {
		return o == null ? 0 : new BigDecimal(str(o).trim()).intValue();
	}

	/** The first value that is not empty, else the last one. */
	private static String firstOf(String... values) {
		for (String v : values) {
			if (v != null && !v.isEmpty()) {
				return v;
			}
		}
		return values[values.length - 1];
	}

	private static String quote(String s) {
		StringBuilder b = new StringBuilder();
		Json.quote(s, b);
		return b.toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The smallest JSON reader and writer the stored files need; objects keep their key order. */
	static final class Json {
		private final String s;
		private int i;

		private Json(String s) {
			this.s = s;
		}

		static Object parse(String text) {
			Json j = new Json(text);
			Object v = j.value();
			j.space();
			if (j.i != text.length()) {
				throw new IllegalArgumentException("JSON: text after the value at " + j.i);
			}
			return v;
		}

		private void space() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		private Object value() {
			space();
			char c = s.charAt(i);
			if (c == '{' || c == '[') {
				boolean object = c == '{';
				Map<String, Object> m = new LinkedHashMap<>();
				List<Object> l = new ArrayList<>();
				i++;
				space();
				if (s.charAt(i) == (object ? '}' : ']')) {
					i++;
				} else {
					do {
						space();
						if (object) {
							String key = string();
							space();
							expect(':');
							m.put(key, value());
						} else {
							l.add(value());
						}
						space();
					} while (s.charAt(i++) == ',');
					if (s.charAt(i - 1) != (object ? '}' : ']')) {
						throw new IllegalArgumentException("JSON: unexpected '" + s.charAt(i - 1) + "' at " + (i - 1));
					}
				}
				return object ? m : l;
			}
			if (c == '"') {
				return string();
			}
			for (Object word : new Object[] { Boolean.TRUE, Boolean.FALSE, null }) {
				if (s.startsWith(String.valueOf(word), i)) {
					i += String.valueOf(word).length();
					return word;
				}
			}
			int start = i;
			while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) {
				i++;
			}
			return new BigDecimal(s.substring(start, i));
		}

		private void expect(char c) {
			if (s.charAt(i++) != c) {
				throw new IllegalArgumentException("JSON: expected '" + c + "' at " + (i - 1));
			}
		}

		private String string() {
			expect('"');
			StringBuilder b = new StringBuilder();
			for (char c; (c = s.charAt(i++)) != '"';) {
				if (c == '\\') {
					c = s.charAt(i++);
					int at = "bfnrt".indexOf(c);
					if (c == 'u') {
						c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
						i += 4;
					} else if (at >= 0) {
						c = "\b\f\n\r\t".charAt(at);
					}
				}
				b.append(c);
			}
			return b.toString();
		}

		static String write(Object v) {
			StringBuilder b = new StringBuilder();
			write(v, b);
			return b.toString();
		}

		private static void write(Object v, StringBuilder b) {
			if (v instanceof Map) {
				b.append('{');
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					b.append(b.charAt(b.length() - 1) == '{' ? "" : ",");
					quote(String.valueOf(e.getKey()), b);
					b.append(':');
					write(e.getValue(), b);
				}
				b.append('}');
			} else if (v instanceof List) {
				b.append('[');
				for (Object o : (List<?>) v) {
					b.append(b.charAt(b.length() - 1) == '[' ? "" : ",");
					write(o, b);
				}
				b.append(']');
			} else if (v instanceof String) {
				quote((String) v, b);
			} else {
				b.append(v);
			}
		}

		static void quote(String s, StringBuilder b) {
			if (s == null) {
				b.append("null");
				return;
			}
			b.append('"');
			for (char c : s.toCharArray()) {
				if (c == '"' || c == '\\') {
					b.append('\\').append(c);
				} else if (c < 0x20) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
			b.append('"');
		}
	}
}
