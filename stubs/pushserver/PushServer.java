/*
 * Replacement for the alarm push server, which can't be had here. It serves, on this machine only:
 * - wss://push.example:3000: a client registers with {"cmd":"register","data":{"udid":...}} and is
 *   answered {"cmd":"register","code":0}; each alarm message given to push() goes to every
 *   registered connection and is cached under each registered udid.
 * - https://alarm-push.example:20086/api/push/getcachemsg: POST {"AppToken":udid,"MsgNum":n} is
 *   answered {"AppToken":udid,"MsgNum":k,"MsgList":[up to n cached messages]}.
 * stubs/hosts maps both host names to 127.0.0.1; stubs/push-server.p12 holds the TLS key.
 * Run by itself (see README.md), each line read from standard input is pushed as one message.
 */
package pushserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PushServer {

    public static final int WS_PORT = 3000;
    public static final int HTTPS_PORT = 20086;

    private final Gson gson = new Gson();
    private final Map<String, WebSocket> connections = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> registrations = new ConcurrentHashMap<>();
    private final Map<String, List<String>> cache = new ConcurrentHashMap<>();
    private final WebSocketServer wsServer;
    private final HttpsServer httpsServer;

    public PushServer(String keyStorePath, String keyStorePassword) throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        wsServer = new WebSocketServer(new InetSocketAddress(loopback, WS_PORT)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                onClientMessage(conn, message);
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                connections.values().remove(conn);
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                System.err.println("push server: " + ex);
            }

            @Override
            public void onStart() {
            }
        };
        wsServer.setReuseAddr(true);

        // The JDK's own TLS provider, whatever provider an embedding runtime installs first
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, keyStorePassword.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, keyStorePassword.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS", "SunJSSE");
        sslContext.init(kmf.getKeyManagers(), null, null);
        wsServer.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(sslContext));
        httpsServer = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        httpsServer.createContext("/api/push/getcachemsg", this::getCacheMsg);
    }

    private void onClientMessage(WebSocket conn, String message) {
        try {
            JsonObject command = gson.fromJson(message, JsonObject.class);
            if (command != null && command.has("cmd") && "register".equals(command.get("cmd").getAsString())) {
                JsonObject data = command.getAsJsonObject("data");
                String udid = data.get("udid").getAsString();
                connections.values().remove(conn);
                connections.put(udid, conn);
                registrations.put(udid, data);
                cache.putIfAbsent(udid, new ArrayList<>());
                conn.send("{\"cmd\":\"register\",\"code\":0}");
            }
        } catch (RuntimeException e) {
            System.err.println("push server: bad message " + message);
        }
    }

    private void getCacheMsg(HttpExchange exchange) throws java.io.IOException {
        int status = 200;
        String reply;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new IllegalArgumentException("POST only");
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject request = gson.fromJson(body, JsonObject.class);
            String token = request.get("AppToken").getAsString();
            int msgNum = request.get("MsgNum").getAsInt();
            List<String> messages = new ArrayList<>();
            List<String> cached = cache.get(token);
            if (cached != null) {
                synchronized (cached) {
                    messages.addAll(cached.subList(Math.max(0, cached.size() - msgNum), cached.size()));
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("AppToken", token);
            answer.addProperty("MsgNum", messages.size());
            answer.add("MsgList", gson.toJsonTree(messages));
            reply = answer.toString();
        } catch (RuntimeException e) {
            status = 400;
            reply = "{\"code\":-1}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public void start() {
        wsServer.start();
        httpsServer.start();
    }

    public void stop() throws InterruptedException {
        wsServer.stop(1000);
        httpsServer.stop(0);
    }

    /* Sends the message to every registered connection and caches it; returns how many got it. */
    public int push(String message) {
        int sent = 0;
        for (Map.Entry<String, List<String>> entry : cache.entrySet()) {
            List<String> cached = entry.getValue();
            synchronized (cached) {
                cached.add(message);
            }
            WebSocket conn = connections.get(entry.getKey());
            if (conn != null && conn.isOpen()) {
                conn.send(message);
                sent++;
            }
        }
        return sent;
    }

    /* The "data" of the last register command from this udid, null when it never registered. */
    public JsonObject getRegistration(String udid) {
        return registrations.get(udid);
    }

    public static void main(String[] args) throws Exception {
        PushServer server = new PushServer(args.length > 0 ? args[0] : "stubs/push-server.p12", "changeit");
        server.start();
        System.out.println("push server on wss port " + WS_PORT + " and https port " + HTTPS_PORT + "; each line typed is pushed");
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.length() > 0) {
                System.out.println("pushed to " + server.push(line) + " client(s)");
            }
        }
        server.stop();
    }
}
