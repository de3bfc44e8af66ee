/*
 * Stand-in for the public promo server behind ExitActivity.adsJsonUrl (the exit page's app feed
 * and its icons), which can't be had here. It serves the files of a local folder over HTTP on
 * 127.0.0.1.
 */
package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Serves the files under a folder on an ephemeral port of 127.0.0.1: a GET of /a/b.png answers
 * with the bytes of folder/a/b.png and a Content-Type taken from the extension; a missing file,
 * or a path leading out of the folder, gets 404, and any other method 405.
 */
public class PromoServer {
    private final Path root;
    private HttpServer server;

    /**
     * @param folder the folder whose files are served
     */
    public PromoServer(File folder) {
        this.root = folder.toPath().toAbsolutePath().normalize();
    }

    /** Binds 127.0.0.1 on a free port and starts answering requests. */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Returns the address of the served folder's root, e.g. http://127.0.0.1:40123 (no slash at the end). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Stops the server at once. */
    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getFileName().toString()));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".json")) return "application/json";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }
}
