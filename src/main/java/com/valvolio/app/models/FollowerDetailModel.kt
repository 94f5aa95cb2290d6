/*
 * One entry of the follower list in a follow-details reply, which Gson parses from snake_case
 * keys.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/**
 * Only the avatar file name and the badge URL are nullable; every other property is declared
 * non-null.
 */
data class FollowerDetailModel(

    @SerializedName("followers_id") val nFollowersID: Int,
    @SerializedName("broadcaster_id") val nBroadcasterID: Int,
    @SerializedName("username") val sUserName: String,
    @SerializedName("featured_broadcaster") val bFeaturedBroadcaster: Boolean,
    @SerializedName("avatar_file_name") val sAvatarFileName: String?,
    @SerializedName("subscriber_badge_image_url") val sSubscriberBadgeImageURL: String?,
    @SerializedName("user_id") val nUserID: Int,
    )
