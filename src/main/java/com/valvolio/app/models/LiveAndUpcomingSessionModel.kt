/*
 * Holds a nullable live session, a nullable upcoming broadcast session and a flag saying whether
 * it is live.
 */
package com.valvolio.app.models

/**
 * Every property is mutable and has a default, so an empty instance can be built.
 */
data class LiveAndUpcomingSessionModel(
    var liveSessionModel: LiveSessionModel? = null,
    var upcomingBroadcastSessionModel: UpcomingBroadcastSessionModel? = null,
    var isLive: Boolean = false
)
