import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the web page list of recent quakes that NETWORK reads, which cannot be reached here.
 * Run as: java stubs/QuakeSource.java <quakes file> <port>, then start the program with
 * -Dquakes.source=http://localhost:<port>/?view=
 * The quakes file is CSV, one quake a line: id, UTC date (yyyy-MM-dd HH:mm:ss.S), latitude,
 * longitude, depth, magnitude, region, with signed degrees. It is read again for every page, newest
 * quake first, PAGE_SIZE quakes a page; a page past the last quake has an empty table.
 */
public class QuakeSource {
	static final int PAGE_SIZE = 10;

	public static void main(String[] args) throws IOException {
		Path quakes = Path.of(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[1])), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			int view = Integer.parseInt(query.substring(query.indexOf("view=") + 5));
			byte[] body = page(quakes, view).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** The page's fifth tbody holds the quakes, one tr a quake, its cells where NETWORK reads them. */
	static String page(Path quakes, int view) throws IOException {
		List<String[]> rows = Files.readAllLines(quakes).stream().filter(line -> !line.isBlank())
				.map(line -> line.split(",", 7))
				.sorted(Comparator.comparing((String[] quake) -> quake[1].trim()).reversed())
				.skip((long) (view - 1) * PAGE_SIZE).limit(PAGE_SIZE).collect(Collectors.toList());
		StringBuilder html = new StringBuilder("<html><body>");
		for (int i = 0; i < 4; i++)
			html.append("<table><tbody><tr><td></td></tr></tbody></table>");
		html.append("<table><tbody>");
		int n = 0;
		for (String[] quake : rows) {
			String latitude = quake[2].trim(), longitude = quake[3].trim();
			html.append("<tr class=\"ligne").append(++n % 2 + 1).append("\" id=\"").append(quake[0].trim()).append("\">")
					.append("<td></td><td></td><td></td>")
					.append("<td><a>").append(quake[1].trim()).append("</a></td>")
					.append("<td>").append(latitude.replace("-", "")).append("</td>")
					.append("<td>").append(latitude.startsWith("-") ? "S" : "N").append("</td>")
					.append("<td>").append(longitude.replace("-", "")).append("</td>")
					.append("<td>").append(longitude.startsWith("-") ? "W" : "E").append("</td>")
					.append("<td>").append(quake[4].trim()).append("</td><td></td>")
					.append("<td>").append(quake[5].trim()).append("</td>")
					.append("<td>").append(quake[6].trim()).append("</td></tr>");
		}
		return html.append("</tbody></table></body></html>").toString();
	}
}
