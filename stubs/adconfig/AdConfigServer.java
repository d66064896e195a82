// Stand-in for the ad config server behind http://ads.example/download/active.php (not the real
// server). Run: java stubs/adconfig/AdConfigServer.java PORT [CONFIG_DIR]
// It answers GET /download/active.php?pr=NAME with the JSON in CONFIG_DIR/NAME.json (default
// stubs/adconfig), logs the reported query, and answers 404 for an unknown product. The app reaches it
// through the JVM proxy setting: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class AdConfigServer {
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Path dir = Path.of(args.length > 1 ? args[1] : "stubs/adconfig");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/download/active.php", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String pr = query.getOrDefault("pr", "");
            System.out.println("active.php pr=" + pr + " ch=" + query.get("ch") + " active=" + query.get("active")
                    + " sd=" + query.get("sd") + " pc=" + query.get("pc"));
            Path file = dir.resolve(pr + ".json");
            byte[] body = pr.matches("\\w+") && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null)
                    out.write(body);
            }
        });
        server.start();
        System.out.println("AdConfigServer on 127.0.0.1:" + port + ", configs in " + dir.toAbsolutePath());
    }
}
