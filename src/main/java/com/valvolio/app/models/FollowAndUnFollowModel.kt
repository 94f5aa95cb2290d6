/*
 * Holds the follow record that Gson reads from the data field of a follow or unfollow reply, using
 * each SerializedName key.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/**
 * Renaming a property leaves parsing unchanged, but editing a key string changes which JSON field
 * fills it.
 */
data class FollowAndUnFollowModel(

    @SerializedName("followers_id") val nFollowersID: Int,
    @SerializedName("user_id") val nUserID: Int,
    @SerializedName("broadcaster_id") val nBroadcasterID: Int,
    @SerializedName("primary_user_id") val nPrimaryUserID: Int,
    @SerializedName("created_at") val sCreatedAt: String,
    @SerializedName("updated_at") val sUpdatedAt: String,
    @SerializedName("fcm_topic_id") val nFcmTopicID: Int,
    @SerializedName("fcm_topic_name") val sFcmTopicName: String,
    @SerializedName("broadcast_all") val bBroadcastAll: Boolean,
    @SerializedName("device_token") val sDeviceToken: String,

    )
