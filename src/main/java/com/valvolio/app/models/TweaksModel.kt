/*
 * Holds feature switches and counts read from JSON. Gson maps each property by the snake_case key
 * in its SerializedName annotation, not by its Kotlin name.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/**
 * The defaults on some Boolean fields apply only when the class is built in Kotlin code with those
 * arguments left out. The three Int fields have no default, so callers must always pass them.
 */
data class TweaksModel(
    @SerializedName("should_show_timestamp_on_recorded_videos") val bShowTimestampRecordedVideos: Boolean,
    @SerializedName("rainfall_hearts_count") val nRainfallHeartsCount: Int,
    @SerializedName("show_community_red_dot") val bShowCommunityRedDot: Boolean,
    @SerializedName("should_show_compliant_subscription") val bShowCompliantSubscription: Boolean,
    @SerializedName("animate_free_trial_text") val bAnimateFreeTrialText: Boolean,
    @SerializedName("enable_multi_stream_validation") val bEnableMultiStreamValidation: Boolean,
    @SerializedName("paywall_on_first_session") val bPaywallonFirstSession: Boolean = true,
    @SerializedName("lacc_hacks") val bLaccHacks: Boolean = false,
    @SerializedName("lacc_event_id") val nLaccEventId: Int,
    @SerializedName("paywall_over_main_stage") val bPaywallOverMainStage: Boolean = false,
    @SerializedName("push_notification_prompt_on_first_session") val bPushNotificationPromptFirstSession: Boolean = true,
    @SerializedName("main_stage_active_on_first_session") val bMainStageActiveFirstSession: Boolean = false
)
