/*
 * Stand-in for the lab's version server, which can't be had here (JDK only).
 * GET /getversion.php?prog=NAME answers the current version held for NAME, 404 for a program it does not know.
 * Start: java stubs/versioncheck/VersionServer.java PORT NAME=VERSION ...
 */
package versioncheck;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VersionServer {
    private final Map<String, String> versions = new ConcurrentHashMap<>();
    private final HttpServer server;

    public VersionServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/getversion.php", this::answer);
    }

    public void setVersion(String prog, String version) {
        versions.put(prog, version);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String prog = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("prog=")) {
                prog = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
            }
        }
        String version = prog == null ? null : versions.get(prog);
        byte[] body = (version == null ? "unknown program" : version).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(version == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        VersionServer server = new VersionServer(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            server.setVersion(pair[0], pair[1]);
        }
        server.start();
    }
}
