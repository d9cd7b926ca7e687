/*
 * Replacement of the app's HTTP backend, which cannot be had here: a small working server on 127.0.0.1
 * built on the JDK's own HTTP server. It speaks the protocol of volley/toolbox/StringRequest: a POST to
 * /app/NAME with one form field "key" holding a JSON object, answered with {"code", "msg", "data"} as
 * application/json;charset=UTF-8. The work itself is done by Backend from its own state; /img/NAME
 * serves the placeholder images behind the image URLs it hands out, /page/NAME the banner pages.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class Server {
    private final HttpServer httpServer;
    public final Backend backend;
    /** Test-only: while true, /app/ answers 503, as a phone without a network gets no answer. */
    public volatile boolean offline;
    /** Test-only: while true, /app/ holds its answers back, as a slow network does. */
    public volatile boolean held;

    private Server(HttpServer httpServer, Backend backend) {
        this.httpServer = httpServer;
        this.backend = backend;
    }

    /**
     * Starts on 127.0.0.1 at the given port (0 for a free one), seeded from stubs/server/seed.json
     * (system property zhb.server.seed); images come from zhb.server.images.
     */
    public static Server start(int port) throws IOException {
        final Backend backend = new Backend(new File(System.getProperty("zhb.server.seed", "stubs/server/seed.json")));
        final File images = new File(System.getProperty("zhb.server.images", "src/main/res/mipmap-mdpi"));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final Server[] server = new Server[1];
        http.createContext("/app/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                while (server[0].held) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                if (server[0].offline) {
                    send(exchange, 503, "text/plain", new byte[0]);
                    return;
                }
                JSONObject answer;
                try {
                    String name = exchange.getRequestURI().getPath().substring("/app/".length());
                    String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
                    answer = backend.handle(name, readKey(exchange), host);
                } catch (Exception e) {
                    answer = Backend.fail(-1, "服务器出错：" + e);
                }
                send(exchange, 200, "application/json;charset=UTF-8", answer.toString().getBytes("UTF-8"));
            }
        });
        http.createContext("/img/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(images, new File(exchange.getRequestURI().getPath()).getName());
                if (file.isFile()) {
                    send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
            }
        });
        http.createContext("/page/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String html;
                try {
                    html = backend.page(new File(exchange.getRequestURI().getPath()).getName());
                } catch (Exception e) {
                    html = null;
                }
                if (html != null) {
                    send(exchange, 200, "text/html;charset=UTF-8", html.getBytes("UTF-8"));
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
            }
        });
        http.setExecutor(Executors.newFixedThreadPool(4));
        server[0] = new Server(http, backend);
        http.start();
        return server[0];
    }

    public int port() {
        return httpServer.getAddress().getPort();
    }

    public void stop() {
        httpServer.stop(0);
    }

    private static JSONObject readKey(HttpExchange exchange) throws Exception {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            body.write(buffer, 0, count);
        }
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals("key")) {
                return new JSONObject(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return new JSONObject();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
