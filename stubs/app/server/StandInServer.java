// Stand-in for the app's own REST server (https://restapi.app.example/app/<endpoint>, called by app.api.ApiClient), which
// cannot be had: a small HTTP server on 127.0.0.1 that speaks the same protocol (POST body and reply encrypted with
// com.qualera.gen.Crypto under ApiClient.buildKey(<Bearer product key>)) and does the real work on what it is sent, in memory.
// Licence and billing endpoints never grant anything: pin_activation always refuses, payments are not available.
// Start: StandInServer.start(port) / stop(), or main(port); point the app at it with AppConfig.serverUrl = "http://127.0.0.1:<port>".
package app.server;

import app.api.ApiClient;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.qualera.gen.Crypto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
    private static HttpServer server;
    private static final Gson gson = new Gson();

    // everything below is keyed by the device's product key (the Bearer token)
    private static final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private static final Map<String, Map<String, Map<String, Object>>> scores = new LinkedHashMap<>();
    private static final Map<String, Map<String, Integer>> usage = new LinkedHashMap<>();
    private static final Map<String, List<Object>> chats = new LinkedHashMap<>();
    private static final Map<String, List<Object>> started = new LinkedHashMap<>();     // "<round>/<key>" -> subjects
    private static final Map<String, Map<String, Object>> submissions = new LinkedHashMap<>(); // "<round>/<key>" -> row

    /** Starts a fresh server on 127.0.0.1:port (0 = any free port) and returns the port it listens on. */
    public static synchronized int start(int port) throws Exception {
        stop();
        users.clear(); scores.clear(); usage.clear(); chats.clear(); started.clear(); submissions.clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app/", StandInServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server on http://127.0.0.1:" + port + " (set AppConfig.serverUrl / -Dapp.server to it)");
    }

    private static void handle(HttpExchange exchange) throws java.io.IOException {
        byte[] out;
        int code = 200;
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String productKey = auth.substring("Bearer ".length());
            String key = ApiClient.buildKey(productKey);
            Map<String, Object> params = gson.fromJson(Crypto.decrypt(read(exchange.getRequestBody()), key), LinkedTreeMap.class);
            String endpoint = exchange.getRequestURI().getPath().substring("/app/".length());
            Map<String, Object> reply;
            synchronized (StandInServer.class) {
                reply = answer(endpoint, productKey, params);
            }
            out = Crypto.encrypt(gson.toJson(reply), key).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            code = 400;
            out = ("Bad request: " + e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        return buf.toString("UTF-8");
    }

    private static Map<String, Object> answer(String endpoint, String productKey, Map<String, Object> params) {
        Map<String, Object> reply = new LinkedHashMap<>();
        Map<String, Object> user = register(productKey, params, reply);
        int round = params.containsKey("round") ? ((Number) params.get("round")).intValue() : 0;

        if (endpoint.equals("sync")) {
            Map<String, Map<String, Object>> best = scores.computeIfAbsent(productKey, k -> new LinkedHashMap<>());
            best.putAll((Map<String, Map<String, Object>>) params.get("performance"));
            Map<String, Integer> counts = usage.computeIfAbsent(productKey, k -> new LinkedHashMap<>());
            Map<String, String> countText = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) params.get("usage")).entrySet())
                counts.merge(e.getKey(), ((Number) e.getValue()).intValue(), Math::max);
            for (Map.Entry<String, Integer> e : counts.entrySet()) countText.put(e.getKey(), String.valueOf(e.getValue()));
            chats.computeIfAbsent(productKey, k -> new ArrayList<>()).addAll((List<Object>) params.get("chat"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("usage", gson.toJson(countText));
            return ok(reply, "Synchronized.", data);
        }
        if (endpoint.equals("leaderboard")) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map.Entry<String, Map<String, Map<String, Object>>> u : scores.entrySet()) {
                for (Map<String, Object> s : u.getValue().values()) {
                    if (!String.valueOf(s.get("tag")).equals(params.get("tag")) || !String.valueOf(s.get("subject")).equals(params.get("subject")))
                        continue;
                    Map<String, Object> row = profile(users.get(u.getKey()));
                    row.put("score", s.get("score"));
                    row.put("percent", s.get("percent"));
                    row.put("time", s.get("time"));
                    rows.add(row);
                }
            }
            rank(rows, "score", "time");
            return ok(reply, "Successful", rows);
        }
        if (endpoint.equals("challenge_start")) {
            started.put(round + "/" + productKey, (List<Object>) params.get("subjects"));
            return ok(reply, "Round " + round + " started.", null);
        }
        if (endpoint.equals("challenge_submit")) {
            if (!started.containsKey(round + "/" + productKey))
                return fail(reply, "You did not start round " + round + ".");
            Map<String, Object> row = profile(user);
            row.put("round", round);
            row.put("results", gson.toJson(params.get("results")));
            row.put("total_score", params.get("total_score"));
            row.put("total_time", params.get("total_time"));
            submissions.put(round + "/" + productKey, row);
            return ok(reply, "Your result for round " + round + " has been submitted.", null);
        }
        if (endpoint.equals("challenge_scoreboard")) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> row : submissions.values())
                if (row.get("round").equals(round)) rows.add(row);
            rank(rows, "total_score", "total_time");
            return ok(reply, "Successful", rows);
        }
        if (endpoint.equals("pin_activation"))
            return fail(reply, "The PIN is invalid or has already been used.");
        if (endpoint.equals("pay_online") || endpoint.startsWith("google_"))
            return fail(reply, "Payment is not available at the moment.");
        if (endpoint.equals("price_list"))
            return fail(reply, "The price list is not available at the moment.");
        if (endpoint.equals("sales_point"))
            return fail(reply, "No sales point is available in " + params.get("city") + ", " + params.get("state") + ".");
        if (endpoint.equals("error_report") || endpoint.equals("feedback") || endpoint.startsWith("notify/"))
            return ok(reply, "Received. Thank you.", null);
        return fail(reply, "Unknown request: " + endpoint);
    }

    // Keeps the sender's profile; a user without a username gets one, sent back as "uname".
    private static Map<String, Object> register(String productKey, Map<String, Object> params, Map<String, Object> reply) {
        Map<String, Object> user = new LinkedHashMap<>((Map<String, Object>) params.get("user"));
        user.put("platform", ((Map<String, Object>) params.get("device")).get("platform"));
        Map<String, Object> known = users.get(productKey);
        String username = String.valueOf(user.get("username"));
        if (username.trim().length() < 2) {
            String base = String.valueOf(user.get("name")).toLowerCase().replaceAll("[^a-z0-9]", "");
            username = known != null ? known.get("username").toString() : (base.isEmpty() ? "user" : base) + (users.size() + 1);
            user.put("username", username);
            reply.put("uname", username);
        }
        users.put(productKey, user);
        return user;
    }

    private static Map<String, Object> profile(Map<String, Object> user) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String field : new String[]{"username", "name", "state", "country", "platform", "school"})
            row.put(field, user.get(field) == null ? "" : user.get(field));
        return row;
    }

    // Highest score first; equal scores: less time first
    private static void rank(List<Map<String, Object>> rows, String score, String time) {
        Collections.sort(rows, (a, b) -> {
            int c = Double.compare(((Number) b.get(score)).doubleValue(), ((Number) a.get(score)).doubleValue());
            return c != 0 ? c : Double.compare(((Number) a.get(time)).doubleValue(), ((Number) b.get(time)).doubleValue());
        });
    }

    private static Map<String, Object> ok(Map<String, Object> reply, String message, Object data) {
        reply.put("status", true);
        reply.put("message", message);
        if (data != null) reply.put("data", data);
        return reply;
    }

    private static Map<String, Object> fail(Map<String, Object> reply, String message) {
        reply.put("status", false);
        reply.put("message", message);
        return reply;
    }
}
