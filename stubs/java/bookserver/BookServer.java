package bookserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Stub book server, standing in for the app's two book sites. It serves the chapter files of one
 * folder (in name order; first line the title, the rest the text), read anew on each request:
 * /list.xml lists them as ChapterList elements, and /NAME.html gives chapter NAME as a GB2312 page
 * in the markup of server 1 or 2.
 * Run: java -cp target/classes bookserver.BookServer PORT SERVER(1|2) FOLDER
 */
public class BookServer {
	private static final Charset GB2312 = Charset.forName("GB2312");

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), new File(args[2]));
	}

	public static HttpServer start(int port, final int server, final File folder) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", exchange -> {
			try {
				serve(exchange, server, folder);
			} finally {
				exchange.close();
			}
		});
		http.start();
		return http;
	}

	private static void serve(HttpExchange exchange, int server, File folder) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		String[] names = folder.list((dir, name) -> !name.startsWith("."));
		Arrays.sort(names);
		String name = path.replaceFirst("\\.html$", "");
		byte[] body;
		if (path.equals("list.xml")) {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Book>\n");
			for (String each : names)
				xml.append("<ChapterList><ChapterTitle>").append(escape(chapter(folder, each).get(0)))
						.append("</ChapterTitle><ChapterUrl>").append(escape(each))
						.append(".html</ChapterUrl></ChapterList>\n");
			body = xml.append("</Book>\n").toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		} else if (path.endsWith(".html") && Arrays.asList(names).contains(name)) {
			List<String> lines = chapter(folder, name);
			String text = String.join("<br/>\n", lines.subList(1, lines.size()));
			String page = "<html><head><title>" + lines.get(0) + "</title></head><body>\n"
					+ (server == 1 ? "<div align=center>" + lines.get(0) + "</div>\n<div align=center>\n" + text
							+ "\n<div id=\"AdsT\"></div>\n"
							: "<h1>" + lines.get(0) + "</h1>\n<div id=\"BookText\">\n" + text
									+ "\n<div align=center></div>\n")
					+ "</body></html>\n";
			body = page.getBytes(GB2312);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=GB2312");
		} else {
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
			return;
		}
		exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
	}

	private static List<String> chapter(File folder, String name) throws IOException {
		return Files.readAllLines(new File(folder, name).toPath(), StandardCharsets.UTF_8);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;");
	}
}
