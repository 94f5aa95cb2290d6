// Stand-in for SendBird's BaseChannel (the SDK is not served): holds the channel's messages.
package com.sendbird.android;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseChannel {
    final String url;
    final List<BaseMessage> messages = new ArrayList<>();

    BaseChannel(String url) {
        this.url = url;
    }

    public interface SendUserMessageHandler {
        void onSent(UserMessage userMessage, SendBirdException e);
    }

    public interface DeleteMessageHandler {
        void onResult(SendBirdException e);
    }

    public String getUrl() {
        return url;
    }

    public void sendUserMessage(String message, SendUserMessageHandler handler) {
        User me = SendBird.getCurrentUser();
        if (me == null) {
            SendBird.post(() -> handler.onSent(null, new SendBirdException("Not connected.")));
            return;
        }
        UserMessage sent = new UserMessage(message, new User(me.getUserId(), me.nickname, me.profileUrl));
        messages.add(sent);
        SendBird.post(() -> handler.onSent(sent, null));
        SendBird.ChannelHandler h = SendBird.handlers.get(url);
        if (h != null && !me.getUserId().equals(h.owner)) {
            SendBird.post(() -> h.onMessageReceived(this, sent));
        }
    }

    public void deleteMessage(BaseMessage message, DeleteMessageHandler handler) {
        // Any message in the list is removed whatever its sender, whereas SendBird lets a user
        // delete only their own messages unless they are an operator.
        if (!messages.remove(message)) {
            SendBird.post(() -> handler.onResult(new SendBirdException("No such message in " + url)));
            return;
        }
        SendBird.post(() -> handler.onResult(null));
        SendBird.ChannelHandler h = SendBird.handlers.get(url);
        if (h != null) {
            SendBird.post(() -> h.onMessageDeleted(this, message.getMessageId()));
        }
    }

    public PreviousMessageListQuery createPreviousMessageListQuery() {
        return new PreviousMessageListQuery(this);
    }
}
