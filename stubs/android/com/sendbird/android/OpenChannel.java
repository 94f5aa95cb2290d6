// Stand-in for SendBird's OpenChannel (the SDK is not served): channels are kept by url in this process.
package com.sendbird.android;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenChannel extends BaseChannel {
    private static final Map<String, OpenChannel> channels = new HashMap<>();

    private OpenChannel(String url) {
        super(url);
    }

    public interface OpenChannelCreateHandler {
        void onResult(OpenChannel channel, SendBirdException e);
    }

    public interface OpenChannelGetHandler {
        void onResult(OpenChannel channel, SendBirdException e);
    }

    public interface OpenChannelEnterHandler {
        void onResult(SendBirdException e);
    }

    public interface OpenChannelExitHandler {
        void onResult(SendBirdException e);
    }

    public static void createChannel(String name, String coverUrl, String data, List<User> operators, OpenChannelCreateHandler handler) {
        OpenChannel channel = new OpenChannel("sendbird_open_channel_" + (channels.size() + 1));
        channels.put(channel.url, channel);
        SendBird.post(() -> handler.onResult(channel, null));
    }

    public static void getChannel(String channelUrl, OpenChannelGetHandler handler) {
        OpenChannel channel = channels.get(channelUrl);
        SendBird.post(() -> handler.onResult(channel, channel == null ? new SendBirdException("No channel " + channelUrl) : null));
    }

    public void enter(OpenChannelEnterHandler handler) {
        SendBird.post(() -> handler.onResult(null));
    }

    public void exit(OpenChannelExitHandler handler) {
        SendBird.post(() -> handler.onResult(null));
    }
}
