/* Stand-in for the app's own backend (not served): stars, gifts, paid streams and subscriptions (which are only ever bought through billing). */
package com.valvolio.backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static com.valvolio.backend.BackendServer.data;
import static com.valvolio.backend.BackendServer.ok;
import static com.valvolio.backend.BackendServer.on;
import static com.valvolio.backend.BackendServer.refuse;
import static com.valvolio.backend.State.b;
import static com.valvolio.backend.State.i;
import static com.valvolio.backend.State.profile;
import static com.valvolio.backend.State.s;

final class MoneyApi {
    static void register() {
        on("star/getPackages/", r -> data(State.seed.get("star_packages")));
        on("star/getType/", r -> {
            r.user();
            return data(State.seed.get("star_types"));
        });
        on("star/transaction/", r -> {
            JsonObject u = r.user();
            JsonObject type = null;
            for (JsonObject t : State.list(State.seed, "star_types")) if (i(t, "star_type_id") == r.i("star_type_id")) type = t;
            int sid = r.i("broadcast_session_id");
            JsonObject s = State.sessions.get(sid);
            JsonObject v = LiveApi.videoOfSession(sid);
            if (type == null) return refuse("Ups!", "This gift does not exist.");
            if ((s == null || !b(s, "active")) && v == null) return refuse("Oops!", "This live has ended.");
            int amount = i(type, "star_amount");
            if (i(u, "stars") < amount) return refuse("Not enough stars", "You need " + amount + " stars for this gift.");
            u.addProperty("stars", i(u, "stars") - amount);
            JsonObject to = State.users.get(i(s != null ? s : v, "user_id"));
            if (to != null) to.addProperty("stars", i(to, "stars") + amount);
            JsonObject gift = State.gift(sid, u, amount, s(type, "star_type_image_name"));
            u.addProperty("star_transaction_id", State.nextId++);
            u.addProperty("broadcast_session_id", sid);
            u.addProperty("star_name", s(type, "star_name"));
            u.addProperty("star_type_image_name", s(type, "star_type_image_name"));
            if (s != null && b(s, "active")) Sockets.room(s, "star_transaction", State.giftTotals(sid).toString(), "last_gift", gift.toString());
            else Sockets.toWatchers(i(v, "recorded_video_id"), "star_transaction", "data", State.giftTotals(sid).toString(), "last_gift", gift.toString());
            return ok("message", "Your gift was sent.", "data", profile(u));
        });
        on("audience/purchaseStream", r -> {
            JsonObject u = r.user();
            JsonObject s = State.sessions.get(r.i("broadcast_session_id"));
            if (s == null || i(s, "charge_amount") <= 0) return refuse("Ups!", "This stream is not for sale.");
            String mark = "paid:" + i(s, "broadcast_session_id") + ":" + i(u, "user_id");
            if (!State.marks.contains(mark)) {
                if (i(u, "stars") < i(s, "charge_amount")) return refuse("Not enough stars", "This stream costs " + i(s, "charge_amount") + " stars.");
                u.addProperty("stars", i(u, "stars") - i(s, "charge_amount"));
                State.marks.add(mark);
            }
            return data(profile(u));
        });
        on("star/googleStarInvoice/", r -> {
            JsonObject u = r.user();
            JsonObject pack = null;
            for (JsonObject p : State.list(State.seed, "star_packages")) if (s(p, "star_package_code").equals(r.s("star_package_id"))) pack = p;
            if (pack == null || !verified(r.s("receipt"))) return refuse("Hmmm", "We could not verify this purchase with Google Play.");
            u.addProperty("stars", i(u, "stars") + i(pack, "star_amount") + i(pack, "star_bonus_amount"));
            return ok("message", "Your stars are added.", "data", profile(u));
        });
        on("subscription/subscribeGoogleBilling/", r -> {
            r.user();
            return refuse("Hmmm", "We could not verify this subscription with Google Play.");
        });
        on("subscription/isSubscribedToGoogleBilling/", r -> b(r.user(), "subscriber") ? ok("message", "You are subscribed.") : refuse("Hmmm", "You have no active subscription."));
    }

    /** No store can be asked here: only a token a test listed in target/backend-test/verified-purchases counts, once. */
    private static synchronized boolean verified(String token) {
        try {
            Path f = Paths.get("target", "backend-test", "verified-purchases");
            return token != null && Files.exists(f) && Files.readAllLines(f).contains(token) && State.marks.add("receipt:" + token);
        } catch (IOException e) {
            return false;
        }
    }

    private MoneyApi() {
    }
}
