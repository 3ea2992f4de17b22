// Stand-in for the game's servers, which are not here: one in-process HTTP server (the JDK's
// com.sun.net.httpserver, state in memory, bound to 127.0.0.1 only) for the MiGame SDK API, the
// PeldaDex API and the platform account API. Each API registers its paths from a class of its own
// in this package. The SDK configs in src/main/assets point every URL at it; its port is taken from
// the MiGame config's SDK_SERVER_BASEURL, the one setting.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class GameServer {

    static final String CONFIG = "src/main/assets/mi_osdk_configs.properties";

    private static GameServer instance;

    private final HttpServer http;

    private GameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.start();
    }

    /** Starts the server once, on the port of the configured base URL; later calls return it. */
    public static synchronized GameServer start() {
        if (instance == null) {
            try (InputStream in = new FileInputStream(CONFIG)) {
                Properties p = new Properties();
                p.load(in);
                URI base = URI.create(p.getProperty("SDK_SERVER_BASEURL"));
                instance = new GameServer(base.getPort());
                MiGameApi.register(instance);
                PeldaDexApi.register(instance);
                PeldaDexTouristApi.register(instance);
                PlatformAccountApi.register(instance);
                MiGamePayApi.register(instance);
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server could not start", e);
            }
            System.out.println("GameServer listening on " + instance.baseUrl());
        }
        return instance;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void route(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    public static String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        InputStream in = ex.getRequestBody();
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Parses a query string or a form body (a=1&b=2). */
    public static Map<String, String> form(String text) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    public static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
