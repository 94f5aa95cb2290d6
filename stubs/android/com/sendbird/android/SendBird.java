// Stand-in for the SendBird chat SDK, which is not served: users, open channels and messages live in this process.
package com.sendbird.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SendBird {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, User> users = new HashMap<>();
    static final Map<String, ChannelHandler> handlers = new HashMap<>();
    private static User currentUser;

    public interface ConnectHandler {
        void onConnected(User user, SendBirdException e);
    }

    public interface DisconnectHandler {
        void onDisconnected();
    }

    public interface UserInfoUpdateHandler {
        void onUpdated(SendBirdException e);
    }

    /** Gets the events of the channel whose url it is added under; messages from the user who added it excepted. */
    public abstract static class ChannelHandler {
        String owner;

        public abstract void onMessageReceived(BaseChannel channel, BaseMessage message);

        public void onMessageDeleted(BaseChannel channel, long msgId) {
        }

        public void onUserEntered(OpenChannel channel, User user) {
        }

        public void onUserExited(OpenChannel channel, User user) {
        }

        public void onTypingStatusUpdated(GroupChannel channel) {
        }
    }

    /**
     * appId and context are ignored here; SendBird initializes for the given application id.
     */
    public static boolean init(String appId, Context context) {
        return true;
    }

    public static void connect(String userId, ConnectHandler handler) {
        connect(userId, null, handler);
    }

    /**
     * The access token is ignored; SendBird uses it to authenticate.
     */
    public static void connect(String userId, String accessToken, ConnectHandler handler) {
        if (userId == null || userId.isEmpty()) {
            post(() -> handler.onConnected(null, new SendBirdException("A user id is needed.")));
            return;
        }
        User user = users.get(userId);
        if (user == null) {
            user = new User(userId, userId, null);
            users.put(userId, user);
        }
        currentUser = user;
        post(() -> handler.onConnected(currentUser, null));
    }

    public static void disconnect(DisconnectHandler handler) {
        currentUser = null;
        post(handler::onDisconnected);
    }

    public static User getCurrentUser() {
        return currentUser;
    }

    public static void updateCurrentUserInfo(String nickname, String profileUrl, UserInfoUpdateHandler handler) {
        User user = currentUser;
        if (user != null) {
            user.nickname = nickname;
            user.profileUrl = profileUrl;
        }
        post(() -> handler.onUpdated(user == null ? new SendBirdException("Not connected.") : null));
    }

    /**
     * SendBird sends each handler the events of every channel whatever its identifier; here only
     * the one added under the channel url gets them.
     */
    public static void addChannelHandler(String identifier, ChannelHandler handler) {
        handler.owner = currentUser == null ? null : currentUser.getUserId();
        handlers.put(identifier, handler);
    }

    public static void removeChannelHandler(String identifier) {
        handlers.remove(identifier);
    }

    static void post(Runnable r) {
        MAIN.post(r);
    }
}
