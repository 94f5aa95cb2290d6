/*
 * Holds one community thread record read from JSON by Gson, with each property bound to its
 * snake_case key through @SerializedName. The record carries the thread's body, image URLs, author
 * profile fields, counts and an optional poll. Every constructor parameter has a default, so
 * Kotlin generates a no-argument constructor and keys missing from the JSON keep these defaults.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Java serialization of an instance fails unless any non-null poll it holds is serializable too.
 */
data class CommunityThread(

        @SerializedName("community_thread_id")
        var sCommunityThreadId: Int = 0,

        @SerializedName("community_thread_image_url")
        var sCommunityThreadImageUrl: String? = null,

        @SerializedName("compressed_community_thread_image_url")
        var sCompressedCommunityThreadImageUrl: String? = null,

        @SerializedName("thread_body")
        var sThreadBody: String? = null,

        @SerializedName("author_user_id")
        var nAuthorUserId: Int = 0,

        @SerializedName("created_at")
        var sCreatedAt: String = "",

        @SerializedName("updated_at")
        var sUpdatedAt: String = "",

        @SerializedName("poll")
        var poll: CommunityPoll? = null,

        @SerializedName("status")
        var nStatus: Int? = 0,

        @SerializedName("like_count")
        var nLikeCount: Int = 0,

        @SerializedName("username")
        var sUsername: String = "",

        @SerializedName("avatar_file_name")
        var sAvatarFileName: String = "",

        @SerializedName("bio")
        var sBio: String? = null,

        @SerializedName("activity_type")
        var sActivityType: Int? = 0,

        @SerializedName("broadcaster_id")
        var nBroadcasterID: Int = 0,

        @SerializedName("comment_count")
        var nCommentCount: Int = 0,

        @SerializedName("subscriber_badge_image_url")
        val sSubscriberBadgeImageURL: String? = null) : Serializable{
}
