// Stand-in for the cloud IoT relay: a JSON-lines TCP server that signs clients in and passes messages between the app and drones on loopback.
package stubs.devices;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A client signs in with {client_id, timestamp, nonce, signature, subscribe}: the signature is the
 * hex HMAC-SHA1 of timestamp + nonce under the client's secret; the answer is {"result":"ok"} or
 * {"result":"fail","cause":...}. A message with "to": {"device_id"} goes to the client signed in
 * under that id, with "from": {"device_id": sender}; a message without "to" (a drone's push) goes
 * to every client that subscribed to the sender.
 */
public class IotRelay {
    private final ServerSocket server;
    private final Map<String, String> secrets;
    private final Map<String, Client> clients = new ConcurrentHashMap<>();
    private volatile boolean running = true;

    private class Client {
        final Socket socket;
        final OutputStream out;
        String id;
        List<String> subscribe = new ArrayList<>();

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized void send(String line) {
            try {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException ignored) {
            }
        }
    }

    public IotRelay(int port, Map<String, String> secrets) throws IOException {
        this.server = new ServerSocket(port, 8, InetAddress.getLoopbackAddress());
        this.secrets = secrets;
    }

    public int port() {
        return server.getLocalPort();
    }

    public IotRelay start() {
        Thread t = new Thread(this::acceptLoop, "iot-relay");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Client c : clients.values()) {
            try {
                c.socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = server.accept();
                Client client = new Client(socket);
                Thread t = new Thread(() -> serve(client), "iot-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Client client) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(client.socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) continue;
                JsonObject json;
                try {
                    json = JsonParser.parseString(line).getAsJsonObject();
                } catch (RuntimeException e) {
                    continue;
                }
                if (json.has("signature")) {
                    signIn(client, json);
                } else if (client.id != null) {
                    relay(client, json);
                }
            }
        } catch (IOException ignored) {
        } finally {
            if (client.id != null) clients.remove(client.id, client);
        }
    }

    private void signIn(Client client, JsonObject auth) {
        String id = auth.has("client_id") ? auth.get("client_id").getAsString() : "";
        String secret = secrets.get(id);
        String expected = secret == null ? null
                : hmacHex(secret, auth.get("timestamp").getAsString() + auth.get("nonce").getAsString());
        JsonObject answer = new JsonObject();
        if (expected == null || !expected.equals(auth.get("signature").getAsString())) {
            answer.addProperty("result", "fail");
            answer.addProperty("cause", secret == null ? "unknown client" : "bad signature");
        } else {
            client.id = id;
            client.subscribe = new ArrayList<>();
            if (auth.has("subscribe") && auth.get("subscribe").isJsonArray()) {
                auth.getAsJsonArray("subscribe").forEach(e -> client.subscribe.add(e.getAsString()));
            }
            clients.put(id, client);
            answer.addProperty("result", "ok");
        }
        client.send(answer.toString());
    }

    private void relay(Client from, JsonObject message) {
        JsonObject sender = new JsonObject();
        sender.addProperty("device_id", from.id);
        message.add("from", sender);
        if (message.has("to")) {
            String to = message.getAsJsonObject("to").get("device_id").getAsString();
            message.remove("to");
            Client target = clients.get(to);
            if (target != null) target.send(message.toString());
        } else {
            for (Client c : clients.values()) {
                if (c != from && c.subscribe.contains(from.id)) c.send(message.toString());
            }
        }
    }

    static String hmacHex(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b & 0xFF));
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
