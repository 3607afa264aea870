/*
 * Stand-in for the collection server that the SDK uploads to (not to be had here). It takes the
 * SDK's form POST (crc, data_list, gzip, instant_event), checks that crc is data_list's
 * String.hashCode(), decodes Base64 then gzip, prints each event as one JSON line and answers 200;
 * a bad crc or an undecodable body gets 400 and a line on stderr that says why.
 *
 * Run: java stubs/collector/com/zennotec/collector/CollectorServer.java PORT
 */
package com.zennotec.collector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class CollectorServer {
    private final HttpServer mServer;
    private final PrintStream mOut;

    public CollectorServer(int port, PrintStream out) throws IOException {
        mOut = out;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        CollectorServer server = new CollectorServer(Integer.parseInt(args[0]), System.out);
        server.start();
        System.err.println("collector listening on http://127.0.0.1:" + server.getPort() + "/");
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String error = null;
        List<String> events = null;
        Map<String, String> form = parseForm(body);
        String dataList = form.get("data_list");
        if (!"POST".equals(exchange.getRequestMethod()) || dataList == null) {
            error = "not a form POST with data_list";
        } else if (!String.valueOf(dataList.hashCode()).equals(form.get("crc"))) {
            error = "bad crc " + form.get("crc") + ", expected " + dataList.hashCode();
        } else {
            try {
                byte[] bytes = Base64.getDecoder().decode(dataList);
                if ("1".equals(form.get("gzip"))) {
                    bytes = new GZIPInputStream(new ByteArrayInputStream(bytes)).readAllBytes();
                }
                events = splitArray(new String(bytes, StandardCharsets.UTF_8));
            } catch (Exception e) {
                error = "undecodable data_list: " + e;
            }
        }
        if (error != null) {
            System.err.println("collector: 400 " + error);
            respond(exchange, 400, error);
            return;
        }
        synchronized (mOut) {
            for (String event : events) {
                mOut.println(event);
            }
            mOut.flush();
        }
        respond(exchange, 200, "ok");
    }

    private static void respond(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /**
     * The top-level objects of a JSON array, each as its own text.
     */
    private static List<String> splitArray(String json) {
        String text = json.trim();
        if (!text.startsWith("[") || !text.endsWith("]")) {
            throw new IllegalArgumentException("not a JSON array");
        }
        List<String> items = new ArrayList<>();
        int depth = 0;
        int start = -1;
        boolean inString = false;
        for (int i = 1; i < text.length() - 1; i++) {
            char c = text.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                if (depth++ == 0) {
                    start = i;
                }
            } else if (c == '}' && --depth == 0) {
                items.add(text.substring(start, i + 1));
            }
        }
        if (depth != 0 || inString) {
            throw new IllegalArgumentException("unbalanced JSON");
        }
        return items;
    }
}
