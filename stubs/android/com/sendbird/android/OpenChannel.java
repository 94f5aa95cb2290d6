// Stand-in for SendBird's OpenChannel (the SDK is not served): channels are kept by url in this process.
package com.sendbird.android;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OpenChannel extends BaseChannel {
    private static final Map<String, OpenChannel> channels = new HashMap<>();
    private final Set<String> participants = new HashSet<>();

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

    /**
     * Name, cover url, data and operators are ignored here, while SendBird stores them on the new
     * channel.
     */
    public static void createChannel(String name, String coverUrl, String data, List<User> operators, OpenChannelCreateHandler handler) {
        OpenChannel channel = new OpenChannel("sendbird_open_channel_" + (channels.size() + 1));
        channels.put(channel.url, channel);
        SendBird.post(() -> handler.onResult(channel, null));
    }

    public static void getChannel(String channelUrl, OpenChannelGetHandler handler) {
        // A live session's channel that the broadcaster's app made outside this process (e.g. seeded ones) exists too.
        OpenChannel channel = channelUrl == null ? null : channels.computeIfAbsent(channelUrl, OpenChannel::new);
        SendBird.post(() -> handler.onResult(channel, channel == null ? new SendBirdException("No channel " + channelUrl) : null));
    }

    public int getParticipantCount() {
        return participants.size();
    }

    /**
     * Neither entering nor exiting fires onUserEntered or onUserExited to channel handlers here,
     * as SendBird does.
     */
    public void enter(OpenChannelEnterHandler handler) {
        User me = SendBird.getCurrentUser();
        if (me != null) participants.add(me.getUserId());
        SendBird.post(() -> handler.onResult(null));
    }

    public void exit(OpenChannelExitHandler handler) {
        User me = SendBird.getCurrentUser();
        if (me != null) participants.remove(me.getUserId());
        SendBird.post(() -> handler.onResult(null));
    }
}
