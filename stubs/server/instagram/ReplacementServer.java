package instagram;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Replacement for Instagram's private API server, which can't be had here. It serves, on
 * 127.0.0.1, the endpoints the app calls, from a list of users (pk, user name, password, full
 * name, picture address, whom each follows by user name): sign-in with a session cookie,
 * followers and following in pages of a given size, follow, unfollow, user name info and user
 * search. Every answer is computed from the users and the changes made since.
 */
public class ReplacementServer {
    public static class User {
        public long pk;
        public String username;
        public String password;
        public String full_name;
        public String profile_pic_url;
        public List<String> follows = new ArrayList<>();
    }

    private static final String ROOT = "/api/v1/";
    private static final ObjectMapper JSON = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final int pageSize;
    private HttpServer http;

    public ReplacementServer(List<User> users, int pageSize) {
        for (User user : users) {
            this.users.put(user.username, user);
        }
        this.pageSize = pageSize;
    }

    public static ReplacementServer fromFile(File json, int pageSize) throws IOException {
        return new ReplacementServer(JSON.readValue(json, new TypeReference<List<User>>() {
        }), pageSize);
    }

    /** Starts on a free port of 127.0.0.1 and answers the API's root address. */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext(ROOT, this::handle);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + ROOT;
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized User user(String username) {
        return users.get(username);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Map<String, Object> answer = new LinkedHashMap<>();
        synchronized (this) {
            String path = exchange.getRequestURI().getPath().substring(ROOT.length());
            String[] parts = path.split("/");
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            JsonNode body = payload(exchange);
            User me = sessions.get(cookie(exchange, "sessionid"));
            if (path.equals("accounts/login/")) {
                User user = users.get(body.path("username").asText());
                if (user == null || !user.password.equals(body.path("password").asText())) {
                    status = 400;
                    answer.put("message", user == null ? "The username you entered doesn't appear to belong to an account."
                            : "The password you entered is incorrect. Please try again.");
                    answer.put("error_type", user == null ? "invalid_user" : "bad_password");
                } else {
                    String session = UUID.randomUUID().toString();
                    sessions.put(session, user);
                    exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + session + "; Path=/");
                    answer.put("logged_in_user", summary(user));
                }
            } else if (me == null) {
                status = 403;
                answer.put("message", "login_required");
            } else if (path.equals("qe/sync/")) {
                answer.put("experiments", new ArrayList<>());
            } else if (parts[0].equals("friendships") && (parts[1].equals("create") || parts[1].equals("destroy"))) {
                User target = byPk(parts[2]);
                if (target == null) {
                    status = 404;
                    answer.put("message", "User not found");
                } else {
                    me.follows.remove(target.username);
                    if (parts[1].equals("create")) {
                        me.follows.add(target.username);
                    }
                    answer.put("friendship_status", Map.of("following", me.follows.contains(target.username)));
                }
            } else if (parts[0].equals("friendships") && parts.length == 3 && byPk(parts[1]) != null) {
                User target = byPk(parts[1]);
                List<User> list = parts[2].equals("followers") ? followers(target) : following(target);
                int from = query.containsKey("max_id") ? Integer.parseInt(query.get("max_id")) : 0;
                int to = Math.min(from + pageSize, list.size());
                List<Object> page = new ArrayList<>();
                for (User user : list.subList(Math.min(from, to), to)) {
                    page.add(summary(user));
                }
                answer.put("users", page);
                answer.put("big_list", to < list.size());
                answer.put("next_max_id", to < list.size() ? String.valueOf(to) : null);
                answer.put("page_size", pageSize);
            } else if (parts[0].equals("users") && parts.length == 3 && parts[2].equals("usernameinfo")) {
                User target = users.get(parts[1]);
                if (target == null) {
                    status = 404;
                    answer.put("message", "User not found");
                } else {
                    Map<String, Object> info = summary(target);
                    info.put("follower_count", followers(target).size());
                    info.put("following_count", following(target).size());
                    answer.put("user", info);
                }
            } else if (path.equals("users/search/")) {
                String wanted = query.getOrDefault("query", "").toLowerCase();
                List<Object> found = new ArrayList<>();
                for (User user : users.values()) {
                    if (user.username.toLowerCase().contains(wanted) || user.full_name.toLowerCase().contains(wanted)) {
                        found.add(summary(user));
                    }
                }
                answer.put("num_results", found.size());
                answer.put("users", found);
            } else {
                status = 404;
                answer.put("message", "Page not found");
            }
        }
        answer.put("status", status == 200 ? "ok" : "fail");
        byte[] bytes = JSON.writeValueAsBytes(answer);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private User byPk(String pk) {
        for (User user : users.values()) {
            if (String.valueOf(user.pk).equals(pk)) {
                return user;
            }
        }
        return null;
    }

    private List<User> followers(User target) {
        List<User> list = new ArrayList<>();
        for (User user : users.values()) {
            if (user.follows.contains(target.username)) {
                list.add(user);
            }
        }
        return list;
    }

    private List<User> following(User target) {
        List<User> list = new ArrayList<>();
        for (String name : target.follows) {
            if (users.containsKey(name)) {
                list.add(users.get(name));
            }
        }
        return list;
    }

    private static Map<String, Object> summary(User user) {
        Map<String, Object> summary = new LinkedHashMap<>();
        summary.put("pk", user.pk);
        summary.put("username", user.username);
        summary.put("full_name", user.full_name);
        summary.put("profile_pic_url", user.profile_pic_url);
        return summary;
    }

    /** The JSON of a POST's signed_body, "SIGNATURE.{json}"; empty for other requests. */
    private static JsonNode payload(HttpExchange exchange) throws IOException {
        String signed = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("signed_body");
        return signed == null ? JSON.createObjectNode() : JSON.readTree(signed.substring(signed.indexOf('.') + 1));
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String cookie(HttpExchange exchange, String name) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String pair : header.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return null;
    }
}
