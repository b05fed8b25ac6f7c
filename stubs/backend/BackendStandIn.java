/*
 * Local stand-in for the launcher's back ends, for runs and tests on 127.0.0.1:
 *  - folder categories: POST multipart/form-data field "category" to the category url
 *    (launcher.category_url, e.g. /apps/index.php/app/social_pk), answered from data/categories.txt;
 *  - live wallpapers: POST <launcher.base_url>api/get/livewall with JSON {"myval":...}, listing every
 *    data/livewall/<category>/<name>.mp4 (thumbnail <name>.png beside it; wall_price is "premium"
 *    in the folder "Premium" and "free" elsewhere);
 *  - static files: GET of any file under the data dir (videos, thumbnails, feed.xml, privacypolicy.html).
 * Run: java stubs/backend/BackendStandIn.java <port> <dataDir>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class BackendStandIn {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("BackendStandIn on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port, File dataDir) throws IOException {
        Path root = dataDir.toPath().toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, root);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    static void handle(HttpExchange exchange, Path root) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();

        if (method.equals("POST") && path.endsWith("/api/get/livewall")) {
            String text = new String(body, StandardCharsets.UTF_8);
            if (!text.contains("\"myval\"")) {
                send(exchange, 400, "application/json", "{\"success\":false,\"msg\":\"myval missing\"}");
                return;
            }
            send(exchange, 200, "application/json", liveWalls(root));
        } else if (method.equals("POST") && contentType != null && contentType.startsWith("multipart/form-data")) {
            String category = formField(body, contentType, "category");
            List<String> packages = categoryPackages(root.resolve("categories.txt"), category);
            StringBuilder sb = new StringBuilder("{\"error\":\"false\",\"message\":\"")
                    .append(packages.isEmpty() ? "no apps for category" : "category apps").append("\",\"social_pakageid\":[");
            for (int i = 0; i < packages.size(); i++) {
                sb.append(i == 0 ? "" : ",").append("{\"packageid\":").append(quote(packages.get(i))).append("}");
            }
            send(exchange, 200, "application/json", sb.append("]}").toString());
        } else if (method.equals("GET")) {
            Path file = root.resolve(path.substring(1)).normalize();
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", "not found");
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", typeOf(file.getFileName().toString()));
            exchange.sendResponseHeaders(200, Files.size(file));
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file, out);
            }
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    static String formField(byte[] body, String contentType, String name) {
        String boundary = null;
        for (String param : contentType.split(";")) {
            param = param.trim();
            if (param.startsWith("boundary=")) {
                boundary = param.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return null;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            if (!headers.toLowerCase(Locale.ROOT).contains("name=\"" + name.toLowerCase(Locale.ROOT) + "\"")) {
                continue;
            }
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            return new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        }
        return null;
    }

    static List<String> categoryPackages(Path file, String category) throws IOException {
        List<String> packages = new ArrayList<>();
        if (category == null || !Files.isRegularFile(file)) {
            return packages;
        }
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            int colon = line.indexOf(':');
            if (colon < 0 || !line.substring(0, colon).trim().equals(category)) {
                continue;
            }
            for (String pkg : line.substring(colon + 1).split(",")) {
                if (!pkg.trim().isEmpty()) {
                    packages.add(pkg.trim());
                }
            }
        }
        return packages;
    }

    static String liveWalls(Path root) {
        StringBuilder sb = new StringBuilder("{\"success\":true,\"msg\":[");
        File[] categories = root.resolve("livewall").toFile().listFiles(File::isDirectory);
        boolean first = true;
        if (categories != null) {
            Arrays.sort(categories);
            for (File category : categories) {
                File[] videos = category.listFiles((dir, n) -> n.endsWith(".mp4"));
                Arrays.sort(videos);
                for (File video : videos) {
                    String prefix = "livewall/" + category.getName() + "/";
                    String base = video.getName().substring(0, video.getName().length() - 4);
                    sb.append(first ? "" : ",")
                            .append("{\"wall_path\":").append(quote(prefix + video.getName()))
                            .append(",\"wall_category\":").append(quote(category.getName()))
                            .append(",\"wall_thum\":").append(quote(prefix + base + ".png"))
                            .append(",\"wall_size\":").append(quote(String.format(Locale.ROOT, "%.2f", video.length() / 1000000.0)))
                            .append(",\"wall_price\":").append(quote(category.getName().equals("Premium") ? "premium" : "free"))
                            .append("}");
                    first = false;
                }
            }
        }
        return sb.append("]}").toString();
    }

    static String typeOf(String name) {
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".xml")) return "application/rss+xml; charset=utf-8";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
