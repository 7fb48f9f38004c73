/*
 * Stand-in for a Mobile Data Concentrator, the LoRaWAN collector that HttpMdcApplicationLayer
 * talks to over HTTP on 127.0.0.1. It keeps the devices registered with it (POST
 * /loraserver/device), logs the frames it hears from registered devices with their frame counter
 * and port, opens one data-flow session at a time (POST /dataflow/logdata; 400 with the open
 * session's id while one is open), hands out the logged frames of the session (GET
 * /dataflow/logdata/{id}/response, payload in Base64), closes it (DELETE, 204) and answers GET
 * /ping.
 */
package stubs.wired;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MdcStandIn implements Closeable {

    private static final Pattern EUI = Pattern.compile("\"deviceEUI\":\\s*\"([0-9A-Fa-f]{16})\"");

    private final HttpServer server;
    /** Registered devices by EUI, with their frame counters. */
    private final Map<String, Integer> devices = new LinkedHashMap<>();
    private final List<String> log = new ArrayList<>();
    private String sessionId;

    public MdcStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ping", x -> answer(x, 200, ""));
        server.createContext("/loraserver/device", this::register);
        server.createContext("/dataflow/logdata", this::dataflow);
        server.start();
    }

    /** @return host:port, the form the library takes as IP address setting */
    public String getAddress() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** A frame heard on the radio; only registered devices are logged. */
    public synchronized boolean hear(String eui, int port, byte[] payload) {
        Integer counter = devices.get(eui.toUpperCase());
        if (counter == null) {
            return false;
        }
        devices.put(eui.toUpperCase(), counter + 1);
        log.add("{\"deviceEUI\": \"" + eui.toUpperCase() + "\", \"payload\": \"" + Base64.getEncoder().encodeToString(payload)
            + "\", \"frameCounter\": " + counter + ", \"framePort\": " + port + "}");
        return true;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private synchronized void register(HttpExchange x) throws IOException {
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher m = EUI.matcher(body);
        if (!"POST".equals(x.getRequestMethod()) || !m.find()) {
            answer(x, 400, "");
            return;
        }
        devices.putIfAbsent(m.group(1).toUpperCase(), 0);
        answer(x, 200, "");
    }

    private synchronized void dataflow(HttpExchange x) throws IOException {
        String[] path = x.getRequestURI().getPath().split("/");
        String method = x.getRequestMethod();
        if (path.length == 3 && "POST".equals(method)) {
            x.getRequestBody().readAllBytes();
            boolean open = sessionId != null;
            if (!open) {
                sessionId = UUID.randomUUID().toString();
            }
            answer(x, open ? 400 : 200, "{\"sessionId\": \"" + sessionId + "\"}");
        } else if (path.length < 4 || !path[3].equals(sessionId)) {
            answer(x, 404, "");
        } else if (path.length == 5 && "response".equals(path[4]) && "GET".equals(method)) {
            answer(x, 200, "{\"sessionId\": \"" + sessionId + "\", \"telegrams\": [" + String.join(", ", log) + "]}");
        } else if (path.length == 4 && "DELETE".equals(method)) {
            sessionId = null;
            answer(x, 204, null);
        } else {
            answer(x, 405, "");
        }
    }

    private static void answer(HttpExchange x, int code, String body) throws IOException {
        byte[] b = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        x.sendResponseHeaders(code, body == null ? -1 : b.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(b);
        }
    }
}
