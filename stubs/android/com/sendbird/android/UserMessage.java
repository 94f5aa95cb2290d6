// Stand-in for SendBird's UserMessage (the SDK is not served).
package com.sendbird.android;

public class UserMessage extends BaseMessage {
    private final String message;
    private final User sender;

    UserMessage(String message, User sender) {
        this.message = message;
        this.sender = sender;
    }

    public String getMessage() {
        return message;
    }

    public User getSender() {
        return sender;
    }
}
