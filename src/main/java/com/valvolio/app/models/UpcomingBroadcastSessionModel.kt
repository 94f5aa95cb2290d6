/*
 * Holds one upcoming broadcast session as parsed by Gson, with each property filled from the
 * snake_case JSON key named in its SerializedName annotation.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Implementing Serializable lets a whole session go through Java serialization, since every
 * property is a String or an Int. The three ids and the username are var, so they can be changed
 * after parsing, while the other properties stay fixed.
 */
data class UpcomingBroadcastSessionModel(
    @SerializedName("user_id") var nUserId: Int,
    @SerializedName("google_calendar_event_id") var nGoogleCalendarEventID: Int,
    @SerializedName("broadcaster_id") var nBroadcasterId: Int,
    @SerializedName("username") var sUsername: String?,
    @SerializedName("avatar_file_name") val sAvatarFileName: String?,
    @SerializedName("start_time") val sStartTime: String,
    @SerializedName("end_time") val sEndTime: String,
    @SerializedName("description") val sDescription: String?,
    @SerializedName("summary") val sSummary: String?,
    @SerializedName("html_link") val sHtmlLink: String?,
    @SerializedName("custom_title") val sCustomTitle: String?,
    @SerializedName("custom_description") val sCustomDescrition: String?,
    @SerializedName("color") val sColor: String?,
    @SerializedName("ical_uid") val siCalUID: String?,
    @SerializedName("badge_file_name") val sBadgeFileName: String?,
    @SerializedName("live_session_badge_img_url") val sBadgeImageUrl: String?,
    @SerializedName("preview_video_cdn_url") val sPreviewVideoCdnUrl: String?,
    @SerializedName("preview_gif_file_name") val sPreviewGifFileName: String?,
    @SerializedName("redirect_uri") val sRedirectUri: String?,
    @SerializedName("banner_file_name") val sBannerFileName: String?
): Serializable
