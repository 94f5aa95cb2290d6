/*
 * Gson reply for follow or unfollow: the record under data, a nullable title, and a message.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class FollowAndUnFollowResponse(

    @SerializedName("data") val followAndUnFollowModel: FollowAndUnFollowModel,
    @SerializedName("title") val sTitle: String?,
    @SerializedName("message") val sMessage: String,

    )
