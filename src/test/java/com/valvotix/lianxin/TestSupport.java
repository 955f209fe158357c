package com.valvotix.lianxin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valvotix.lianxin.common.sqllite.SqlliteDaoManager;
import com.valvotix.lianxin.http.HttpBase;
import com.valvotix.lianxin.service.MainService;
import com.valvotix.lianxin.stubserver.ChatServer;
import com.valvotix.lianxin.websocket.WssBase;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Shared test helpers: the chat server stand-in (stubs/server) started on this machine with the
 * app's socket and HTTPS URLs pointed at it, waiting while the real network threads work, and the
 * host's part of Android that Robolectric leaves out (running the service the app starts).
 */
public final class TestSupport {
    public static ChatServer server;
    /** The running MainService, as Android keeps one instance of a started service. */
    public static ServiceController<MainService> service;

    private TestSupport() {
    }

    /**
     * Starts the server stand-in and points WssBase.socketUrl and HttpBase.BASE_URL at it. The app's
     * static state that outlives a Robolectric test (the message DB manager) is cleared first.
     */
    public static ChatServer startServer() throws Exception {
        // Must be cleared before anything opens the database, or a session on the previous test's
        // database would be reused.
        SqlliteDaoManager.mInstance = null;
        server = ChatServer.start();
        WssBase.socketUrl = server.wsUrl();
        Field baseUrl = HttpBase.class.getDeclaredField("BASE_URL");
        baseUrl.setAccessible(true);
        // BASE_URL is not accessible from here, so it is set through reflection on the static
        // field.
        baseUrl.set(null, server.httpsUrl());
        return server;
    }

    /** Closes the app's socket without reconnecting, forgets MainService's listeners, stops the server. */
    public static void stopServer() throws Exception {
        // Set before close, so the onClose that close triggers does not reconnect.
        MainService.canReconnect = false;
        if (MainService.wssContact != null) {
            // waits for its onClose, so a late one can't reconnect for the next test's service (for a
            // while: one that never connected gets none)
            MainService.wssContact.close();
            // Waits at most 250 × 20 ms = 5 s.
            for (int i = 0; i < 250 && !MainService.wssContact.isClosed(); i++) Thread.sleep(20);
            MainService.wssContact = null;
        }
        // Cleared so the next test's service starts with a count of zero and no listeners from
        // this test.
        MainService.connectCount = 0;
        MainService.loginInterface = null;
        MainService.serverInterface = null;
        MainService.mainActivityInterface = null;
        service = null;
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper until the condition holds; the network threads work meanwhile. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        // The timeout counts wall time, not looper time.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            // Checked right after each idle, so the wait returns as soon as the condition holds.
            // Failure comes only after a check made past the deadline.
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met within " + timeoutMs + " ms");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Android's part that Robolectric leaves out: the app's startService creates MainService once and
     * runs its onStartCommand; stopService destroys it.
     */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        // Stops are handled before starts, so a stop and a restart queued in the same pass end
        // with a fresh service.
        while (shadowOf(app).getNextStoppedService() != null) {
            if (service != null) service.destroy();
            service = null;
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Created only once; later starts only run onStartCommand again, as Android does for a
            // running service.
            if (service == null) service = Robolectric.buildService(MainService.class, intent).create();
            // Every start uses flags 0 and startId 1.
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /** Types the name and password into LoginActivity and taps the login button. */
    public static void typeAndLogin(Activity login, String username, String password) {
        ((EditText) login.findViewById(R.id.et_mobile)).setText(username);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Logs in through LoginActivity and returns the Intent of the screen it opens. */
    public static Intent login(Activity login, String username, String password) {
        typeAndLogin(login, username, password);
        // Gives the login round trip up to 10 s.
        return nextStartedActivity(login, 10000);
    }

    /** Waits for the next activity that this one starts. */
    public static Intent nextStartedActivity(Activity activity, long timeoutMs) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, timeoutMs);
        // get removes the Intent, so the next call waits for a newer one.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Connects a second account straight to the server (a partner on another phone). */
    public static Peer peer(String username, String password) throws InterruptedException {
        // Path segments follow wsUrl directly. For example, user "a" with password "p" connects to
        // wsUrl + "a/p/PHONE/1".
        Peer peer = new Peer(URI.create(server.wsUrl() + username + "/" + password + "/PHONE/1"));
        peer.connectBlocking();
        long end = System.currentTimeMillis() + 5000;
        // Waits up to 5 s for the server's contact frame and returns even if none came. Then
        // contact stays null, and sendText throws.
        while (peer.contact == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return peer;
    }

    /** A raw socket client speaking the app's protocol; frames keeps every frame received. */
    public static class Peer extends WebSocketClient {
        /**
         * Frames are added on the socket thread while the test reads them, so a copy-on-write list
         * keeps both sides consistent.
         */
        public final List<JsonObject> frames = new CopyOnWriteArrayList<>();
        /**
         * volatile because the socket thread sets it and peer() polls it from the test thread.
         */
        public volatile JsonObject contact;

        Peer(URI uri) {
            super(uri);
        }

        /** Sends a text message to a contact (group 0) or to a group (group 1, receiveId the group id). */
        public JsonObject sendText(int receiveId, int group, String text) {
            JsonObject message = new JsonObject();
            // A random uuid from 1000 to 9999.
            message.addProperty("uuid", new Random().nextInt(9000) + 1000);
            // Locale.US keeps the digits ASCII. ZZZZ writes the zone as a GMT offset, such as
            // "GMT+08:00".
            message.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm ZZZZ", Locale.US).format(new Date()));
            message.addProperty("send_id", contact.get("id").getAsInt());
            message.addProperty("receive_id", receiveId);
            message.addProperty("content", text);
            message.addProperty("group", group);
            JsonArray list = new JsonArray();
            list.add(message);
            JsonObject infos = new JsonObject();
            infos.addProperty("bodyType", "messages");
            infos.addProperty("send", "messages");
            JsonObject msg = new JsonObject();
            msg.addProperty("type", "SEND");
            // Carries the sender's username, taken from the contact frame.
            msg.addProperty("send", contact.getAsJsonObject("user").get("username").getAsString());
            // body holds the message list serialized as a JSON string, not as a nested array.
            msg.addProperty("body", list.toString());
            msg.add("infos", infos);
            send(msg.toString());
            return message;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String text) {
            JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
            // Every incoming frame must have infos.bodyType, or this throws. A contact frame's
            // body is itself a JSON string and is parsed a second time.
            if ("contact".equals(frame.getAsJsonObject("infos").get("bodyType").getAsString())) {
                contact = JsonParser.parseString(frame.get("body").getAsString()).getAsJsonObject();
            }
            // Every frame is kept, contact frames included.
            frames.add(frame);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
            ex.printStackTrace();
        }
    }
}
