/*
 * Stand-in for Twitter's REST API 1.1, which cannot be had here. It answers the calls that twitter4j
 * makes for the app (users/show, followers/ids, friends/ids) from a data file of accounts, one a line,
 * tab-separated: id, name, screen name, picture URL, follower ids, friend ids (ids comma-separated).
 * Point twitter4j at it with -Dtwitter4j.restBaseURL=http://127.0.0.1:<port>/1.1/
 * Run: java stubs/twitterapi/TwitterApiStandIn.java <data file> <port>
 */
package twitterapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class TwitterApiStandIn {

    private final Map<String, String[]> accounts = new HashMap<>();
    private final HttpServer server;
    public final AtomicInteger requests = new AtomicInteger();

    public TwitterApiStandIn(Path data, int port) throws IOException {
        for (String line : Files.readAllLines(data)) {
            if (!line.isBlank()) {
                String[] fields = line.split("\t", -1);
                accounts.put(fields[0], fields);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/1.1/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Requests are answered without any OAuth check, unlike Twitter, which refuses unsigned
        // calls.
        requests.incrementAndGet();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String path = exchange.getRequestURI().getPath();
        // Accounts are looked up by user_id alone; Twitter also accepts screen_name on these
        // calls, which here gives 404.
        String[] account = accounts.get(query.get("user_id"));
        int status = 200;
        String body;
        if (account == null) {
            status = 404;
            body = "{\"errors\":[{\"code\":50,\"message\":\"User not found.\"}]}";
        } else if (path.endsWith("/users/show.json")) {
            body = "{\"id\":" + account[0] + ",\"name\":" + quote(account[1]) + ",\"screen_name\":" + quote(account[2])
                    + ",\"profile_image_url\":" + quote(account[3]) + "}";
        } else if (path.endsWith("/followers/ids.json") || path.endsWith("/friends/ids.json")) {
            String ids = account[path.endsWith("/followers/ids.json") ? 4 : 5].trim();
            List<String> list = ids.isEmpty() ? new ArrayList<>() : Arrays.asList(ids.split(","));
            int count = Integer.parseInt(query.getOrDefault("count", "5000"));
            // The cursor parameter is ignored, all ids come in one page with next_cursor 0, and
            // count has no 5000 cap, whereas Twitter pages these lists.
            body = "{\"ids\":[" + String.join(",", list.subList(0, Math.min(count, list.size())))
                    + "],\"next_cursor\":0,\"previous_cursor\":0}";
        } else {
            status = 404;
            body = "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        TwitterApiStandIn standIn = new TwitterApiStandIn(Path.of(args[0]), Integer.parseInt(args[1]));
        System.out.println("Twitter API stand-in at http://127.0.0.1:" + standIn.port() + "/1.1/");
    }
}
