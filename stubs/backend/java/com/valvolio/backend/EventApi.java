/* Stand-in for the app's own backend (not served): events, autograph events, tickets and event access. */
package com.valvolio.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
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

final class EventApi {
    static void register() {
        for (JsonObject e : State.events.values())
            for (JsonElement c : e.has("codes") ? e.getAsJsonArray("codes") : new com.google.gson.JsonArray())
                State.tickets.put(c.getAsString(), obj("event_id", i(e, "event_id"), "user_id", 0, "redeemed", false, "type", "badge"));
        on("event/listEvents", r -> list(r, false));
        on("event/listAutographEvents/", r -> list(r, true));
        BackendServer.Handler detail = r -> {
            JsonObject u = r.user();
            JsonObject e = State.events.get(r.i("event_id"));
            return e == null ? refuse("Oops!", "This event does not exist.") : data(detail(e, u));
        };
        on("event/details", detail);
        on("event/autographEventDetails/", detail);
        on("event/fullSchedule", r -> {
            r.user();
            JsonObject e = State.events.get(r.i("event_id"));
            return e == null ? refuse("Oops!", "This event does not exist.") : data(e.has("panels") ? e.get("panels") : new com.google.gson.JsonArray());
        });
        on("event/tickets", r -> {
            JsonObject u = r.user();
            JsonObject e = State.events.get(r.i("event_id"));
            return e == null ? refuse("Oops!", "This event does not exist.") : data(tickets(e, u));
        });
        on("event/purchase", r -> {
            JsonObject u = r.user();
            JsonObject e = State.events.get(r.i("event_id"));
            JsonObject t = e == null ? null : e.getAsJsonObject("ticket");
            if (t == null || i(t, "digital_amount") <= 0) return refuse("Ups!", "This event sells no digital tickets.");
            if (State.marks.contains("access:" + i(e, "event_id") + ":" + i(u, "user_id"))) return refuse("Ups!", "You already have a ticket for this event.");
            if (i(u, "stars") < i(t, "digital_amount")) return refuse("Not enough stars", "A ticket costs " + i(t, "digital_amount") + " stars.");
            u.addProperty("stars", i(u, "stars") - i(t, "digital_amount"));
            String code = "T" + i(e, "event_id") + "-" + (State.nextId++);
            State.tickets.put(code, obj("event_id", i(e, "event_id"), "user_id", i(u, "user_id"), "redeemed", true, "type", "digital"));
            State.marks.add("access:" + i(e, "event_id") + ":" + i(u, "user_id"));
            return data(tickets(e, u));
        });
        on("event/redeem", r -> {
            JsonObject u = r.user();
            JsonObject t = State.tickets.get(r.s("code") == null ? "" : r.s("code").trim());
            if (t == null) return refuse("Ups!", "This code is not valid.");
            if (b(t, "redeemed")) return refuse("Ups!", "This code was already redeemed.");
            t.addProperty("redeemed", true);
            t.addProperty("user_id", i(u, "user_id"));
            State.marks.add("access:" + i(t, "event_id") + ":" + i(u, "user_id"));
            return ok("message", "Your ticket is redeemed.", "data", tickets(State.events.get(i(t, "event_id")), u));
        });
        on("event/getAccessViaLocation/", r -> {
            JsonObject u = r.user();
            JsonObject e = State.events.get(r.i("event_id"));
            if (e == null) return refuse("Oops!", "This event does not exist.");
            if (Double.parseDouble(r.s("latitude")) == 0 && Double.parseDouble(r.s("longitude")) == 0) // no position: a ticket is needed
                return State.marks.contains("access:" + i(e, "event_id") + ":" + i(u, "user_id")) ? ok("message", "Welcome back!") : refuse("Ups!", "A ticket is needed for this event.");
            if (!e.has("latitude") || distanceKm(r, e) > e.get("radius_km").getAsDouble())
                return new BackendServer.Res(201, obj("title", "Not at the venue", "message", "Access opens when you are at " + s(e, "event_title") + ".",
                        "data", obj("blocked_status", "not_at_venue")));
            State.marks.add("access:" + i(e, "event_id") + ":" + i(u, "user_id"));
            return ok("title", "You're in", "message", "Welcome to " + s(e, "event_title") + "!",
                    "data", obj("phenix_member_session_id", "member-" + i(u, "user_id") + "-event-" + i(e, "event_id"), "blocked_status", null));
        });
    }

    private static BackendServer.Res list(BackendServer.Req r, boolean autograph) {
        r.user();
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject e : State.events.values())
            if (b(e, "autograph") == autograph)
                l.add(obj("event_id", i(e, "event_id"), "event_title", s(e, "event_title"), "event_start", e.get("event_start"),
                        "event_end", e.get("event_end"), "resource_url", s(e, "resource_url")));
        return data(arr(l));
    }

    /** An event as EventDetailModel. */
    static JsonObject detail(JsonObject e, JsonObject u) {
        int id = i(e, "event_id");
        JsonObject o = e.deepCopy();
        for (String k : new String[]{"codes", "ticket", "panels", "latitude", "longitude", "radius_km", "special", "autograph"}) o.remove(k);
        List<JsonObject> live = new ArrayList<>(), upcoming = new ArrayList<>(), videos = new ArrayList<>();
        for (JsonObject s : State.sessions.values()) if (i(s, "event_id") == id && b(s, "active")) live.add(LiveApi.live(s));
        for (JsonObject c : State.schedules.values())
            if (i(c, "event_id") == id && State.millis(s(c, "start_time")) > System.currentTimeMillis()) {
                JsonObject up = LiveApi.schedule(c);
                for (String k : new String[]{"start_time", "end_time"}) up.addProperty(k, String.valueOf(State.millis(s(c, k))));
                upcoming.add(up);
            }
        for (JsonObject v : State.videos.values()) if (i(v, "event_id") == id) videos.add(LiveApi.video(v));
        o.add("live_sessions", arr(live));
        o.add("upcoming_sessions", arr(upcoming));
        o.add("recorded_video", arr(videos));
        for (String k : new String[]{"second_resource_open_ticket_modal", "block_location_access", "hide_schedule"}) if (!o.has(k)) o.addProperty(k, false);
        if (!o.has("weblinks")) o.add("weblinks", new com.google.gson.JsonArray());
        return o;
    }

    /** The user's tickets for an event as EventTicketModel. */
    private static JsonObject tickets(JsonObject e, JsonObject u) {
        JsonObject t = e.has("ticket") ? e.getAsJsonObject("ticket") : new JsonObject();
        List<JsonObject> mine = new ArrayList<>();
        for (java.util.Map.Entry<String, JsonObject> en : State.tickets.entrySet())
            if (i(en.getValue(), "event_id") == i(e, "event_id") && i(en.getValue(), "user_id") == i(u, "user_id"))
                mine.add(obj("barcode", en.getKey(), "ticket_title", s(t, "ticket_title"), "ticket_type", s(en.getValue(), "type"), "ticket_banner_url", s(t, "ticket_banner_url")));
        return obj("tickets", arr(mine), "purchase_information", obj("weburl", s(t, "weburl"), "ticket_type", s(t, "ticket_type"), "digital_amount", i(t, "digital_amount")));
    }

    private static double distanceKm(BackendServer.Req r, JsonObject e) {
        double la1 = Math.toRadians(Double.parseDouble(r.s("latitude"))), la2 = Math.toRadians(e.get("latitude").getAsDouble());
        double dLa = la2 - la1, dLo = Math.toRadians(e.get("longitude").getAsDouble() - Double.parseDouble(r.s("longitude")));
        double a = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private EventApi() {
    }
}
