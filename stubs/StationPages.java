/*
 * Stand-in for the GLERL station pages, http://www.glerl.noaa.gov/metdata/<code>/prev3.html, which
 * can't be reached here. Run it with `java stubs/StationPages.java <port>` from the project's root,
 * and start the program with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>, so that the fixed
 * addresses in Stations come here. Each station's readings come from stubs/readings/<code>.txt, one
 * a line (hhmm speed direction gust max), newest first; they are served as today's rows in the
 * layout that WindDataParser reads. A station with no file gets 404.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;

public class StationPages {

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/metdata/", exchange -> {
            // Through a proxy the request names the whole address; its path is /metdata/<code>/prev3.html.
            String[] parts = exchange.getRequestURI().getPath().split("/");
            Path file = parts.length == 4 && parts[3].equals("prev3.html")
                    ? Paths.get("stubs", "readings", parts[2] + ".txt") : null;
            int code = 404;
            String body = "No such station";
            if (file != null && Files.isRegularFile(file)) {
                code = 200;
                body = page(file);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("Station pages stand-in on 127.0.0.1:" + args[0]);
    }

    private static String page(Path file) throws IOException {
        LocalDate today = LocalDate.now();
        StringBuilder page = new StringBuilder("<html><body><pre>\n")
                .append("----Previous 3 Hourly Great Lakes Meteorological Observations\n")
                .append("YEAR DOY TIME SPEED DIR GUST MXSPD\n");
        for (String line : Files.readAllLines(file)) {
            if (!line.trim().isEmpty()) {
                page.append(today.getYear()).append(' ').append(today.getDayOfYear()).append(' ')
                        .append(line.trim()).append('\n');
            }
        }
        return page.append("</pre></body></html>\n").toString();
    }
}
