/*
 * Stand-in for the outside services the app names, which can't be had here, in one small server:
 *  - the members service (http://members.service.example): sign-in is not rebuilt; it keeps accounts
 *    in memory, registers, logs in, refuses a wrong password and answers the account or guest check
 *    with ended 0 and created now, so the app's own trial rule sets the end;
 *  - the pay site (http://web.service.example): billing is not rebuilt; it always answers unpaid and
 *    never sends the page to its root or a /tip address;
 *  - the config server (ConfigInit's sandbox.example address): serves stubs/config.json.
 * It tells them apart by the Host header. Run: java stubs/ServicesStandIn.java [port], then point
 * the app's HTTP at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=port.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServicesStandIn {
    static final Map<String, String> PASSWORDS = new ConcurrentHashMap<>();
    static final Map<String, String> MIDS = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ServicesStandIn::handle);
        server.start();
        System.out.println("stand-in services on 127.0.0.1:" + port);
    }

    static void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
        String path = ex.getRequestURI().getPath();
        System.out.println(ex.getRequestMethod() + " " + host + path);
        if (host.equals("sandbox.example")) {
            send(ex, 200, "application/json", new String(Files.readAllBytes(Paths.get("stubs/config.json")), StandardCharsets.UTF_8));
        } else if (host.equals("web.service.example")) {
            send(ex, 200, "text/html", "<html><body><p>Payment is not available: unpaid.</p></body></html>");
        } else if (host.equals("members.service.example")) {
            String origin = ex.getRequestHeaders().getFirst("Origin");
            ex.getResponseHeaders().set("Access-Control-Allow-Origin", origin == null ? "*" : origin);
            ex.getResponseHeaders().set("Access-Control-Allow-Credentials", "true");
            send(ex, 200, "application/json", members(path, form(ex), cookies(ex)));
        } else {
            send(ex, 404, "text/plain", "unknown host");
        }
    }

    static String members(String path, Map<String, String> form, Map<String, String> cookies) {
        String email = form.getOrDefault("email", "");
        String password = form.getOrDefault("password", "");
        if (path.equals("/register")) {
            if (email.isEmpty() || PASSWORDS.putIfAbsent(email, password) != null) return "{\"status\":0,\"reason\":\"exists\"}";
            MIDS.put(email, String.valueOf(MIDS.size() + 1));
            return account(email);
        }
        if (path.equals("/login")) {
            if (!PASSWORDS.containsKey(email)) return "{\"status\":0,\"reason\":\"unknown\"}";
            if (!PASSWORDS.get(email).equals(password)) return "{\"status\":0,\"reason\":\"password\"}";
            return account(email);
        }
        if (path.equals("/account")) {
            email = cookies.getOrDefault("email", "");
            if (MIDS.containsKey(email)) return account(email);
            String mid = cookies.getOrDefault("mid", "");
            return "{\"status\":1,\"guest\":true,\"mid\":\"" + (mid.isEmpty() ? "guest" : mid)
                    + "\",\"gid\":\"0\",\"level\":\"0\",\"code\":\"\",\"created\":" + now() + "}";
        }
        return "{\"status\":0}";
    }

    static String account(String email) {
        return "{\"status\":1,\"guest\":false,\"email\":\"" + email + "\",\"mid\":\"" + MIDS.get(email)
                + "\",\"gid\":\"1\",\"level\":\"1\",\"ended\":0,\"verify\":\"1\",\"code\":\"\",\"info\":\"\",\"created\":" + now() + "}";
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static Map<String, String> form(HttpExchange ex) throws IOException {
        return pairs(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "&");
    }

    static Map<String, String> cookies(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        return pairs(cookie == null ? "" : cookie, ";");
    }

    static Map<String, String> pairs(String text, String separator) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split(separator)) {
            String[] kv = pair.trim().split("=", 2);
            if (kv.length == 2) map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return map;
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
