// Stand-in for SendBird's PreviousMessageListQuery (the SDK is not served): the newest messages of a channel.
package com.sendbird.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreviousMessageListQuery {
    private final BaseChannel channel;

    PreviousMessageListQuery(BaseChannel channel) {
        this.channel = channel;
    }

    public interface MessageListQueryResult {
        void onResult(List<BaseMessage> messages, SendBirdException e);
    }

    /** Answers at most limit of the newest messages, newest first when reverse is set. */
    public void load(int limit, boolean reverse, MessageListQueryResult handler) {
        List<BaseMessage> all = channel.messages;
        List<BaseMessage> page = new ArrayList<>(all.subList(Math.max(0, all.size() - limit), all.size()));
        if (reverse) {
            Collections.reverse(page);
        }
        SendBird.post(() -> handler.onResult(page, null));
    }
}
