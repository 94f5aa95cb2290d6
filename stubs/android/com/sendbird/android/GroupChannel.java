// Stand-in for SendBird's GroupChannel (the SDK is not served); the app only names the type.
package com.sendbird.android;

public class GroupChannel extends BaseChannel {
    private GroupChannel() {
        super(null);
    }
}
