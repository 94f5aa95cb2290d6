/* Stand-in for the app's own backend (not served): accounts, profiles, follows, settings and analytics. */
package com.valvolio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import static com.valvolio.backend.BackendServer.data;
import static com.valvolio.backend.BackendServer.ok;
import static com.valvolio.backend.BackendServer.on;
import static com.valvolio.backend.BackendServer.refuse;
import static com.valvolio.backend.State.arr;
import static com.valvolio.backend.State.i;
import static com.valvolio.backend.State.obj;
import static com.valvolio.backend.State.profile;
import static com.valvolio.backend.State.s;

final class AccountApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register() {
        on("user/tweaks/", r -> data(State.seed.get("tweaks")));
        on("user/getSubscriptionPaywallConfig/", r -> data(State.seed.get("paywall")));
        on("user/createGuestUser/", r -> {
            String device = r.h("device-id") != null ? r.h("device-id") : r.s("user_device_id");
            if (device == null) return refuse("Ups!", "No device id was sent.");
            JsonObject info = obj("model", r.s("model"), "os_version", r.s("os_version"), "push_enabled", r.i("push_enabled"), "platform", r.i("platform"));
            JsonArray list = new JsonArray();
            for (JsonObject u : State.users.values()) if (device.equals(s(u, "shared_device"))) list.add(profile(u));
            if (list.size() < 2) (list = new JsonArray()).add(profile(State.guestFor(device, info)));
            return ok("data", list);
        });
        on("user/getUser/", r -> {
            JsonObject u = r.user();
            device(u, r);
            u.addProperty("last_login", State.now());
            return data(profile(u));
        });
        on("user/validateUsername/", r -> {
            String problem = nameProblem(r.s("username"), null);
            return problem == null ? new BackendServer.Res(201, obj("message", "This user name is available.")) : ok("title", "Ups!", "message", problem);
        });
        on("user/otp/", r -> {
            String phone = r.s("phone");
            if (State.usersByPhone(phone).isEmpty()) return refuse("Ups!", "No account uses this phone number. Please sign up first.");
            String code = String.valueOf(1000 + RANDOM.nextInt(9000));
            State.otps.put(State.digits(phone), code);
            System.out.println("OTP for " + phone + ": " + code);
            testFile("otp.log", State.digits(phone) + " " + code);
            return ok("message", "We sent you a code.");
        });
        on("user/otpValidation/", r -> {
            String d = State.digits(r.s("phone"));
            String code = State.otps.get(d);
            if (code == null || Integer.parseInt(code) != r.i("otp")) return refuse("Ups!", "That code is not right. Please try again.");
            State.otps.remove(d);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject u : State.usersByPhone(r.s("phone"))) {
                if (!State.tokens.containsKey(s(u, "token"))) State.issueToken(u);
                found.add(profile(u));
            }
            return ok("data", arr(found));
        });
        on("user/updatePhone", r -> {
            JsonObject u = r.user();
            String phone = r.s("phone");
            if (State.digits(phone).length() < 6) return refuse("Ups!", "Please enter a valid phone number.");
            for (JsonObject o : State.usersByPhone(phone))
                if (o != u) return refuse("Ups!", "This phone number is already in use.");
            u.addProperty("phone", phone);
            return data(profile(u));
        });
        on("user/registration/", r -> {
            JsonObject u = r.user();
            String problem = nameProblem(r.s("username"), u);
            if (problem != null) return refuse("Ups!", problem);
            if (State.digits(r.s("phone")).length() < 6) return refuse("Ups!", "Please enter a valid phone number.");
            if (!State.usersByPhone(r.s("phone")).isEmpty()) return refuse("Ups!", "This phone number is already in use.");
            u.addProperty("username", r.s("username"));
            u.addProperty("phone", r.s("phone"));
            u.addProperty("push_enabled", r.i("push_enabled"));
            device(u, r);
            State.guestByDevice.values().remove(i(u, "user_id"));
            return data(profile(u));
        });
        on("user/logout/", r -> {
            JsonObject u = r.user();
            State.tokens.remove(s(u, "token"));
            u.addProperty("last_logged_out", State.now());
            String device = r.h("device-id") != null ? r.h("device-id") : s(u, "user_device_id");
            return ok("message", "You are logged out.", "data", profile(State.guestFor(device, null)));
        });
        on("user/updateUsername/", r -> {
            JsonObject u = r.user();
            String problem = nameProblem(r.s("username"), u);
            if (problem != null) return new BackendServer.Res(409, obj("title", "Ups!", "message", problem));
            u.addProperty("username", r.s("username"));
            return data(profile(u));
        });
        on("user/updateBio/", r -> {
            JsonObject u = r.user();
            u.addProperty("bio", r.s("bio"));
            return data(profile(u));
        });
        on("media/updateAvatar/", r -> {
            JsonObject u = r.user();
            String url = r.file("profileImage", "avatar");
            if (url == null) for (String k : r.parts.keySet()) if (r.parts.get(k).filename != null) url = r.file(k, "avatar");
            if (url == null) return refuse("Ups!", "No picture was sent.");
            u.addProperty("avatar_file_name", url);
            return data(profile(u));
        });
        on("user/publicUser/", r -> {
            r.user();
            JsonObject o = State.users.get(r.i("user_id"));
            if (o == null) return refuse("Ups!", "This user does not exist.");
            return data(State.publicProfile(o));
        });
        on("user/tosAccepted/", r -> {
            JsonObject u = r.user();
            u.addProperty("tos_accepted", true);
            return ok("data", LiveApi.broadcastModel(u));
        });
        on("user/followDetails/", r -> {
            r.user();
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject f : State.follows.values())
                if (i(f, "user_id") == r.i("user_id")) l.add(followEntry(f, State.broadcaster(i(f, "broadcaster_id"))));
            return data(arr(l));
        });
        on("user/getFollowersList", r -> {
            r.user();
            JsonObject of = State.users.get(r.i("user_id"));
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject f : State.follows.values())
                if (of != null && State.isBroadcaster(of) && i(f, "broadcaster_id") == i(of, "broadcaster_id"))
                    l.add(followEntry(f, State.users.get(i(f, "user_id"))));
            return data(arr(l));
        });
        on("user/follow/", r -> {
            JsonObject u = r.user();
            int b = r.i("broadcaster_id");
            if (State.broadcaster(b) == null) return refuse("Ups!", "This broadcaster does not exist.");
            if (b == i(u, "broadcaster_id")) return refuse("Ups!", "You cannot follow yourself.");
            JsonObject f = State.findFollow(i(u, "user_id"), b);
            if (f != null) return refuse("Ups!", "You already follow this broadcaster.");
            return data(State.follow(i(u, "user_id"), b));
        });
        on("user/unfollow/", r -> {
            JsonObject u = r.user();
            JsonObject f = State.findFollow(i(u, "user_id"), r.i("broadcaster_id"));
            if (f == null) return refuse("Ups!", "You do not follow this broadcaster.");
            State.follows.remove(i(f, "followers_id"));
            return data(f);
        });
        on("user/followAll", r -> {
            JsonObject u = r.user();
            boolean all = "true".equals(r.s("follow_all"));
            u.addProperty("follow_all", all);
            if (all) for (JsonObject b : State.users.values())
                if (State.isBroadcaster(b) && b != u && State.findFollow(i(u, "user_id"), i(b, "broadcaster_id")) == null)
                    State.follow(i(u, "user_id"), i(b, "broadcaster_id"));
            return data(profile(u));
        });
        on("user/getNotificationSettings/", r -> ok("data", settings(r.user())));
        on("user/updateNotificationSettings", r -> {
            JsonArray l = settings(r.user());
            for (JsonElement e : l)
                if (e.getAsJsonObject().get("key").getAsString().equals(r.s("key")))
                    e.getAsJsonObject().addProperty("value", "true".equals(r.s("value")));
            return ok("message", "Your settings are saved.");
        });
        on("user/updateDeviceToken", r -> {
            testFile("tracked.log", "user/updateDeviceToken " + r.body);
            for (JsonObject u : State.users.values())
                if (r.s("device_id") != null && r.s("device_id").equals(s(u, "user_device_id"))) u.addProperty("device_token", r.s("device_token"));
            return ok();
        });
        for (String path : new String[]{"user/pageVisit/", "user/appSession", "user/referral"})
            on(path, r -> {
                testFile("tracked.log", path + " " + i(r.user(), "user_id") + " " + r.body);
                return ok();
            });
        on("user/getAsset", r -> {
            for (JsonObject a : State.list(State.seed, "assets"))
                if (s(a, "asset").equals(r.s("asset"))) return data(a);
            return refuse("Ups!", "No such asset.");
        });
        on("user/help", r -> {
            r.user();
            return data(obj("helpPageUrl", s(State.seed, "help_url")));
        });
        on("user/notice/", r -> {
            r.user();
            return data(obj("notice_url", s(State.seed, "notice_url")));
        });
    }

    /** Beside the server log, for the tests only: target/backend-test/NAME (never served). */
    static void testFile(String name, String line) {
        try {
            Path dir = Files.createDirectories(Paths.get("target", "backend-test"));
            Files.write(dir.resolve(name), (line + "\n").getBytes(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException ignored) {
        }
    }

    private static void device(JsonObject u, BackendServer.Req r) {
        for (String k : new String[]{"user_device_id", "model", "os_version", "device_token"})
            if (r.s(k) != null) u.addProperty(k, r.s(k));
    }

    /** Why a user name cannot be taken, or null. */
    private static String nameProblem(String name, JsonObject self) {
        if (name == null || !name.matches("[A-Za-z0-9_.]{3,20}")) return "A user name has 3 to 20 letters, digits, dots or underscores.";
        JsonObject o = State.userByName(name);
        return o != null && o != self ? "This user name is already taken." : null;
    }

    private static JsonObject followEntry(JsonObject f, JsonObject who) {
        return obj("followers_id", i(f, "followers_id"), "broadcaster_id", i(f, "broadcaster_id"), "username", s(who, "username"),
                "featured_broadcaster", who != null && State.b(who, "featured"), "avatar_file_name", s(who, "avatar_file_name"),
                "subscriber_badge_image_url", who != null && State.b(who, "subscriber") ? s(State.seed, "subscriber_badge") : null,
                "user_id", i(who, "user_id"));
    }

    private static JsonArray settings(JsonObject u) {
        return State.notifications.computeIfAbsent(i(u, "user_id"), k -> State.seed.getAsJsonArray("notification_settings").deepCopy());
    }

    private AccountApi() {
    }
}
