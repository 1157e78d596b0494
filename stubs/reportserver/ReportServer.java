// Stand-in for the report server that receives the app's signed event batches: a small HTTP server
// on 127.0.0.1 (the JDK's HttpServer). It checks the body's shape (app_id, rr0q, fq02 an array of
// events) and its md5 sign, keeps the events (once per "s82r"), and answers 200, or 500 while told
// to fail.
package reportserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class ReportServer {
    private final HttpServer server;
    private final String signKey;
    private final Set<String> ids = new HashSet<>();
    public final List<JsonObject> events = new ArrayList<>();
    /** Sizes of the accepted batches, in order. */
    public final List<Integer> batches = new ArrayList<>();
    public volatile int rejected;
    public volatile int failed;
    /** While set, every request is answered 500. */
    public volatile boolean failing;

    public ReportServer(String signKey) throws IOException {
        this.signKey = signKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/report", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = JsonParser.parseString(text).getAsJsonObject();
            JsonArray list = body.getAsJsonArray("fq02");
            boolean valid = body.has("app_id") && body.get("rr0q").isJsonObject() && list != null
                    && md5(signedText(body) + signKey).equals(body.get("sign").getAsString());
            if (!valid) {
                status = 400;
                rejected++;
            } else if (failing) {
                status = 500;
                failed++;
            } else {
                synchronized (this) {
                    batches.add(list.size());
                    for (JsonElement e : list) {
                        JsonObject event = e.getAsJsonObject();
                        if (ids.add(event.get("s82r").getAsString())) events.add(event);
                    }
                    notifyAll();
                }
            }
        } catch (RuntimeException e) {
            status = 400;
            rejected++;
        }
        byte[] answer = (status == 200 ? "{\"code\":0}" : "{\"code\":1}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** Waits until an event of this type ("uiem") has arrived; returns it, or null after timeoutMs. */
    public synchronized JsonObject await(String type, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (JsonObject e : events) {
                if (type.equals(e.get("uiem").getAsString())) return e;
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) return null;
            wait(left);
        }
    }

    public synchronized List<String> types() {
        List<String> types = new ArrayList<>();
        for (JsonObject e : events) types.add(e.get("uiem").getAsString());
        return types;
    }

    /** Sorted top-level keys but sign and fq02, each as key=value; nested objects keep their order. */
    static String signedText(JsonObject body) {
        StringBuilder sb = new StringBuilder();
        for (String key : new TreeSet<>(body.keySet())) {
            if (!key.equals("sign") && !key.equals("fq02")) sb.append(key).append('=').append(flat(body.get(key)));
        }
        return sb.toString();
    }

    private static String flat(JsonElement e) {
        if (e == null || e.isJsonNull()) return "null";
        if (e.isJsonPrimitive()) return e.getAsString();
        StringBuilder sb = new StringBuilder();
        if (e.isJsonObject()) {
            sb.append('{');
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                sb.append(m.getKey()).append('=').append(flat(m.getValue()));
            }
            return sb.append('}').toString();
        }
        sb.append('[');
        for (JsonElement item : e.getAsJsonArray()) sb.append(sb.length() > 1 ? "," : "").append(flat(item));
        return sb.append(']').toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
