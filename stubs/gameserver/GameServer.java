/*
 * Both handlers parse the query with params and reply with answer as UTF-8 JSON and status 200,
 * even on a refused token; login echoes each parameter plus the time in seconds.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the game's server, which can't be had here: an HTTP server on 127.0.0.1 at the
 * port of the base config's clientServer. /15/login_native.php answers the base data built from
 * the request's parameters; /15/php/verifyToken.php accepts the channel SDK stand-in's tokens
 * ("tk-" uid "-" age) with code 1 and refuses any other with code 0.
 */
public class GameServer {

    private static final Pattern TOKEN = Pattern.compile("tk-(\\d+)-(\\d+)");

    public static HttpServer start(String clientServer) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(clientServer).getPort()), 0);
        server.createContext("/15/login_native.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject params = params(exchange);
                answer(exchange, put(params, "serverTime", System.currentTimeMillis() / 1000));
            }
        });
        server.createContext("/15/php/verifyToken.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Matcher token = TOKEN.matcher(params(exchange).optString("pst"));
                JSONObject answer = new JSONObject();
                if (token.matches()) {
                    JSONObject data = put(new JSONObject(), "uid", token.group(1));
                    put(answer, "code", 1);
                    put(answer, "msg", "ok");
                    put(answer, "data", put(data, "age", Integer.parseInt(token.group(2))));
                } else {
                    put(answer, "code", 0);
                    put(answer, "msg", "token无效");
                }
                answer(exchange, answer);
            }
        });
        server.start();
        return server;
    }

    /**
     * Pairs without = or with an empty name are dropped; only values are URL-decoded, and a
     * repeated name keeps its last value.
     */
    private static JSONObject params(HttpExchange exchange) {
        JSONObject params = new JSONObject();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    put(params, pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static JSONObject put(JSONObject json, String key, Object value) {
        try {
            return json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void answer(HttpExchange exchange, JSONObject json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
