/*
 * Stand-in for the app's JS bundle update server (not to be had here). Run as
 *   java stubs/update-server/UpdateServer.java DIR PORT
 * It serves on 127.0.0.1: GET / gives the index, a JSON object mapping each page key (a file's
 * name in DIR, less ".js") to its bundle's URL; GET /<file> gives that bundle.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UpdateServer {

    public static void main(String[] args) throws IOException {
        File dir = new File(args[0]);
        int port = Integer.parseInt(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getRawPath();
            if (path.equals("/")) {
                reply(exchange, 200, index(dir, port).getBytes(StandardCharsets.UTF_8));
                return;
            }
            File bundle = new File(dir, URLDecoder.decode(path.substring(1), StandardCharsets.UTF_8));
            if (bundle.isFile() && bundle.getParentFile().equals(dir)) {
                reply(exchange, 200, Files.readAllBytes(bundle.toPath()));
            } else {
                reply(exchange, 404, new byte[0]);
            }
        });
        server.start();
        System.out.println("update server on http://127.0.0.1:" + port + "/ serving " + dir);
    }

    private static String index(File dir, int port) {
        StringBuilder json = new StringBuilder("{");
        File[] files = dir.listFiles(file -> file.getName().endsWith(".js"));
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            json.append(json.length() > 1 ? "," : "")
                    .append(quote(name.substring(0, name.length() - 3))).append(':')
                    .append(quote("http://127.0.0.1:" + port + "/"
                            + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20")));
        }
        return json.append('}').toString();
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
