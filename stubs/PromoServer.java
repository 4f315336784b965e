/*
 * A plain, small STAND-IN for the promotion (ad) server the overlay talks to. It is not that
 * service: it only serves the canned list in promo/list.json and the images in promo/img/, and
 * records the conversion reports it receives (kept in memory and printed).
 * It listens on 127.0.0.1 only.
 *
 * Run from the project root:  java stubs/PromoServer.java [port [dataFolder]]
 * (port 8765 by default, 0 takes a free one; dataFolder stubs/promo by default).
 *
 *   GET  /promo/list?game=&package=&imei=&lang=   the promotion list (JSON)
 *   GET  /promo/img/NAME                          an image of the list
 *   POST /promo/convert  (form game=&show=&type=&package=&imei=)   records one conversion
 *   GET  /promo/conversions                       the recorded conversions, one form per line
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class PromoServer {

	static File dataFolder;
	static final List<String> conversions = new ArrayList<String>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		dataFolder = new File(args.length > 1 ? args[1] : "stubs/promo");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/promo/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} finally {
					ex.close();
				}
			}
		});
		server.start();
		System.out.println("PromoServer listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
		System.out.flush();
	}

	static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String method = ex.getRequestMethod();
		if (method.equals("GET") && path.equals("/promo/list")) {
			System.out.println("list requested: " + ex.getRequestURI().getRawQuery());
			send(ex, 200, "application/json; charset=utf-8", Files.readAllBytes(new File(dataFolder, "list.json").toPath()));
		} else if (method.equals("GET") && path.startsWith("/promo/img/")) {
			String name = path.substring("/promo/img/".length());
			File f = new File(dataFolder, "img/" + name);
			if (name.contains("/") || name.contains("..") || !f.isFile()) {
				send(ex, 404, "text/plain", "no such image".getBytes("UTF-8"));
			} else {
				send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(f.toPath()));
			}
		} else if (method.equals("POST") && path.equals("/promo/convert")) {
			String form = new String(readAll(ex.getRequestBody()), "UTF-8");
			synchronized (conversions) {
				conversions.add(form);
			}
			System.out.println("conversion: " + form);
			send(ex, 200, "text/plain", "ok".getBytes("UTF-8"));
		} else if (method.equals("GET") && path.equals("/promo/conversions")) {
			StringBuilder sb = new StringBuilder();
			synchronized (conversions) {
				for (String c : conversions) {
					sb.append(c).append('\n');
				}
			}
			send(ex, 200, "text/plain; charset=utf-8", sb.toString().getBytes("UTF-8"));
		} else {
			send(ex, 404, "text/plain", "unknown request".getBytes("UTF-8"));
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bytes.write(buf, 0, n);
		}
		return bytes.toByteArray();
	}
}
