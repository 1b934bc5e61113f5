package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the outside servers that the code names on port 80 (stubs/hosts maps them all to
 * 127.0.0.1): the ad server http://api.example/v4/ (token, ad lists, pictures, down.php,
 * success.php), the md5 server http://md5.example/md5.php, the download link host
 * http://down.market.example/<name> and the mirrors in DownService.mirrorHosts. Its files and ads
 * come from data.txt beside it. Run it alone with: java stubs/standin/StandInServer.java
 */
public class StandInServer {

	static final String[] MIRRORS = { "apka.market.example", "apkb.market.example",
			"apkc.market.example", "apkd.market.example", "apk.market.example" };
	/** Mirrors send this many bytes at a time, with a pause between, as a real mirror would. */
	static final int CHUNK = 16384;
	static final long PAUSE_MILLIS = 25;

	/** One line per request to the ad server and the mirrors: host, path, and the token or range. */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private static HttpServer server;
	private static final Map<String, Long> fileSizes = new LinkedHashMap<>();
	private static final List<String> damagedFiles = new ArrayList<>();
	private static final List<String[]> apps = new ArrayList<>();
	private static final Map<String, byte[]> fileBytes = new HashMap<>();
	private static final Map<String, String> tokens = new HashMap<>();
	/** Download id → app id, and the ids already rewarded. */
	private static final Map<Integer, String[]> downloads = new HashMap<>();
	private static final List<Integer> rewarded = new ArrayList<>();
	private static int nextDid = 1000;

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("stand-in listening on 127.0.0.1:80");
	}

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		for (String line : Files.readAllLines(new File("stubs/standin/data.txt").toPath(),
				StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (f[0].equals("file")) {
				fileSizes.put(f[1], Long.parseLong(f[2]));
				if (f.length > 3 && f[3].equals("damaged")) {
					damagedFiles.add(f[1]);
				}
			} else if (f[0].equals("app")) {
				apps.add(f);
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", StandInServer::handle);
		server.start();
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
			String path = ex.getRequestURI().getPath();
			Map<String, String> params = params(ex);
			if (host.equals("down.market.example")) {
				linkHost(ex, path.substring(1));
			} else if (host.equals("md5.example")) {
				md5(ex, params.get("url"));
			} else if (host.equals("api.example") && path.startsWith("/v4/")) {
				requests.add(host + " " + ex.getRequestURI() + " token=" + params.get("token"));
				adServer(ex, path.substring(4), params);
			} else if (java.util.Arrays.asList(MIRRORS).contains(host)) {
				requests.add(host + " " + path + " " + ex.getRequestHeaders().getFirst("Range"));
				mirror(ex, path);
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			ex.close();
		}
	}

	static void linkHost(HttpExchange ex, String name) throws IOException {
		if (!fileSizes.containsKey(name)) {
			send(ex, 404, "text/plain", "not found".getBytes());
			return;
		}
		ex.getResponseHeaders().set("Location", "http://" + MIRRORS[0] + "/soft/" + name + ".apk");
		ex.sendResponseHeaders(302, -1);
	}

	static void mirror(HttpExchange ex, String path) throws IOException {
		String name = fileName(path);
		if (name == null) {
			send(ex, 404, "text/plain", "not found".getBytes());
			return;
		}
		byte[] data = bytes(name);
		if (damagedFiles.contains(name)) {
			data = data.clone();
			data[data.length / 2] ^= 0x55;
		}
		int from = 0;
		int to = data.length - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		int status = 200;
		if (range != null && range.startsWith("bytes=")) {
			String[] r = range.substring(6).split("-");
			from = Integer.parseInt(r[0]);
			if (r.length > 1 && !r[1].isEmpty()) {
				to = Math.min(to, Integer.parseInt(r[1]));
			}
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range",
					"bytes " + from + "-" + to + "/" + data.length);
		}
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		ex.sendResponseHeaders(status, to - from + 1);
		OutputStream out = ex.getResponseBody();
		for (int pos = from; pos <= to; pos += CHUNK) {
			out.write(data, pos, Math.min(CHUNK, to - pos + 1));
			out.flush();
			try {
				Thread.sleep(PAUSE_MILLIS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	static void md5(HttpExchange ex, String url) throws IOException {
		String name = url == null ? null : fileName(URI.create(url).getPath());
		if (name == null) {
			json(ex, "{\"status\":0}");
			return;
		}
		json(ex, "{\"status\":1,\"data\":{\"md5\":\"" + md5(name) + "\"}}");
	}

	static void adServer(HttpExchange ex, String page, Map<String, String> p) throws IOException {
		if (page.startsWith("pic/")) {
			send(ex, 200, "image/png", picture(page.substring(4).replace(".png", "")));
		} else if (page.equals("token.php")) {
			String device = p.get("ximei") + "|" + p.get("xwifimac");
			String token;
			synchronized (tokens) {
				token = tokens.get(device);
				if (token == null) {
					token = UUID.randomUUID().toString().replace("-", "");
					tokens.put(device, token);
				}
			}
			json(ex, "{\"status\":1,\"token\":\"" + token + "\"}");
		} else if (page.equals("adinteractive.php")) {
			json(ex, adList("banner", intParam(p, "offset"), Integer.MAX_VALUE));
		} else if (page.equals("admini.php")) {
			json(ex, adList("mini", intParam(p, "offset"), Integer.MAX_VALUE));
		} else if (page.equals("adcustomone.php")) {
			json(ex, adList("custom", 0, 1));
		} else if (page.equals("adcustom.php")) {
			json(ex, adList("custom", 0, Integer.MAX_VALUE));
		} else if (page.equals("adrecommend.php")) {
			json(ex, adList("list", intParam(p, "page") * 10, 10));
		} else if (page.equals("adpush.php")) {
			json(ex, adList("push", 0, 1));
		} else if (page.equals("down.php")) {
			String[] app = app(p.get("appid"));
			if (app == null) {
				json(ex, "{\"status\":0,\"message\":\"没有这个应用\"}");
				return;
			}
			int did;
			synchronized (downloads) {
				did = nextDid++;
				downloads.put(did, app);
			}
			json(ex, "{\"status\":1,\"did\":" + did + "}");
		} else if (page.equals("success.php")) {
			int did = intParam(p, "did");
			String[] app;
			synchronized (downloads) {
				app = downloads.get(did);
				if (app != null && (rewarded.contains(did) || !"1".equals(p.get("do")))) {
					app = null;
				} else if (app != null) {
					rewarded.add(did);
				}
			}
			if (app == null) {
				json(ex, "{\"status\":0,\"message\":\"此次下载已奖励或不存在\"}");
			} else {
				json(ex, "{\"status\":1,\"egg\":" + app[10] + "}");
			}
		} else {
			send(ex, 404, "text/plain", new byte[0]);
		}
	}

	/** {"status":1,"data":{"1":{…},…}} with the apps on that page, or status 0 when none. */
	static String adList(String pageName, int offset, int count) {
		StringBuilder data = new StringBuilder();
		int n = 0;
		int skipped = 0;
		for (String[] a : apps) {
			if (!java.util.Arrays.asList(a[12].split(",")).contains(pageName)) {
				continue;
			}
			if (skipped++ < offset || n >= count) {
				continue;
			}
			String pic = "http://api.example/v4/pic/" + a[1];
			data.append(n == 0 ? "" : ",").append('"').append(++n).append("\":{")
					.append("\"appid\":").append(a[1])
					.append(",\"packagename\":").append(quote(a[2]))
					.append(",\"title\":").append(quote(a[3]))
					.append(",\"recommend\":").append(quote(a[4]))
					.append(",\"versionname\":").append(quote(a[5]))
					.append(",\"softsize\":").append(a[6])
					.append(",\"imgtype\":").append(quote(a[7]))
					.append(",\"install\":").append(a[8])
					.append(",\"sendtype\":").append(quote(a[9]))
					.append(",\"egg\":").append(a[10])
					.append(",\"linktype\":1")
					.append(",\"download\":").append(quote("http://down.market.example/" + a[11]))
					.append(",\"content\":").append(quote(a[13]))
					.append(",\"logo\":").append(quote(pic + "-logo.png"))
					.append(",\"adpic\":").append(quote(pic + "-ad.png"))
					.append(",\"appimage\":{\"img1\":").append(quote(pic + "-img1.png"))
					.append(",\"img2\":").append(quote(pic + "-img2.png")).append("}}");
		}
		if (n == 0) {
			return "{\"status\":0}";
		}
		return "{\"status\":1,\"data\":{" + data + "}}";
	}

	/** A solid picture for "<appid>-<kind>": kind ad, logo, img1 or img2. */
	static byte[] picture(String id) throws IOException {
		String[] parts = id.split("-");
		String[] app = app(parts[0]);
		int w = 48;
		int h = 48;
		if (parts[1].equals("ad")) {
			w = 480;
			h = 60;
		} else if (parts[1].startsWith("img")) {
			boolean vertical = app != null && app[7].equals("2");
			w = vertical ? 160 : 240;
			h = vertical ? 240 : 160;
		}
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((id.hashCode() % 360) / 360f, 0.6f, 0.8f)));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The file's name from a mirror path /soft/<name>.apk, or null if there is no such file. */
	static String fileName(String path) {
		if (path == null || !path.startsWith("/soft/") || !path.endsWith(".apk")) {
			return null;
		}
		String name = path.substring(6, path.length() - 4);
		return fileSizes.containsKey(name) ? name : null;
	}

	/** The md5 that md5.php gives for a file, or null if there is no such file. */
	public static String md5(String name) {
		return fileSizes.containsKey(name) ? md5Hex(bytes(name)) : null;
	}

	/** The good copy of a file: bytes made from its name. */
	public static synchronized byte[] bytes(String name) {
		byte[] data = fileBytes.get(name);
		if (data == null) {
			data = new byte[(int) (long) fileSizes.get(name)];
			new Random(name.hashCode()).nextBytes(data);
			fileBytes.put(name, data);
		}
		return data;
	}

	static String md5Hex(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String[] app(String appId) {
		for (String[] a : apps) {
			if (a[1].equals(appId)) {
				return a;
			}
		}
		return null;
	}

	/** Query and form parameters together. */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		InputStream in = ex.getRequestBody();
		String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		for (String s : new String[] { query, body }) {
			if (s == null || s.isEmpty()) {
				continue;
			}
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
				p.put(key, i < 0 ? null : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return p;
	}

	static int intParam(Map<String, String> p, String name) {
		try {
			return Integer.parseInt(p.get(name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static void json(HttpExchange ex, String text) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
	}
}
