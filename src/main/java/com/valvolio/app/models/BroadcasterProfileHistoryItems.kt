/*
 * Pairs an optional live or upcoming session with an optional recorded video.
 */
package com.valvolio.app.models

data class BroadcasterProfileHistoryItems(
    var liveAndUpcomingSessionModel: LiveAndUpcomingSessionModel? = null,
    var recordedVideoModel: RecordedVideoModel? = null
)
