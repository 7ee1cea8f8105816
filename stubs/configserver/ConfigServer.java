// Small replacement for the app's config server behind StaticVar.app_config (not reachable here):
// on 127.0.0.1 and a free port, it answers each POST with {"id": "<hex of the config JSON>"}, the hex
// written back to front, as MainActivity.api_call reads it.
package configserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ConfigServer implements AutoCloseable {
    private final HttpServer server;

    /** Serves the given config JSON text. */
    public ConfigServer(String configJson) throws IOException {
        StringBuilder hex = new StringBuilder();
        for (byte b : configJson.getBytes(StandardCharsets.UTF_8)) {
            hex.append(String.format("%02x", b));
        }
        final byte[] reply = ("{\"id\":\"" + hex.reverse() + "\"}").getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(reply);
            }
        });
        server.start();
    }

    /** The address to put in StaticVar.app_config. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/camtalk_rtc/app_config.php";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
