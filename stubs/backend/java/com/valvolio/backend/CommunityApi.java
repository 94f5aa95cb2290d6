/* Stand-in for the app's own backend (not served): community threads, polls, comments, likes, flags and blocks, plus the GIF API from its own catalogue. */
package com.valvolio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.valvolio.backend.BackendServer.data;
import static com.valvolio.backend.BackendServer.ok;
import static com.valvolio.backend.BackendServer.on;
import static com.valvolio.backend.BackendServer.refuse;
import static com.valvolio.backend.State.arr;
import static com.valvolio.backend.State.b;
import static com.valvolio.backend.State.i;
import static com.valvolio.backend.State.marks;
import static com.valvolio.backend.State.obj;
import static com.valvolio.backend.State.s;

final class CommunityApi {
    private static final int PAGE = 10;
    private static final int FIRST_CHILDREN = 3;

    static void register() {
        on("community/threads/get", r -> {
            JsonObject u = r.user();
            int algorithm = r.i("algorithm");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject t : State.threads.values())
                if (visible(u, "t", i(t, "community_thread_id"), i(t, "author_user_id")) && (algorithm != 2 || t.has("poll"))) l.add(t);
            if (algorithm == 0) l.sort((a, b) -> i(b, "like_count") != i(a, "like_count") ? i(b, "like_count") - i(a, "like_count") : i(b, "community_thread_id") - i(a, "community_thread_id"));
            else l.sort((a, b) -> i(b, "community_thread_id") - i(a, "community_thread_id"));
            int from = 0;
            for (int k = 0; k < l.size(); k++) if (i(l.get(k), "community_thread_id") == r.i("last_thread_id")) from = k + 1;
            List<JsonObject> page = new ArrayList<>();
            for (int k = from; k < Math.min(l.size(), from + PAGE); k++) page.add(thread(l.get(k), u));
            return data(arr(page));
        });
        on("community/threadDetails/", r -> {
            JsonObject u = r.user();
            JsonObject t = State.threads.get(r.i("community_thread_id"));
            if (t == null || !visible(u, "t", i(t, "community_thread_id"), i(t, "author_user_id"))) return refuse("Oops!", "This thread is gone.");
            return data(thread(t, u));
        });
        on("community/comments/get", r -> {
            JsonObject u = r.user();
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : State.comments.values())
                if (i(c, "community_thread_id") == r.i("community_thread_id") && i(c, "parent_id") == 0 && visibleComment(u, c)) l.add(comment(c, u, 0));
            return data(arr(l));
        });
        on("community/comments/getChildren", r -> {
            JsonObject u = r.user();
            List<JsonObject> kids = children(u, r.i("parent_id"), r.i("last_comment_id"));
            List<JsonObject> page = new ArrayList<>();
            for (int k = 0; k < Math.min(PAGE, kids.size()); k++) page.add(comment(kids.get(k), u, -1));
            return data(obj("final", kids.size() <= PAGE, "comments", arr(page)));
        });
        on("community/updateLike", r -> {
            JsonObject u = r.user();
            boolean isComment = r.i("community_thread_comment_id") != 0;
            JsonObject item = isComment ? State.comments.get(r.i("community_thread_comment_id")) : State.threads.get(r.i("community_thread_id"));
            if (item == null) return refuse("Oops!", "This post is gone.");
            int id = i(item, isComment ? "community_thread_comment_id" : "community_thread_id");
            String mark = "like:" + (isComment ? "c" : "t") + ":" + i(u, "user_id") + ":" + id;
            boolean liked = !marks.contains(mark) || !"false".equals(r.s("blockUnlikeBool"));
            if (liked != marks.contains(mark)) {
                if (liked) marks.add(mark);
                else marks.remove(mark);
                item.addProperty("like_count", i(item, "like_count") + (liked ? 1 : -1));
            }
            JsonObject thread = State.threads.get(i(item, "community_thread_id"));
            Sockets.emit("community", "success", true, "code", isComment ? "comment_like" : "thread_like",
                    "nPostId", i(thread, "community_thread_id"), "nLikeCount", i(thread, "like_count"),
                    "data", obj(isComment ? "community_thread_comment_id" : "community_thread_id", id, "like_count", i(item, "like_count")));
            return data(obj("user_id", i(u, "user_id"), "user_activity_id", State.nextId++, "community_thread_id", i(item, "community_thread_id"),
                    "community_thread_comment_id", isComment ? id : null, "activity_type", liked ? 1 : null, "created_at", State.now(),
                    "updated_at", State.now(), "status", liked ? 0 : 1));
        });
        on("community/voteCommunityPoll", r -> {
            JsonObject u = r.user();
            JsonObject t = threadOfPoll(r.i("community_poll_id"));
            if (t == null) return refuse("Oops!", "This poll is gone.");
            if (r.i("vote") != 1 && r.i("vote") != 2) return refuse("Ups!", "Please pick one of the two pictures.");
            String key = r.i("community_poll_id") + ":" + i(u, "user_id");
            if (State.votes.containsKey(key)) return refuse("Ups!", "You already voted on this poll.");
            State.votes.put(key, r.i("vote"));
            return ok("message", "Thanks for voting!", "data", poll(t, u));
        });
        on("community/threads/flag/", r -> flag(r, "t", "community_thread_id", "thread"));
        on("community/comments/flag/", r -> flag(r, "c", "community_thread_comment_id", "comment"));
        on("community/streams/flag/", r -> flag(r, "s", "broadcast_session_id", "stream"));
        on("community/block/", r -> {
            JsonObject u = r.user();
            JsonObject o = State.users.get(r.i("user_id"));
            if (o == null || o == u) return refuse("Ups!", "You cannot block this user.");
            marks.add("cblock:" + i(u, "user_id") + ":" + i(o, "user_id"));
            return ok("message", s(o, "username") + " is blocked. You will not see their posts any more.");
        });
        on("community/streams/get", r -> {
            r.user();
            Map<String, List<JsonObject>> byCategory = new LinkedHashMap<>();
            List<JsonObject> live = new ArrayList<>();
            for (JsonObject s : State.sessions.values()) if (b(s, "active")) live.add(s);
            if (r.i("algorithm") == 1) live.sort((a, b) -> s(b, "start_time").compareTo(s(a, "start_time")));
            for (JsonObject s : live) byCategory.computeIfAbsent(s(s, "category") == null ? "Live" : s(s, "category"), k -> new ArrayList<>()).add(LiveApi.live(s));
            JsonArray out = new JsonArray();
            for (Map.Entry<String, List<JsonObject>> e : byCategory.entrySet()) out.add(obj("category", e.getKey(), "live_sessions", arr(e.getValue())));
            return data(out);
        });
        on("media/postCommunityThread", r -> {
            JsonObject u = poster(r);
            String image = r.file("threadFile", "thread");
            String body = r.s("thread_body");
            if (image == null && (body == null || body.trim().isEmpty())) return refuse("Ups!", "Write something or add a picture.");
            JsonObject t = newThread(u, body, image);
            return data(thread(t, u));
        });
        on("media/postCommunityPoll", r -> {
            JsonObject u = poster(r);
            String first = r.file("firstImage", "poll"), second = r.file("secondImage", "poll");
            if (first == null || second == null) return refuse("Ups!", "A poll needs two pictures.");
            JsonObject t = newThread(u, r.s("poll_body"), null);
            t.add("poll", obj("community_poll_id", State.nextId++, "first_image_url", first, "second_image_url", second, "poll_body", r.s("poll_body")));
            return data(poll(t, u));
        });
        on("media/postCommunityComment", r -> {
            JsonObject u = poster(r);
            JsonObject t = State.threads.get(r.i("thread_id"));
            if (t == null) return refuse("Oops!", "This thread is gone.");
            String image = r.file("commentFile", "comment");
            String body = r.s("comment_body");
            if (image == null && (body == null || body.trim().isEmpty())) return refuse("Ups!", "Write something or add a picture.");
            int parent = r.i("parent_comment_id");
            JsonObject p = State.comments.get(parent);
            if (parent != 0 && (p == null || i(p, "community_thread_id") != i(t, "community_thread_id"))) return refuse("Oops!", "This comment is gone.");
            if (p != null && i(p, "parent_id") != 0) parent = i(p, "parent_id");
            JsonObject c = obj("community_thread_comment_id", State.nextId++, "community_thread_id", i(t, "community_thread_id"), "message_body", body,
                    "message_image_url", image, "user_id", i(u, "user_id"), "created_at", State.now(), "updated_at", State.now(), "parent_id", parent, "like_count", 0);
            State.comments.put(i(c, "community_thread_comment_id"), c);
            t.addProperty("comment_count", i(t, "comment_count") + 1);
            return data(comment(c, u, 0));
        });
        gif();
    }

    private static void gif() {
        on("/gif/v1/anonid", r -> new BackendServer.Res(200, obj("anon_id", UUID.randomUUID().toString().replace("-", ""))));
        on("/gif/v1/categories", r -> {
            JsonArray tags = new JsonArray();
            for (JsonObject c : State.list(State.seed, "gif_categories"))
                tags.add(obj("searchterm", s(c, "searchterm"), "path", "/v1/search?tag=" + s(c, "searchterm"), "image", s(c, "image"), "name", "#" + s(c, "searchterm")));
            return new BackendServer.Res(200, obj("tags", tags));
        });
        on("/gif/v1/trending", r -> gifs(r, null));
        on("/gif/v1/search", r -> gifs(r, r.s("tag") == null ? "" : r.s("tag").toLowerCase()));
        on("/gif/v1/registershare", r -> new BackendServer.Res(200, obj("status", "ok")));
    }

    private static BackendServer.Res gifs(BackendServer.Req r, String tag) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject g : State.list(State.seed, "gifs"))
            if (tag == null || s(g, "title").toLowerCase().contains(tag) || g.getAsJsonArray("tags").toString().toLowerCase().contains(tag)) hits.add(g);
        int pos = r.i("pos"), limit = r.i("limit") > 0 ? r.i("limit") : 20;
        JsonArray results = new JsonArray();
        for (int k = pos; k < Math.min(hits.size(), pos + limit); k++) {
            JsonObject g = hits.get(k);
            JsonArray media = new JsonArray();
            media.add(obj("tinygif", obj("url", s(g, "url"), "preview", s(g, "preview"), "dims", g.get("dims"))));
            results.add(obj("id", s(g, "id"), "title", s(g, "title"), "itemurl", s(g, "url"), "url", s(g, "url"), "media", media));
        }
        JsonObject page = obj("results", results);
        if (pos + limit < hits.size()) page.addProperty("next", String.valueOf(pos + limit));
        return new BackendServer.Res(200, page);
    }

    private static BackendServer.Res flag(BackendServer.Req r, String kind, String key, String what) {
        JsonObject u = r.user();
        int id = r.i(key);
        boolean exists = kind.equals("t") ? State.threads.containsKey(id) : kind.equals("c") ? State.comments.containsKey(id) : State.sessions.containsKey(id);
        if (!exists) return refuse("Oops!", "This " + what + " is gone.");
        marks.add("flag:" + kind + ":" + i(u, "user_id") + ":" + id);
        return ok("message", "Thanks! We will review this " + what + ".");
    }

    private static JsonObject poster(BackendServer.Req r) {
        JsonObject u = r.user();
        if (s(u, "username") == null || s(u, "username").isEmpty()) throw BackendServer.fail("Ups!", "Please sign up to post.");
        return u;
    }

    private static JsonObject newThread(JsonObject u, String body, String image) {
        JsonObject t = obj("community_thread_id", State.nextId++, "community_thread_image_url", image, "compressed_community_thread_image_url", image,
                "thread_body", body, "author_user_id", i(u, "user_id"), "created_at", State.now(), "updated_at", State.now(), "like_count", 0, "comment_count", 0);
        State.threads.put(i(t, "community_thread_id"), t);
        return t;
    }

    private static boolean visible(JsonObject u, String kind, int id, int author) {
        return !marks.contains("flag:" + kind + ":" + i(u, "user_id") + ":" + id) && !marks.contains("cblock:" + i(u, "user_id") + ":" + author);
    }

    private static boolean visibleComment(JsonObject u, JsonObject c) {
        return visible(u, "c", i(c, "community_thread_comment_id"), i(c, "user_id"));
    }

    private static List<JsonObject> children(JsonObject u, int parent, int after) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : State.comments.values())
            if (parent != 0 && i(c, "parent_id") == parent && i(c, "community_thread_comment_id") > after && visibleComment(u, c)) l.add(c);
        return l;
    }

    private static JsonObject threadOfPoll(int pollId) {
        for (JsonObject t : State.threads.values()) if (t.has("poll") && i(t.getAsJsonObject("poll"), "community_poll_id") == pollId) return t;
        return null;
    }

    private static void author(JsonObject o, int userId, JsonObject viewer, String kind, int id) {
        JsonObject a = State.users.get(userId);
        if (s(o, "created_at") != null) o.addProperty("created_at", s(o, "created_at").replace(' ', 'T'));
        o.addProperty("username", s(a, "username") == null ? "guest" : s(a, "username"));
        o.addProperty("avatar_file_name", s(a, "avatar_file_name") == null ? State.url("avatar_grey.png") : s(a, "avatar_file_name"));
        o.addProperty("bio", s(a, "bio"));
        o.addProperty("broadcaster_id", i(a, "broadcaster_id"));
        o.addProperty("subscriber_badge_image_url", b(a, "subscriber") ? s(State.seed, "subscriber_badge") : null);
        boolean liked = marks.contains("like:" + kind + ":" + i(viewer, "user_id") + ":" + id);
        o.add("activity_type", liked ? State.el(1) : null);
        o.addProperty("status", liked ? 0 : 1);
    }

    /** A thread as CommunityThread, seen by the viewer. */
    private static JsonObject thread(JsonObject t, JsonObject viewer) {
        JsonObject o = t.deepCopy();
        author(o, i(t, "author_user_id"), viewer, "t", i(t, "community_thread_id"));
        if (t.has("poll")) o.add("poll", poll(t, viewer));
        return o;
    }

    /** A thread's poll as CommunityPoll, seen by the viewer. */
    private static JsonObject poll(JsonObject t, JsonObject viewer) {
        JsonObject p = t.getAsJsonObject("poll");
        int id = i(p, "community_poll_id"), one = 0, two = 0;
        for (Map.Entry<String, Integer> v : State.votes.entrySet())
            if (v.getKey().startsWith(id + ":")) {
                if (v.getValue() == 1) one++;
                else two++;
            }
        int all = Math.max(1, one + two);
        Integer mine = State.votes.get(id + ":" + i(viewer, "user_id"));
        return obj("community_poll_id", id, "vote", mine == null ? 0 : mine, "user_id", i(viewer, "user_id"), "status", 1, "author_user_id", i(t, "author_user_id"),
                "created_at", s(t, "created_at"), "updated_at", s(t, "updated_at"), "vote_percentage_one", one * 100 / all,
                "vote_percentage_two", one + two == 0 ? 0 : 100 - one * 100 / all, "first_image_url", s(p, "first_image_url"),
                "second_image_url", s(p, "second_image_url"), "compressed_first_image_url", s(p, "first_image_url"),
                "compressed_second_image_url", s(p, "second_image_url"), "poll_body", s(p, "poll_body"));
    }

    /** A comment as CommunityThreadComments; top-level ones (children 0) carry their first replies. */
    private static JsonObject comment(JsonObject c, JsonObject viewer, int children) {
        JsonObject o = c.deepCopy();
        author(o, i(c, "user_id"), viewer, "c", i(c, "community_thread_comment_id"));
        JsonArray kids = new JsonArray();
        List<JsonObject> all = children < 0 ? new ArrayList<>() : children(viewer, i(c, "community_thread_comment_id"), 0);
        for (int k = 0; k < Math.min(FIRST_CHILDREN, all.size()); k++) kids.add(comment(all.get(k), viewer, -1));
        o.add("children", kids);
        o.addProperty("final", all.size() <= FIRST_CHILDREN);
        return o;
    }

    private CommunityApi() {
    }
}
