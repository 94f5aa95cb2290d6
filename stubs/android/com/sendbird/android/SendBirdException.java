// Stand-in for SendBird's error type (the SDK is not served).
package com.sendbird.android;

public class SendBirdException extends Exception {
    public SendBirdException(String message) {
        super(message);
    }
}
