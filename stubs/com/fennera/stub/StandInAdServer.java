// Stand-in for the ad servers (ad request, bacon list, AUID, impressions, images and scripts):
// a plain local HTTP server on 127.0.0.1 that answers from a data folder. A run points
// Url.DOMAIN_PROTOCOL at it (http://127.0.0.1:PORT/), so requests arrive as /<host>/<path>?query.
package com.fennera.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Local stand-in for the ad servers. Ads come from {@code <data>/ads/UNIT.json}, bacon lists from
 * {@code <data>/bacon/UNIT.json}, other files from {@code <data>/files/<host>/<path>}; AUIDs and
 * impressions are answered from the request and kept for inspection.
 */
public class StandInAdServer {

    private final File dataDir;
    private final Map<String, Map<String, String>> adRequests = new HashMap<>();
    private final Map<String, String> auids = new HashMap<>();
    private final List<Map<String, String>> impressions = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    public StandInAdServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Binds 127.0.0.1 on the port (0 = a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    /** The form fields of the last ad request for the unit, or null when none came. */
    public synchronized Map<String, String> lastAdRequest(String unit) {
        return adRequests.get(unit);
    }

    public synchronized int impressionCount() {
        return impressions.size();
    }

    public synchronized List<Map<String, String>> impressions() {
        return new ArrayList<>(impressions);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            int slash = path.indexOf('/', 1);
            String host = slash < 0 ? path.substring(1) : path.substring(1, slash);
            String rest = slash < 0 ? "" : path.substring(slash);
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));

            if (rest.endsWith("/servlet/adbnMobileBanner")) {
                String unit = query.get("s");
                synchronized (this) {
                    adRequests.put(unit, form);
                }
                sendFile(exchange, new File(dataDir, "ads/" + unit + ".json"), "application/json; charset=utf-8");
            } else if (rest.endsWith("/BACON") && "availableUrlList".equals(query.get("type"))) {
                String[] parts = rest.split("/");
                sendFile(exchange, new File(dataDir, "bacon/" + parts[parts.length - 2] + ".json"), "application/json; charset=utf-8");
            } else if (rest.endsWith("/servlet/auid")) {
                String auid;
                synchronized (this) {
                    auid = auids.computeIfAbsent(query.get("adid"), k -> UUID.randomUUID().toString());
                }
                exchange.getResponseHeaders().add("Set-Cookie", "auid=" + auid + "; Path=/");
                send(exchange, 200, "text/plain; charset=utf-8", auid.getBytes(StandardCharsets.UTF_8));
            } else if (rest.endsWith("/VIEW")) {
                synchronized (this) {
                    impressions.add(form);
                }
                System.out.println("impression " + rest + " increaseViewKey=" + form.get("increaseViewKey")
                        + " target=" + form.get("target") + " count=" + form.get("count"));
                send(exchange, 200, "application/json; charset=utf-8", "{\"result\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                sendFile(exchange, new File(dataDir, "files/" + host + rest), contentType(rest));
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty())
            return fields;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static String contentType(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "jpg": return "image/jpeg";
            case "gif": return "image/gif";
            case "js": return "application/javascript; charset=utf-8";
            case "html": return "text/html; charset=utf-8";
            case "json": return "application/json; charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    private static void sendFile(HttpExchange exchange, File file, String type) throws IOException {
        if (file.isFile())
            send(exchange, 200, type, Files.readAllBytes(file.toPath()));
        else
            send(exchange, 404, "text/plain; charset=utf-8", ("not found: " + file).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Usage: StandInAdServer <port> <dataDir>; runs until killed. */
    public static void main(String[] args) throws IOException {
        int port = new StandInAdServer(new File(args[1])).start(Integer.parseInt(args[0]));
        System.out.println("Set Url.DOMAIN_PROTOCOL to http://127.0.0.1:" + port + "/");
    }
}
