/*
 * Pairs an optional live stream with an optional thread; both start null.
 */
package com.valvolio.app.models

data class CommunityThreaditems(
    var communityLiveStreams: CommunityLiveStreams? = null,
    var communityThread: CommunityThread? = null
)
