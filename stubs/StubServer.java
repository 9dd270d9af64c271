/*
 * Stand-in of the show's backend server, which can't be had here: a small working replacement
 * on the JDK's HTTP server and org.json. It reads its data file (stubs/data.json) at each
 * request, answers the app's list requests as DataTables' server-side protocol does, and keeps
 * user ids and likes in memory.
 * Start: java -cp <a jar with org.json> stubs/StubServer.java PORT [DATA_FILE]  (README)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
    final HttpServer server;
    final Path dataFile;
    final AtomicInteger lastUserId = new AtomicInteger();
    // user id -> breed (NPOR) -> NANIMAL of the animal liked in that breed
    final Map<String, Map<String, String>> likes = new ConcurrentHashMap<>();

    public StubServer(int port, Path dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/data.json"));
        System.out.println("Server stand-in on http://localhost:" + stub.port() + "/");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String answer;
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
            JSONObject json = answer(exchange.getRequestURI().getPath(), form(exchange), data);
            if (json == null) {
                code = 404;
                answer = "{}";
            } else {
                answer = json.toString();
            }
        } catch (JSONException | RuntimeException e) {
            code = 500;
            answer = "{}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    JSONObject answer(String path, Map<String, String> p, JSONObject data) throws JSONException {
        Map<String, String> userLikes = p.containsKey("user") ? likes.computeIfAbsent(p.get("user"), u -> new ConcurrentHashMap<>()) : new HashMap<>();
        String nanimal = p.getOrDefault("nanimal", "");
        String npor = p.getOrDefault("npor", "");
        switch (path) {
            case "/animals":
                return animals(p, data.getJSONArray("animals"));
            case "/group":
                return new JSONObject().put("cur_gr", data.getString("cur_gr")).put("time_set", data.getString("time_set"));
            case "/participants":
                return new JSONObject().put("VLADELCY", data.getJSONArray("participants"));
            case "/register":
                return status(1, "OK").put("result", String.valueOf(lastUserId.incrementAndGet()));
            case "/likes/list":
                return new JSONObject().put("data", new JSONArray(userLikes.values()));
            case "/likes/is":
                return status(1, "OK").put("result", userLikes.containsValue(nanimal) ? "1" : "0");
            case "/likes/set":
            case "/likes/unset":
                if (!data.getBoolean("voting")) {
                    return status(0, "Error").put("message", "The voting is disabled!");
                }
                // one like per user and breed: a new like in a breed moves it
                boolean done = true;
                if (path.equals("/likes/set")) {
                    userLikes.put(npor, nanimal);
                } else {
                    done = userLikes.remove(npor, nanimal);
                }
                return status(1, "OK").put("result", String.valueOf(done));
            case "/likes/win":
                return new JSONObject().put("data", data.getBoolean("voting") ? new JSONArray() : winners());
            default:
                return null;
        }
    }

    static JSONObject status(int id, String status) throws JSONException {
        return new JSONObject().put("statusId", id).put("status", status);
    }

    // the most-liked animal of each breed, with its count
    JSONArray winners() throws JSONException {
        Map<String, Map<String, Integer>> counts = new TreeMap<>();
        for (Map<String, String> userLikes : likes.values()) {
            userLikes.forEach((npor, nanimal) -> counts.computeIfAbsent(npor, k -> new TreeMap<>()).merge(nanimal, 1, Integer::sum));
        }
        JSONArray winners = new JSONArray();
        for (Map.Entry<String, Map<String, Integer>> breed : counts.entrySet()) {
            Map.Entry<String, Integer> best = null;
            for (Map.Entry<String, Integer> animal : breed.getValue().entrySet()) {
                if (best == null || animal.getValue() > best.getValue()) {
                    best = animal;
                }
            }
            winners.put(new JSONObject().put("nanimal", best.getKey()).put("npor", breed.getKey()).put("cnt", String.valueOf(best.getValue())));
        }
        return winners;
    }

    /**
     * DataTables' server side: columns[i][search][value] keeps rows whose field equals it,
     * search[value] keeps rows where a searchable column holds it (case ignored), order[k] sorts.
     */
    static JSONObject animals(Map<String, String> p, JSONArray all) throws JSONException {
        String global = p.getOrDefault("search[value]", "").toLowerCase();
        List<JSONObject> rows = new ArrayList<>();
        for (int r = 0; r < all.length(); r++) {
            JSONObject row = all.getJSONObject(r);
            boolean keep = true;
            boolean found = global.isEmpty();
            for (int i = 0; p.containsKey("columns[" + i + "][data]"); i++) {
                String value = row.optString(p.get("columns[" + i + "][data]"));
                String search = p.getOrDefault("columns[" + i + "][search][value]", "");
                keep &= search.isEmpty() || value.equals(search);
                found |= "true".equals(p.get("columns[" + i + "][searchable]")) && value.toLowerCase().contains(global);
            }
            if (keep && found) {
                rows.add(row);
            }
        }
        Comparator<JSONObject> order = (a, b) -> 0;
        for (int k = 0; p.containsKey("order[" + k + "][column]"); k++) {
            String field = p.get("columns[" + p.get("order[" + k + "][column]") + "][data]");
            if (field != null) {
                Comparator<JSONObject> byField = Comparator.comparing((JSONObject row) -> row.optString(field), StubServer::compareValues);
                order = order.thenComparing("desc".equals(p.get("order[" + k + "][dir]")) ? byField.reversed() : byField);
            }
        }
        rows.sort(order);
        // Every filtered row is returned: unlike DataTables' server-side protocol, start and
        // length are not used for paging, and draw is not echoed.
        return new JSONObject().put("recordsTotal", all.length()).put("recordsFiltered", rows.size()).put("data", new JSONArray(rows));
    }

    // numbers by value, other text as text
    static int compareValues(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }
}
