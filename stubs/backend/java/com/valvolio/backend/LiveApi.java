/* Stand-in for the app's own backend (not served): live sessions, access checks, broadcasting, multi-stream, moderation, recorded videos and schedules. */
package com.valvolio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static com.valvolio.backend.BackendServer.data;
import static com.valvolio.backend.BackendServer.ok;
import static com.valvolio.backend.BackendServer.on;
import static com.valvolio.backend.BackendServer.refuse;
import static com.valvolio.backend.State.arr;
import static com.valvolio.backend.State.b;
import static com.valvolio.backend.State.i;
import static com.valvolio.backend.State.obj;
import static com.valvolio.backend.State.s;

final class LiveApi {
    private static final int PAGE = 10;

    static void register() {
        on("broadcaster/getLiveSessions/", r -> {
            r.user();
            List<JsonObject> live = new ArrayList<>();
            for (JsonObject s : State.sessions.values()) if (b(s, "active")) live.add(live(s));
            List<JsonObject> upcoming = new ArrayList<>();
            for (JsonObject c : State.schedules.values())
                if (State.millis(s(c, "start_time")) > System.currentTimeMillis()) upcoming.add(schedule(c));
            upcoming.sort((a, b) -> Long.compare(Long.parseLong(s(a, "start_time")), Long.parseLong(s(b, "start_time"))));
            return ok("data", arr(live), "upcoming_data", arr(upcoming));
        });
        on("broadcaster/getPhenixSdkConfig", r -> {
            r.user();
            return data(State.seed.get("phenix_sdk_config"));
        });
        on("audience/validate/", r -> {
            JsonObject u = r.user();
            JsonObject s = State.sessions.get(r.i("broadcast_session_id"));
            if (s == null || !b(s, "active")) return ok("code", "session_ended", "title", "Oops!", "message", "This live has ended.");
            JsonObject no = denial(u, s);
            if (no != null) return new BackendServer.Res(200, no);
            return joinAnswer(u, s);
        });
        on("audience/videoValidate", r -> {
            JsonObject u = r.user();
            JsonObject v = videoOfSession(r.i("broadcast_session_id"));
            if (v == null) return new BackendServer.Res(404, obj("code", "not_found", "title", "Oops!", "message", "This video is gone."));
            JsonObject no = denial(u, v);
            return no == null ? ok("message", "Enjoy the show!") : new BackendServer.Res(403, no);
        });
        on("audience/session/", r -> {
            r.user();
            JsonObject s = State.sessions.get(r.i("broadcast_session_id"));
            if (s == null || !b(s, "active")) return refuse("Oops!", "This live has ended.");
            int id = i(s, "broadcast_session_id");
            return data(obj("stars", State.giftTotals(id), "likes", likes(id)));
        });
        on("audience/endSession/", r -> {
            r.user();
            return ok("status", "ended", "message", "See you next time!");
        });
        on("like/post/", r -> {
            r.user();
            int id = r.i("broadcast_session_id");
            JsonObject s = State.sessions.get(id);
            JsonObject v = videoOfSession(id);
            if ((s == null || !b(s, "active")) && v == null) return refuse("Oops!", "This live has ended.");
            State.sessionLikes.merge(id, 1, Integer::sum);
            if (s != null && b(s, "active")) Sockets.room(s, "likes", likes(id).toString());
            else Sockets.toWatchers(i(v, "recorded_video_id"), "likes", "code", likes(id).toString());
            return ok("success", true);
        });
        on("broadcaster/validate", r -> {
            JsonObject u = r.user();
            JsonObject model = broadcastModel(u);
            if (s(u, "phone") == null || s(u, "phone").isEmpty() || u.has("phone_verified") && !b(u, "phone_verified")) return answer("not_verified", "Ups!", "Please add your phone number before going live.", model);
            if (b(u, "banned")) return answer("blocked", "Ups!", "You cannot go live right now.", model);
            if (!b(u, "tos_accepted")) return answer("tos_not_accepted", "One more step", "Please accept the broadcaster terms first.", model);
            if (State.liveSessionOf(id(u)) != null) return answer("channel_running", "Ups!", "You are already live.", model);
            return data(model);
        });
        on("broadcaster/newLiveSession/", r -> {
            JsonObject u = r.user();
            if (!b(u, "tos_accepted")) return refuse("Ups!", "Please accept the broadcaster terms first.");
            if (State.liveSessionOf(id(u)) != null) return refuse("Ups!", "You are already live.");
            u.addProperty("broadcaster_id", id(u));
            int sid = State.nextId++;
            String category = "Community";
            for (JsonObject c : State.list(State.seed, "categories")) if (i(c, "category_id") == r.i("category_id")) category = s(c, "category_name");
            JsonObject s = obj("broadcast_session_id", sid, "broadcaster_id", id(u), "user_id", i(u, "user_id"), "active", true,
                    "start_time", State.now(), "channel_name", s(u, "username") + "_" + sid, "sendbird_token", r.s("sendbird_token"),
                    "phenix_room_name", r.s("phenix_room_name") != null ? r.s("phenix_room_name") : "room-" + sid,
                    "phenix_stream_id", r.s("phenix_stream_id"), "phenix_owner_session_id", r.s("phenix_owner_session_id"), "room_id", r.s("room_id"),
                    "category", category, "charge_amount", "true".equals(r.s("paid")) ? i(State.seed, "paid_stream_price") : 0);
            for (String k : new String[]{"bitrate", "framesize", "connection_data", "framerate", "height", "width"}) s.addProperty(k, r.s(k));
            State.sessions.put(sid, s);
            Sockets.emit("live_sessions", "code", "home_page_refresh_live");
            Sockets.emit("community_streams", "code", "new_streams");
            Sockets.global(s(u, "username") + " is live now", "Tap to join", s(u, "avatar_file_name"), "#7B1FA2", "video", "broadcaster_id", String.valueOf(id(u)));
            return data(live(s));
        });
        on("broadcaster/endLiveSession/", r -> {
            JsonObject u = r.user();
            JsonObject s = State.sessions.get(r.i("broadcast_session_id"));
            if (s == null || i(s, "user_id") != i(u, "user_id")) return refuse("Ups!", "This is not your live.");
            if (!b(s, "active")) return refuse("Ups!", "This live has already ended.");
            endSession(s);
            return ok("message", "Your live has ended.");
        });
        on("broadcaster/multiStreamRequest/", r -> {
            JsonObject u = r.user();
            JsonObject s = State.sessions.get(r.i("broadcast_session_id"));
            if (s == null || !b(s, "active")) return refuse("Oops!", "This live has ended.");
            String code = State.blocked(i(s, "broadcaster_id"), i(u, "user_id")) ? "blocked"
                    : s(u, "phone") == null || s(u, "phone").isEmpty() ? "not_verified"
                    : !b(u, "tos_accepted") ? "tos_not_accepted"
                    : b(State.seed.getAsJsonObject("tweaks"), "enable_multi_stream_validation") && !b(u, "subscriber") ? "paywall"
                    : State.multiStream.containsKey(i(s, "broadcast_session_id")) ? "channel_running" : null;
            if (code != null) return new BackendServer.Res(403, obj("code", code, "title", "Stay tuned!", "message", "You cannot join this stream right now.",
                    "data", obj("tos_url", s(State.seed, "broadcast_terms_url"))));
            JsonObject m = member(u, s, r.s("phenix_member_session_id"));
            State.multiRequests.put(i(s, "broadcast_session_id") + ":" + i(u, "user_id"), m);
            Sockets.room(s, "multi_stream_request", m.toString());
            return refuse("Request sent", "The broadcaster will let you in soon.");
        });
        on("broadcaster/multiStreamStart/", r -> {
            JsonObject u = r.user();
            JsonObject s = State.sessions.get(r.i("broadcast_session_id"));
            if (s == null || !b(s, "active") || i(s, "user_id") != i(u, "user_id")) return refuse("Ups!", "This is not your live.");
            JsonObject m = State.multiRequests.remove(i(s, "broadcast_session_id") + ":" + r.i("user_id"));
            if (m == null) return refuse("Ups!", "This viewer did not ask to join.");
            m.addProperty("start_time", State.now());
            State.multiStream.put(i(s, "broadcast_session_id"), m);
            Sockets.room(s, "multi_stream_start", m.toString());
            JsonObject j = State.users.get(i(m, "user_id"));
            return new BackendServer.Res(200, obj("user_id", i(j, "user_id"), "broadcaster_username", s(u, "username"), "joiner_username", s(j, "username"),
                    "joiner_avatar_file_name", s(j, "avatar_file_name"), "second_join_broadcast_session_member_id", s(m, "broadcast_session_member_id"),
                    "joiner_broadcaster_id", i(j, "broadcaster_id"), "broadcast_session_member_id", i(m, "broadcast_session_member_id"),
                    "broadcaster_broadcaster_id", i(s, "broadcaster_id"), "start_time", s(m, "start_time"), "channel_name", s(s, "channel_name"),
                    "joiner_bio", s(j, "bio"), "phenix_member_session_id", s(m, "phenix_member_session_id"), "phenix_session_id", s(s, "phenix_owner_session_id")));
        });
        on("broadcaster/multiStreamEnd/", r -> {
            JsonObject u = r.user();
            JsonObject s = State.sessions.get(r.i("broadcast_session_id"));
            JsonObject m = s == null ? null : State.multiStream.get(i(s, "broadcast_session_id"));
            if (m == null || (i(m, "user_id") != i(u, "user_id") && i(s, "user_id") != i(u, "user_id"))) return refuse("Ups!", "No second stream is running.");
            endMulti(s);
            return ok("data", m);
        });
        on("broadcaster/blockUser/", r -> {
            JsonObject u = r.user();
            int bid = r.i("broadcaster_id");
            JsonObject who = State.users.get(r.i("user_id"));
            if (bid == 0 || bid != i(u, "broadcaster_id")) return refuse("Ups!", "Only the broadcaster can block viewers.");
            if (who == null) return refuse("Ups!", "This user does not exist.");
            if (State.blocked(bid, i(who, "user_id"))) return refuse("Ups!", "This user is already blocked.");
            JsonObject e = obj("user_block_list_id", State.nextId++, "user_id", i(who, "user_id"), "broadcaster_id", bid, "broadcast_session_id", r.i("broadcast_session_id"),
                    "created_at", State.now(), "updated_at", State.now(), "status", "1", "username", s(who, "username"), "broadcaster_username", s(u, "username"));
            State.blocks.put(i(e, "user_block_list_id"), e);
            JsonObject s = State.liveSessionOf(bid);
            if (s != null) {
                JsonObject m = State.multiStream.get(i(s, "broadcast_session_id"));
                if (m != null && i(m, "user_id") == i(who, "user_id")) endMulti(s);
                Sockets.room(s, "block_users", e.toString(), "title", "Uh-Oh!", "message", "Looks like you've been blocked by the broadcaster!");
            }
            return ok("message", s(who, "username") + " is blocked.");
        });
        on("broadcaster/unblockUser/", r -> {
            JsonObject u = r.user();
            boolean removed = State.blocks.values().removeIf(e -> i(e, "broadcaster_id") == r.i("broadcaster_id") && i(e, "user_id") == r.i("user_id") && r.i("broadcaster_id") == i(u, "broadcaster_id"));
            return removed ? ok("message", "The user is unblocked.") : refuse("Ups!", "This user is not blocked.");
        });
        on("broadcaster/isUserBlocked/", r -> {
            r.user();
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject e : State.blocks.values()) if (i(e, "broadcaster_id") == r.i("broadcaster_id")) l.add(e);
            return data(arr(l));
        });
        on("broadcaster/userMessageHistory/", r -> {
            r.user();
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject v : State.videos.values())
                if (i(v, "broadcast_session_id") == r.i("broadcast_session_id"))
                    for (JsonObject m : State.list(v, "messages"))
                        if (i(m, "user_id") == r.i("user_id")) {
                            JsonObject w = State.users.get(i(m, "user_id"));
                            l.add(obj("message_id", i(m, "message_id"), "sendbird_message", s(m, "sendbird_message"), "created_at", s(v, "created_at"),
                                    "user_id", i(m, "user_id"), "avatar_file_name", s(w, "avatar_file_name"), "username", s(w, "username"), "bio", s(w, "bio"),
                                    "broadcast_session_id", i(v, "broadcast_session_id")));
                        }
            return data(arr(l));
        });
        on("broadcaster/deleteMessage/", r -> {
            JsonObject u = r.user();
            for (JsonObject v : State.videos.values())
                for (Iterator<JsonElement> it = v.getAsJsonArray("messages").iterator(); it.hasNext(); ) {
                    JsonObject m = it.next().getAsJsonObject();
                    if (i(m, "message_id") == r.i("message_id")) {
                        if (i(m, "user_id") != i(u, "user_id") && i(v, "user_id") != i(u, "user_id")) return refuse("Ups!", "You cannot delete this message.");
                        it.remove();
                        return ok("message", "The message is deleted.");
                    }
                }
            return refuse("Ups!", "This message does not exist.");
        });
        on("broadcaster/getRecordedVideos/", r -> {
            r.user();
            return videoPage(r.s("filter"), 0);
        });
        on("broadcaster/getMoreRecordedVideos/", r -> {
            r.user();
            return videoPage(r.s("filter"), r.i("last_recorded_video_id"));
        });
        on("broadcaster/getBroadcasterVideos/", r -> {
            r.user();
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject v : State.videos.values()) if (i(v, "broadcaster_id") == r.i("broadcaster_id")) l.add(0, video(v));
            return data(arr(l));
        });
        on("broadcaster/getVideo/", r -> {
            r.user();
            JsonObject s = State.liveSessionOf(r.i("broadcaster_id"));
            if (s != null) return data(live(s));
            JsonObject last = null;
            for (JsonObject v : State.videos.values()) if (i(v, "broadcaster_id") == r.i("broadcaster_id")) last = v;
            if (last == null) return refuse("Oops!", "Nothing to watch yet.");
            JsonObject v = video(last);
            v.addProperty("is_live", false);
            return data(v);
        });
        on("broadcaster/deleteVideo/", r -> {
            JsonObject u = r.user();
            JsonObject v = State.videos.get(r.i("recorded_video_id"));
            if (v == null || i(v, "user_id") != i(u, "user_id")) return refuse("Ups!", "This is not your video.");
            State.videos.remove(i(v, "recorded_video_id"));
            Sockets.emit("live_sessions", "code", "home_page_refresh_RecordedVideos");
            return ok("message", "The video is deleted.", "data", video(v));
        });
        on("broadcaster/googleCalendar/getRequestedSchedule/", r -> schedules(r.user(), "Your schedule"));
        on("broadcaster/googleCalendar/calendarEventRequest/", r -> {
            JsonObject u = r.user();
            JsonObject c = State.schedules.get(r.i("google_calendar_event_id"));
            if (c == null || i(c, "broadcaster_id") != i(u, "broadcaster_id")) return refuse("Ups!", "This show is not yours.");
            String t = r.s("start_time");
            long start = t != null && t.matches("\\d+") ? Long.parseLong(t) : State.millis(t);
            if (start < System.currentTimeMillis()) return refuse("Ups!", "Please pick a time in the future.");
            c.addProperty("new_start_time", State.time(start));
            c.addProperty("new_end_time", State.time(start + State.millis(s(c, "end_time")) - State.millis(s(c, "start_time"))));
            c.addProperty("event_status", "pending");
            return schedules(u, "Your request was sent.");
        });
        on("broadcaster/googleCalendar/deleteCalendarEvent/", r -> {
            JsonObject u = r.user();
            JsonObject c = State.schedules.get(r.i("google_calendar_event_id"));
            if (c == null || i(c, "broadcaster_id") != i(u, "broadcaster_id")) return refuse("Ups!", "This show is not yours.");
            State.schedules.remove(i(c, "google_calendar_event_id"));
            return schedules(u, "The show is removed.");
        });
        on("media/uploadLive/", r -> {
            JsonObject u = r.user();
            String url = r.file("uploaded_live", "live");
            if (url == null) for (String k : r.parts.keySet()) if (r.parts.get(k).filename != null) url = r.file(k, "live");
            if (url == null) return refuse("Ups!", "No video was sent.");
            u.addProperty("broadcaster_id", id(u));
            JsonObject s = obj("broadcast_session_id", State.nextId++, "broadcaster_id", id(u), "user_id", i(u, "user_id"), "start_time", State.now(),
                    "channel_name", r.s("channel_name"), "sendbird_token", r.s("sendbird_token"));
            addVideo(s, url, r.s("pseudo_live_duration"));
            return ok("message", "Your video is up.");
        });
        on("media/updateBroadcastFirstFrame/", r -> {
            JsonObject u = r.user();
            JsonObject s = State.sessions.get(r.i("broadcast_session_id"));
            if (s == null || i(s, "user_id") != i(u, "user_id")) return refuse("Ups!", "This is not your live.");
            String url = r.file("file", "frame");
            if (url == null) for (String k : r.parts.keySet()) if (r.parts.get(k).filename != null) url = r.file(k, "frame");
            s.addProperty("first_frame_file_name", url);
            return ok();
        });
    }

    private static int id(JsonObject u) {
        return State.isBroadcaster(u) ? i(u, "broadcaster_id") : i(u, "user_id");
    }

    private static BackendServer.Res answer(String code, String title, String message, JsonObject model) {
        return new BackendServer.Res(201, obj("code", code, "title", title, "message", message, "data", model));
    }

    static JsonObject broadcastModel(JsonObject u) {
        JsonObject phenix = State.seed.getAsJsonObject("phenix_sdk_config");
        return obj("broadcaster_id", id(u), "active_id", 0, "channel_name", s(u, "username") + "_" + i(u, "user_id"), "Medialive_channel", "",
                "Video_Path", "", "channel_id", "channel_" + i(u, "user_id"), "user_id", i(u, "user_id"), "vip_broadcaster", b(u, "featured"),
                "charge_amount", i(State.seed, "paid_stream_price"), "tos_url", s(State.seed, "broadcast_terms_url"),
                "categories", State.isBroadcaster(u) ? null : State.seed.get("categories"), "capabilities", phenix.get("capabilities"));
    }

    /** Why the user may not watch a session or video (the access-check answer body), or null. */
    static JsonObject denial(JsonObject u, JsonObject item) {
        if (i(item, "user_id") == i(u, "user_id")) return null;
        JsonObject event = State.events.get(i(item, "event_id"));
        if (event != null && b(event, "special") && !State.marks.contains("access:" + i(event, "event_id") + ":" + i(u, "user_id")))
            return obj("code", "special-event", "title", s(event, "event_title"), "message", "This show is part of " + s(event, "event_title") + ".",
                    "data", EventApi.detail(event, u));
        boolean subscriber = b(u, "subscriber");
        if (b(item, "subscription_required") && !subscriber && !item.has("paywall_timestamp"))
            return obj("code", "paywall", "title", "Subscribers only", "message", "Subscribe to watch this show.");
        if (i(item, "charge_amount") > 0 && !subscriber && !State.marks.contains("paid:" + i(item, "broadcast_session_id") + ":" + i(u, "user_id")))
            return obj("code", "non-subscriber", "title", "Paid stream", "message", "This stream costs " + i(item, "charge_amount") + " stars.");
        return null;
    }

    /** The 201 answer that lets the user into a live session. */
    static BackendServer.Res joinAnswer(JsonObject u, JsonObject s) {
        boolean blocked = State.blocked(i(s, "broadcaster_id"), i(u, "user_id"));
        return new BackendServer.Res(201, obj("title", blocked ? "Uh-Oh!" : null, "message", blocked ? "Looks like you've been blocked by the broadcaster!" : "Enjoy the show!",
                "code", null, "data", obj("phenix_member_session_id", "member-" + i(u, "user_id") + "-" + i(s, "broadcast_session_id"), "blocked_status", blocked ? "blocked" : null)));
    }

    static JsonObject likes(int sessionId) {
        return obj("count", String.valueOf(State.sessionLikes.getOrDefault(sessionId, 0)), "broadcast_session_id", sessionId);
    }

    static JsonObject videoOfSession(int sessionId) {
        for (JsonObject v : State.videos.values()) if (i(v, "broadcast_session_id") == sessionId) return v;
        return null;
    }

    private static JsonObject member(JsonObject u, JsonObject s, String phenixMember) {
        int sid = i(s, "broadcast_session_id");
        int sum = 0;
        for (JsonElement e : State.giftTotals(sid)) if (i(e.getAsJsonObject(), "user_id") == i(u, "user_id")) sum = i(e.getAsJsonObject(), "sum");
        return obj("user_id", i(u, "user_id"), "username", s(u, "username"), "avatar_file_name", s(u, "avatar_file_name"),
                "phenix_member_session_id", phenixMember != null ? phenixMember : "member-" + i(u, "user_id") + "-" + sid,
                "broadcaster_id", i(u, "broadcaster_id"), "broadcast_session_member_id", State.nextId++, "channel_name", s(s, "channel_name"), "sum", String.valueOf(sum));
    }

    private static void endMulti(JsonObject s) {
        JsonObject m = State.multiStream.remove(i(s, "broadcast_session_id"));
        if (m != null) Sockets.room(s, "multi_stream_end", m.toString());
    }

    static void endSession(JsonObject s) {
        endMulti(s);
        s.addProperty("active", false);
        s.addProperty("end_time", State.now());
        Sockets.room(s, "session_ended", "Thanks for watching! This live has ended.", "title", "Thanks for watching!");
        addVideo(s, State.url("video.mp4"), null);
        Sockets.emit("live_sessions", "code", "home_page_refresh_live");
        Sockets.emit("community_streams", "code", "end_streams");
    }

    private static void addVideo(JsonObject s, String url, String length) {
        long secs = Math.max(1, (System.currentTimeMillis() - State.millis(s(s, "start_time"))) / 1000);
        JsonObject v = obj("recorded_video_id", State.nextId++, "broadcast_session_id", i(s, "broadcast_session_id"), "broadcaster_id", i(s, "broadcaster_id"),
                "user_id", i(s, "user_id"), "video_cdn_url", url, "created_at", State.now(), "start_time", s(s, "start_time"),
                "end_time", s(s, "end_time") != null ? s(s, "end_time") : State.now(), "length", length != null ? length : String.valueOf(secs),
                "channel_name", s(s, "channel_name"), "sendbird_token", s(s, "sendbird_token"), "charge_amount", i(s, "charge_amount"),
                "event_id", i(s, "event_id"), "subscription_required", b(s, "subscription_required"), "video_preview_thumbnail_cdn_url", State.url("thumb_grey.png"),
                "messages", new JsonArray());
        State.videos.put(i(v, "recorded_video_id"), v);
        Sockets.emit("live_sessions", "code", "home_page_refresh_RecordedVideos");
    }

    private static BackendServer.Res videoPage(String filter, int after) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject v : State.videos.values()) {
            JsonObject b = State.users.get(i(v, "user_id"));
            String text = (s(b, "username") + " " + s(v, "title")).toLowerCase();
            if (filter == null || filter.isEmpty() || text.contains(filter.toLowerCase())) all.add(0, v);
        }
        int from = 0;
        for (int k = 0; k < all.size(); k++) if (i(all.get(k), "recorded_video_id") == after) from = k + 1;
        List<JsonObject> page = new ArrayList<>();
        for (int k = from; k < Math.min(all.size(), from + PAGE); k++) page.add(video(all.get(k)));
        return data(arr(page));
    }

    private static BackendServer.Res schedules(JsonObject u, String message) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : State.schedules.values()) if (i(c, "broadcaster_id") == i(u, "broadcaster_id") && i(u, "broadcaster_id") != 0) l.add(schedule(c));
        return ok("message", message, "data", arr(l));
    }

    private static void fill(JsonObject o, Object... kv) {
        for (int k = 0; k < kv.length; k += 2) if (!o.has((String) kv[k]) || o.get((String) kv[k]).isJsonNull()) o.add((String) kv[k], State.el(kv[k + 1]));
    }

    private static void owner(JsonObject o, JsonObject from) {
        JsonObject b = State.users.get(i(from, "user_id"));
        o.addProperty("username", s(b, "username"));
        o.addProperty("avatar_file_name", s(b, "avatar_file_name"));
        o.addProperty("bio", s(b, "bio"));
    }

    /** A session as LiveSessionModel. */
    static JsonObject live(JsonObject s) {
        JsonObject o = s.deepCopy();
        owner(o, s);
        int id = i(s, "broadcast_session_id");
        o.addProperty("sum", String.valueOf(State.giftSum(id)));
        o.addProperty("is_live", b(s, "active"));
        fill(o, "bitrate", "1000", "framesize", "720x1280", "connection_data", "", "height", 1280, "width", 720, "framerate", "30", "sendbird_channel_id", id,
                "end_time", "", "socketio_channel_id", s(s, "phenix_room_name"), "agora_channel_id", "", "status", 1, "active_id", id, "Video_Path", "",
                "channel_id", "channel_" + id, "first_frame_file_name", State.url("thumb_grey.png"), "sendbird_token", "channel-" + id);
        return o;
    }

    /** A recorded video as RecordedVideoModel. */
    static JsonObject video(JsonObject v) {
        JsonObject o = v.deepCopy();
        o.remove("messages");
        owner(o, v);
        fill(o, "video_s3_path", "", "session_timestamp", s(v, "start_time").replace(' ', 'T'), "bitrate", "1000", "framesize", "720x1280", "connection_data", "", "height", 1280,
                "width", 720, "framerate", "30", "active", false, "sendbird_channel_id", i(v, "broadcast_session_id"), "socketio_channel_id", "", "agora_channel_id", "",
                "sendbird_token", "channel-" + i(v, "broadcast_session_id"), "channel_name", "", "banner_file_name", State.url("banner_purple.png"),
                "preview_video_cdn_url", s(v, "video_cdn_url"), "video_preview_thumbnail_cdn_url", State.url("thumb_grey.png"));
        o.addProperty("sum", String.valueOf(State.giftSum(i(v, "broadcast_session_id"))));
        o.addProperty("start_time", String.valueOf(State.millis(s(v, "start_time"))));
        return o;
    }

    /** A schedule entry as BroadcastScheduleModel (a superset of UpcomingBroadcastSessionModel). */
    static JsonObject schedule(JsonObject c) {
        JsonObject o = c.deepCopy();
        owner(o, c);
        fill(o, "id", "gc-" + i(c, "google_calendar_event_id"), "created_at", s(c, "start_time"), "new_start_time", "", "new_end_time", "", "status", 1,
                "event_status", "confirmed", "ical_uid", "gc-" + i(c, "google_calendar_event_id"));
        for (String k : new String[] {"start_time", "end_time"}) o.addProperty(k, String.valueOf(State.millis(s(c, k))));
        return o;
    }

    private LiveApi() {
    }
}
