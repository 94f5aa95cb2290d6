/* Stand-in for the app's own backend (not served): its socket.io side (netty-socketio, Engine.IO 3). */
package com.valvolio.backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.valvolio.backend.State.i;
import static com.valvolio.backend.State.obj;
import static com.valvolio.backend.State.s;

public final class Sockets {
    private static volatile SocketIOServer server;
    /** Who watches which recorded video (user id to video id), and up to which second the chat was sent. */
    private static final Map<Integer, Integer> watching = new HashMap<>();
    private static final Map<Integer, Double> position = new HashMap<>();

    static void start(int port) {
        Configuration c = new Configuration();
        c.setHostname("127.0.0.1");
        c.setPort(port);
        SocketConfig sc = new SocketConfig();
        sc.setReuseAddress(true);
        c.setSocketConfig(sc);
        server = new SocketIOServer(c);
        server.addEventListener("recorded_video", Map.class, (client, d, ack) -> {
            synchronized (State.class) {
                int user = num(d, "audience_user_id");
                watching.put(user, num(d, "recorded_video_id"));
                position.put(user, 0.0);
                bulk(client, user, 0);
            }
        });
        server.addEventListener("video_data", Map.class, (client, d, ack) -> {
            synchronized (State.class) {
                int user = num(d, "audience_user_id");
                JsonObject v = State.videos.get(watching.getOrDefault(user, 0));
                double now = dbl(d, "timestamp"), before = position.getOrDefault(user, 0.0);
                if (v == null || now <= before) return;
                position.put(user, now);
                for (JsonObject m : State.list(v, "messages"))
                    if (m.has("at") && m.get("at").getAsDouble() > before && m.get("at").getAsDouble() <= now)
                        client.sendEvent(channel(user), map(obj("item", "message", "code", message(m).toString())));
            }
        });
        server.addEventListener("recorded_video_seek", Map.class, (client, d, ack) -> {
            synchronized (State.class) {
                int user = num(d, "audience_user_id");
                if (!watching.containsKey(user)) return;
                position.put(user, dbl(d, "seek_time"));
                bulk(client, user, dbl(d, "seek_time"));
            }
        });
        server.addEventListener("recorded_video_stop", Map.class, (client, d, ack) -> {
            synchronized (State.class) {
                int user = num(d, "audience_user_id");
                if (watching.getOrDefault(user, -1) == num(d, "recorded_video_id")) {
                    watching.remove(user);
                    position.remove(user);
                }
            }
        });
        server.start();
    }

    private static String channel(int user) {
        return "unlocked_recorded_video_screen_" + user;
    }

    /** The stored chat up to a second of the video, its likes and its gifts, as one bulk_data item. */
    private static void bulk(SocketIOClient client, int user, double upTo) {
        JsonObject v = State.videos.get(watching.get(user));
        if (v == null) return;
        JsonArray messages = new JsonArray();
        for (JsonObject m : State.list(v, "messages"))
            if (!m.has("at") || m.get("at").getAsDouble() <= upTo) messages.add(obj("item", "message", "code", message(m)));
        int sid = i(v, "broadcast_session_id");
        JsonObject code = obj("gifts", String.valueOf(State.giftSum(sid)), "likes", State.sessionLikes.getOrDefault(sid, 0),
                "bulk_messages", messages, "bulk_gifts", State.giftTotals(sid));
        client.sendEvent(channel(user), map(obj("item", "bulk_data", "code", code.toString())));
    }

    /** A stored chat line as SocketMessageModel. */
    private static JsonObject message(JsonObject m) {
        JsonObject u = State.users.get(i(m, "user_id"));
        return obj("sendbird_message", s(m, "sendbird_message"), "sendbird_nickname", s(u, "username"), "sendbird_profile_url", s(u, "avatar_file_name"),
                "sendbird_user_id", String.valueOf(i(m, "user_id")), "message_id", i(m, "message_id"));
    }

    static void emit(String event, Object... kv) {
        if (server != null) server.getBroadcastOperations().sendEvent(event, map(obj(kv)));
    }

    /** An event on a live session's channel (its Phenix room name). */
    static void room(JsonObject session, String code, String data, Object... extra) {
        Object[] kv = new Object[extra.length + 4];
        kv[0] = "code";
        kv[1] = code;
        kv[2] = "data";
        kv[3] = data;
        System.arraycopy(extra, 0, kv, 4, extra.length);
        emit(s(session, "phenix_room_name"), kv);
    }

    /** An item on the per-user channel of everyone watching a recorded video. */
    static void toWatchers(int videoId, String item, Object... kv) {
        Object[] all = new Object[kv.length + 2];
        all[0] = "item";
        all[1] = item;
        System.arraycopy(kv, 0, all, 2, kv.length);
        for (Map.Entry<Integer, Integer> w : watching.entrySet())
            if (w.getValue() == videoId) emit(channel(w.getKey()), all);
    }

    /** The global banner; tests may call it in-process, and a broadcaster going live sends it. */
    public static void global(String title, String subtitle, String imageUrl, String color, String code, String key, String value) {
        emit("global", "data", obj("main", obj("title", title, "subtitle", subtitle, "image_url", imageUrl, "banner_color", color),
                "deeplink", code == null ? null : obj("code", code, "key", key, "value", value)));
    }

    /** Gson JSON as plain maps, lists and values for the socket's own JSON writer. */
    static Object map(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) m.put(en.getKey(), map(en.getValue()));
            return m;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) l.add(map(x));
            return l;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) {
            double d = p.getAsDouble();
            return d == Math.rint(d) ? (Object) p.getAsLong() : (Object) d;
        }
        return p.getAsString();
    }

    private static double dbl(Map<?, ?> d, String k) {
        Object v = d.get(k);
        return v instanceof Number ? ((Number) v).doubleValue() : v == null ? 0 : Double.parseDouble(v.toString());
    }

    private static int num(Map<?, ?> d, String k) {
        return (int) dbl(d, k);
    }

    private Sockets() {
    }
}
