/* Stand-in for the app's own backend (not served): the in-memory state, seeded from backend/seed.json. */
package com.valvolio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

public final class State {
    static JsonObject seed;
    static final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    static final Map<String, Integer> tokens = new HashMap<>();
    static final Map<String, Integer> guestByDevice = new HashMap<>();
    static final Map<String, String> otps = new HashMap<>();
    static final Map<Integer, JsonObject> sessions = new LinkedHashMap<>();
    static final Map<Integer, JsonObject> videos = new LinkedHashMap<>();
    static final Map<Integer, JsonObject> schedules = new LinkedHashMap<>();
    static final Map<Integer, JsonObject> events = new LinkedHashMap<>();
    static final Map<Integer, JsonObject> threads = new LinkedHashMap<>();
    static final Map<Integer, JsonObject> comments = new LinkedHashMap<>();
    static final Map<Integer, JsonArray> notifications = new HashMap<>();
    static final Map<Integer, List<JsonObject>> gifts = new HashMap<>();
    static final Map<Integer, Integer> sessionLikes = new HashMap<>();
    static final Map<Integer, JsonObject> follows = new LinkedHashMap<>();
    static final Map<String, Integer> votes = new HashMap<>();
    static final Map<String, JsonObject> tickets = new LinkedHashMap<>();
    static final Map<Integer, JsonObject> multiStream = new HashMap<>();
    static final Map<String, JsonObject> multiRequests = new HashMap<>();
    static final Map<Integer, JsonObject> blocks = new LinkedHashMap<>();
    static final Map<String, byte[]> files = new HashMap<>();
    /** Marks: "like:t:uid:id", "like:c:uid:id", "flag:t:uid:id", "flag:c:uid:id", "flag:s:uid:id", "cblock:uid:other", "access:event:uid", "paid:session:uid". */
    static final Set<String> marks = new HashSet<>();
    static int nextId = 1000;

    private static final Pattern MEDIA = Pattern.compile("^[\\w-]+\\.(png|gif|mp4|html)$");

    static synchronized void load() {
        InputStream in = State.class.getResourceAsStream("/backend/seed.json");
        seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        seed = (JsonObject) resolve(seed);
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = newUser(e.getAsJsonObject());
            users.put(i(u, "user_id"), u);
            tokens.put(s(u, "token"), i(u, "user_id"));
        }
        index(sessions, "live_sessions", "broadcast_session_id");
        index(videos, "recorded_videos", "recorded_video_id");
        index(schedules, "schedules", "google_calendar_event_id");
        index(events, "events", "event_id");
        index(threads, "threads", "community_thread_id");
        index(comments, "comments", "community_thread_comment_id");
        for (JsonObject v : sessions.values()) sessionLikes.put(i(v, "broadcast_session_id"), i(v, "likes"));
        for (JsonObject v : videos.values()) {
            sessionLikes.put(i(v, "broadcast_session_id"), i(v, "likes"));
            nextId = Math.max(nextId, i(v, "broadcast_session_id") + 1);
        }
        for (JsonObject f : list(seed, "follows")) follow(i(f, "user_id"), i(f, "broadcaster_id"));
        for (JsonObject g : list(seed, "gifts")) gift(i(g, "broadcast_session_id"), users.get(i(g, "user_id")), i(g, "amount"), s(g, "star_type_image_name"));
        for (JsonObject c : comments.values()) {
            JsonObject t = threads.get(i(c, "community_thread_id"));
            if (t != null) t.addProperty("comment_count", i(t, "comment_count") + 1);
        }
    }

    private static void index(Map<Integer, JsonObject> map, String key, String id) {
        for (JsonObject o : list(seed, key)) {
            map.put(i(o, id), o);
            nextId = Math.max(nextId, i(o, id) + 1);
        }
    }

    /** Media names in the seed become URLs under /files/, and times written "+2h", "-30m" or "+3d" become times relative to now. */
    private static JsonElement resolve(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = resolve(en.getValue());
                String k = en.getKey();
                if ((k.equals("event_start") || k.equals("event_end") || k.equals("panel_start") || k.equals("panel_end")) && v.isJsonPrimitive() && v.getAsJsonPrimitive().isString())
                    v = new JsonPrimitive(relative(v.getAsString()));
                else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().matches("^[+-]\\d+[mhd]$"))
                    v = new JsonPrimitive(time(relative(v.getAsString())));
                o.add(k, v);
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(resolve(x));
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && MEDIA.matcher(e.getAsString()).matches())
            return new JsonPrimitive(url(e.getAsString()));
        return e;
    }

    private static long relative(String v) {
        long n = Long.parseLong(v.substring(1, v.length() - 1)) * (v.startsWith("-") ? -1 : 1);
        char unit = v.charAt(v.length() - 1);
        return System.currentTimeMillis() + n * (unit == 'm' ? 60000L : unit == 'h' ? 3600000L : 86400000L);
    }

    static String url(String name) {
        return BackendServer.base + "/files/" + name;
    }

    static String time(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    static long millis(String time) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(time).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** A user with every UserProfile field filled; the given fields win. */
    static JsonObject newUser(JsonObject given) {
        int id = given.has("user_id") ? i(given, "user_id") : nextId++;
        nextId = Math.max(nextId, id + 1);
        String now = now();
        JsonObject u = obj("user_id", id, "username", null, "avatar_file_name", null, "password", "", "email", "", "name", "",
                "created", now, "updated", now, "last_login", now, "bio", "", "phone", "", "verified", "0", "admin", "0",
                "phone_hash", "", "language", "en", "push_enabled", 1, "credit_balance", "0", "otp", "", "token", UUID.randomUUID().toString(),
                "wallet_id", id, "icloud_token", "", "last_logged_out", "", "stars", 0, "device_id", id, "user_device_id", "",
                "platform", 2, "model", "", "os_version", "", "created_at", now, "updated_at", now, "device_token", "",
                "referral_url", BackendServer.base + "/r/" + id, "star_transaction_id", 0, "broadcaster_id", 0, "broadcast_session_id", 0,
                "star_name", "", "star_type_image_name", "", "follow_all", false, "subscriber", false, "permissions", new JsonArray(),
                "tos_accepted", false);
        for (Map.Entry<String, JsonElement> e : given.entrySet()) u.add(e.getKey(), e.getValue());
        return u;
    }

    /** The profile as its owner sees it. */
    static JsonObject profile(JsonObject u) {
        JsonObject p = u.deepCopy();
        p.remove("tos_accepted");
        return p;
    }

    /** The profile as others see it. */
    static JsonObject publicProfile(JsonObject u) {
        JsonObject p = profile(u);
        for (String k : new String[]{"token", "phone", "otp", "password", "email", "device_token", "user_device_id"}) p.addProperty(k, "");
        return p;
    }

    static JsonObject userByName(String name) {
        for (JsonObject u : users.values())
            if (name != null && name.equalsIgnoreCase(s(u, "username"))) return u;
        return null;
    }

    static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("\\D", "");
    }

    static List<JsonObject> usersByPhone(String phone) {
        List<JsonObject> r = new ArrayList<>();
        String d = digits(phone);
        for (JsonObject u : users.values())
            if (!d.isEmpty() && d.equals(digits(s(u, "phone")))) r.add(u);
        return r;
    }

    static String issueToken(JsonObject u) {
        tokens.remove(s(u, "token"));
        String t = UUID.randomUUID().toString();
        u.addProperty("token", t);
        tokens.put(t, i(u, "user_id"));
        return t;
    }

    static JsonObject guestFor(String device, JsonObject info) {
        Integer id = guestByDevice.get(device);
        JsonObject u = id == null ? null : users.get(id);
        if (u != null && s(u, "username") == null && tokens.containsKey(s(u, "token"))) return u;
        u = newUser(info == null ? new JsonObject() : info);
        u.addProperty("user_device_id", device);
        users.put(i(u, "user_id"), u);
        tokens.put(s(u, "token"), i(u, "user_id"));
        guestByDevice.put(device, i(u, "user_id"));
        return u;
    }

    static boolean isBroadcaster(JsonObject u) {
        return u != null && i(u, "broadcaster_id") != 0;
    }

    static JsonObject broadcaster(int broadcasterId) {
        for (JsonObject u : users.values()) if (i(u, "broadcaster_id") == broadcasterId) return u;
        return null;
    }

    static JsonObject follow(int userId, int broadcasterId) {
        JsonObject f = obj("followers_id", nextId++, "user_id", userId, "broadcaster_id", broadcasterId, "primary_user_id", userId,
                "created_at", now(), "updated_at", now(), "fcm_topic_id", broadcasterId, "fcm_topic_name", "broadcaster_" + broadcasterId,
                "broadcast_all", true, "device_token", "");
        follows.put(i(f, "followers_id"), f);
        return f;
    }

    static JsonObject findFollow(int userId, int broadcasterId) {
        for (JsonObject f : follows.values())
            if (i(f, "user_id") == userId && i(f, "broadcaster_id") == broadcasterId) return f;
        return null;
    }

    /** Records a gift to a session and gives back the gift as GiftTransactionModel. */
    static JsonObject gift(int sessionId, JsonObject from, int amount, String image) {
        JsonObject g = obj("user_id", i(from, "user_id"), "username", s(from, "username"), "avatar_file_name", s(from, "avatar_file_name"),
                "amount", amount, "message", null, "star_type_image_name", image, "sum", amount);
        gifts.computeIfAbsent(sessionId, k -> new ArrayList<>()).add(g);
        return g;
    }

    /** The gifts of a session summed per sender, largest first. */
    static JsonArray giftTotals(int sessionId) {
        Map<Integer, JsonObject> per = new LinkedHashMap<>();
        for (JsonObject g : gifts.getOrDefault(sessionId, new ArrayList<>())) {
            JsonObject t = per.get(i(g, "user_id"));
            if (t == null) per.put(i(g, "user_id"), t = g.deepCopy());
            else {
                t.addProperty("sum", i(t, "sum") + i(g, "amount"));
                t.addProperty("amount", i(g, "amount"));
                t.addProperty("star_type_image_name", s(g, "star_type_image_name"));
            }
        }
        List<JsonObject> l = new ArrayList<>(per.values());
        l.sort((a, b) -> i(b, "sum") - i(a, "sum"));
        return arr(l);
    }

    static int giftSum(int sessionId) {
        int n = 0;
        for (JsonObject g : gifts.getOrDefault(sessionId, new ArrayList<>())) n += i(g, "amount");
        return n;
    }

    static boolean blocked(int broadcasterId, int userId) {
        for (JsonObject b : blocks.values())
            if (i(b, "broadcaster_id") == broadcasterId && i(b, "user_id") == userId) return true;
        return false;
    }

    static JsonObject liveSessionOf(int broadcasterId) {
        for (JsonObject s : sessions.values())
            if (i(s, "broadcaster_id") == broadcasterId && b(s, "active")) return s;
        return null;
    }

    static JsonObject sessionByRoom(String room) {
        for (JsonObject s : sessions.values()) if (room != null && room.equals(s(s, "phenix_room_name"))) return s;
        return null;
    }

    /** Tests call this in-process: subscriptions are otherwise only bought through billing. */
    public static synchronized void setSubscribed(int userId, boolean subscribed) {
        JsonObject u = users.get(userId);
        if (u != null) u.addProperty("subscriber", subscribed);
    }

    // ---- JSON helpers

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) o.add((String) kv[k], el(kv[k + 1]));
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(v.toString());
    }

    static JsonArray arr(Collection<JsonObject> c) {
        JsonArray a = new JsonArray();
        for (JsonObject o : c) a.add(o);
        return a;
    }

    static List<JsonObject> list(JsonObject o, String k) {
        List<JsonObject> l = new ArrayList<>();
        if (o != null && o.has(k) && o.get(k).isJsonArray())
            for (JsonElement e : o.getAsJsonArray(k)) l.add(e.getAsJsonObject());
        return l;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String k) {
        try {
            String v = s(o, k);
            return v == null || v.isEmpty() ? 0 : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean b(JsonObject o, String k) {
        String v = s(o, k);
        return "true".equals(v) || "1".equals(v);
    }

    private State() {
    }
}
