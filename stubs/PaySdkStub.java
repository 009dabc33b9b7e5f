/*
 * Stand-in for the two servers the SDK calls, run on this machine for the tests; not the real
 * services. One HTTPS server on 127.0.0.1:443 serves both hosts (the tests map them to 127.0.0.1):
 * - the purchase check server (licence server): refuses every request with HTTP 403, holds no key;
 * - the play-time heartbeat server: computes each reply from the request and a play-time limit.
 * Run: java stubs/PaySdkStub.java <keystore.p12> <password> <limit-seconds> <interval-seconds> <tip-moment>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PaySdkStub {

    private static final Map<String, Set<String>> issuedTokens = new HashMap<>();
    private static int limit;
    private static int interval;
    private static int tipMoment;

    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        limit = Integer.parseInt(args[2]);
        interval = Integer.parseInt(args[3]);
        tipMoment = Integer.parseInt(args[4]);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/kuaibao/android/devsdk.php", exchange -> reply(exchange, 403, "Forbidden"));
        server.createContext("/online/heartbeat", exchange -> reply(exchange, 200, heartbeat(query(exchange))));
        server.start();
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    private static boolean missing(String value) {
        // The SDK writes a null parameter as the text "null".
        return value == null || value.isEmpty() || "null".equals(value);
    }

    static synchronized String heartbeat(Map<String, String> params) {
        String uid = params.get("uid");
        if (missing(params.get("gid")) || missing(uid)) {
            return "{\"code\":401,\"message\":\"missing gid or uid\",\"result\":{}}";
        }
        Set<String> tokens = issuedTokens.computeIfAbsent(uid, k -> new HashSet<>());
        String token = params.get("token");
        if (token != null && !tokens.contains(token)) {
            return "{\"code\":403,\"message\":\"token not issued for this user\",\"result\":{}}";
        }
        String newToken = UUID.randomUUID().toString();
        tokens.add(newToken);
        int duration = missing(params.get("duration")) ? 0 : Integer.parseInt(params.get("duration"));
        int remaining = Math.max(0, limit - duration);
        String head = "{\"interval\":" + interval + ",\"token\":\"" + newToken + "\",\"time_remaining\":" + remaining;
        if (remaining > 0) {
            return "{\"code\":200,\"message\":\"ok\",\"result\":" + head + ",\"countdown\":[{\"type\":2,\"moment\":" + tipMoment
                    + ",\"content\":\"" + tipMoment + "秒后将结束游戏\",\"link\":{\"name\":\"详情\",\"url_info\":"
                    + "{\"url\":\"https://sdk.example/fcm\",\"target\":\"\"}}}]}}";
        }
        return "{\"code\":203,\"message\":\"time is up\",\"result\":" + head + ",\"pop_config\":[{\"type\":1,"
                + "\"content\":\"今日游戏时间已用完\",\"tips\":[\"请注意休息\"],"
                + "\"buttons\":[{\"name\":\"退出游戏\",\"func\":\"exit_game\"}]}]}}";
    }

    private static void reply(HttpExchange exchange, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
