/*
 * Stand-in for the game's update server, which is not rebuilt here: a small HTTP server on
 * localhost. A POST to /upload/Android/autoUpdate is answered with the version XML that its folder
 * keeps as <productId>.xml (404 when there is none); a GET serves that folder's files, such as the
 * APK that the XML's downloadUrl names.
 * Start: java -cp target/classes updateserver.UpdateServer stubs/update-server [port]
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UpdateServer {
    public static final String UPDATE_PATH = "/upload/Android/autoUpdate";

    public static HttpServer start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = null;
                String path = exchange.getRequestURI().getPath();
                if ("POST".equals(exchange.getRequestMethod()) && UPDATE_PATH.equals(path)) {
                    String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    for (String pair : form.split("&")) {
                        if (pair.startsWith("productId=")) {
                            String productId = URLDecoder.decode(pair.substring(10), StandardCharsets.UTF_8);
                            file = new File(folder, productId + ".xml");
                        }
                    }
                } else if ("GET".equals(exchange.getRequestMethod())) {
                    file = new File(folder, path);
                }
                if (file == null || !file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 18080);
        System.out.println("update server on http://localhost:" + (args.length > 1 ? args[1] : "18080") + "/");
    }
}
