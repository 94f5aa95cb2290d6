/*
 * Gson-mapped, Java-serializable record of a two-image community poll: its IDs, vote and status
 * codes, raw timestamp strings, a vote percentage for each image, original and compressed image
 * URLs, and body text.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every property has a default, so Kotlin also emits a no-argument constructor, and JSON keys that
 * are absent keep these defaults.
 */
data class CommunityPoll(
    @SerializedName("community_poll_id")
    var nCommunityPollID: Int = 0,

    @SerializedName("vote")
    var nVote: Int = 0,

    @SerializedName("user_id")
    var nUserID: Int = 0,

    @SerializedName("status")
    var nStatus: Int = 0,

    @SerializedName("author_user_id")
    var nAuthorUserID: Int = 0,

    @SerializedName("created_at")
    var sCreatedAt: String? = null,

    @SerializedName("updated_at")
    var sUpdatedAt: String? = null,

    @SerializedName("vote_percentage_one")
    var nFirstImagePercentage: Int = 0,

    @SerializedName("vote_percentage_two")
    var nSecondImagePercentage: Int = 0,

    @SerializedName("first_image_url")
    var sFirstImageURL: String? = null,

    @SerializedName("second_image_url")
    var sSecondImageURL: String? = null,

    @SerializedName("compressed_first_image_url")
    var sCompressedFirstImageURL: String? = "",

    @SerializedName("compressed_second_image_url")
    val sCompressedSecondImageURL: String? = "",

    @SerializedName("poll_body")
    var sPollBody: String? = null

) : Serializable
