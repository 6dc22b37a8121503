// Stand-in for the app's back end, which can't be had: a small working server on the JDK's HTTP server, port 1800.
// It dispatches on the path (JoinCustomer.ashx, BusinessPlatServiceHandel.ashx, Deal.ashx, ...) and the action
// parameter, keeps its state in memory seeded from the *.json files beside it, and answers in the envelopes the app reads.
// Moving money through a bank, a card, WeChat or a gateway is billing: those actions answer unpaid unless a test
// sets paid.
package com.teltalio.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {
	public static final int PORT = 1800;

	/** One action: the request's parameters in, the reply body out. */
	public interface Action {
		String run(Map<String, String> p) throws Exception;
	}

	private static StubServer instance;
	/** Whether the billing stand-ins (bank, card, WeChat, fast-payment gateway) answer paid. Tests alone set it. */
	public static volatile boolean paid = false;

	public final JsonObject data;
	/** The data as seeded and prepared by the parts, for reset. */
	private JsonObject seeded;
	private final Map<String, Action> actions = new HashMap<String, Action>();
	private final java.util.Set<String> files = new java.util.HashSet<String>();
	private HttpServer server;

	private StubServer(JsonObject data) {
		this.data = data;
	}

	/** Starts the one server of this JVM (seeded from the *.json files of stubs/server) or returns it. */
	public static synchronized StubServer start() throws IOException {
		if (instance == null) {
			JsonObject seed = new JsonObject();
			File[] files = new File(System.getProperty("stubserver.data", "stubs/server")).listFiles();
			java.util.Arrays.sort(files);
			for (File f : files) {
				if (f.getName().endsWith(".json")) {
					JsonObject part = JsonParser.parseString(
							new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
					for (Map.Entry<String, JsonElement> e : part.entrySet()) {
						seed.add(e.getKey(), e.getValue());
					}
				}
			}
			StubServer s = new StubServer(seed);
			s.server = HttpServer.create(new InetSocketAddress(System.getProperty("stubserver.host", "127.0.0.1"), PORT), 0);
			s.server.createContext("/", s::handle);
			s.server.setExecutor(Executors.newFixedThreadPool(4));
			Parts.register(s);
			s.seeded = seed.deepCopy();
			s.server.start();
			instance = s;
		}
		return instance;
	}

	/** Puts the data back as it was seeded, so that what one run changed is not seen by the next. */
	public synchronized void reset() {
		for (String k : new java.util.ArrayList<String>(data.keySet())) {
			data.remove(k);
		}
		for (Map.Entry<String, JsonElement> e : seeded.deepCopy().entrySet()) {
			data.add(e.getKey(), e.getValue());
		}
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("stub server on " + System.getProperty("stubserver.host", "127.0.0.1") + ":" + PORT);
	}

	/** Registers an action for a path such as "JoinCustomer.ashx" (names compared without case). */
	public void on(String path, String action, Action a) {
		actions.put(key(path, action), a);
	}

	/** Registers an action whose reply is a file: each char of the returned string is one byte (ISO-8859-1). */
	public void onFile(String path, String action, Action a) {
		on(path, action, a);
		files.add(key(path, action));
	}

	private static String key(String path, String action) {
		return (path + "|" + action).toLowerCase(Locale.ROOT);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		path = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> p = new HashMap<String, String>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/")) {
			parseMultipart(body, type, p);
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8), p);
		}
		String k = key(path, p.getOrDefault("action", ""));
		Action a = actions.get(k);
		if (a == null) {
			k = key(path, "");
			a = actions.get(k);
		}
		boolean file = files.contains(k);
		int status = 200;
		String reply;
		try {
			if (a == null && path.matches("(?i).*\\.(png|jpe?g|gif)")) {
				reply = placeholderImage(path);
				file = true;
			} else if (a == null) {
				status = 404;
				reply = "no action " + p.get("action") + " on " + path;
			} else {
				synchronized (this) {
					reply = a.run(p);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			reply = String.valueOf(e);
		}
		file = file && status == 200;
		byte[] out = reply.getBytes(file ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", file ? "application/octet-stream"
				: reply.startsWith("<!DOCTYPE html") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** The image files the data names (logos, photos, ads): a small solid square, its colour taken from the name. */
	private static String placeholderImage(String name) throws IOException {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
		int rgb = 0x404040 | (name.hashCode() & 0xbfbfbf);
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 48; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", bo);
		return new String(bo.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) {
			bo.write(b, 0, n);
		}
		return bo.toByteArray();
	}

	private static void parseForm(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** Text parts become parameters; a file part is kept as its size under its name and "fileName". */
	private static void parseMultipart(byte[] body, String type, Map<String, String> p) {
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) {
				continue;
			}
			String head = part.substring(0, h);
			String value = part.substring(h + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!m.find()) {
				continue;
			}
			java.util.regex.Matcher f = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (f.find()) {
				p.put("fileName", f.group(1));
				p.put(m.group(1), String.valueOf(value.length()));
			} else {
				p.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	// ---- helpers the parts share ----

	public static final Gson GSON = new Gson();

	public JsonArray table(String name) {
		if (!data.has(name)) {
			data.add(name, new JsonArray());
		}
		return data.getAsJsonArray(name);
	}

	/** The first row of a table whose field equals the value, or null. */
	public JsonObject find(String table, String field, String value) {
		for (JsonElement e : table(table)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(field) && o.get(field).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** A new id: prefix and a counter kept in the data. */
	public String newId(String prefix) {
		int n = data.has("nextId") ? data.get("nextId").getAsInt() : 1000;
		data.addProperty("nextId", n + 1);
		return prefix + n;
	}

	/** Rows of one page (1-based), pageSize rows each. */
	public static JsonArray page(JsonArray rows, int pageIndex, int pageSize) {
		JsonArray out = new JsonArray();
		int from = Math.max(0, (pageIndex - 1) * pageSize);
		for (int i = from; i < rows.size() && i < from + pageSize; i++) {
			out.add(rows.get(i));
		}
		return out;
	}

	public static int pageCount(int rows, int pageSize) {
		return pageSize <= 0 ? 1 : (rows + pageSize - 1) / pageSize;
	}

	public static int intOf(Map<String, String> p, String name, int def) {
		try {
			return Integer.parseInt(p.get(name).trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static double money(JsonObject o, String field) {
		return o.has(field) ? o.get(field).getAsDouble() : 0;
	}

	/** Great-circle distance in metres. */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = 6378137, a = Math.toRadians(lat1), b = Math.toRadians(lat2);
		double h = Math.pow(Math.sin((b - a) / 2), 2)
				+ Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * r * Math.asin(Math.sqrt(h));
	}

	public static String md5(String s) {
		try {
			byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte x : d) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
