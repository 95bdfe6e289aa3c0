/*
 * Stand-in for the account server (speed-restapi) that the app's CallApi posts to and that can't
 * be had here. Run: java stubs/server/AccountServer.java PORT USERS_FILE REGISTRATIONS_FILE
 * The app reaches it as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the
 * request line holds the absolute URI; only its path and query count.
 *
 * USERS_FILE: one user a line: user name, password, type (Admin or Police), separated by
 * whitespace or commas. REGISTRATIONS_FILE: one registered device a line, IMEI,phone,date,user id.
 *
 * POST /Account/Loginto?UserName=..&Password=..            -> "Admin", "Police" or "Invalid"
 * POST /Account/BLEAppLog?IMEI=..&Phone=..&DDate=..&UserId=.. -> 1 (new IMEI) or 0 (seen before)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountServer {
    static Path users, registrations;

    public static void main(String[] args) throws IOException {
        users = Path.of(args[1]);
        registrations = Path.of(args[2]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", AccountServer::handle);
        server.start();
        System.out.println("account server on port " + args[0]);
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        int status = 200;
        String answer;
        if (!exchange.getRequestMethod().equals("POST")) {
            status = 405;
            answer = "POST only";
        } else if (path.equals("/Account/Loginto")) {
            answer = "\"" + type(query.get("UserName"), query.get("Password")) + "\"";
        } else if (path.equals("/Account/BLEAppLog") && query.get("IMEI") != null) {
            answer = register(query.get("IMEI"), query.get("Phone"), query.get("DDate"), query.get("UserId"));
        } else {
            status = 404;
            answer = "no such method, or no IMEI";
        }
        System.out.println(exchange.getRequestMethod() + " " + path + " -> " + status + " " + answer);
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Decodes the query as a form does: '+' is a space, %XX a byte. */
    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static String type(String name, String password) throws IOException {
        for (String line : Files.readAllLines(users)) {
            String[] f = line.trim().split("[\\s,]+");
            if (f.length >= 3 && f[0].equals(name) && f[1].equals(password)
                    && (f[2].equals("Admin") || f[2].equals("Police"))) {
                return f[2];
            }
        }
        return "Invalid";
    }

    static String register(String imei, String phone, String date, String userId) throws IOException {
        List<String> lines = Files.exists(registrations) ? Files.readAllLines(registrations) : List.of();
        boolean seen = lines.stream().anyMatch(l -> l.split(",", -1)[0].equals(imei));
        Files.writeString(registrations, imei + "," + phone + "," + date + "," + userId + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return seen ? "0" : "1";
    }
}
