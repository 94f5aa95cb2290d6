/*
 * Reply that holds a list of follower entries under data; the title and message may be null.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class FollowDetailsResponse(

    @SerializedName("data") val followerDetailModelList: List<FollowerDetailModel>,
    @SerializedName("title") val sTitle: String?,
    @SerializedName("message") val sMessage: String?,

    )
