// Stand-in for the SDK's backend, which can't be had here: a small working replacement that answers
// the requests this library sends, from what it receives and keeps while it runs.
//   POST /first_seen                          the time it first saw the request's app token
//   POST /sessions/<tag>/logs|screenshots     keeps the uploaded file of the session tag; 429 with a
//                                             retry-after once an app token sends more uploads
//                                             within the window than the limit it was started with
// Requests carry the app token in the IBG-APP-TOKEN header.
// Run: java stubs/backend/StandInBackend.java <port> [upload limit, default 100] [window seconds, default 60]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInBackend {

    private final HttpServer server;
    private final int uploadLimit;
    private final long windowMillis;
    private final Map<String, Long> firstSeen = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, Deque<Long>> uploadTimes = new HashMap<>();

    public StandInBackend(int port, int uploadLimit, long windowSeconds) throws IOException {
        this.uploadLimit = uploadLimit;
        this.windowMillis = windowSeconds * 1000;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/first_seen", this::firstSeen);
        server.createContext("/sessions/", this::upload);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The file last uploaded for the session tag, as "logs" or "screenshots"; null when none. */
    public byte[] stored(String tag, String kind) {
        return uploads.get(tag + "/" + kind);
    }

    public void stop() {
        server.stop(0);
    }

    private void firstSeen(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("IBG-APP-TOKEN");
        if (token == null) {
            reply(exchange, 401, "{\"error\":\"no app token\"}");
            return;
        }
        long time = firstSeen.computeIfAbsent(token, t -> System.currentTimeMillis());
        reply(exchange, 200, "{\"first_seen\":" + time + "}");
    }

    private void upload(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String token = exchange.getRequestHeaders().getFirst("IBG-APP-TOKEN");
        if (!"POST".equals(exchange.getRequestMethod()) || path.length != 4
                || !(path[3].equals("logs") || path[3].equals("screenshots"))) {
            reply(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        if (token == null) {
            reply(exchange, 401, "{\"error\":\"no app token\"}");
            return;
        }
        synchronized (uploadTimes) {
            Deque<Long> times = uploadTimes.computeIfAbsent(token, t -> new ArrayDeque<>());
            long now = System.currentTimeMillis();
            while (!times.isEmpty() && times.peekFirst() <= now - windowMillis) {
                times.pollFirst();
            }
            if (times.size() >= uploadLimit) {
                long retryAfter = (times.peekFirst() + windowMillis - now + 999) / 1000;
                reply(exchange, 429, "{\"retry_after\":" + retryAfter + "}");
                return;
            }
            times.addLast(now);
        }
        byte[] file = filePart(exchange);
        if (file == null) {
            reply(exchange, 400, "{\"error\":\"no file part\"}");
            return;
        }
        uploads.put(path[2] + "/" + path[3], file);
        reply(exchange, 200, "{\"session\":\"" + path[2] + "\",\"bytes\":" + file.length + "}");
    }

    /** The content of the first part of a multipart body, or null when there is none. */
    private static byte[] filePart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        int end = start < 0 ? -1
                : indexOf(body, ("\r\n--" + type.substring(at + 9)).getBytes(StandardCharsets.ISO_8859_1), start + 4);
        return end < 0 ? null : Arrays.copyOfRange(body, start + 4, end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            if (Arrays.equals(data, i, i + pattern.length, pattern, 0, pattern.length)) {
                return i;
            }
        }
        return -1;
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        StandInBackend backend = new StandInBackend(Integer.parseInt(args[0]),
                args.length > 1 ? Integer.parseInt(args[1]) : 100, args.length > 2 ? Long.parseLong(args[2]) : 60);
        System.out.println("Stand-in backend listening on " + backend.baseUrl());
    }
}
