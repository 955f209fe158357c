/*
 * Stand-in for the app's chat server, which can't be had here. It speaks shared/PROTOCOL.md on this
 * machine: a WebSocket (plain ws on loopback: Java-WebSocket's wss server side hangs now and then in its
 * handshake; the app's socketUrl is a setting and takes either) for log-in, queries, messages and device
 * tokens, and an HTTPS file service (the JDK's HttpsServer) for attachments and icons. Accounts come
 * from accounts.json beside this folder (stubs/server); messages held for absent accounts, uploaded
 * files, device tokens and issued JWT tokens are kept in memory while it runs. The TLS key is the
 * keystore that the build makes with keytool (system property lianxin.keystore, password "changeit").
 *
 * Run on its own: java -cp <test classpath> -Dlianxin.keystore=target/test-keystore.jks
 *                 com.valvotix.lianxin.stubserver.ChatServer
 */
package com.valvotix.lianxin.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ChatServer {
    static final Path DIR = Paths.get("stubs", "server");
    private static final String WS_PATH = "/chatapp_android/socket/app/";
    private static final String HTTP_PATH = "/messenger_android/struts/";

    private final JsonObject data;
    private final Socket socket;
    private final HttpsServer https;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final CountDownLatch started = new CountDownLatch(1);
    private final Random random = new Random();
    // messages waiting for accounts that were not connected, by contact id
    private final Map<Integer, JsonArray> held = new HashMap<>();
    // DeviceToken JSON by username
    private final Map<String, String> deviceTokens = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();

    public static ChatServer start() throws Exception {
        return new ChatServer();
    }

    private ChatServer() throws Exception {
        data = JsonParser.parseString(new String(Files.readAllBytes(DIR.resolve("accounts.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        SSLContext ssl = ssl();
        socket = new Socket();
        socket.setReuseAddr(true);
        socket.start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IOException("websocket server did not start");
        }
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext(HTTP_PATH, this::handle);
        https.setExecutor(executor);
        https.start();
    }

    public static void main(String[] args) throws Exception {
        ChatServer server = start();
        System.out.println("socket: " + server.wsUrl());
        System.out.println("https:  " + server.httpsUrl());
    }

    /** The value for WssBase.socketUrl. */
    public String wsUrl() {
        return "ws://127.0.0.1:" + socket.getPort() + WS_PATH;
    }

    /** The value for HttpBase.BASE_URL. */
    public String httpsUrl() {
        return "https://127.0.0.1:" + https.getAddress().getPort() + HTTP_PATH;
    }

    public void stop() throws InterruptedException {
        socket.stop(1000);
        https.stop(0);
        executor.shutdownNow();
    }

    /** The DeviceToken JSON stored for this account, or null. */
    public synchronized String deviceToken(String username) {
        return deviceTokens.get(username);
    }

    /** The messages held for this contact until its next msgCloud, as a JSON list. */
    public synchronized String heldFor(int contactId) {
        JsonArray list = held.get(contactId);
        return list == null ? "[]" : list.toString();
    }

    /** How many socket connections are open. */
    public int connections() {
        return socket.getConnections().size();
    }

    public synchronized boolean isIssued(String jwtToken) {
        return tokens.contains(jwtToken);
    }

    private static SSLContext ssl() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance(
                new File(System.getProperty("lianxin.keystore", "target/test-keystore.jks")), password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    // ---- accounts ----

    private JsonObject account(String username) {
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            if (username(e.getAsJsonObject()).equals(username)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject accountById(int contactId) {
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            if (contactId(e.getAsJsonObject()) == contactId) return e.getAsJsonObject();
        }
        return null;
    }

    private static String username(JsonObject account) {
        return account.getAsJsonObject("contact").getAsJsonObject("user").get("username").getAsString();
    }

    private static int contactId(JsonObject account) {
        return account.getAsJsonObject("contact").get("id").getAsInt();
    }

    private JsonObject enterprise(JsonObject account) {
        return account.has("enterprise")
                ? data.getAsJsonObject("enterprises").getAsJsonObject(account.get("enterprise").getAsString()) : null;
    }

    /** The account's Contact as the app reads it: user.iconInfo and epuser.iconInfo read "size/url". */
    private JsonObject contact(JsonObject account) throws IOException {
        JsonObject contact = account.getAsJsonObject("contact").deepCopy();
        if (account.has("icon")) {
            contact.getAsJsonObject("user").addProperty("iconInfo", iconInfo(account.get("icon").getAsString()));
        }
        JsonObject enterprise = enterprise(account);
        if (enterprise != null) {
            JsonObject epuser = enterprise.deepCopy();
            epuser.remove("icon");
            if (enterprise.has("icon")) {
                epuser.addProperty("iconInfo", iconInfo(enterprise.get("icon").getAsString()));
            }
            contact.add("epuser", epuser);
        }
        return contact;
    }

    private static String iconInfo(String file) throws IOException {
        return Files.size(DIR.resolve(file)) + "/" + file;
    }

    private JsonObject group(int id) {
        for (JsonElement e : data.getAsJsonArray("groups")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** Contact ids a message goes to: the contact, or every other member of the group. */
    private List<Integer> receivers(JsonObject message) {
        List<Integer> ids = new ArrayList<>();
        int receiveId = message.get("receive_id").getAsInt();
        if (message.has("group") && message.get("group").getAsInt() == 1) {
            JsonObject group = group(receiveId);
            if (group == null) return ids;
            for (JsonElement member : group.getAsJsonArray("members")) {
                if (member.getAsInt() != message.get("send_id").getAsInt()) ids.add(member.getAsInt());
            }
        } else {
            ids.add(receiveId);
        }
        return ids;
    }

    // ---- messages ----

    private String frame(String type, String send, String receive, String body, int uuid, String... infos) {
        JsonObject frame = new JsonObject();
        frame.addProperty("type", type);
        frame.addProperty("send", send);
        frame.addProperty("receive", receive);
        frame.addProperty("body", body);
        frame.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm ZZZZ", Locale.US).format(new Date()));
        frame.addProperty("uuid", uuid);
        JsonObject map = new JsonObject();
        for (int i = 0; i < infos.length; i += 2) {
            map.addProperty(infos[i], infos[i + 1]);
        }
        frame.add("infos", map);
        return frame.toString();
    }

    /** Sends each message to its connected receivers as RECEIVE, and holds it for the others. */
    private void deliver(JsonArray messages, String sender) {
        Map<Integer, JsonArray> byReceiver = new LinkedHashMap<>();
        for (JsonElement e : messages) {
            for (int id : receivers(e.getAsJsonObject())) {
                byReceiver.computeIfAbsent(id, k -> new JsonArray()).add(e);
            }
        }
        for (Map.Entry<Integer, JsonArray> entry : byReceiver.entrySet()) {
            List<WebSocket> online = new ArrayList<>();
            for (WebSocket conn : socket.getConnections()) {
                JsonObject account = conn.getAttachment();
                if (account != null && conn.isOpen() && contactId(account) == entry.getKey()) online.add(conn);
            }
            if (online.isEmpty()) {
                synchronized (this) {
                    held.computeIfAbsent(entry.getKey(), k -> new JsonArray()).addAll(entry.getValue());
                }
            }
            for (WebSocket conn : online) {
                conn.send(frame("RECEIVE", sender, username(conn.getAttachment()), entry.getValue().toString(),
                        random.nextInt(9000) + 1000, "bodyType", "messages"));
            }
        }
    }

    /** The QueryInfo list answered: each item gets the contact, or the group and its members. */
    private JsonArray answer(String body) throws IOException {
        JsonArray list = JsonParser.parseString(body).getAsJsonArray();
        for (JsonElement e : list) {
            JsonObject item = e.getAsJsonObject();
            int id = item.get("id").getAsInt();
            JsonObject infos = new JsonObject();
            if ("GROUP".equals(item.get("type").getAsString())) {
                JsonObject group = group(id);
                if (group != null) {
                    JsonObject g = new JsonObject();
                    g.add("id", group.get("id"));
                    g.add("name", group.get("name"));
                    JsonArray crews = new JsonArray();
                    for (JsonElement member : group.getAsJsonArray("members")) {
                        crews.add(contact(accountById(member.getAsInt())));
                    }
                    infos.addProperty("group", g.toString());
                    infos.addProperty("crews", crews.toString());
                }
            } else {
                JsonObject account = accountById(id);
                if (account != null) infos.addProperty("contact", contact(account).toString());
            }
            item.add("infos", infos);
        }
        return list;
    }

    private class Socket extends WebSocketServer {
        Socket() {
            super(new InetSocketAddress("127.0.0.1", 0));
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        /** The path ends with <username>/<password>/PHONE/1, each part URL-encoded. */
        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            String[] parts = handshake.getResourceDescriptor().split("/");
            String username = URLDecoder.decode(parts[parts.length - 4], StandardCharsets.UTF_8);
            JsonObject account = account(username);
            JsonObject contact;
            try {
                if (account != null && account.get("password").getAsString().equals(URLDecoder.decode(parts[parts.length - 3], StandardCharsets.UTF_8))) {
                    conn.setAttachment(account);
                    contact = contact(account);
                } else {
                    contact = JsonParser.parseString("{\"id\":-1,\"user\":{\"id\":-1}}").getAsJsonObject();
                    contact.getAsJsonObject("user").addProperty("username", username);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            conn.send(frame("RECEIVE", "sys", username, contact.toString(), random.nextInt(9000) + 1000,
                    "bodyType", "contact"));
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            JsonObject account = conn.getAttachment();
            JsonObject msg;
            try {
                msg = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                return; // "ping", "ping1234": not JSON
            }
            if (account == null) return;
            String name = username(account);
            String type = msg.get("type").getAsString();
            JsonObject infos = msg.getAsJsonObject("infos");
            int uuid = msg.has("uuid") ? msg.get("uuid").getAsInt() : 0;
            String body = msg.has("body") ? msg.get("body").getAsString() : null;
            try {
                if ("QUERY".equals(type) && infos.has("query")) {
                    switch (infos.get("query").getAsString()) {
                        case "jwtToken": {
                            String token = UUID.randomUUID().toString();
                            synchronized (ChatServer.this) {
                                tokens.add(token);
                            }
                            conn.send(frame("QUERY", "sys", name, token, uuid, "bodyType", "jwtToken", "query", "jwtToken"));
                            break;
                        }
                        case "msgCloud": {
                            JsonArray list;
                            synchronized (ChatServer.this) {
                                list = held.remove(contactId(account));
                            }
                            conn.send(frame("RECEIVE", "sys", name, list == null ? "[]" : list.toString(), uuid,
                                    "bodyType", "messages", "query", "msgCloud"));
                            break;
                        }
                        case "queryInfos":
                            conn.send(frame("QUERY", "sys", name, answer(body).toString(), uuid,
                                    "bodyType", "queryInfos", "query", "queryInfos"));
                            break;
                        default:
                            break;
                    }
                } else if ("SEND".equals(type) && infos.has("send") && "messages".equals(infos.get("send").getAsString())) {
                    JsonArray messages = JsonParser.parseString(body).getAsJsonArray();
                    conn.send(frame("SEND", "sys", name, messages.toString(), uuid, "bodyType", "messages", "send", "messages"));
                    deliver(messages, name);
                } else if ("UPDATE".equals(type) && infos.has("update") && "deviceToken".equals(infos.get("update").getAsString())) {
                    JsonObject token = JsonParser.parseString(body).getAsJsonObject();
                    synchronized (ChatServer.this) {
                        if ("CLEAR".equals(token.get("type").getAsString())) {
                            deviceTokens.remove(name);
                        } else {
                            deviceTokens.put(name, body);
                        }
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            ex.printStackTrace();
        }
    }

    // ---- HTTPS ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String action = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            byte[] in = exchange.getRequestBody().readAllBytes();
            if (!isIssued(exchange.getRequestHeaders().getFirst("jwtToken"))) {
                exchange.getResponseHeaders().add("needNewToken", "needNewToken");
                reply(exchange, 401, null);
                return;
            }
            byte[] out = null;
            switch (action) {
                case "UploadMsgFileJson.action":
                    out = upload(query.get("msgJson"), in);
                    break;
                case "DownloadMsgFileJson.action":
                    synchronized (this) {
                        out = files.get(query.get("url"));
                    }
                    break;
                case "DownloadIconJson.action":
                    out = icon(Integer.parseInt(query.get("id")), query.get("type"));
                    break;
                default:
                    break;
            }
            reply(exchange, out == null ? 404 : 200, out);
        } finally {
            exchange.close();
        }
    }

    /** Keeps the file under a name of its own, then stores and delivers the message as a SEND. */
    private byte[] upload(String msgJson, byte[] bytes) {
        JsonObject message = JsonParser.parseString(msgJson).getAsJsonObject();
        String content = message.has("content") ? message.get("content").getAsString() : "";
        String name = UUID.randomUUID() + (content.contains(".") ? content.substring(content.lastIndexOf('.')) : "");
        synchronized (this) {
            files.put(name, bytes);
        }
        message.addProperty("url", name);
        message.addProperty("size", bytes.length);
        JsonArray list = new JsonArray();
        list.add(message);
        JsonObject sender = accountById(message.get("send_id").getAsInt());
        deliver(list, sender == null ? "sys" : username(sender));
        return list.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Type "epuser" gives the enterprise's icon, any other the user's. */
    private byte[] icon(int contactId, String type) throws IOException {
        JsonObject account = accountById(contactId);
        if (account == null) return null;
        JsonObject owner = "epuser".equals(type) ? enterprise(account) : account;
        if (owner == null || !owner.has("icon")) return null;
        return Files.readAllBytes(DIR.resolve(owner.get("icon").getAsString()));
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
