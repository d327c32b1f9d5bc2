package unnamed;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import gartaVio.WindMidlet;

import static org.junit.Assert.assertTrue;

/**
 * Test support: starts the real MIDlet in MicroEmulator's headless host, beside a server on
 * 127.0.0.1 that answers for the station pages as the program's HTTP proxy. Each test class runs
 * in a JVM of its own, so one start a class.
 */
public class Phone {

    /** Served bodies by request path; "302 <url>" answers with a redirect. Unknown paths get 404. */
    public static final Map<String, String> pages = new ConcurrentHashMap<>();
    public static final java.util.List<String> requested = new CopyOnWriteArrayList<>();
    public static HttpServer server;
    public static WindMidlet midlet;

    public static WindMidlet start(String... rms) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().toString());
            String body = pages.getOrDefault(exchange.getRequestURI().getPath(), "");
            int code = body.isEmpty() ? 404 : 200;
            if (body.startsWith("302 ")) {
                exchange.getResponseHeaders().set("Location", body.substring(4));
                code = 302;
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        Headless.main(new String[]{"--rms", rms.length > 0 ? rms[0] : "memory",
                                   "--appclassloader", "system", "gartaVio.WindMidlet"});
        // Every start shows the registration form first; tests go on from there with Trial.
        waitFor(() -> current() instanceof RegistrationForm);
        midlet = (WindMidlet) MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    public static Displayable current() {
        MIDlet running = MIDletBridge.getCurrentMIDlet();
        return running == null ? null : Display.getDisplay(running).getCurrent();
    }

    /** Goes to the station list the way a user does (Trial or Location), and selects a station. */
    public static WindRoseCanvas choose(int station) throws InterruptedException {
        Displayable screen = current();
        midlet.commandAction(screen instanceof RegistrationForm ? WindMidlet.trialCommand
                                                                : WindMidlet.locationCommand, screen);
        List list = shown(List.class);
        list.setSelectedIndex(station, true);
        midlet.commandAction(List.SELECT_COMMAND, list);
        return shown(WindRoseCanvas.class);
    }

    /** Waits until the readings hold count records and the fetch is done. */
    public static WindReadings loaded(int count) throws InterruptedException {
        WindReadings readings = midlet.getReadings();
        waitFor(() -> readings.getCount() == count && readings.getStatus() == WindReadings.DONE);
        return readings;
    }

    /** Waits until the display shows a screen of the given type, and returns it. */
    public static <T> T shown(Class<T> type) throws InterruptedException {
        waitFor(() -> type.isInstance(current()));
        return type.cast(current());
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue("timed out on " + current(), condition.getAsBoolean());
    }

    /** A station page in the layout of the GLERL pages; each row is "hhmm speed direction gust max". */
    public static String page(String... rows) {
        StringBuilder page = new StringBuilder("<html><pre>----Previous 3 Hourly Observations\n"
                                               + "YEAR DOY TIME SPEED DIR GUST MAX\n");
        for (String row : rows) {
            page.append(Calendar.getInstance().get(Calendar.YEAR)).append(" 351 ").append(row).append('\n');
        }
        return page.append("</pre></html>").toString();
    }

    public static String path(int station) {
        return Stations.getUrl(station).substring("http://www.glerl.noaa.gov".length());
    }

    /** The waterfall's five bearing labels, the last strings it draws once the fetch is done. */
    public static java.util.List<String> labels(WindRoseCanvas canvas) {
        java.util.List<String> drawn = paint(canvas);
        return drawn.subList(drawn.size() - 5, drawn.size());
    }

    /** Paints the canvas on a Graphics that records the strings drawn, and returns them. */
    public static java.util.List<String> paint(WindRoseCanvas canvas) {
        java.util.List<String> drawn = new ArrayList<>();
        canvas.paint(new Graphics() {
            public void drawString(String s, int x, int y, int anchor) {
                drawn.add(s);
            }
            public void setColor(int r, int g, int b) {
            }
            public void setFont(Font font) {
            }
            public void setStrokeStyle(int style) {
            }
            public void drawLine(int x1, int y1, int x2, int y2) {
            }
            public void drawRect(int x, int y, int w, int h) {
            }
            public void fillRect(int x, int y, int w, int h) {
            }
            public void drawArc(int x, int y, int w, int h, int start, int arc) {
            }
        });
        return drawn;
    }
}
