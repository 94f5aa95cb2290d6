// Stand-in for SendBird's BaseMessage (the SDK is not served).
package com.sendbird.android;

public abstract class BaseMessage {
    private static long lastId;
    private final long messageId = ++lastId;
    private final long createdAt = System.currentTimeMillis();

    public long getMessageId() {
        return messageId;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
