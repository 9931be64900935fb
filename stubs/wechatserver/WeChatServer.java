/* Stand-in for WeChat's sign-in server (api.weixin.qq.com), on this machine only: serves the two paths that
 * WeChatManager asks, the token for an auth code and the user info for a token it issued. Starting it sends
 * https://api.weixin.qq.com/... here; every other URL keeps its own handler. */
package wechatserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WeChatServer {
    public static final int PORT = 18081;
    public static final String HOST = "api.weixin.qq.com";
    private static boolean routed;
    private final HttpServer server;
    /** access_token → openid, for the tokens this server issued. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public WeChatServer() throws IOException {
        routeHere();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/sns/oauth2/access_token", exchange -> {
            String code = query(exchange).getOrDefault("code", "");
            if (code.isEmpty()) {
                send(exchange, "{\"errcode\":1,\"errmsg\":\"no code\"}");
                return;
            }
            String token = "token-" + code;
            tokens.put(token, "openid-" + code);
            send(exchange, "{\"access_token\":\"" + token + "\",\"refresh_token\":\"refresh-" + code
                    + "\",\"openid\":\"openid-" + code + "\"}");
        });
        server.createContext("/sns/userinfo", exchange -> {
            Map<String, String> query = query(exchange);
            String openid = tokens.get(query.getOrDefault("access_token", ""));
            if (openid == null || !openid.equals(query.get("openid"))) {
                send(exchange, "{\"errcode\":2,\"errmsg\":\"unknown access_token\"}");
                return;
            }
            send(exchange, "{\"nickname\":\"player " + openid + "\",\"sex\":0,"
                    + "\"province\":\"\",\"city\":\"\",\"country\":\"CN\",\"headimgurl\":\"\"}");
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Once per JVM: https URLs to WeChat's host go to this machine's port; the rest keep the JVM's https handler. */
    private static synchronized void routeHere() throws IOException {
        if (routed) {
            return;
        }
        final URL https = new URL("https://" + HOST + "/"); // made before the factory: holds the JVM's own handler
        try {
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    if (!HOST.equals(u.getHost())) {
                        return new URL(https, u.toExternalForm()).openConnection();
                    }
                    return new URL("http", "127.0.0.1", PORT, u.getFile()).openConnection();
                }
            });
        } catch (Error e) {
            // already set by this class under another class loader (each Robolectric sandbox has its own)
        }
        routed = true;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        System.out.println("WeChatServer: GET " + exchange.getRequestURI());
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
