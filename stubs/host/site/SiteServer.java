/*
 * Stand-in for the video sites tv.zing.vn and v.nhaccuatui.com, which can't be reached here: a
 * small web server on 127.0.0.1 port 80 that serves search pages, video pages and the playlist in
 * the markup that the app's parsers read, from the catalogue beside it, filtered by the keyword
 * (case ignored) and paged. Anything else answers 404. The hosts file beside it points the two
 * names here; it runs in-process for the tests and the README's start, and is not part of the app.
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

public class SiteServer implements HttpHandler {
	public static final int PAGE_SIZE = 3;

	/** Each request's path and query, in the order served. */
	public static final List<String> SERVED = Collections.synchronizedList(new ArrayList<String>());

	private static HttpServer server;

	private final List<String[]> catalogue = new ArrayList<String[]>();

	private SiteServer() throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/host/catalogue.tsv"), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && line.length() > 0) {
				catalogue.add(line.split("\t"));
			}
		}
	}

	/** Starts the server once for this JVM; later calls find it running. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", new SiteServer());
			server.start();
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		SERVED.add(path + (raw == null ? "" : "?" + raw));
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}

		String body = null;
		if (host.equals("tv.zing.vn")) {
			if (path.equals("/tim-kiem/video.html")) {
				body = zingSearch(search("zingvideo", query.get("q"), query.get("p")), true);
			} else if (path.equals("/tim-kiem/mv.html")) {
				body = zingSearch(search("zingmovie", query.get("q"), query.get("p")), false);
			} else if (path.startsWith("/video/") && path.endsWith(".html")) {
				String[] row = find("zing", id(path), Function.<String>identity());
				body = row == null ? null
						: "<html><body><video controls><source src=\"" + row[5] + "\" type=\"video/mp4\"></video></body></html>";
			}
		} else if (host.equals("v.nhaccuatui.com")) {
			if (path.equals("/tim-kiem/mv")) {
				body = nctSearch(search("nct", query.get("q"), query.get("page")));
			} else if (path.startsWith("/video/") && path.endsWith(".html")) {
				String[] row = find("nct", id(path), Function.<String>identity());
				body = row == null ? null
						: "<html><body><div id=\"flashPlayer\" play_key=\"" + key(row[1]) + "\"></div></body></html>";
			} else if (path.equals("/flash/xml")) {
				String[] row = find("nct", query.get("key"), SiteServer::key);
				body = row == null ? null
						: "<?xml version=\"1.0\" encoding=\"UTF-8\"?><tracklist><track><title><![CDATA[" + row[2]
								+ "]]></title><key>" + row[1] + "</key><location><![CDATA[" + row[5]
								+ "]]></location></track></tracklist>";
			}
		}

		byte[] bytes = body == null ? "Not found".getBytes(StandardCharsets.UTF_8) : body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The rows of a site whose title holds the keyword, on the given page (1 when absent). */
	private List<String[]> search(String site, String keyword, String page) {
		List<String[]> rows = new ArrayList<String[]>();
		String wanted = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
		for (String[] row : catalogue) {
			if (row[0].equals(site) && row[2].toLowerCase(Locale.ROOT).contains(wanted)) {
				rows.add(row);
			}
		}
		int first = Math.min(((page == null ? 1 : Integer.parseInt(page)) - 1) * PAGE_SIZE, rows.size());
		return rows.subList(first, Math.min(first + PAGE_SIZE, rows.size()));
	}

	/** Zing's result items; the info line's second span is the length for videos, the views for MVs. */
	private String zingSearch(List<String[]> rows, boolean video) {
		StringBuilder html = new StringBuilder("<html><body><div class=\"search-result\">");
		for (String[] row : rows) {
			String href = "/video/" + row[1] + ".html";
			html.append("<div class=\"item\"><a href=\"").append(href).append("\"><img class=\"img-class s225x126\" src=\"")
					.append("http://tv.zing.vn/images/").append(row[1]).append(".jpg\"></a>")
					.append("<div class=\"box-description\"><h3><a href=\"").append(href).append("\">").append(escape(row[2]))
					.append("</a></h3><div class=\"info-detail\"><span>").append(video ? row[4] : row[3])
					.append("</span><span>").append(video ? row[3] : row[4]).append("</span></div></div></div>");
		}
		return html.append("</div></body></html>").toString();
	}

	/** NhacCuaTui's result list; the second anchor links the video page. */
	private String nctSearch(List<String[]> rows) {
		StringBuilder html = new StringBuilder("<html><body><ul class=\"ul-select-show-slide\">");
		for (String[] row : rows) {
			html.append("<li><a href=\"").append(nctPath(row)).append("\"><img data-src=\"http://v.nhaccuatui.com/images/")
					.append(row[1]).append(".jpg\"></a><a href=\"http://v.nhaccuatui.com").append(nctPath(row)).append("\">")
					.append(escape(row[2])).append("</a><div class=\"bg-description\"><h3>").append(escape(row[2]))
					.append("</h3></div><span class=\"time-count\">").append(row[3]).append("</span></li>");
		}
		return html.append("</ul></body></html>").toString();
	}

	/** /video/<title without dots>.<id>.html, so that the id is the fourth dot-separated part of the address. */
	private static String nctPath(String[] row) {
		return "/video/" + row[2].toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-") + "." + row[1] + ".html";
	}

	/** The id in a video page's path: the part before ".html" and after the last '/' or '.'. */
	private static String id(String path) {
		String name = path.substring(0, path.length() - ".html".length());
		return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('.')) + 1);
	}

	/** The row of a site whose id, as the given form turns it, equals the one asked for. */
	private String[] find(String site, String asked, Function<String, String> form) {
		for (String[] row : catalogue) {
			if (row[0].startsWith(site) && form.apply(row[1]).equals(asked)) {
				return row;
			}
		}
		return null;
	}

	private static String key(String id) {
		return Integer.toHexString(("play" + id).hashCode());
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
