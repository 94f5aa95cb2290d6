/*
 * Holds one community thread comment as Gson maps it from JSON keys, with its replies nested
 * inside it. Serializable lets a whole comment, reply tree included, be passed as one object.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Replies nest through children, and each reply is itself a full comment, so a reply tree of any
 * depth maps in one pass. The defaults for final and the subscriber badge apply only to Kotlin
 * constructor calls. Gson can skip the constructor, so missing keys may leave these false or null,
 * and a non-null field such as the username may still hold null.
 */
data class CommunityThreadComments(
    @SerializedName("community_thread_comment_id")
    val nCommunityThreadCommentId: Int?,
    @SerializedName("community_thread_id")
    val nCommunityThreadId: Int?,
    @SerializedName("message_body")
    var sMessageBody: String?,
    @SerializedName("message_image_url")
    var sMessageImageUrl: String?,
    @SerializedName("user_id")
    var nUserID: Int?,
    @SerializedName("created_at")
    val sCreatedAt: String?,
    @SerializedName("updated_at")
    val sUpdatedAt: String?,
    @SerializedName("parent_id")
    val sParentID: Int?,
    @SerializedName("status")
    var nStatus: Int?,
    @SerializedName("username")
    var sUsername: String,
    @SerializedName("children")
    val communityThreadReplyList: List<CommunityThreadComments>?,
    @SerializedName("like_count")
    var nLikeCount: Int,
    @SerializedName("activity_type")
    var sActivityType: Int?,
    @SerializedName("avatar_file_name")
    var sAvatarFileName: String?,
    @SerializedName("final")
    val final: Boolean = true,
    @SerializedName("broadcaster_id")
    val nBroadcasterID: Int,
    @SerializedName("bio")
    val sBio: String?,
    @SerializedName("subscriber_badge_image_url")
    val sSubscriberBadgeImageURL: String? = null
): Serializable
